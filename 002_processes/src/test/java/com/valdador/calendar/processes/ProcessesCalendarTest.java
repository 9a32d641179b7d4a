/*
 * Integration tests of the processes calendar against the running host: the calendar list, the
 * configuration view, event listing with filters and fixed criteria, creating and moving process
 * events, date-only variables and the install step. Each test captures the config file text when
 * its instance is built, and restoreConfiguration writes it back after every test and clears
 * ExactSearch, so tests that rewrite the file or set the property leave no trace. Events are
 * fetched through the events helper, which wraps the filter JSON under the calendar id, and ids
 * drops holiday entries so only process events are compared.
 */
package com.valdador.calendar.processes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valdador.calendar.HostClient;
import com.valdador.calendar.processes.upgrade.CreateCalendarProcessesConfigCustomChange;
import com.valdador.pwfl.database.DataSourceFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.jdbc.core.JdbcTemplate;

class ProcessesCalendarTest {

    private static final String KEY = "com.valdador.plugin-processes-calendar";
    /**
     * The calendar id is the plug-in key plus ":processes"; EVENTS is the endpoint used both to
     * create events and, with an id appended, to move them.
     */
    private static final String ID = KEY + ":processes";
    private static final String EVENTS = HostClient.CALENDAR + "api/v1/calendars/" + ID + "/events";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final File config = HostClient.config(KEY);
    /**
     * JUnit builds a new instance for each test, so this holds the file as it was before the
     * current test ran.
     */
    private final String savedConfig = read(config);
    private final LocalDate month = LocalDate.now().withDayOfMonth(1);
    /**
     * Three months ahead, so the processes that tests create fall outside the month range the
     * listing tests compare, even though nothing removes them.
     */
    private final LocalDate later = month.plusMonths(3);

    @AfterEach
    void restoreConfiguration() throws Exception {
        FileUtils.writeStringToFile(config, savedConfig, StandardCharsets.UTF_8);
        // Only withoutExactSearchTextFiltersMatchParts sets this; clearing it puts exact search
        // back for the other tests.
        System.clearProperty("ExactSearch");
    }

    @Test
    void calendarsListTheProcessesCalendar() throws Exception {
        JsonNode calendars = HostClient.login("anna").json("GET", HostClient.CALENDAR + "api/v1/calendars", null);
        assertEquals(ID, calendars.get(0).get("id").asText());
    }

    @Test
    void configurationMarksCreatableByRightAndTranslatesNames() throws Exception {
        JsonNode configuration = HostClient.login("anna").json("GET", "/plugin/" + KEY + "/configuration", null);
        assertEquals("Meetings calendar", configuration.get("name").asText());
        JsonNode process = configuration.get("processes").get(0);
        // creatable depends on the signed-in user: true for this user, false for the second user
        // below. Process and filter names come back translated, while global filters carry only id
        // and type.
        assertTrue(process.get("creatable").asBoolean());
        assertEquals("Meeting", process.get("processDefName").asText());
        assertEquals("[{\"id\":\"title\",\"name\":\"Title\",\"filterType\":\"TEXT\"},{\"id\":\"urgent\",\"name\":\"Urgent\","
                + "\"filterType\":\"BOOLEAN\"},{\"id\":\"amount\",\"name\":\"Budget\",\"filterType\":\"NUMBER\"}]",
                process.get("filters").toString());
        assertEquals("[{\"id\":\"topic\",\"filterType\":\"TEXT\"}]", configuration.get("filters").toString());
        JsonNode piotrs = HostClient.login("piotr").json("GET", "/plugin/" + KEY + "/configuration", null);
        assertFalse(piotrs.get("processes").get(0).get("creatable").asBoolean());
    }

