package com.valdador.calendar;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The EventService interface defines a contract for retrieving events based on
 * specified parameters and other operations on multiple events.
 *
 * <p>
 * This service interface is generic, with the type parameter <T> representing
 * the payload type of the events. The payload type provides additional
 * event-specific data or metadata.
 *
 * @param <T> The type of the event payload, which represents additional data or
 *            metadata associated with the events.
 */
public interface EventService<T> {

	/**
	 * Runtime class of T, since generics are erased and the payload type cannot be read otherwise.
	 */
	Class<T> getPayloadType();

	/**
	 * The dates bound the query; param is untyped, so its meaning is left to each implementation.
	 */
	List<Event<T>> getEvents(LocalDate start, LocalDate end, Object param);
	
	Event<T> create(LocalDateTime start, LocalDateTime end, T payload);
	
	Event<T> update(String id, LocalDateTime start, LocalDateTime end, T payload);

}
