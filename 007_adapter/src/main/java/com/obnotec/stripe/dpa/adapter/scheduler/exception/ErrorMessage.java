/*
 * Names the scheduler's error messages; format passes the constant and its arguments to a
 * ResourceBundleHelper built once for this enum, which produces the text.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {
	ERROR_AWS_MSG,
	ERROR_DATABASE,
	ERROR_INTERNAL_MSG,
	ERROR_NOT_FOUND,
	ERROR_ENDPOINT_HIT,
	TENANT_NOT_FOUND;
	private static final ResourceBundleHelper<ErrorMessage>
		BUNDLE_HELPER = new ResourceBundleHelper<>(ErrorMessage.class, null);
	public String format(Object ...args) {
		return BUNDLE_HELPER.format(this, args);
	}
}
