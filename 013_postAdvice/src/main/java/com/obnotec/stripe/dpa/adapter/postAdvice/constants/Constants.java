package com.obnotec.stripe.dpa.adapter.postAdvice.constants;

public class Constants {

	private Constants() {
	}

	/** Key under which a worker queues an exception instead of an advice transaction */
	public static final String EXCEPTION = "exception";
}
