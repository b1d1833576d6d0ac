/*
 * Lists error-message keys. Each constant formats its text through one ResourceBundleHelper shared
 * by the whole enum, passing itself and the caller's arguments.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {
	INVALID_REQUEST_MSG,
	MISSING_MANDATORY_PARAM_MSG,
	UNKNOWN_PAYMENT_METHOD_TYPE_MSG,
	INVALID_SOFORT_COUNTRY_MSG,
	AWS_HANDLER_ERROR_MSG,
	INVALID_MERCHANT_MSG;
	
	/**
	 * Created once, when the enum class is initialised, and used by every constant's format call.
	 */
	private static final ResourceBundleHelper<ErrorMessage> BUNDLE_HELPER = new ResourceBundleHelper<ErrorMessage>(ErrorMessage.class, null);

	@Override
	public String format(Object... args) {
		return BUNDLE_HELPER.format(this, args);
	}
}
