// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: the enabled modules of all plug-ins.
 */
@Component
public class ModuleAccessor {

    private final List<Module<?>> modules = new CopyOnWriteArrayList<>();

    public void add(Module<?> module) {
        modules.add(module);
    }

    /**
     * The modules whose object is of the given type.
     */
    @SuppressWarnings("unchecked")
    public <T> List<Module<T>> getModules(Class<T> type) {
        return modules.stream()
                .filter(module -> type.isInstance(module.getObject()))
                .map(module -> (Module<T>) module)
                .collect(Collectors.toList());
    }
}
