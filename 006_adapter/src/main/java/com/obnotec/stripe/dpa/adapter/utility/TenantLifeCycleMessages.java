/*
 * Lists message keys for tenant lifecycle events, such as onboarding, offboarding and user-detail
 * outcomes. Each constant formats its text through one shared ResourceBundleHelper bound to this
 * enum's class.
 */
package com.obnotec.stripe.dpa.adapter.utility;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum TenantLifeCycleMessages implements ResourceBundleHelper.MessageFormatter<TenantLifeCycleMessages> {

    REQUEST_RECEIVED,
    SUCCESS_ONBOARDED,
    SUCCESS_RE_ONBOARDED,
    TENANT_OFFBOARDED_SUCCESS,
    TENANT_DO_NOT_EXISTS,
    DELETING_MERCHANTS,
    TENANT_ALREADY_OFFBOARDED,
    DELETING_MERCHANTS_SUCCESS,
    USER_EXIST,
    USER_DETAILS_SAVED,
    USER_DETAILS_NOT_SAVED;

    private static final ResourceBundleHelper<TenantLifeCycleMessages> BUNDLE_HELPER =
            new ResourceBundleHelper<>(TenantLifeCycleMessages.class, null);

    @Override
    public String format(Object... args) {
        // Passes this constant and the caller's arguments to the shared helper.
        return BUNDLE_HELPER.format(this, args);
    }
}
