/*
 * Holds the image table's name, column names and create statement, so that DbHelper's onCreate and
 * LocalDataDao's inserts, queries and updates share one set of names. Only constants are declared;
 * there is no state or behaviour.
 */
package com.valredex.db;

public class ImageCollectColumns {
    public static final String TABLE_NAME = "t_img_collect";
    /**
     * Autoincremented row key; LocalDataDao reads it with set_id and uses it for deletes, for
     * excluding an image's own row from duplicate checks, and as the value that children store in
     * parent_id.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_IMG_ID = "img_id";
    public static final String COLUMN_PROJECT_ID = "project_id";
    public static final String COLUMN_PROJECT_NAME = "project_name";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_SITE_NAME = "site_name";
    public static final String COLUMN_SUBJECT_ID = "subject_id";
    public static final String COLUMN_SUBJECT_NAME = "subject_name";
    public static final String COLUMN_MODULE_NAME = "module_name";
    public static final String COLUMN_FORM_ID = "form_id";
    public static final String COLUMN_FORM_NAME = "form_name";
    public static final String COLUMN_IMG_URL = "img_url";
    public static final String COLUMN_THUMB_URL = "thumb_url";
    public static final String COLUMN_FILE_NAME = "file_name";
    public static final String COLUMN_FILE_SIZE = "file_size";
    public static final String COLUMN_FILE_KEY = "file_key";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_SOURCE_TYPE = "source_type";
    public static final String COLUMN_COLLECT_ID = "collect_id";
    public static final String COLUMN_COLLECT_NAME = "collect_name";
    public static final String COLUMN_COLLECT_TIME = "collect_time";

    /**
     * Built once from the constants above. _id is the only key and no other column is unique, so
     * an insert that omits _id always adds a row. parent_id, img_id, file_size and status default
     * to 0 and source_type to 2 when an insert leaves them out.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_PARENT_ID + " INTEGER DEFAULT 0," + COLUMN_IMG_ID + " INTEGER DEFAULT 0," +
            COLUMN_PROJECT_ID + " VARCHAR(50)," + COLUMN_PROJECT_NAME + " VARCHAR(80)," +
            COLUMN_SITE_ID + " VARCHAR(50)," + COLUMN_SITE_NAME + " VARCHAR(80)," +
            COLUMN_SUBJECT_ID + " VARCHAR(50)," + COLUMN_SUBJECT_NAME + " VARCHAR(80)," +
            COLUMN_MODULE_NAME + " VARCHAR(80)," + COLUMN_FORM_ID + " VARCHAR(50)," +
            COLUMN_FORM_NAME + " VARCHAR(80)," + COLUMN_IMG_URL + " VARCHAR(100)," +
            COLUMN_THUMB_URL + " VARCHAR(100)," + COLUMN_FILE_NAME + " VARCHAR(50)," +
            COLUMN_FILE_SIZE + " INTEGER DEFAULT 0," + COLUMN_FILE_KEY + " VARCHAR(50)," +
            COLUMN_FILE_PATH + " VARCHAR(50)," + COLUMN_STATUS + " SMALLINT DEFAULT 0," +
            COLUMN_SOURCE_TYPE + " SMALLINT DEFAULT 2," + COLUMN_COLLECT_ID + " VARCHAR(50)," +
            COLUMN_COLLECT_NAME + " VARCHAR(30)," + COLUMN_COLLECT_TIME + " VARCHAR(30))";
}
