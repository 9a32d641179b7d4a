// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.database.DataSourceFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: the variables of a process definition (its data fields), with
 * the values that a context gives them.
 */
@Component
public class VariableFactory {

    /**
     * Every data field of the process, typed from the context's value (matched without regard to
     * case), null when the context has none.
     */
    public Map<String, Variable> createVariables(org.enhydra.shark.xpdl.elements.Package pack, String processDefId,
            String activityDefId, Map<String, Object> context, boolean compatibleValuesTypes) {
        Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        values.putAll(context);
        Map<String, Variable> variables = new LinkedHashMap<>();
        new JdbcTemplate(DataSourceFactory.getDataSource()).query(
                "select id, type from datafields where processdefid = ? order by seq", rs -> {
                    Types type = Types.valueOf(rs.getString(2));
                    String id = rs.getString(1);
                    variables.put(id, new Variable(id, type, type.parse(values.get(id))));
                }, processDefId);
        return variables;
    }

    public Map<String, Variable> createVariables(String processId, String activityId, Map<String, Object> context,
            boolean compatibleValuesTypes) {
        String processDefId = new JdbcTemplate(DataSourceFactory.getDataSource())
                .queryForObject("select processdefid from processes where id = ?", String.class, processId);
        return createVariables(null, processDefId, null, context, compatibleValuesTypes);
    }
}
