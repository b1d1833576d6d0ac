/*
 * Builds an eps payment-method request whose billing_details holds the customer's name. With
 * validate set, the constructor puts Name in the inherited mandatory list. It then writes type eps
 * and billing_details {name=...} into the inherited paymentMethodSpecificMandatoryMap.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EpsPaymentMethod  extends PaymentMethodAdapter implements IPaymentMethod{
    
    public EpsPaymentMethod(Map<String, Object> epsParamMap, boolean validate) throws Exception{
    	super(epsParamMap);
    	if(validate) {
            this.paymentMethodSpecificMandatoryList = new ArrayList<String>();
            this.paymentMethodSpecificMandatoryList.add("Name");

            setPaymentMethodSpecificMandatoryParamsMap(epsParamMap);
            
    	}

    }   
    
	public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws Exception {
		Map<String, Object> billingDetailsMap = new HashMap<String, Object>();
		this.paymentMethodSpecificMandatoryMap.put("type", "eps");
			// The value is copied without a null check, so a request without Name yields
			// billing_details {name=null}.
			billingDetailsMap.put("Name".toLowerCase(), paramsMap.get("Name"));
			this.paymentMethodSpecificMandatoryMap.put("billing_details",billingDetailsMap);
	}

}
