/*
 * Lookup of calendars, either a single one by its id or all of them as a list.
 */
package com.valdador.calendar;

import java.util.List;

public interface Calendars {
    Calendar getCalendar(String id);

    List<Calendar> getCalendars();
}
