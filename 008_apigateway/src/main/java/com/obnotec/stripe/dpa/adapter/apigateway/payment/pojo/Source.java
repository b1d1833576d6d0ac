/*
 * Gson-mapped payment source that can carry merchant and card data in two forms: as nested
 * Merchant and Card objects, or as the flat strings MerchantAccount and
 * PaytCardByPaytServiceProvider. Each form is a separate field, so setting one leaves the other
 * untouched.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class Source {
	
	@SerializedName("Merchant")
	private Merchant merchant;
	
	@SerializedName("Card")
	private Card card;
	
	/**
	 * A plain string here, whereas the Source nested in ReauthorizationRequest wraps the payment
	 * type in a PaymentType object.
	 */
	@SerializedName("PaymentType")
	private String paymentType;
	
	@SerializedName("MerchantAccount")
	private String merchantAccount;
	
	@SerializedName("PaytCardByPaytServiceProvider")
	private String paytCardByPaytServiceProvider;
	
	public String getPaytCardByPaytServiceProvider() {
		return paytCardByPaytServiceProvider;
	}

	public void setPaytCardByPaytServiceProvider(String paytCardByPaytServiceProvider) {
		this.paytCardByPaytServiceProvider = paytCardByPaytServiceProvider;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getMerchantAccount() {
		return merchantAccount;
	}

	public void setMerchantAccount(String merchantAccount) {
		this.merchantAccount = merchantAccount;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}
	
}
