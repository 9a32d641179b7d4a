/*
 * Serves calendar events backed by workflow processes. For each configured process it builds a
 * native SQL query over that process's index table, reads the matching rows and turns each row
 * into an Event carrying ProcessData, colors, renderer templates and a drag-drop flag. Creating an
 * event starts a new process with its start and end variables set. Updating an event either writes
 * the moved dates into the activity and process contexts or accepts the open activity with an
 * action, then reads the process row again to return the refreshed event. Query text comes from
 * static templates by placeholder replacement, with criteria and filter clauses appended and their
 * values collected in a params map that setParameters binds to the SQLBuilder.
 */
package com.valdador.calendar.processes;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.plusmpm.database.dbspecific.NativeDatabase;
import com.plusmpm.util.XpdlPackageManager;
import com.valdador.calendar.Constants;
import com.valdador.calendar.Event;
import com.valdador.calendar.EventException;
import com.valdador.calendar.EventOptions;
import com.valdador.calendar.EventRenderer;
import com.valdador.calendar.EventService;
import com.valdador.calendar.processes.config.ConfigurationService;
import com.valdador.calendar.processes.config.Criteria;
import com.valdador.calendar.processes.config.ProcessConfig;
import com.valdador.calendar.view.Color;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.database.DatabaseType;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.form.validator.error.ValidationException;
import com.valdador.pwfl.workflow.process.ProcessIndex;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean implementing the calendar EventService for ProcessData payloads; its collaborators
 * are field-injected, so it only works when obtained from the container.
 */
@Component
public class ProcessesEventService implements EventService<ProcessData> {

    private static final Logger log = LoggerFactory.getLogger(ProcessesEventService.class);

    /**
     * Optional sections are tried in order: seconds, then minutes, each first with a two-digit
     * hour and then with a one-digit hour, and last a bare date; so both "09:30" and "9:30" times
     * parse.
     */
    private final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(
            "[yyyy-MM-dd HH:mm:ss][yyyy-MM-dd HH:mm][yyyy-MM-dd H:mm:ss][yyyy-MM-dd H:mm][yyyy-MM-dd]");
    /**
     * Only used on exactly ten-character date-only strings when shifting an end date by one day.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Format of the start and end values written into process variables by create and
     * mergeContexts.
     */
    public static final DateTimeFormatter DATETIME_FORMATTER_FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private ProcessService processService;

    @Autowired
    private ActivityFinder activityFinder;

    @Autowired
    private ActivityService activityService;

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private SQLFinder sqlFinder;

    @Autowired
    private VariableFactory variableFactory;

    @Override
    public Class<ProcessData> getPayloadType() {
        return ProcessData.class;
    }

    /**
     * Filters map process definition ids, plus the special key "globalFilters", to maps of
     * variable id to filter value; each configured process is queried separately and its rows are
     * appended to one list.
     */
    @Override
    @Transactional
    public List<Event<ProcessData>> getEvents(LocalDate from, LocalDate to, Object oFilters) {
        // Unchecked cast; a null argument throws NullPointerException at the first filters.get
        // call.
        Map<String, Map<String, Object>> filters = (Map<String, Map<String, Object>>) oFilters;
        List<Event<ProcessData>> events = Lists.newArrayList();
        // With ExactSearch (default true), filter text is used as a pattern with * turned into %;
        // otherwise it is wrapped in % for a substring match.
        boolean exactSearch = SystemProperties.getBoolean("ExactSearch", true);
        configurationService.read().getProcesses().forEach(process -> {
            List<Map<String, Object>> rows = sqlFinder.find(
                    query(from, to, process, filters.get(process.getProcessDefId()), filters.get("globalFilters"),
                            exactSearch));
            // Loaded with an empty context because only the variables' types are needed; one map
            // is shared by all rows of the process so event() does not load it per row.
            Map<String, Variable> variables = getProcessVariables(null, process.getProcessDefId(), null, new HashMap<>(),
                    false);
            // Must run before mapping, so rows repeated once per assigned resource collapse into
            // one event whose resource lists them all.
            removeDuplicates(rows);
            rows.forEach(row -> events.add(event(row, process, variables)));
        });
        return events;
    }

