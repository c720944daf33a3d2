/*
 * Opens the SQLCipher-encrypted database and creates its tables: the user table, the search-key
 * table and the image table, whose statement comes from ImageCollectColumns. The constructor loads
 * SQLCipher's native libraries so that any later open can succeed.
 */
package com.valredex.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Passphrase that every LocalDataDao call passes when it asks for a readable or writable
     * database.
     */
    public static final String DB_KEY = "YOUR_DATABASE_KEY";  // 数据库秘钥
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "valreDex.db";  // 数据库名称

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        SQLiteDatabase.loadLibs(context);  // 加载加密数据库资源
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 当前操作用户表
        db.execSQL("create table if not exists t_user(user_id VARCHAR(100) NOT NULL PRIMARY KEY," +
                "account VARCHAR(100),real_name VARCHAR(50),mobile VARCHAR(20)," +
                "gesture_pwd VARCHAR(10),email VARCHAR(30),status SMALLINT DEFAULT 0)");

        // 搜索关键字表
        db.execSQL("create table if not exists t_search(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id VARCHAR(50),type SMALLINT DEFAULT 0,search_key VARCHAR(50))");

        // 图片采集表
        db.execSQL(ImageCollectColumns.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses create if not exists, so an upgrade only adds missing tables and
        // leaves existing ones as they are.
        onCreate(db);
    }
}
