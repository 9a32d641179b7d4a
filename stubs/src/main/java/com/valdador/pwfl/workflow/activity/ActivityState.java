// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.activity;

/**
 * Stand-in for the host platform: activity states, stored by number in activities.state and
 * named in activitystates.
 */
public final class ActivityState {

    public static final long OPEN = 1000001;
    public static final long CLOSED = 1000007;

    private ActivityState() {
    }

    public static boolean isOpen(String state) {
        return state != null && state.startsWith("open");
    }
}
