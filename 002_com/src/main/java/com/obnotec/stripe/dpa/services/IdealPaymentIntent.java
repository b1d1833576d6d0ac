package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;
import com.stripe.param.PaymentIntentCreateParams;

import java.util.Map;

/**
 * This class is used for IDEAL payment type.
 */
public class IdealPaymentIntent extends PaymentIntentAdapter{
	
	/**
	 * With isCreatePI false, only the base constructor runs, and no capture_method entry is added.
	 */
	public IdealPaymentIntent(Map<String, Object> idealParamMap, boolean isCreatePI) throws MissingMandatoryParamException, PaymentIntentException{
		super(idealParamMap);
		//Set Payment Intent specific mandatory fields if isCreatePI = true
		if(isCreatePI)
			setPaymentIntentSpecificMandatoryParamsMap(idealParamMap);
	}
	
	public IdealPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId, merchant_skey);
	}
	
	/***
	 * This method is used to set payment type specific mandatory parameters for ideal payment type.
	 * if PaymentIsToBeCaptured is not 'true', then exception will be thrown
	 * else AUTOMATIC will be set in paymentIntentSpecificMandatoryMap for capture_method key . 
	 * At the End, super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap) is called to set all payment type specific mandatory parameter in paymentIntentMandatoryParface's Map.
	 */
	@Override
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException {
		
		// Unlike eps, giropay and p24, this method does not add payment_method_types. A missing
		// flag becomes "null", which parses as false and is rejected. Only "true" in any letter
		// case passes.
		if(Boolean.parseBoolean(String.valueOf(paramsMap.get("PaymentIsToBeCaptured"))))
			paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
		else
			throw new PaymentIntentException(PaymentIntentErrorCode.UNSUPPORTED_CAPTURE_METHOD, ErrorMessage.UNSUPPORTED_CAPTURE_METHOD_MSG.format("ideal"));
		// This line is reached only when capture_method was set, because the other branch throws.
		super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
	}

}
