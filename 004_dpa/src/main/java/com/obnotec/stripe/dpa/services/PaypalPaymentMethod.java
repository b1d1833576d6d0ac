/*
 * PayPal payment method that, when the flag is set, records Email and Name as mandatory and sorts
 * the request's optional fields into billing details, with an address map nested inside when
 * address fields are present.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaypalPaymentMethod extends PaymentMethodAdapter {

	public PaypalPaymentMethod(Map<String, Object> aliPayParamMap, boolean flag) throws PaymentMethodException {
		super(aliPayParamMap);
		if (flag) {
			paymentMethodSpecificMandatoryList = new ArrayList<String>();
			paymentMethodSpecificMandatoryList.add("Email");
			paymentMethodSpecificMandatoryList.add("Name");
			setPaymentMethodSpecificOptionalParamsMap(aliPayParamMap);
		}
	}

	public void setPaymentMethodSpecificOptionalParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {
		Map<String,Object>params =new HashMap<>();
		Map<String,Object> addressMap =new HashMap<>();
		Map<String,Object> paypalMap =new HashMap<>();
		for(String paramName : paymentMethodSpecificOptionalList) {
			if (paramsMap.get(paramName) != null) {
				
				// Map address param
				if(ADDRESSLIST.stream().anyMatch(val -> val.trim().equals(paramName))) {
					addressMap.put(paramName, paramsMap.get(paramName));
				} else {
					paypalMap.put(paramName, paramsMap.get(paramName));
				} 
			}
		}
		// Address is nested only when at least one address field was present, so an empty address
		// map never appears.
		if(!addressMap.isEmpty()) {
			paypalMap.put("Address",addressMap);
		}
		params.put("billing_details", paypalMap);
		System.out.println("input json"+new JSONObject(params).keySet());
	}
}
