/*
 * Contract for a calendar event source with typed payloads: query events by date range and
 * filters, create new ones, and update existing ones by id.
 */
package com.valdador.calendar;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Generic data source for calendar app.
 */
public interface EventSource<T> {
    /**
     * Exposes the payload class at runtime, since the generic type T is erased.
     */
    Class<T> getPayloadType();

    List<Event<T>> getEvents(LocalDate start, LocalDate end, Map<String, Object> filters);

    Event<T> create(DateTime start, DateTime end, T payload);

    Event<T> update(String id, DateTime start, DateTime end, T payload);
}
