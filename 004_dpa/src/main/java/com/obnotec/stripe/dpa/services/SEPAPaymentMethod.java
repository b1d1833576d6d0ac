/*
 * SEPA Direct Debit payment method that, when the flag is set, checks Name and Email and fills the
 * inherited mandatory map with billing_details, a sepa_debit map holding the IBAN, and the type
 * sepa_debit.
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

public class SEPAPaymentMethod extends PaymentMethodAdapter {

	public SEPAPaymentMethod(Map<String, Object> paymentMethodRequestMap, boolean flag) {
		super(paymentMethodRequestMap);
		if(flag) {
			paymentMethodSpecificMandatoryList=new ArrayList<String>();
			paymentMethodSpecificMandatoryList.add("Name");
			paymentMethodSpecificMandatoryList.add("Email");
			setPaymentMethodSpecificMandatoryParamsMap(paymentMethodRequestMap);
		}
	}

	private void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paymentMethodRequestMap) {
		Map<String, Object> sepaPaymentMethodMap = new HashMap<>();
		// Fields are checked in list order and the first missing one throws, so with both absent
		// the error names Name; present values are stored under lowercased keys, e.g. "Email"
		// becomes "email".
		for (String paramName : paymentMethodSpecificMandatoryList) {
			if (paymentMethodRequestMap.get(paramName) != null) {
				sepaPaymentMethodMap.put(paramName.toLowerCase(), paymentMethodRequestMap.get(paramName));	
			} else {
				throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD,
						ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
			}
		}
		System.out.println("input json"+new JSONObject(sepaPaymentMethodMap).keySet());
		paymentMethodSpecificMandatoryMap.put("billing_details".toLowerCase(), sepaPaymentMethodMap);
		Map<String,Object> sepa_debit_accountMap =new HashMap<>();
		// The IBAN is read from the lowercase request key "iban" and is not checked here, so an
		// absent value is stored as null.
		sepa_debit_accountMap.put("iban".toLowerCase(), paymentMethodRequestMap.get("iban"));
		paymentMethodSpecificMandatoryMap.put("sepa_debit",sepa_debit_accountMap);
		paymentMethodSpecificMandatoryMap.put("type","sepa_debit");
	}

}
