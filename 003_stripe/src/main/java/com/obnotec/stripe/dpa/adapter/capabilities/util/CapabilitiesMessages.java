/*
 * Message keys whose text is formatted through a shared ResourceBundleHelper.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.util;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum CapabilitiesMessages implements ResourceBundleHelper.MessageFormatter<CapabilitiesMessages> {
	REQUEST_RECEIVED, SUCCESS_REQUEST_PROCESSED;

	private static final ResourceBundleHelper<CapabilitiesMessages> BUNDLE_HELPER = new ResourceBundleHelper<>(CapabilitiesMessages.class, null);

	@Override
	public String format(Object... args) {
		// Args fill this key's placeholders.
		return BUNDLE_HELPER.format(this, args);
	}
}
