package com.obnotec.stripe.dpa.adapter.scheduler.exception;

/*
 * Custom Exception which will be thrown in case of failure flow of the advice scheduler
 */
public class SchedulerException extends RuntimeException {

	private static final long serialVersionUID = -8228744651475126837L;

	private final SchedulerErrorCode schedulerErrorCode;

	public SchedulerException(SchedulerErrorCode schedulerErrorCode, String exceptionMessage) {
		super(exceptionMessage);
		this.schedulerErrorCode = schedulerErrorCode;
	}

	public SchedulerException(SchedulerErrorCode schedulerErrorCode, String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);
		this.schedulerErrorCode = schedulerErrorCode;
	}

	public SchedulerErrorCode getSchedulerErrorCode() {
		return schedulerErrorCode;
	}
}
