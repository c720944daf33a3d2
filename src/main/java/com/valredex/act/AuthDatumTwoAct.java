/*
 * Second step of an authentication form. It takes the earlier step's answers from Intent extras
 * and lets the user take or pick one picture, which is previewed. On commit it asks the presenter
 * for an upload token, and onUploadToken then uploads the file with Qiniu's UploadManager. When
 * the upload succeeds, it sends every field plus the stored key through loadUserInfo, and
 * onUserLoaded saves the returned user and reports success. Before the camera or gallery opens,
 * shouldCheckGesture is cleared, and onActivityResult sets it again, so leaving for those apps
 * does not arm BaseActivity's gesture lock.
 */
package com.valredex.act;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.ProvinceData;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.InstitutionData;
import com.valredex.db.LocalDataDao;
import com.valredex.mUI.ImageViewPlus;
import com.valredex.presenter2.AuthDatumTwoPresenter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.BitmapUtils;
import com.valredex.util.CacheDirManager;
import com.valredex.util.DialogUtils.ActionSheetDialog;
import com.valredex.util.DialogUtils.PermissionDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.QiniuUploader;
import com.valredex.util.StringUtils;
import com.valredex.util.helper.PermissionUtils;
import com.valredex.util.common.ResourceUtils;
import com.valredex.view.AreaView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AuthDatumTwoAct extends BaseActivity implements View.OnClickListener, AreaView {

    /**
     * Preview of the chosen picture; it is also the click target that opens the source dialog.
     */
    private ImageViewPlus pictureView;
    /**
     * Copied from Intent extras in initViews and sent unchanged in the final request; any missing
     * extra stays null.
     */
    private String province, city, institution, postTitle, department, realName;
    /**
     * type picks the visible section and is sent as text; isAuth and type default to 0; acquaintId
     * is channelToId's result, 0 to 7.
     */
    private int type, isAuth, acquaintId;
    /**
     * Local file path of the chosen picture, set in onActivityResult; a blank value blocks commit,
     * and onUploadToken uploads from this path.
     */
    private String picturePath;

    private UploadManager uploadManager;
    /**
     * Target that the camera writes into through EXTRA_OUTPUT; after the camera returns, whether
     * the file exists decides if a photo was taken.
     */
    private File cameraImageFile;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    public static final int REQUEST_CAMERA = 10;
    public static final int REQUEST_PICK_PHOTO = 11;

    /**
     * BaseActivity.onCreate calls this and attaches the activity as the view, so the presenter
     * exists before initViews runs.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come first, because it creates the presenter that onClick and onUploadToken cast
        // and call.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_auth_datum_two);
        initViews();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            city = intent.getStringExtra("city");
            province = intent.getStringExtra("province");
            realName = intent.getStringExtra("realName");
            // The acquaint_id extra carries the channel's display text, not a number, so it is
            // mapped here.
            acquaintId = channelToId(intent.getStringExtra("acquaint_id"));
            institution = intent.getStringExtra("institution");
            postTitle = intent.getStringExtra("postTitle");
            department = intent.getStringExtra("department");
            isAuth = intent.getIntExtra("isAuth", 0);
            type = intent.getIntExtra("type", 0);

            // A type of 1 shows auth_doctor; any other value, including the default 0 for a
            // missing extra, shows auth_studio.
            if (type == 1) {
                findViewById(R.id.auth_doctor).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.auth_studio).setVisibility(View.VISIBLE);
            }
        }

        // The upload manager is fetched once and reused for each upload in onUploadToken.
        uploadManager = QiniuUploader.getUploadManager();
        TextView back = findViewById(R.id.head_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(ResourceUtils.getString(this, R.string.auth_title_two));

        pictureView = findViewById(R.id.auth_iv_picture);
        pictureView.setOnClickListener(this);
        findViewById(R.id.auth_btn_commit).setOnClickListener(this);
    }

    /**
     * Kept separate and protected so a subclass can supply another presenter; createPresenter only
     * delegates here.
     */
    protected AuthDatumTwoPresenter newPresenter() {
        return new AuthDatumTwoPresenter(this);
    }

    @Override
    public void showLoading() {
        ProgressDialogManager.getInstance(this).showLoading();
    }

    @Override
    public void hideLoading() {
        ProgressDialogManager.getInstance(this).hideLoading();
    }

    /**
     * Any error routed through onError sends the user to login, while showError below only shows a
     * toast.
     */
    @Override
    public void onError(BaseResult result) {
        AppUtils.redirectToLogin(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.auth_btn_commit:
                // Commit is refused until a picture has been chosen. Only then is an upload token
                // requested; the upload itself starts in onUploadToken when the token arrives.
                if (StringUtils.isBlank(picturePath)) {
                    ProgressDialogManager.getInstance(this).showToast(ResourceUtils.getString(this, R.string.auth_upload_pic));
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                // Fixed request parameters for the token call; the reply arrives in onUploadToken.
                params.put("stype", "upri");
                ((AuthDatumTwoPresenter) presenter).loadUpToken(params);
                break;

            case R.id.auth_iv_picture:
                // Only opens the chooser; picturePath changes later in onActivityResult.
                showPictureSourceDialog();
                break;
        }
    }

    @Override
    public void onUserLoaded(User user) {
        if (user != null) {
            // The cached gesture password is carried onto the freshly loaded user so saving it
            // keeps the password. A missing cached user or value is stored as an empty string.
            User databaseCache = LocalDataDao.getInstance().getUser(user.getId());
            user.setGesturePwd((databaseCache == null || databaseCache.getGesturePwd() == null ? "" : databaseCache.getGesturePwd()));
            LocalDataDao.getInstance().saveUser(user);
        }
        // RESULT_OK is set even when user is null, so the caller sees success once this callback
        // runs.
        setResult(RESULT_OK);
        new TipPopup().showSuccessTip(this, this.getString(R.string.auth_upload_show_message), true);
    }

    @Override
    public void onProvincesLoaded(List<ProvinceData> list) {

    }

    @Override
    public void onInstitutionsLoaded(List<InstitutionData> list) {

    }

    @Override
    public void onInstitutionsUpdated(List<InstitutionData> list) {

    }

    @Override
    public void showError(BaseResult result) {
        // Falls back to the generic data_error text when the result carries no message.
        ProgressDialogManager.getInstance(this).showToast(result.getErrorMessage() == null ?
                ResourceUtils.getString(this, R.string.data_error) : result.getErrorMessage());
    }

    @Override
    public void onUploadToken(String token) {

        // Each upload is stored under a new random UUID name plus ".jpg", so repeated commits
        // never reuse a key; the final null passes no upload options.
        uploadManager.put(picturePath, UUID.randomUUID() + ".jpg", token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // On success, the key the upload was stored under becomes authImage, and
                        // numbers go as text; for example, type 1 becomes "1" and acquaintId 5
                        // becomes "5".
                        if (info.isOK()) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("province", province);
                            params.put("city", city);
                            params.put("institution", institution);
                            params.put("type", "" + type);
                            params.put("postTitle", postTitle);
                            params.put("department", department);
                            params.put("isAuth", "" + isAuth);
                            params.put("authImage", key);
                            params.put("acquaintId", acquaintId + "");
                            params.put("realName", realName);

                            ((AuthDatumTwoPresenter) presenter).loadUserInfo(params);
                        } else {
                            // On failure only a toast is shown; picturePath is kept, so pressing
                            // commit again fetches a new token and retries.
                            ProgressDialogManager.getInstance(AuthDatumTwoAct.this)
                                    .showToast(ResourceUtils.getString(
                                            AuthDatumTwoAct.this, R.string.auth_upload_error));
                        }
                    }

                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read: the camera branch trusts that the file exists, and the gallery
        // branch trusts that a data Uri is present.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CAMERA:
                try {
                    if (cameraImageFile != null && cameraImageFile.exists()) {
                        picturePath = cameraImageFile.getAbsolutePath();
                        // Decodes the photo, reads its rotation degree and shows a rotated copy so
                        // the preview is upright; the upload still uses the file at picturePath.
                        Bitmap source = BitmapUtils.decodeFile(picturePath);
                        int rotateDegree = BitmapUtils.getDegree(picturePath);
                        Bitmap rotateBitmap = BitmapUtils.rotateBitmap(rotateDegree, source);
                        pictureView.setImageBitmap(rotateBitmap);
                    }
                    // Turns the gesture check back on after returning, so leaving the app later
                    // arms the lock again.
                    shouldCheckGesture = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_PICK_PHOTO:
                try {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            // The gallery gives a content Uri, but the uploader needs a file path,
                            // so the path is read from the DATA column of the first row.
                            Cursor cursor = getContentResolver().query(selectedImage,
                                    null, null, null, null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();
                                    picturePath = cursor.getString(cursor.
                                            getColumnIndex(MediaStore.Images.Media.DATA));
                                    Bitmap source = BitmapUtils.decodeFile(picturePath);
                                    pictureView.setImageBitmap(source);
                                } finally {
                                    // Closes the cursor even when reading the column or decoding
                                    // throws.
                                    cursor.close();
                                }
                            }
                        }
                    }
                    // Set on every path, including a canceled pick with null data, so the gesture
                    // lock is never left off.
                    shouldCheckGesture = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also set when decoding or the query throws, for the same reason.
                    shouldCheckGesture = true;
                }
                break;
        }
    }

    /**
     * Builds a two-item sheet: the first item opens the camera and the second the gallery, each
     * with its own request code.
     */
    private void showPictureSourceDialog() {
        // 照相
        new ActionSheetDialog(this).build().setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.camera_picture), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                // Without camera permission, it only shows an explanatory dialog
                                // that the OK button dismisses; no permission request is made
                                // here.
                                if (!PermissionUtils.hasCameraPermission()) {
                                    // dialog tips for user author application
                                    final PermissionDialog dialog = new PermissionDialog(AuthDatumTwoAct.this);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    dialog.setDialogTitle(ResourceUtils.getString(
                                            AuthDatumTwoAct.this, R.string.show_permission));
                                    dialog.setDialogMessage(ResourceUtils.getString(AuthDatumTwoAct.this, R.string.camera_permission));
                                    dialog.setOkButton(ResourceUtils.getString(
                                            AuthDatumTwoAct.this, R.string.dialog_btn_know), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                                } else {
                                    // open camera to take the picture
                                    shouldCheckGesture = false;
                                    // Names the file by the current time in milliseconds inside
                                    // the image directory; mkdirs makes sure that directory exists
                                    // before the camera writes into it.
                                    cameraImageFile = new File(CacheDirManager.getImageDir(),
                                            System.currentTimeMillis() + ".jpg");
                                    cameraImageFile.getParentFile().mkdirs();

                                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera app gets a content Uri from the FileProvider
                                    // instead of a file Uri, which newer Android refuses to share;
                                    // the authority must match the manifest's provider entry.
                                    Uri uri = FileProvider.getUriForFile(AuthDatumTwoAct.this, "com.valredex.fileprovider", cameraImageFile);
                                    takePhotoIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    takePhotoIntent.putExtra("return-data", true);
                                    startActivityForResult(takePhotoIntent, REQUEST_CAMERA);
                                }
                            }
                        }).addSheetItem(getString(R.string.photo_picture),
                ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // Same reason as the camera branch: keeps the gallery trip from arming the
                        // gesture lock.
                        shouldCheckGesture = false;
                        Intent intent;
                        if (Build.VERSION.SDK_INT < 19) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                        } else {
                            intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        startActivityForResult(intent, REQUEST_PICK_PHOTO);
                    }
                }).show();
    }

    /**
     * Compares the text against localized string resources, so the extra must be that exact
     * current-locale text; for example, text equal to channel_wechat gives 5, and blank or
     * unmatched text gives 0.
     */
    private int channelToId(String channel) {
        if (StringUtils.isNotBlank(channel)) {
            if (channel.equals(ResourceUtils.getString(this, R.string.channel_valredex))) {
                return 1;
            } else if (channel.equals(ResourceUtils.getString(this, R.string.channel_activity))) {
                return 2;
            } else if (channel.equals(ResourceUtils.getString(this, R.string.channel_invitation))) {
                return 3;
            } else if (channel.equals(ResourceUtils.getString(this, R.string.channel_other))) {
                return 4;
            } else if (channel.equals(ResourceUtils.getString(this, R.string.channel_wechat))) {
                return 5;
            } else if (channel.equals(ResourceUtils.getString(this, R.string.channel_medical_network))) {
                return 6;
            } else if (channel.equals(ResourceUtils.getString(this, R.string.channel_recommend))) {
                return 7;
            }
        }
        return 0;
    }

}
