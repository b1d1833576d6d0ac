/*
 * Builds Stripe create parameters for a US bank account payment intent. The map constructor keeps
 * the request and, when creating, fills the inherited mandatory map with the capture method, the
 * payment method type and optional future usage, then passes that map to the superclass setter.
 * The id-and-key constructor targets an intent that already exists.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;

import java.util.Map;
import java.util.Objects;

public class ACHPaymentIntent extends PaymentIntentAdapter {

	public ACHPaymentIntent(Map<String, Object> paymentIntentParamMap, boolean isCreatePI) throws PaymentIntentException {
		super(paymentIntentParamMap);
		if(isCreatePI) {
			setPaymentIntentSpecificMandatoryParamsMap(paymentIntentParamMap);
		}
		
	}

	public ACHPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId,merchant_skey);
	}

	@Override
	public  void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException{
		// Without a PaymentIsToBeCaptured entry nothing is added, not even the payment method
		// type, and the superclass setter is never called.
		if(paramsMap.get("PaymentIsToBeCaptured") != null) {
		// A string "true" in any case gives automatic capture; any other present value, such as
		// "yes", gives manual capture.
		if(Boolean.parseBoolean(paramsMap.get("PaymentIsToBeCaptured").toString())) {
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
		}else {
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.MANUAL);
		}
		paymentIntentSpecificMandatoryMap.put("payment_method_types[0]","us_bank_account");
	
		// Any non-null value becomes off_session; the value in the request is not passed on.
		if(!Objects.isNull(paramsMap.get("setup_future_usage"))) {
			paymentIntentSpecificMandatoryMap.put("setup_future_usage","off_session");
		}
		
		super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
		
		}
	}
	

}
