package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A payment card of a payment: the payment method at the payment service provider and its type.
 */
public class Card {

	@SerializedName("PaytCardByPaytServiceProvider")
	private String paymentCardByPaymentServiceProvider;

	@SerializedName("PaymentCardType")
	private String paymentCardType;

	public String getPaymentCardByPaymentServiceProvider() {
		return paymentCardByPaymentServiceProvider;
	}

	public String getPaytCardByPaytServiceProvider() {
		return paymentCardByPaymentServiceProvider;
	}

	public String getPaymentCardType() {
		return paymentCardType;
	}
}
