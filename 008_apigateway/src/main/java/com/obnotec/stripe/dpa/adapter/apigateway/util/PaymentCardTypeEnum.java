package com.obnotec.stripe.dpa.adapter.apigateway.util;

/**
 * The card types of SAP Digital Payments (PaymentCardType) that are paid as cards.
 */
public enum PaymentCardTypeEnum {

	Visa,
	Amex,
	MasterCard,
	DinersClub,
	JCB,
	Pinless
}
