/*
 * Registers the inherited payment-processing helper behaviour as a Spring component without adding
 * anything.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.helper;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractPaymentProcessingHelper;

import org.springframework.stereotype.Component;

@Component
public class DefaultPaymentProcessingHelper extends AbstractPaymentProcessingHelper {

}
