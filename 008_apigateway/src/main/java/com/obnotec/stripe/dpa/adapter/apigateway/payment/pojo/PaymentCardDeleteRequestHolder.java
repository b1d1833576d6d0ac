/*
 * Gson reads a card deletion request into this holder, turning the PaymentCards array into a list
 * of inner request objects. Each one gives its transaction, card and merchant account through
 * IPaymentRequest and its own getters.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentCardDeleteRequestHolder {

	@SerializedName("PaymentCards")
	private List<PaymentCardDeleteRequest> listOfCards;

	/**
	 * Returns the list as Gson filled it; when the JSON has no PaymentCards key it stays null.
	 */
	public List<PaymentCardDeleteRequest> getListOfPaymentCardRequest() {
		return listOfCards;
	}

	public class PaymentCardDeleteRequest implements IPaymentRequest {

		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;

		@SerializedName("PaymentCard")
		private Card card;

		@SerializedName("MerchantAccount")
		private String merchantAccount;

		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		public Card getCard() {
			return card;
		}

		public String getMerchantAccount() {
			return merchantAccount;
		}

		public void setMerchantAccount(String merchantAccount) {
			this.merchantAccount = merchantAccount;
		}

		/**
		 * A deletion carries no amount, currency, authorization id, payment type or merchant, so
		 * these IPaymentRequest methods all return null.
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
