package com.obnotec.stripe.dpa.adapter.apigateway.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a card registration: where the shopper registers the card and the session to ask for it.
 */
public class CardResponse {

	@SerializedName("PaymentCardRegistrationURL")
	private String paymentCardRegistrationURL;

	@SerializedName("PaymentCardRegistrationSession")
	private String paymentCardRegistrationSession;

	public void setPaymentCardRegistrationURL(String paymentCardRegistrationURL) {
		this.paymentCardRegistrationURL = paymentCardRegistrationURL;
	}

	public void setPaymentCardRegistrationSession(String paymentCardRegistrationSession) {
		this.paymentCardRegistrationSession = paymentCardRegistrationSession;
	}
}
