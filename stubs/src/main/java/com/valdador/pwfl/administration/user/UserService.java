// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.database.DataSourceFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: users of the host database.
 */
@Service
public class UserService {

    /**
     * Null for an unknown user. The groups are read only when fetch names "groups".
     */
    public User getUser(String userName, String[] fetch) {
        JdbcTemplate jdbc = new JdbcTemplate(DataSourceFactory.getDataSource());
        if (jdbc.queryForObject("select count(*) from users where username = ?", Integer.class, userName) == 0) {
            return null;
        }
        List<User.Group> groups = fetch != null && Arrays.asList(fetch).contains("groups")
                ? jdbc.query("select groupname from groupmembers where username = ?",
                        (rs, i) -> new User.Group(rs.getString(1)), userName)
                : Collections.emptyList();
        return new User(userName, groups);
    }
}
