/*
 * Gson-mapped batch of reauthorization requests read from the JSON array Reauthorizations. Each
 * ReauthorizationRequest adapts its fields to IPaymentRequest. The authorization id, amount and
 * currency come straight from mapped strings, and the merchant comes from the nested Source. The
 * transaction object is rebuilt on demand from a plain id string. Source, PaymentType and Card are
 * nested inside ReauthorizationRequest to carry the JSON sub-objects.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReauthorizationRequestHolder {
	
	/**
	 * No setter exists, so only deserialization fills this list by writing the field reflectively.
	 * It is null when the key is missing.
	 */
	@SerializedName("Reauthorizations")
    private List<ReauthorizationRequest> listOfReauthorizationRequest;
	
	public List<ReauthorizationRequest> getReauthorizations() {
		return listOfReauthorizationRequest;
	}
	
	public class ReauthorizationRequest implements IPaymentRequest{
		
		/**
		 * Here the transaction arrives as a bare id string rather than as an object.
		 */
		@SerializedName("DigitalPaymentTransaction")
	    private String digitalPaymentTransaction;
		
		@SerializedName("Source")
		private Source source;
		
		@SerializedName("AuthorizationByPaytSrvcPrvdr")
		private String authorizationByPaymentServiceProvider;
		
		@SerializedName("AmountInAuthorizationCurrency")
		private String amountInAuthorizationCurrency;
		
		@SerializedName("AuthorizationCurrency")
		private String authorizationCurrency;
		
		@SerializedName("ReferenceDocument")
		private String referenceDocument;
		
		@SerializedName("ReauthorizationReasonCode")
		private String reauthorizationReasonCode;
		
		public String getDigitalPaymentTransaction() {
			return digitalPaymentTransaction;
		}
		public void setDigitalPaymentTransaction(String digitalPaymentTransaction) {
			this.digitalPaymentTransaction = digitalPaymentTransaction;
		}
		public Source getSource() {
			return source;
		}
		public void setSource(Source source) {
			this.source = source;
		}
		/**
		 * getAuthorizationId and setAuthorizationId read and write the
		 * AuthorizationByPaytSrvcPrvdr value, so the accessor names differ from the JSON key.
		 */
		@Override
		public String getAuthorizationId() {
			return authorizationByPaymentServiceProvider;
		}
		public void setAuthorizationId(String authorizationByPaymentServiceProvider) {
			this.authorizationByPaymentServiceProvider = authorizationByPaymentServiceProvider;
		}
		/**
		 * getAuthorizedAmount and getAmount return the same field, as do getAuthCurrency and
		 * getCurrency.
		 */
		public String getAuthorizedAmount() {
			return amountInAuthorizationCurrency;
		}
		public void setAuthorizedAmount(String amountInAuthorizationCurrency) {
			this.amountInAuthorizationCurrency = amountInAuthorizationCurrency;
		}
		public String getAuthCurrency() {
			return authorizationCurrency;
		}
		public void setAuthCurrency(String authorizationCurrency) {
			this.authorizationCurrency = authorizationCurrency;
		}
		public String getReferenceDocument() {
			return referenceDocument;
		}
		public void setReferenceDocument(String referenceDocument) {
			this.referenceDocument = referenceDocument;
		}
		public String getReauthorizationReasonCode() {
			return reauthorizationReasonCode;
		}
		public void setReauthorizationReasonCode(String reauthorizationReasonCode) {
			this.reauthorizationReasonCode = reauthorizationReasonCode;
		}

		/**
		 * Sub-object holding the card reference, payment type and merchant account. It differs
		 * from the top-level Source class, where PaymentType is a plain string.
		 */
		public class Source{
			
			@SerializedName("PaytCardByPaytServiceProvider")
			private String paytCardByPaytServiceProvider;
			@SerializedName("PaymentType")
			private PaymentType paymentType;
			@SerializedName("MerchantAccount")
			private String merchantAccount;
			
			public String getPaytCardByPaytServiceProvider() {
				return paytCardByPaytServiceProvider;
			}
			public void setPaytCardByPaytServiceProvider(String paytCardByPaytServiceProvider) {
				this.paytCardByPaytServiceProvider = paytCardByPaytServiceProvider;
			}
			public PaymentType getPaymentType() {
				return paymentType;
			}
			public void setPaymentType(PaymentType paymentType) {
				this.paymentType = paymentType;
			}
			public String getMerchantAccount() {
				return merchantAccount;
			}
			public void setMerchantAccount(String merchantAccount) {
				this.merchantAccount = merchantAccount;
			}
			
		}
		
		/**
		 * Wraps the payment type in an object with a single value key, so the JSON is shaped like
		 * {"value": ...} rather than a bare string.
		 */
		public class PaymentType{
			
			@SerializedName("value")
			private String value;
			
			public String getValue() {
				return value;
			}
			public void setValue(String value) {
				this.value = value;
			}
			
		}
		
		/**
		 * Holds one card reference under the PaytCardByPaytServiceProvider key. Source keeps that
		 * same key as a plain string instead.
		 */
		public class Card{
			
			@SerializedName("PaytCardByPaytServiceProvider")
			private String paymentCardByPaymentServiceProvider;
			
			public String getPaymentCardByPaymentServiceProvider() {
				return paymentCardByPaymentServiceProvider;
			}
			public void setPaymentCardByPaymentServiceProvider(String paymentCardByPaymentServiceProvider) {
				this.paymentCardByPaymentServiceProvider = paymentCardByPaymentServiceProvider;
			}
			
		}

		@Override
		public String getAmount() {
			return amountInAuthorizationCurrency;
		}

		@Override
		public String getCurrency() {
			return authorizationCurrency;
		}

		/**
		 * Returns null. The payment type exists only inside Source as a PaymentType object,
		 * reached through getSource().
		 */
		@Override
		public String getPaymentType() {
			return null;
		}

		/**
		 * Delegates to the nested Source, so on a request without a Source object this throws
		 * NullPointerException.
		 */
		@Override
		public String getMerchant() {
			return source.getMerchantAccount();
		}

		/**
		 * Builds a fresh DigitalPaymentTransaction on every call and sets only its id from the
		 * string field. Other properties stay at their defaults, and changes made to the returned
		 * object are not kept.
		 */
		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			DigitalPaymentTransaction digitalPaymentTransactionObject = new DigitalPaymentTransaction();
			digitalPaymentTransactionObject.setDigitalPaymentTransactionId(digitalPaymentTransaction);
			return digitalPaymentTransactionObject;
		}
		
	}
	
	
}
