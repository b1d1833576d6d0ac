/*
 * A subtype of ApiGatewayException that only forwards message and cause, so callers can catch it
 * separately.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.exception;

public class PaymentProcessingException extends ApiGatewayException {

	private static final long serialVersionUID = 6582158936836522651L;

	public PaymentProcessingException(String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);
	}

	public PaymentProcessingException(String exceptionMessage) {
		super(exceptionMessage);
	}

}
