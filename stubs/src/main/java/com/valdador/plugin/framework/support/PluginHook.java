// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework.support;

import com.valdador.plugin.framework.PluginsException;

/**
 * Stand-in for the host platform: called when its plug-in starts and stops.
 */
public interface PluginHook {
    void start() throws PluginsException;

    void stop() throws PluginsException;
}
