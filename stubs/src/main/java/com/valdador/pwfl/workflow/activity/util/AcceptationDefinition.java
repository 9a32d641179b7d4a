// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.activity.util;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Stand-in for the host platform: what an activity is accepted with. An empty action name takes
 * the activity's own action.
 */
@Getter
@Setter
@RequiredArgsConstructor
public class AcceptationDefinition {
    private final String processId;
    private final String activityId;
    private final String userName;
    private final String actionName;
    private Map<String, Object> contextMap;
    private boolean ignoreOwnerShip;
    private boolean ignoreValidators;
}
