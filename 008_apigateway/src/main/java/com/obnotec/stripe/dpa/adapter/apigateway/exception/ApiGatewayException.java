/*
 * An unchecked base exception for the gateway, which the payment and Stripe exceptions extend.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.exception;

/**
 * The Class ApiGatewayException.
 *
 */
public class ApiGatewayException extends RuntimeException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1324134359491779152L;

	/**
	 * The cause must be non-null, since its message becomes this exception's message.
	 */
	public ApiGatewayException(Throwable cause) {
		this(cause.getMessage(), cause);
	}

	public ApiGatewayException(String exceptionMessage) {
		super(exceptionMessage);

	}

	public ApiGatewayException(String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);

	}
}
