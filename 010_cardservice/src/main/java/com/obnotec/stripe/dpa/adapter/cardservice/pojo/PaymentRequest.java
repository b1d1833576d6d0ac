/*
 * Gathers the fields of one payment for Gson serialization to the payment service. Only amount and
 * currency can be read back through getters; the other fields are written by setters and read by
 * the serializer.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Payment request to the payment service, in the names it reads
 */
public class PaymentRequest {

	@SerializedName("PaymentType")
	private String paymentType;

	@SerializedName("Merchant")
	private String merchant;

	@SerializedName("PaymentMethodId")
	private String paymentMethodId;

	@SerializedName("PaymentIntentId")
	private String paymentIntentId;

	@SerializedName("InvoiceDetails")
	private InvoiceDetails invoiceDetails;

	/**
	 * Because this is a primitive boolean, Gson always writes the key, with false when the setter
	 * was never called. The other fields hold objects, which Gson by default leaves out when they
	 * are null.
	 */
	@SerializedName("PaymentIsToBeCaptured")
	private boolean paymentIsToBeCaptured;

	@SerializedName("customer")
	private String customer;

	/**
	 * The shipping address is nested under the lowercase key address, with its own keys such as
	 * postal_code and country.
	 */
	@SerializedName("address")
	private Address shippingAddress;

	@SerializedName("ReferenceDocument")
	private String referenceDocument;

	@SerializedName("Name")
	private String name;

	@SerializedName("Email")
	private String email;

	/**
	 * Amount and currency are plain strings; no unit, scale or currency code is checked here.
	 */
	@SerializedName("amount")
	private String amount;

	@SerializedName("currency")
	private String currency;

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setPaymentMethodId(String paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public void setPaymentIntentId(String paymentIntentId) {
		this.paymentIntentId = paymentIntentId;
	}

	public void setInvoiceDetails(InvoiceDetails invoiceDetails) {
		this.invoiceDetails = invoiceDetails;
	}

	public void setPaymentIsToBeCaptured(boolean paymentIsToBeCaptured) {
		this.paymentIsToBeCaptured = paymentIsToBeCaptured;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setShippingAddress(Address shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public void setReferenceDocument(String referenceDocument) {
		this.referenceDocument = referenceDocument;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
