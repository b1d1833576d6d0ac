/*
 * Wraps a batch of authorization requests that arrives as a JSON array under "Authorizations". Its
 * nested request type implements IPaymentRequest much like the top-level CardAuthorizationRequest,
 * with some differences. It reads "DigitalPaymentTransaction" as an object, adds Merchant and
 * AuthorizationByPaytSrvcPrvdr fields, and resolves the merchant through Source.getMerchant().
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardAuthorizationRequestsHolder {

	/**
	 * There is no initializer, so the list stays null if the payload lacks "Authorizations".
	 */
	@SerializedName("Authorizations")
	private List<CardAuthorizationRequest> listOfAuthorizationRequest;

	public List<CardAuthorizationRequest> getListOfAuthorizationRequest() {
		return listOfAuthorizationRequest;
	}

	public void setListOfAuthorizationRequest(List<CardAuthorizationRequest> listOfAuthorizationRequest) {
		this.listOfAuthorizationRequest = listOfAuthorizationRequest;
	}


	/**
	 * Inside this holder the simple name CardAuthorizationRequest means this nested type and
	 * shadows the top-level class of the same name. As a result, the list above holds instances of
	 * this type.
	 */
	public class CardAuthorizationRequest implements IPaymentRequest {
		/**
		 * Unlike the top-level request, this type binds the "DigitalPaymentTransaction" key
		 * directly to the object returned by getDigitalPaymentTransactionObject.
		 */
		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;

		@SerializedName("Source")
		private Source source;

		/**
		 * Filled from the "Merchant" key but reachable only through getMerchant1. getMerchant()
		 * ignores it and reads the merchant from Source.
		 */
		@SerializedName("Merchant")
		private Merchant merchant;
		
		@SerializedName("AmountInAuthorizationCurrency")
		private String amountInAuthorizationCurrency;
		
		@SerializedName("AuthorizationCurrency")
		private String authorizationCurrency;
		
		@SerializedName("CustomerAccountNumber")
		private String customerAccountNumber;
		
		@SerializedName("ReferenceDocument")
		private String referenceDocument;

		@SerializedName("PreauthorizationIsRequested")
		private boolean preauthorizationIsRequested;

		@SerializedName("AuthorizationRelationId")
		private String authorizationRelationId;

		@SerializedName("DigitalPaymentCommerceType")
		private String digitalPaymentCommerceType;

		@SerializedName("DigitalPaymentSessionType")
		private String digitalPaymentSessionType;

		/**
		 * Carried along for callers; getAuthorizationId does not use it and returns the relation
		 * id instead.
		 */
		@SerializedName("AuthorizationByPaytSrvcPrvdr")
		private String authorizationByPaytSrvcPrvdr;

		public String getAuthorizationByPaytSrvcPrvdr() {
			return authorizationByPaytSrvcPrvdr;
		}

		public void setAuthorizationByPaytSrvcPrvdr(String authorizationByPaytSrvcPrvdr) {
			this.authorizationByPaytSrvcPrvdr = authorizationByPaytSrvcPrvdr;
		}

		public Source getSource() {
			return source;
		}

		public void setSource(Source source) {
			this.source = source;
		}

		public String getDigitalPaymentCommerceType() {
			return digitalPaymentCommerceType;
		}

		public void setDigitalPaymentCommerceType(String digitalPaymentCommerceType) {
			this.digitalPaymentCommerceType = digitalPaymentCommerceType;
		}

		public String getDigitalPaymentSessionType() {
			return digitalPaymentSessionType;
		}

		public void setDigitalPaymentSessionType(String digitalPaymentSessionType) {
			this.digitalPaymentSessionType = digitalPaymentSessionType;
		}

		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
			this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
		}

		public String getAmountInAuthorizationCurrency() {
			return amountInAuthorizationCurrency;
		}


		public void setAmountInAuthorizationCurrency(String amountInAuthorizationCurrency) {
			this.amountInAuthorizationCurrency = amountInAuthorizationCurrency;
		}


		public String getAuthorizationCurrency() {
			return authorizationCurrency;
		}


		public void setAuthorizationCurrency(String authorizationCurrency) {
			this.authorizationCurrency = authorizationCurrency;
		}


		public String getCustomerAccountNumber() {
			return customerAccountNumber;
		}


		public void setCustomerAccountNumber(String customerAccountNumber) {
			this.customerAccountNumber = customerAccountNumber;
		}


		public String getReferenceDocument() {
			return referenceDocument;
		}


		public void setReferenceDocument(String referenceDocument) {
			this.referenceDocument = referenceDocument;
		}


		public boolean isPreauthorizationIsRequested() {
			return preauthorizationIsRequested;
		}


		public void setPreauthorizationIsRequested(boolean preauthorizationIsRequested) {
			this.preauthorizationIsRequested = preauthorizationIsRequested;
		}


		public String getAuthorizationRelationId() {
			return authorizationRelationId;
		}


		public void setAuthorizationRelationId(String authorizationRelationId) {
			this.authorizationRelationId = authorizationRelationId;
		}

		@Override
		public String getAmount() {
			return amountInAuthorizationCurrency;
		}

		@Override
		public String getCurrency() {
			return authorizationCurrency;
		}

		@Override
		public String getAuthorizationId() {
			return authorizationRelationId;
		}

		/**
		 * No null check on Source, so a missing "Source" key throws NullPointerException here.
		 */
		@Override
		public String getPaymentType() {
			return source.getPaymentType();
		}

		/**
		 * Walks Source, then its Merchant, then the account. A null at either step throws
		 * NullPointerException, even when the top-level "Merchant" key was supplied.
		 */
		@Override
		public String getMerchant() {
			return source.getMerchant().getAccount();
		}

		public void setMerchant(Merchant merchant) {
			this.merchant = merchant;
		}

		/**
		 * Named getMerchant1 because Java does not allow a second no-argument getMerchant() when
		 * the interface's version already returns String.
		 */
		public Merchant getMerchant1() {
			return merchant;
		}
	}

}
