/*
 * Loads the plugin's calendar configuration file, stored under the plugin key and the id "config",
 * and maps its JSON onto a Configuration. getRawJson reads the file as UTF-8 and yields an empty
 * string when the file does not exist; readCalendarConfig replaces blank text with an empty JSON
 * object so the field defaults stay in place. The file is read and parsed again on every call.
 */
package com.valdador.calendar.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.content.exception.NoSuchConfigurationException;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationService {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationService.class);
    public static final String CONFIGURATION_READABLE_ID = "config";
    private static final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ConfigurationFileService configurationFileService;
    @Autowired
    private Plugin plugin;

    /**
     * Parse errors are rethrown unchecked through SneakyThrows.
     */
    @SneakyThrows
    public Configuration readCalendarConfig() {
        String config = getRawJson();

        if (StringUtils.isBlank(config)) {
            config = "{}";
        }

        return mapper.readValue(config, Configuration.class);
    }

    @SneakyThrows
    private String getRawJson() {
        try (InputStream in = configurationFileService.readFile(plugin.getKey(), CONFIGURATION_READABLE_ID)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (NoSuchConfigurationException e) {
            log.warn("Configuration file does not exist");
        }

        return "";
    }
}
