// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.pwfl.database;

/**
 * Stand-in for the host platform: the databases the host runs on.
 */
public enum DatabaseType {
    PostgreSQL, MSSQL, Oracle
}
