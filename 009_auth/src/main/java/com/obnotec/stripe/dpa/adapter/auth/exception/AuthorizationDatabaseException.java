/*
 * Authorization failure for database errors; its only constructor takes an error code, a message
 * and a cause and passes them unchanged to AuthorizationException.
 */
package com.obnotec.stripe.dpa.adapter.auth.exception;

public class AuthorizationDatabaseException extends AuthorizationException {

	private static final long serialVersionUID = 3323235645539816211L;

	public AuthorizationDatabaseException(AuthorizationErrorCode authorizationErrorCode,String exceptionMessage ,Throwable cause) {
		super(authorizationErrorCode, exceptionMessage,cause);
	}

}
