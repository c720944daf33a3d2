/*
 * Lets the user draw or erase over an image file named in the launching Intent, then saves the
 * drawing as a JPEG and hands a filled-in ImageItem to DrawImgPresenter. onCreate reads the image
 * path, a list of frame rectangles and the project, site, subject, module and form records from
 * the extras, then initViews decodes the image into a GraffitiView added to the container. Pen and
 * eraser keep separate widths in dp, and the seek bar edits the width of whichever mode is active.
 * The save and camera buttons both snapshot the canvas into resultBitmap before calling
 * saveCollect, and onImageSaved broadcasts, sets the result code and finishes.
 */
package com.valredex.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.DrawImgPresenter;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.ProgressView;
import com.valredex.mUI.CurveView;
import com.valredex.mUI.graffiti.GraffitiView;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.FileUtils;
import com.valredex.util.CacheDirManager;
import com.valredex.util.AppUtils;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;
import com.valredex.util.DateUtils;
import com.valredex.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 绘画数据处理页面
 */

public class DrawImgAct extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,ProgressView {
    private RelativeLayout settingLayout;
    private CurveView curveView;
    private GraffitiView graffitiView;
    private String imgPath;
    /**
     * Frame rectangles from the Intent; they go both to GraffitiView and to cropImage when saving.
     */
    private ArrayList<Rect> frameList;
    /**
     * Canvas snapshot taken by the save and camera handlers; saveDrawnBitmap writes only this
     * field, so it must be set before saveCollect runs.
     */
    private Bitmap resultBitmap;
    /**
     * Width in dp, converted to pixels with AppUtils.dpToPx wherever it is applied; seek bar
     * progress is width minus 2, so the default 11 shows as progress 9.
     */
    private int paintWidth = 11;
    private int eraserWidth = 11;   // 橡皮擦宽度
    /**
     * Decides which of the two widths the seek bar edits and which one is applied when a drag
     * ends.
     */
    private boolean isPenMode = true;
    private ImageView penView,eraserView;
    private SeekBar seekBar;
    private ProjectItem project;
    private SiteItem site;
    private SubjectItem subject;
    private ModuleItem module;
    private FormItem form;

    private static final String TAG = DrawImgAct.class.getSimpleName();
    private static final int MODE_PEN = 0;              // 画笔模式
    private static final int MODE_ERASER = 1;           // 橡皮模式
    /**
     * Result codes that saveCollect passes through cropImage and onImageSaved hands to setResult,
     * so the caller can tell save from camera.
     */
    public static final int RESULT_SAVE = 100;
    public static final int RESULT_CAMERA = 101;


    @Override
    protected BasePresenter createPresenter() {
        // Builds a DrawImgPresenter with this activity as its ProgressView; saveCollect casts
        // presenter to DrawImgPresenter, so the type returned here must stay compatible.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_draw);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            imgPath = bundle.getString("img_path");
            // The frame list is read from the Intent as a Parcelable list, while the other values
            // come from the extras Bundle.
            frameList = intent.getParcelableArrayListExtra("frame_list");

            // These records supply the ids and names that saveCollect copies into the ImageItem.
            project = (ProjectItem) bundle.getSerializable("project");
            site = (SiteItem) bundle.getSerializable("site");
            subject = (SubjectItem) bundle.getSerializable("subject");
            module = (ModuleItem) bundle.getSerializable("module");
            form = (FormItem) bundle.getSerializable("form");

        }

