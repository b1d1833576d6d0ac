/*
 * When the constructor flag is set, validates and reshapes a flat request map into bacs_debit
 * payment-method parameters. Name, Email and Address are required in that order, and the first one
 * missing raises PaymentMethodException with MISSING_MANDATORY_FIELD. The billing details get the
 * lowercased name and email plus an address sub-map built from the inherited ADDRESSLIST.
 * bacs_debit gets account_number and sort_code. Both, plus type, go into the inherited
 * paymentMethodSpecificMandatoryMap.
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

public class BACSPaymentMethod extends PaymentMethodAdapter {

	public BACSPaymentMethod(Map<String, Object> paymentMethodRequestMap, boolean isRequired) {
		super(paymentMethodRequestMap);
		if (isRequired) {
			paymentMethodSpecificMandatoryList = new ArrayList<>();
			paymentMethodSpecificMandatoryList.add("Name");
			paymentMethodSpecificMandatoryList.add("Email");
			paymentMethodSpecificMandatoryList.add("Address");
			setPaymentMethodSpecificMandatoryParamsMap(paymentMethodRequestMap);
		}
	}

	private void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paymentMethodRequestMap){

		Map<String, Object> bacsPaymentMethodMap = new HashMap<>();
		Map<String, Object> addressMap = new HashMap<>();

		for (String paramName : paymentMethodSpecificMandatoryList) {
			if(paymentMethodRequestMap.get(paramName) != null){

				if(paramName.equals("Address")){

					// Address must itself be a map; any other value type throws ClassCastException
					// at this cast.
					Map<String,Object> address = (Map<String, Object>) paymentMethodRequestMap.get(paramName);
					for(String addressStr : ADDRESSLIST){

						// Each key is looked up in ADDRESSLIST case and stored lowercased. A
						// listed part missing from the request still appears, with a null value.
						addressMap.put(addressStr.toLowerCase(), address.get(addressStr));
					}
					// Avoids also storing the raw Address map under billing details.
					continue;
				}
				bacsPaymentMethodMap.put(paramName.toLowerCase(), paymentMethodRequestMap.get(paramName));
			}else {
				throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD,
						ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
			}
		}

		if(!addressMap.isEmpty()){
			bacsPaymentMethodMap.put("Address".toLowerCase(), addressMap);
		}

		// Only the key names reach standard output, not the account holder's values.
		System.out.println("input json" + (new JSONObject(bacsPaymentMethodMap)).keySet());
		paymentMethodSpecificMandatoryMap.put("billing_details".toLowerCase(), bacsPaymentMethodMap);

		Map<String, Object> bacs_debit_accountMap = new HashMap<>();
		// Account number and sort code are outside the mandatory list, so absent ones are stored
		// as null.
		bacs_debit_accountMap.put("account_number".toLowerCase(), paymentMethodRequestMap.get("account_number"));
		bacs_debit_accountMap.put("sort_code".toLowerCase(), paymentMethodRequestMap.get("sort_code"));

		paymentMethodSpecificMandatoryMap.put("bacs_debit", bacs_debit_accountMap);

		paymentMethodSpecificMandatoryMap.put("type", "bacs_debit");
	}
}
