/*
 * Holds one process's calendar settings, with accessors generated by Lombok; the action-name,
 * filter and criteria lists start empty, so code can iterate them before anything is set.
 */
package com.valdador.calendar.processes.config;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ProcessConfig {

    private String processDefId;
    private String processDefName;
    private List<DDActionName> ddActionNames = Lists.newArrayList();
    private String startDateVariableId;
    private String endDateVariableId;
    private Integer durationInMinutes;
    private ManagementType management;
    private Map<String, String> colors;
    private Map<String, String> eventRendererTpl;
    private List<String> tooltipVariables;
    private CreateRestrictions createRestrictions;
    private List<Filter> filters = Lists.newArrayList();
    private List<Criteria> criteria = Lists.newArrayList();

    /**
     * Scans ddActionNames in order and returns the action name of the first entry whose activity
     * id equals the argument, or null if none match; a null argument throws NullPointerException
     * because equals is called on it.
     */
    public String getDDActionName(String activityDefId) {
        for (DDActionName ddActionName : ddActionNames) {
            if (activityDefId.equals(ddActionName.getActivityDefId())) {
                return ddActionName.getActionName();
            }
        }
        return null;
    }

    public enum ManagementType {
        CALENDAR, SYSTEM, DISABLED
    }

}
