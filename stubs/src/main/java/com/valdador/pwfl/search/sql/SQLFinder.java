// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.database.DataSourceFactory;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: runs SQL on the host database. Rows are maps from column label
 * to value, whole numbers (BIGINT) as BigInteger, as on PostgreSQL.
 */
@Component
public class SQLFinder {

    public List<Map<String, Object>> find(SQLBuilder sql) {
        List<Map<String, Object>> rows = new NamedParameterJdbcTemplate(DataSourceFactory.getDataSource())
                .queryForList(sql.getSql(), sql.getParameters());
        rows.forEach(row -> row.replaceAll((column, value) ->
                value instanceof Long ? BigInteger.valueOf((Long) value) : value));
        return rows;
    }
}
