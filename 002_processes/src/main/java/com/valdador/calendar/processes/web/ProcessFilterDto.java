/*
 * Turns the configured filters of a process into the list sent to the client, one entry per filter
 * in the same order, with each name translated.
 */
package com.valdador.calendar.processes.web;

import com.plusmpm.i18n.I18Nxpdl;
import com.valdador.calendar.processes.config.Filter;
import com.valdador.calendar.processes.config.FilterType;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;

import org.springframework.context.i18n.LocaleContextHolder;

@Data
@Builder
public class ProcessFilterDto {

    private String id;
    private String name;
    private FilterType filterType;

    /**
     * The names are translation keys of the process's data fields, translated for the request
     * locale.
     */
    public static List<ProcessFilterDto> from(List<Filter> filters) {
        // One translator per call, built from the locale Spring binds to the current request
        // thread and shared by every filter in the list.
        I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
        // A key with no translation comes through unchanged, since getString falls back to the key
        // itself.
        return filters.stream()
                .map(filter -> ProcessFilterDto.builder()
                        .id(filter.getId())
                        .name(xpdl.getString(filter.getName()))
                        .filterType(filter.getFilterType())
                        .build())
                .collect(Collectors.toList());
    }
}
