/*
 * Pairs an activity definition id with an action name.
 */
package com.valdador.calendar.processes.config;

import lombok.Data;

@Data
public class DDActionName {
    private String activityDefId;
    private String actionName;
}
