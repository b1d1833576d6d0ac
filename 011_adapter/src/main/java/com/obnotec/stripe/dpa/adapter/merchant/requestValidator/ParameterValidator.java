package com.obnotec.stripe.dpa.adapter.merchant.requestValidator;

import java.util.HashMap;

/**
 * This class is used to validate the request data
 */
public abstract class ParameterValidator {

	/**
	 * True when all keys the request needs are present; values are unchecked.
	 */
	public abstract boolean validate(HashMap<String, String> incomingDetails);

}
