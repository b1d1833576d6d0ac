/*
 * Enumerates error message keys, from token, header and validation problems to public key cache
 * and lock errors. format passes the constant and its arguments to one shared ResourceBundleHelper
 * created for this enum class.
 */
package com.obnotec.stripe.dpa.adapter.auth.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {
    AUTH_REQUEST_FAILED, UNABLE_TO_LOAD_CONFIG, UNABLE_TO_UPDATE_CONFIG_OBJECT,
    ERROR_FETCHING_JWT, UNABLE_FETCH_TENANT_INFO, INVALID_TOKEN_TYPE, TENANT_NOT_ONBOARDED,
    ERROR_MISSING_AZ_ATTR, ERROR_INIT_AWS_HANDLER, VALIDATION_ERROR_MSG, SIGNATURE_VALIDATION_ERROR,
    INVALID_PSP_CODE, EXPIRED_JWT_ERROR, NO_AUTHORIZATION_HEADER, 
    NO_AUTHORIZATION_TOKEN, INVALID_JWT_TOKEN,INVALID_AUTHORITIES,RULE_VALIDATION_ERROR,
    ERROR_FETCHING_PUBLIC_KEY_CACHE,ERROR_UPDATING_PUBLIC_KEY_CACHE,ERROR_INSERTING_PUBLIC_KEY_CACHE,
    ERROR_UPDATING_LOCK,KEY_LOCK_FAILED_MSG,ERROR_DELETING_OLD_PUBLIC_KEY_CACHE;

    private static final ResourceBundleHelper<ErrorMessage> BUNDLE_HELPER
            = new ResourceBundleHelper<ErrorMessage>(ErrorMessage.class, null);

    /**
     * Formats per constant, and the varargs go to the helper unchanged.
     */
    @Override
    public String format(Object... args) {
        return BUNDLE_HELPER.format(this, args);
    }
}
