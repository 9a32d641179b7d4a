/*
 * Plugin callback that fills a calendar builder, which CalendarModule then finishes by setting the
 * id.
 */
package com.valdador.calendar.factory;

import com.valdador.calendar.Calendar;
import com.valdador.plugin.framework.service.Provides;

@Provides(CalendarFactory.class)
public interface CalendarFactory {
	void createCalendar(Calendar.CalendarBuilder builder);
	
}
