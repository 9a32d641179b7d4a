// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.content.exception;

/**
 * Stand-in for the host platform: the configuration store has no such file.
 */
public class NoSuchConfigurationException extends RuntimeException {
    public NoSuchConfigurationException(String pluginKey, String id) {
        super("No configuration file [" + id + "] of plug-in [" + pluginKey + "]");
    }
}
