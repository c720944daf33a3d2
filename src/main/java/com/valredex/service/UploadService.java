/*
 * Background service that uploads locally stored images with Qiniu's UploadManager and sends a
 * receipt for each success through UploadPresenter. onStartCommand hands each start to a cached
 * thread pool. The task queries the current user's rows for one form with source_type 2 and status
 * 2, marks each 3, puts the file and its child images, and on success stores the returned key and
 * reports the item and its duplicates. The ImageItemView callbacks onImageUploaded and
 * onUploadFailed then set the row's status to 0 or 4 and may send an ordered broadcast. onCreate
 * must run first, because it creates the executor, database and upload manager that every task
 * uses.
 */
package com.valredex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valredex.R;
import com.valredex.presenter2.UploadPresenter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.ImageItemView;
import com.valredex.db.LocalDataDao;
import com.valredex.util.log.Logger;
import com.valredex.util.QiniuUploader;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 上传Service<br>
 */
public class UploadService extends BaseService implements ImageItemView {

    /**
     * The only action the task handles; any other value in ACTION_EXTRA, including the default 0
     * when the extra is absent, does nothing.
     */
    public static final int ACTION_UPLOAD = 10;
    public static final String ACTION_EXTRA = "action_key";
    public static final String FORM_ID_EXTRA = "form_id";
    /**
     * Extra holding the Qiniu upload token; a blank token fails every matched row without
     * uploading anything.
     */
    public static final String UPLOAD_TOKEN_EXTRA = "upload_token_key";

    private static final String TAG = UploadService.class.getSimpleName();

    private LocalDataDao database;

    private UploadManager uploadManager;
    /**
     * Stays null until onCreate, which is why onStartCommand checks for both null and shutdown.
     */
    private ExecutorService executor = null;

