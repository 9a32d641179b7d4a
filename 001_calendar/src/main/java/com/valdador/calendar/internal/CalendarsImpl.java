/*
 * Looks calendars up from the plugin modules that expose a Calendar. It rebuilds an id-to-calendar
 * map on every call, so results reflect whatever modules the accessor returns at that moment.
 */
package com.valdador.calendar.internal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdador.calendar.Calendar;
import com.valdador.calendar.Calendars;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class CalendarsImpl implements Calendars {

	@NonNull
    private final ModuleAccessor moduleAccessor;
	
	@Override
	public Calendar getCalendar(String id) {
		// Returns null for an unknown id; EventController turns that into its own exception.
		return calendarsMap().get(id);
	}
	
	@Override
	public List<Calendar> getCalendars() {
		// Order follows the HashMap, so it is not stable between calls.
		return Lists.newArrayList(calendarsMap().values());
	}
	
	private Map<String, Calendar> calendarsMap() {
		Map<String, Calendar> calendars = Maps.newHashMap();
		for (Module<Calendar> module : moduleAccessor.getModules(Calendar.class)) {
			Calendar calendar = module.getObject();
			// put returns the previous value, so a non-null result means two modules share an id
			// and the whole lookup fails.
			if (calendars.put(calendar.getId(), calendar) != null) {
				throw new IllegalStateException("Calendar id [" + calendar.getId() + "] duplication!");
			}
		}
		return calendars;
	}

}
