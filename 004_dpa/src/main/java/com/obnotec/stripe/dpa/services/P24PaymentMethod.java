/*
 * Builds a p24 payment-method request whose billing_details holds the payer's email. With validate
 * set, the constructor records Email as mandatory in the inherited list. It then writes
 * billing_details {email=...} and type p24 into the inherited paymentMethodSpecificMandatoryMap.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class P24PaymentMethod extends PaymentMethodAdapter {

    public P24PaymentMethod(Map<String, Object> p24ParamMap, boolean validate) throws PaymentMethodException {
        super(p24ParamMap);
        if (validate) {
            this.paymentMethodSpecificMandatoryList = new ArrayList<String>();
            this.paymentMethodSpecificMandatoryList.add("Email");

            setPaymentMethodSpecificMandatoryParamsMap(p24ParamMap);

        }

    }

    public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap)
            throws PaymentMethodException {
        Map<String, Object> billingDetailsMapForP24 = new HashMap<String, Object>();

        // Email is copied without a null check, so a request without Email gives {email=null}.
        billingDetailsMapForP24.put("Email".toLowerCase(), paramsMap.get("Email"));
        this.paymentMethodSpecificMandatoryMap.put("billing_details".toLowerCase(), billingDetailsMapForP24);
        this.paymentMethodSpecificMandatoryMap.put("type", "p24");
    }

}
