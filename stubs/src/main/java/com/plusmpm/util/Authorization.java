// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.plusmpm.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host platform: the rights of the host database's table rights.
 */
public final class Authorization {

    private Authorization() {
    }

    /**
     * 0 when the user holds the right, 1 when not.
     */
    public static int checkRight(Connection connection, String right, String userName, boolean checkGroups,
            boolean checkRoles) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "select count(*) from rights where username = ? and rightname = ?")) {
            statement.setString(1, userName);
            statement.setString(2, right);
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getInt(1) > 0 ? 0 : 1;
            }
        }
    }
}
