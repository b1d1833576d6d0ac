package com.obnotec.stripe.dpa.adapter.merchant.requestValidator;

import java.util.HashMap;

/**
 * This class is used to validate the request data
 */
public class DeleteParameterValidator extends ParameterValidator {

	/**
	 * Validating tenantSubdomain in the request
	 */
	@Override
	public boolean validate(HashMap<String, String> incomingDetails) {
		// Any value passes, including null or empty, as long as the key exists.
		if (incomingDetails.containsKey("tenantSubdomain")) {
			return true;
		}
		return false;
	}
}
