package com.obnotec.stripe.dpa.adapter.utility;

/**
 * Different Status of Tenant
 */
public enum TenantStatus {

    /**
     * Reordering constants changes their ordinal() values and compareTo() order.
     */
    INPROGRESS,
    ONBOARDED,
    UNDERDELETION,
    OFFBOARDED,
    FAILED
}
