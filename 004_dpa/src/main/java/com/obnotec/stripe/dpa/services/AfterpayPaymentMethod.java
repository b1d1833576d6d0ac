/*
 * When the constructor flag is set, checks that Email and Name are present and builds
 * afterpay_clearpay parameters in the inherited paymentMethodSpecificMandatoryMap: type, plus
 * billing_details with the lowercased names. The first absent name, in list order, raises
 * PaymentMethodException with MISSING_MANDATORY_FIELD.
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

public class AfterpayPaymentMethod extends PaymentMethodAdapter {

	public AfterpayPaymentMethod(Map<String, Object> afterPayParamMap, boolean isRequired) throws PaymentMethodException {
		super(afterPayParamMap);
	    if(isRequired) {
			paymentMethodSpecificMandatoryList = new ArrayList<>();
			paymentMethodSpecificMandatoryList.add("Email");
			paymentMethodSpecificMandatoryList.add("Name");
			setPaymentMethodSpecificMandatoryParamsMap(afterPayParamMap);
		}
	}

	public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {
		
		Map<String, Object> addressMap = new HashMap<>();
		Map<String, Object> afterpay = new HashMap<>();
		for(String paramName  : paymentMethodSpecificMandatoryList) {
			if(paramsMap.get( paramName)!=null){
				// A name equal to a trimmed ADDRESSLIST entry goes into a separate address sub-map
				// in its original case; any other name goes straight into the billing details,
				// lowercased.
				if(ADDRESSLIST.stream().anyMatch(val 
						-> val.trim().equals(paramName))) {
					addressMap.put(paramName, paramsMap.get( paramName));
				}else {
					afterpay.put(paramName.toLowerCase(), paramsMap.get( paramName));
				}

				}else {
					throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD, ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
				}
			}	
		paymentMethodSpecificMandatoryMap.put("type", "afterpay_clearpay");
		if(!addressMap.isEmpty()) {
			// Added only when an address name was present, under "Address" in its original case,
			// unlike the lowercased keys beside it.
			afterpay.put("Address", addressMap);
		}
		
		System.out.println("input json" + (new JSONObject(afterpay)).keySet());
		paymentMethodSpecificMandatoryMap.put("billing_details", afterpay);
		}
}
