/*
 * Wraps a process configuration's fields, plus a caller-supplied creatable flag, in a Lombok-built
 * object.
 */
package com.valdador.calendar.processes.config;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProcessConfigDto {
	/**
	 * Not read from ProcessConfig; the caller of from decides it, so one config can yield DTOs
	 * that differ only here.
	 */
	private boolean creatable;
	private ProcessConfig.ManagementType management;
	private String processDefId;
	private CreateRestrictions createRestrictions;
	private String processDefName;
	private List<String> tooltipVariables;
	private List<Filter> filters;


	/**
	 * Fills each field from the matching getter on the config, and throws NullPointerException if
	 * the config is null.
	 */
	public static ProcessConfigDto from(ProcessConfig processConfig, boolean creatable) {
		return ProcessConfigDto.builder()
				.creatable(creatable)
				.createRestrictions(processConfig.getCreateRestrictions())
				.management(processConfig.getManagement())
				.processDefId(processConfig.getProcessDefId())
				.processDefName(processConfig.getProcessDefName())
				.tooltipVariables(processConfig.getTooltipVariables())
				.filters(processConfig.getFilters())
				.build();
	}
}
