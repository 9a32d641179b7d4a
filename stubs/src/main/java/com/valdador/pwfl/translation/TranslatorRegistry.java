// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.translation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: one translator per plug-in key.
 */
@Component
public class TranslatorRegistry {

    private final Map<String, Translator> translators = new ConcurrentHashMap<>();

    public Translator get(String pluginKey) {
        return translators.computeIfAbsent(pluginKey, Translator::new);
    }
}
