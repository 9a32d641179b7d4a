// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.process.util;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the host platform: a started process and its first activity.
 */
@Getter
@RequiredArgsConstructor
public class CreateProcessResult {
    private final String processId;
    private final String activityId;
}
