/*
 * Names message keys whose text is resolved through a resource bundle; format delegates to one
 * ResourceBundleHelper built for this enum, passing the constant and the arguments.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

/*
 * Error messages resolved from the resource bundle
 */
public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {

	ERROR_ENDPOINT_HIT1,
	INVALID_MERCHANT_MSG(),
	ERROR_FETCH_JWT,
	ERROR_ENDPOINT_HIT,
	AWS_HANDLER_ERROR_MSG,
	ERROR_FETCH_PM,
	ERROR_CREATING_PI,
	ERROR_CONFIRMING_PI,
	INVALID_STATUS_MSG,
	INVALID_TENANT_ID_MSG;

	/**
	 * Created once when the enum class initializes and shared by every constant.
	 */
	private static final ResourceBundleHelper<ErrorMessage> BUNDLE_HELPER = new ResourceBundleHelper<>(
			ErrorMessage.class, null);

	@Override
	public String format(Object... args) {
		return BUNDLE_HELPER.format(this, args);
	}

}
