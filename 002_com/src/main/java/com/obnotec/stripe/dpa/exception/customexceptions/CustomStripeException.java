/*
 * Defines a checked Stripe exception that keeps its own error object and a wrapped Stripe
 * exception beside the details handed to the base constructor. Callers create it first and then
 * attach those two values through the setters.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

import com.stripe.exception.StripeException;
import com.stripe.model.StripeError;

public class CustomStripeException extends StripeException {

	private static final long serialVersionUID = -4680514213335687301L;
	private StripeError stripeError;
	private StripeException stripeException;

	public CustomStripeException(String message, String requestId, String code, Integer statusCode, Throwable e) {
		super(message, requestId, code, statusCode, e);
	}

	/**
	 * Reads and writes the field declared in this class, so the result is whatever setStripeError
	 * last stored, or null.
	 */
	@Override
	public StripeError getStripeError() {
		return stripeError;
	}

	@Override
	public void setStripeError(StripeError stripeError) {
		this.stripeError = stripeError;
	}

	public StripeException getStripeException() {
		return stripeException;
	}

	public void setStripeException(StripeException stripeException) {
		this.stripeException = stripeException;
	}

}
