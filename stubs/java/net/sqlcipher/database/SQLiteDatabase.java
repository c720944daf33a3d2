/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database, not served): its SQLiteDatabase,
 * handing on to android.database.sqlite.SQLiteDatabase. The database is not encrypted. Only the
 * members this app calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * An open database; every call hands on to the platform database it wraps.
 */
public class SQLiteDatabase {

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Nothing to load: the platform's SQLite library is used.
     */
    public static void loadLibs(Context context) {
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void execSQL(String sql) throws SQLException {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Inserts or replaces a row; returns its row id, or -1 on error.
     */
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }
}
