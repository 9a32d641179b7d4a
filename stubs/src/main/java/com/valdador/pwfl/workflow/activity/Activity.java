// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.activity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: an activity of a process; its state is the state's name, such
 * as open.running.
 */
@Getter
@RequiredArgsConstructor
public class Activity {
    private final String activityId;
    private final String activityDefinitionId;
    private final String state;
}
