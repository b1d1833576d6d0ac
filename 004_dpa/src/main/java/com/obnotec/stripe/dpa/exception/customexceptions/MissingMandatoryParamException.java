/*
 * Checked exception for a required parameter that is absent; it holds a message and, optionally, a
 * cause.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

public class MissingMandatoryParamException extends  Exception {

	private static final long serialVersionUID = 1L;

	public MissingMandatoryParamException(String exception) {
		super(exception);
	}

	public MissingMandatoryParamException(String errorMsg, Throwable e) {
		super(errorMsg, e);
	}
}
