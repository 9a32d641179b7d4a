package com.valdador.calendar;

import lombok.Builder;
import lombok.Data;

/**
 * HTML shown for an event in the month, week and day views.
 */
@Data
@Builder
public class EventRenderer {

	private String month;
	private String week;
	private String day;

}
