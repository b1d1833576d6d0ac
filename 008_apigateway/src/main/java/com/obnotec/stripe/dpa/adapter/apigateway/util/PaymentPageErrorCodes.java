package com.obnotec.stripe.dpa.adapter.apigateway.util;

/**
 * The error codes the payment page service answers in {@code error_code}.
 */
public enum PaymentPageErrorCodes {

	MERCHANT_NOT_ONBOARDED,
	INVALID_REQUEST_PARAMETER,
	MISSING_MANDATORY_PARAMETER,
	FETCH_MERCHANT_ERROR,
	FETCH_PI_ERROR,
	CREATE_PM_ERROR,
	CREATE_PI_ERROR,
	STRIPE_ERROR,
	CONFIRM_PI_ERROR,
	CHARGE_NOT_CREATED,
	FETCH_CHARGE_ERROR,
	PAYMENT_TYPE_ERROR,
	INTERNAL_ERROR,
	INVALID_SESSION_ID,
	EXPIRED_SESSION
}
