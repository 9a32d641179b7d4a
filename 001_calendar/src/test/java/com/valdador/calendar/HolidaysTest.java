/*
 * Checks holiday detection on the Holidays bean taken straight from the running calendar plug-in's
 * Spring context, with no HTTP involved.
 */
package com.valdador.calendar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.calendar.support.Holidays;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class HolidaysTest {

    /**
     * Looked up by plug-in key through HostClient, so the bean is the one the host itself uses.
     */
    private final Holidays holidays = HostClient.bean("com.valdador.plugin-calendar", Holidays.class);

    @Test
    void fixedEasterBasedAndParameterDaysAreHolidays() {
        assertTrue(holidays.isHoliday(LocalDate.of(2026, 11, 11)));
        assertTrue(holidays.isHoliday(LocalDate.of(2026, 4, 6)));
        assertTrue(holidays.isHoliday(LocalDate.of(2026, 6, 4)));
        assertTrue(holidays.isHoliday(LocalDate.of(2025, 4, 21)));
        assertTrue(holidays.isHoliday(LocalDate.of(2025, 6, 19)));
        // These two use the current and the next year rather than fixed ones, so the day must
        // count as a holiday in any year.
        assertTrue(holidays.isHoliday(LocalDate.now().withMonth(5).withDayOfMonth(2)));
        assertTrue(holidays.isHoliday(LocalDate.now().plusYears(1).withMonth(5).withDayOfMonth(2)));
        // Days right after holidays must not count.
        assertFalse(holidays.isHoliday(LocalDate.of(2026, 11, 12)));
        assertFalse(holidays.isHoliday(LocalDate.of(2026, 4, 7)));
    }
}
