package com.stripe;

/**
 * Package-private, so only classes in com.stripe can read CURRENT.
 */
final class ApiVersion {
    /** The Stripe API version. **/
    public static final String CURRENT = "2022-08-01";
}
