/*
 * Wraps card-preparation requests found under the JSON key "PaymentCards". The holder offers only
 * a getter, so its list is filled by deserialization and is null otherwise. Each
 * PrepareCardForFurtherUsageRequest implements IPaymentRequest but returns null from every
 * interface method. Code that reads it through the interface therefore sees no amount, currency,
 * authorization id, payment type or merchant. Its data, including a PaymentCardContext, can be
 * reached only through the concrete getters.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrepareCardForFurtherUsageRequestHolder {
	@SerializedName("PaymentCards")
	private List<PrepareCardForFurtherUsageRequest> listOfCards;

	/**
	 * The getter name differs from the field listOfCards, but both refer to the same list.
	 */
	public List<PrepareCardForFurtherUsageRequest> getListOfPaymentCardRequest() {
		return listOfCards;
	}

	public class PrepareCardForFurtherUsageRequest  implements IPaymentRequest {

		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;

		@SerializedName("PaytCardByPaytServiceProvider")
		private String paymentCardByPaymentServiceProvider;

		@SerializedName("PaymentCardContext")
		private PaymentCardContext paymentCardContext;

		@SerializedName("MerchantAccount")
		private String merchantAccount;

		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
			this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
		}

		public String getPaymentCardByPaymentServiceProvider() {
			return paymentCardByPaymentServiceProvider;
		}

		public void setPaymentCardByPaymentServiceProvider(String paymentCardByPaymentServiceProvider) {
			this.paymentCardByPaymentServiceProvider = paymentCardByPaymentServiceProvider;
		}

		public PaymentCardContext getPaymentCardContext() {
			return paymentCardContext;
		}

		public void setPaymentCardContext(PaymentCardContext paymentCardContext) {
			this.paymentCardContext = paymentCardContext;
		}

		public String getMerchantAccount() {
			return merchantAccount;
		}

		public void setMerchantAccount(String merchantAccount) {
			this.merchantAccount = merchantAccount;
		}

		/**
		 * Always null, because this request type has no amount field.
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

		/**
		 * Returns null rather than merchantAccount; getMerchantAccount gives the value read from
		 * "MerchantAccount".
		 */
		@Override
		public String getMerchant() {
			return null;
		}

	}

	/**
	 * Holds the one string bound to the lowercase key "registrationRequest", which is nested under
	 * "PaymentCardContext" in each card request.
	 */
	public class PaymentCardContext {
		@SerializedName("registrationRequest")
		private String registrationRequest;

		public String getRegistrationRequest() {
			return registrationRequest;
		}

		public void setRegistrationRequest(String registrationRequest) {
			this.registrationRequest = registrationRequest;
		}
	}

}
