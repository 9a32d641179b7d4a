/*
 * Calendar factory that plugs the processes event service into a calendar builder, so events for
 * this calendar come from workflow processes.
 */
package com.valdador.calendar.processes;

import com.valdador.calendar.Calendar;
import com.valdador.calendar.factory.CalendarFactory;

import org.springframework.beans.factory.annotation.Autowired;

public class ProcessesCalendar implements CalendarFactory {

	private ProcessesEventService eventService;

	@Autowired
	public ProcessesCalendar(ProcessesEventService eventService) {
		this.eventService = eventService;
	}

	@Override
	public void createCalendar(Calendar.CalendarBuilder calendar) {
		calendar.eventService(eventService);
	}

}
