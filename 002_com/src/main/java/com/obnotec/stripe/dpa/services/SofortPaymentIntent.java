/*
 * Builds a Sofort payment intent on top of PaymentIntentAdapter. The map constructor adds
 * creation-only settings when asked; the id and key constructor works on an existing intent.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;
import com.stripe.param.PaymentIntentCreateParams;

import java.util.Map;

public class SofortPaymentIntent extends PaymentIntentAdapter{

	public SofortPaymentIntent(Map<String, Object> paymentMethodParamMap,boolean isCreatePI) throws PaymentIntentException {
		super(paymentMethodParamMap);
		if(isCreatePI) {
			setPaymentIntentSpecificMandatoryParamsMap(paymentMethodParamMap);

		}
	}
	public SofortPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId, merchant_skey);
	}

	@Override
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException {
					
		// Unlike the SEPA version, this one sets only capture_method and no payment_method_types
		// entry. It sets nothing when PaymentIsToBeCaptured is absent. "true" in any case gives
		// AUTOMATIC; any other value gives MANUAL.
		if(paramsMap.get("PaymentIsToBeCaptured") != null) {
			 if((Boolean.parseBoolean((paramsMap.get("PaymentIsToBeCaptured")).toString()))) {
					paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
				}else {
					paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.MANUAL);
				}
			super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
		}

	}

}
