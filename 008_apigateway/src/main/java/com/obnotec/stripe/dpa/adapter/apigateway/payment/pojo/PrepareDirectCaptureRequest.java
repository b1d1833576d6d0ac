/*
 * Gson-mapped body for a batch of direct captures. The JSON array under DirectCaptures becomes a
 * list of DirectCaptureRequest items. Each item also implements IPaymentRequest, so generic
 * payment code can read amount, currency, merchant and identifiers without knowing the capture
 * field names. The interface accessors are thin aliases over the mapped fields, so a value set
 * through a field's own setter also changes what the matching interface getter returns.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrepareDirectCaptureRequest {
	
	/**
	 * Null when the JSON lacks the DirectCaptures key, since no default list is assigned.
	 */
	@SerializedName("DirectCaptures")
	private List<DirectCaptureRequest> listOfDirectCaptureRequests;

	public List<DirectCaptureRequest> getListOfDirectCaptureRequests() {
		return listOfDirectCaptureRequests;
	}

	public void setListOfDirectCaptureRequests(List<DirectCaptureRequest> listOfDirectCaptureRequests) {
		this.listOfDirectCaptureRequests = listOfDirectCaptureRequests;
	}
	
	/**
	 * Amounts and currency stay strings exactly as received, with no parsing or validation here.
	 */
	public class DirectCaptureRequest implements IPaymentRequest {
		
		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;
		
		@SerializedName("PaymentByPaymentServicePrvdr")
		private String paymentByPaymentServicePrvdr;
		
		@SerializedName("PaymentType")
		private String paymentType;
		
		@SerializedName("MerchantAccount")
		private String merchantAccount;
		
		@SerializedName("AmountInPaymentCurrency")
		private String amountInPaymentCurrency;
		
		@SerializedName("PaymentCurrency")
		private String paymentCurrency;
		
		@SerializedName("PaytCardByPaytServiceProvider")
		private String paytCardByPaytServiceProvider;

		/**
		 * Returns the nested transaction object as deserialized. The reauthorization request
		 * instead builds one from a plain id string.
		 */
		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
			this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
		}

		public String getPaymentByPaymentServicePrvdr() {
			return paymentByPaymentServicePrvdr;
		}

		public void setPaymentByPaymentServicePrvdr(String paymentByPaymentServicePrvdr) {
			this.paymentByPaymentServicePrvdr = paymentByPaymentServicePrvdr;
		}

		@Override
		public String getPaymentType() {
			return paymentType;
		}

		public void setPaymentType(String paymentType) {
			this.paymentType = paymentType;
		}

		/**
		 * Same value as getMerchantAccount; both read merchantAccount.
		 */
		@Override
		public String getMerchant() {
			return merchantAccount;
		}

		public String getMerchantAccount() {
			return merchantAccount;
		}

		public void setMerchantAccount(String merchantAccount) {
			this.merchantAccount = merchantAccount;
		}

		public String getAmountInPaymentCurrency() {
			return amountInPaymentCurrency;
		}

		public void setAmountInPaymentCurrency(String amountInPaymentCurrency) {
			this.amountInPaymentCurrency = amountInPaymentCurrency;
		}

		public String getPaymentCurrency() {
			return paymentCurrency;
		}

		public void setPaymentCurrency(String paymentCurrency) {
			this.paymentCurrency = paymentCurrency;
		}

		/**
		 * Interface aliases: getAmount reads AmountInPaymentCurrency and getCurrency reads
		 * PaymentCurrency.
		 */
		@Override
		public String getAmount() {
			return amountInPaymentCurrency;
		}

		@Override
		public String getCurrency() {
			return paymentCurrency;
		}

		/**
		 * The interface's authorization-id slot is filled by the provider payment reference,
		 * PaymentByPaymentServicePrvdr.
		 */
		@Override
		public String getAuthorizationId() {
			return paymentByPaymentServicePrvdr;
		}

		public String getPaytCardByPaytServiceProvider() {
			return paytCardByPaytServiceProvider;
		}

		public void setPaytCardByPaytServiceProvider(String paytCardByPaytServiceProvider) {
			this.paytCardByPaytServiceProvider = paytCardByPaytServiceProvider;
		}
		
	}

}
