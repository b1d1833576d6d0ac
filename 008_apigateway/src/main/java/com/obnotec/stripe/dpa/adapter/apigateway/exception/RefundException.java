package com.obnotec.stripe.dpa.adapter.apigateway.exception;

/**
 * A refund that the payment intent service refused, with its error code.
 */
public class RefundException extends ApiGatewayException {

	private static final long serialVersionUID = -2853436120949467651L;

	private final String errorCode;

	public RefundException(String errorCode, String exceptionMessage) {
		super(exceptionMessage);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
