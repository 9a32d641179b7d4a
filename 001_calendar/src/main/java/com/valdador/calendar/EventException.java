/*
 * Unchecked exception carrying an arbitrary data object for callers to inspect.
 */
package com.valdador.calendar;

public class EventException extends RuntimeException {
	private Object data;

	public EventException(final Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
