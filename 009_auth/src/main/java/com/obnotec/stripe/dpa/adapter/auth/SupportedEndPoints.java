/*
 * Constant request paths for authorization and signing-key operations. The key paths share the
 * versioned core prefix and split into planned-rotation notification and immediate-rotation lock
 * and unlock.
 */
package com.obnotec.stripe.dpa.adapter.auth;

public class SupportedEndPoints {

    public static final String AUTHORIZE = "/authorize";
    public static final String AUTHORIZE_TENANT_INDEPENDENT = "/authorize/tenantindependent";
    public static final String RELOAD_DATABASE_CONFIGURATION = "/reload/database";

    public static final String KEY_ACTIVATION = "/core/v1/signingkey/plannedrotation/notify";
    public static final String KEY_LOCK =  "/core/v1/signingkey/immediaterotation/lock";
    public static final String KEY_UNLOCK = "/core/v1/signingkey/immediaterotation/unlock";
}
