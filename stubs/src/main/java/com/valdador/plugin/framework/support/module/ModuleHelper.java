// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework.support.module;

import java.util.Map;

/**
 * Stand-in for the host platform: reads a module definition.
 */
public final class ModuleHelper {

    private ModuleHelper() {
    }

    public static String getAttribute(String name, Map<String, String> definition) {
        return definition.get(name);
    }
}
