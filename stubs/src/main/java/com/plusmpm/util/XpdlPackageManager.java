// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.plusmpm.util;

import com.valdador.pwfl.database.DataSourceFactory;

import org.enhydra.shark.xpdl.elements.Package;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the host platform: the packages of the process definitions in the host database.
 */
public class XpdlPackageManager {

    private static final XpdlPackageManager INSTANCE = new XpdlPackageManager();

    public static XpdlPackageManager getInstance() {
        return INSTANCE;
    }

    public Package getPackageByProcessDefinitionId(String processDefId) {
        return new Package(new JdbcTemplate(DataSourceFactory.getDataSource())
                .queryForObject("select packageid from processdefinitions where id = ?", String.class, processDefId));
    }
}
