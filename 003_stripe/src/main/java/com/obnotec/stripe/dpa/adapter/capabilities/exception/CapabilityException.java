/*
 * An unchecked exception that carries a CapabilityErrorCode next to the usual message and cause,
 * so callers can tell failures apart without parsing text. The controller turns it into a 500
 * response.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.exception;

/**
 * CapabilityException class which extends RuntimeException. This will receive
 * error code and throw exception with the same
 */
public class CapabilityException extends RuntimeException {

	private static final long serialVersionUID = -8228744651475126837L;

	private final CapabilityErrorCode authorizationErrorCode;

	public CapabilityException(final CapabilityErrorCode authorizationErrorCode, final Throwable cause) {
		// The message is copied from the cause, so a null cause throws NullPointerException here
		// before the exception is built.
		this(authorizationErrorCode, cause.getMessage(), cause);
	}

	public CapabilityException(final CapabilityErrorCode authorizationErrorCode, final String exceptionMessage) {
		super(exceptionMessage);
		this.authorizationErrorCode = authorizationErrorCode;
	}

	public CapabilityException(final CapabilityErrorCode authorizationErrorCode, final String exceptionMessage,
			final Throwable cause) {
		super(exceptionMessage, cause);
		this.authorizationErrorCode = authorizationErrorCode;
	}

	public CapabilityErrorCode getAuthorizationErrorCode() {
		return this.authorizationErrorCode;
	}

}
