/*
 * Declares a read-only view of a card payment request: the transaction object plus the merchant,
 * redirect URL, commerce type, session type and provider code strings.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.DigitalPaymentTransaction;

public interface ICardRequest {

	public DigitalPaymentTransaction getDigitalPaymentTransactionObject();
	public String getMerchant();
	public String getRedirectURL();
	public String getDigitalPaymentCommerceType();
	public String getDigitalPaymentSessionType();
	public String getPaymentServiceProviderCode();
}
