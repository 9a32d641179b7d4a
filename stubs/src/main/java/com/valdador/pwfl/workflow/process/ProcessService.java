// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: processes kept in the host database. Definitions lie in
 * processdefinitions, datafields and activitydefinitions; a process's variables in its row of
 * pm_idx_{processDefId}.
 */
@Service
public class ProcessService {

    public static final long OPEN = 1000000;
    public static final long COMPLETED = 1000004;

    @Autowired
    private VariableFactory variableFactory;

    public List<ProcessIndex> getProcessIndexes(String processDefId) {
        return jdbc().query("select id from datafields where processdefid = ? order by seq",
                (rs, i) -> new ProcessIndex(rs.getString(1)), processDefId);
    }

    public ProcessDefinition getProcessDefinition(String processDefId) {
        return jdbc().queryForObject("select packageid, id from processdefinitions where id = ?",
                (rs, i) -> new ProcessDefinition(rs.getString(1), rs.getString(2)), processDefId);
    }

    /**
     * Starts the process: its row, its variables (the data fields' initial values, then the given
     * ones) and its first activity, assigned to the creator.
     */
    public CreateProcessResult createProcessWithResult(ProcessBuilderDefinition definition) {
        long oid = jdbc().queryForObject("select nextval('workflow_seq')", Long.class);
        String processId = definition.getProcessDefId() + "_" + oid;
        jdbc().update("insert into processes (oid, id, state, processdefid) values (?, ?, ?, ?)",
                oid, processId, OPEN, definition.getProcessDefId());
        jdbc().update("insert into pm_idx_" + definition.getProcessDefId() + " (id, processid) values (?, ?)",
                oid, processId);
        Map<String, Object> variables = new HashMap<>();
        jdbc().query("select id, initialvalue from datafields where processdefid = ? and initialvalue is not null",
                rs -> {
                    variables.put(rs.getString(1), rs.getString(2));
                }, definition.getProcessDefId());
        variables.putAll(definition.getVariables());
        setProcessContext(processId, variables);
        String firstActivity = jdbc().queryForObject(
                "select id from activitydefinitions where processdefid = ? order by seq limit 1",
                String.class, definition.getProcessDefId());
        return new CreateProcessResult(processId, openActivity(processId, firstActivity, definition.getCreator()));
    }

    /**
     * Writes the context's values of the process's variables; other keys are passed over.
     */
    public void setProcessContext(String processId, Map<String, Object> context) {
        Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        values.putAll(context);
        String processDefId = processDefId(processId);
        List<Variable> variables = variableFactory.createVariables(null, processDefId, null, context, false).values().stream()
                .filter(variable -> values.containsKey(variable.getId()))
                .collect(Collectors.toList());
        if (variables.isEmpty()) {
            return;
        }
        String columns = variables.stream().map(variable -> variable.getId() + " = ?").collect(Collectors.joining(", "));
        List<Object> arguments = variables.stream().map(Variable::getValueAsPmidxType).collect(Collectors.toList());
        arguments.add(processId);
        jdbc().update("update pm_idx_" + processDefId + " set " + columns + " where processid = ?",
                arguments.toArray());
    }

    /**
     * Opens an activity of the process, assigned to the user; returns its id.
     */
    public String openActivity(String processId, String activityDefId, String userName) {
        long oid = jdbc().queryForObject("select nextval('workflow_seq')", Long.class);
        String activityId = oid + "_" + activityDefId;
        jdbc().update("insert into activities (oid, id, process, processid, activitydefid, state, resourceid) "
                        + "select ?, ?, oid, id, ?, ?, ? from processes where id = ?",
                oid, activityId, activityDefId, ActivityState.OPEN, userName, processId);
        jdbc().update("insert into assignmentstable (activity, resourceid) values (?, ?)", oid, userName);
        return activityId;
    }

    public String processDefId(String processId) {
        return jdbc().queryForObject("select processdefid from processes where id = ?", String.class, processId);
    }

    private JdbcTemplate jdbc() {
        return new JdbcTemplate(DataSourceFactory.getDataSource());
    }
}
