/*
 * Background colors and access settings for the calendar, with their defaults set in field
 * initializers. Each public color getter without a suffix passes a light, dark and high-contrast
 * value to one skin resolver, so callers receive the variant for the active skin. The Dark and
 * HighContrast getters return their raw variant whatever the skin is. Permissions stay null unless
 * supplied.
 */
package com.valdador.calendar.config;

import com.valdador.calendar.util.SkinUtils;

public class Configuration {
	private String holidaysParameter = "CustomHolidays";
	private String dayBackgroundColor = "#ffffff";
	private String dayBackgroundColorDark = "#101826";
	private String dayBackgroundColorHighContrast = "#000000";
	private String saturdayBackgroundColor = "#ffffff";
	private String saturdayBackgroundColorDark = "#101826";
	private String saturdayBackgroundColorHighContrast = "#000000";
	private String holidayBackgroundColor = "#f9e5e5";
	private String holidayBackgroundColorDark = "#8d2a2a";
	private String holidayBackgroundColorHighContrast = "#000000";
	private String todayBackgroundColor = "#f7f7f7";
	private String todayBackgroundColorDark = "#17202e";
	private String todayBackgroundColorHighContrast = "#703ffa";
	/**
	 * Null when unset; MenuCondition treats a null value as no access restriction at all.
	 */
	private Permissions permissions;

	public String getDayBackgroundColor() {
		return resolveSkin(dayBackgroundColor, dayBackgroundColorDark, dayBackgroundColorHighContrast);
	}

	public String getSaturdayBackgroundColor() {
		return resolveSkin(saturdayBackgroundColor, saturdayBackgroundColorDark, saturdayBackgroundColorHighContrast);
	}

	public String getHolidayBackgroundColor() {
		return resolveSkin(holidayBackgroundColor, holidayBackgroundColorDark, holidayBackgroundColorHighContrast);
	}

	public String getTodayBackgroundColor() {
		return resolveSkin(todayBackgroundColor, todayBackgroundColorDark, todayBackgroundColorHighContrast);
	}

	/**
	 * Dark is tested before high contrast, so if both skin checks were true the dark value would
	 * win; the light default is returned only when neither check holds.
	 */
	private String resolveSkin(String defaultColor, String darkColor, String highContrastColor) {
		if (SkinUtils.isDarkSkin()) {
			return darkColor;
		}
		if (SkinUtils.isHighContrastSkin()) {
			return highContrastColor;
		}
		return defaultColor;
	}

	/**
	 * Plain getters below bypass skin resolution and return the stored variant directly.
	 */
	public String getHolidaysParameter() {
		return holidaysParameter;
	}

	public String getDayBackgroundColorDark() {
		return dayBackgroundColorDark;
	}

	public String getDayBackgroundColorHighContrast() {
		return dayBackgroundColorHighContrast;
	}

	public String getSaturdayBackgroundColorDark() {
		return saturdayBackgroundColorDark;
	}

	public String getSaturdayBackgroundColorHighContrast() {
		return saturdayBackgroundColorHighContrast;
	}

	public String getHolidayBackgroundColorDark() {
		return holidayBackgroundColorDark;
	}

	public String getHolidayBackgroundColorHighContrast() {
		return holidayBackgroundColorHighContrast;
	}

	public String getTodayBackgroundColorDark() {
		return todayBackgroundColorDark;
	}

	public String getTodayBackgroundColorHighContrast() {
		return todayBackgroundColorHighContrast;
	}

	public Permissions getPermissions() {
		return permissions;
	}
}
