/*
 * Unchecked exception that tags a payment-method failure with a PaymentMethodErrorCode and,
 * optionally, the name of a missing parameter. Each constructor sets the code. Only the
 * constructors that take a missingParameter string store it; the others leave it null.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

public class PaymentMethodException extends RuntimeException{

	private static final long serialVersionUID = -8228744651475126837L;
	private final PaymentMethodErrorCode paymentMethodErrorCode;
	private String missingParameter;

	/**
	 * Uses the cause's own message as this exception's message, so a null cause throws
	 * NullPointerException here.
	 */
	public PaymentMethodException(final PaymentMethodErrorCode paymentMethodErrorCode,final Throwable cause) {
		this(paymentMethodErrorCode,cause.getMessage(), cause);
	}

	public PaymentMethodException( final PaymentMethodErrorCode paymentMethodErrorCode,final String exceptionMessage) {
		super(exceptionMessage);
		this.paymentMethodErrorCode = paymentMethodErrorCode;
	}

	public PaymentMethodException( final PaymentMethodErrorCode paymentMethodErrorCode,final String exceptionMessage, final String missingParameter) {
		super(exceptionMessage);
		this.paymentMethodErrorCode = paymentMethodErrorCode;
		this.missingParameter = missingParameter;
	}

	public PaymentMethodException(final PaymentMethodErrorCode paymentMethodErrorCode,final String exceptionMessage, final Throwable cause) {
		this(paymentMethodErrorCode,exceptionMessage, null, cause);
	}

	public PaymentMethodException( final PaymentMethodErrorCode paymentMethodErrorCode,final String exceptionMessage,
			final String missingParameter, final Throwable cause) {
		super(exceptionMessage, cause);
		this.missingParameter = missingParameter;
		this.paymentMethodErrorCode = paymentMethodErrorCode;
	}
	
	/**
	 * The message becomes the enum constant's name through its default toString, not the formatted
	 * bundle text that format would return.
	 */
	public PaymentMethodException(final PaymentMethodErrorCode paymentMethodErrorCode,final ErrorMessage  missingMandatoryParamMsg) {
		super(missingMandatoryParamMsg.toString());
		this.paymentMethodErrorCode = paymentMethodErrorCode;
	}
	
	public PaymentMethodErrorCode getPaymentMethodErrorCode() {
		return paymentMethodErrorCode;
	}

	/**
	 * Null unless one of the constructors that take a missing parameter name was used.
	 */
	public String getMissingAttribute() {
		return missingParameter;
	}
}
