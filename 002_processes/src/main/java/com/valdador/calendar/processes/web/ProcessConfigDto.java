/*
 * Converts one process configuration entry into the object returned to the web client. It copies
 * the id, management type, create restrictions and tooltip variables, translates the process
 * definition name for the current request locale and converts the process filters. Whether the
 * user may create the process is decided by the caller and passed in.
 */
package com.valdador.calendar.processes.web;

import com.plusmpm.i18n.I18Nxpdl;
import com.valdador.calendar.processes.config.CreateRestrictions;
import com.valdador.calendar.processes.config.ProcessConfig;

import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.springframework.context.i18n.LocaleContextHolder;

@Data
@Builder
public class ProcessConfigDto {

    private boolean creatable;
    private ProcessConfig.ManagementType management;
    private String processDefId;
    private CreateRestrictions createRestrictions;
    private String processDefName;
    private List<String> tooltipVariables;
    private List<ProcessFilterDto> filters;

    public static ProcessConfigDto from(ProcessConfig processConfig, boolean creatable) {
        // A new translator is built on each call from the locale bound to the current request
        // thread.
        I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
        return ProcessConfigDto.builder()
                .creatable(creatable)
                .createRestrictions(processConfig.getCreateRestrictions())
                .management(processConfig.getManagement())
                .processDefId(processConfig.getProcessDefId())
                .processDefName(xpdl.getString(processConfig.getProcessDefName()))
                .tooltipVariables(processConfig.getTooltipVariables())
                .filters(ProcessFilterDto.from(processConfig.getFilters()))
                .build();
    }
}
