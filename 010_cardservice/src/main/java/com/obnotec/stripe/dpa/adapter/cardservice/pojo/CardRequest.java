/*
 * Holds a card request read from JSON by Gson: a digital payment transaction plus merchant
 * account, redirect URL, commerce type, session type and payment service provider code. Callers
 * read it through the ICardRequest getters. Most fields also have setters. The merchant account
 * has no setter, so it is filled only when Gson reads the request.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * @Class : CardRequest
 */
public class CardRequest implements ICardRequest {

	/**
	 * The JSON keys are PascalCase and differ from the Java field names, so the annotation, not
	 * the field name, fixes the wire name of each field.
	 */
	@SerializedName(value = "DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransactionObject;

	/**
	 * No setter exists for this field, so only Gson deserialization of the "MerchantAccount" key
	 * gives it a value; otherwise it stays null.
	 */
	@SerializedName(value = "MerchantAccount")
	private String merchantAccount;

	@SerializedName(value = "RedirectURL")
	private String redirectURL;

	@SerializedName(value = "DigitalPaymentCommerceType")
	private String digitalPaymentCommerceType;

	@SerializedName(value = "DigitalPaymentSessionType")
	private String digitalPaymentSessionType;

	@SerializedName(value = "PaymentServiceProviderCode")
	private String paymentServiceProviderCode;

	/**
	 * @return the digitalPaymentTransactionObject
	 */
	@Override
	public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
		return digitalPaymentTransactionObject;
	}

	/**
	 * @param digitalPaymentTransactionObject
	 *            the digitalPaymentTransactionObject to set
	 */
	public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
		this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
	}

	/**
	 * @return the redirectURL
	 */
	@Override
	public String getRedirectURL() {
		return redirectURL;
	}

	/**
	 * @param redirectURL
	 *            the redirectURL to set
	 */
	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	/**
	 * @return the digitalPaymentCommerceType
	 */
	@Override
	public String getDigitalPaymentCommerceType() {
		return digitalPaymentCommerceType;
	}

	/**
	 * @param digitalPaymentCommerceType
	 *            the digitalPaymentCommerceType to set
	 */
	public void setDigitalPaymentCommerceType(String digitalPaymentCommerceType) {
		this.digitalPaymentCommerceType = digitalPaymentCommerceType;
	}

	/**
	 * @return the digitalPaymentSessionType
	 */
	@Override
	public String getDigitalPaymentSessionType() {
		return digitalPaymentSessionType;
	}

	/**
	 * @param digitalPaymentSessionType
	 *            the digitalPaymentSessionType to set
	 */
	public void setDigitalPaymentSessionType(String digitalPaymentSessionType) {
		this.digitalPaymentSessionType = digitalPaymentSessionType;
	}

	/**
	 * @return the paymentServiceProviderCode
	 */
	@Override
	public String getPaymentServiceProviderCode() {
		return paymentServiceProviderCode;
	}

	/**
	 * @param paymentServiceProviderCode
	 *            the paymentServiceProviderCode to set
	 */
	public void setPaymentServiceProviderCode(String paymentServiceProviderCode) {
		this.paymentServiceProviderCode = paymentServiceProviderCode;
	}

	/**
	 * @return the merchantAccount
	 */
	@Override
	public String getMerchant() {
		// The interface calls this getMerchant, but it returns merchantAccount, which is read from
		// the "MerchantAccount" key.
		return merchantAccount;
	}

}
