/*
 * Decides which dates are days off and turns them into all-day calendar events. A date counts when
 * it matches a fixed month/day, a date derived from Easter Sunday, or an entry in a system
 * parameter named by the calendar configuration. isHoliday checks these in that order and stops at
 * the first match. getHolidaysInMonth walks a date range and builds one event per matching day.
 */
package com.valdador.calendar.support;

import com.google.common.collect.Lists;
import com.valdador.calendar.Event;
import com.valdador.calendar.EventOptions;
import com.valdador.calendar.config.Configuration;
import com.valdador.calendar.config.ConfigurationService;
import com.valdador.calendar.view.Color;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Holidays {
	
	/**
	 * Used both to format event ids and to parse parameter entries as year-month-day.
	 */
	private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("[yyyy-MM-dd]");
	@Autowired
	private ConfigurationService configurationService;
	@Autowired
	private SystemParameterService parameterService;
	
	public List<Event<Object>> getHolidaysInMonth(LocalDate from, LocalDate to) {
		List<Event<Object>> holidays = Lists.newArrayList();
		Configuration configuration = configurationService.readCalendarConfig();
		// The end date is excluded, so a range from day 1 to day 1 of the next month covers
		// exactly one month.
		for(LocalDate date = from; date.isBefore(to); date = date.plusDays(1)) {
			boolean isHoliday = isHoliday(date);
			if(isHoliday) {
				// The options start with the Saturday background color and are then set to the
				// holiday color, because the inner check repeats the outer one and is true here.
				EventOptions options = EventOptions.builder().holiday(true).color(Color.hex(configuration.getSaturdayBackgroundColor())).build();
				if(isHoliday) {
					options.setColor(Color.hex(configuration.getHolidayBackgroundColor()));
				}
				String formattedDate = date.format(formatter);
				
				// id, title and type are all the formatted date, and the event starts at midnight
				// with no end set.
				holidays.add(Event.builder()
						.id(formattedDate)
						.title(formattedDate)
						.type(formattedDate)
						.start(date.atTime(0, 0))
						.options(options)
						.build());
			}
			
		}
		return holidays;
	}
	
	/**
	 * Sprawdza czy podana data jest dniem wolnym - świętem
	 */
	public boolean isHoliday(LocalDate date) {
		
		if(isStaticHoliday(date)) {
			return true;
		}
		
		if(isMovingHoliday(date)) {
			return true;
		}
		
		if(isDefinedInParameter(date)) {
			return true;
		}
		
		return false;
	}
	
	private boolean isStaticHoliday(LocalDate date) {
		switch (date.getMonthValue()) {
		case 1:
			if (date.getDayOfMonth() == 1 || date.getDayOfMonth() == 6) {
				return true;
			}
			break;
		case 5:
			if (date.getDayOfMonth() == 1 || date.getDayOfMonth() == 3) {
				return true;
			}
			break;
		case 8:
			if (date.getDayOfMonth() == 15) {
				return true;
			}
			break;
		case 11:
			if (date.getDayOfMonth() == 1 || date.getDayOfMonth() == 11) {
				return true;
			}
			break;
		case 12:
			if (date.getDayOfMonth() == 25 || date.getDayOfMonth() == 26) {
				return true;
			}
			break;
		}
		return false;
	}
	
	private boolean isMovingHoliday(LocalDate date) {
		// Gregorian Easter Sunday by the anonymous computus. For year 2024, h=4, l=5 and m=0 give
		// 123, so month is 123/31=3 and day is 123%31+1=31.
		int a = date.getYear() % 19;
		int b = date.getYear() / 100;
		int c = date.getYear() % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int p = (h + l - 7 * m + 114) % 31;
		int day = p + 1;
		int month = (h + l - 7 * m + 114) / 31;
		LocalDate easterFirst = LocalDate.of(date.getYear(), month, day);
		LocalDate easterSecond = easterFirst.plusDays(1);
		LocalDate pentecost = easterFirst.plusDays(49);
		LocalDate corpusChristi = easterFirst.plusDays(60);
		
		if (date.equals(easterFirst) 
				|| date.equals(easterSecond)
				|| date.equals(pentecost)
				|| date.equals(corpusChristi)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if date is defined in parameter
	 */
	private boolean isDefinedInParameter(LocalDate date) {
		// Reads the configuration and the parameter on every call, so getHolidaysInMonth repeats
		// that lookup for each day not matched earlier.
		return getDefinedHolidays(date.getYear()).contains(date);
	}
	
	public List<LocalDate> getDefinedHolidays(int year) {
		List<LocalDate> definedHolidayDays = Lists.newArrayList();
		Configuration configuration = configurationService.readCalendarConfig();
		if (StringUtils.isNotBlank(configuration.getHolidaysParameter())) {
			SystemParameter parameter = parameterService.getParameter(configuration.getHolidaysParameter());
			if (parameter != null && StringUtils.isNotBlank(parameter.getValueString())) {
				// Entries are separated by semicolons. A five-character entry such as 12-24 is a
				// month-day and gets the requested year prefixed; anything else must be a full
				// year-month-day. An entry that does not parse makes LocalDate.parse throw, which
				// fails the whole lookup.
				List<String> rawValues = Arrays.asList(parameter.getValueString().split(";"));
				rawValues.forEach(rawValue -> {
					if (rawValue.length() == 5) {
						rawValue = year + "-" + rawValue;
					}
					definedHolidayDays.add(LocalDate.parse(rawValue, formatter));
				});
			}
		}
		return definedHolidayDays;
	}
	
}
