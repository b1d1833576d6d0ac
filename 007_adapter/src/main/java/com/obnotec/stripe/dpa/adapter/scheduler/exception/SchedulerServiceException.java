package com.obnotec.stripe.dpa.adapter.scheduler.exception;

/*
 * Exception of the schedule service (EventBridge schedules), with the code of its message
 */
public class SchedulerServiceException extends RuntimeException {

	private static final long serialVersionUID = 5144841296351593918L;

	private final String errorCode;

	public SchedulerServiceException(String errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
