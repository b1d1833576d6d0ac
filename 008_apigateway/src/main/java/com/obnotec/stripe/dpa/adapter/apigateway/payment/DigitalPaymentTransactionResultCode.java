package com.obnotec.stripe.dpa.adapter.apigateway.payment;

/**
 * Result of a digital payment transaction as SAP Digital Payments reads it.
 */
public enum DigitalPaymentTransactionResultCode {

	SUCCESS("01"),
	FAIL("02");

	private final String code;

	private DigitalPaymentTransactionResultCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
