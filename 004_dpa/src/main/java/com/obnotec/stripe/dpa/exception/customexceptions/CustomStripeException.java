/*
 * A StripeException subclass that can also carry a second StripeException and an error string.
 * Both are set after construction through setters; the constructor only passes its five arguments
 * to the parent unchanged.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

import com.stripe.exception.StripeException;

public class CustomStripeException extends StripeException {

	private static final long serialVersionUID = -1957879912363284196L;
	private StripeException stripeException;
	private String stripeError;

	public CustomStripeException(String message, String requestId, String code, Integer statusCode, Throwable e) {
		super(message, requestId, code, statusCode, e);
	}
	
	public StripeException getStripeException() {
		return stripeException;
	}
	
	public void setStripeException(StripeException stripeException) {
		this.stripeException = stripeException;
	}

	/**
	 * Returns whatever string was last stored by setStripeErrorJson, or null if it was never set.
	 */
	public String getStripeErrorJson() {
		return stripeError;
	}
	
	public void setStripeErrorJson(String stripeError) {
		this.stripeError = stripeError;
	}
}
