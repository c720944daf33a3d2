/*
 * Defines the table and column names of the search log and the SQLite statement that creates it,
 * built from those same name constants.
 */
package com.valredex.db;

/**
 * search log
 */
public class SearchTable {

    public static final String tableName = "t_search";

    public static final String colId = "id";// auto-increment
    public static final String colUserId = "user_id";
    public static final String colType = "type";
    public static final String colSearchKey = "search_key";

    /**
     * Thanks to "if not exists" this can run at every startup, and an existing table is left as it
     * is.
     */
    public static final String createSql = "create table if not exists "
            + tableName + "("
            + colId + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + colUserId + " VARCHAR(50),"
            + colType + " SMALLINT DEFAULT 0,"
            + colSearchKey + " VARCHAR(50)" + ")";
}
