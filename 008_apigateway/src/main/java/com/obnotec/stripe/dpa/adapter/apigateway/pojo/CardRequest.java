/*
 * Inbound card request read by Gson from capitalized JSON keys, carrying the payment transaction,
 * merchant account, redirect URL, commerce and session types and the provider code. It has getters
 * but no setters, so fields are filled only by Gson's reflection on deserialization. getMerchant
 * returns the field bound from "MerchantAccount", despite the shorter getter name.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.ICardRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.DigitalPaymentTransaction;
import com.google.gson.annotations.SerializedName;

public class CardRequest implements ICardRequest {

	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransactionObject;

	public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
		return digitalPaymentTransactionObject;
	}

	@SerializedName("MerchantAccount")
	private String merchantAccount;

	public String getMerchant() {
		return merchantAccount;
	}

	@SerializedName("RedirectURL")
	private String redirectURL;
	
	public String getRedirectURL() {
		return redirectURL;
	}
	
	@SerializedName("DigitalPaymentCommerceType")
	private String digitalPaymentCommerceType;
	
	public String getDigitalPaymentCommerceType() {
		return digitalPaymentCommerceType;
	}
	
	@SerializedName("DigitalPaymentSessionType")
	private String digitalPaymentSessionType;
	
	public String getDigitalPaymentSessionType() {
		return digitalPaymentSessionType;
	}
	
	@SerializedName("PaymentServiceProviderCode")
	private String paymentServiceProviderCode;

	/**
	 * This is the one getter marked as an override of ICardRequest; callers holding only the
	 * interface can reach it but not the other getters.
	 */
	@Override
	public String getPaymentServiceProviderCode() {
		return paymentServiceProviderCode;
	}
}
