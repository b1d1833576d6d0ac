/*
 * Builds a giropay payment-method request carrying the payer's name. With validate set, the
 * constructor records Name as mandatory in the inherited list. It then writes type giropay and
 * billing_details {name=...} into the inherited paymentMethodSpecificMandatoryMap.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiroPay extends PaymentMethodAdapter {

    public GiroPay(Map<String, Object> paymentMethodRequestMap,boolean validate) throws Exception {
    	super(paymentMethodRequestMap);
    	if(validate) {

            this.paymentMethodSpecificMandatoryList = new ArrayList<String>();
            this.paymentMethodSpecificMandatoryList.add("Name");

            setPaymentMethodSpecificMandatoryParamsMap(paymentMethodRequestMap);
    	}
    }  
    
	public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws Exception {
		Map<String, Object> billingDetailsMap = new HashMap<String, Object>();
		
		this.paymentMethodSpecificMandatoryMap.put("type", "giropay");
		// Name is read directly, so an absent Name is stored as a null name rather than rejected.
		billingDetailsMap.put("Name".toLowerCase(), paramsMap.get("Name"));
		this.paymentMethodSpecificMandatoryMap.put("billing_details",billingDetailsMap);

	}


}