    @Override
    public Event<ProcessData> create(LocalDateTime start, LocalDateTime end, ProcessData processData) {
        String processDefId = processData.getProcessDefId();
        // The package supplies the package id for the definition and is reused to build the typed
        // variables below.
        org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance()
                .getPackageByProcessDefinitionId(processDefId);

        ProcessBuilderDefinition definition = new ProcessBuilderDefinition();
        definition.setPackageId(pack.getId());
        definition.setProcessDefId(processDefId);
        definition.setCreator(SessionUtils.getLoggedUserName());
        definition.setCreatorPassword(SessionUtils.getLoggedUserPassword());
        definition.setAutoStart(true);

        ProcessConfig processConfig = configurationService.read().getProcess(processDefId);

        Map<String, Object> context = Maps.newHashMap();
        // The end value is stored only when the process is configured with an end date variable.
        context.put(processConfig.getStartDateVariableId(), start.format(DATETIME_FORMATTER_FULL));
        if (StringUtils.isNotBlank(processConfig.getEndDateVariableId())) {
            context.put(processConfig.getEndDateVariableId(), end.format(DATETIME_FORMATTER_FULL));
        }

        // Builds the variables from the context, so each string is parsed according to the
        // variable's declared type, such as a DATE end variable holding a date.
        Map<String, Variable> variables = getProcessVariables(pack, processDefId, null, context, false);

        Variable endDateVariable = variables.get(processConfig.getEndDateVariableId());
        // Midnight ends are exclusive, so a date-only end variable is moved back a day before the
        // context is rebuilt from it.
        fixEndDateVariableValue(endDateVariable, end);

        // Each context value is replaced by the variable's typed value rendered back as a String,
        // so the process receives normalized values, including the corrected end date; put on
        // existing keys does not change the key set being iterated.
        for (String variableId : context.keySet()) {
            context.put(variableId,
                    variables.get(variableId).getBasicType().readAs(variables.get(variableId).getValueAsBasicType(), String.class));
        }
        definition.setVariables(context);

        CreateProcessResult result = processService.createProcessWithResult(definition);

        // queryProcess also applies the configured criteria, which is why the new process may not
        // be found.
        SQLBuilder sql = queryProcess(result.getProcessId(), processConfig);
        List<Map<String, Object>> rows = sqlFinder.find(sql);

        if (CollectionUtils.isEmpty(rows)) {
            return null;
        }
        context = rows.get(0);
        // QUERY_PROCESS selects no activityId column, so it is taken from the creation result for
        // ProcessData.
        context.put("activityId", result.getActivityId());

        // A non-empty variables map makes event() reuse it instead of loading the variables again.
        return event(context, processConfig, variables);
    }

    @Override
    @Transactional
    public Event<ProcessData> update(String processId, LocalDateTime start, LocalDateTime end, ProcessData processData) {
        ProcessConfig processConfig = configurationService.read().getProcess(processData.getProcessDefId());
        Activity activity = activityService.getActivity(processId, processData.getActivityId());

        String actionName = processData.getActionName();

        if (StringUtils.isBlank(actionName)) {
            actionName = processConfig.getDDActionName(activity.getActivityDefinitionId());
        }

        // Keys are lowercased and made case-insensitive so the configured variable ids match
        // whatever case the client sent; mergeContexts then keeps only known variables.
        Map<String, Object> context = mergeContexts(ensureInsensitiveKeysMap(processData.getContext()), start,
                end, processConfig);

        if (StringUtils.isBlank(actionName)) {
            activityService.setActivityContext(processId, processData.getActivityId(), context);
            processService.setProcessContext(processId, context);
        } else {
            // "default-button" stands for the activity's default action, which is requested with
            // an empty action name.
            if (actionName.equals("default-button")) {
                actionName = StringUtils.EMPTY;
            }
            if (ActivityState.isOpen(activity.getState())) {
                try {
                    AcceptationDefinition ad = new AcceptationDefinition(processId, processData.getActivityId(),
                            UserContext.current().getUser().getUserName(), actionName);
                    ad.setContextMap(context);
                    // Ownership is ignored so the current user can accept an activity not assigned
                    // to them; validators are skipped only when the payload asks for it.
                    ad.setIgnoreOwnerShip(true);
                    ad.setIgnoreValidators(processData.isIgnoreValidators());
                    activityService.acceptActivity(ad);
                } catch (ValidationException e) {
                    throw new EventException(e.getErrors());
                } catch (Exception e) {
                    // Lower layers may wrap a ValidationException, so the deepest cause is
                    // checked; any other failure is rethrown unchanged.
                    Throwable cause = rootCause(e);
                    if (cause instanceof ValidationException) {
                        throw new EventException(((ValidationException) cause).getErrors());
                    }
                    throw e;
                }
            }
        }

        SQLBuilder sql = queryProcess(processId, processConfig);
        List<Map<String, Object>> rows = sqlFinder.find(sql);

        if (CollectionUtils.isEmpty(rows)) {
            return null;
        }
        context = rows.get(0);
        // After acceptance the process may have moved to another activity; the first opened
        // activity becomes the event's activity, and when none is open the activity id from the
        // request is kept.
        String nextActivityId = getNextActivityId(processId);
        context.put("activityId", nextActivityId != null ? nextActivityId : processData.getActivityId());

        // An empty map makes event() load the variables for the process itself.
        return event(context, processConfig, new HashMap<>());
    }

    /**
     * Looks up the package when none is given; a null activityDefId builds the process-level
     * variables, with values taken from the given context.
     */
    private Map<String, Variable> getProcessVariables(org.enhydra.shark.xpdl.elements.Package pack,
            String processDefId, String activityDefId, Map<String, Object> context, boolean compatibleValuesTypes) {
        if (pack == null) {
            pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
        }
        return variableFactory.createVariables(pack, processDefId, activityDefId, context, compatibleValuesTypes);
    }

