/*
 * Uses the inherited payment service handling unchanged and overrides no methods.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractPaymentServiceHandler;

public class CardPaymentServiceHandler extends AbstractPaymentServiceHandler {
}
