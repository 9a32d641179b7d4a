// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.administration.configuration;

/**
 * Stand-in for the host platform: system properties, here the JVM's (-DName=value).
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
