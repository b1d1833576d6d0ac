/*
 * An ApiGatewayException that carries a map of error details alongside its message and cause.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.exception;

import java.util.Map;

/**
 * The Class StripeIOException holds Stripe error info.
 */
public class StripeIOException extends ApiGatewayException {

    private static final long serialVersionUID = 1795525468061742349L;
    /**
     * transient keeps the map out of Java serialization, so a deserialized instance has a null
     * map.
     */
    private final transient Map<String, Object> stripeErrorInfo;

    public StripeIOException(final Map<String, Object> stripeErrorInfo, final String exceptionMessage,
            final Throwable cause) {
        super(exceptionMessage, cause);
        this.stripeErrorInfo = stripeErrorInfo;
    }

    public Map<String, Object> getStripeErrorInfo() {
        return stripeErrorInfo;
    }
}
