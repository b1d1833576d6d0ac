package com.obnotec.stripe.dpa.adapter.apigateway.payment;

/**
 * Defines the type of approval URL. POPUP indicates that the approval URL displays a popup page, IFRAME indicates that the approval URL
 * displays an inline iFrame.
 *
 */
public enum ApprovalURLType {
    /**
     * Declaration order fixes ordinal() and the order returned by values().
     */
    POPUP, IFRAME
}
