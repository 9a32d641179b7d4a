package com.plusmpm.util.plugin;

/**
 * Stand-in for the host platform: a plug-in's configuration cannot be read.
 */
public class ConfigurationReadException extends Exception {
    public ConfigurationReadException(String message) {
        super(message);
    }
}
