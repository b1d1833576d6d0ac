/*
 * Carries the details of a stored card, filled by setters and written by Gson under the annotated
 * SAP Digital Payments keys. There are no getters, so the data leaves only through serialization.
 * Any field left unset is null and is omitted under Gson's default settings.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The details of a stored payment card as SAP Digital Payments reads them.
 */
public class PaymentCardRetrieveDetails {

	/**
	 * Uses the same key from which Card and PaymentCardRetrieveRequest read the provider's card
	 * id.
	 */
	@SerializedName("PaytCardByPaytServiceProvider")
	private String paytCardByPaytServiceProvider;

	@SerializedName("IssuerIdentificationNumber")
	private String issuerIdentificationNumber;

	/**
	 * Month and year are kept as separate strings; nothing here checks or pads them, so they go
	 * out exactly as set.
	 */
	@SerializedName("PaymentCardExpirationMonth")
	private String paymentCardExpirationMonth;

	@SerializedName("PaymentCardExpirationYear")
	private String paymentCardExpirationYear;

	@SerializedName("PaymentCardHolderName")
	private String paymentCardHolderName;

	@SerializedName("PaymentCardMaskedNumber")
	private String paymentCardMaskedNumber;

	@SerializedName("PaymentCardType")
	private String paymentCardType;

	public void setPaytCardByPaytServiceProvider(String paytCardByPaytServiceProvider) {
		this.paytCardByPaytServiceProvider = paytCardByPaytServiceProvider;
	}

	public void setIssuerIdentificationNumber(String issuerIdentificationNumber) {
		this.issuerIdentificationNumber = issuerIdentificationNumber;
	}

	public void setPaymentCardExpirationMonth(String paymentCardExpirationMonth) {
		this.paymentCardExpirationMonth = paymentCardExpirationMonth;
	}

	public void setPaymentCardExpirationYear(String paymentCardExpirationYear) {
		this.paymentCardExpirationYear = paymentCardExpirationYear;
	}

	public void setPaymentCardHolderName(String paymentCardHolderName) {
		this.paymentCardHolderName = paymentCardHolderName;
	}

	public void setPaymentCardMaskedNumber(String paymentCardMaskedNumber) {
		this.paymentCardMaskedNumber = paymentCardMaskedNumber;
	}

	public void setPaymentCardType(String paymentCardType) {
		this.paymentCardType = paymentCardType;
	}
}