    /**
     * Picks the first opened activity in the order the finder returns them; null when the process
     * has none.
     */
    private String getNextActivityId(String processId) {
        List<Activity> activities = activityFinder.findOpenedActivities(processId);
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(0).getActivityId();
    }

    /**
     * Converts one result row into an event: keys become case-insensitive, the processid and id
     * columns are dropped, booleans are normalized, start and end are parsed with date-only values
     * expanded, a missing end falls back to the configured duration, and renderer templates are
     * resolved per view. Any exception, such as a start variable missing from the variables map or
     * an unparsable date, is logged and null is returned.
     */
    private Event<ProcessData> event(Map<String, Object> row, ProcessConfig process,
            Map<String, Variable> variables) {
        try {
            row = ensureInsensitiveKeysMap(row);
            // The map is case-insensitive, so these columns are removed whatever case the database
            // used for the keys.
            row.remove("processid");
            row.remove("id");

            if (variables.isEmpty()) {
                variables = getProcessVariables(null, process.getProcessDefId(), null, new HashMap<>(), false);
            }
            // When a date variable is an array the event cannot be moved by dragging, see
            // allowedDragDrop.
            boolean isStartOrEndDateTabular = variables.get(process.getStartDateVariableId()).isArray() ||
                    (StringUtils.isNotBlank(process.getEndDateVariableId())
                            && variables.get(process.getEndDateVariableId()).isArray());

            // Databases return booleans as "1", "true" and so on; each BOOLEAN column becomes a
            // Boolean, and a missing value becomes false.
            for (Map.Entry<String, Variable> variable : variables.entrySet()) {
                resolveBooleanValues(variable.getValue(), variable.getKey(), row);
            }
            // A date-only start becomes midnight of that day.
            String rawStartDate = startDateToDateTimeIfNecessary((String) row.get(process.getStartDateVariableId()));
            String rawEndDate = "";
            if (process.getEndDateVariableId() != null) {
                // A date-only end becomes midnight of the next day, so the end is exclusive: start
                // and end both on day D give D 00:00 to D+1 00:00, 24 hours.
                rawEndDate = endDateToDateTimeIfNecessary((String) row.get(process.getEndDateVariableId()));
            }

            LocalDateTime start = parseDate(rawStartDate);
            LocalDateTime end = parseDate(rawEndDate);

            // With no end but a configured duration, a 09:00 start and 90 minutes give a 10:30
            // end.
            if (end == null && process.getDurationInMinutes() != null) {
                end = start.plusMinutes(process.getDurationInMinutes());
            }

            boolean allDay = end != null && isAllDay(start, end);

            ProcessData data = ProcessData.create(process, row);

            Map<String, String> renderers = process.getEventRendererTpl();
            return Event.<ProcessData> builder()
                    .id(data.getProcessId())
                    .title(data.getProcessId())
                    .start(start)
                    .end(end)
                    .type(data.getProcessDefId())
                    .allDay(allDay)
                    .options(EventOptions.builder()
                            .startEditable(allowedDragDrop(data, isStartOrEndDateTabular))
                            .durationEditable(false)
                            .color(Color.hex(resolveColor(data.getState(), process)))
                            .borderColor(Color.hex("#444444"))
                            .textColor(Color.hex("#222222"))
                            .renderer(EventRenderer.builder()
                                    .month(RendererTemplateResolver.resolve(renderers.get("month"), start, end,
                                            row))
                                    .week(RendererTemplateResolver.resolve(renderers.get("week"), start, end, row))
                                    .day(RendererTemplateResolver.resolve(renderers.get("day"), start, end, row))
                                    .build())
                            .build())
                    .eventData(data)
                    .build();
        } catch (Exception e) {
            // Row is the case-insensitive copy here, so activityId is found whatever case the
            // column came back in.
            log.error("Cannot create event for activity '{}'", row.get("activityId"), e);
            return null;
        }
    }

    /**
     * Only variables of type BOOLEAN are touched; the key is the variable id, found in the
     * case-insensitive row.
     */
    private void resolveBooleanValues(Variable variable, String key, Map<String, Object> row) {
        if (variable.getType() == Types.BOOLEAN) {
            String booleanValue = String.valueOf(row.get(key));
            row.put(key, "true".equalsIgnoreCase(booleanValue) || "1".equals(booleanValue));
        }
    }

    /**
     * Returns a new map and leaves the input unchanged. Keys that differ only by case collapse
     * into one, and which value survives depends on HashMap iteration order; a null key throws
     * NullPointerException.
     */
    private <T> Map<String, T> ensureInsensitiveKeysMap(Map<String, T> row) {
        Map<String, T> lowercaseRow = new HashMap<>();
        row.forEach((key, value) -> lowercaseRow.put(key.toLowerCase(), value));
        TreeMap<String, T> insensitiveRow = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        insensitiveRow.putAll(lowercaseRow);
        return insensitiveRow;
    }

