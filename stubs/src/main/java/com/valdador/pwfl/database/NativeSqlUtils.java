// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.database;

/**
 * Stand-in for the host platform: the stand-in host runs H2 in PostgreSQL mode.
 */
public final class NativeSqlUtils {

    private NativeSqlUtils() {
    }

    public static DatabaseType getDatabaseType() {
        return DatabaseType.PostgreSQL;
    }
}
