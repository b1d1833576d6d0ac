/*
 * Gson reads a card retrieval request into this holder, turning the PaymentCards array into a list
 * of inner requests. Each request names its transaction, the provider's card id and the merchant
 * account. The shape mirrors the deletion request, except that the card id is a plain string
 * rather than part of a Card.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentCardRetrieveRequestHolder {

	@SerializedName("PaymentCards")
	private List<PaymentCardRetrieveRequest> listOfCards;

	/**
	 * Null when the JSON has no PaymentCards key.
	 */
	public List<PaymentCardRetrieveRequest> getListOfPaymentCardRequest() {
		return listOfCards;
	}

	public class PaymentCardRetrieveRequest implements IPaymentRequest {

		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;

		@SerializedName("PaytCardByPaytServiceProvider")
		private String paymentCardByPaymentServiceProvider;

		@SerializedName("MerchantAccount")
		private String merchantAccount;

		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		public String getPaymentCardByPaymentServiceProvider() {
			return paymentCardByPaymentServiceProvider;
		}

		public String getMerchantAccount() {
			return merchantAccount;
		}

		public void setMerchantAccount(String merchantAccount) {
			this.merchantAccount = merchantAccount;
		}

		/**
		 * A retrieval carries no amount, currency, authorization id, payment type or merchant, so
		 * these IPaymentRequest methods return null.
		 */
		@Override
		public String getAmount() {
			return null;
		}

		@Override
		public String getCurrency() {
			return null;
		}

		@Override
		public String getAuthorizationId() {
			return null;
		}

		@Override
		public String getPaymentType() {
			return null;
		}

		@Override
		public String getMerchant() {
			return null;
		}
	}
}
