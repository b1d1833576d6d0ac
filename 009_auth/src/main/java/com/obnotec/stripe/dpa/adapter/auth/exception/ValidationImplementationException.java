/*
 * Unchecked error whose message names the Rule lacking an implementation by its string form, and a
 * null rule prints as null.
 */
package com.obnotec.stripe.dpa.adapter.auth.exception;

import com.obnotec.stripe.dpa.adapter.auth.validation.Rule;

public class ValidationImplementationException  extends RuntimeException {

	private static final long serialVersionUID = -6620084021763783609L;
	
	public ValidationImplementationException(Rule rule) {
        super("No implementation found for rule " + rule);
    }
	

}
