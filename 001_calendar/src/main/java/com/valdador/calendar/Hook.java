/*
 * Plugin lifecycle hook that, on start, asks the injected WebScripts to initialise the "calendar"
 * fragment; stop does nothing.
 */
package com.valdador.calendar;

import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.support.PluginHook;
import com.valdador.pwfl.web.ui.WebScripts;

import org.springframework.beans.factory.annotation.Autowired;

public class Hook implements PluginHook {
    @Autowired
    private WebScripts webScripts;

    @Override
    public void start() throws PluginsException {
        // Spring must inject webScripts before start runs, or this call meets a null field.
        webScripts.initFragment("calendar");
    }

    @Override
    public void stop() throws PluginsException {
    }
}
