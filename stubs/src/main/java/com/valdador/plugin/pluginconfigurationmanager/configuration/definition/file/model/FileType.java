// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model;

/**
 * Stand-in for the host platform: the kinds of configuration file; the name is the file's
 * extension.
 */
public enum FileType {
    JSON
}
