/*
 * Enum of error-message keys; each constant's format call passes itself and its arguments to one
 * shared ResourceBundleHelper built for this enum class.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage>{
	ERROR_MISSING_PARAMETER,
	ERROR_ENDPOINT_HIT,
	ERROR_INVALID_PARAMETERS,
	ERROR_DATABASE,
	ERROR_AWS_MSG,
	ERROR_STRIPE_MSG,
	ERROR_INTERNAL_MSG,
	ERROR_FETCH_JWT,
	ERROR_INVALID_MERCHANT;
	private static final ResourceBundleHelper<ErrorMessage>
		BUNDLE_HELPER = new ResourceBundleHelper<>(ErrorMessage.class, null);
	/**
	 * Returns the helper's formatted text for this constant.
	 */
	public String format(Object ...args) {
		return BUNDLE_HELPER.format(this, args);
	}
	}
