/*
 * Builds the billing_details of a Klarna payment-method request, where email, name and a full
 * address are all required. With validate set, the constructor lists Email, Name and Address as
 * mandatory and copies them in that order. Scalar values are stored under lowercased keys, and the
 * nested address is rebuilt key by key from ADDRESSLIST. The finished map is stored as
 * billing_details in the inherited paymentMethodSpecificMandatoryMap.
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

public class KlarnaPaymentMethod extends PaymentMethodAdapter {

    public KlarnaPaymentMethod(Map<String, Object> afterPayParamMap, boolean validate) throws PaymentMethodException {
        super(afterPayParamMap);
        if (validate) {
            this.paymentMethodSpecificMandatoryList = new ArrayList<String>();
            this.paymentMethodSpecificMandatoryList.add("Email");
            this.paymentMethodSpecificMandatoryList.add("Name");

            // Address is mandatory here, so the nested-address branch below runs for every
            // validated Klarna request.
            this.paymentMethodSpecificMandatoryList.add("Address");

            setPaymentMethodSpecificMandatoryParamsMap(afterPayParamMap);
        }
    }

    public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap)
            throws PaymentMethodException {
        Map<String, Object> addressMap = new HashMap<String, Object>();
        Map<String, Object> klarnaMap = new HashMap<String, Object>();

        for (String paramName : this.paymentMethodSpecificMandatoryList) {
            if (paramsMap.get(paramName) != null) {

                // The Address value is cast to a map; a value that is not a map raises
                // ClassCastException instead of PaymentMethodException.
                if (paramName.equals("Address")) {

                    @SuppressWarnings("unchecked")
                    Map<String, Object> address = (Map<String, Object>) paramsMap.get(paramName);
                    for (String addressStr : ADDRESSLIST) {

                        // Every ADDRESSLIST key is written lowercased, with null for keys the
                        // caller left out, so the address map holds entries whenever ADDRESSLIST
                        // does.
                        addressMap.put(addressStr.toLowerCase(), address.get(addressStr));
                    }

                } else {
                    klarnaMap.put(paramName.toLowerCase(), paramsMap.get(paramName));
                }

            } else {
                // Thrown for the first absent name in the order Email, Name, Address, with that
                // name formatted into the message.
                throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD,
                        ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
            }

        }
        if (!addressMap.isEmpty()) {
            klarnaMap.put("Address".toLowerCase(), addressMap);
        }
        System.out.println("input json fields" + new JSONObject(klarnaMap).keySet());
        // Resulting entry: billing_details {email=..., name=..., address={...}}.
        this.paymentMethodSpecificMandatoryMap.put("billing_details", klarnaMap);
    }

}
