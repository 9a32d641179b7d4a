// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework.support.module;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginsException;

import java.util.Map;

import lombok.Getter;

/**
 * Stand-in for the host platform: base of a module type. The host sets the declaring plug-in and
 * the module's definition (its attributes in the descriptor), then enables it.
 */
@Getter
public abstract class ModuleSupport<T> implements Module<T> {

    private Plugin plugin;
    private Map<String, String> definition;
    private ModuleKey key;

    public void init(Plugin plugin, Map<String, String> definition) throws PluginsException {
        this.plugin = plugin;
        this.definition = definition;
        this.key = new ModuleKey(plugin.getKey(), ModuleHelper.getAttribute("key", definition));
        initModule();
    }

    protected void initModule() throws PluginsException {
    }

    public void enable() throws PluginsException {
    }

    @Getter
    public static class ModuleKey {
        private final String completeKey;

        ModuleKey(String pluginKey, String moduleKey) {
            this.completeKey = pluginKey + ":" + moduleKey;
        }
    }
}
