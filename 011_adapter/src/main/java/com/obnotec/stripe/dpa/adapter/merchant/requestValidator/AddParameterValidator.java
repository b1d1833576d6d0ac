package com.obnotec.stripe.dpa.adapter.merchant.requestValidator;

import java.util.HashMap;

/**
 * This class is used to validate the request data
 */
public class AddParameterValidator extends ParameterValidator {

	/**
	 * Validating publishableApiKey, secretKey, levelData, currency and tenantSubdomain in the request
	 */
	@Override
	public boolean validate(HashMap<String, String> incomingDetails) {
		// Only presence is checked. A key mapped to null or an empty string still passes, and key
		// names must match case exactly.
		if (incomingDetails.containsKey("publishableApiKey")
				&& incomingDetails.containsKey("secretKey")
				&& incomingDetails.containsKey("levelData")
				&& incomingDetails.containsKey("currency")
				&& incomingDetails.containsKey("tenantSubdomain")) {
			return true;
		}
		return false;
	}

}
