/*
 * Unchecked exception that pairs a PaymentIntentErrorCode with a message taken from a cause, from
 * plain text or from an ErrorMessage constant. The code is fixed at construction and read back
 * through its getter.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

public class PaymentIntentException extends RuntimeException {

	private static final long serialVersionUID = -8228744651475126837L;
	private final PaymentIntentErrorCode paymentIntentErrorCode;

	/**
	 * Takes its message from the cause, so a null cause throws NullPointerException here before
	 * any field is set.
	 */
	public PaymentIntentException(PaymentIntentErrorCode paymentIntentErrorCode, Throwable cause) {
		this(paymentIntentErrorCode, cause.getMessage(), cause);
	}

	public PaymentIntentException(PaymentIntentErrorCode paymentIntentErrorCode, String exceptionMessage) {
		super(exceptionMessage);
		this.paymentIntentErrorCode = paymentIntentErrorCode;
	}

	public PaymentIntentException(PaymentIntentErrorCode paymentIntentErrorCode, String exceptionMessage,
			Throwable cause) {
		super(exceptionMessage, cause);
		this.paymentIntentErrorCode = paymentIntentErrorCode;
	}

	/**
	 * Uses the constant's name as the message, not formatted text: MISSING_MANDATORY_PARAM_MSG
	 * gives the message "MISSING_MANDATORY_PARAM_MSG".
	 */
	public PaymentIntentException(PaymentIntentErrorCode paymentIntentErrorCode,
			ErrorMessage missingMandatoryParamMsg) {
		super(missingMandatoryParamMsg.name());
		this.paymentIntentErrorCode = paymentIntentErrorCode;
	}

	public PaymentIntentErrorCode getPaymentIntentErrorCode() {
		return this.paymentIntentErrorCode;
	}
}
