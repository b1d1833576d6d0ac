/*
 * Unchecked exception that carries a JWTErrorCode with its message and optional cause;
 * TokenController copies that code into the error_code field of its 500 response.
 */
package com.obnotec.stripe.dpa.adapter.tokenGeneration.exception;

public class JWTException extends RuntimeException {

	private static final long serialVersionUID = -8228744651475126837L;

	private final JWTErrorCode jwtErrorCode;

	public JWTException(JWTErrorCode jwtErrorCode, Throwable cause) {
		// Takes its message from the cause, so a null cause throws NullPointerException here.
		this(jwtErrorCode, cause.getMessage(), cause);
	}

	public JWTException(JWTErrorCode jwtErrorCode, String exceptionMessage) {
		super(exceptionMessage);
		this.jwtErrorCode = jwtErrorCode;
	}

	public JWTException(JWTErrorCode jwtErrorCode, String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);
		this.jwtErrorCode = jwtErrorCode;
	}

	public JWTErrorCode getJWTErrorCode() {
		return jwtErrorCode;
	}

}
