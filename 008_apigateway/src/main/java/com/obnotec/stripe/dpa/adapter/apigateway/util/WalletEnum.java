package com.obnotec.stripe.dpa.adapter.apigateway.util;

import java.util.Optional;

/**
 * The wallets of SAP Digital Payments (payment type code) by the name Stripe gives them in
 * {@code card.wallet.type} of a payment method.
 */
public enum WalletEnum {

	google_pay("GP"),
	apple_pay("A1");

	private final String dpaCode;

	private WalletEnum(String dpaCode) {
		this.dpaCode = dpaCode;
	}

	public String getDpaCode() {
		return dpaCode;
	}

	public static Optional<WalletEnum> getWalletTypeFromDPACode(String dpaCode) {
		for (WalletEnum wallet : WalletEnum.values())
			if (wallet.getDpaCode().equals(dpaCode))
				return Optional.of(wallet);
		return Optional.empty();
	}
}
