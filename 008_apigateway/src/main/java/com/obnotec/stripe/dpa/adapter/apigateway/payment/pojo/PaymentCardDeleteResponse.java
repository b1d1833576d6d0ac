/*
 * The answer for one deleted card: the transaction, with its result set, which Gson writes under
 * DigitalPaymentTransaction.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class PaymentCardDeleteResponse {

	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransaction;

	public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}
}
