package com.valdador.calendar.processes.config;

import lombok.Data;

/**
 * A process filter: the id is a variable id of the process, the name its translation key.
 */
@Data
public class Filter {
    private String id;
    private String name;
    private FilterType filterType;
}
