/*
 * Holds one card-preparation reply: the DigitalPaymentTransaction under
 * "DigitalPaymentTransaction" and the card details under "PaymentCard", read into a
 * PaymentCardRetrieveDetails. Either one stays null when its key is missing, and the accessors do
 * not check them.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class PrepareCardForFurtherUsageResponse {

	// RESPONSE
	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransaction;

	@SerializedName("PaymentCard")
	private PaymentCardRetrieveDetails paymentCard;

	public DigitalPaymentTransaction getDigitalPaymentTransaction() {
		return digitalPaymentTransaction;
	}

	public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}

	public PaymentCardRetrieveDetails getPaymentCard() {
		return paymentCard;
	}

	public void setPaymentCard(PaymentCardRetrieveDetails paymentCard) {
		this.paymentCard = paymentCard;
	}

	
}
