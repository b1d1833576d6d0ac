package com.obnotec.stripe.dpa.adapter.auth.validation;

/**
 * The rules checked on the request headers.
 */
public enum RulesToValidateRequestHeader implements Rule {
	AUTHORIZATION_HEADER
}
