/*
 * Assembles the capabilities response from the injected CapabilitiesConfig: a "capabilities" list
 * and a "supportedPaymentTypeProperties" list, both read straight from configuration on every
 * call.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.service;

import com.obnotec.stripe.dpa.adapter.capabilities.config.CapabilitiesConfig;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.CapabilityErrorCode;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.CapabilityException;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.capabilities.pojo.Capabilities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CapabilityService implements ICapabilityService {
    @Autowired
    CapabilitiesConfig capabilitiesConfig;

    @Override
    public HashMap<String, Object> getCapabilities() {
        try {
            HashMap<String, Object> responseMap = new HashMap<>();
            List<Object> capabilitiesList = new LinkedList<>();
            // Ep entries always come first, so any cc entries are appended after them in the list.
            capabilitiesList.addAll(capabilitiesConfig.getEp());

            List<Capabilities> supportedPaymentResponse = capabilitiesConfig.getSupportedPaymentTypeProperties();
            // A null cc list throws here, and so does a null ep list above; the catch wraps either
            // failure.
            if (!capabilitiesConfig.getCc().isEmpty()){
                capabilitiesList.addAll(capabilitiesConfig.getCc());
            }
            responseMap.put("capabilities", capabilitiesList);
            responseMap.put("supportedPaymentTypeProperties", supportedPaymentResponse);
            return responseMap;
        } catch (Exception e) {
            // Every failure, including null config lists, surfaces as one CapabilityException
            // carrying the original cause.
            throw new CapabilityException(CapabilityErrorCode.CAPABILITY_ERROR,
                    ErrorMessage.CAPABILITY_ERROR.format(), e);
        }
    }
}
