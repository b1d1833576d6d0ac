/*
 * Holds the outcome of a charge as reported back: the provider's payment id, amount, currency,
 * time and status fields, plus optional L2L3Data. Every scalar is kept as a String exactly as
 * received, so any date or number parsing must happen in the code that reads it.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.pojo.L2L3Data;
import com.google.gson.annotations.SerializedName;

public class Charge {

	@SerializedName("PaymentByPaymentServicePrvdr")
	private String paymentByPaymentServicePrvdr;

	@SerializedName("AmountInPaymentCurrency")
	private String amountInPaymentCurrency;

	@SerializedName("PaymentCurrency")
	private String paymentCurrency;

	@SerializedName("PaymentDateTime")
	private String paymentDateTime;

	/**
	 * DetailedPaymentStatus and PaymentStatusName are separate keys, so one can be set while the
	 * other stays null.
	 */
	@SerializedName("DetailedPaymentStatus")
	private String detailedPaymentStatus;

	@SerializedName("PaymentStatusName")
	private String paymentStatusName;

	/**
	 * Same L2L3Data type that ChargeRequest carries, so request data can be echoed into the
	 * response unchanged.
	 */
	@SerializedName("L2L3Data")
	private L2L3Data l2l3Data;

	public String getPaymentByPaymentServicePrvdr() {
		return paymentByPaymentServicePrvdr;
	}

	public void setPaymentByPaymentServicePrvdr(String paymentByPaymentServicePrvdr) {
		this.paymentByPaymentServicePrvdr = paymentByPaymentServicePrvdr;
	}

	public String getAmountInPaymentCurrency() {
		return amountInPaymentCurrency;
	}

	public void setAmountInPaymentCurrency(String amountInPaymentCurrency) {
		this.amountInPaymentCurrency = amountInPaymentCurrency;
	}

	public String getPaymentCurrency() {
		return paymentCurrency;
	}

	public void setPaymentCurrency(String paymentCurrency) {
		this.paymentCurrency = paymentCurrency;
	}

	public String getPaymentDateTime() {
		return paymentDateTime;
	}

	public void setPaymentDateTime(String paymentDateTime) {
		this.paymentDateTime = paymentDateTime;
	}

	public String getDetailedPaymentStatus() {
		return detailedPaymentStatus;
	}

	public void setDetailedPaymentStatus(String detailedPaymentStatus) {
		this.detailedPaymentStatus = detailedPaymentStatus;
	}

	public String getPaymentStatusName() {
		return paymentStatusName;
	}

	public void setPaymentStatusName(String paymentStatusName) {
		this.paymentStatusName = paymentStatusName;
	}

	public L2L3Data getL2l3Data() {
		return l2l3Data;
	}

	public void setL2l3Data(L2L3Data l2l3Data) {
		this.l2l3Data = l2l3Data;
	}

}
