/*
 * Enumerates authorization message keys, and each constant formats its text by handing itself and
 * the arguments to one shared ResourceBundleHelper built for this enum class.
 */
package com.obnotec.stripe.dpa.adapter.auth.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum AuthorizationMessages implements ResourceBundleHelper.MessageFormatter<AuthorizationMessages> {
    AUTHORIZATION_RESPONSE, 
    REQUEST_FOR_TENANT_INDEPENDENT, REQUEST_FOR_TENANT_DEPENDENT,
    UNLOCK_EVENT ,LOCK_EVENT ,
    KEY_ACTIVATION,KEY_ACTIVATION_RESPONSE,MISSING_SIGNIN_KEY_MSG,MISSING_EVENT_TYPE,INVALID_SIGNIN_KEY;

    /**
     * Static, and created once when the enum class initializes, after all constants exist.
     */
    private static final ResourceBundleHelper<AuthorizationMessages> BUNDLE_HELPER
            = new ResourceBundleHelper<AuthorizationMessages>(AuthorizationMessages.class, null);

    @Override
    public String format(Object... args) {
        return BUNDLE_HELPER.format(this, args);
    }
}
