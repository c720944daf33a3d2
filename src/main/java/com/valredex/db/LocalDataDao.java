/*
 * Reads and writes the encrypted local database through one shared DbHelper: the current user,
 * per-user search keys and image rows. A single instance is created lazily. Each method asks the
 * helper for a database with DbHelper.DB_KEY and does nothing when it is not open, so reads return
 * null or an empty list and saveImageItem returns 0. Image rows are mapped to and from ImageItem
 * field by field; child rows take their project, site, subject, form and collect fields from the
 * parent. Search keys belong to the user id held in AppPrefs.
 */
package com.valredex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.valredex.MyApplication;
import com.valredex.bean.ImageItem;
import com.valredex.bean.User;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class LocalDataDao {
    /**
     * Volatile so that a thread reading it without the lock in getInstance sees a fully built
     * instance once another thread's createInstance has assigned it.
     */
    private static volatile LocalDataDao instance = null;
    /**
     * Built once in the constructor from the application context; every method here opens the
     * database through it.
     */
    private DbHelper dbHelper = null;  // 数据库帮助类

    private LocalDataDao() {
        dbHelper = new DbHelper(MyApplication.getAppContext());
    }

    /**
     * Synchronized, with a second null check, so threads that both pass getInstance's first check
     * still build only one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) instance = new LocalDataDao();
    }

    /**
     * Skips the lock once the instance exists; the first call builds the helper, which loads
     * SQLCipher's libraries.
     */
    public static LocalDataDao getInstance() {
        if (instance == null) createInstance();
        return instance;
    }

    // 保存当前操作用户信息
    public void saveUser(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("user_id", user.getId());
            values.put("account", user.getAccount());
            values.put("real_name", user.getRealName());
            values.put("mobile", user.getMobile());
            values.put("gesture_pwd", user.getGesturePwd());
            values.put("email", user.getEmail());
            values.put("status", user.getStatus());
            // replace keys on user_id, the primary key of t_user, so saving a user whose id is
            // already stored overwrites that row instead of adding one.
            db.replace("t_user", null, values);
        }
    }

    // 获取当前操作用户
    public User getUser(String userId) {
        // Stays null when the database is not open or no row matches userId.
        User result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            String sql = "SELECT * FROM t_user where user_id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] {userId});
            if (cursor != null) {
                // Only the first row is read; user_id is the primary key, so at most one row can
                // match.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    result = new User();
                    result.setId(cursor.getString(cursor.getColumnIndex("user_id")));
                    result.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    result.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
                    result.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                    result.setGesturePwd(cursor.getString(cursor.getColumnIndex("gesture_pwd")));
                    result.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    result.setStatus(cursor.getShort(cursor.getColumnIndex("status")));
                }
                cursor.close();
            }
        }
        return result;
    }

    // 保存搜索关键字
    public void saveSearchKey(String value, int type) {
        // Blank keys, and calls made while no current user is set, write nothing, so every stored
        // key carries a user id.
        if (StringUtils.isBlank(value)) return;
        String userId = AppPrefs.getUserId();
        if (StringUtils.isBlank(userId)) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("type", type);
            values.put("search_key", value);
            // No id is put and t_search has no other unique column, so each call inserts a new row
            // even for a key already saved; getSearchKeys folds repeats with DISTINCT.
            db.replace("t_search", null, values);
        }
    }

    // 查询搜索关键字
    public List<String> getSearchKeys(int type) {
        // Returned empty, never null, when the database is closed or nothing matches.
        List<String> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            // type is bound as text; the column's integer affinity converts it for the comparison,
            // so "2" matches a stored 2.
            String sql = "SELECT DISTINCT search_key FROM t_search where user_id=?" +
                    " and type=? ORDER BY id DESC";
            Cursor cursor = db.rawQuery(sql, new String[] {AppPrefs.getUserId(),
                    String.valueOf(type)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                            // Index 0 is search_key, the only selected column.
                            result.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return result;
    }

    // 清除当前用户的搜索关键字
    public void clearSearchKeys(int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            String userId = AppPrefs.getUserId();
            // With no current user nothing is deleted; otherwise only that user's rows of the
            // given type are removed.
            if (StringUtils.isNotBlank(userId)) {
                db.execSQL("delete from t_search where user_id=? and type=?", new String[] {userId, String.valueOf(type)});
            }
        }
    }

    // 保存图片信息
    public long saveImageItem(ImageItem item) {
        // Stays 0 for a null item or a closed database.
        long newId = 0L;
        if (item != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase(DbHelper.DB_KEY);
            if (db.isOpen()) {
                ContentValues values = new ContentValues();
                // Some columns take differently named getters: img_id holds getId, subject_name
                // getSubjectNum, module_name getVisitName and thumb_url getImg_small_url; the
                // queries read them back through the matching setters.
                values.put(ImageCollectColumns.COLUMN_PARENT_ID, item.getParentId());
                values.put(ImageCollectColumns.COLUMN_IMG_ID, item.getId());
                values.put(ImageCollectColumns.COLUMN_PROJECT_ID, item.getProject_id());
                values.put(ImageCollectColumns.COLUMN_PROJECT_NAME, item.getProjectName());
                values.put(ImageCollectColumns.COLUMN_SUBJECT_ID, item.getSubject_id());
                values.put(ImageCollectColumns.COLUMN_SUBJECT_NAME, item.getSubjectNum());
                values.put(ImageCollectColumns.COLUMN_SITE_ID, item.getSite_id());
                values.put(ImageCollectColumns.COLUMN_SITE_NAME, item.getSiteName());
                values.put(ImageCollectColumns.COLUMN_MODULE_NAME, item.getVisitName());
                values.put(ImageCollectColumns.COLUMN_FORM_ID, item.getForm_id());
                values.put(ImageCollectColumns.COLUMN_FORM_NAME, item.getFormName());
                values.put(ImageCollectColumns.COLUMN_IMG_URL, item.getImg_url());
                values.put(ImageCollectColumns.COLUMN_THUMB_URL, item.getImg_small_url());
                values.put(ImageCollectColumns.COLUMN_FILE_NAME, item.getFile_name());
                values.put(ImageCollectColumns.COLUMN_FILE_SIZE, item.getFile_size());
                values.put(ImageCollectColumns.COLUMN_FILE_KEY, item.getFile_key());
                values.put(ImageCollectColumns.COLUMN_FILE_PATH, item.getFile_path());
                values.put(ImageCollectColumns.COLUMN_STATUS, item.getStatus());
                values.put(ImageCollectColumns.COLUMN_SOURCE_TYPE, item.getSourceType());
                values.put(ImageCollectColumns.COLUMN_COLLECT_ID, item.getCollect_id());
                values.put(ImageCollectColumns.COLUMN_COLLECT_NAME, item.getCollect_name());
                values.put(ImageCollectColumns.COLUMN_COLLECT_TIME, item.getCollect_time());
                // _id is never put, so each call inserts a new row and the result is that row's
                // new _id.
                newId = db.replace(ImageCollectColumns.TABLE_NAME, null, values);
            }
        }
        return newId;
    }

    // 查询表数据
    public List<ImageItem> queryImageItems(final String where, final String[] whereArgs) {
        List<ImageItem> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            String sql = "SELECT * FROM " + ImageCollectColumns.TABLE_NAME;
            // where follows the table name after one space, so it must start with WHERE. For
            // example, "WHERE status=?" with args {"1"} gives SELECT * FROM t_img_collect WHERE
            // status=? ORDER BY _id DESC. A blank where returns every row.
            if (StringUtils.isNotBlank(where)) sql += " " + where;
            sql += " ORDER BY " + ImageCollectColumns.COLUMN_ID + " DESC";
            // whereArgs must hold one value for each ? in where.
            Cursor cursor = db.rawQuery(sql, whereArgs);
            if (cursor != null) {
                // moveToFirst is false for an empty result, which skips the loop and leaves the
                // list empty.
                if (cursor.moveToFirst()) {
                    do {
                            ImageItem item = new ImageItem();
                            // Each column is found by name, so the mapping does not depend on the
                            // column order in the table.
                            item.set_id(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_ID)));
                            item.setParentId(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_PARENT_ID)));
                            item.setId(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_IMG_ID)));
                            item.setProject_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_PROJECT_ID)));
                            item.setProjectName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_PROJECT_NAME)));
                            item.setSubject_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SUBJECT_ID)));
                            item.setSubjectNum(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SUBJECT_NAME)));
                            item.setSite_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SITE_ID)));
                            item.setSiteName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SITE_NAME)));
                            item.setVisitName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_MODULE_NAME)));
                            item.setForm_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FORM_ID)));
                            item.setFormName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FORM_NAME)));
                            item.setImg_url(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_IMG_URL)));
                            item.setImg_small_url(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_THUMB_URL)));
                            item.setFile_name(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_NAME)));
                            item.setFile_size(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_SIZE)));
                            item.setFile_key(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_KEY)));
                            item.setFile_path(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_PATH)));
                            item.setStatus(cursor.getShort(cursor.getColumnIndex(ImageCollectColumns.COLUMN_STATUS)));
                            item.setSourceType(cursor.getShort(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SOURCE_TYPE)));
                            item.setCollect_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_COLLECT_ID)));
                            item.setCollect_name(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_COLLECT_NAME)));
                            item.setCollect_time(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_COLLECT_TIME)));
                            result.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return result;
    }

    // 查询所有重复图片信息
    public List<ImageItem> queryDuplicateImages(ImageItem image) {
        List<ImageItem> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            String sql = "SELECT * FROM " + ImageCollectColumns.TABLE_NAME + " WHERE " + ImageCollectColumns.COLUMN_FILE_NAME +
                    "=? AND " + ImageCollectColumns.COLUMN_STATUS + " in (?,?) AND " +
                    ImageCollectColumns.COLUMN_ID + " <> ? ORDER BY " + ImageCollectColumns.COLUMN_ID + " ASC";
            // Matches rows with the same file_name and status 1 or 4, excluding the image's own
            // row. For an image with _id 7 and file name a.jpg the bound values are
            // {"a.jpg","1","4","7"}, and the other matching rows come back oldest first.
            Cursor cursor = db.rawQuery(sql, new String[] {image.getFile_name(), String.valueOf(1),
                    String.valueOf(4), String.valueOf(image.get_id())});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                            ImageItem item = new ImageItem();
                            item.set_id(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_ID)));
                            item.setParentId(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_PARENT_ID)));
                            item.setId(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_IMG_ID)));
                            item.setProject_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_PROJECT_ID)));
                            item.setProjectName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_PROJECT_NAME)));
                            item.setSubject_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SUBJECT_ID)));
                            item.setSubjectNum(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SUBJECT_NAME)));
                            item.setSite_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SITE_ID)));
                            item.setSiteName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SITE_NAME)));
                            item.setVisitName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_MODULE_NAME)));
                            item.setForm_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FORM_ID)));
                            item.setFormName(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FORM_NAME)));
                            item.setImg_url(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_IMG_URL)));
                            item.setImg_small_url(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_THUMB_URL)));
                            item.setFile_name(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_NAME)));
                            item.setFile_size(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_SIZE)));
                            item.setFile_key(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_KEY)));
                            item.setFile_path(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_PATH)));
                            item.setStatus(cursor.getShort(cursor.getColumnIndex(ImageCollectColumns.COLUMN_STATUS)));
                            item.setSourceType(cursor.getShort(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SOURCE_TYPE)));
                            item.setCollect_id(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_COLLECT_ID)));
                            item.setCollect_name(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_COLLECT_NAME)));
                            item.setCollect_time(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_COLLECT_TIME)));
                            result.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return result;
    }

    // 查询所有子图片
    public List<ImageItem> queryChildImages(ImageItem parent) {
        List<ImageItem> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            // Children are rows whose parent_id equals the parent's _id, with status 1 and
            // source_type 3, returned oldest first.
            String sql = "SELECT * FROM " + ImageCollectColumns.TABLE_NAME + " WHERE " + ImageCollectColumns.COLUMN_PARENT_ID +
                    "=? AND " + ImageCollectColumns.COLUMN_STATUS + "=? AND " +
                    ImageCollectColumns.COLUMN_SOURCE_TYPE + "=3" +
                    " ORDER BY " + ImageCollectColumns.COLUMN_ID + " ASC";
            Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(parent.get_id()),
                    String.valueOf(1)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                            ImageItem item = new ImageItem();
                            item.set_id(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_ID)));
                            item.setParentId(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_PARENT_ID)));
                            item.setId(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_IMG_ID)));
                            // Project, subject, site, form and collect fields are copied from the
                            // parent instead of read from the child's row, so every child carries
                            // the parent's values for them.
                            item.setProject_id(parent.getProject_id());
                            item.setProjectName(parent.getProjectName());
                            item.setSubject_id(parent.getSubject_id());
                            item.setSubjectNum(parent.getSubjectNum());
                            item.setSite_id(parent.getSite_id());
                            item.setSiteName(parent.getSiteName());
                            item.setVisitName(parent.getVisitName());
                            item.setForm_id(parent.getForm_id());
                            item.setFormName(parent.getFormName());
                            item.setImg_url(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_IMG_URL)));
                            item.setImg_small_url(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_THUMB_URL)));
                            item.setFile_name(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_NAME)));
                            item.setFile_size(cursor.getInt(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_SIZE)));
                            item.setFile_key(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_KEY)));
                            item.setFile_path(cursor.getString(cursor.getColumnIndex(ImageCollectColumns.COLUMN_FILE_PATH)));
                            item.setStatus(cursor.getShort(cursor.getColumnIndex(ImageCollectColumns.COLUMN_STATUS)));
                            item.setSourceType(cursor.getShort(cursor.getColumnIndex(ImageCollectColumns.COLUMN_SOURCE_TYPE)));
                            item.setCollect_id(parent.getCollect_id());
                            item.setCollect_name(parent.getCollect_name());
                            item.setCollect_time(parent.getCollect_time());
                            result.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return result;
    }

    // 删除指定图片信息
    public void deleteImageItem(ImageItem item) {
        if (item != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase(DbHelper.DB_KEY);
            if (db.isOpen()) {
                // Deletes by _id alone; an item whose _id matches no row deletes nothing.
                db.execSQL("delete from " + ImageCollectColumns.TABLE_NAME + " where " + ImageCollectColumns.COLUMN_ID + "=?",
                        new String[] {String.valueOf(item.get_id())});
            }
        }
    }

    // 更新图片信息，column 与 where 直接拼接在表名之后
    public void updateImageItems(final String column, final String where, final String[] args) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(DbHelper.DB_KEY);
        if (db.isOpen()) {
            // No space is inserted: column must begin with a space and the SET clause, and where
            // with a space and WHERE. For example, " set status=?" and " where _id=?" with args
            // {"2","5"} give update t_img_collect set status=? where _id=?.
            String sql = "update " + ImageCollectColumns.TABLE_NAME + column;
            // A blank where updates every row of the table.
            if (StringUtils.isNotBlank(where)) sql += where;
            // args must supply one value for each ? across column and where.
            db.execSQL(sql, args);
        }
    }
}
