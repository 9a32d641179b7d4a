/*
 * Shared formatters for dates, second-precision date-times and 24-hour times; DateTimeFormatter is
 * immutable and thread-safe, so each static instance can be shared.
 */
package com.valdador.calendar;

import java.time.format.DateTimeFormatter;

public final class Constants {

	public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	public static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

	private Constants() {
	}
}