    @Test
    void eventsAreTheProcessesInRange() throws Exception {
        JsonNode events = events(HostClient.login("anna"), month, "{}");
        // With no filters, the month holds exactly these four process events, in this order.
        assertEquals("[meeting_1, meeting_2, meeting_3, meeting_4]", ids(events).toString());
        JsonNode open = events.get(0);
        assertEquals("#4A90D9", open.get("options").get("color").asText());
        assertTrue(open.get("options").get("startEditable").asBoolean());
        // The month renderer shows start time and title, the day renderer the time span plus a
        // budget line, so each view has its own template.
        assertEquals("09:00 Budget review", open.get("options").get("renderer").get("month").asText());
        assertEquals("09:00-10:30 Budget review<br>Budget: 1500.0", open.get("options").get("renderer").get("day").asText());
        assertFalse(open.get("eventData").get("onlyView").asBoolean());
        assertTrue(open.get("eventData").get("context").get("urgent").asBoolean());
        // The same event is view-only for one user and editable for the other, so onlyView is
        // decided per user and per event.
        assertTrue(events.get(1).get("eventData").get("onlyView").asBoolean());
        JsonNode completed = events.get(2);
        // A completed process gets its own colour and cannot be dragged.
        assertEquals("#9E9E9E", completed.get("options").get("color").asText());
        assertFalse(completed.get("options").get("startEditable").asBoolean());
        JsonNode sharedAllDay = events.get(3);
        assertTrue(sharedAllDay.get("allDay").asBoolean());
        // The resource variable holds both user names joined by a semicolon, and this event is
        // all-day.
        assertEquals("anna;piotr", sharedAllDay.get("eventData").get("context").get("resource").asText());
        assertFalse(events(HostClient.login("piotr"), month, "{}").get(1).get("eventData").get("onlyView").asBoolean());
    }

    /**
     * By default text filters match whole values regardless of letter case: "budget" alone finds
     * nothing, while "budget*" matches. Boolean and number filters match exactly, a global filter
     * is applied through the process variable it maps to, and process and global filters together
     * must both hold, which leaves only meeting_4.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "{\"meeting\": {\"title\": \"budget review\"}}|[meeting_1]",
            "{\"meeting\": {\"title\": \"budget\"}}|[]",
            "{\"meeting\": {\"title\": \"budget*\"}}|[meeting_1]",
            "{\"meeting\": {\"urgent\": true}}|[meeting_1, meeting_4]",
            "{\"meeting\": {\"amount\": 250.5}}|[meeting_3]",
            "{\"globalFilters\": {\"topic\": \"team sync\"}}|[meeting_2]",
            "{\"meeting\": {\"title\": \"offsite\"}, \"globalFilters\": {\"topic\": \"team sync\"}}|[meeting_4]"})
    void filtersNarrowTheEvents(String filters, String expected) throws Exception {
        assertEquals(expected, ids(events(HostClient.login("anna"), month, filters)).toString());
    }

    @Test
    void withoutExactSearchTextFiltersMatchParts() throws Exception {
        // With ExactSearch false, a text filter matches part of a value, so "budget" now finds
        // meeting_1.
        System.setProperty("ExactSearch", "false");
        assertEquals("[meeting_1]", ids(events(HostClient.login("anna"), month, "{\"meeting\": {\"title\": \"budget\"}}")).toString());
    }

    /**
     * LIKE is case-sensitive and ILIKE is not. meeting_5 appears only under these replaced
     * criteria: NOTLIKE *cancelled* keeps it while NOTILIKE *CANCELLED* drops it, so its title
     * holds that word in another letter case.
     */
    @ParameterizedTest
    @CsvSource({
            "EQ, Team sync, '[meeting_2]'",
            "NOTEQ, Team sync, '[meeting_1, meeting_3, meeting_4, meeting_5]'",
            "LIKE, *sync*, '[meeting_2]'",
            "LIKE, *SYNC*, '[]'",
            "ILIKE, *SYNC*, '[meeting_2]'",
            "NOTLIKE, *cancelled*, '[meeting_1, meeting_2, meeting_3, meeting_4, meeting_5]'",
            "NOTILIKE, *CANCELLED*, '[meeting_1, meeting_2, meeting_3, meeting_4]'"})
    void criteriaComparators(String comparator, String value, String expected) throws Exception {
        // Replaces the first process's criteria with a single condition on title;
        // restoreConfiguration puts the saved file back afterwards.
        ObjectNode configuration = (ObjectNode) JSON.readTree(savedConfig);
        ((ObjectNode) configuration.get("processes").get(0)).set("criteria", JSON.readTree(
                "[{\"variableId\": \"title\", \"comparator\": \"" + comparator + "\", \"values\": [\"" + value + "\"]}]"));
        FileUtils.writeStringToFile(config, configuration.toString(), StandardCharsets.UTF_8);
        assertEquals(expected, ids(events(HostClient.login("anna"), month, "{}")).toString());
    }

