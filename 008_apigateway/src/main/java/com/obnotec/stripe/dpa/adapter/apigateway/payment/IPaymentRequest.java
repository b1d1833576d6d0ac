/*
 * Declares a read-only view of a payment request, and it bounds the request type of
 * IPaymentServiceHandler. The amount is exposed as a String, not a number.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.DigitalPaymentTransaction;

public interface IPaymentRequest {

    public DigitalPaymentTransaction getDigitalPaymentTransactionObject();
    public String getAmount();
    public String getCurrency();
    public String getAuthorizationId();
    public String getPaymentType();
    public String getMerchant();
}
