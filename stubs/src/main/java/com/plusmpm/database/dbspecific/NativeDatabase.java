// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.plusmpm.database.dbspecific;

/**
 * Stand-in for the host platform: database-specific SQL of the host database (H2 in PostgreSQL
 * mode).
 */
public class NativeDatabase {

    private static final NativeDatabase IMPLEMENTATION = new NativeDatabase();

    public static NativeDatabase getImplementation() {
        return IMPLEMENTATION;
    }

    /**
     * The column that holds the object ids of the workflow tables.
     */
    public static String getSharkObjectIdColumnName() {
        return "oid";
    }

    /**
     * A boolean as written in the index tables.
     */
    public String getBooleanValue(Boolean value) {
        return value == null ? null : value.toString();
    }
}
