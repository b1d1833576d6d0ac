/*
 * Lists the tenant error message keys, whose text comes from a resource bundle. Each constant
 * formats itself with its arguments through one shared helper built for this enum class.
 */
package com.obnotec.stripe.dpa.adapter.tenant.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {

	ERROR_PROCESSING_REQUEST, ERROR_DATABASE_MSG, TENANT_NOT_ONBOARDED_MSG, NULL_TENANT_ID_MSG, INVALID_TENANT_ID_MSG,
	INPUT_IS_NULL_MSG, INVALID_REQUEST_PARAMETERS, ERROR_DELETING_MERCHANT, USER_NOT_FOUND, DBMS_CONNC_ERR,
	USER_MAPPING_ERR;

	private static final ResourceBundleHelper<ErrorMessage> BUNDLE_HELPER = new ResourceBundleHelper<>(
			ErrorMessage.class, null);

	@Override
	public String format(Object... formatArgs) {
		// Every constant goes through the single static helper, so all message lookup happens in
		// one place.
		return BUNDLE_HELPER.format(this, formatArgs);
	}

}
