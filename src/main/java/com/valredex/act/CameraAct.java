/*
 * Runs a portrait camera screen on which the user lays up to five red rectangles over the preview,
 * moves them by dragging and resizes them with four corner handles, then takes a photo and hands
 * it to DrawImgAct. The surface callbacks drive the camera: surfaceCreated opens it,
 * surfaceChanged configures it through initCamera, and surfaceDestroyed releases it. A shutter tap
 * goes through onClick, autofocus, AutoFocusListener, takePicture and jpegCallback, then
 * saveBitmap on an IO thread, and ends in startDrawImgAct. That last step passes the file path,
 * the rectangles scaled to photo pixels and the five items read from the launching intent. The
 * camera field and the previewReady flag are shared by all of these paths, and selectedMask is the
 * rectangle that the handles follow.
 */
package com.valredex.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.valredex.R;
import com.valredex.bean.FormItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.mUI.CropMaskView;
import com.valredex.mUI.MaskViewGroup;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.CacheDirManager;
import com.valredex.util.CameraSizeChooser;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.log.Logger;
import com.valredex.view.BaseView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 拍照
 */
public class CameraAct extends BaseActivity<BasePresenter, CameraAct> implements SurfaceHolder.Callback, View.OnClickListener, BaseView {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = CameraAct.class.getSimpleName();

    // UI
    private SurfaceView surfaceView;  // 预览 实现类
    /**
     * Its surface lifecycle drives the camera, because this activity registers itself as the
     * holder's callback in onCreate.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Opened in surfaceCreated; released and set to null when opening fails or the surface is
     * destroyed.
     */
    private Camera camera;  // 相机
    /**
     * One listener instance is reused for every shutter press.
     */
    private AutoFocusListener autoFocusListener = new AutoFocusListener();  // 聚焦回调
    /**
     * Shutter gate: set in initCamera once the preview starts, cleared when a focus begins, and
     * set again on every path that ends a shot without leaving the screen.
     */
    private boolean previewReady = false;  // 预览是否可以拍照
    /**
     * Holds the masks at child indices 0 to n-1 and the four handles after them.
     */
    private MaskViewGroup maskContainer; // 蒙版容器布局
    /**
     * Mask that handle drags, mask drags and delete act on.
     */
    private CropMaskView selectedMask;   // 当前添加或选中的蒙版
    /**
     * Remembered so that selectMask can thin the border of the mask that was selected before.
     */
    private CropMaskView lastSelectedMask;   // 上一个选中的蒙版
    /**
     * Masks in creation order; its size gives the offset of a new mask and enforces the cap of
     * five.
     */
    private List<CropMaskView> maskViews = new ArrayList<>();    // 蒙版集合
    // 坐标信息
    private CropMaskView topLeftHandle;  // 左上角 控制点
    private CropMaskView topRightHandle;   // 右上角 控制点
    private CropMaskView bottomLeftHandle;  // 左下角 控制点
    private CropMaskView bottomRightHandle;  // 右下角 控制点
    /**
     * Origin and size of the first mask in pixels, converted from dp in onCreate.
     */
    private int originX; // 起始点 X
    private int originY;// 起始点 Y
    private int maskWidth; // 蒙版宽度
    private int maskHeight; // 蒙版高度
    /**
     * Side length of each square handle in pixels.
     */
    private int handleSize; // 控制点 大小
    /**
     * How far each handle reaches inside the mask's corner; the rest of the handle lies outside
     * it.
     */
    private int handleInset; // 控制点 与蒙版边框重叠的距离
    /**
     * Smallest width and height a handle drag may leave, in pixels.
     */
    private int minMaskSize; // 最小大小
    /**
     * Press point in the handle's own coordinates (getX/getY); each move is measured against it,
     * and it is not updated during the drag.
     */
    private int handleTouchX; // 控制点 按下时的坐标 X
    private int handleTouchY; // 控制点 按下时的坐标 Y
    /**
     * Screen coordinates of the last event, updated after each move so that each move applies only
     * the step since the previous event.
     */
    int touchDownRawX; // 拖动蒙版时 上一次的屏幕坐标 X
    int touchDownRawY; // 拖动蒙版时 上一次的屏幕坐标 Y
    /**
     * Size of the surface, read in initCamera; it bounds drags and is the divisor when rects are
     * scaled to the photo.
     */
    private int previewWidth; // 预览布局 宽度
    private int previewHeight; // 预览布局 高度
    /**
     * Size of the rotated bitmap, written by saveBitmap on the IO thread before the file is
     * delivered to the main thread.
     */
    private int photoWidth; // 保存的相片 宽度
    private int photoHeight; // 保存的相片 高度
    // 其他
    private int topBarHeight = 50;
    private boolean autoFocusEnabled = true;

