// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in host: a plug-in's descriptor, the resource plugin.json at the root of the plug-in.
 */
@Data
public class PluginDescriptor {
    private String key;
    /** Packages scanned for the plug-in's beans; only the plug-in's own classes are taken. */
    private String[] packages;
    private String hook;
    /** Liquibase changelog run against the host database at start. */
    private String changelog;
    /** The MVC module: serve the plug-in's controllers under /plugin/{key}/. */
    private boolean mvc;
    /** Module types the plug-in provides: type name to its ModuleSupport class. */
    private Map<String, String> moduleTypes = new HashMap<>();
    /** Modules: their attributes, with type and key. */
    private List<Map<String, String>> modules = new ArrayList<>();
    /** Menu entries: label, link and the class of a ConditionSupport bean that guards it. */
    private List<Map<String, String>> menu = new ArrayList<>();
}
