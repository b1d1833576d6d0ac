/*
 * Authorization failure for rule validation; it carries no cause, only an error code and a
 * message.
 */
package com.obnotec.stripe.dpa.adapter.auth.exception;

public class RuleValidationException extends AuthorizationException {

	private static final long serialVersionUID = 7468371974696127649L;

	public RuleValidationException(AuthorizationErrorCode authorizationErrorCode, String message) {
		super(authorizationErrorCode, message);
	}
	
	
}