    @Test
    void createStartsAProcess() throws Exception {
        HostClient anna = HostClient.login("anna");
        // Posting start, end and a process definition id starts a new process; the reply is the
        // new event with the default title in its renderer and an activity id ending in _plan.
        JsonNode created = anna.json("POST", EVENTS, "{\"start\": \"" + later + "T09:00:00\", \"end\": \"" + later
                + "T10:00:00\", \"eventData\": {\"processDefId\": \"meeting\"}}");
        assertEquals(later + "T10:00:00", created.get("end").asText());
        assertEquals("09:00 New meeting", created.get("options").get("renderer").get("month").asText());
        assertTrue(created.get("eventData").get("activityId").asText().endsWith("_plan"));
        assertTrue(ids(events(anna, later, "{}")).contains(created.get("id").asText()));
    }

    @Test
    void moveAcceptsTheDragAndDropActionOrWritesTheDates() throws Exception {
        HostClient anna = HostClient.login("anna");
        JsonNode created = anna.json("POST", EVENTS, "{\"start\": \"" + later + "T09:00:00\", \"end\": \"" + later
                + "T10:00:00\", \"eventData\": {\"processDefId\": \"meeting\"}}");
        String path = EVENTS + "/" + created.get("id").asText();
        // The first move fails: success is false and data lists the message for the missing amount
        // variable.
        JsonNode refused = anna.json("PUT", path, move(created.get("eventData"), 12));
        assertFalse(refused.get("success").asBoolean());
        assertEquals("[\"amount is required\"]", refused.get("data").toString());

        ((ObjectNode) created.get("eventData").get("context")).put("amount", 300);
        JsonNode accepted = anna.json("PUT", path, move(created.get("eventData"), 12)).get("data");
        assertEquals(later.plusDays(1) + "T12:00:00", accepted.get("start").asText());
        assertTrue(accepted.get("eventData").get("activityId").asText().endsWith("_hold"));

        // A second move only rewrites the dates: the end becomes 16:00 and the activity stays the
        // same.
        JsonNode moved = anna.json("PUT", path, move(accepted.get("eventData"), 15)).get("data");
        assertEquals(later.plusDays(1) + "T16:00:00", moved.get("end").asText());
        assertEquals(accepted.get("eventData").get("activityId"), moved.get("eventData").get("activityId"));
        JsonNode listed = events(anna, later, "{}");
        JsonNode written = listed.get(ids(listed).indexOf(moved.get("id").asText()));
        // The amount sent with the move was written to the process and comes back as the number
        // 300.0.
        assertEquals("300.0", written.get("eventData").get("context").get("amount").asText());
    }

    @Test
    void processWithoutEndDateVariableListsCreatesAndMovesItsEvents() throws Exception {
        // Without an end date variable, listed events have a null end, an event can be created
        // from a start alone, and moving still advances the process.
        ObjectNode configuration = (ObjectNode) JSON.readTree(savedConfig);
        ((ObjectNode) configuration.get("processes").get(0)).remove("endDateVariableId");
        FileUtils.writeStringToFile(config, configuration.toString(), StandardCharsets.UTF_8);
        HostClient anna = HostClient.login("anna");
        JsonNode events = events(anna, month, "{}");
        assertEquals("[meeting_1, meeting_2, meeting_3, meeting_4]", ids(events).toString());
        assertTrue(events.get(0).get("end").isNull());
        JsonNode created = anna.json("POST", EVENTS, "{\"start\": \"" + later + "T09:00:00\", \"eventData\": {\"processDefId\": \"meeting\"}}");
        ((ObjectNode) created.get("eventData").get("context")).put("amount", 300);
        JsonNode moved = anna.json("PUT", EVENTS + "/" + created.get("id").asText(), move(created.get("eventData"), 12)).get("data");
        assertEquals(later.plusDays(1) + "T12:00:00", moved.get("start").asText());
        assertTrue(moved.get("eventData").get("activityId").asText().endsWith("_hold"));
    }