    /**
     * Delegates so a subclass can supply another UploadPresenter. reportItem casts presenter to that
     * type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createUploadPresenter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service with an intent.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate()!!");
        // Each start command becomes one task, and tasks from separate starts may run at the same
        // time on different threads.
        executor = Executors.newCachedThreadPool();
        database = LocalDataDao.getInstance();
        // One UploadManager is shared by all tasks and completion handlers.
        uploadManager = QiniuUploader.getUploadManager();
    }

    protected UploadPresenter createUploadPresenter() {
        return new UploadPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uploads already queued still finish; no new ones are taken.
        executor.shutdown();
        Logger.debug(TAG, "onDestroy");
    }

    /**
     * Returns at once with START_NOT_STICKY in every branch; all database and upload work happens
     * in the submitted task.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Logger.debug(TAG, "onStartCommand:" + startId);
        // Placeholder only, since each branch below overwrites it.
        int result = 0;
        // A null intent, or a missing or shut-down executor, skips all work. The service is not
        // restarted after being killed.
        if (intent == null) {
            result = Service.START_NOT_STICKY;
        } else {
            if (executor == null || executor.isShutdown()) {
                result = Service.START_NOT_STICKY;
            } else {
                Logger.info(TAG, "executor is running!!");
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        int action = intent.getIntExtra(ACTION_EXTRA, 0);
                        switch (action) {
                            case ACTION_UPLOAD:
                                String form_id = intent.getStringExtra(FORM_ID_EXTRA);
                                String collectId = AppPrefs.getUserId();
                                String source_type = String.valueOf(2);
                                String status = String.valueOf(2);
                                // Placeholders match whereArgs in order; for user "u1" and form
                                // "f9" the query is collect_id=u1, form_id=f9, source_type=2,
                                // status=2.
                                String whereClause = " WHERE collect_id=? AND form_id=? AND source_type=? AND status=?";
                                String[] whereArgs = {collectId, form_id, source_type, status};
                                // 根据条件查询
                                List<ImageItem> upload_items = database.queryImageItems(whereClause, whereArgs);
                                Logger.info(TAG, "upload_size:" + upload_items.size());

                                final String upload_token = intent.getStringExtra(UPLOAD_TOKEN_EXTRA);
                                // The StringUtils.isBlank check stops the upload: every matched
                                // row is set to status 4, then one broadcast with need_pull false
                                // is sent.
                                if (StringUtils.isBlank(upload_token)) {
                                    // 没有上传凭证，将查询到的图片状态全部置为4
                                    for (ImageItem temp : upload_items) {
                                        database.updateImageItems(" set status=?", " where _id=?",
                                                new String[]{String.valueOf(4),String.valueOf(temp.get_id())});
                                    }
                                    sendBroadcast(false);
                                } else {
                                    // Each row is set to 3 before its put, so a later start for
                                    // the same form no longer matches it in the status 2 query.
                                    for (final ImageItem item : upload_items) {
                                        // Copied into a final local so the failure branch of the
                                        // completion handler can update the row by id.
                                        final int item_id = item.get_id();
                                        database.updateImageItems(" set status=?", " where _id=?",
                                                new String[]{String.valueOf(3), String.valueOf(item_id)});
                                        // 上传图片
                                        uploadManager.put(item.getFile_path(), item.getFile_name(), upload_token, new UpCompletionHandler() {
                                                    @Override
                                                    public void complete(String key, ResponseInfo info,
                                                                         JSONObject response) {
                                                        // On success the key from Qiniu goes into file_key
                                                        // first, because reportItem sends that field in the
                                                        // receipt.
                                                        if (info.isOK()) {
                                                            item.setFile_key(key);
                                                            // 回执上传成功
                                                            reportItem(item);
                                                            // 数据库相同图片字段改变
                                                            List<ImageItem> duplicates = database
                                                                    .queryDuplicateImages(item);
                                                            // Rows found by queryDuplicateImages get the same
                                                            // key and their own receipt, with no second upload.
                                                            for (ImageItem item : duplicates) {
                                                                item.setFile_key(key);
                                                                // 回执上传成功
                                                                reportItem(item);
                                                            }
                                                        } else {
                                                            // Only this item's row becomes 4; its duplicates and
                                                            // child images are left as they are.
                                                            database.updateImageItems(" set status=?",
                                                                    " where _id=?", new String[]{
                                                                            String.valueOf(4),
                                                                            String.valueOf(item_id)});
                                                        }
                                                    }
                                                }, null);
                                        // 上传子图片
                                        uploadSubItems(upload_token, item);
                                    }
                                    // Sent once the loop has issued every put; the completion
                                    // handlers and receipts may still be pending at this point.
                                    sendBroadcast(false);
                                }
                                break;
                            default:
                        }
                    }
                });
                result = Service.START_NOT_STICKY;
            }
        }
        return result;
    }

    /**
     * Uploads each child image of the item with the same token, success and failure handling as
     * the parent, except that child rows are not set to 3 before their put.
     */
    private void uploadSubItems(String upload_token, ImageItem item) {
        //查询相关联的子图片
        final List<ImageItem> sub_items = database.queryChildImages(item);
        // A null or empty child list uploads nothing.
        if (sub_items != null && sub_items.size() != 0) {
            Logger.info(TAG, "sub_upload_size:" + sub_items.size());
            for (final ImageItem sub_item : sub_items) {
                uploadManager.put(sub_item.getFile_path(), sub_item.getFile_name(), upload_token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            sub_item.setFile_key(key);
                            // 回执上传成功
                            reportItem(sub_item);
                            // 数据库相同图片字段改变
                            List<ImageItem> duplicates = database.queryDuplicateImages(sub_item);
                            for (ImageItem item : duplicates) {
                                item.setFile_key(key);
                                // 回执上传成功
                                reportItem(item);
                            }
                        } else {
                            // A failed child upload sets only that child's row to 4.
                            database.updateImageItems(" set status=?", " where _id=?",
                                    new String[]{String.valueOf(4), String.valueOf(sub_item.get_id())});
                        }
                    }
                }, null);
            }
        }
    }

    @Override
    public void onImageUploaded(ImageItem item) {
        // Success callback for a receipt: a null item is ignored, otherwise the row is set to
        // status 0.
        if (item != null) {
            database.updateImageItems(" set status=?", " where _id=?",
                    new String[]{String.valueOf(0), String.valueOf(item.get_id())});
            // Items with source type 3 update their row silently; all others also send a broadcast
            // with need_pull true.
            if (item.getSourceType() != 3) {
                sendBroadcast(true);
            }
        }
    }

    @Override
    public void onUploadFailed(ImageItem item) {
        if (item != null) {
            // Failure callback for a receipt: the row is set to 4, and again only items whose
            // source type is not 3 send a broadcast, here with need_pull false.
            database.updateImageItems(" set status=?", " where _id=?",
                    new String[]{String.valueOf(4), String.valueOf(item.get_id())});
            if (item.getSourceType() != 3) {
                sendBroadcast(false);
            }
        }
    }

    @SuppressWarnings({"rawtypes"})
    @SuppressLint("NewApi")
    private void showNotification(Context context, Class clazz, int notificationId, String contentTitle,
                                  String contentText) {
        // Posts a notification that opens the given activity class; FLAG_ONE_SHOT lets its pending
        // intent be used only once.
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, clazz);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity may be started from a non-activity
        // context such as this service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // The notification plays the default sound and is removed when tapped, because of
        // setAutoCancel.
        Notification.Builder builder = new Notification.Builder(context).setDefaults(Notification.DEFAULT_SOUND)
                .setTicker(contentTitle).setAutoCancel(true).setContentTitle(contentTitle)
                .setContentText(contentText).setSmallIcon(R.drawable.logo).setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }

    /**
     * Error results from the presenter are ignored here, so no row status changes on this path.
     */
    @Override
    public void onError(BaseResult result) {

    }

    /**
     * A service has no screen, so the loading callbacks do nothing.
     */
    @Override
    public void hideLoading() {

    }

    /*
     * 回执
     */
    @SuppressWarnings("unchecked")
    private void reportItem(ImageItem item) {
        // file_key must be set on the item first, because it is sent with the other fields. The
        // presenter cast holds because createPresenter returns an UploadPresenter.
        Map<String, String> formFields = new HashMap<String, String>();
        // Builds the receipt form from the item's fields; these key names are the ones sent
        // through UploadPresenter.uploadImage.
        formFields.put("projectId", item.getProject_id());
        formFields.put("subject_id", item.getSubject_id());
        formFields.put("form_id", item.getForm_id());
        formFields.put("file_name", item.getFile_name());
        formFields.put("source_type", String.valueOf(item.getSourceType()));
        formFields.put("file_size", String.valueOf(item.getFile_size()));
        formFields.put("collect_uid", item.getCollect_id());
        formFields.put("collect_name", item.getCollect_name());
        formFields.put("collect_time", item.getCollect_time());
        formFields.put("file_key", item.getFile_key());

        ((UploadPresenter) presenter).uploadImage(item, formFields);
    }

    @Override
    public void showLoading() {

    }

    /**
     * Sends an ordered broadcast with no receiver permission; need_pull is true only when
     * onImageUploaded reports a successful receipt.
     */
    private void sendBroadcast(boolean need_pull) {
        Intent intent = new Intent("com.valredex.upload.action");
        intent.putExtra("need_pull", need_pull);
        sendOrderedBroadcast(intent, null);
    }
}
