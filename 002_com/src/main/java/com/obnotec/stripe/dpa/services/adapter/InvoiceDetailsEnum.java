package com.obnotec.stripe.dpa.services.adapter;

/**
 * Maps the two invoice fields to the lowercase keys "amount" and "currency", which toString
 * returns instead of the constant names.
 */
public enum InvoiceDetailsEnum {
	INVOICE_AMOUNT("amount"), INVOICE_CURRENCY("currency");

	private String value;

	private InvoiceDetailsEnum(String valueStr) {
		value = valueStr;
	}

	@Override
	public String toString() {
		return value;
	}
}
