/*
 * Builds a WeChat Pay payment intent on top of PaymentIntentAdapter. The map constructor adds
 * creation-only settings when isCreatePI is true; the id and key constructor works on an existing
 * intent. Creation fixes the method type to wechat_pay and sets the WeChat client option to web.
 * It allows only automatic capture.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;
import com.stripe.param.PaymentIntentCreateParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WechatPayPaymentIntent extends PaymentIntentAdapter {

	public WechatPayPaymentIntent(Map<String, Object> wechatParamMap,boolean isCreatePI)
			throws MissingMandatoryParamException, PaymentIntentException {
		super(wechatParamMap);

		if(isCreatePI) {

			setPaymentIntentSpecificMandatoryParamsMap(wechatParamMap);
		}
	}

	public WechatPayPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId, merchant_skey);
	}

	@Override
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap)
			throws PaymentIntentException {

		List<Object> paymentMethodTypes = new ArrayList<>();
		Map<String,Object> wepayMap = new HashMap<>();
		Map<String, Object> clientMap = new HashMap<>();
 		// Builds the nested structure payment_method_options → wechat_pay → client = web and
 		// stores it in the inherited map.
 		clientMap.put("client", "web");
 		wepayMap.put("wechat_pay", clientMap);
		paymentIntentSpecificMandatoryMap.put("payment_method_options",wepayMap);
		paymentMethodTypes.add(paramsMap.get("PaymentType").toString());
		paymentIntentSpecificMandatoryMap.put("payment_method_types[0]","wechat_pay");
		// PaymentIsToBeCaptured must be present here, since toString() is called on it. Only
		// "true" in any case is accepted. A value such as "false" throws
		// UNSUPPORTED_CAPTURE_METHOD after the options and method type are already in the map, and
		// the parent is never given them.
		if ((Boolean.parseBoolean((paramsMap.get("PaymentIsToBeCaptured")).toString()))) {
			paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
			super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
		} else {
			throw new PaymentIntentException(PaymentIntentErrorCode.UNSUPPORTED_CAPTURE_METHOD,
					ErrorMessage.UNSUPPORTED_CAPTURE_METHOD_MSG.format("wechat_pay"));
		}
	}
}
