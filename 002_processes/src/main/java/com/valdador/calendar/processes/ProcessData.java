/*
 * Carries one calendar process instance between the calendar and the workflow: create takes the
 * configured process definition and start/end variable ids from a ProcessConfig and reads the
 * instance ids, state and resource list from a context map. The same map is kept whole as context,
 * and view-only mode is derived from the logged-in user.
 */
package com.valdador.calendar.processes;

import com.valdador.calendar.processes.config.ProcessConfig;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.Arrays;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ProcessData {
    private String processDefId;
    private String processId;
    private String activityId;
    private String state;
    private ProcessConfig.ManagementType management;
    private String startVariableId;
    private String endVariableId;
    private Map<String, Object> context;
    private String actionName;
    private boolean onlyView;
    private boolean ignoreValidators;

    /**
     * Context values for procid, activityid and processstate must be Strings or the casts fail;
     * validators always start enabled.
     */
    public static ProcessData create(ProcessConfig config, Map<String, Object> context) {
        return builder()
                .processDefId(config.getProcessDefId())
                .processId((String) context.get("procid"))
                .activityId((String) context.get("activityid"))
                .state((String) context.get("processstate"))
                .startVariableId(config.getStartDateVariableId())
                .endVariableId(config.getEndDateVariableId())
                .management(config.getManagement())
                .onlyView(isOnlyView(context.get("resource")))
                .ignoreValidators(false)
                .context(context)
                .build();
    }

    /**
     * Resource is a ";"-separated list compared exactly (no trimming) with the logged user name,
     * e.g. "u1;u2" with user u2 gives false (editable); a missing resource means view-only.
     */
    private static boolean isOnlyView(Object resource) {
        if (resource == null) {
            return true;
        }
        return !Arrays.asList(resource.toString().split(";"))
                .stream()
                .anyMatch(resourceId -> resourceId.equals(SessionUtils.getLoggedUserName()));
    }
}
