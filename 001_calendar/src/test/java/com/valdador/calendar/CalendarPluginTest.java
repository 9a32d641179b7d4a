/*
 * Integration tests of the calendar plug-in through the running host over HTTP, each signing a
 * user in with HostClient.login. They cover the page's fragment script, the holiday events of
 * December of the current year, the error for an unknown calendar id, holiday colours per user
 * with and without a configuration file, and the menu entry by user and group. Two tests change
 * the plug-in's config file on disk and put it back in a finally block, since HostClient keeps one
 * copy of that file for every test in the run.
 */
package com.valdador.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class CalendarPluginTest {

    private static final String KEY = "com.valdador.plugin-calendar";
    /**
     * The first of December of the current year, so every range is relative to the year the suite
     * runs in.
     */
    private final LocalDate december = LocalDate.now().withMonth(12).withDayOfMonth(1);

    @Test
    void pageLoadsTheCalendarFragmentScript() throws Exception {
        HostClient anna = HostClient.login("anna");
        String page = anna.send("GET", HostClient.CALENDAR, null).body();
        // The page must reference the fragment script with its cache flag and version; the script
        // itself must mention the calendars API and filters, and an unknown fragment name must
        // give 404.
        assertTrue(page.contains("<script src=\"/scripts/fragment?name=calendar&cache=true&v=1\">"), page);
        String script = anna.send("GET", "/scripts/fragment?name=calendar&cache=true&v=1", null).body();
        assertTrue(script.contains("api/v1/calendars") && script.contains("filters"), script);
        assertEquals(404, anna.send("GET", "/scripts/fragment?name=unknown", null).statusCode());
    }

    @Test
    void eventsAreTheHolidaysColouredFromTheConfiguration() throws Exception {
        // %5B%5D is the URL-encoded empty JSON list, so no calendar is asked for by id.
        JsonNode events = HostClient.login("anna").json("GET", "/plugin/" + KEY + "/api/v1/calendars/events?start="
                + december + "&end=" + december.plusMonths(1) + "&calendars=%5B%5D", null);
        // Four entries in the month, ordered by start: the first begins at midnight on the 24th
        // and the last has the 31st as its id, so ids are ISO dates.
        assertEquals(4, events.size(), events.toString());
        assertEquals(december.withDayOfMonth(24) + "T00:00:00", events.get(0).get("start").asText());
        assertEquals("#FFD6D6", events.get(0).get("options").get("color").asText());
        assertTrue(events.get(0).get("options").get("holiday").asBoolean());
        assertEquals(december.withDayOfMonth(31).toString(), events.get(3).get("id").asText());
    }

    @Test
    void unknownCalendarIsAnErrorThatNamesIt() throws Exception {
        // An unknown calendar id comes back as HTTP 500 whose body names the id.
        HttpResponse<String> response = HostClient.login("anna").events(december, december.plusMonths(1), "[\"nope\"]", null);
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("Calendar with id [nope] not found"));
    }

    @Test
    void holidayColourFollowsTheSkinAndDefaultsWithoutConfiguration() throws Exception {
        // The same day gets a different colour for each of these users.
        assertEquals("#7A1F1F", holidayColour("piotr"));
        assertEquals("#FFFF00", holidayColour("ewa"));
        File config = HostClient.config(KEY);
        File moved = new File(config.getPath() + ".moved");
        // Moving the file away makes the configuration missing; the finally block moves it back so
        // later tests see the original.
        FileUtils.moveFile(config, moved);
        try {
            assertEquals("#F9E5E5", holidayColour("anna"));
            assertEquals("#8D2A2A", holidayColour("piotr"));
        } finally {
            FileUtils.moveFile(moved, config);
        }
    }

    @Test
    void menuShowsTheCalendarToListedUsersAndGroupsOnly() throws Exception {
        assertEquals("/plugin/com.valdador.plugin-calendar/", menu("anna").get(0).get("link").asText());
        assertEquals(1, menu("piotr").size());
        assertEquals(0, menu("ewa").size());
        File config = HostClient.config(KEY);
        // The file text is kept so the finally block can write it back whatever the assertions do.
        String saved = FileUtils.readFileToString(config, StandardCharsets.UTF_8);
        try {
            // With only one user listed, a user who saw the menu before loses it.
            FileUtils.writeStringToFile(config, "{\"permissions\": {\"users\": [\"anna\"]}}", StandardCharsets.UTF_8);
            assertEquals(0, menu("piotr").size());
            // An empty configuration has no permissions, and then a user who was hidden before
            // gets the menu.
            FileUtils.writeStringToFile(config, "{}", StandardCharsets.UTF_8);
            assertEquals(1, menu("ewa").size());
        } finally {
            FileUtils.writeStringToFile(config, saved, StandardCharsets.UTF_8);
        }
    }

    private String holidayColour(String userName) throws Exception {
        // A one-day range from the 25th to the 26th, so the first returned event is that day's
        // entry.
        JsonNode events = HostClient.login(userName).json("GET", "/plugin/" + KEY + "/api/v1/calendars/events?start="
                + december.withDayOfMonth(25) + "&end=" + december.withDayOfMonth(26) + "&calendars=%5B%5D", null);
        return events.get(0).get("options").get("color").asText();
    }

    private JsonNode menu(String userName) throws Exception {
        return HostClient.login(userName).json("GET", "/menu", null);
    }
}
