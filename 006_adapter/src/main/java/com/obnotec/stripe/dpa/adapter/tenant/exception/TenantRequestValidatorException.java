/*
 * Unchecked exception for request validation failures. It holds a TenantErrorCode beside the
 * message and an optional cause, and its constructors match the other tenant exceptions.
 */
package com.obnotec.stripe.dpa.adapter.tenant.exception;

public class TenantRequestValidatorException extends RuntimeException {

	private static final long serialVersionUID = -8228744651475126837L;

	private final TenantErrorCode tenantErrorCode;

	public TenantRequestValidatorException(TenantErrorCode tenantErrorCode, Throwable cause) {
		// The message is taken from the cause, so the cause must not be null.
		this(tenantErrorCode, cause.getMessage(), cause);
	}

	public TenantRequestValidatorException(TenantErrorCode tenantErrorCode, String exceptionMessage) {
		super(exceptionMessage);
		this.tenantErrorCode = tenantErrorCode;
	}

	public TenantRequestValidatorException(TenantErrorCode tenantErrorCode, String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);
		this.tenantErrorCode = tenantErrorCode;
	}

	public TenantErrorCode getTenantErrorCode() {
		return tenantErrorCode;
	}

}