    @Test
    void dateOnlyVariablesGiveAllDayEvents() throws Exception {
        // Seeds a process definition with two DATE fields, one activity and its index table
        // straight into the host database, so the plug-in can find processes of this definition.
        new JdbcTemplate(DataSourceFactory.getDataSource()).batchUpdate(
                "insert into processdefinitions values ('leave', 'meetings')",
                "insert into datafields values ('leave', 'startday', 'DATE', 1, null), ('leave', 'endday', 'DATE', 2, null)",
                "insert into activitydefinitions values ('leave', 'request', 1, 'approve', null, '')",
                "create table pm_idx_leave (id bigint primary key, processid varchar(100), startday varchar(10), endday varchar(10))");
        // The configuration now holds only this process.
        FileUtils.writeStringToFile(config, "{\"processes\": [{\"processDefId\": \"leave\", \"startDateVariableId\": \"startday\","
                + " \"endDateVariableId\": \"endday\", \"management\": \"CALENDAR\", \"colors\": {\"open\": \"#00AA00\"},"
                + " \"eventRendererTpl\": {\"month\": \"Leave\", \"week\": \"Leave\", \"day\": \"Leave\"}}]}", StandardCharsets.UTF_8);
        HostClient anna = HostClient.login("anna");
        // An all-day event from later to later+2 at midnight is stored with endday later+1, so the
        // stored day is the last day included, and it is listed again with the end later+2 at
        // midnight and allDay true.
        anna.send("POST", EVENTS, "{\"start\": \"" + later + "T00:00:00\", \"end\": \"" + later.plusDays(2)
                + "T00:00:00\", \"eventData\": {\"processDefId\": \"leave\"}}");
        JsonNode leave = events(anna, later, "{}").get(0);
        assertEquals(later.plusDays(1).toString(), leave.get("eventData").get("context").get("endday").asText());
        assertEquals(later.plusDays(2) + "T00:00:00", leave.get("end").asText());
        assertTrue(leave.get("allDay").asBoolean());
    }

    @Test
    void installWritesTheDefaultConfigurationOnlyWhenMissing() throws Exception {
        // With the file deleted, running the install step writes the bundled default; a second run
        // over an existing file leaves its text unchanged.
        FileUtils.delete(config);
        new CreateCalendarProcessesConfigCustomChange().execute(null);
        String bundled = IOUtils.toString(getClass().getResource("/configuration.json"), StandardCharsets.UTF_8);
        assertEquals(bundled, read(config));
        FileUtils.writeStringToFile(config, savedConfig, StandardCharsets.UTF_8);
        new CreateCalendarProcessesConfigCustomChange().execute(null);
        assertEquals(savedConfig, read(config));
    }

    private JsonNode events(HostClient client, LocalDate start, String filters) throws Exception {
        // Asks for one month from start, for this calendar only, with the filters keyed by the
        // calendar id.
        String body = client.events(start, start.plusMonths(1), "[\"" + ID + "\"]", "{\"" + ID + "\": " + filters + "}").body();
        return JSON.readTree(body);
    }

    /**
     * Moves to the day after later, from hour to hour+1. Only hours 10 to 22 give two-digit times;
     * the tests pass 12 and 15, so 12 gives "T12:00:00" to "T13:00:00".
     */
    private String move(JsonNode eventData, int hour) {
        LocalDate day = later.plusDays(1);
        return "{\"start\": \"" + day + "T" + hour + ":00:00\", \"end\": \"" + day + "T" + (hour + 1) + ":00:00\", \"eventData\": "
                + eventData + "}";
    }

    private static List<String> ids(JsonNode events) {
        List<String> ids = new ArrayList<>();
        events.forEach(event -> {
            // Holiday entries come in the same response; skipping them leaves only process events.
            if (!event.get("options").get("holiday").asBoolean()) {
                ids.add(event.get("id").asText());
            }
        });
        return ids;
    }

    /**
     * Checked exceptions are wrapped so read can be used in field initializers.
     */
    private static String read(File file) {
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
