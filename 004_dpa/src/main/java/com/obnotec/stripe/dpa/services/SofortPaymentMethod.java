/*
 * Sofort payment method that, when the flag is set, fills the inherited mandatory map with a
 * "sofort" map holding a checked country and, if a name is given, a billing_details map. The
 * country comes from the request or from its Address map and must match a SofortCountryEnum
 * constant. A missing or unsupported country throws PaymentMethodException before any billing
 * details are set.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SofortPaymentMethod extends PaymentMethodAdapter {

	public SofortPaymentMethod(Map<String, Object> sofortParamMap, boolean flag) throws PaymentMethodException {
		super(sofortParamMap);
		if (flag) {
			paymentMethodSpecificMandatoryList = new ArrayList<String>();
			paymentMethodSpecificMandatoryList.add("Country");
			setPaymentMethodSpecificMandatoryParamsMap(sofortParamMap);

			// This runs after the country check, so an invalid country means no billing details
			// are written.
			setBillingDetails(sofortParamMap);
		}
	}

	/**
	 * Billing details are written only when Name is present; Email is added alongside it when
	 * given, so an Email without a Name is dropped.
	 */
	public void setBillingDetails(Map<String, Object> requestMap) {
		if (requestMap.get("Name") != null) {
			Map<String, Object> billingDetails = new HashMap<>();
			billingDetails.put("Name".toLowerCase(), requestMap.get("Name"));
			if (requestMap.get("Email") != null) {
				billingDetails.put("Email".toLowerCase(), requestMap.get("Email"));
			}
			paymentMethodSpecificMandatoryMap.put("billing_details", billingDetails);
		}
	}

	public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {
		Map<String, Object> sofortparamMap = new HashMap<>();
		for (String paramName : paymentMethodSpecificMandatoryList) {
			// Country skips the generic presence check because it may also come from the Address
			// map and must be a supported code.
			if(paramName.equals("Country")) {
				setCountrydetails(paramsMap, sofortparamMap, paramName);
			} else if (paramsMap.get(paramName) != null) {
				
				sofortparamMap.put(paramName.toLowerCase(), paramsMap.get(paramName));
				
			} else {
				System.out.println("Missing optional Params to create PaymentMethod");
				throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_PARAM, ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
			}
		}
		// For Country "DE" this stores {"country": "DE"} under the key "sofort".
		paymentMethodSpecificMandatoryMap.put("sofort", sofortparamMap);
	}

	/**
	 * Takes the country from the request, or from its "Address" map when absent,
	 * and checks that Sofort supports it.
	 */
	private void setCountrydetails(Map<String, Object> paramsMap, Map<String, Object> sofortparamMap,
			String paramName) {
		if (paramsMap.get(paramName) != null) {
			if (supportedCountry(paramsMap.get(paramName))) {
				sofortparamMap.put(paramName.toLowerCase(), paramsMap.get(paramName));
			} else {
				throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_SOFORT_COUNTRY, ErrorMessage.INVALID_SOFORT_COUNTRY_MSG.format(paramsMap.get(paramName)));
			}
		} else if (paramsMap.get("Address") != null) {
			// The cast is unchecked, so an Address value that is not a map fails here with
			// ClassCastException.
			Map<String, Object> addressparamMap = (Map) paramsMap.get("Address");
			if (!Objects.isNull(addressparamMap.get("Country"))) {
				if (supportedCountry(addressparamMap.get("Country"))) {
					sofortparamMap.put(paramName.toLowerCase(), addressparamMap.get("Country"));
				} else {
					throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_SOFORT_COUNTRY, ErrorMessage.INVALID_SOFORT_COUNTRY_MSG.format(addressparamMap.get("Country")), "Country");
				}
			} else {
				System.out.println("Missing optional Params to create PaymentMethod");
				throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_PARAM, ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
			}
		} else {
			System.out.println("Missing optional Params to create PaymentMethod");
			throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_PARAM, ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramName));
		}
	}

	/**
	 * Returns true only when the value is a String equal to a constant name: "DE" passes, while
	 * "de", "FR", null or a non-String object return false.
	 */
	public boolean supportedCountry(Object object) {
		for (SofortCountryEnum c : SofortCountryEnum.values()) {
			if (c.name().equals(object)) {
				return true;
			}
		}
		return false;
	}

}
