/*
 * Plain holder for Stripe error details with public fields; it is not a Throwable, so it can be
 * returned or passed on but not thrown.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

public class CustomStripeExceptionV2 {
	
	public String stripeError;
	public String requestId;
	public String code;
	public Integer statusCode;
	public String message;
	
	
	
	/**
	 * Takes stripeError before message, so two String arguments passed in the wrong order still
	 * compile.
	 */
	public CustomStripeExceptionV2(String stripeError, String message, String requestId, String code, Integer statusCode) {
		this.message =message;
		this.stripeError = stripeError;
		this.requestId = requestId;
		this.code = code;
		this.statusCode = statusCode;
	}
	
	
	public String getStripeError() {
		return stripeError;
	}
	
	public String getRequestId() {
		return requestId;
	}
	public String getCode() {
		return code;
	}
	public Integer getStatusCode() {
		return statusCode;
	}

}
