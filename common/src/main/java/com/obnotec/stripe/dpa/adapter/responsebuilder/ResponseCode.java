package com.obnotec.stripe.dpa.adapter.responsebuilder;

/**
 * Outcome codes of the tenant lifecycle calls: the tenant service answers the
 * name in {@code "Code"}, the API gateway reads it back with {@code valueOf}
 * and answers SAP Digital Payments with the HTTP status of the code.
 */
public enum ResponseCode {

	TENANT_ONBOARD_SUCCESS(200),
	TENANT_EXISTS(409),
	TENANT_MISSING_CONFIGURATION(400),
	TENANT_INTERNAL_SERVER_ERROR(500),
	TENANT_OFFBOARD_SUCCESS(200),
	TENANT_NOT_EXISTS_OFFBOARD(404),
	TENANT_BAD_REQUEST(400);

	private final int httpStatus;

	ResponseCode(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	/**
	 * @return the HTTP status code to answer for this outcome
	 */
	public int getHttpStatus() {
		return httpStatus;
	}
}
