/*
 * Holds one payment card's details under the JSON keys its receiver reads. The fields are filled
 * through setters and read only when Gson serializes the object, since there are no getters.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A payment card as it is stored at SAP Digital Payments
 */
public class PaymentCard {

	/**
	 * The Java name is spelled out, but the JSON key is the abbreviated
	 * PaytCardByPaytServiceProvider, so only a serializer that honours SerializedName produces the
	 * right key.
	 */
	@SerializedName("PaytCardByPaytServiceProvider")
	private String paymentCardByPaymentServiceProvider;

	@SerializedName("PaymentCardHolderName")
	private String paymentCardHolderName;

	@SerializedName("PaymentCardType")
	private String paymentCardType;

	@SerializedName("PaymentCardMaskedNumber")
	private String paymentCardMaskedNumber;

	/**
	 * Expiry year and month are strings, so no range or format is checked; a value such as "7" or
	 * "07" is sent exactly as set.
	 */
	@SerializedName("PaymentCardExpirationYear")
	private String paymentCardExpirationYear;

	@SerializedName("PaymentCardExpirationMonth")
	private String paymentCardExpirationMonth;

	@SerializedName("PaymentCardCVCNumber")
	private String paymentCardCVCNumber;

	public void setPaymentCardByPaymentServiceProvider(String paymentCardByPaymentServiceProvider) {
		this.paymentCardByPaymentServiceProvider = paymentCardByPaymentServiceProvider;
	}

	public void setPaymentCardHolderName(String paymentCardHolderName) {
		this.paymentCardHolderName = paymentCardHolderName;
	}

	public void setPaymentCardType(String paymentCardType) {
		this.paymentCardType = paymentCardType;
	}

	public void setPaymentCardMaskedNumber(String paymentCardMaskedNumber) {
		this.paymentCardMaskedNumber = paymentCardMaskedNumber;
	}

	public void setPaymentCardExpirationYear(String paymentCardExpirationYear) {
		this.paymentCardExpirationYear = paymentCardExpirationYear;
	}

	public void setPaymentCardExpirationMonth(String paymentCardExpirationMonth) {
		this.paymentCardExpirationMonth = paymentCardExpirationMonth;
	}

	public void setPaymentCardCVCNumber(String paymentCardCVCNumber) {
		this.paymentCardCVCNumber = paymentCardCVCNumber;
	}

}
