/*
 * Client-facing view of the global filters that carries only id and type, leaving the per-process
 * variable mappings out of the response.
 */
package com.valdador.calendar.processes.web;

import com.valdador.calendar.processes.config.FilterType;
import com.valdador.calendar.processes.config.GlobalFilter;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class GlobalFilterDto {

    private String id;
    private FilterType filterType;

    /**
     * Keeps the input order; an empty list gives an empty list.
     */
    public static List<GlobalFilterDto> from(List<GlobalFilter> globalFilters) {
        return globalFilters.stream()
                .map(filter -> GlobalFilterDto.builder()
                        .id(filter.getId())
                        .filterType(filter.getFilterType())
                        .build())
                .collect(Collectors.toList());
    }
}
