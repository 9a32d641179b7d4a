// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework.support;

/**
 * Stand-in for the host platform: a condition that guards a menu entry.
 */
public abstract class ConditionSupport {
    public abstract boolean isFulfilled();
}
