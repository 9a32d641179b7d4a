/*
 * REST endpoints for reading, creating and updating calendar events. Requests name calendars by
 * id, which calendar() resolves through Calendars, and the work is delegated to that calendar's
 * EventService. JSON bodies and parameters are decoded with the injected ObjectMapper, and dates
 * are parsed with the formatters in Constants. Reading events also merges in holiday events from
 * Holidays, and updates report EventException failures as a result object rather than an error.
 */
package com.valdador.calendar.rest.v1;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.valdador.calendar.Calendar;
import com.valdador.calendar.CalendarNotFoundException;
import com.valdador.calendar.Calendars;
import com.valdador.calendar.Constants;
import com.valdador.calendar.Event;
import com.valdador.calendar.EventException;
import com.valdador.calendar.EventService;
import com.valdador.calendar.rest.EventRestResult;
import com.valdador.calendar.rest.V1ApiController;
import com.valdador.calendar.support.Holidays;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class EventController extends V1ApiController {

	@NonNull
    private final Calendars calendars;
	
	private final ObjectMapper objectMapper;
	
	@Autowired
	private Holidays holidays;

	/**
	 * SneakyThrows lets the IOException from readValue escape without a throws clause.
	 */
	@SneakyThrows
	@RequestMapping(value = "calendars/events", method = RequestMethod.GET)
	@ResponseBody
	public List<? extends Event<?>> getEvents(
			@RequestParam("start") String formattedStart,
			@RequestParam("end") String formattedEnd,
			@RequestParam("calendars") String calendarsJson,
			@RequestParam(required=false) String filters) {
		List<Event<Object>> events = Lists.newArrayList();
		if (calendars == null) {
			return events;
		}
		Map<String, Object> calendarFilters = new HashMap<>();
		
		if(filters != null) {
			// filters is a JSON object keyed by calendar id. Each value is passed unchanged to
			// that calendar's event service, and calendars without an entry get null.
			calendarFilters = objectMapper.readValue(filters, new TypeReference<Map<String, Object>>(){}); 
		}
		LocalDate start = LocalDate.parse(formattedStart, Constants.DATE_FORMATTER);
		LocalDate end = LocalDate.parse(formattedEnd, Constants.DATE_FORMATTER);
		// calendars is a JSON array of ids such as ["a","b"]. Any id that is not found makes
		// calendar() throw CalendarNotFoundException, and the whole request fails.
		String[] calendarIds = objectMapper.readValue(calendarsJson, String[].class);
		
		for(int i = 0; i < calendarIds.length; i++) {
			events.addAll(calendar(calendarIds[i]).getEventService().getEvents(start, end, calendarFilters.get(calendarIds[i])));
		}
		// Holidays cover start inclusive to end exclusive, whichever calendars were requested.
		events.addAll(holidays.getHolidaysInMonth(start, end));
		// Removes any null entries from the combined list before it is returned.
		events.removeIf((event) -> {return event == null;});
		return events;
	}
	
	@RequestMapping(value = "calendars/{calendarId}/events", method = RequestMethod.POST)
	@ResponseBody
	public <T> Event<T> createEvent(
			@PathVariable String calendarId,
			@RequestBody JsonNode event) throws IOException {
		EventService<T> eventSource = calendar(calendarId).getEventService();
		LocalDateTime start = dateTime(event.get("start"));
		LocalDateTime end = dateTime(event.get("end"));
		// eventData is converted to the service's own payload type, so each calendar decides the
		// shape of its data. start and end come back null when they are missing or blank.
		T eventData = objectMapper.reader(eventSource.getPayloadType()).readValue(event.get("eventData"));
		return eventSource.create(start, end, eventData);
	}
	
	@RequestMapping(value = "calendars/{calendarId}/events/{eventId}", method = RequestMethod.PUT)
	@ResponseBody
	public <T> EventRestResult updateEvent(
			@PathVariable String calendarId,
			@PathVariable String eventId,
			@RequestBody JsonNode event) throws IOException {
		EventService<T> eventSource;
		LocalDateTime start;
		LocalDateTime end;
		T eventData;
		try {
			eventSource = calendar(calendarId).getEventService();
			start = dateTime(event.get("start"));
			end = dateTime(event.get("end"));
			eventData = objectMapper.reader(eventSource.getPayloadType()).readValue(event.get("eventData"));
			return new EventRestResult(true, eventSource.update(eventId, start, end, eventData));
		} catch (EventException e) {
			return new EventRestResult(false, e.getData());
		}
	}
	
	/**
	 * Konwertuje datetime z JsonNode do LocalDateTime.
	 */
	private LocalDateTime dateTime(JsonNode node) {
		// A missing field, a JSON null or a non-text value all have a null textValue, so they
		// count as blank and yield null rather than a parse error.
		if (node == null || StringUtils.isBlank(node.textValue())) {
			return null;
		}
		return LocalDateTime.parse(node.textValue(), Constants.DATETIME_FORMATTER);
	}
	
	private Calendar calendar(String calendarId) {
		Calendar calendar = calendars.getCalendar(calendarId);
		if (calendar == null) {
			throw new CalendarNotFoundException(calendarId);
		}
		return calendar;
	}
	



	
	
}
