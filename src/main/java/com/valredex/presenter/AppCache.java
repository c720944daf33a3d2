/*
 * getSize and clear walk the same file list, so the size shown is what clear deletes from disk.
 * The list is rebuilt from the database and both dirs on each call, so photos queued after a size
 * check are still kept at clear time.
 */
package com.valredex.presenter;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valredex.bean.ImageItem;
import com.valredex.db.ImageCollectColumns;
import com.valredex.db.LocalDataDao;
import com.valredex.util.CacheDirManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's cache: the files in CacheDirManager's image dir and in the app cache dir (where
 * Fresco keeps its disk cache), plus Fresco's memory caches. The image dir also holds collected
 * photos: a file named by a row whose status is not 0 (not uploaded yet) is neither counted nor
 * deleted.
 */
final class AppCache {

    private AppCache() {
    }

    /** Bytes that clear would free. */
    static long getSize(Context context) {
        long size = 0;
        for (File file : listFiles(context)) {
            size += file.length();
        }
        return size;
    }

    static void clear(Context context) {
        // Fresco's in-memory images go first. The loop then deletes the files, and a failed delete
        // leaves that file in place while clear goes on.
        Fresco.getImagePipeline().clearCaches();
        for (File file : listFiles(context)) {
            file.delete();
        }
    }

    private static List<File> listFiles(Context context) {
        Set<String> kept = new HashSet<>();
        // Rows whose status is anything but "0" are pending, and their files are kept.
        List<ImageItem> pending = LocalDataDao.getInstance().queryImageItems(
                "WHERE " + ImageCollectColumns.COLUMN_STATUS + "<>?", new String[] {"0"});
        for (ImageItem item : pending) {
            if (item.getFile_path() != null) {
                // Made absolute to match the keys collect builds with getAbsolutePath; rows
                // without a path keep nothing.
                kept.add(new File(item.getFile_path()).getAbsolutePath());
            }
        }

        // keyed by path, so a dir lying inside the other is listed once
        Map<String, File> files = new LinkedHashMap<>();
        collect(new File(CacheDirManager.getImageDir()), kept, files);
        collect(context.getCacheDir(), kept, files);
        return new ArrayList<>(files.values());
    }

    private static void collect(File dir, Set<String> kept, Map<String, File> files) {
        File[] children = dir.listFiles();
        // null for a dir that doesn't exist or can't be listed, which then adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            String path = child.getAbsolutePath();
            // Subdirectories are walked, but only files are listed, so clear leaves the emptied
            // dirs in place.
            if (child.isDirectory()) {
                collect(child, kept, files);
            } else if (!kept.contains(path)) {
                files.put(path, child);
            }
        }
    }
}
