/*
 * Holds string constants for fraud-risk outcomes: no risk, elevated, severe, undetermined,
 * erroneous, check inactive, accepted and rejected. The class has no state or behaviour.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

public class DigitalPaymentFraudRiskCode {
	public static final String NO_FRAUD_RISK = "NONE";
	public static final String ELEVATED_FRAUD_RISK = "ELEVATED";
	public static final String SEVERE_FRAUD_RISK = "SEVERE";
	public static final String FRAUD_RISK_NOT_DETERMINE = "NOT_DETERMINED";
	public static final String ERROR_FRAUD_RISK_DETERMINE = "ERRONEOUS";
	public static final String FRAUD_RISK_CHECK_INACTIVE = "CHECK_INACTIVE";
	public static final String FRAUD_RISK_ACCEPTED = "ACCEPTED";
	public static final String TRANSACTION_REJECTED = "REJECTED";
}
