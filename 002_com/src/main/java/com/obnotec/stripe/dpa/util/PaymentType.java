/*
 * Maps each payment method to a two-character code and resolves a code back to its constant.
 */
package com.obnotec.stripe.dpa.util;

import java.util.Optional;

public enum PaymentType {

	PAYPAL("PP"),
	KLARNA("KL"),
	ALIPAY("AP"),
	SOFORT("SO"),
	IDEAL("ID"),
	CARD("PC"),
	GIROPAY("G1"),
	GOOGLEPAY("GP"),
	APPLEPAY("A1"),
	ELECTRONICPAY_ACH("AC"),
	MICROSOFTPAY("MP"),
	WECHATPAY("WP"),
	PRZELEWY24("PR"),
	EPAYMENT_STANDARD("ES"),
	POSTFINANCECARD("P1"),
	POSTFINANCE_E_FINACE("P2"), 
	BANCONTACT("BA"),
	BARZAHLEN_VIACASH("VI"),
	BITCOIN("BC"),
	WALLET_CARD("WC"),
	AFTERPAY_CLEARPAY("A2");

	private String type;

	PaymentType(String type) {
		this.type = type;
	}

	public String getValue() {
		return type;
	}

	/**
	 * Scans the constants in declaration order with a case-sensitive equals; since the codes are
	 * distinct, at most one matches, and a null or unknown code returns empty.
	 */
	public static Optional<PaymentType> getPaymentTypeFromDPACode(String value) {
		for (PaymentType n : PaymentType.values()) {
			if (n.getValue().equals(value)) {
				return Optional.of(n);
			}
		}
		return Optional.empty();
	}

}
