// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework;

/**
 * Stand-in for the host platform: a plug-in failed to start or to run.
 */
public class PluginsException extends RuntimeException {
    public PluginsException(String message) {
        super(message);
    }

    public PluginsException(String message, Throwable cause) {
        super(message, cause);
    }
}
