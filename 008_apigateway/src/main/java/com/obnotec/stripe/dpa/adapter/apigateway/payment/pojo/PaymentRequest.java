/*
 * Describes a payment intent for the payment intent service. Code fills it through setters, and
 * Gson writes each field under its key; the keys mix capitalised names such as Merchant with
 * lowercase ones such as amount, plus Return_url. As an IPaymentRequest it exposes amount,
 * currency, payment type and merchant to shared request handling, while the transaction object and
 * authorization id both return null.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A payment intent to create (and confirm) as the payment intent service reads it.
 */
public class PaymentRequest implements IPaymentRequest {

	@SerializedName("Merchant")
	private String merchant;

	@SerializedName("PaymentType")
	private String paymentType;

	@SerializedName("PaymentMethodId")
	private String paymentMethodId;

	@SerializedName("customer")
	private String customer;

	/**
	 * Invoice details go out as a flat JSON object of string keys and string values.
	 */
	@SerializedName("InvoiceDetails")
	private Map<String, String> invoiceDetails;

	/**
	 * The amount is a string and is passed on as given; no number parsing or scaling happens here.
	 */
	@SerializedName("amount")
	private String amount;

	@SerializedName("currency")
	private String currency;

	/**
	 * The field is a Boolean, so it stays null until the setter is called, and Gson by default
	 * leaves it out of the JSON. The setter takes a primitive and autoboxes it.
	 */
	@SerializedName("PaymentIsToBeCaptured")
	private Boolean paymentIsToBeCaptured;

	@SerializedName("ReferenceDocument")
	private String referenceDocument;

	@SerializedName("moto")
	private String moto;

	@SerializedName("Name")
	private String name;

	@SerializedName("Email")
	private String email;

	@SerializedName("address")
	private Address address;

	@SerializedName("Return_url")
	private String returnUrl;

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setPaymentMethodId(String paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setInvoiceDetails(Map<String, String> invoiceDetails) {
		this.invoiceDetails = invoiceDetails;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setPaymentIsToBeCaptured(boolean paymentIsToBeCaptured) {
		this.paymentIsToBeCaptured = paymentIsToBeCaptured;
	}

	public void setReferenceDocument(String referenceDocument) {
		this.referenceDocument = referenceDocument;
	}

	public void setMoto(String moto) {
		this.moto = moto;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	/**
	 * No digital payment transaction is held, so this returns null; getAuthorizationId likewise
	 * returns null.
	 */
	@Override
	public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
		return null;
	}

	@Override
	public String getAmount() {
		return amount;
	}

	@Override
	public String getCurrency() {
		return currency;
	}

	@Override
	public String getAuthorizationId() {
		return null;
	}

	@Override
	public String getPaymentType() {
		return paymentType;
	}

	@Override
	public String getMerchant() {
		return merchant;
	}
}
