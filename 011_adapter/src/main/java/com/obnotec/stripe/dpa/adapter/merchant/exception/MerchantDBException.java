/*
 * Unchecked exception that the merchant repository and service throw for database failures and for
 * rejected tenant or merchant states.
 */
package com.obnotec.stripe.dpa.adapter.merchant.exception;

@SuppressWarnings("serial")
public class MerchantDBException extends RuntimeException {
	public MerchantDBException() {
		super();
	}

	public MerchantDBException(final String msg) {
		super(msg);
	}
}
