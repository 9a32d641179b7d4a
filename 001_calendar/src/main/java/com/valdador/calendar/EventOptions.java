/*
 * Mutable per-event display and editing options; Lombok generates accessors, equality, a builder
 * and both constructors, and unset booleans default to false.
 */
package com.valdador.calendar;

import com.valdador.calendar.view.Color;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EventOptions {

	private Color color;
	private Color textColor;
	private Color borderColor;
	private boolean startEditable;
	private boolean durationEditable;
	private EventRenderer renderer;
	private boolean holiday;

}
