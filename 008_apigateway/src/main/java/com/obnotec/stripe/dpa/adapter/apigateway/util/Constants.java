package com.obnotec.stripe.dpa.adapter.apigateway.util;

/**
 * Names the gateway reads in the answers of the other services.
 */
public final class Constants {

	/** Level 2/3 data flag of a merchant, as the merchant service answers it. */
	public static final String L2L3_DATA = "levelData";

	/** 3-D Secure support of a card ({@code card.threeDSecureUsage.supported} of the payment method). */
	public static final String SUPPORTED = "supported";

	private Constants() {
	}
}
