/*
 * Sets up a SEPA Direct Debit payment intent on top of PaymentIntentAdapter. The map constructor
 * adds the creation-only settings; the id and key constructor works on an existing intent. The
 * settings are written into the inherited paymentIntentSpecificMandatoryMap and then passed to the
 * parent.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;
import com.stripe.param.PaymentIntentCreateParams;

import java.util.Map;

public class SEPAPaymentIntent extends PaymentIntentAdapter {

	public SEPAPaymentIntent(Map<String, Object> paymentIntentParamMap, boolean isCreatePI)
			throws PaymentIntentException {
		super(paymentIntentParamMap);
		// Creation-only settings are added only when isCreatePI is true, after the parent has
		// taken the parameter map.
		if (isCreatePI) {
			setPaymentIntentSpecificMandatoryParamsMap(paymentIntentParamMap);

		}
	}

	public SEPAPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId, merchant_skey);
	}

	@Override
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap)
			throws PaymentIntentException {

		// Nothing is added unless PaymentIsToBeCaptured is present, not even the sepa_debit type.
		// Boolean.parseBoolean accepts only "true" in any case, so "TRUE" gives AUTOMATIC and
		// "yes" or "false" gives MANUAL.
		if (paramsMap.get("PaymentIsToBeCaptured") != null) {
			if ((Boolean.parseBoolean((paramsMap.get("PaymentIsToBeCaptured")).toString()))) {
				paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
			} else {
				paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.MANUAL);
			}
			paymentIntentSpecificMandatoryMap.put("payment_method_types[0]","sepa_debit");

			super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
		}
	}

}
