/*
 * Unchecked exception that carries an AuthorizationErrorCode alongside the usual message and
 * optional cause; the code is final and is set by every constructor.
 */
package com.obnotec.stripe.dpa.adapter.auth.exception;

public class AuthorizationException extends RuntimeException {

    private static final long serialVersionUID = -8228744651475126837L;

    private final AuthorizationErrorCode authorizationErrorCode;

    /**
     * Takes the message from cause.getMessage(), so a null cause throws NullPointerException and a
     * cause without a message leaves this exception's message null.
     */
    public AuthorizationException(AuthorizationErrorCode authorizationErrorCode, Throwable cause) {
        this(authorizationErrorCode, cause.getMessage(), cause);
    }

    public AuthorizationException(AuthorizationErrorCode authorizationErrorCode, String exceptionMessage) {
        super(exceptionMessage);
        this.authorizationErrorCode = authorizationErrorCode;
    }

	public AuthorizationException(AuthorizationErrorCode authorizationErrorCode, String exceptionMessage,
			Throwable cause) {
		super(exceptionMessage, cause);
		this.authorizationErrorCode = authorizationErrorCode;
	}

	public AuthorizationErrorCode getAuthorizationErrorCode() {
		return authorizationErrorCode;
	}
}
