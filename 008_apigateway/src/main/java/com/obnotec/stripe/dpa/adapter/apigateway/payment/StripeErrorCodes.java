/*
 * Pairs each payment-provider error code string with a flag that says whether it is a technical
 * error. getStripeErrorCodeEnum turns a returned code into its constant. An empty Optional means
 * the code is not listed, so the caller decides how to handle codes that are not listed.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import java.util.Optional;

/**
 * The error codes of Stripe that the gateway maps to SAP Digital Payments; technical errors are
 * reported as adapter-to-core exceptions, the others as a payment processing status.
 */
public enum StripeErrorCodes {

	/**
	 * Every constant up to PAYMENT_INTENT_AUTHENTICATION_FAILURE is flagged false; a new code must
	 * be placed under one of the two flags, since isTechnicalError is the only thing that sorts
	 * them.
	 */
	CHARGE_ALREADY_REFUNDED("charge_already_refunded", false),
	CARD_DECLINED("card_declined", false),
	CHARGE_EXPIRED_FOR_CAPTURE("charge_expired_for_capture", false),
	CHARGE_ALREADY_CAPTURED("charge_already_captured", false),
	EXPIRED_CARD("expired_card", false),
	PROCESSING_ERROR("processing_error", false),
	INVALID_CARD_TYPE("invalid_card_type", false),
	INCORRECT_CVC("incorrect_cvc", false),
	INVALID_CVC("invalid_cvc", false),
	INVALID_EXPIRY_MONTH("invalid_expiry_month", false),
	INVALID_EXPIRY_YEAR("invalid_expiry_year", false),
	INCORRECT_NUMBER("incorrect_number", false),
	PAYMENT_INTENT_AUTHENTICATION_FAILURE("payment_intent_authentication_failure", false),
	/**
	 * From here to the end every constant is flagged true.
	 */
	PARAMETER_INVALID_EMPTY("parameter_invalid_empty", true),
	PARAMETER_INVALID_INTEGER("parameter_invalid_integer", true),
	PARAMETER_INVALID_STRING_BLANK("parameter_invalid_string_blank", true),
	PARAMETER_INVALID_STRING_EMPTY("parameter_invalid_string_empty", true),
	PARAMETER_MISSING("parameter_missing", true),
	PARAMETER_UNKNOWN("parameter_unknown", true),
	CHARGE_INVALID_PARAMETER("charge_invalid_parameter", true),
	PAYMENT_INTENT_INVALID_PARAMETER("payment_intent_invalid_parameter", true),
	PAYMENT_METHOD_INVALID_PARAMETER("payment_method_invalid_parameter", true),
	PAYMENT_METHOD_INVALID_PARAMETER_TESTMODE("payment_method_invalid_parameter_testmode", true),
	SETUP_INTENT_INVALID_PARAMETER("setup_intent_invalid_parameter", true),
	INVALID_CHARGE_AMOUNT("invalid_charge_amount", true),
	INVALID_CHARACTERS("invalid_characters", true),
	EMAIL_INVALID("email_invalid", true),
	INCORRECT_ADDRESS("incorrect_address", true),
	INCORRECT_ZIP("incorrect_zip", true),
	CARDHOLDER_PHONE_NUMBER_REQUIRED("cardholder_phone_number_required", true),
	AMOUNT_TOO_LARGE("amount_too_large", true),
	AMOUNT_TOO_SMALL("amount_too_small", true),
	SECRET_KEY_REQUIRED("secret_key_required", true),
	API_KEY_EXPIRED("api_key_expired", true),
	PLATFORM_API_KEY_EXPIRED("platform_api_key_expired", true),
	RESOURCE_MISSING("resource_missing", true);

	/**
	 * The code string must match the provider's code exactly, since the lookup compares with
	 * equals.
	 */
	private final String errorCode;
	private final boolean technicalError;

	private StripeErrorCodes(String errorCode, boolean technicalError) {
		this.errorCode = errorCode;
		this.technicalError = technicalError;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public boolean isTechnicalError() {
		return technicalError;
	}

	/**
	 * A linear scan over every constant compares the stored code with equals, so matching is exact
	 * and case-sensitive. "card_declined" gives CARD_DECLINED, while "Card_Declined" gives
	 * Optional.empty(). A null argument also gives empty, because equals is called on the stored
	 * code and not on the argument.
	 */
	public static Optional<StripeErrorCodes> getStripeErrorCodeEnum(String errorCode) {
		for (StripeErrorCodes stripeErrorCode : StripeErrorCodes.values())
			if (stripeErrorCode.getErrorCode().equals(errorCode))
				return Optional.of(stripeErrorCode);
		return Optional.empty();
	}
}
