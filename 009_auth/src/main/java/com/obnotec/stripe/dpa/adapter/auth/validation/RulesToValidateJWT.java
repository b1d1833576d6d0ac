package com.obnotec.stripe.dpa.adapter.auth.validation;

/**
 * The rules checked on the decoded JWT, in the order they are run:
 * AUTHORITIES sets the region that SIGNATURE reads the signing keys of.
 */
public enum RulesToValidateJWT implements Rule {
	TOKEN_HEADER, AUTHORITIES, SIGNATURE, EXPIRY, PSP_CODE, TENANT_ID
}
