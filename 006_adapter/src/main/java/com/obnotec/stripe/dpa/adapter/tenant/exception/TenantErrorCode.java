/*
 * Three categories that the tenant exceptions carry to classify a failure.
 */
package com.obnotec.stripe.dpa.adapter.tenant.exception;

public enum TenantErrorCode {

	INTERNAL_ERROR, DATABASE_ERROR, INVALID_REQUEST;
}
