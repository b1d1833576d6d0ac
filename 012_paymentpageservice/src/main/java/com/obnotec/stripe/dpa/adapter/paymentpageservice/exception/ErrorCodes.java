/*
 * Enumerates failure categories of the payment page flow, from merchant lookup and payment intent
 * steps to session checks.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.exception;

public enum ErrorCodes {

    FETCH_MERCHANT_ERROR,
    
    MERCHANT_NOT_ONBOARDED,

    FETCH_PI_ERROR,
    
    STRIPE_ERROR, 
    
    CREATE_PM_ERROR, 
    
    CREATE_PI_ERROR, 
    
    CONFIRM_PI_ERROR,

    CHARGE_NOT_CREATED, 
    
    FETCH_CHARGE_ERROR,

    PAYMENT_TYPE_ERROR,

    INTERNAL_ERROR,

    INVALID_SESSION_ID,

    EXPIRED_SESSION
}
