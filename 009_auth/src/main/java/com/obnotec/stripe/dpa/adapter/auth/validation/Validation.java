package com.obnotec.stripe.dpa.adapter.auth.validation;

import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;

/**
 * Implementation of one rule.
 *
 * @param <T> what the rule checks: the request or the decoded JWT
 */
public interface Validation<T> {

	/**
	 * Checks the rule; the result holds the rule's output, or its error and HTTP status.
	 */
	ResultHolder doValidation(T t, AuthServiceRequest authServiceRequest);

	/**
	 * @return the rule this validation implements
	 */
	Rule getValidationName();
}
