/*
 * Names messages whose patterns come from the bundle named after this enum's full class name, in
 * the default locale; format fills arguments with MessageFormat when any are given.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.util;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum PostAdviceMessage implements ResourceBundleHelper.MessageFormatter<PostAdviceMessage> {
	GET_SECRET_KEY,
	POST_ADVICE,
	POST_ADVICE_RESPONSE;
	private static final ResourceBundleHelper<PostAdviceMessage>
		BUNDLE_HELPER = new ResourceBundleHelper<>(PostAdviceMessage.class, null);
	public String format(Object ...args) {
		return BUNDLE_HELPER.format(this, args);
	}
}
