/*
 * When the constructor flag is set, validates Name and Email and builds au_becs_debit
 * payment-method parameters. Each required name must have a non-null value, checked in list order,
 * or a PaymentMethodException with MISSING_MANDATORY_FIELD is thrown for the first one absent. The
 * billing details take the lowercased name and email, au_becs_debit takes account_number and
 * bsb_number, and type is set, all in the inherited paymentMethodSpecificMandatoryMap.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BECSPaymentMethod extends PaymentMethodAdapter {

	public BECSPaymentMethod(Map<String, Object> paymentMethodRequestMap,boolean isRequired) {
		super(paymentMethodRequestMap);
		// With the flag false, nothing is validated and the inherited map gets none of these
		// entries.
		if (isRequired) {
			paymentMethodSpecificMandatoryList = new ArrayList<>();
			paymentMethodSpecificMandatoryList.add("Name");
			paymentMethodSpecificMandatoryList.add("Email");
			setPaymentMethodSpecificMandatoryParamsMap(paymentMethodRequestMap);
		}
	}


	private void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paymentMethodRequestMap) {

		Map<String, Object> becsPaymentMethodMap = new HashMap<>();

		for (String paramName : paymentMethodSpecificMandatoryList) {
			if (paymentMethodRequestMap.get(paramName) != null) {

				// The request key "Name" is stored as "name"; the value is copied as is.
				becsPaymentMethodMap.put(paramName.toLowerCase(), paymentMethodRequestMap.get(paramName));

			} else {
				throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD,
						ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
			}
		}
		
		System.out.println("input json" + (new JSONObject(becsPaymentMethodMap)).keySet());
		paymentMethodSpecificMandatoryMap.put("billing_details".toLowerCase(), becsPaymentMethodMap);

		Map<String, Object> becs_debit_accountMap = new HashMap<>();
		// Not validated, so a missing bank field is stored as null.
		becs_debit_accountMap.put("account_number".toLowerCase(), paymentMethodRequestMap.get("account_number"));
		becs_debit_accountMap.put("bsb_number".toLowerCase(), paymentMethodRequestMap.get("bsb_number"));
		paymentMethodSpecificMandatoryMap.put("au_becs_debit", becs_debit_accountMap);

		paymentMethodSpecificMandatoryMap.put("type", "au_becs_debit");
	}
}
