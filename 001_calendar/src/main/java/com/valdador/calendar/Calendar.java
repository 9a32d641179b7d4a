/*
 * Holds a calendar's non-null id and event service; the Lombok builder rejects null arguments.
 */
package com.valdador.calendar;

import lombok.Builder;
import lombok.NonNull;

public class Calendar {

	private final String id;
	private final EventService<?> eventService;

	@Builder
	public Calendar(@NonNull String id, @NonNull EventService<?> eventService) {
		this.id = id;
		this.eventService = eventService;
	}

	public String getId() {
		return id;
	}

	/**
	 * Unchecked cast: the caller's type argument is never checked against the service's actual
	 * payload type.
	 */
	@SuppressWarnings("unchecked")
	public <T> EventService<T> getEventService() {
		return (EventService<T>) eventService;
	}
}
