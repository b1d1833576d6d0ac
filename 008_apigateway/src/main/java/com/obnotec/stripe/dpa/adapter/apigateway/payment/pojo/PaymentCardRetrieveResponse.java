/*
 * The answer for one retrieved card: the transaction with its result and, under PaymentCard, the
 * card details. Code sets both and Gson writes them.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class PaymentCardRetrieveResponse {

	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransaction;

	@SerializedName("PaymentCard")
	private PaymentCardRetrieveDetails paymentCard;

	public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}

	public void setPaymentCard(PaymentCardRetrieveDetails paymentCard) {
		this.paymentCard = paymentCard;
	}
}
