/*
 * Codes a SchedulerException carries to tell failure kinds apart.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.exception;

public enum SchedulerErrorCode {
	INTERNAL_ERROR,
	DATABASE_ERROR,
	NOT_FOUND,
	ENDPOINT_HIT_ERROR;
}