    // 拍照所需要的信息
    private ProjectItem project;
    private SiteItem site;
    private SubjectItem subject;
    private ModuleItem module;
    private FormItem form;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_camera);

        // With no intent the five items stay null, and null is what goes into the DrawImgAct
        // bundle.
        Intent intent = getIntent();
        if (intent != null) {
            project = (ProjectItem) intent.getSerializableExtra("project");
            site = (SiteItem) intent.getSerializableExtra("site");
            subject = (SubjectItem) intent.getSerializableExtra("subject");
            module = (ModuleItem) intent.getSerializableExtra("module");
            form = (FormItem) intent.getSerializableExtra("form");
        }

        // All mask and handle sizes are converted once here, so the rest of the code works only in
        // pixels.
        originX = AppUtils.dpToPx(this, 44);
        originY = AppUtils.dpToPx(this, 89);
        maskWidth = AppUtils.dpToPx(this, 115);
        maskHeight = AppUtils.dpToPx(this, 90);
        handleSize = AppUtils.dpToPx(this, 25);
        handleInset = AppUtils.dpToPx(this, 14);
        minMaskSize = AppUtils.dpToPx(this, 12);

        // Portrait matches the 90-degree display orientation set in surfaceCreated and the
        // 90-degree rotation in saveBitmap.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏显示

        // 实例化
        surfaceView = findViewById(R.id.camera_surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // This type was needed for camera previews on old Android versions and is ignored on newer
        // ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The screen stays awake while this surface is shown.
        surfaceHolder.setKeepScreenOn(true);

        // 取消
        findViewById(R.id.camera_tv_cancel).setOnClickListener(this);
        // 拍照
        findViewById(R.id.camera_img_takePic).setOnClickListener(this);

        // 设置蒙版
        LinearLayout topbar = findViewById(R.id.camera_layout_top);
        topbar.measure(0, 0); // 必须调用这个方法后 topbar.getMeasuredHeight()才有值
        // Measured with unspecified size constraints, so it is the bar's wrapped content height;
        // it is only logged here.
        topBarHeight = topbar.getMeasuredHeight();
        Logger.log(TAG, "height:" + topBarHeight);
        // 添加
        findViewById(R.id.camera_tv_new).setOnClickListener(this);
        // 删除
        findViewById(R.id.camera_tv_delete).setOnClickListener(this);

        // 蒙版容器
        maskContainer = findViewById(R.id.camera_group_masks);

        // The handles must exist first: addMaskView hides them and selectMask positions them.
        // Being added first also puts them at the container indices that masks are inserted in
        // front of.
        createHandles();
        addMaskView();
    }

    /**
     * Nothing to do; all views are set up in onCreate.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Supplies an anonymous presenter whose createModel returns null; nothing shown here calls
     * through a model.
     */
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    /**
     * Opens the default camera and binds it to this surface with a 90-degree display rotation for
     * portrait.
     */
    @SuppressLint("NewApi")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when the device has no back-facing camera; the next line
            // then throws, and the catch handles it.
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setDisplayOrientation(90);

        } catch (Exception exception) {
            // Any failure releases a partly opened camera and nulls it, so the null checks
            // elsewhere skip it; the user only sees a toast.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            ProgressDialogManager.getInstance(this).showToast("无法打开相机！");
        }
    }

    /**
     * Runs after creation and on every size or format change; the size is only known from here on,
     * so configuration happens now.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        initCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped and the camera released so it can be opened again when the
        // surface is recreated. Nulling it makes the other paths skip it, and the shutter waits for
        // the next preview.
        stopPreview();
        previewReady = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Request code 100 is the one startDrawImgAct uses. RESULT_SAVE closes this screen,
     * RESULT_CAMERA configures the camera again and restarts the preview, and other result codes
     * are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 绘图回调
        if (requestCode == 100) {
            if (resultCode == DrawImgAct.RESULT_SAVE) {
                // 取消
                finish();
            } else if (resultCode == DrawImgAct.RESULT_CAMERA) {
                // 重新拍照
                initCamera();
            }
        }
    }

    /**
     * 拍照
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        // Left empty; nothing is done at the moment of capture.
        public void onShutter() {

        }
    };

    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        // Raw data is ignored; only the JPEG callback does work.
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        // Runs on the main thread that opened the camera. Each branch that does not open
        // DrawImgAct sets previewReady back to true and hides the loading dialog so another shot
        // can be tried.
        public void onPictureTaken(final byte[] data, final Camera camera) {
            try {
                stopPreview();
                // decodeByteArray returns null for data it cannot decode, which sends control to
                // the last else branch.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Logger.log(TAG, "取得Bitmap对象:" + System.currentTimeMillis());
                if (bitmap != null) {
                    // Writing needs mounted external storage; without it the preview resumes and a
                    // toast asks for an SD card.
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        previewReady = true;
                        CameraAct.this.camera.startPreview();
                        hideLoading();
                        ProgressDialogManager.getInstance(CameraAct.this).showToast("SD卡不存在!无法保存相片,请插入SD卡");
                    } else {
                        try {
                            // saveBitmap runs on the IO scheduler and the result arrives on the
                            // main thread, where startDrawImgAct and the dialog calls must run.
                            Observable.create(new Observable.OnSubscribe<File>() {
                                @Override
                                public void call(Subscriber<? super File> subscriber) {
                                    File file = saveBitmap(bitmap);
                                    subscriber.onNext(file);
                                    subscriber.onCompleted();
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<File>() {
                                        @Override
                                        public void onNext(File file) {
                                            // Opens DrawImgAct; onCompleted follows right after
                                            // and hides the loading dialog.
                                            onFileSaved(file);
                                        }

                                        /**
                                         * 文件保存成功后跳转
                                         *
                                         * @param file 文件
                                         */
                                        public void onFileSaved(File file) {
                                            startDrawImgAct(file.getAbsolutePath()); // 绘图界面
                                        }

                                        @Override
                                        public void onCompleted() {
                                            CameraAct.this.hideLoading();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The shot is lost; the preview resumes for another
                                            // try, unless the surface has gone meanwhile.
                                            CameraAct.this.hideLoading();
                                            if (camera != null) {
                                                previewReady = true;
                                                camera.startPreview();
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            // Reached only when building the subscription itself throws; the
                            // shutter is re-armed and the preview restarts.
                            previewReady = true;
                            CameraAct.this.camera.startPreview();
                            hideLoading();
                        }
                    }
                } else {
                    // The bytes did not decode, so the preview restarts and the shutter is
                    // re-armed without saving anything.
                    CameraAct.this.camera.startPreview();
                    previewReady = true;
                    hideLoading();
                }
            } catch (Exception e) {
                // Any other failure re-arms the shutter flag and hides the dialog.
                previewReady = true;
                hideLoading();
            }
        }
    };

    /**
     * 这个类实现了自动聚焦回调接口
     */
    public final class AutoFocusListener implements Camera.AutoFocusCallback {
        /**
         * On success the picture is taken and previewReady stays false until the JPEG callback
         * ends. On failure the dialog is hidden, the focus lock is cancelled and the shutter is
         * re-armed.
         */
        public void onAutoFocus(boolean success, final Camera camera) {
            Logger.log(TAG, "聚焦结束:" + System.currentTimeMillis());
            if (success) {
                takePicture();
            } else {
                hideLoading();
                ProgressDialogManager.getInstance(CameraAct.this).showToast("无法聚焦，请重试！");
                CameraAct.this.camera.cancelAutoFocus();
                previewReady = true;
            }
        }
    }

    /**
     * Implemented in native code; a call throws UnsatisfiedLinkError unless a library that
     * provides it has been loaded.
     */
    public native String getISBN(Bitmap bitmap);

    /**
     * 拍照
     */
    private void takePicture() {
        // The camera may have been released between the focus request and this callback. The
        // callbacks fire in the order shutter, raw, then JPEG.
        if (camera != null) {
            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap 图片
     * @return 图片文件
     */
    private File saveBitmap(Bitmap bitmap) {
        // Runs on the IO thread; the image directory is created when it is missing.
        String realPath = CacheDirManager.getImageDir();
        File file = new File(realPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        // Named by the current time in milliseconds, for example image_ followed by that number
        // and .jpg.
        file = new File(realPath, "image_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Without the file the photo cannot be kept; the subscriber's onError takes it.
            throw new RuntimeException(e);
        }
        // The sensor image is rotated 90 degrees to portrait, matching the preview. A 4000x3000
        // JPEG becomes 3000x4000, and those become photoWidth and photoHeight.
        Matrix matrix = new Matrix();
        matrix.setRotate(90.0f);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        photoWidth = newBitmap.getWidth();
        photoHeight = newBitmap.getHeight();
        // Written at the highest JPEG quality, 100.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        // A flush or close failure is only logged, and the file is returned anyway.
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
        // Posted to the surface view so that its width and height are read after layout.
        if (camera != null) {
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    // The camera is null here when the surface was destroyed before this ran.
                    try {
                        previewWidth = surfaceView.getWidth();
                        previewHeight = surfaceView.getHeight();
                        Camera.Parameters params = camera.getParameters();
                        params.setPictureFormat(ImageFormat.JPEG);
                        // The picture size is chosen against the chosen preview size with width
                        // and height swapped: for a 1920x1080 preview the call gets 1080 then
                        // 1920, the same order as the portrait surface arguments on the line
                        // above.
                        final Camera.Size previewSize = CameraSizeChooser.chooseCameraSize(true, previewWidth, previewHeight, params.getSupportedPreviewSizes());
                        final Camera.Size pictureSize = CameraSizeChooser.chooseCameraSize(true, previewSize.height, previewSize.width, params.getSupportedPictureSizes());
                        params.setPreviewSize(previewSize.width, previewSize.height);// 设置预览图片大小
                        params.setPictureSize(pictureSize.width, pictureSize.height);// 设置保存的图片尺寸
                        // setParameters throws when any value is unsupported; the catch then only
                        // logs, the preview does not start and previewReady stays false.
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                        camera.setParameters(params);
                        camera.startPreview();
                        previewReady = true;
                        // Cancels any focus left from an earlier shot; in continuous-picture mode
                        // this lets continuous focusing resume.
                        camera.cancelAutoFocus();

                        Logger.log(TAG, "surfaceWidth:" + previewWidth + "&surfaceHeight:" + previewHeight);
                    } catch (Exception ex) {
                        Logger.log(TAG, "initCamera:" + ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        // Failures are swallowed so that callers go on to decode or release.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_tv_cancel: // 取消
                finish();
                break;
            case R.id.camera_img_takePic: // 拍照
                Logger.log(TAG, "onClick:" + System.currentTimeMillis());
                // Taps before the preview has started, or while a focus or shot is running, are
                // turned away.
                if (!previewReady) {
                    ProgressDialogManager.getInstance(this).showToast("焦点获取中");
                    break;
                }

                previewReady = false;
                // The focus callback takes the picture only when focusing succeeds.
                camera.autoFocus(autoFocusListener);// 自动聚焦
                // This shows the loading dialog for focus and save. hideLoading hides it after
                // a focus failure, a failed shot or once the save completes.
                showLoading();
                break;
            case R.id.camera_tv_new: // 增加蒙版
                addMaskView();
                break;
            case R.id.camera_tv_delete: // 删除蒙版
                removeSelectedMask();
                break;
            default:
                break;
        }
    }

    // *******************************************************
    // 蒙版部分
    // *******************************************************

    /**
     * 添加蒙版
     */
    private void addMaskView() {
        // At five masks the only result is a toast.
        if (!canAddMask()) {
            ProgressDialogManager.getInstance(this).showToast("最多设置5个脱敏框");
        } else {
            // Selection and handles are cleared first; selectMask at the end shows them again on
            // the new mask.
            selectedMask = null;
            topLeftHandle.setVisibility(View.INVISIBLE);
            topRightHandle.setVisibility(View.INVISIBLE);
            bottomLeftHandle.setVisibility(View.INVISIBLE);
            bottomRightHandle.setVisibility(View.INVISIBLE);

            // Each new mask is shifted 10dp right and down per existing mask: with two masks it
            // starts 20dp from the origin on both axes.
            int maskCount = maskViews.size();
            final int left = originX + maskCount * AppUtils.dpToPx(this, 10);
            final int top = originY + maskCount * AppUtils.dpToPx(this, 10);

            final CropMaskView maskView = new CropMaskView(this, new Rect(left, top, left + maskWidth, top + maskHeight),
                    AppUtils.dpToPx(this, 1.5f), ContextCompat.getColor(this, R.color.color_F90617), false, 0);
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Screen coordinates are used so the delta is not affected by the view moving
                    // under the finger.
                    int rawX = (int) motionEvent.getRawX();
                    int rawY = (int) motionEvent.getRawY();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Selecting on press makes selectedMask this view, so the move branch
                            // and the handles act on it.
                            selectMask(maskView);
                            touchDownRawX = rawX;
                            touchDownRawY = rawY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int offsetLeft = rawX - touchDownRawX;
                            int offsetTop = rawY - touchDownRawY;
                            // The new position is clamped to the preview: for previewWidth 1080
                            // and width 300, a toLeft of 900 becomes 780.
                            int toLeft = view.getLeft() + offsetLeft;
                            int toTop = view.getTop() + offsetTop;
                            if (toLeft < 0) {
                                toLeft = 0;
                            }
                            if (toTop < 0) {
                                toTop = 0;
                            }
                            int width = view.getWidth();
                            int height = view.getHeight();
                            if (toLeft + width > previewWidth) {
                                toLeft = previewWidth - width;
                            }
                            if (toTop + height > previewHeight) {
                                toTop = previewHeight - height;
                            }
                            int toRight = toLeft + width;
                            int toBottom = toTop + height;
                            selectedMask.setMaskRect(new Rect(toLeft, toTop,
                                    toRight, toBottom));
                            updateHandles();
                            touchDownRawX = rawX;
                            touchDownRawY = rawY;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // The reference point is cleared when the gesture ends; the next press
                            // sets it again.
                            touchDownRawX = 0;
                            touchDownRawY = 0;
                            break;
                    }
                    // Consuming the down event is what makes the move and up events reach this
                    // listener.
                    return true;
                }
            });
            // Insert index n-1 (the mask count before adding) puts the mask after the other masks
            // and in front of the handles, so the handles draw above every mask.
            maskViews.add(maskView);
            maskContainer.addView(maskView, maskViews.size() - 1);
            selectMask(maskView);
        }
    }

    /**
     * 移除 蒙版
     */
    private void removeSelectedMask() {
        // After removal, the mask at the highest remaining mask index is selected; this works
        // because masks fill child indices 0 to n-1. With three masks, deleting one selects child
        // 1.
        if (selectedMask != null) {
            maskContainer.removeView(selectedMask);
            maskViews.remove(selectedMask);
            topLeftHandle.setVisibility(View.INVISIBLE);
            topRightHandle.setVisibility(View.INVISIBLE);
            bottomLeftHandle.setVisibility(View.INVISIBLE);
            bottomRightHandle.setVisibility(View.INVISIBLE);
            if (maskViews.size() != 0) {
                selectMask((CropMaskView) maskContainer.getChildAt(maskViews.size() - 1));
            }
        }
    }

    /**
     * 创建 4个控制点
     */
    private void createHandles() {
        // Each handle is appended to the container; all four start hidden.
        topLeftHandle = createHandle();
        topRightHandle = createHandle();
        bottomLeftHandle = createHandle();
        bottomRightHandle = createHandle();
    }

    /**
     * 创建控制点
     *
     * @return 控制点
     */
    private CropMaskView createHandle() {
        // Created at the origin with the same stroke width as a selected mask; updateHandles sets
        // the real position.
        CropMaskView handle = new CropMaskView(this, new Rect(0, 0, handleSize, handleSize),
                AppUtils.dpToPx(this, 4.5f), ContextCompat.getColor(this, R.color.color_F90617), true, minMaskSize);
        handle.setVisibility(View.INVISIBLE);
        handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Local press point; see the field comment.
                        handleTouchX = (int) motionEvent.getX();
                        handleTouchY = (int) motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) motionEvent.getX();
                        int moveY = (int) motionEvent.getY();

                        // Starts from the selected mask's current edges; the dragged corner moves
                        // its two adjacent edges and leaves the others fixed.
                        int left = selectedMask.getLeft();
                        int top = selectedMask.getTop();
                        int bottom = selectedMask.getBottom();
                        int right = selectedMask.getRight();
                        int offsetX = moveX - handleTouchX;
                        int offsetY = moveY - handleTouchY;
                        if (view == topRightHandle) {
                            right += offsetX;
                            top += offsetY;
                        } else if (view == topLeftHandle) {
                            left += offsetX;
                            top += offsetY;
                        } else if (view == bottomLeftHandle) {
                            left += offsetX;
                            bottom += offsetY;
                        } else if (view == bottomRightHandle) {
                            right += offsetX;
                            bottom += offsetY;
                        }
                        // Edges are clamped to the preview bounds before the size check.
                        if (top < 0) {
                            top = 0;
                        }
                        if (bottom > previewHeight) {
                            bottom = previewHeight;
                        }
                        if (left < 0) {
                            left = 0;
                        }
                        if (right > previewWidth) {
                            right = previewWidth;
                        }
                        // The edge opposite the dragged one stays fixed. For example, dragging a
                        // left handle until right minus left is 5 with a minimum of 24 sets left
                        // to right minus 24.
                        if (right - left < minMaskSize) {
                            if (view == topLeftHandle || view == bottomLeftHandle) {
                                left = right - minMaskSize;
                            } else {
                                right = left + minMaskSize;
                            }
                        }
                        if (bottom - top < minMaskSize) {
                            if (view == bottomLeftHandle || view == bottomRightHandle) {
                                bottom = top + minMaskSize;
                            } else {
                                top = bottom - minMaskSize;
                            }
                        }
                        selectedMask.setMaskRect(new Rect(left, top, right, bottom));
                        updateHandles();
                        break;
                }
                // Consuming the down event keeps the move events coming to this handle.
                return true;
            }
        });
        maskContainer.addView(handle);
        return handle;
    }

    /**
     * 选中的 蒙版，更新 样式
     *
     * @param mask 蒙版
     */
    private void selectMask(CropMaskView mask) {
        // The selected mask gets the 4.5dp border and the previous one goes back to 1.5dp; the
        // equals check keeps a reselected mask thick.
        selectedMask = mask;
        selectedMask.setStrokeWidth(AppUtils.dpToPx(this, 4.5f));
        if (lastSelectedMask != null && !lastSelectedMask.equals(selectedMask)) {
            lastSelectedMask.setStrokeWidth(AppUtils.dpToPx(this, 1.5f));
        }
        lastSelectedMask = selectedMask;

        topLeftHandle.setVisibility(View.VISIBLE);
        topRightHandle.setVisibility(View.VISIBLE);
        bottomLeftHandle.setVisibility(View.VISIBLE);
        bottomRightHandle.setVisibility(View.VISIBLE);
        updateHandles();
    }

    /**
     * 更新控制点 位置
     */
    private void updateHandles() {
        Logger.log(TAG, "~~~~~~~~~~~~~~~");
        // Each handle is a handleSize square centred near a corner so that handleInset pixels
        // overlap the mask. With size 25, inset 14 and the mask at (100,200), the top-left handle
        // is (89,189,114,214).
        Rect frame = selectedMask.getMaskRect();
        int left = frame.left;
        int top = frame.top;
        int right = frame.right;
        int bottom = frame.bottom;

        topLeftHandle.setMaskRect(new Rect(left - handleSize + handleInset, top - handleSize + handleInset,
                left + handleInset, top + handleInset));
        bottomLeftHandle.setMaskRect(new Rect(left - handleSize + handleInset, bottom - handleInset,
                left + handleInset, bottom + handleSize - handleInset));
        topRightHandle.setMaskRect(new Rect(right - handleInset, top - handleSize + handleInset,
                right + handleSize - handleInset, top + handleInset));
        bottomRightHandle.setMaskRect(new Rect(right - handleInset, bottom - handleInset,
                right + handleSize - handleInset, bottom + handleSize - handleInset));

        // Asks for a new layout pass once all four handle rects have changed.
        maskContainer.requestLayout();
    }

    /**
     * 判断是否可增加蒙版
     *
     * @return true / false
     */
    private boolean canAddMask() {
        Logger.log(TAG, "maskViews.size:" + maskViews.size());
        // Allows at most five masks.
        return maskViews.size() < 5;
    }

    /**
     * 获得 所有 蒙版的 位置信息
     *
     * @return 位置信息 集合
     */
    private ArrayList<Rect> getMaskRects() {
        // Returns null when there are no masks, and that null is what goes into the bundle.
        ArrayList<Rect> frameList = null;
        if (maskViews.size() != 0) {
            frameList = new ArrayList<>();
            for (CropMaskView maskView : maskViews) {
                // The masks sit on the preview, which shows the whole photo stretched to its
                // size, so each rect is scaled from preview to photo pixels.
                Rect r = maskView.getMaskRect();
                // Integer scaling multiplies before dividing: with previewWidth 1080 and
                // photoWidth 3000, a left of 360 becomes 1000.
                frameList.add(new Rect(r.left * photoWidth / previewWidth, r.top * photoHeight / previewHeight,
                        r.right * photoWidth / previewWidth, r.bottom * photoHeight / previewHeight));
            }
        }

        return frameList;
    }

    /**
     * 跳转到绘图页面
     *
     * @param path 图片路径
     */
    private void startDrawImgAct(String path) {
        // Carries the photo path, the scaled mask rects and the five items received by this
        // screen.
        Intent intent = new Intent(this, DrawImgAct.class);
        Bundle bundle = new Bundle();
        // The rects are in the saved photo's pixels.
        bundle.putParcelableArrayList("frame_list", getMaskRects());
        bundle.putString("img_path", path);
        bundle.putSerializable("project", project);
        bundle.putSerializable("site", site);
        bundle.putSerializable("subject", subject);
        bundle.putSerializable("module", module);
        bundle.putSerializable("form", form);
        intent.putExtras(bundle);
        // DrawImgAct's answer comes back to onActivityResult under request code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void showLoading() {
        // Shown through the per-context ProgressDialogManager instance.
        ProgressDialogManager.getInstance(this).showLoading();
    }

    @Override
    public void hideLoading() {
        // Hides the dialog opened by showLoading through the same manager.
        ProgressDialogManager.getInstance(this).hideLoading();
    }

    /**
     * No handling; this screen sends no presenter requests that report errors here.
     */
    @Override
    public void onError(BaseResult error) {

    }
}
