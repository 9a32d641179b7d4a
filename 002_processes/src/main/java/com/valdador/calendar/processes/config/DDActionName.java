package com.valdador.calendar.processes.config;

import lombok.Data;

/**
 * Links an activity definition id to an action name. A field absent from the JSON stays null.
 */
@Data
public class DDActionName {
    private String activityDefId;
    private String actionName;

    public String getActivityDefId() {
        return activityDefId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActivityDefId(String activityDefId) {
        this.activityDefId = activityDefId;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
