/*
 * Holds one card authorization request as Gson reads it from JSON, with each JSON key named in a
 * @SerializedName annotation. The IPaymentRequest methods map onto this class's own fields:
 * getAmount returns AmountInAuthorizationCurrency, getCurrency returns AuthorizationCurrency and
 * getAuthorizationId returns AuthorizationRelationId. getPaymentType and getMerchant read through
 * the nested Source object, so Source must be present before either is called. The remaining
 * purchase, address, 3-D Secure and customer fields are kept only as plain values for other code
 * to read.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

public class CardAuthorizationRequest implements IPaymentRequest {

	private DigitalPaymentTransaction digitalPaymentTransactionObject;

	public String getMerchantSK() {
		return merchantSK;
	}

	public void setMerchantSK(String merchantSK) {
		this.merchantSK = merchantSK;
	}

	public String getThreedsecure() {
		return threedsecure;
	}

	public void setThreedsecure(String threedsecure) {
		this.threedsecure = threedsecure;
	}

	public String getCustomPayload() {
		return customPayload;
	}

	public void setCustomPayload(String customPayload) {
		this.customPayload = customPayload;
	}

	@SerializedName("Source")
	private Source source;
	
	@SerializedName("AmountInAuthorizationCurrency")
	private String amountInAuthorizationCurrency;
	
	@SerializedName("AuthorizationCurrency")
	private String authorizationCurrency;
	
	@SerializedName("CustomerAccountNumber")
	private String customerAccountNumber;
	
	@SerializedName("ReferenceDocument")
	private String referenceDocument;

	/**
	 * A primitive boolean, so a request without this key reads as false, never null.
	 */
	@SerializedName("PreauthorizationIsRequested")
	private boolean preauthorizationIsRequested;

	@SerializedName("AuthorizationRelationId")
	private String authorizationRelationId;

	@SerializedName("DigitalPaymentCommerceType")
	private String digitalPaymentCommerceType;

	@SerializedName("DigitalPaymentSessionType")
	private String digitalPaymentSessionType;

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

	/**
	 * Returns the amount text exactly as received; nothing is parsed here, so "10.50" comes back
	 * as "10.50".
	 */
	@Override
	public String getAmount() {
		return amountInAuthorizationCurrency;
	}

	@Override
	public String getCurrency() {
		return authorizationCurrency;
	}

	/**
	 * For authorization requests the interface's authorization id is the relation id, not a
	 * provider-issued authorization number.
	 */
	@Override
	public String getAuthorizationId() {
		return authorizationRelationId;
	}

	/**
	 * Delegates to Source with no null check, so a request whose "Source" key is missing throws
	 * NullPointerException here.
	 */
	@Override
	public String getPaymentType() {
		return source.getPaymentType();
	}

	/**
	 * Bound to the same key that other request types map to a DigitalPaymentTransaction object.
	 * Here it is read as a String, so Gson rejects a JSON object under this key with a
	 * JsonSyntaxException.
	 */
	@SerializedName("DigitalPaymentTransaction")
	private String digitalPaymentTransaction;
	
	public String getDigitalPaymentTransaction() {
		return digitalPaymentTransaction;
	}

	public void setDigitalPaymentTransaction(String digitalPaymentTransaction) {
		this.digitalPaymentTransaction = digitalPaymentTransaction;
	}

	@SerializedName("MerchantOrderId")
	private String merchantOrderId;

	@SerializedName("PurchaseAmount")
	private String purchaseAmount;

	@SerializedName("PurchaseCurrency")
	private String purchaseCurrency;

	@SerializedName("PurchaseDateTime")
	private String purchaseDateTime;

	/**
	 * Absent key leaves this false, so the separate ShippingAddress value is the one in effect
	 * unless the sender sets it to true.
	 */
	@SerializedName("ShippingAddrSameAsBillingAddrs")
	private boolean shippingAddrSameAsBillingAddrs;

	@SerializedName("BillingAddress")
	private BillingAddress billingAddress;

	/**
	 * Shipping and billing addresses share the BillingAddress type, so both accept the same JSON
	 * shape.
	 */
	@SerializedName("ShippingAddress")
	private BillingAddress shippingAddress;

	@SerializedName("DigitalPaymentRelationType")
	private String digitalPaymentRelationType;

	@SerializedName("TechnicalProperties")
	private TechnicalProperties technicalProperties;

	@SerializedName("CustomPayload")
	private String customPayload;

	/**
	 * Gson matches keys case-sensitively, so only the lowercase key "threedsecure" fills this
	 * field; "ThreeDSecure" would leave it null.
	 */
	@SerializedName("threedsecure")
	private String threedsecure;

	@SerializedName("MerchantSK")
	private String merchantSK;

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getPurchaseAmount() {
		return purchaseAmount;
	}

	public void setPurchaseAmount(String purchaseAmount) {
		this.purchaseAmount = purchaseAmount;
	}

	public String getPurchaseCurrency() {
		return purchaseCurrency;
	}

	public void setPurchaseCurrency(String purchaseCurrency) {
		this.purchaseCurrency = purchaseCurrency;
	}

	public String getPurchaseDateTime() {
		return purchaseDateTime;
	}

	public void setPurchaseDateTime(String purchaseDateTime) {
		this.purchaseDateTime = purchaseDateTime;
	}

	public boolean isShippingAddrSameAsBillingAddrs() {
		return shippingAddrSameAsBillingAddrs;
	}

	public void setShippingAddrSameAsBillingAddrs(boolean shippingAddrSameAsBillingAddrs) {
		this.shippingAddrSameAsBillingAddrs = shippingAddrSameAsBillingAddrs;
	}

	public BillingAddress getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(BillingAddress billingAddress) {
		this.billingAddress = billingAddress;
	}

	public BillingAddress getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(BillingAddress shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getDigitalPaymentRelationType() {
		return digitalPaymentRelationType;
	}

	public void setDigitalPaymentRelationType(String digitalPaymentRelationType) {
		this.digitalPaymentRelationType = digitalPaymentRelationType;
	}

	public TechnicalProperties getTechnicalProperties() {
		return technicalProperties;
	}

	public void setTechnicalProperties(TechnicalProperties technicalProperties) {
		this.technicalProperties = technicalProperties;
	}

	public String getStripeCustomerId() {
		return stripeCustomerId;
	}

	public void setStripeCustomerId(String stripeCustomerId) {
		this.stripeCustomerId = stripeCustomerId;
	}

	/**
	 * Takes the merchant from Source.getMerchantAccount(). The holder's nested request type goes
	 * through Source.getMerchant().getAccount() instead, so the two types expect different Source
	 * contents.
	 */
	@Override
	public String getMerchant() {
		return source.getMerchantAccount();
	}

	/**
	 * Declared after its accessors; Gson binds by field, so where it sits in the class has no
	 * effect on parsing.
	 */
	@SerializedName("StripeCustomerId")
	private String stripeCustomerId;

}
