/*
 * Builds create parameters for this payment method's intent, setting only the capture method and
 * no payment method type. When the map constructor is told to create, it calls the override below,
 * which writes into the inherited mandatory map and hands that map to the superclass setter; the
 * id-and-key constructor serves an existing intent.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;

import java.util.Map;

public class ACSSPaymentIntent extends PaymentIntentAdapter {

	public ACSSPaymentIntent(Map<String, Object> paymentIntentParamMap, boolean isCreatePI) throws PaymentIntentException {
		super(paymentIntentParamMap);
		if(isCreatePI) {
			setPaymentIntentSpecificMandatoryParamsMap(paymentIntentParamMap);
		}
	}
	public ACSSPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId,merchant_skey);
	}

	@Override
	public  void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException{
	// An absent flag leaves the map as it was and skips the superclass setter; "true" in any case
	// means automatic capture, and any other present value means manual.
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
