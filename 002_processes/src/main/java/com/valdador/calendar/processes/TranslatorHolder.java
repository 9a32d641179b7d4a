/*
 * Gives access to this plugin's Translator, looked up from the registry by a fixed plugin key on
 * every call rather than cached.
 */
package com.valdador.calendar.processes;

import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.TranslatorRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TranslatorHolder {

    private TranslatorRegistry registry;

    @Autowired
    public TranslatorHolder(TranslatorRegistry registry) {
        this.registry = registry;
    }

    public Translator get() {
        return registry.get("com.valdador.plugin-processes-calendar");
    }
}
