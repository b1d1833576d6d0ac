/*
 * Enumerates error message keys, and each constant produces its text by handing itself and the
 * caller's arguments to one helper shared by the whole enum.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {
	/**
	 * Defines error messages
	 */

	INVALID_REQUEST_MSG, 
	MISSING_MANDATORY_PARAM_MSG, 
	UNKNOWN_PAYMENT_METHOD_TYPE_MSG, 
	UNSUPPORTED_CAPTURE_METHOD_MSG,
	AWS_HANDLER_ERROR_MSG, 
	AMOUNT_TOO_SMALL_MSG,
	INVALID_CURRENCY_MSG, 
	INVALID_AMOUNT_MSG,
	INVALID_STATUS_MSG,
	INVALID_MERCHANT_MSG,
	CHARGE_FAILED_MSG,
	CHARGE_ALREADY_REFUNDED_MSG,
	CHARGE_AMOUNT_EXCEEDED_MSG,
	INVALID_CHARGE_ID_MSG,
	CURRENCY_MISMATCH_MSG,
	INVALID_PI_ID_MSG,
	AMOUNT_TOO_HIGH_MSG,
	RESOURCE_MISSING,
	INVALID_PAYMENT_METHOD_TYPE_MSG,
	INVALID_PAYMENT_METHOD_ID_MSG,
	INVALID_CHARGE_STATUS_MSG;
	;

	/**
	 * Built once when the enum class loads and reused by every constant; it receives this enum's
	 * class and null as its second argument.
	 */
	private static final ResourceBundleHelper<ErrorMessage> bundleHelper = new ResourceBundleHelper<>(
			ErrorMessage.class, null);

	/**
	 * No text is built in the enum itself: the arguments go unchanged to the shared helper
	 * together with this constant.
	 */
	@Override
	public String format(final Object... args) {
		return bundleHelper.format(this, args);
	}
}
