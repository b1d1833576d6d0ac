package com.obnotec.stripe.dpa.util;

public enum BankDebitTypeEnum {
	us_bank_account("ACHE"),acss_debit("ACSS"),bacs_debit("BACS"),au_becs_debit("BECS"),sepa_debit("SEPA");

	/** The payment type code of SAP Digital Payments for this Stripe payment method type. */
	private final String response;

	BankDebitTypeEnum(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
