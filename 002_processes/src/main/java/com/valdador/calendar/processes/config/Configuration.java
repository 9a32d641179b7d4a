package com.valdador.calendar.processes.config;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

@Data
public class Configuration {

    private String name;
    private List<ProcessConfig> processes = Lists.newArrayList();
    private List<GlobalFilter> filters = Lists.newArrayList();

    /**
     * Null when no process of that definition id is configured.
     */
    public ProcessConfig getProcess(String processDefId) {
        return processes.stream()
                .filter(process -> process.getProcessDefId().equals(processDefId))
                .findFirst()
                .orElse(null);
    }

    /**
     * The variable id that the global filter maps to in the process, or null when it has none.
     */
    public String getFilterForProcess(String globalFilterId, String processDefId) {
        return filters.stream()
                .filter(filter -> filter.getId().equals(globalFilterId))
                .map(filter -> filter.getMappings().get(processDefId))
                .findFirst()
                .orElse(null);
    }
}
