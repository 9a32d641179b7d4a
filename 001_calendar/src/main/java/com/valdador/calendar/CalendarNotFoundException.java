/*
 * Unchecked exception whose message quotes the calendar id that was not found.
 */
package com.valdador.calendar;

public class CalendarNotFoundException extends RuntimeException {
    public CalendarNotFoundException(String id) {
        super("Calendar with id [" + id + "] not found");
    }
}
