/*
 * Unchecked exception with an optional message and no state of its own.
 */
package com.obnotec.stripe.dpa.adapter.merchant.exception;

public class MerchantRequestValidatorException extends RuntimeException {
	public MerchantRequestValidatorException() {
		super();
	}

	public MerchantRequestValidatorException(final String msg) {
		super(msg);
	}
}
