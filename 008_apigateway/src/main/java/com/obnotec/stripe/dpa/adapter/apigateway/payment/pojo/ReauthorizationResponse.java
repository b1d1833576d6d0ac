/*
 * Gson-mapped result for one reauthorization, pairing the transaction it concerns with its
 * Reauthorization outcome and an optional _comment string.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class ReauthorizationResponse {

	@SerializedName("_comment")
	private String comment;

	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransaction;

	/**
	 * Nested outcome; null when the key is absent from the JSON.
	 */
	@SerializedName("Reauthorization")
	private Reauthorization reauthorization;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public DigitalPaymentTransaction getDigitalPaymentTransaction() {
		return digitalPaymentTransaction;
	}

	public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}

	public Reauthorization getReauthorization() {
		return reauthorization;
	}

	public void setReauthorization(Reauthorization reauthorization) {
		this.reauthorization = reauthorization;
	}

}