    /**
     * Needs a start at midnight and a whole-hour span that is a nonzero multiple of 24: 00:00 to
     * the next day's 00:00 gives 24 and is all-day, and a 12-hour span is not. until truncates, so
     * 24 hours 30 minutes also counts as 24.
     */
    private boolean isAllDay(LocalDateTime startDate, LocalDateTime endDate) {
        long hours = startDate.until(endDate, ChronoUnit.HOURS);
        return hours % 24 == 0 && hours != 0 && startDate.getHour() == 0 && startDate.getMinute() == 0;
    }

    /**
     * Time-less values get " 00:00" so dateTimeFormatter parses them as a LocalDateTime; other
     * values, including null, pass through.
     */
    private String startDateToDateTimeIfNecessary(String rawDate) {
        if (isDate(rawDate)) {
            rawDate += " 00:00";
        }
        return rawDate;
    }

    /**
     * Date-only ends are moved one day forward to midnight, matching the exclusive calendar end; a
     * ten-character string that is not yyyy-MM-dd throws DateTimeParseException, which event()
     * catches.
     */
    private String endDateToDateTimeIfNecessary(String rawDate) {
        if (isDate(rawDate)) {
            LocalDate localDate = LocalDate.parse(rawDate, dateFormatter);
            localDate = localDate.plusDays(1);
            return localDate.format(dateFormatter) + " 00:00";
        }
        return rawDate;
    }

    /**
     * Decides by length alone: exactly ten characters is taken as the yyyy-MM-dd shape.
     */
    private boolean isDate(String rawDate) {
        return rawDate != null && rawDate.length() == 10;
    }

    /**
     * True when the configuration names a drag-drop action for the definition of the given
     * activity.
     */
    private boolean hasDDActionName(String processId, String activityId, ProcessConfig processConfig) {
        String activityDefId = activityService.getActivity(processId, activityId).getActivityDefinitionId();
        return StringUtils.isNotBlank(processConfig.getDDActionName(activityDefId));
    }

    /**
     * Movable only when no date variable is an array, the state is unknown or starts with "open",
     * and the process is managed by the calendar; durationEditable is set false separately.
     */
    private boolean allowedDragDrop(ProcessData data, boolean isStartOrEndDateTabular) {
        return !isStartOrEndDateTabular && (
                (data.getState() == null || data.getState().startsWith("open")) &&
                        (data.getManagement() == ProcessConfig.ManagementType.CALENDAR)
                );
    }

    /**
     * Blank yields null so events without an end are allowed; other text not matching the
     * formatter throws.
     */
    private LocalDateTime parseDate(String date) {
        if (StringUtils.isBlank(date)) {
            return null;
        }
        return LocalDateTime.parse(date, dateTimeFormatter);
    }

    /**
     * Any known state not starting with "open" takes the "completed" color, and a null state takes
     * "open"; a color key missing from the config yields null.
     */
    private String resolveColor(String state, ProcessConfig process) {
        if (state != null && !state.startsWith("open")) {
            return process.getColors().get("completed");
        }
        return process.getColors().get("open");
    }

    /**
     * Fills QUERY_ALL: the definition id names the index table, the start variable names the range
     * column, "idx.*" becomes an explicit column list, and the end condition is inserted or
     * blanked. Criteria and then filters are appended as AND clauses whose values go into params,
     * and the range bounds are bound as dateFrom and dateTo using Constants.DATE_FORMATTER.
     */
    private SQLBuilder query(LocalDate from, LocalDate to, ProcessConfig process,
            Map<String, Object> processFilters, Map<String, Object> globalFilters, boolean exactSearch) {
        String query = QUERY_ALL
                .replace("{:processDefId}", process.getProcessDefId())
                .replace("{:startDateVariableId}", process.getStartDateVariableId())
                .replace("idx.*", generateSelectIdxVariablesQueryPart(process, processFilters));

        // With an end variable, a process also matches when its end falls in the range or when it
        // spans the whole range.
        if (StringUtils.isNotBlank(process.getEndDateVariableId())) {
            query = query.replace("{:endDateCondition}", END_DATE_CONDITION
                    .replace("{:endDateVariableId}", process.getEndDateVariableId())
                    .replace("{:startDateVariableId}", process.getStartDateVariableId()));
        } else {
            query = query.replace("{:endDateCondition}", "");
        }

        Map<String, Object> params = Maps.newHashMap();
        query = applyCriteria(query, process.getCriteria(), params, process.getProcessDefId());
        query = applyFilters(query, process.getProcessDefId(), globalFilters, processFilters, params, exactSearch);

        SQLBuilder sql = new SQLBuilder(query);
        setParameters(sql, params);
        sql.setParameter("dateFrom", from.format(Constants.DATE_FORMATTER));
        sql.setParameter("dateTo", to.format(Constants.DATE_FORMATTER));
        return sql;
    }

