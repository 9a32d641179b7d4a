/*
 * Exposes a read-only REST endpoint that returns every calendar known to Calendars, under the
 * V1ApiController base path.
 */
package com.valdador.calendar.rest.v1;

import com.valdador.calendar.Calendar;
import com.valdador.calendar.Calendars;
import com.valdador.calendar.rest.V1ApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class CalendarController extends V1ApiController {

	@NonNull
	private final Calendars calendars;
	
	@RequestMapping(value = "calendars", method = RequestMethod.GET)
	@ResponseBody
	public List<Calendar> getAll() {
		// Serialized as the response body by the Jackson converter configured in App; the list is
		// a fresh copy on each call.
		return calendars.getCalendars();
	}
	
	
}
