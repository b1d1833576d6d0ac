/*
 * Prepares an iDEAL payment-method request and sets billing_details from Name and Email whether or
 * not validation was requested. With validate set, the constructor first runs the
 * optional-parameter pass. That pass sorts the listed values into address and non-address groups
 * and prints the resulting key set. setBillingDetails then writes into the inherited
 * paymentMethodSpecificMandatoryMap.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdealPaymentMethod extends PaymentMethodAdapter {

    public IdealPaymentMethod(Map<String, Object> idealParamMap, boolean validate) throws PaymentMethodException {
        super(idealParamMap);
        if (validate) {
            setPaymentMethodSpecificOptionalParamsMap(idealParamMap);

        }
        // Runs on every construction, unlike the validation step above.
        setBillingDetails(idealParamMap);

    }

    public void setBillingDetails(Map<String, Object> requestMap) {
        // Without a non-null Name no billing_details entry is written, even when Email is given;
        // for example, a map holding only Email leaves the request map unchanged.
        if (requestMap.get("Name") != null) {
            Map<String, Object> billingDetails = new HashMap<>();
            billingDetails.put("Name".toLowerCase(), requestMap.get("Name"));
            if (requestMap.get("Email") != null) {
                billingDetails.put("Email".toLowerCase(), requestMap.get("Email"));
            }
            this.paymentMethodSpecificMandatoryMap.put("billing_details", billingDetails);
        }
    }

    public void setPaymentMethodSpecificOptionalParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> addressMap = new HashMap<String, Object>();
        Map<String, Object> idealMap = new HashMap<String, Object>();

        for (String paramName : this.paymentMethodSpecificOptionalList) {
            if (paramsMap.get(paramName) != null) {

                // A name counts as an address field when it equals a trimmed ADDRESSLIST entry;
                // those go into a nested Address map, and the other names stay at the top level of
                // the billing map.
                if (ADDRESSLIST.stream().anyMatch((val) -> val.trim().equals(paramName))) {
                    addressMap.put(paramName, paramsMap.get(paramName));
                } else {
                    idealMap.put(paramName, paramsMap.get(paramName));
                }
            }

        }

        if (!addressMap.isEmpty()) {
            idealMap.put("Address", addressMap);
        }
        params.put("billing_details", idealMap);
        System.out.println("input json" + new JSONObject(params).keySet());
    }

}
