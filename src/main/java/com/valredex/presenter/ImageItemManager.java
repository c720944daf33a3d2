/*
 * Keeps the subject's collected pictures and their crops in the local database and on disk, and
 * forwards three image server calls. Local reads and writes run synchronously through LocalDataDao
 * and call the given callback before returning. Server calls go through the private request, which
 * does its work on the io scheduler. Crops are child rows that point at the picture's row by
 * parent_id, and copies made for other forms share the picture's file. Because of that, delete
 * checks every row before it removes a file.
 */
package com.valredex.presenter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valredex.api.ApiClient;
import com.valredex.api.ResultCallback;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.db.LocalDataDao;
import com.valredex.model.BaseCallback;
import com.valredex.util.AppPrefs;
import com.valredex.util.CacheDirManager;
import com.valredex.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The collected images: the local rows (LocalDataDao) with their files, and the three signed
 * /management calls for them. The local members answer at once, on the caller's thread; the
 * server replies reach their callback on the main thread.
 */
public class ImageItemManager implements BaseCallback {

    /**
     * Each caller reacts to one of these: loadImages ends in onImagesLoaded, cropAndSave in
     * onSaved, deleteImage and deleteImages in onDone.
     */
    public interface ImageOperationCallback {
        void onSaved();

        void onDone();

        void onImagesLoaded(List<ImageItem> data);
    }

    /**
     * loadFormIds ends in onFormIdsLoaded, copyToForms in onCopied.
     */
    public interface FormIdsCallback {
        void onCopied();

        void onFormIdsLoaded(Map<String, String> formIds);
    }

    /** The images the server holds for the subject_id and form_id given (an ImageResult). */
    public void getImageList(Map<String, String> params, ResultCallback callback) {
        request(ApiClient.getInstance().createService(true).getImageList(params), callback);
    }

    /** An upload token for the stype given (an UpTokenResult). */
    public void getUploadToken(Map<String, String> params, ResultCallback callback) {
        request(ApiClient.getInstance().createService(true).getUploadToken(params), callback);
    }

    /** Reports an uploaded image with its file_key (a BaseResult). */
    public void addImage(Map<String, String> params, ResultCallback callback) {
        request(ApiClient.getInstance().createService(true).addImage(params), callback);
    }

