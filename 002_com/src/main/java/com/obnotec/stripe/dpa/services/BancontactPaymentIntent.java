/*
 * Prepares a Stripe payment intent for a payment method that carries shipping details. When
 * creating, the map constructor sets the capture method in the inherited mandatory map.
 * setShippingDetails then builds a nested shipping map from the request's Name and address and
 * stores it in that same map under shipping. The id-and-key constructor works on an intent that
 * already exists.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BancontactPaymentIntent extends PaymentIntentAdapter {
	
	
	protected List<String> paymentMethodSpecificOptionalList = null;
	/**
	 * Both entries are required before any shipping is stored, and Name is checked first, so it is
	 * the one reported when both are missing.
	 */
	private List<String> shippingParamList = Arrays.asList("Name", "address");

	public BancontactPaymentIntent(Map<String, Object> paymentMethodParamMap, boolean isCreatePI) throws PaymentIntentException {
		super(paymentMethodParamMap);
		paymentMethodSpecificOptionalList = new ArrayList<>();
		paymentMethodSpecificOptionalList.add("email");
		paymentMethodSpecificOptionalList.add("Name");
		paymentMethodSpecificOptionalList.add("line1");
		paymentMethodSpecificOptionalList.add("line2");
		paymentMethodSpecificOptionalList.add("city");
		paymentMethodSpecificOptionalList.add("state");
		paymentMethodSpecificOptionalList.add("postal_code");
		paymentMethodSpecificOptionalList.add("country");
		if(isCreatePI) {
			setPaymentIntentSpecificMandatoryParamsMap(paymentMethodParamMap);
		}
	}

	public BancontactPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId,merchant_skey);
	}
	
	@Override
	public void setShippingDetails(Map<String, Object> paramsMap) {
		Map<String, Object> addressMap = new HashMap<>();
		Map<String, Object> bancontact = new HashMap<>();
		for(String shippingParamName : shippingParamList) {
			if(paramsMap.get(shippingParamName) != null) {
				
				if(shippingParamName.equalsIgnoreCase("address")) {
					 Map<String, String> shippingDetailsMap = (Map<String, String>) paramsMap.get("address".toLowerCase());
					 for(String paramName : ADDRESSLIST) {
							if(shippingDetailsMap.get(paramName) != null) {
								addressMap.put(paramName,shippingDetailsMap.get(paramName));
								}
						}
					
				}else {
					bancontact.put(shippingParamName.toLowerCase(),paramsMap.get(shippingParamName));
				}
				 
					
			}else {
				// A null Name or address throws MISSING_MANDATORY_FIELD, and the message carries
				// the request's PaymentIntentId.
				throw new PaymentIntentException(PaymentIntentErrorCode.MISSING_MANDATORY_FIELD,ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramsMap.get("PaymentIntentId")));
			}
		}
		// The address key is added only when at least one ADDRESSLIST field was found, so an
		// address with no recognised values leaves shipping holding just the name.
		if(!addressMap.isEmpty()) {
			bancontact.put("address", addressMap);
		}
		System.out.println("input json"+ bancontact);
		paymentIntentSpecificMandatoryMap.put("shipping",bancontact);
		
		
	}
	@Override
	public  void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException{
		// An absent flag leaves capture_method unset and skips the superclass setter; "true" in
		// any case gives automatic capture, and any other value gives manual.
		if(paramsMap.get("PaymentIsToBeCaptured") != null) {
		if(Boolean.parseBoolean(paramsMap.get("PaymentIsToBeCaptured").toString())) {
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
		}else {
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.MANUAL);
		}
		
		super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
		
		}
	}

}
