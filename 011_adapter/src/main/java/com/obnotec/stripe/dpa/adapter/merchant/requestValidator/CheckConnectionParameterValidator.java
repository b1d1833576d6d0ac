package com.obnotec.stripe.dpa.adapter.merchant.requestValidator;

import java.util.HashMap;

/**
 * This class is used to validate the request data
 */
public class CheckConnectionParameterValidator extends ParameterValidator {

	/**
	 * Validating Merchant and tenantSubdomain fields in the request
	 */
	@Override
	public boolean validate(HashMap<String, String> incomingDetails) {
		boolean isValid = false;
		// Key names are case-sensitive, so "merchant" fails. A present key with a null value still
		// passes.
		if (incomingDetails.containsKey("Merchant")
				&& incomingDetails.containsKey("tenantSubdomain")) {
			isValid = true; // property filled
		}

		return isValid;
	}
}