    /**
     * The threading is the same as BaseHttpPresenter.request, but there is no lifecycle binding,
     * since this class holds no activity; the callback is reached however long the screen has been
     * gone.
     */
    private void request(Observable<String> observable, ResultCallback callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ApiClient.getInstance().newSubscriber(callback));
    }

    /**
     * This user's pictures (not the crops) of the subject and form that are not uploaded yet,
     * newest first. In edit mode only the saved and the failed ones, which can be selected.
     */
    public void loadImages(String subjectId, String formId, boolean editMode, ImageOperationCallback callback) {
        // source_type 2 picks the pictures and leaves out the crops (3). Status 0 rows are never
        // listed, and edit mode narrows the list to statuses 1 and 4.
        String where = " WHERE collect_id=? AND subject_id=? AND form_id=? AND source_type=2"
                + (editMode ? " AND status IN (1,4)" : " AND status<>0");
        // The values bind to the ? marks in order: the saved user id from AppPrefs, then the
        // subject, then the form.
        callback.onImagesLoaded(LocalDataDao.getInstance().queryImageItems(where,
                new String[]{AppPrefs.getUserId(), subjectId, formId}));
    }

    public void deleteImage(ImageItem item, ImageOperationCallback callback) {
        delete(item);
        callback.onDone();
    }

    public void deleteImages(List<ImageItem> items, ImageOperationCallback callback) {
        // Every item is removed before onDone, which is called once for the whole list, even when
        // the list is empty.
        for (ImageItem item : items) {
            delete(item);
        }
        callback.onDone();
    }

    /**
     * Removes the row and its crops, then each file no other row still uses (a copy in another
     * form shares its file).
     */
    private void delete(ImageItem item) {
        LocalDataDao dao = LocalDataDao.getInstance();
        // Crops are found by this row's id in parent_id and are removed with it, so no crop
        // outlives its picture.
        List<ImageItem> rows = dao.queryImageItems(" WHERE parent_id=? AND source_type=3",
                new String[]{String.valueOf(item.get_id())});
        rows.add(item);
        for (ImageItem row : rows) {
            dao.deleteImageItem(row);
            // A file is removed only after its row is gone and no remaining row names the same
            // path. Example: a picture copied to two forms has two rows on one path, so deleting
            // one row leaves the file for the other.
            if (dao.queryImageItems(" WHERE file_path=?",
                    new String[]{row.getFile_path()}).isEmpty()) {
                new File(row.getFile_path()).delete();
            }
        }
    }

    /**
     * Saves the picture's row, then for each rect a crop of the original photo as its own file
     * and row (source_type 3, parent_id the picture's row). rects may be null.
     */
    public void cropAndSave(Bitmap original, ImageItem item, List<Rect> rects, ImageOperationCallback callback) {
        LocalDataDao dao = LocalDataDao.getInstance();
        // The picture is saved first so that its new row id can become each crop's parent_id.
        long parentId = dao.saveImageItem(item);
        if (rects != null) {
            File dir = new File(CacheDirManager.getImageDir());
            dir.mkdirs();
            // One timestamp serves the whole batch and the index keeps the names apart: three
            // rects give IMG_<now>_1.jpg through IMG_<now>_3.jpg.
            long now = System.currentTimeMillis();
            for (int i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);
                // The rect is in the original bitmap's pixels and must lie inside it, or
                // createBitmap throws IllegalArgumentException.
                Bitmap crop = Bitmap.createBitmap(original, rect.left, rect.top, rect.width(), rect.height());
                File file = new File(dir, "IMG_" + now + "_" + (i + 1) + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A crop whose file could not be written gets no row, and the remaining rects
                    // still go on.
                    continue;
                }
                // The crop takes the picture's project, subject, form and collect fields, then
                // gets its own file and is marked as a saved crop (status 1).
                ImageItem child = copyOf(item);
                child.setParentId((int) parentId);
                child.setSourceType(3);
                child.setStatus(1);
                child.setFile_name(file.getName());
                child.setFile_path(file.getAbsolutePath());
                child.setFile_size(FileUtils.getFileSize(file));
                dao.saveImageItem(child);
            }
        }
        // onSaved is called once, after the picture and every written crop, and also when rects is
        // null.
        callback.onSaved();
    }

    /**
     * The forms that already hold this picture (rows with the same file name), as form id to
     * form id.
     */
    public void loadFormIds(ImageItem item, FormIdsCallback callback) {
        Map<String, String> formIds = new HashMap<>();
        // The match uses the file name alone, across all subjects and users. Copies from
        // copyToForms keep the name, so each copy adds its form.
        for (ImageItem row : LocalDataDao.getInstance().queryImageItems(" WHERE file_name=?",
                new String[]{item.getFile_name()})) {
            // Key and value are both the form id, so a form that holds the picture twice still
            // gives one entry.
            formIds.put(row.getForm_id(), row.getForm_id());
        }
        callback.onFormIdsLoaded(formIds);
    }

    /**
     * One new row per form, sharing the picture's file, saved and not yet uploaded.
     */
    public void copyToForms(ImageItem item, ArrayList<FormItem> forms, FormIdsCallback callback) {
        for (FormItem form : forms) {
            // Each copy keeps the picture's file path, file name, source type and parent_id, and
            // changes only the form fields and the status. delete therefore keeps the file while
            // any copy remains.
            ImageItem copy = copyOf(item);
            copy.setForm_id(form.getId());
            copy.setFormName(form.getName());
            copy.setVisitName(form.getVisitName());
            copy.setStatus(1);
            // Each copy is saved as its own row. An empty forms list saves nothing and still calls
            // onCopied.
            LocalDataDao.getInstance().saveImageItem(copy);
        }
        callback.onCopied();
    }

    /** A new unsaved row with the item's fields (no row id, no upload key). */
    private ImageItem copyOf(ImageItem item) {
        // Every field listed below is copied as is; fields not listed, such as the row id, keep
        // their ImageItem defaults.
        ImageItem copy = new ImageItem();
        copy.setParentId(item.getParentId());
        copy.setId(item.getId());
        copy.setProject_id(item.getProject_id());
        copy.setProjectName(item.getProjectName());
        copy.setSite_id(item.getSite_id());
        copy.setSiteName(item.getSiteName());
        copy.setSubject_id(item.getSubject_id());
        copy.setSubjectNum(item.getSubjectNum());
        copy.setVisitName(item.getVisitName());
        copy.setForm_id(item.getForm_id());
        copy.setFormName(item.getFormName());
        copy.setImg_url(item.getImg_url());
        copy.setImg_small_url(item.getImg_small_url());
        copy.setFile_name(item.getFile_name());
        copy.setFile_size(item.getFile_size());
        copy.setFile_path(item.getFile_path());
        copy.setStatus(item.getStatus());
        copy.setSourceType(item.getSourceType());
        copy.setCollect_id(item.getCollect_id());
        copy.setCollect_name(item.getCollect_name());
        copy.setCollect_time(item.getCollect_time());
        return copy;
    }
}
