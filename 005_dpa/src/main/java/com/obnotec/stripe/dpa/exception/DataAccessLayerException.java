package com.obnotec.stripe.dpa.exception;

/**
 * DataAccessLayerException is thrown by the data access layer when a database
 * operation fails.
 */
public class DataAccessLayerException extends Exception {

	private static final long serialVersionUID = 2637491526353461127L;

	public DataAccessLayerException(final String exceptionMessage) {
		super(exceptionMessage);
	}

	public DataAccessLayerException(final String exceptionMessage, final Throwable cause) {
		super(exceptionMessage, cause);
	}
}
