package com.valdador.calendar.processes.config;

import java.util.Map;

import lombok.Data;

/**
 * A filter shared by processes; mappings give the variable id for each process definition id.
 */
@Data
public class GlobalFilter {
    private String id;
    private Map<String, String> mappings;
    private FilterType filterType;
}