    /**
     * Builds the select list: processid and id always, non-array index variables, the start and
     * end variables even when they are arrays, and array variables named in a renderer template
     * when a date is an array. With non-array indexes a and b the result is " idx.processid,
     * idx.id as \"id\", idx.a, idx.b"; an index with no matching variable throws
     * NullPointerException.
     */
    private String generateSelectIdxVariablesQueryPart(ProcessConfig process, Map<String, Object> processFilters) {
        if (processFilters == null) {
            processFilters = Maps.newHashMap();
        }
        String processDefId = process.getProcessDefId();
        Map<String, Variable> processVariables = getProcessVariables(null, processDefId, null, processFilters, false);
        List<ProcessIndex> idxVariables = processService.getProcessIndexes(processDefId);
        String startDateId = process.getStartDateVariableId();
        String endDateId = process.getEndDateVariableId();

        boolean isStartOrEndDateTabular = processVariables.get(startDateId).getType().javaType().isArray()
                || (StringUtils.isNotBlank(endDateId) && processVariables.get(endDateId).getType().javaType().isArray());
        String query = idxVariables.stream()
                .filter(variable -> !processVariables.get(variable.getId()).getType().javaType().isArray()
                        || variable.getId().equals(startDateId)
                        || variable.getId().equals(endDateId)
                        || process.getEventRendererTpl().values().stream().anyMatch(
                                value -> value.contains(variable.getId()) && isStartOrEndDateTabular))
                .map(variable -> "idx." + variable.getId())
                .collect(Collectors.joining(", "));
        // Prefixes a comma only when at least one index column was selected, so the list stays
        // valid SQL when there are none.
        if (StringUtils.isNotBlank(query)) {
            query = ", " + query;
        }
        return " idx.processid, idx.id as \"id\"" + query;
    }

    /**
     * Same select list and criteria as the range query, but it finds one process by :processId and
     * applies no filters or dates.
     */
    private SQLBuilder queryProcess(String processId, ProcessConfig process) {
        String query = QUERY_PROCESS.replace("{:processDefId}", process.getProcessDefId()).replace("idx.*",
                generateSelectIdxVariablesQueryPart(process, new HashMap<>()));
        Map<String, Object> params = Maps.newHashMap();
        query = applyCriteria(query, process.getCriteria(), params, process.getProcessDefId());
        SQLBuilder sql = new SQLBuilder(query);
        setParameters(sql, params);
        sql.setParameter("processId", processId);
        return sql;
    }

    /**
     * Appends one clause per configured criterion, with parameters named c_ plus the variable id;
     * text values equal to "{userName}" (spaces ignored) become the logged-in user name, and an
     * unhandled comparator adds nothing. A criterion on an unknown variable throws
     * NullPointerException.
     */
    private String applyCriteria(String query, List<Criteria> criteria, Map<String, Object> params,
            String processDefId) {

        Map<String, Variable> variables = getProcessVariables(null, processDefId, null, new HashMap<>(), false);
        for (Criteria crit : criteria) {
            Variable variable = variables.get(crit.getVariableId());
            List<Object> values = isTextVariable(variable.getType())
                    ? replaceContextVariables(crit.getValues())
                    : crit.getValues();
            switch (crit.getComparator()) {
                case EQ:
                    query += in(crit.getVariableId(), values, params);
                    break;
                case NOTEQ:
                    query += notin(crit.getVariableId(), values, params);
                    break;
                case LIKE:
                    query += like(crit.getVariableId(), values, params, processDefId, variable.getType(), false,
                            true);
                    break;
                case NOTLIKE:
                    query += like(crit.getVariableId(), values, params, processDefId, variable.getType(), true,
                            true);
                    break;
                case ILIKE:
                    query += like(crit.getVariableId(), values, params, processDefId, variable.getType(), false,
                            false);
                    break;
                case NOTILIKE:
                    query += like(crit.getVariableId(), values, params, processDefId, variable.getType(), true,
                            false);
                    break;
                default:
                    break;
            }
        }
        return query;
    }

    /**
     * Global filters are mapped to this process's variable through the configuration and are added
     * only where no process filter already exists; they go into the given per-process map. Each
     * non-blank filter then adds a clause chosen by the variable type, with f_ parameters.
     */
    private String applyFilters(String query, String processDefId, Map<String, Object> globalFilters,
            Map<String, Object> processFilters, Map<String, Object> params, boolean exactSearch) {
        if (processFilters == null) {
            processFilters = Maps.newHashMap();
        }
        if (globalFilters != null) {
            for (String key : globalFilters.keySet()) {
                String variableId = configurationService.read().getFilterForProcess(key, processDefId);
                if (StringUtils.isNotBlank(variableId) && !processFilters.containsKey(variableId)) {
                    processFilters.put(variableId, globalFilters.get(key));
                }
            }
        }

        if (processFilters != null) {
            // Variables are built with the filter values as context, so getValue and
            // getValueAsPmidxType return the parsed, typed filter value.
            Map<String, Variable> variables = getProcessVariables(null, processDefId, null, processFilters, false);
            for (Map.Entry<String, Object> filter : processFilters.entrySet()) {
                String key = filter.getKey();
                Object filterValue = filter.getValue();
                if (filterValue != null && StringUtils.isNotBlank(filterValue.toString())) {
                    Variable variable = variables.get(key);
                    if (variable.getType() == Types.STRING) {
                        query += ilike(key, (String) variable.getValueAsPmidxType(), params, exactSearch);
                    } else if (variable.getType() == Types.STRING_ARRAY) {
                        // Array values are joined with ";" so ilike turns each element into one OR
                        // alternative.
                        query += ilike(key, Arrays.asList((String[]) variable.getValue()).stream().collect(Collectors.joining(";")), params,
                                exactSearch);
                    } else if (variable.getType() == Types.BOOLEAN) {
                        // The database's own boolean literal is compared, since the index column's
                        // boolean form varies by database.
                        String value = NativeDatabase.getImplementation().getBooleanValue((Boolean) variable.getValue());
                        query += eq(key, value, params);
                    } else if (variable.isArray()) {
                        query += arrayEq(key, filterValue, params);
                    } else {
                        query += eq(key, variable.getValueAsPmidxType(), params);
                    }
                }
            }
        }
        return query;
    }

