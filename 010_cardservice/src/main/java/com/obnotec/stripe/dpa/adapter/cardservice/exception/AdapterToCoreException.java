/*
 * Describes an error passed from the adapter to the core as a plain data object, not a Throwable.
 * Gson serializes its fields under the capitalized names given by @SerializedName, such as Id and
 * CustomText. The error id is fixed at construction. The three constructors set the id alone, the
 * id with an attribute name, or the id with an amount and currency, and setters fill the remaining
 * fields later.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.exception;

import com.google.gson.annotations.SerializedName;

import org.springframework.lang.NonNull;

/**
 * This class will be used to pass the information from adapter to core.
 */
public class AdapterToCoreException {

	@NonNull
	@SerializedName("Id")
	private final String a2cErrorId;

	@SerializedName("AttributeName")
	private String attributeName;

	@SerializedName("ConfigurationArea")
	private String configurationArea;

	@SerializedName("OriginalErrorCode")
	private String originalErrorCode;

	@SerializedName("CustomText")
	private String customText;

	@SerializedName("Currency")
	private String currency;

	/**
	 * Kept as a String, so the caller's text is serialized unchanged, with no numeric formatting
	 * applied.
	 */
	@SerializedName("Amount")
	private String amount;

	@SerializedName("RequestByPaytSrvcPrvdr")
	private String requestByPaytSrvcPrvdr;

	public AdapterToCoreException(String a2cErrorId) {
		this.a2cErrorId = a2cErrorId;
	}

	public AdapterToCoreException(String a2cErrorId, String attributeName) {
		this(a2cErrorId);
		this.attributeName = attributeName;
	}

	public AdapterToCoreException(String a2cErrorId, String amount, String currency) {
		this(a2cErrorId);
		this.amount = amount;
		this.currency = currency;
	}

	public String getId() {
		return a2cErrorId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOriginalErrorCode() {
		return originalErrorCode;
	}

	public void setOriginalErrorCode(String originalErrorCode) {
		this.originalErrorCode = originalErrorCode;
	}

	public String getRequestByPaytSrvcPrvdr() {
		return requestByPaytSrvcPrvdr;
	}

	public void setRequestByPaytSrvcPrvdr(String requestByPaytSrvcPrvdr) {
		this.requestByPaytSrvcPrvdr = requestByPaytSrvcPrvdr;
	}

	public String getCustomText() {
		return customText;
	}

	public void setCustomText(String customText) {
		this.customText = customText;
	}

	public String getConfigurationArea() {
		return configurationArea;
	}

	public void setConfigurationArea(String configurationArea) {
		this.configurationArea = configurationArea;
	}
}
