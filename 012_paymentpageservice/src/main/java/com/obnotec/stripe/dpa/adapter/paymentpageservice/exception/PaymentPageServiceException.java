/*
 * Unchecked exception carrying an error message and optionally the cause, so callers need not
 * declare it.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.exception;

public class PaymentPageServiceException extends RuntimeException {

    private static final long serialVersionUID = 5144841296351593918L;

    public PaymentPageServiceException(String errorMessage) {
        super(errorMessage);
    }

    public PaymentPageServiceException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }
}
