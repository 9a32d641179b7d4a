package com.valdador.calendar.processes;

import com.valdador.calendar.Constants;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Fills an event display template: fixed start/end placeholders first, then row values by key.
 */
public class RendererTemplateResolver {

	private static final String START_TPL = "{{start}}";
	private static final String END_TPL = "{{end}}";

	public static String resolve(String template, LocalDateTime start, LocalDateTime end, Map<String, Object> row) {
		// Start must be non-null; a null end becomes empty text. Line breaks in the template
		// become <br> before row values go in, so newlines inside values are left untouched.
		template = template.replace(START_TPL, start.format(Constants.TIME_FORMATTER)).replace(END_TPL,
				end == null ? "" : end.format(Constants.TIME_FORMATTER)).replaceAll("\\r\\n|\\r|\\n", "<br>");

		for (String key : row.keySet()) {
			Object valueObject = row.get(key);
			String value = valueObject == null ? "" : StringEscapeUtils.escapeHtml(valueObject.toString());
			// Keys match case-insensitively and literally; values are HTML-escaped and quoted so
			// "$" or "\" stay literal.
			template = template.replaceAll("(?i)" + Pattern.quote("{" + key + "}"), Matcher.quoteReplacement(value));
		}

		return template;
	}

}
