/*
 * Liquibase custom change that seeds the plugin's JSON "config" file only when none exists under
 * the plugin key: it creates the file and saves default content into it. The configuration file
 * service and the plugin are taken from a static Spring context holder, not injected. Defaults
 * come from a file under the plusworkflow.home directory, or from the classpath copy if that file
 * is missing. The validation, confirmation and setup hooks do nothing.
 */
package com.valdador.calendar.processes.upgrade;

import com.valdador.calendar.processes.util.CalendarProcessesSpringContext;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class CreateCalendarProcessesConfigCustomChange implements CustomTaskChange {

    @Override
    public void execute(Database db) {
        ConfigurationFileService configurationFileService = CalendarProcessesSpringContext.getBean(ConfigurationFileService.class);
        Plugin plugin = CalendarProcessesSpringContext.getBean(Plugin.class);
        
        // The existence check means a config that is already stored is never overwritten when the
        // change runs again.
        if (!configurationFileService.doesFileExist(plugin.getKey(), "config")) {
            configurationFileService.createFile(plugin.getKey(), "config", FileType.JSON);
            String config = getDefaultConfig();
            // Saved as UTF-8 bytes, the same encoding used to read the defaults.
            configurationFileService.saveFile(plugin.getKey(), "config", new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
        }
    }
    
    /**
     * Lets any IOException from reading propagate unchecked, so a read failure aborts execute
     * before anything is saved.
     */
    @SneakyThrows
    private String getDefaultConfig() {
        // If plusworkflow.home is unset, the path becomes
        // "null/data/processes-calendar-plugin/configuration.json", which normally does not exist,
        // so the classpath copy is used.
        Resource resource = new FileSystemResource(System.getProperty("plusworkflow.home") + "/data/processes-calendar-plugin/configuration.json");
        // Fall back to the configuration bundled with the plugin
        if (!resource.exists()) {
            ClassLoader classLoader = getClass().getClassLoader();
            try (InputStream in = classLoader.getResourceAsStream("configuration.json")) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        }
        try (InputStream in = resource.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
    
    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }

    @Override
    public String getConfirmationMessage() {
        return null;
    }

    @Override
    public void setUp() throws SetupException {
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
    }

}
