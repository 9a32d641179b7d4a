// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework;

/**
 * Stand-in for the host platform: an enabled module of a plug-in and the object it provides.
 */
public interface Module<T> {
    T getObject();
}
