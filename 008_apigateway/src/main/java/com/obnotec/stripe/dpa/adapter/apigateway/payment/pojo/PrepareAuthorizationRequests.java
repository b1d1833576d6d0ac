/*
 * Wraps a batch of authorization requests under the JSON key "Authorizations"; each element is an
 * inner PrepareAuthorizationRequest that implements IPaymentRequest. The inner class maps its own
 * fields onto the interface. getAmount, getCurrency and getAuthorizationId read the fields bound
 * to "AuthorizedAmountInAuthznCrcy", "AuthorizationCurrency" and "AuthorizationByPaytSrvcPrvdr",
 * and getMerchant returns merchantAccount. The matching setters write those same fields, so a
 * value set through setAmount is the one getAmount reports.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrepareAuthorizationRequests {

	// REQUEST
	@SerializedName("Authorizations")
	private List<PrepareAuthorizationRequest> listOfAuthorizationRequest;

	/**
	 * Returns the stored list as it is. It stays null until it is set or deserialized from a body
	 * that contains "Authorizations".
	 */
	public List<PrepareAuthorizationRequest> getListOfAuthorizationRequest() {
		return listOfAuthorizationRequest;
	}

	public void setListOfAuthorizationRequest(List<PrepareAuthorizationRequest> listOfAuthorizationRequest) {
		this.listOfAuthorizationRequest = listOfAuthorizationRequest;
	}

	/**
	 * Declared as a non-static inner class, so each instance belongs to an enclosing
	 * PrepareAuthorizationRequests object.
	 */
	public class PrepareAuthorizationRequest implements IPaymentRequest {

		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;

		@SerializedName("AuthorizationByPaytSrvcPrvdr")
		private String authorizationByPaymentServiceProvider;

		@SerializedName("PaymentType")
		private String paymentType;

		@SerializedName("MerchantAccount")
		private String merchantAccount;

		@SerializedName("AuthorizedAmountInAuthznCrcy")
		private String authorizedAmountInAuthorizationCurrency;

		@SerializedName("AuthorizationCurrency")
		private String authorizationCurrency;

		@SerializedName("PaytCardByPaytServiceProvider")
		private String paytCardByPaytServiceProvider;

		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
			this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
		}

		@Override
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

		@Override
		public String getAuthorizationId() {
			return authorizationByPaymentServiceProvider;
		}

		/**
		 * Named after the interface getter rather than the field, so this setter writes
		 * authorizationByPaymentServiceProvider.
		 */
		public void setAuthorizationId(String authorizationByPaymentServiceProvider) {
			this.authorizationByPaymentServiceProvider = authorizationByPaymentServiceProvider;
		}

		@Override
		public String getAmount() {
			return authorizedAmountInAuthorizationCurrency;
		}

		public void setAmount(String authorizedAmountInAuthorizationCurrency) {
			this.authorizedAmountInAuthorizationCurrency = authorizedAmountInAuthorizationCurrency;
		}

		@Override
		public String getCurrency() {
			return authorizationCurrency;
		}

		public void setCurrency(String authorizationCurrency) {
			this.authorizationCurrency = authorizationCurrency;
		}

		/**
		 * The card reference from "PaytCardByPaytServiceProvider" is not part of IPaymentRequest,
		 * so only callers that hold the concrete type can read it.
		 */
		public String getPaytCardByPaytServiceProvider() {
			return paytCardByPaytServiceProvider;
		}

		public void setPaytCardByPaytServiceProvider(String paytCardByPaytServiceProvider) {
			this.paytCardByPaytServiceProvider = paytCardByPaytServiceProvider;
		}

		/**
		 * Merchant and merchant account are one value here, because both getters return
		 * merchantAccount.
		 */
		@Override
		public String getMerchant() {
			return merchantAccount;
		}

	}


}
