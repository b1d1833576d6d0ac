/*
 * Gson-mapped refund record: provider identifiers, the refunded amount and currency, a
 * description, a reference document and the reported status fields. Every field is a String, so
 * amounts and the refund time are kept exactly as sent, with no parsing, rounding or validation.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class Refund {

	/**
	 * PaymentByPaymentServicePrvdr here and RefundByPaymentServiceProvider below are separate
	 * identifiers. The first key abbreviates the word, and it must match the JSON spelling exactly
	 * or the field stays null.
	 */
	@SerializedName("PaymentByPaymentServicePrvdr")
	private String paymentByPaymentServicePrvdr;

	@SerializedName("AmountInRefundCurrency")
	private String amountInRefundCurrency;

	@SerializedName("RefundCurrency")
	private String refundCurrency;

	@SerializedName("PaymentTransactionDescription")
	private String paymentTransactionDescription;

	@SerializedName("ReferenceDocument")
	private String referenceDocument;

	@SerializedName("RefundByPaymentServiceProvider")
	private String refundByPaymentServiceProvider;

	/**
	 * The timestamp is left as text; whoever reads it must parse it in the sender's format.
	 */
	@SerializedName("RefundDateTime")
	private String refundDateTime;

	/**
	 * DetailedRefundStatus and RefundStatusName are mapped independently, and nothing here keeps
	 * them consistent.
	 */
	@SerializedName("DetailedRefundStatus")
	private String detailedRefundStatus;

	@SerializedName("RefundStatusName")
	private String refundStatusName;

	public String getPaymentByPaymentServicePrvdr() {
		return paymentByPaymentServicePrvdr;
	}

	public void setPaymentByPaymentServicePrvdr(String paymentByPaymentServicePrvdr) {
		this.paymentByPaymentServicePrvdr = paymentByPaymentServicePrvdr;
	}

	public String getAmountInRefundCurrency() {
		return amountInRefundCurrency;
	}

	public void setAmountInRefundCurrency(String amountInRefundCurrency) {
		this.amountInRefundCurrency = amountInRefundCurrency;
	}

	public String getRefundCurrency() {
		return refundCurrency;
	}

	public void setRefundCurrency(String refundCurrency) {
		this.refundCurrency = refundCurrency;
	}

	public String getPaymentTransactionDescription() {
		return paymentTransactionDescription;
	}

	public void setPaymentTransactionDescription(String paymentTransactionDescription) {
		this.paymentTransactionDescription = paymentTransactionDescription;
	}

	public String getReferenceDocument() {
		return referenceDocument;
	}

	public void setReferenceDocument(String referenceDocument) {
		this.referenceDocument = referenceDocument;
	}

	public String getRefundByPaymentServiceProvider() {
		return refundByPaymentServiceProvider;
	}

	public void setRefundByPaymentServiceProvider(String refundByPaymentServiceProvider) {
		this.refundByPaymentServiceProvider = refundByPaymentServiceProvider;
	}

	public String getRefundDateTime() {
		return refundDateTime;
	}

	public void setRefundDateTime(String refundDateTime) {
		this.refundDateTime = refundDateTime;
	}

	public String getDetailedRefundStatus() {
		return detailedRefundStatus;
	}

	public void setDetailedRefundStatus(String detailedRefundStatus) {
		this.detailedRefundStatus = detailedRefundStatus;
	}

	public String getRefundStatusName() {
		return refundStatusName;
	}

	public void setRefundStatusName(String refundStatusName) {
		this.refundStatusName = refundStatusName;
	}

}
