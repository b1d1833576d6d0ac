/*
 * Reads a batch of charge requests from the JSON array "Charges". Each nested ChargeRequest
 * implements IPaymentRequest: getAmount and getCurrency return the payment amount and currency,
 * and getAuthorizationId returns the provider's authorization id. getPaymentType and getMerchant
 * go through Source, which must therefore be present. Only a getter exists for the list, so Gson
 * is the only thing that fills it.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.pojo.L2L3Data;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChargeRequestHolder {

	/**
	 * No setter and no initializer, so getCharges returns null when the payload has no "Charges"
	 * key.
	 */
	@SerializedName("Charges")
	private List<ChargeRequest> listOfCharge;

	public List<ChargeRequest> getCharges() {
		return listOfCharge;
	}

	/**
	 * A nested, non-static type, so inside this holder ChargeRequest always means this class.
	 */
	public class ChargeRequest implements IPaymentRequest {
		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;

		public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
			this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
		}

		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		@SerializedName("Source")
		private Source source;

		public Source getSource() {
			return source;
		}

		public void setSource(Source source) {
			this.source = source;
		}

		/**
		 * Renamed setters (setAmount, setCurrency, setAuthorizationId) write these specifically
		 * named fields, so the interface getters and setters stay paired.
		 */
		@SerializedName("AmountInPaymentCurrency")
		private String amountInPaymentCurrency;

		@Override
		public String getAmount() {
			return amountInPaymentCurrency;
		}

		public void setAmount(String amountInPaymentCurrency) {
			this.amountInPaymentCurrency = amountInPaymentCurrency;
		}

		@SerializedName("PaymentCurrency")
		private String paymentCurrency;

		@Override
		public String getCurrency() {
			return paymentCurrency;
		}

		public void setCurrency(String paymentCurrency) {
			this.paymentCurrency = paymentCurrency;
		}

		@SerializedName("PaymentTransactionDescription")
		private String paymentTransactionDescription;

		public String getPaymentTransactionDescription() {
			return paymentTransactionDescription;
		}

		public void setPaymentTransactionDescription(String paymentTransactionDescription) {
			this.paymentTransactionDescription = paymentTransactionDescription;
		}

		/**
		 * Kept as a String rather than a boolean, so callers must interpret the text themselves; a
		 * missing key gives null, not false.
		 */
		@SerializedName("PaymentIsToBeCaptured")
		private String paymentIsToBeCaptured;

		public String getPaymentIsToBeCaptured() {
			return paymentIsToBeCaptured;
		}

		public void setPaymentIsToBeCaptured(String paymentIsToBeCaptured) {
			this.paymentIsToBeCaptured = paymentIsToBeCaptured;
		}

		@SerializedName("ReferenceDocument")
		private String referenceDocument;

		public String getReferenceDocument() {
			return referenceDocument;
		}

		public void setReferenceDocument(String referenceDocument) {
			this.referenceDocument = referenceDocument;
		}

		/**
		 * For charges, the authorization id is the provider's authorization number from the
		 * earlier authorization. Authorization requests use AuthorizationRelationId for that role
		 * instead.
		 */
		@SerializedName("AuthorizationByPaytSrvcPrvdr")
		private String authorizationByPaymentServiceProvider;

		@Override
		public String getAuthorizationId() {
			return authorizationByPaymentServiceProvider;
		}

		public void setAuthorizationId(String authorizationByPaymentServiceProvider) {
			this.authorizationByPaymentServiceProvider = authorizationByPaymentServiceProvider;
		}

		@SerializedName("AuthorizationDateTime")
		private String authorizationDateTime;

		public String getAuthorizationDateTime() {
			return authorizationDateTime;
		}

		public void setAuthorizationDateTime(String authorizationDateTime) {
			this.authorizationDateTime = authorizationDateTime;
		}

		@SerializedName("CustomerAccountNumber")
		private String customerAccountNumber;

		public String getCustomerAccountNumber() {
			return customerAccountNumber;
		}

		public void setCustomerAccountNumber(String customerAccountNumber) {
			this.customerAccountNumber = customerAccountNumber;
		}

		@SerializedName("DigitalPaymentCommerceType")
		private String digitalPaymentCommerceType;

		public String getDigitalPaymentCommerceType() {
			return digitalPaymentCommerceType;
		}

		public void setDigitalPaymentCommerceType(String digitalPaymentCommerceType) {
			this.digitalPaymentCommerceType = digitalPaymentCommerceType;
		}

		/**
		 * Calls getSource() without a null check, so a charge missing "Source" throws
		 * NullPointerException here.
		 */
		@Override
		public String getPaymentType() {
			return getSource().getPaymentType();
		}

		/**
		 * Needs both Source and its Merchant to be non-null, otherwise it throws
		 * NullPointerException.
		 */
		@Override
		public String getMerchant() {
			return getSource().getMerchant().getAccount();
		}

		@SerializedName("L2L3Data")
		private L2L3Data l2l3Data;

		public L2L3Data getL2l3Data() {
			return l2l3Data;
		}

		public void setL2l3Data(L2L3Data l2l3Data) {
			this.l2l3Data = l2l3Data;
		}
	}

}
