package com.obnotec.stripe.dpa.adapter.auth.util;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class Utilities {

	private Utilities() {
	}

	/**
	 * @return the current time plus the amount of the unit
	 */
	public static Date addTimeToCurrentDate(int amount, ChronoUnit unit) {
		return Date.from(Instant.now().plus(amount, unit));
	}

	/**
	 * @return whether the date has passed
	 */
	public static boolean isDateExpired(Date date) {
		return date.before(new Date());
	}
}
