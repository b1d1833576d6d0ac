/*
 * Gson reads a refund request into this holder, turning the Refunds array into a list of inner
 * RefundRequest objects. Each one maps its own keys onto IPaymentRequest, so shared handling sees
 * the refund amount, the refund currency and the provider's payment id as amount, currency and
 * authorization id.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RefundRequestHolder {

	@SerializedName("Refunds")
	private List<RefundRequest> listOfRefund;

	public List<RefundRequest> getRefunds() {
		return listOfRefund;
	}

	public class RefundRequest implements IPaymentRequest {

		@SerializedName("DigitalPaymentTransaction")
		private DigitalPaymentTransaction digitalPaymentTransactionObject;

		@SerializedName("Source")
		private Source source;

		@SerializedName("PaymentByPaymentServicePrvdr")
		private String paymentByPaymentServicePrvdr;

		@SerializedName("AmountInRefundCurrency")
		private String amountInRefundCurrency;

		@SerializedName("RefundCurrency")
		private String refundCurrency;

		@SerializedName("ReferenceDocument")
		private String referenceDocument;

		@SerializedName("PaymentTransactionDescription")
		private String paymentTransactionDescription;

		@Override
		public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
			return digitalPaymentTransactionObject;
		}

		public Source getSource() {
			return source;
		}

		/**
		 * The payment being refunded serves as the authorization id: the value of
		 * PaymentByPaymentServicePrvdr.
		 */
		@Override
		public String getAuthorizationId() {
			return paymentByPaymentServicePrvdr;
		}

		@Override
		public String getAmount() {
			return amountInRefundCurrency;
		}

		@Override
		public String getCurrency() {
			return refundCurrency;
		}

		public String getReferenceDocument() {
			return referenceDocument;
		}

		public String getPaymentTransactionDescription() {
			return paymentTransactionDescription;
		}

		@Override
		public String getPaymentType() {
			return getSource().getPaymentType();
		}

		/**
		 * Reads the merchant's account through Source. A refund with no Source in its JSON
		 * therefore throws NullPointerException here, and getPaymentType above does the same.
		 */
		@Override
		public String getMerchant() {
			return getSource().getMerchant().getAccount();
		}
	}
}
