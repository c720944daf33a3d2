/*
 * Defines the table and column names of the local user table and the SQLite statement that creates
 * it, built from those same name constants.
 */
package com.valredex.db;

/**
 * user information
 */
public class UserTable {

    public static final String tableName = "t_user";

    public static final String colUserId = "user_id";// user id
    public static final String colAccount = "account";
    public static final String colRealName = "real_name";
    public static final String colMobile = "mobile";
    public static final String colGesturePwd = "gesture_pwd";
    public static final String colEmail = "email";
    public static final String colStatus = "status";


    /**
     * user_id is a required text primary key, so inserting a second row with the same id fails,
     * and status is 0 when an insert omits it.
     */
    public static final String createSql = "create table if not exists "
            + tableName + "("
            + colUserId + " VARCHAR(100) NOT NULL PRIMARY KEY,"
            + colAccount + " VARCHAR(100),"
            + colRealName + " VARCHAR(50),"
            + colMobile + " VARCHAR(20),"
            + colGesturePwd + " VARCHAR(10),"
            + colEmail + " VARCHAR(30),"
            + colStatus + " SMALLINT DEFAULT 0"
            + ")";
}
