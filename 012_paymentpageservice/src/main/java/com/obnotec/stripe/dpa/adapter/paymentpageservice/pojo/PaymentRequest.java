/*
 * Handlers fill this request field by field through setters. Gson reads it only when it builds the
 * body of the call, since there are no getters.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A request to the payment configuration service (define a PaymentMethod) or to the payment
 * intent service (define or confirm a PaymentIntent), in the JSON names those services read.
 * Fields left null are not sent.
 */
public class PaymentRequest {

	@SerializedName("PaymentType")
	private String paymentType;

	@SerializedName("Name")
	private String name;

	@SerializedName("Email")
	private String email;

	/** The merchant's Stripe secret key. */
	@SerializedName("Merchant")
	private String merchant;

	/**
	 * Billing and shipping addresses share one class and are told apart only by the case of the
	 * key, Address versus address. Renaming either key changes which address the receiving service
	 * reads.
	 */
	@SerializedName("Address")
	private Address billingAddress;

	@SerializedName("address")
	private Address shippingAddress;

	@SerializedName("PaymentMethodId")
	private String paymentMethodId;

	@SerializedName("InvoiceDetails")
	private InvoiceDetails invoiceDetails;

	/**
	 * This is a boxed Boolean so it can stay null and be left out; once the setter is called, even
	 * with false, the key is sent.
	 */
	@SerializedName("PaymentIsToBeCaptured")
	private Boolean paymentIsToBeCaptured;

	@SerializedName("PaymentIntentId")
	private String paymentIntentId;

	/**
	 * The keys mix styles (Return_url, setup_future_usage, threedsecure, customer) and must be
	 * spelled exactly as the receiving services expect.
	 */
	@SerializedName("Return_url")
	private String returnUrl;

	@SerializedName("setup_future_usage")
	private String setupfutureusage;

	@SerializedName("threedsecure")
	private String threedsecure;

	/**
	 * The customer id goes out under the key customer; only the field and setter name call it a
	 * Stripe id.
	 */
	@SerializedName("customer")
	private String stripeCustomerId;

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setBillingAddress(Address billingAddress) {
		this.billingAddress = billingAddress;
	}

	public void setShippingAddress(Address shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public void setPaymentMethodId(String paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public void setInvoiceDetails(InvoiceDetails invoiceDetails) {
		this.invoiceDetails = invoiceDetails;
	}

	public void setPaymentIsToBeCaptured(boolean paymentIsToBeCaptured) {
		this.paymentIsToBeCaptured = paymentIsToBeCaptured;
	}

	public void setPaymentIntentId(String paymentIntentId) {
		this.paymentIntentId = paymentIntentId;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public void setSetupfutureusage(String setupfutureusage) {
		this.setupfutureusage = setupfutureusage;
	}

	public void setThreedsecure(String threedsecure) {
		this.threedsecure = threedsecure;
	}

	public void setStripeCustomerId(String stripeCustomerId) {
		this.stripeCustomerId = stripeCustomerId;
	}
}
