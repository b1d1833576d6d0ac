/*
 * Carries the fields that define a payment intent, set by code and written by Gson. Unlike
 * PaymentRequest, it holds InvoiceDetails as a typed object, has no amount, currency, name, email
 * or address, and does not implement IPaymentRequest.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.InvoiceDetails;
import com.google.gson.annotations.SerializedName;

/**
 * A payment intent to define as the payment intent service reads it.
 */
public class PaymentRequestBody {

	@SerializedName("Merchant")
	private String merchant;

	@SerializedName("PaymentType")
	private String paymentType;

	@SerializedName("PaymentMethodId")
	private String paymentMethodId;

	@SerializedName("customer")
	private String customer;

	@SerializedName("InvoiceDetails")
	private InvoiceDetails invoiceDetails;

	/**
	 * A Boolean, so the key is left out until the setter is called; the setter autoboxes a
	 * primitive.
	 */
	@SerializedName("PaymentIsToBeCaptured")
	private Boolean paymentIsToBeCaptured;

	@SerializedName("moto")
	private String moto;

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

	public void setInvoiceDetails(InvoiceDetails invoiceDetails) {
		this.invoiceDetails = invoiceDetails;
	}

	public void setPaymentIsToBeCaptured(boolean paymentIsToBeCaptured) {
		this.paymentIsToBeCaptured = paymentIsToBeCaptured;
	}

	public void setMoto(String moto) {
		this.moto = moto;
	}
}