    /**
     * Applies the {userName} substitution to each value, turning all of them into Strings.
     */
    private List<Object> replaceContextVariables(List<Object> variables) {
        return variables.stream()
                .map(value -> replaceContextVariable(value.toString()))
                .collect(Collectors.toList());
    }

    private String replaceContextVariable(String variable) {
        if (variable.replaceAll("\\s+", "").equals("{userName}")) {
            return SessionUtils.getLoggedUserName();
        } else {
            return variable;
        }
    }

    /**
     * Builds one group of alternatives per criterion: LIKE joins them with OR and NOT LIKE with
     * AND, and case-insensitive forms compare upper(column) with uppercased values. Values [a*, b]
     * with ExactSearch on give " and ( k like :c_k0  or  k like :c_k1 )" with c_k0="a%" and
     * c_k1="b". An empty list or a non-text variable adds nothing.
     */
    private String like(String key, List<Object> values, Map<String, Object> params, String processDefId, Type variableType,
            boolean isNotLike, boolean isCaseSensitive) {
        String connector = isNotLike ? " and " : " or ";
        String operator = isNotLike ? "not like" : "like";
        boolean exactSearch = SystemProperties.getBoolean("ExactSearch", true);
        if (CollectionUtils.isNotEmpty(values) && isTextVariable(variableType)) {

            String query = " and (";

            for (int i = 0; i < values.size(); i++) {
                String value = isCaseSensitive ? values.get(i).toString() : values.get(i).toString().toUpperCase();
                String queryPart = isCaseSensitive ? " " + key + " " : " upper(" + key + ") ";
                query += queryPart + operator + " :c_" + key + i + " ";
                params.put("c_" + key + i, resolvedIlikeValue(value, exactSearch));
                if (i < values.size() - 1) {
                    query += connector;
                }
            }
            return query + ")";
        } else {
            return "";
        }
    }

    private boolean isTextVariable(Type type) {
        return type == Types.STRING || type == Types.STRING_ARRAY;
    }

    /**
     * List values are bound with setParameterList so an IN (...) placeholder expands to one bind
     * per element.
     */
    private void setParameters(SQLBuilder sql, Map<String, Object> params) {
        for (String pkey : params.keySet()) {
            if (params.get(pkey) instanceof List) {
                sql.setParameterList(pkey, (List) params.get(pkey));
            } else {
                sql.setParameter(pkey, params.get(pkey));
            }
        }
    }

    /**
     * The whole list is bound under one name c_<key> and expanded by setParameterList.
     */
    private String in(String key, List<Object> values, Map<String, Object> params) {
        if (CollectionUtils.isNotEmpty(values)) {
            params.put("c_" + key, values);
            return " and " + key + " in (:c_" + key + ")";
        } else {
            return "";
        }
    }

    /**
     * Oracle stores '' as null, so it is handled there: a lone empty value becomes "is not null",
     * blanks mixed with other values are removed and nulls excluded, and otherwise nulls are kept
     * explicitly with "is null or". On other databases a plain NOT IN drops rows whose column is
     * null, because comparing null yields unknown.
     */
    private String notin(String key, List<Object> values, Map<String, Object> params) {
        if (CollectionUtils.isNotEmpty(values)) {
            if (NativeSqlUtils.getDatabaseType().equals(DatabaseType.Oracle)) {
                if (values.size() == 1 && values.contains(StringUtils.EMPTY)) {
                    return " and " + key + " is not null ";
                } else {
                    if (values.contains(StringUtils.EMPTY)) {
                        values.removeIf(value -> StringUtils.isBlank(value.toString()));
                        params.put("c_" + key, values);
                        return " and (" + key + " is not null and " + key + " not in (:c_" + key + "))";
                    } else {
                        params.put("c_" + key, values);
                        return " and (" + key + " is null or " + key + " not in (:c_" + key + "))";
                    }
                }
            } else {
                params.put("c_" + key, values);
                return " and " + key + " not in (:c_" + key + ")";
            }
        } else {
            return "";
        }
    }

