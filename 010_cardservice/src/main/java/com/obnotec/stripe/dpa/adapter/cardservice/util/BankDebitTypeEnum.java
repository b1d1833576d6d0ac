package com.obnotec.stripe.dpa.adapter.cardservice.util;

/**
 * Bank debits that the card service stores like cards
 */
public enum BankDebitTypeEnum {
	ACSS, BACS, BECS, SEPA;
}
