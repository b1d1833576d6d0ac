package com.obnotec.stripe.dpa.adapter.capabilities.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

/**
 * ErrorMessage enum added for exception message purpose. It will retrieve exception message
 * from properties file based on the exception code enum type.
 */
public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {

	INTERNAL_ERROR,CAPABILITY_ERROR, AWS_LAMBDA_ERROR;

	private static final ResourceBundleHelper<ErrorMessage> BUNDLE_HELPER = new ResourceBundleHelper<>(
			ErrorMessage.class, null);

	/**
	 * Each constant passes itself and the arguments to one shared helper, so every constant yields
	 * its own formatted text.
	 */
	@Override
	public String format(final Object... args) {
		return BUNDLE_HELPER.format(this, args);
	}

}
