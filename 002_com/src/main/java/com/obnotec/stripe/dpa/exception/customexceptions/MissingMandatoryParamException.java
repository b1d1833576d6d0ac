package com.obnotec.stripe.dpa.exception.customexceptions;

/**
 * Thrown when a mandatory field of a request is missing; unchecked, as the
 * payment intent service throws it from methods that do not declare it.
 */
public class MissingMandatoryParamException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MissingMandatoryParamException(String exception) {
		super(exception);
	}

}
