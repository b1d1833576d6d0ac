/*
 * When the constructor flag is set, validates and reshapes a flat request map into acss_debit
 * payment-method parameters. Name, Email and Address must each be non-null, or a
 * PaymentMethodException with MISSING_MANDATORY_FIELD is thrown. The Address value is reduced to
 * the keys in the inherited ADDRESSLIST, with lowercased names. The results go into the inherited
 * paymentMethodSpecificMandatoryMap under billing_details, acss_debit and type.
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

public class ACSSPaymentMethod extends PaymentMethodAdapter {

	public ACSSPaymentMethod(Map<String, Object> paymentMethodRequestMap,boolean isRequired) {
		super(paymentMethodRequestMap);
		// With the flag false, nothing is validated and nothing is written to the inherited map.
		if (isRequired) {
			paymentMethodSpecificMandatoryList = new ArrayList<>();
			paymentMethodSpecificMandatoryList.add("Name");
			paymentMethodSpecificMandatoryList.add("Email");
			paymentMethodSpecificMandatoryList.add("Address");
			setPaymentMethodSpecificMandatoryParamsMap(paymentMethodRequestMap);
		}
	}

	private void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paymentMethodRequestMap){

		Map<String, Object> acssPaymentMethodMap = new HashMap<>();
		Map<String, Object> addressMap = new HashMap<>();

		// Checks run in list order, so the first absent name is reported. For example, with Name
		// present and Email absent, the exception names Email before Address is looked at.
		for (String paramName : paymentMethodSpecificMandatoryList) {
			if(paymentMethodRequestMap.get(paramName) != null){

				if(paramName.equals("Address")){

					// Unchecked cast: an Address value that is not a map throws
					// ClassCastException.
					Map<String,Object> address = (Map<String, Object>) paymentMethodRequestMap.get(paramName);
					for(String addressStr : ADDRESSLIST){

						// Copies every ADDRESSLIST key, even those absent from the request, so
						// missing parts become null entries.
						addressMap.put(addressStr.toLowerCase(), address.get(addressStr));
					}
					// Skips the top-level put, so the raw address map never enters the billing
					// details.
					continue;
				}
				acssPaymentMethodMap.put(paramName.toLowerCase(), paymentMethodRequestMap.get(paramName));
			}else {
				throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD,
						ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
			}
		}

		if(!addressMap.isEmpty()){
			acssPaymentMethodMap.put("Address".toLowerCase(), addressMap);
		}

		// Prints only the billing-detail key names to standard output, not their values.
		System.out.println("input json" + (new JSONObject(acssPaymentMethodMap)).keySet());
		paymentMethodSpecificMandatoryMap.put("billing_details".toLowerCase(), acssPaymentMethodMap);

		Map<String, Object> acss_debit_accountMap = new HashMap<>();
		// These bank fields are not in the mandatory list, so absent ones are stored as null.
		acss_debit_accountMap.put("account_number".toLowerCase(), paymentMethodRequestMap.get("account_number"));
		acss_debit_accountMap.put("institution_number".toLowerCase(), paymentMethodRequestMap.get("institution_number"));
		acss_debit_accountMap.put("transit_number".toLowerCase(), paymentMethodRequestMap.get("transit_number"));

		paymentMethodSpecificMandatoryMap.put("acss_debit", acss_debit_accountMap);

		paymentMethodSpecificMandatoryMap.put("type", "acss_debit");
	}
}
