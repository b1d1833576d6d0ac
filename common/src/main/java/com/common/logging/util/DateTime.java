/*
 * Returns the current instant as ISO-8601 text in UTC, used as each log record's timestamp.
 */
package com.common.logging.util;

import java.time.Instant;

public class DateTime {
	public static void main(String[] args) {
		getCurrentUtcTime();;
	}

	public static String getCurrentUtcTime() {
		Instant instant = Instant.now();
		String dateTime = instant.toString();
		return dateTime;
	}
}
