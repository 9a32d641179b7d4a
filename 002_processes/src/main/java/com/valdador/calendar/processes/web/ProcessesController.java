/*
 * Serves GET requests on configuration. It reads the configuration from the service and returns it
 * converted by ConfigurationDto.from. Because of ResponseBody, Spring writes that object directly
 * into the response body.
 */
package com.valdador.calendar.processes.web;

import com.plusmpm.util.Authorization;
import com.valdador.calendar.processes.config.Configuration;
import com.valdador.calendar.processes.config.ConfigurationService;

import java.sql.Connection;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ProcessesController {

    @Autowired
    private ConfigurationService configurationService;

    @SneakyThrows
    @RequestMapping(value = "configuration", method = RequestMethod.GET)
    @ResponseBody
    public ConfigurationDto getConfiguration() {
        // Any checked exception from reading or converting is rethrown unchecked by SneakyThrows.
        Configuration configuration = configurationService.read();
        return ConfigurationDto.from(configuration);
    }

    @SneakyThrows
    private static boolean hasRightsToCreateProcess(Connection connection, String processDefId, String userName) {
        // Access is granted only when checkRight returns 0 for the prefix followed by the process
        // definition id.
        return Authorization.checkRight(connection, "system.workflow.processes.create." + processDefId, userName, false, false) == 0;
    }

}
