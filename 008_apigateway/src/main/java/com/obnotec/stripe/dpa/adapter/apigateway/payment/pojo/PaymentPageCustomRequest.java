/*
 * Carries the data for a payment-page request and exposes part of it through IPaymentRequest.
 * Shared code can then read amount, currency, authorization id, payment type and merchant without
 * knowing the concrete type. Fields with @SerializedName use capitalised JSON keys. Amount,
 * currency, digitalPaymentTransactionObject, authId and paymentPageCustomRequestMap have no
 * annotation, so Gson uses their Java field names as keys. Values are filled by setters or by
 * deserialization, and nothing is checked or derived.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PaymentPageCustomRequest implements IPaymentRequest{

	/**
	 * Kept as a String and returned unchanged by getAmount, so its format is whatever the caller
	 * or the JSON supplied.
	 */
	private String amount;
	private String currency;

	private DigitalPaymentTransaction digitalPaymentTransactionObject;
	private String authId;
	/**
	 * An untyped map held alongside the typed fields; this class only stores and returns it.
	 */
	private Map<String, Object> paymentPageCustomRequestMap;
	
	@SerializedName("PaymentType")
	private String paymentType;
	
	@SerializedName("Merchant")
	private String merchant;
	
	@SerializedName("Name")
	private String name;
	
	@SerializedName("Email")
	private String email;
	
	/**
	 * Unlike the other keys, this one is lowercase "address", and Gson matches it exactly.
	 */
	@SerializedName("address")
	private Address address;
	
	@SerializedName("InvoiceDetails")
	private Map<String, String> invoiceDetails;
	
	/**
	 * A primitive boolean, so it reads false when it was never set or when the key is missing from
	 * the JSON.
	 */
	@SerializedName("PaymentIsToBeCaptured")
	private boolean paymentIsToBeCaptured;
	
	@SerializedName("PaymentMethodId")
	private String paymentMethodId;
	
	@SerializedName("PaymentIntentId")
	private String paymentIntentId;
	
	public String getPaymentIntentId() {
		return paymentIntentId;
	}

	public void setPaymentIntentId(String paymentIntentId) {
		this.paymentIntentId = paymentIntentId;
	}

	public boolean isPaymentIsToBeCaptured() {
		return paymentIsToBeCaptured;
	}

	public void setPaymentIsToBeCaptured(boolean paymentIsToBeCaptured) {
		this.paymentIsToBeCaptured = paymentIsToBeCaptured;
	}

	public Map<String, String> getInvoiceDetails() {
		return invoiceDetails;
	}

	public void setInvoiceDetails(Map<String, String> invoiceDetails) {
		this.invoiceDetails = invoiceDetails;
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

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public Map<String, Object> getPaymentPageCustomRequestMap() {
		return paymentPageCustomRequestMap;
	}

	public void setPaymentPageCustomRequestMap(Map<String, Object> paymentPageCustomRequestMap) {
		this.paymentPageCustomRequestMap = paymentPageCustomRequestMap;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
		this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
	}


	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	@Override
	public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
		return digitalPaymentTransactionObject;
	}

	@Override
	public String getAmount() {
		return amount;
	}

	@Override
	public String getCurrency() {
		return currency;
	}

	/**
	 * Returns the same authId field as getAuthId, so the interface getter and the bean getter
	 * always agree.
	 */
	@Override
	public String getAuthorizationId() {
		return authId;
	}

	@Override
	public String getPaymentType() {
		return paymentType;
	}

	@Override
	public String getMerchant() {
		return merchant;
	}

	public String getPaymentMethodId() {
		return paymentMethodId;
	}

	public void setPaymentMethodId(String paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

}
