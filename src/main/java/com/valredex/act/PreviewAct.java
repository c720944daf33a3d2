/*
 * Shows a swipeable preview of a list of images handed in through the launching Intent, and offers
 * an action menu for each image. onCreate reads the start index, form, module list and image list
 * from the extras. initViews then builds one PreviewFragment per image for the pager, so fragments
 * and imageItems stay parallel by index. currentIndex is the state shared by the page listener,
 * the menu and onImageDeleted. Menu actions open the info or copy screen, ask the PreviewPresenter
 * to delete after confirmation, or mark the image in the local database and request an upload
 * token; both token callbacks then start UploadService with the form's id.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.PreviewFragmentAdapter;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.db.LocalDataDao;
import com.valredex.fragment.PreviewFragment;
import com.valredex.mUI.HackyViewPager;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.PreviewPresenter;
import com.valredex.service.UploadService;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;
import com.valredex.util.log.Logger;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.view.StringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewAct extends BaseFragmentActivity implements View.OnClickListener, StringView {

    private static final String TAG = PreviewAct.class.getSimpleName();

    private TextView titleView;

    private HackyViewPager viewPager;
    private PreviewFragmentAdapter pagerAdapter;
    /**
     * Holds one fragment per entry of imageItems in the same order, so index n in either list
     * refers to the same image. onImageDeleted removes from both lists at one index.
     */
    private List<PreviewFragment> fragments;

    private ArrayList<ImageItem> imageItems;
    private ArrayList<ModuleItem> moduleItems;
    /**
     * Cached total shown in the title. After a deletion it is recomputed from fragments, which has
     * just shrunk by one.
     */
    private int imageCount;

    /**
     * Zero-based index of the page on screen. It also picks the entry onImageDeleted removes and the
     * item the menu acts on.
     */
    private int currentIndex = 0;

    /**
     * Read from the "form" extra. Only its id is used, as the form id given to UploadService, so
     * it must be present before any upload starts.
     */
    private FormItem formItem;


    @Override
    protected BasePresenter createPresenter() {
        // Goes through createPreviewPresenter, which is protected, so a subclass can supply
        // another PreviewPresenter. The menu code casts presenter to PreviewPresenter.
        return createPreviewPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview);

        Intent intent = getIntent();
        // A missing extra falls back to the first page.
        currentIndex = intent.getIntExtra("current_index", 0);

        formItem = (FormItem) intent.getSerializableExtra("form");
        moduleItems = (ArrayList<ModuleItem>) intent.getSerializableExtra("module_list");
        imageItems = (ArrayList<ImageItem>) intent.getSerializableExtra("image_list");

        // The "image_list" extra is required: if it is missing, getSerializableExtra returns null
        // and size() throws a NullPointerException here.
        imageCount = imageItems.size();

        initViews();
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.head_title);
        // The title gets a one-based position and the total; for example, index 2 of 5 images
        // passes 3 and 5 to the format string.
        titleView.setText(String.format(getString(R.string.collect_preview_title), currentIndex + 1, imageCount));

        TextView backView = findViewById(R.id.head_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        ImageView opsView = findViewById(R.id.head_ops);
        opsView.setImageResource(R.drawable.action_menu);
        opsView.setVisibility(View.VISIBLE);
        opsView.setOnClickListener(this);

        fragments = new ArrayList<PreviewFragment>();
        // Fragments are built in list order, so pager position n previews imageItems entry n.
        for (ImageItem item : imageItems) {
            PreviewFragment fragment = PreviewFragment.newInstance(item);
            fragments.add(fragment);
        }

        viewPager = findViewById(R.id.preview_viewPager);
        pagerAdapter = new PreviewFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached after this jump, so the start page's title comes from the
        // setText above rather than from onPageSelected.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes so the menu and onImageDeleted act on the
                // visible image.
                currentIndex = position;
                titleView.setText(String.format(getString(R.string.collect_preview_title), currentIndex + 1, imageCount));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected PreviewPresenter createPreviewPresenter() {
        return new PreviewPresenter(this);
    }

    @Override
    public void onError(BaseResult result) {
        // Any error reported by the presenter is logged with its status and sends the user to the
        // login screen.
        Logger.log(TAG, "authFailed:" + result.getStatus());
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
    public void onImageDeleted() {
        // Sends an ordered broadcast with the upload action and no receiver permission, before the
        // local lists change.
        sendOrderedBroadcast(new Intent("com.valredex.upload.action"), null);

        // Both lists must shrink in step. Removing from only one would pair later pages with the
        // wrong item.
        // The removed page leaves the fragment manager too, since the adapter never detaches it.
        getSupportFragmentManager().beginTransaction().remove(fragments.remove(currentIndex)).commitNowAllowingStateLoss();
        imageItems.remove(currentIndex);
        // Worked example: with three images, deleting the third one on screen (index 2) gives a
        // count of 2. Index 2 is then past the end, so it clamps to 1 and the title reads 2 of 2.
        imageCount = fragments.size();
        pagerAdapter.notifyDataSetChanged();
        // Deleting the last remaining image closes the preview.
        if (imageCount == 0) {
            finish();
        } else {

            // Only removing the final page can leave the index out of range. Otherwise the
            // following image moves into the same index and the index stays as it is.
            if (currentIndex > imageCount - 1) {
                currentIndex = imageCount - 1;
                viewPager.setCurrentItem(currentIndex);
            }
            titleView.setText(String.format(getString(R.string.collect_preview_title), currentIndex + 1, imageCount));
        }
    }

    @Override
    public void onUploadToken(String uploadToken) {
        startUploadService(uploadToken);
    }

    /**
     * Same service start as onUploadToken, but without a token from the caller.
     */
    @Override
    public void onUploadTokenFailed(BaseResult result) {
        startUploadService("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.head_ops:
                showOperationMenu();
                break;
        }
    }

    public void showOperationMenu() {
        // Relies on currentIndex being in range, which the page listener and the clamp in
        // onImageDeleted maintain. A null entry opens no menu.
        final ImageItem item = imageItems.get(currentIndex);
        if (item == null) {
            return;
        }

        final ActionBottomDialog dialog = new ActionBottomDialog(this);
        dialog.build()
                .setTitle(item.getFile_name())
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        int status = item.getStatus();
        // Status 0 gets only the info entry. Every other status gets copy, info and delete, with
        // upload placed first for status 1 or 4.
        if (status == 0) {
            dialog.addItem(R.drawable.action_info, R.string.menu_info, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showImageInfo(item);
                }
            });

        } else {
            if (status == 1 || status == 4) {
                dialog.addItem(R.drawable.action_upload, R.string.menu_upload, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                uploadImage(item);
                            }
                        }
                );
            }

            dialog.addItem(R.drawable.action_move, R.string.menu_copy, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    copyImage(item);
                                }
                            }
            )
                    .addItem(R.drawable.action_info, R.string.menu_info, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    showImageInfo(item);
                                }
                            }
                    )
                    .addItem(R.drawable.action_trash, R.string.menu_delete, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    confirmDelete(item);
                                }
                            }
                    );
        }

        dialog.show();
    }

    private void showImageInfo(ImageItem item) {
        Intent intent = new Intent(this, ImgInfoAct.class);
        // The info screen gets the whole item under "img_item".
        intent.putExtra("img_item", item);
        startActivity(intent);
    }

    private void copyImage(ImageItem item) {
        Intent intent = new Intent(this, CopyImgAct.class);
        // The copy screen receives the module list from this screen's intent along with the item
        // to copy.
        intent.putExtra("module_list", moduleItems);
        intent.putExtra("copy_item", item);
        startActivity(intent);
    }

    public void confirmDelete(final ImageItem item) {
        // Deletion is requested from the presenter only by the positive button; the negative
        // button's listener is empty.
        new AlertDialog(this).build()
                .setTitle(getString(R.string.dialog_btn_title))
                .setMessage(getString(R.string.collect_img_delete))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.menu_delete), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String content) {
                        ((PreviewPresenter) presenter).deleteImage(item);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_cancel), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String content) {

                    }
                })
                .show();
    }

    private void uploadImage(ImageItem item) {
        // uploads are limited to wifi but no wifi connection is available
        if (!AppUtils.isWifiConnected(this) && AppPrefs.isWifi()) {
            showWifiDialog();
        } else {
            ProgressDialogManager.getInstance(this).showToast(getString(R.string.str_uploading));
            // Sets status to 2 for this item's _id in the local database before the token request,
            // so the row is changed even when the token fetch then fails.
            LocalDataDao.getInstance().updateImageItems(" set status=?", " where _id=?", new String[]{String.valueOf(2), String.valueOf(item.get_id())});

            // Token request. onUploadToken starts the upload service with whatever token it is given.
            Map<String, String> map = new HashMap();
            // The token request carries only this one parameter.
            map.put("stype", "medical");

            ((PreviewPresenter) presenter).fetchUploadToken(map);
        }
    }

    private void showWifiDialog(){
        new AlertDialog(this).build()
                .setTitle(getString(R.string.dialog_btn_title))
                .setMessage(getString(R.string.setting_wifi_msg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.dialog_btn_setting), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String content) {
                        // The positive button opens SettingAct. The negative listener is empty, so
                        // nothing is uploaded from this dialog.
                        startActivity(new Intent(PreviewAct.this, SettingAct.class));
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_know), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String content) {
                    }
                })
                .show();
    }

    private void startUploadService(String uploadToken) {
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra(UploadService.ACTION_EXTRA, UploadService.ACTION_UPLOAD);
        intent.putExtra(UploadService.UPLOAD_TOKEN_EXTRA, uploadToken);
        // formItem.getId() is called unguarded, so a launch without the "form" extra fails here
        // when an upload starts.
        intent.putExtra(UploadService.FORM_ID_EXTRA, formItem.getId());
        startService(intent);
    }
}
