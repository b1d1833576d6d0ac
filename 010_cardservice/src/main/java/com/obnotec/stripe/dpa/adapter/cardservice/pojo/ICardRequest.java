/*
 * Gives a read-only view of a card request: its transaction, merchant, redirect URL, commerce and
 * session types, and provider code.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

public interface ICardRequest {

	public DigitalPaymentTransaction getDigitalPaymentTransactionObject();

	public String getMerchant();

	public String getRedirectURL();

	public String getDigitalPaymentCommerceType();

	public String getDigitalPaymentSessionType();

	public String getPaymentServiceProviderCode();

}
