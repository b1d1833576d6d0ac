/*
 * When the constructor flag is set, collects every name in the inherited optional list that has a
 * non-null request value. Names matching a trimmed ADDRESSLIST entry go into an address sub-map.
 * The result is nested under billing_details in a local map whose key names are printed to
 * standard output.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayPaymentMethod extends PaymentMethodAdapter {

	public AlipayPaymentMethod(Map<String, Object> aliPayParamMap, boolean isRequired) throws PaymentMethodException {
		super(aliPayParamMap);
		if(isRequired) {
			setPaymentMethodSpecificOptionalParamsMap(aliPayParamMap);
		}
	}

	public void setPaymentMethodSpecificOptionalParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {
		Map<String,Object> params = new HashMap<>();
		Map<String, Object> addressMap = new HashMap<>();
		Map<String, Object> alipayMap = new HashMap<>();	
		
		// Unlike the mandatory-list classes, absent names are skipped without an exception, and
		// keys keep their original case.
		for(String paramName  : paymentMethodSpecificOptionalList) {
			if(paramsMap.get( paramName) !=null) {
				if(ADDRESSLIST.stream().anyMatch(val 
						-> val.trim().equals(paramName))) {
				addressMap.put(paramName, paramsMap.get( paramName));
				}else {
				alipayMap.put(paramName, paramsMap.get( paramName));
			}
		}	
	}
		if(!addressMap.isEmpty()) {
			// Present only when at least one address name had a value.
			alipayMap.put("Address", addressMap);
		}
		params.put("billing_details", alipayMap);
		System.out.println("input json" + (new JSONObject(params)).keySet());
	}
}
