/*
 * Holds the payment-initiation reply as Gson maps it. Each field is bound to the exact JSON key in
 * its @SerializedName, so renaming a Java field is harmless but changing a key string breaks the
 * mapping. Apart from the nested DigitalPaymentTransaction object, every value is kept as a
 * String, amounts included, so no number parsing or currency checking happens here. Plain getters
 * and setters give read and write access, and none of them validates anything.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class PaymentInitiateResponse {
	
	/**
	 * Nested object read from "DigitalPaymentTransaction"; it stays null when that key is absent
	 * from the JSON.
	 */
	@SerializedName("DigitalPaymentTransaction")
	private DigitalPaymentTransaction digitalPaymentTransaction;
	
	@SerializedName("TmpPaytByPaytSrvcPrvdr")
	private String tmpPaytByPaytSrvcPrvdr;
	
	@SerializedName("TmpTokenByPaytSrvcPrvdr")
	private String tmpTokenByPaytSrvcPrvdr;
	
	@SerializedName("TmpPaytByDigitalPaytService")
	private String tmpPaytByDigitalPaytService;
	
	/**
	 * The amount is stored as text exactly as received, so callers that need arithmetic must parse
	 * it themselves, together with externalPaymentCurrency.
	 */
	@SerializedName("AmountInExtPaytCurrency")
	private String amountInExtPaytCurrency;
	
	@SerializedName("ExternalPaymentCurrency")
	private String externalPaymentCurrency;
	
	/**
	 * Gson matches keys case-sensitively, so a reply that spells these keys differently leaves the
	 * fields null.
	 */
	@SerializedName("DetailedExternalPaymentStatus")
	private String detailedExternalPaymentStatus;
	
	@SerializedName("ExternalPaymentStatusName")
	private String externalPaymentStatusName;
	
	
	public DigitalPaymentTransaction getDigitalPaymentTransaction() {
		return digitalPaymentTransaction;
	}

	public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}

	public String getTmpPaytByPaytSrvcPrvdr() {
		return tmpPaytByPaytSrvcPrvdr;
	}

	public void setTmpPaytByPaytSrvcPrvdr(String tmpPaytByPaytSrvcPrvdr) {
		this.tmpPaytByPaytSrvcPrvdr = tmpPaytByPaytSrvcPrvdr;
	}

	public String getTmpTokenByPaytSrvcPrvdr() {
		return tmpTokenByPaytSrvcPrvdr;
	}

	public void setTmpTokenByPaytSrvcPrvdr(String tmpTokenByPaytSrvcPrvdr) {
		this.tmpTokenByPaytSrvcPrvdr = tmpTokenByPaytSrvcPrvdr;
	}

	public String getAmountInExtPaytCurrency() {
		return amountInExtPaytCurrency;
	}

	public void setAmountInExtPaytCurrency(String amountInExtPaytCurrency) {
		this.amountInExtPaytCurrency = amountInExtPaytCurrency;
	}

	public String getExternalPaymentCurrency() {
		return externalPaymentCurrency;
	}

	public void setExternalPaymentCurrency(String externalPaymentCurrency) {
		this.externalPaymentCurrency = externalPaymentCurrency;
	}

	public String getTmpPaytByDigitalPaytService() {
		return tmpPaytByDigitalPaytService;
	}

	public void setTmpPaytByDigitalPaytService(String tmpPaytByDigitalPaytService) {
		this.tmpPaytByDigitalPaytService = tmpPaytByDigitalPaytService;
	}

	public String getDetailedExternalPaymentStatus() {
		return detailedExternalPaymentStatus;
	}

	public void setDetailedExternalPaymentStatus(String detailedExternalPaymentStatus) {
		this.detailedExternalPaymentStatus = detailedExternalPaymentStatus;
	}

	public String getExternalPaymentStatusName() {
		return externalPaymentStatusName;
	}

	public void setExternalPaymentStatusName(String externalPaymentStatusName) {
		this.externalPaymentStatusName = externalPaymentStatusName;
	}

}
