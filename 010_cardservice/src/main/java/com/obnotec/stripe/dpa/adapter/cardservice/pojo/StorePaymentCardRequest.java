/*
 * Holds a request to store a payment card, mapped by Gson: the card and a digital payment
 * transaction, with a merchant value. A logger reference is carried with the object through its
 * getter and setter.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

import com.common.logging.ILogger;
import com.google.gson.annotations.SerializedName;

public class StorePaymentCardRequest {

	private ILogger iLogger;
	/**
	 * The field is named secretKey but is bound to the JSON key "Merchant", so renaming the field
	 * leaves the wire name unchanged.
	 */
	@SerializedName("Merchant")
	private String secretKey;

	@SerializedName("PaymentCard")
	private PaymentCard paymentCard;

	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransaction;

	public DigitalPaymentTransaction getDigitalPaymentTransaction() {
		return digitalPaymentTransaction;
	}

	public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}

	public ILogger getiLogger() {
		return iLogger;
	}

	public void setiLogger(ILogger iLogger) {
		this.iLogger = iLogger;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public PaymentCard getPaymentCard() {
		return paymentCard;
	}

	public void setPaymentCard(PaymentCard paymentCard) {
		this.paymentCard = paymentCard;
	}

}
