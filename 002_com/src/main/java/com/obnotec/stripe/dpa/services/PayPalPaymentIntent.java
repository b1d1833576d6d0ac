package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;
import com.stripe.param.PaymentIntentCreateParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used for PayPal payment type. 
 */
public class PayPalPaymentIntent extends PaymentIntentAdapter{

	protected List<String> paymentMethodSpecificOptionalList = null;
	private List<String> shippingParamList = Arrays.asList("Name","address");

	/**
	 * Unlike Klarna, a false isCreatePI adds nothing here. Shipping is set only when
	 * setShippingDetails is called separately.
	 */
	public PayPalPaymentIntent(Map<String, Object> paymentIntentParamMap, boolean isCreatePI) {
		super(paymentIntentParamMap);
		paymentMethodSpecificOptionalList = new ArrayList<>();
		paymentMethodSpecificOptionalList.add("email");
		paymentMethodSpecificOptionalList.add("Name");
		paymentMethodSpecificOptionalList.add("line1");
		paymentMethodSpecificOptionalList.add("line2");
		paymentMethodSpecificOptionalList.add("city");
		paymentMethodSpecificOptionalList.add("state");
		paymentMethodSpecificOptionalList.add("postal_code");
		paymentMethodSpecificOptionalList.add("country");

		if(isCreatePI)
			setPaymentIntentSpecificMandatoryParamsMap(paymentIntentParamMap);
	}
	/**
	 * This method is used to set shipping details in paypal PaymentIntent
	 */
	@Override
	public void setShippingDetails(Map<String, Object> paramsMap) {
		Map<String, Object> addressMap = new HashMap<>();
		Map<String, Object> paypal = new HashMap<>();

		// Keys are checked in list order, "Name" first and then "address". The first key that is
		// absent throws, and nothing is put under "shipping" in that case.
		for(String shippingParamName : shippingParamList) {

			if (paramsMap.get(shippingParamName) != null) {

				if (shippingParamName.equalsIgnoreCase("address")) {

					// The address value must be a map with string values. Only keys in ADDRESSLIST
					// that have non-null values are copied; any other keys are dropped.
					Map<String, String> shippingDetailsMap = (Map<String, String>) paramsMap.get("address".toLowerCase());

					for (String paramName : ADDRESSLIST) {

						if (shippingDetailsMap.get(paramName) != null) {

							addressMap.put(paramName, shippingDetailsMap.get(paramName));

						}

					}

				} else {

					// The key is lower-cased, so "Name" is stored as "name".
					paypal.put(shippingParamName.toLowerCase(), paramsMap.get(shippingParamName));
				}

			} else {

				// The message is formatted with the PaymentIntentId value from the map, not with
				// the name of the missing field.
				throw new PaymentIntentException(PaymentIntentErrorCode.MISSING_MANDATORY_FIELD,
						ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramsMap.get("PaymentIntentId")));
			}

		}

		// The address is attached only if at least one ADDRESSLIST field had a value. Otherwise
		// shipping carries just the name.
		if (!addressMap.isEmpty())
			paypal.put("address", addressMap);
		System.out.println("input json" + paypal);
		// Shipping goes into paymentIntentSpecificMandatoryMap only. This method does not call the
		// superclass setter itself.
		paymentIntentSpecificMandatoryMap.put("shipping",paypal);
	}

	public PayPalPaymentIntent(String paymentIntentId, String merchant_skey) {
		super(paymentIntentId, merchant_skey);
	}

	/***
	 * This method is used to set payment type specific mandatory parameters for paypal payment type.
	 * if PaymentIsToBeCaptured key set with value as true then AUTOMATIC will be set if false than MANUAL will be set in paymentIntentSpecificMandatoryMap for capture_method key . 
	 * At the End, super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap) is called to set all payment type specific mandatory parameter in paymentIntentMandatoryParface's Map.
	 */
	@Override
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException {

		// When the flag is absent, nothing is set and the superclass setter is not called. Any
		// value other than "true", in any letter case, selects MANUAL.
		if(paramsMap.get("PaymentIsToBeCaptured") != null) {
			if(Boolean.parseBoolean(paramsMap.get("PaymentIsToBeCaptured").toString()))
				paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
			else
				paymentIntentSpecificMandatoryMap.put("capture_method", PaymentIntentCreateParams.CaptureMethod.MANUAL);
			super.setPaymentIntentSpecificMandatoryParamsMap(paymentIntentSpecificMandatoryMap);
		}
	}

}
