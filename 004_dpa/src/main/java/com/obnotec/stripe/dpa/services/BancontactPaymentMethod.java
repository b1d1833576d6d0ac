/*
 * Builds the billing_details part of a Bancontact payment-method request from a caller's parameter
 * map. When the constructor is asked to validate, it fills the inherited mandatory list with Email
 * and Name. It then runs setPaymentMethodSpecificMandatoryParamsMap, which copies each listed
 * value under its lowercased key and throws on the first one that is absent or null. The result
 * goes into the inherited paymentMethodSpecificMandatoryMap, and a non-validating construction
 * writes nothing there from this class.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BancontactPaymentMethod extends PaymentMethodAdapter {

    /**
     * The superclass receives the raw map first; with validate false, no list is built and no
     * billing details are written here.
     */
    public BancontactPaymentMethod(Map<String, Object> afterPayParamMap, boolean validate) throws PaymentMethodException {
        super(afterPayParamMap);
        if (validate) {
            this.paymentMethodSpecificMandatoryList = new ArrayList<>();
            this.paymentMethodSpecificMandatoryList.add("Email");
            this.paymentMethodSpecificMandatoryList.add("Name");

            setPaymentMethodSpecificMandatoryParamsMap(afterPayParamMap);
        }
    }

    public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap)
            throws PaymentMethodException {
        Map<String, Object> addressMap = new HashMap<String, Object>();
        Map<String, Object> bancontactMap = new HashMap<String, Object>();

        // The list is checked in order, so when both Email and Name are missing the exception
        // names Email, the first one checked.
        for (String paramName : this.paymentMethodSpecificMandatoryList) {
            if (paramsMap.get(paramName) != null) {

                // An Address value must be a nested map; each ADDRESSLIST key is read from it and
                // stored lowercased, with null kept for keys the nested map lacks.
                if (paramName.equals("Address")) {

                    @SuppressWarnings("unchecked")
                    Map<String, Object> address = (Map<String, Object>) paramsMap.get(paramName);
                    for (String addressStr : ADDRESSLIST) {

                        addressMap.put(addressStr.toLowerCase(), address.get(addressStr));
                    }

                } else {
                    // Keys are lowercased, so Email becomes email and Name becomes name inside
                    // billing_details.
                    bancontactMap.put(paramName.toLowerCase(), paramsMap.get(paramName));
                }

            } else {
                // A key that is present with a null value counts as missing, because get returns
                // null in both cases.
                throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD,
                        ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
            }

        }
        // The address entry is added only when the address branch put something, so no empty
        // address object is sent.
        if (!addressMap.isEmpty()) {
            bancontactMap.put("Address".toLowerCase(), addressMap);
        }
        // Only the key names are printed, not their values.
        System.out.println("input json" + new JSONObject(bancontactMap).keySet());
        this.paymentMethodSpecificMandatoryMap.put("billing_details", bancontactMap);
    }

}
