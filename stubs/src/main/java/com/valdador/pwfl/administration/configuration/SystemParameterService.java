// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.database.DataSourceFactory;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the system parameters of the host database.
 */
@Service
public class SystemParameterService {

    /**
     * Null when no such parameter is set.
     */
    public SystemParameter getParameter(String name) {
        return new JdbcTemplate(DataSourceFactory.getDataSource())
                .query("select name, paramvalue from systemparameters where name = ?",
                        (rs, i) -> new SystemParameter(rs.getString(1), rs.getString(2)), name)
                .stream().findFirst().orElse(null);
    }
}
