// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.plusmpm.util.plugin;

/**
 * Stand-in for the host platform: a plug-in's configuration cannot be read.
 */
public class ConfigurationReadException extends Exception {
    public ConfigurationReadException(String message) {
        super(message);
    }
}
