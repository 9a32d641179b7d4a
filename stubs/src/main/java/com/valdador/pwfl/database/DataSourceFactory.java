// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.database;

import javax.sql.DataSource;

/**
 * Stand-in for the host platform: the host database, set by the host at start.
 */
public final class DataSourceFactory {

    private static DataSource dataSource;

    private DataSourceFactory() {
    }

    public static DataSource getDataSource() {
        return dataSource;
    }

    public static void setDataSource(DataSource dataSource) {
        DataSourceFactory.dataSource = dataSource;
    }
}
