/*
 * Prepares a Stripe payment intent for a payment method that only allows automatic capture. The
 * map constructor fills the inherited mandatory map through the override below when its flag is
 * set, and the id-and-key constructor serves an intent that already exists.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;

import java.util.Map;

public class AlipayPaymentIntent extends PaymentIntentAdapter {
	
	public AlipayPaymentIntent(Map<String, Object> aliPayParamMap, boolean isPaymentIntent) throws MissingMandatoryParamException, PaymentIntentException{
		super(aliPayParamMap);
		if(isPaymentIntent)
			setPaymentIntentSpecificMandatoryParamsMap(aliPayParamMap);
	}

	public AlipayPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId,merchant_skey);
	}

	@Override
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException {
		
		
		// String.valueOf turns a missing flag into "null", which parses as false. So an absent
		// flag, false, or any value other than "true" in any case is rejected with
		// UNSUPPORTED_CAPTURE_METHOD instead of falling back to manual capture.
		if(Boolean.parseBoolean(String.valueOf(paramsMap.get("PaymentIsToBeCaptured")))) {
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
		}else {
			throw new PaymentIntentException(PaymentIntentErrorCode.UNSUPPORTED_CAPTURE_METHOD,ErrorMessage.UNSUPPORTED_CAPTURE_METHOD_MSG.format("alipay"));
		}
		
		super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
		
		
	}

}
