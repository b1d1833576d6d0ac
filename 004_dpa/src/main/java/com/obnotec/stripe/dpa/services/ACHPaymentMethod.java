/*
 * When the constructor flag is set, reshapes a flat request map into us_bank_account
 * payment-method parameters. These are stored in the inherited paymentMethodSpecificMandatoryMap:
 * billing_details holds the email and name, us_bank_account holds the three account fields, and
 * type names the method.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ACHPaymentMethod extends PaymentMethodAdapter {

	public ACHPaymentMethod(Map<String, Object> paymentMethodRequestMap,boolean iRequired) {
		super(paymentMethodRequestMap);
		// The mandatory list is filled, but the map-building method reads keys directly and raises
		// nothing, so an absent key is stored as a null value.
		if (iRequired) {
			paymentMethodSpecificMandatoryList = new ArrayList<>();
			paymentMethodSpecificMandatoryList.add("Name");
			paymentMethodSpecificMandatoryList.add("Email");
			paymentMethodSpecificMandatoryList.add("account_number");
			paymentMethodSpecificMandatoryList.add("routing_number");
			paymentMethodSpecificMandatoryList.add("account_holder_type");
			setPaymentMethodSpecificMandatoryParamsMap(paymentMethodRequestMap);
		}
	}

	/**
	 * Keys are read in their request case, such as "Email", and stored lowercased, such as
	 * "email", inside the nested maps.
	 */
	public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {

		Map<String, Object> achPaymentMethodMap = new HashMap<>();
		
		achPaymentMethodMap.put("Email".toLowerCase(), paramsMap.get("Email"));
		achPaymentMethodMap.put("Name".toLowerCase(), paramsMap.get("Name"));
		
		paymentMethodSpecificMandatoryMap.put("billing_details".toLowerCase(), achPaymentMethodMap);

		Map<String, Object> us_bank_accountMap = new HashMap<>();
		us_bank_accountMap.put("account_number".toLowerCase(), paramsMap.get("account_number"));
		us_bank_accountMap.put("routing_number".toLowerCase(), paramsMap.get("routing_number"));
		us_bank_accountMap.put("account_holder_type".toLowerCase(), paramsMap.get("account_holder_type"));
		
		paymentMethodSpecificMandatoryMap.put("us_bank_account", us_bank_accountMap);
		
		paymentMethodSpecificMandatoryMap.put("type", "us_bank_account");
	}
}
