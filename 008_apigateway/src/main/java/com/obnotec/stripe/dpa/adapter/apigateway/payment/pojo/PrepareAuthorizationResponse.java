/*
 * Holds one authorization reply: a DigitalPaymentTransaction from the key
 * "DigitalPaymentTransaction" and an Authorization from the key "Authorization". Fields missing
 * from the JSON stay null, and the getters and setters only read and write them.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class PrepareAuthorizationResponse {

	// RESPONSE
	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransactionObject;

	@SerializedName("Authorization")
	private Authorization authorization;

	public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
		return digitalPaymentTransactionObject;
	}

	public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
		this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
	}

	public Authorization getAuthorization() {
		return authorization;
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

}
