/*
 * Builds the configuration payload sent to the web client. The configuration name is translated
 * for the request locale. Each process entry is converted along with a flag saying whether the
 * logged-in user may start that process, and the global filters are converted as well. One
 * database connection is opened per call, shared by every rights check and closed by
 * try-with-resources.
 */
package com.valdador.calendar.processes.web;

import com.plusmpm.i18n.I18NCustom;
import com.plusmpm.util.Authorization;
import com.valdador.calendar.processes.config.Configuration;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.web.util.SessionUtils;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;
import lombok.SneakyThrows;

import org.springframework.context.i18n.LocaleContextHolder;

@Data
@Builder
public class ConfigurationDto {

    private String name;
    private List<ProcessConfigDto> processes;
    private List<GlobalFilterDto> filters;

    @SneakyThrows
    public static ConfigurationDto from(Configuration configuration) {
        // Checked exceptions from opening or closing the connection are rethrown unchecked by
        // SneakyThrows.
        try (Connection connection = DataSourceFactory.getDataSource().getConnection()) {
            String userName = SessionUtils.getLoggedUserName();
            List<ProcessConfigDto> processConfigs = configuration.getProcesses().stream()
                    .map(processConfig -> ProcessConfigDto.from(
                            processConfig,
                            hasRightsToCreateProcess(connection, processConfig.getProcessDefId(), userName))
                    ).collect(Collectors.toList());
            I18NCustom custom = new I18NCustom(LocaleContextHolder.getLocale());
            return ConfigurationDto.builder()
                    .name(custom.getString(configuration.getName()))
                    .processes(processConfigs)
                    .filters(GlobalFilterDto.from(configuration.getFilters()))
                    .build();
        }
    }

    @SneakyThrows
    private static boolean hasRightsToCreateProcess(Connection connection, String processDefId, String userName) {
        // The right name is the fixed prefix plus the process definition id, so id leave gives
        // system.workflow.processes.create.leave. Only a checkRight result of 0 counts as allowed;
        // any other code denies.
        return Authorization.checkRight(connection, "system.workflow.processes.create." + processDefId, userName, false, false) == 0;
    }
}
