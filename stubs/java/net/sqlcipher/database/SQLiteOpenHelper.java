/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database, not served): its SQLiteOpenHelper,
 * handing on to android.database.sqlite.SQLiteOpenHelper. The key is accepted and not used. Only
 * the members this app calls.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Opens one database file, creating or upgrading it through {@link #onCreate} and
 * {@link #onUpgrade}.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Opens the database for reading and writing; the password is not used.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        // With SQLCipher a wrong password makes this open fail, but in this stub any password
        // opens the file, including a wrong one.
        return wrap(helper.getWritableDatabase());
    }

    /**
     * Opens the database, for reading if it cannot be written; the password is not used.
     */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return wrap(helper.getReadableDatabase());
    }

    /**
     * One wrapper per platform database, so repeated opens hand back the same object.
     */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.db != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }
}
