/*
 * Loads the plugin's JSON configuration and enriches it with workflow data. read parses the stored
 * file with a mapper whose Filter deserializer accepts plain strings, resolves each global
 * filter's type from the workflow variables it maps to, then gives every process its XPDL
 * definition name and every process filter its XPDL data-field name and type. A missing or blank
 * file is parsed as "{}".
 */
package com.valdador.calendar.processes.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.plusmpm.parser.wrapper.XpdlKey;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.content.exception.NoSuchConfigurationException;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationService  {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationService.class);

    public static final String CONFIGURATION_READABLE_ID = "config";
    /**
     * Built once in the constructor with FilterDeserializer registered, so every read uses the
     * same Filter handling.
     */
    private final ObjectMapper mapper;

    private ConfigurationFileService configurationFileService;
    private Plugin plugin;
    private ProcessService processService;
    private VariableFactory variableFactory;

    @Autowired
    public ConfigurationService(ConfigurationFileService configurationFileService,
                                Plugin plugin,
                                ProcessService processService,
                                VariableFactory variableFactory) {
        this.configurationFileService = configurationFileService;
        this.plugin = plugin;
        this.processService = processService;
        this.variableFactory = variableFactory;

        this.mapper = new ObjectMapper();
        SimpleModule filtersModule = new SimpleModule();
        filtersModule.addDeserializer(Filter.class, new FilterDeserializer());
        mapper.registerModule(filtersModule);
    }

    /**
     * Any failure, including mixed types in a global filter or an unknown process definition, is
     * rethrown wrapped in a RuntimeException.
     */
    public Configuration read() {
        try {
            Configuration configuration = readCalendarConfig();
            List<GlobalFilter> globalFilters = configuration.getFilters().stream()
                    .map(globalFilter -> {
                        // Rejects global filters whose mapped variables have different types; see
                        // FilterResolver.
                        globalFilter.setFilterType(FilterResolver.resolveGlobalFilterType(globalFilter, variableFactory));
                        return globalFilter;
                    })
                    .collect(Collectors.toList());
            configuration.setFilters(globalFilters);

            configuration.getProcesses().forEach(process -> {

                // The definition supplies the package and definition ids needed to build XPDL keys
                // below.
                ProcessDefinition pd = processService.getProcessDefinition(process.getProcessDefId());
                process.setProcessDefName(XpdlKey.forPackage(pd.getPackageId()).forProcess(pd.getProcessDefinitionId()).getKey());

                process.getFilters().forEach(filter -> {
                    // The filter id is treated as a data-field id of this process, so its name key
                    // is built from package, process and field.
                    filter.setName(XpdlKey.forPackage(pd.getPackageId()).forProcess(pd.getProcessDefinitionId()).forDataField(filter.getId()).getKey());
                    filter.setFilterType(FilterResolver.resolveFilterType(process.getProcessDefId(), filter.getId(), variableFactory));
                });
            });

            return configuration;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    @SneakyThrows
    private Configuration readCalendarConfig() {

        // Blank content, including the empty string returned for a missing file, is replaced by
        // "{}" so the mapper yields a default Configuration rather than failing.
        String configurationJson = getRawJson();

        if (StringUtils.isBlank(configurationJson)) {
            configurationJson = "{}";
        }

        return mapper.readValue(configurationJson, Configuration.class);
    }

    @SneakyThrows
    private String getRawJson() {
        // The stream is closed by try-with-resources; content is decoded as UTF-8.
        try (InputStream in = configurationFileService.readFile(plugin.getKey(), CONFIGURATION_READABLE_ID)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (NoSuchConfigurationException ex) {
            log.warn("Configuration file does not exist");
            return "";
        }
    }

}
