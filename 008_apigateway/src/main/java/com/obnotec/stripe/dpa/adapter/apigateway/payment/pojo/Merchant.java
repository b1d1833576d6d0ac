package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The merchant of a payment: its account (publishable key) at the payment service provider.
 */
public class Merchant {

	@SerializedName("Account")
	private String account;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
