// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.form.validator.error.ValidationException;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Stand-in for the host platform: moves processes along their activity definitions. Each activity
 * definition has one action, which leads to its next activity, or completes the process when it
 * has none, and lists the variables that must be filled to accept it (its validator).
 */
@Service
public class ActivityService {

    @Autowired
    private ActivityFinder activityFinder;
    @Autowired
    private ProcessService processService;

    public Activity getActivity(String processId, String activityId) {
        return activityFinder.find("a.processid = ? and a.id = ?", processId, activityId).stream().findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No activity [" + activityId + "] in process [" + processId + "]"));
    }

    public void setActivityContext(String processId, String activityId, Map<String, Object> context) {
        processService.setProcessContext(processId, context);
    }

    public void acceptActivity(AcceptationDefinition acceptation) {
        String processId = acceptation.getProcessId();
        Activity activity = getActivity(processId, acceptation.getActivityId());
        JdbcTemplate jdbc = new JdbcTemplate(DataSourceFactory.getDataSource());
        if (!ActivityState.isOpen(activity.getState())) {
            throw new IllegalStateException("Activity [" + activity.getActivityId() + "] is not open");
        }
        if (!acceptation.isIgnoreOwnerShip() && jdbc.queryForObject("select count(*) from assignmentstable ast "
                        + "join activities a on a.oid = ast.activity where a.id = ? and ast.resourceid = ?",
                Integer.class, activity.getActivityId(), acceptation.getUserName()) == 0) {
            throw new IllegalStateException("Activity [" + activity.getActivityId() + "] is not assigned to "
                    + acceptation.getUserName());
        }
        String processDefId = processService.processDefId(processId);
        Map<String, Object> definition = jdbc.queryForMap(
                "select action, nextid, required from activitydefinitions where processdefid = ? and id = ?",
                processDefId, activity.getActivityDefinitionId());
        if (StringUtils.hasText(acceptation.getActionName()) && !acceptation.getActionName().equals(definition.get("action"))) {
            throw new IllegalArgumentException("Activity [" + activity.getActivityId() + "] has no action ["
                    + acceptation.getActionName() + "]");
        }
        Map<String, Object> context = acceptation.getContextMap() == null ? Collections.emptyMap() : acceptation.getContextMap();
        if (!acceptation.isIgnoreValidators()) {
            Map<String, Object> values = jdbc.queryForMap("select * from pm_idx_" + processDefId + " where processid = ?", processId);
            values.putAll(context);
            List<String> errors = Arrays.stream(Objects.toString(definition.get("required"), "").split(";"))
                    .filter(variableId -> !variableId.isEmpty() && !StringUtils.hasText(Objects.toString(values.get(variableId), "")))
                    .map(variableId -> variableId + " is required")
                    .collect(Collectors.toList());
            if (!errors.isEmpty()) {
                throw new ValidationException(errors);
            }
        }
        processService.setProcessContext(processId, context);
        jdbc.update("update activities set state = ? where id = ?", ActivityState.CLOSED, activity.getActivityId());
        if (definition.get("nextid") != null) {
            processService.openActivity(processId, (String) definition.get("nextid"), acceptation.getUserName());
        } else {
            jdbc.update("update processes set state = ? where id = ?", ProcessService.COMPLETED, processId);
        }
    }
}
