/*
 * A calendar event with its time span, all-day flag and display options, carrying a payload of any
 * type in eventData.
 */
package com.valdador.calendar;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Event<T> {

	private String id;
	private String title;
	private String type;
	private LocalDateTime start;
	private LocalDateTime end;
	private boolean allDay;
	private EventOptions options;
	private T eventData;

}
