/*
 * WeChat Pay payment method that fills the inherited mandatory map with billing_details built from
 * Name and Email, plus the type wechat_pay. The one-argument constructor always does this, and the
 * two-argument one does it only when the flag is set.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WechatPayPaymentMethod extends PaymentMethodAdapter {

	public WechatPayPaymentMethod(Map<String, Object> wechatParamMap, boolean flag) throws PaymentMethodException {
		super(wechatParamMap);
		if (flag) {
			paymentMethodSpecificMandatoryList = new ArrayList<String>();
			paymentMethodSpecificMandatoryList.add("Name");
			paymentMethodSpecificMandatoryList.add("Email");
			setPaymentMethodSpecificMandatoryParamsMap(wechatParamMap);
		}
	}
	public WechatPayPaymentMethod(Map<String, Object> wechatParamMap) throws PaymentMethodException {
		super(wechatParamMap);
		paymentMethodSpecificMandatoryList = new ArrayList<String>();
		paymentMethodSpecificMandatoryList.add("Name");
		paymentMethodSpecificMandatoryList.add("Email");
		setPaymentMethodSpecificMandatoryParamsMap(wechatParamMap);
	}

	
	/**
	 * Name and Email are copied without a presence check, so a missing key is stored as a null
	 * value under "name" or "email" instead of raising an error.
	 */
	public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {
		
		Map<String, Object> billingDetailsMapForWechat = new HashMap<>();
		billingDetailsMapForWechat.put("Name".toLowerCase(), paramsMap.get("Name"));
		billingDetailsMapForWechat.put("Email".toLowerCase(), paramsMap.get("Email"));
		paymentMethodSpecificMandatoryMap.put("billing_details".toLowerCase(), billingDetailsMapForWechat);
		paymentMethodSpecificMandatoryMap.put("type","wechat_pay");
	}
	
}
