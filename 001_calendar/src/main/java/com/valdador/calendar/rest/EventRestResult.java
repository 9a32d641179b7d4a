/*
 * Immutable REST reply: a success flag plus its payload.
 */
package com.valdador.calendar.rest;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class EventRestResult {
	private final boolean success;
	private final Object data;
}