        initViews();

    }

    @Override
    protected void initViews() {

        // 标题
        TextView headTitle = findViewById(R.id.head_title);
        headTitle.setText(R.string.collect_img_draw);

        // 返回
        TextView headBack = findViewById(R.id.head_back);
        headBack.setVisibility(View.VISIBLE);
        headBack.setOnClickListener(this);

        // 保存按钮
        TextView tvSubmit = findViewById(R.id.head_ops);
        tvSubmit.setVisibility(View.VISIBLE);
        tvSubmit.setOnClickListener(this);
        tvSubmit.setText(R.string.str_save);

        settingLayout = findViewById(R.id.draw_layout_setting);
        findViewById(R.id.draw_tv_camera).setOnClickListener(this);

        seekBar = findViewById(R.id.draw_seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        penView = findViewById(R.id.draw_img_pen);
        eraserView = findViewById(R.id.draw_img_eraser);
        penView.setOnClickListener(this);
        eraserView.setOnClickListener(this);

        // 读取bitmap
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 1 decodes the image at full resolution with no downscaling.
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath,opts);


        curveView = findViewById(R.id.draw_cv_setting);
        // CurveView previews the stroke width in pixels, starting from the pen's default.
        curveView.setPaintWidth(AppUtils.dpToPx(this,paintWidth));

        // 画布
        FrameLayout layout = findViewById(R.id.graffiti_container);
        graffitiView = new GraffitiView(this, bitmap,AppUtils.dpToPx(this,paintWidth),frameList);
        // Both -1 values are MATCH_PARENT, so the canvas fills the container.
        layout.addView(graffitiView,-1,-1);

    }

    protected DrawImgPresenter newPresenter() {
        return new DrawImgPresenter(this);
    }

    /**
     * 数据上传成功的回调
     */
    @Override
    public void onImageSaved(int resultCode) {
        // Sent as an ordered broadcast with no required permission, then the code chosen by the
        // pressed button becomes this activity's result.
        Intent intent = new Intent("com.valredex.upload.action");
        sendOrderedBroadcast(intent, null);
        setResult(resultCode);
        finish();

    }


    @Override
    public void onError(BaseResult result) {
        // Any error reported by the presenter is logged with its status and sends the user to the
        // login screen.
        Logger.log(TAG, "authFailed:" + result.getStatus());
        // 重新登录
        AppUtils.redirectToLogin(this);

    }

    @Override
    public void showLoading() {
        ProgressDialogManager.getInstance(this).showLoading();
    }

    @Override
    public void hideLoading() {
        ProgressDialogManager.getInstance(this).hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 返回
            case R.id.head_back:
                finish();
                break;

            // 保存
            case R.id.head_ops:
                // Without this snapshot resultBitmap stays null, saveDrawnBitmap returns an empty
                // path and saveCollect does nothing.
                resultBitmap = graffitiView.getResultBitmap();
                saveCollect(RESULT_SAVE);
                break;

            // 切换笔模式
            case R.id.draw_img_pen:
                switchMode(MODE_PEN);
                break;

            // 切换橡皮模式
            case R.id.draw_img_eraser:
                switchMode(MODE_ERASER);
                break;

            // 拍照
            case R.id.draw_tv_camera:
                // Same capture as save. Only the result code differs.
                resultBitmap = graffitiView.getResultBitmap();
                saveCollect(RESULT_CAMERA);
                break;

            default:
                break;

        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isPenMode) {
            // The offset of 2 makes progress 0 a 2 dp width and matches switchMode's
            // setProgress(width - 2), so width 11 maps to progress 9 and back.
            paintWidth = progress + 2;
            curveView.setPaintWidth(AppUtils.dpToPx(this,paintWidth));
            Logger.log(TAG, "paintWidth:" + paintWidth);
        } else {
            eraserWidth = progress + 2;
            curveView.setPaintWidth(AppUtils.dpToPx(this,eraserWidth));
            Logger.log(TAG, "eraserWidth:" + eraserWidth);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview panel is visible only while the thumb is being dragged.
        settingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settingLayout.setVisibility(View.GONE);
        // The canvas brush changes only when the drag ends, using the width of the current mode.
        graffitiView.setPaintSize(isPenMode ? AppUtils.dpToPx(this,paintWidth) : AppUtils.dpToPx(this,eraserWidth));

    }

    /**
     * Swaps the icons, the GraffitiView pen type and both width previews, then moves the seek bar
     * to the stored width of the chosen mode, so each mode keeps its own size.
     */
    private void switchMode(int mode) {
        switch (mode){

            // 笔模式
            case MODE_PEN:
                isPenMode = true;
                penView.setImageResource(R.drawable.pen_active);
                eraserView.setImageResource(R.drawable.eraser);
                graffitiView.setPen(GraffitiView.Pen.HAND);
                curveView.setPaintWidth(AppUtils.dpToPx(this,paintWidth));
                graffitiView.setPaintSize(AppUtils.dpToPx(this,paintWidth));
                // setProgress can fire onProgressChanged with fromUser false, which sets the same
                // width again.
                seekBar.setProgress(paintWidth - 2);
                break;

            // 橡皮模式
            case MODE_ERASER:
                isPenMode = false;
                penView.setImageResource(R.drawable.pen);
                eraserView.setImageResource(R.drawable.eraser_active);
                graffitiView.setPen(GraffitiView.Pen.ERASER);
                curveView.setPaintWidth(AppUtils.dpToPx(this,eraserWidth));
                graffitiView.setPaintSize(AppUtils.dpToPx(this,eraserWidth));
                seekBar.setProgress(eraserWidth - 2);

                break;

        }

    }

    /**
     * 添加数据
     */
    private void saveCollect(int resultCode) {

        // The input file at imgPath is removed before the new file is written, whether or not that
        // write succeeds.
        deleteTempFile();		//删除临时图片
        String drawImgPath = saveDrawnBitmap();
        // A blank path means there was no snapshot or the write failed; then nothing reaches the
        // presenter and the screen stays open.
        if (!StringUtils.isBlank(drawImgPath)) {
            ImageItem image = new ImageItem();
            image.setFile_name(new File(drawImgPath).getName());
            image.setFile_path(drawImgPath);
            image.setFile_size(FileUtils.getFileSize(new File(drawImgPath)));
            image.setProject_id(project.getId());
            image.setProjectName(project.getName());
            image.setSite_id(site.getId());
            image.setSiteName(site.getSiteName());
            image.setSubject_id(subject.getId());
            image.setSubjectNum(subject.getSubjectNumber());
            image.setVisitName(module.getName());
            image.setForm_id(form.getId());
            image.setFormName(form.getName());

            // The collector's id and name come from AppPrefs, and the time is the current time in
            // the given pattern.
            image.setCollect_id(AppPrefs.getUserId());
            image.setCollect_name(AppPrefs.getUserName());
            image.setCollect_time(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            // The item, the frame list, the result code and GraffitiView's origin bitmap then go
            // to cropImage, with the drawn file's path, name and size already set on the item.
            image.setStatus(1);
            image.setSourceType(2); // 绘图数据
            ((DrawImgPresenter) presenter).cropImage(image,frameList,resultCode,graffitiView.getOriginBitmap());
        }
    }

    /**
     * 删除临时绘画文件
     */
    private void deleteTempFile() {
        try {
            File imgFile = new File(imgPath);
            // A file is deleted only if it exists and is a regular file; any exception is printed
            // and ignored.
            if (imgFile.exists() && imgFile.isFile()) {
                imgFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存绘图bitmap
     */
    private String saveDrawnBitmap() {

        // A null snapshot skips the write and falls through to the empty-string return.
        if (resultBitmap != null) {
            try {
                // 创建目录
                String dirPath = CacheDirManager.getImageDir();
                File dir = new File(dirPath);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }

                // The file name is IMG_ followed by the millisecond clock and .jpg, created inside
                // the image directory made above.
                String newPath = new File(dirPath, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();

                FileOutputStream out = new FileOutputStream(newPath);
                // JPEG quality 100 is the highest setting of Bitmap.compress.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                return newPath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The empty string covers both a missing snapshot and any write exception; saveCollect
        // checks for it with StringUtils.isBlank.
        return "";
    }


}
