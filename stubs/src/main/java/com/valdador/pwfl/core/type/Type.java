// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.core.type;

/**
 * Stand-in for the host platform: the type of a process variable.
 */
public interface Type {
    Class<?> javaType();

    /**
     * The value as the given class; as String, in the form stored in the host database.
     */
    <T> T readAs(Object value, Class<T> target);
}
