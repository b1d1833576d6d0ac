/*
 * Unchecked exception that carries a CardServiceErrorCode alongside the usual message and cause,
 * so callers can branch on the code that getCardServiceErrorCode returns.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.exception;

/*
 * Custom Exception which will be thrown in case of failure flow
 */
public class CardServiceException extends RuntimeException {

	private static final long serialVersionUID = -8228744651475126837L;

	private final CardServiceErrorCode cardErrorCode;

	public CardServiceException(CardServiceErrorCode authorizationErrorCode, Throwable cause) {
		// Reuses the cause's message as this exception's message; a null cause throws
		// NullPointerException here, before the exception is built.
		this(authorizationErrorCode, cause.getMessage(), cause);
	}

	public CardServiceException(CardServiceErrorCode cardErrorCode, String exceptionMessage) {
		super(exceptionMessage);
		this.cardErrorCode = cardErrorCode;
	}

	public CardServiceException(CardServiceErrorCode cardErrorCode, String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);
		this.cardErrorCode = cardErrorCode;
	}

	public CardServiceErrorCode getCardServiceErrorCode() {
		return cardErrorCode;
	}

}
