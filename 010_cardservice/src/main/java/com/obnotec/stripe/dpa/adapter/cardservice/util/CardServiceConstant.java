package com.obnotec.stripe.dpa.adapter.cardservice.util;

/**
 * Constants of the card service
 */
public final class CardServiceConstant {

	public static final String LAST_NAME = "LastName";

	private CardServiceConstant() {
	}

}
