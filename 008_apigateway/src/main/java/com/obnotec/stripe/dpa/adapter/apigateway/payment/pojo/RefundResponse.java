/*
 * Gson-mapped result for one refund, pairing its DigitalPaymentTransaction with the Refund
 * details. Either part is null when its key is absent from the JSON.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class RefundResponse {

	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransaction;

	@SerializedName("Refund")
	private Refund refund;

	public DigitalPaymentTransaction getDigitalPaymentTransaction() {
		return digitalPaymentTransaction;
	}

	public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}

	public Refund getRefund() {
		return refund;
	}

	public void setRefund(Refund refund) {
		this.refund = refund;
	}

}
