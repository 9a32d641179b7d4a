// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.database.DataSourceFactory;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: finds activities in the host database.
 */
@Component
public class ActivityFinder {

    public List<Activity> findOpenedActivities(String processId) {
        return find("a.processid = ? and a.state = ?", processId, ActivityState.OPEN);
    }

    List<Activity> find(String condition, Object... arguments) {
        return new JdbcTemplate(DataSourceFactory.getDataSource()).query(
                "select a.id, a.activitydefid, s.name from activities a join activitystates s on s.oid = a.state "
                        + "where " + condition + " order by a.oid",
                (rs, i) -> new Activity(rs.getString(1), rs.getString(2), rs.getString(3)), arguments);
    }
}
