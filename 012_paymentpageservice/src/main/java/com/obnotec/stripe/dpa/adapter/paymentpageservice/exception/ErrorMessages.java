/*
 * Lists message keys whose text comes from a resource bundle, with any arguments filled in when
 * format is called.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessages implements ResourceBundleHelper.MessageFormatter<ErrorMessages> {

    CUSTOM_PAYLOAD_TYPE_NOT_SUPPORTED, UNABLE_TO_GET_MERCHANT_INFORMATION, MERCHANT_NOT_ONBOARDED,
    UNABLE_TO_CREATE_PAYMENT_METHOD, UNABLE_TO_GET_PAYMENT_INFORMATION, UNABLE_TO_CREATE_PAYMENT_INTENT,
    ERROR_OCCURRED, UNABLE_TO_CONFIRM_PI, UNABLE_TO_GET_CHARGE_INFO, PAYMENT_TYPE_NOT_SUPPORTED, INTERNAL_ERROR_OCCURED,
    INVALID_SESSION_ID, EXPIRED_SESSION;

    /**
     * One helper shared by every constant, built once when the enum class loads; format hands it
     * the constant itself along with the arguments.
     */
    private static final ResourceBundleHelper<ErrorMessages> BUNDLE_HELPER = new ResourceBundleHelper<>(ErrorMessages.class, null);

    @Override
    public String format(final Object... args) {
        return BUNDLE_HELPER.format(this, args);
    }
}
