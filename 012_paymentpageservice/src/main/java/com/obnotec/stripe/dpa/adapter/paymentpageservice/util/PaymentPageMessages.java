package com.obnotec.stripe.dpa.adapter.paymentpageservice.util;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

/**
 * The log messages of the payment page service, formatted from the bundle named after this enum.
 */
public enum PaymentPageMessages implements ResourceBundleHelper.MessageFormatter<PaymentPageMessages> {

	REQUEST_RECEIVED_CUSTOM_CONFIGURATION, RESPONSE_CUSTOM_CONFIGURATION, REQUEST_RECEIVED_CUSTOM_REQUEST,
	RESPONSE_CUSTOM_REQUEST, CUSTOM_URL_FETCHED, CREATE_PAYMENT_METHOD, CREATE_PAYMENT_METHOD_RESPONSE,
	CREATE_PAYMENT_INTENT, RETRIEVE_PAYMENT_INFO_REQUEST, GET_MERCHANT_REQ;

	private static final ResourceBundleHelper<PaymentPageMessages> BUNDLE_HELPER = new ResourceBundleHelper<>(
			PaymentPageMessages.class, null);

	@Override
	public String format(final Object... args) {
		return BUNDLE_HELPER.format(this, args);
	}
}
