/*
 * Enumerates payment processing outcomes. Each constant pairs a numeric-looking string id, a
 * readable description and a short authorization failure code, and the three getters expose them.
 * The constants carry no behaviour beyond these values, and nothing here looks a constant up by id
 * or by code.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

public enum DPAPaymentProcessingStatus {

	/**
	 * Ids are grouped by hundreds: 1xx success or pending, 2xx payment failures, 3xx authorization
	 * handling errors, 4xx expired or cancelled authorizations, 5xx refund limits and 6xx
	 * reauthorization limits.
	 */
	SUCCESS("100","The processing was completed successfully.","SUCCESS"),
	SUCCESSFUL_CANCLED_AUTHORIZATION("101","The processing was not required as authorization is already successfully cancelled.","SUCCESSFUL_CANCLED_AUTHORIZATION"),
	PROCESSING_PENDING("110","The processing still is ongoing.","PROCESSING_PENDING"),
	CC_LIMIT_EXCEEDED("201","The credit card/account limit was exceeded.","LIMIT_EXCEEDED"),
	TEMP_PROCESSING_ERROR("202","A temporary processing error has occurred.","TEMPORARY_ERROR"),
	PAYMENT_WAS_REFUNDED("203","The payment was refunded.","PAYMENT_WAS_REFUNDED"),
	PROCESSING_CANCLED("204","The processing was canceled.","PROCESSING_ERROR"),
	INVALID_CC("210","Invalid credit card/account data was provided.","INVALID_CC"),
	CC_EXPIRED("211","The credit card has expired","CARD_EXPIRED"),
	CC_ACC_DECLINED("212","The credit card/account was declined.","CARD_DECLINED"),
	ABORTED_FRAUDULENT_BEHAVIOUR("213","The processing was aborted due to fraudulent behavior.","FRAUDULENT"),
	CC_VALIDATION_FAIL("220","The validation of the card data/account provided failed.","CARD_DATA_INVALID"),
	NO_AUTH_PROVIDED("221","No authorization was provided for the payment processing.","NO_AUTH_PROVIDED"),
	TRANSACTION_DECLINED("222","The transaction was declined.","TRANSACTION_DECLINED"),
	GENERAL_PAYMENT_ERROR("299","A general payment processing error occurred.","GENERAL_PAYMENT_ERROR"),
	ERROR_WHILE_AUTH_CANCELLING("301","An error while cancelling the authorization occurred.","ERROR_WHILE_AUTH_CANCELLING"),
	AUTH_ALREADY_CHARGED("302","Transaction not allowed as authorization is already charged.","AUTH_ALREADY_CHARGED"),
	AUTH_APPROVAL_FAIL("311","Approval of the authorization failed.","APPROVAL_FAILED"),
	AUTH_CANCLED("401","The authorization has been cancelled.","AUTH_CANCLED"),
	/**
	 * This constant is declared after AUTH_CANCLED (401) although its id is 312, so ordinal()
	 * order does not follow id order.
	 */
	AUTH_APPROVAL_CANCELED("312","Approval of the authorization was canceled.","APPROVAL_CANCELED"),
	AUTH_DUPLICATION_DECLINED("313","Authorization declined due to duplication.","AUTH_DUPLICATION_DECLINED"),
	AUTH_EXPIRED("400","The authorization has expired.","AUTH_EXPIRED"),
	REFUND_AMT_MORE_THAN_ORIGINAL_AMT("500","The amount of the refund exceeds the original amount.","REFUND_AMT_MORE_THAN_ORIGINAL_AMT"),
	REFUND_PERIOD_EXPIRED("501","The refund was requested after the refund period.","REFUND_PERIOD_EXPIRED"),
	REAUTH_AMT_MORE_THAN_ORIGINAL_AMT("600","The amount of the reauthorization exceeds the original authorization amount.","REAUTH_AMT_MORE_THAN_ORIGINAL_AMT"),
	REAUTH_PERIOD_EXPIRED("601","The reauthorization was requested after the permitted period.","REAUTH_PERIOD_EXPIRED"),
	REAUTH_LIMIT_REACHED("602","The reauthorization was requested too many times.","REAUTH_LIMIT_REACHED"),
	/**
	 * Shares the failure code APPROVAL_CANCELED with AUTH_APPROVAL_CANCELED, so a failure code
	 * does not identify a single constant. The trailing comma before the semicolon is legal Java.
	 */
	APPROVAL_FAILED("","The authorization approval was canceled.","APPROVAL_CANCELED"),;
	
	
	/**
	 * These fields are private and are assigned only in the constructors below.
	 */
	private String id;
	private String description;
	private String authorizationFailureCode;
	private DPAPaymentProcessingStatus(String id, String description)
	{
		this.id=id;
		this.description=description;
	}
	/**
	 * Every constant above is built with this three-argument form, so each one has a failure code
	 * set.
	 */
	private DPAPaymentProcessingStatus(String id, String description,String authorizationFailureCode){
		this.id=id;
		this.description=description;
		this.authorizationFailureCode= authorizationFailureCode;
	}
	public String getId()
	{
		return this.id;
	}
	public String getDescription()
	{
		return this.description;
	}
	/**
	 * The code often differs from the constant name. For example, CC_LIMIT_EXCEEDED gives
	 * LIMIT_EXCEEDED and PROCESSING_CANCLED gives PROCESSING_ERROR.
	 */
	public String getAuthorizationFailureCode() {
		return authorizationFailureCode;
	}
	
	
}
