package com.obnotec.stripe.dpa.adapter.cardservice.util;

/**
 * Card types as they are sent to SAP Digital Payments
 */
public enum PaymentCardTypeEnum {
	Visa, Amex, MasterCard, DinersClub, JCB, Pinless, Ache;
}
