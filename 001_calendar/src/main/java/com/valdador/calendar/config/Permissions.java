package com.valdador.calendar.config;

import java.util.List;

import lombok.Data;

/**
 * Users and groups that see the calendar menu entry.
 */
@Data
public class Permissions {
	private List<String> users;
	private List<String> groups;
}
