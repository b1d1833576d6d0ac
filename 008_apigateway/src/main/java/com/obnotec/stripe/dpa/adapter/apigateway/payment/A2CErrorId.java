package com.obnotec.stripe.dpa.adapter.apigateway.payment;

/**
 * Defines error ids that can be reported by the payment adapter.
 *
 */
public enum A2CErrorId {

    MISSING_MANDATORY_ATTRIBUTE,
    MISSING_CONFIGURATION,
    AMOUNT_CURRENCY_MISMATCH,
    INVALID_RESPONSE_FROM_PSP,
    INCORRECT_CREDENTIALS,
    INCONSISTENT_ATTRIBUTE,
    INVALID_ATTRIBUTE,
    INCONSISTENT_L2L3_CONFIGURATION,
    CARD_AUTHORIZATION_MISMATCH,
    INTERNAL_ERROR,
    /**
     * New constants belong after TIMEOUT so that existing ordinal() values stay unchanged.
     */
    TIMEOUT
}
