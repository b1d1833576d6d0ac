/*
 * A plain error record serialized with Gson, not a Throwable. It holds a required error id plus
 * optional details such as attribute name, amount and currency, configuration area, original error
 * code and custom text. @SerializedName fixes the JSON keys, so a record built with ("E1",
 * "10.00", "EUR") serializes as {"Id":"E1","Currency":"EUR","Amount":"10.00"}, because default
 * Gson omits null fields.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.exception;

import com.google.gson.annotations.SerializedName;

import org.springframework.lang.NonNull;

public class AdapterToCoreException {

    /**
     * Names the configuration areas, but configurationArea is stored as a plain String, so a value
     * from this enum has to be converted, for example with name().
     */
    public enum ConfigurationArea {MERCHANT, CURRENCY}

    @NonNull
    @SerializedName("Id")
    private final String a2cErrorId;
    @SuppressWarnings("unused")
    @SerializedName("AttributeName")
    private String attributeName;
    @SuppressWarnings("unused")
    @SerializedName("ConfigurationArea")
    private String configurationArea;
    @SuppressWarnings("unused")
    @SerializedName("OriginalErrorCode")
    private String originalErrorCode;
    @SuppressWarnings("unused")
    @SerializedName("CustomText")
    private String customText;
    @SuppressWarnings("unused")
    @SerializedName("Currency")
    private String currency;
    @SuppressWarnings("unused")
    @SerializedName("Amount")
    private String amount;
    @SuppressWarnings("unused")
    @SerializedName("RequestByPaytSrvcPrvdr")
    private String requestByPaytSrvcPrvdr;

    
    public AdapterToCoreException(final String a2cErrorId) {
        this.a2cErrorId = a2cErrorId;
	}

	/**
	 * Chains to the id-only constructor, so the id is always assigned before the optional detail.
	 */
	public AdapterToCoreException(final String a2cErrorId, final String attributeName) {
        this(a2cErrorId);
		this.attributeName = attributeName;
	}

	/**
	 * Argument order is amount before currency, which is the reverse of their JSON order.
	 */
	public AdapterToCoreException(final String a2cErrorId, final String amount, final String currency) {
        this(a2cErrorId);
		this.amount = amount;
        this.currency = currency;
	}

	/**
	 * Named getId to match the "Id" JSON key rather than the field name.
	 */
	public String getId() {
		return a2cErrorId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(final String attributeName) {
		this.attributeName = attributeName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(final String currency) {
		this.currency = currency;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(final String amount) {
		this.amount = amount;
	}

    public String getOriginalErrorCode() {
        return originalErrorCode;
    }

    public void setOriginalErrorCode(final String originalErrorCode) {
        this.originalErrorCode = originalErrorCode;
    }

    public String getRequestByPaytSrvcPrvdr() {
        return requestByPaytSrvcPrvdr;
    }

    public void setRequestByPaytSrvcPrvdr(final String requestByPaytSrvcPrvdr) {
        this.requestByPaytSrvcPrvdr = requestByPaytSrvcPrvdr;
    }

    public String getCustomText() {
        return customText;
    }

    public void setCustomText(final String customText) {
        this.customText = customText;
    }

    public String getConfigurationArea() {
        return configurationArea;
    }

    public void setConfigurationArea(final String configurationArea) {
        this.configurationArea = configurationArea;
    }

}