    /**
     * Each ";"-separated part becomes an OR alternative compared with upper(idx.key); "ab;c*" with
     * ExactSearch on binds f_k0="AB" and f_k1="C%".
     */
    private String ilike(String key, String value, Map<String, Object> params, boolean exactSearch) {
        if (StringUtils.isNotBlank(value)) {
            String[] values = value.split(";");
            String query = " and (";
            for (int i = 0; i < values.length; i++) {
                query += " upper(idx." + key + ") like :f_" + key + i + " ";
                params.put("f_" + key + i, resolvedIlikeValue(values[i].toUpperCase(), exactSearch));
                if (i < values.length - 1) {
                    query += " or ";
                }
            }
            return query + ")";
        } else {
            return "";
        }
    }

    /**
     * Exact search only turns * into %, so "ab" matches just "ab"; otherwise "ab" becomes "%ab%",
     * and any * is kept as a literal character.
     */
    private String resolvedIlikeValue(String value, boolean exactSearch) {
        if (exactSearch) {
            return value.replace("*", "%");
        } else {
            return "%" + value + "%";
        }
    }

    /**
     * A null value adds no clause and no parameter.
     */
    private String eq(String key, Object value, Map<String, Object> params) {
        if (value != null) {
            params.put("f_" + key, value);
            return " and idx." + key + " = :f_" + key + " ";
        } else {
            return "";
        }
    }

    /**
     * Splits the filter text on ";" and requires the column to equal any part: "x;y" gives " and (
     * k = :f_k0  or  k = :f_k1 )".
     */
    private String arrayEq(String key, Object value, Map<String, Object> params) {
        if (value != null) {
            String[] values = value.toString().split(";");
            String query = "";
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    query += " " + key + " = :f_" + key + i + " ";
                    params.put("f_" + key + i, values[i]);
                    if (i < values.length - 1) {
                        query += " or ";
                    }
                }
            }
            if (StringUtils.isNotBlank(query)) {
                return " and ( " + query + ")";
            }
        }

        return "";
    }

    /**
     * Writes the formatted start and end into the given context, builds typed variables from the
     * procId and activityId entries, corrects a date-only end, and returns only the entries that
     * match a variable. Each kept entry is keyed by the variable's own id, whatever case the
     * context key had, and holds its basic-type value.
     */
    private Map<String, Object> mergeContexts(Map<String, Object> pmidxContext, LocalDateTime start,
            LocalDateTime end, ProcessConfig processConfig) {
        pmidxContext.put(processConfig.getStartDateVariableId(), start.format(ProcessesEventService.DATETIME_FORMATTER_FULL));
        if (StringUtils.isNotBlank(processConfig.getEndDateVariableId()) && end != null) {
            pmidxContext.put(processConfig.getEndDateVariableId(), end.format(ProcessesEventService.DATETIME_FORMATTER_FULL));
        }

        // Wrapped case-insensitively because the context keys were lowercased by the caller.
        Map<String, Variable> variables = ensureInsensitiveKeysMap(variableFactory.createVariables(
                (String) pmidxContext.get("procId"), (String) pmidxContext.get("activityId"), pmidxContext, false));

        // defaultString avoids a null key, which the case-insensitive TreeMap comparator would
        // reject with NullPointerException.
        Variable endDateVariable = variables.get(StringUtils.defaultString(processConfig.getEndDateVariableId()));
        fixEndDateVariableValue(endDateVariable, end);

        Map<String, Object> mergedContext = Maps.newHashMap();

        pmidxContext.forEach((variableId, value) -> {
            Variable variable = variables.get(variableId);
            if (variable != null) {
                mergedContext.put(variable.getId(), variable.getValueAsBasicType());
            }
        });

        return mergedContext;
    }

    /**
     * Pairs with endDateToDateTimeIfNecessary: an end at midnight of day D+1 stores D, the last
     * day covered, and an end with any nonzero time part leaves the date unchanged. DATE variables
     * are read as Joda LocalDate values.
     */
    private void fixEndDateVariableValue(Variable endDateVariable, LocalDateTime end) {
        // Date-only end variable: move it to the day before if the end time is 00:00:00.
        if (endDateVariable == null || endDateVariable.getType() != Types.DATE || end == null) {
            return;
        }
        org.joda.time.LocalDate date = (org.joda.time.LocalDate) endDateVariable.getValue();
        if (date == null) {
            return;
        }
        if (end.getHour() == 0 && end.getMinute() == 0 && end.getSecond() == 0) {
            endDateVariable.setValue(date.minusDays(1));
        }
    }

    /**
     * Follows getCause to the deepest throwable; returns the argument itself when it has no cause.
     */
    private Throwable rootCause(Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return throwable;
    }

    /**
     * The assignments left join yields one row per resource, so rows sharing an id are reduced to
     * the first. Each matching row with a different resource gets the duplicate's resource
     * appended after ";". Rows with id 5 and resources u1, u2, u3 become one row with resource
     * "u1;u2;u3"; the duplicates are also updated, then removed.
     */
    private void removeDuplicates(List<Map<String, Object>> rows) {
        List<BigInteger> ids = new ArrayList<>();
        List<Map<String, Object>> duplicateRows = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            BigInteger id = getIdAsBigInt(row.get("id"));
            if (!ids.contains(id)) {
                ids.add(id);
            } else {
                duplicateRows.add(row);
            }
        }
        for (Map<String, Object> duplicateRow : duplicateRows) {
            rows.stream()
                    .filter(row -> row.get("id").equals(duplicateRow.get("id")) && !row.get("resource")
                            .equals(duplicateRow.get("resource")))
                    .forEach(row -> row.put("resource", row.get("resource").toString().concat(";" + duplicateRow.get("resource"))));
        }

        rows.removeAll(duplicateRows);
    }

    /**
     * The id column's Java type depends on the database: BigInteger on PostgreSQL, Integer on
     * MSSQL and BigDecimal on Oracle; any other database throws ClassCastException.
     */
    private BigInteger getIdAsBigInt(Object id) {
        BigInteger result = BigInteger.ZERO;
        switch (NativeSqlUtils.getDatabaseType()) {
            case PostgreSQL:
                result = (BigInteger) id;
                break;
            case MSSQL:
                result = BigInteger.valueOf((Integer) id);
                break;
            case Oracle:
                result = ((BigDecimal) id).toBigInteger();
                break;
            default:
                throw new ClassCastException();
        }

        return result;
    }

    /**
     * Oracle treats '' as null, so "not empty" is tested with is not null there and with <> ''
     * elsewhere. The query strings below read this value in their own static initializers, so it
     * must stay declared before them.
     */
    private static final String emptyValueClause =
            NativeSqlUtils.getDatabaseType().equals(DatabaseType.Oracle) ? " is not null " : " <> '' ";

    /**
     * Keeps only the joined activity with the highest object id in the process among those meeting
     * the same state and resource condition as the main query, so each process yields one activity
     * row per assignment.
     */
    private static final String LAST_ACTIVITY_QUERY =
            "a." + NativeDatabase.getSharkObjectIdColumnName() + " in "
                    + "( select max(a1." + NativeDatabase.getSharkObjectIdColumnName() + ") from activities a1"
                    + " where processid = idx.processid and "
                    + "(a1.state <> 1000007 or a1.resourceid " + emptyValueClause + ") )";

    /**
     * Placeholders {:processDefId}, {:startDateVariableId} and {:endDateCondition} are replaced by
     * query(), and the literal "idx.*" is swapped for the explicit column list; quoted aliases
     * keep their case in the returned row maps. Binds :dateFrom and :dateTo.
     */
    private static final String QUERY_ALL = "select distinct "
            + "p.id as \"procId\", ps.name as \"processState\", "
            + "a.id as \"activityId\", ast.resourceid as \"resource\", idx.* "
            + "from pm_idx_{:processDefId} idx "
            + "join processes p on (p.id = idx.processid) "
            + "join processstates ps on (p.state = ps." + NativeDatabase.getSharkObjectIdColumnName() + ") "
            + "join activities a on (a.process = p." + NativeDatabase.getSharkObjectIdColumnName() + ") "
            + "left join assignmentstable ast on (ast.activity = a." + NativeDatabase.getSharkObjectIdColumnName() + ") "
            + "where (a.state <> 1000007 or a.resourceid " + emptyValueClause + ") "
            + "and ( "
            + "(idx.{:startDateVariableId} >= :dateFrom and idx.{:startDateVariableId} <= :dateTo) "
            + "{:endDateCondition} "
            + ") and " + LAST_ACTIVITY_QUERY;

    /**
     * Added after the start-in-range test: the end falls in the range, or start and end enclose
     * it; the caller fills both variable placeholders before inserting it.
     */
    private static final String END_DATE_CONDITION =
            "or (idx.{:endDateVariableId} >= :dateFrom and idx.{:endDateVariableId} <= :dateTo) "
                    + "or (idx.{:startDateVariableId} <= :dateFrom and idx.{:endDateVariableId} >= :dateTo)";

    /**
     * Like QUERY_ALL but for one process bound by :processId, with no date range and no activityId
     * column, which create and update add from their own results.
     */
    private static final String QUERY_PROCESS = "select distinct "
            + "p.id as \"procId\", ps.name as \"processState\", "
            + "ast.resourceid as \"resource\", idx.* "
            + "from pm_idx_{:processDefId} idx "
            + "join processes p on (p.id = idx.processid) "
            + "join processstates ps on (p.state = ps." + NativeDatabase.getSharkObjectIdColumnName() + ") "
            + "join activities a on (a.process = p." + NativeDatabase.getSharkObjectIdColumnName() + ") "
            + "left join assignmentstable ast on (ast.activity = a." + NativeDatabase.getSharkObjectIdColumnName() + ") "
            + "where (a.state <> 1000007 or a.resourceid " + emptyValueClause + ") "
            + "and idx.processid = :processId and " + LAST_ACTIVITY_QUERY;

}
