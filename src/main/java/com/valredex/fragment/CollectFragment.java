/*
 * Shows the photos of one subject and form, and the "current_tab" argument picks one of two modes.
 * Tab 0 loads local images through loadImageList, offers the camera entry, and has an edit mode
 * with multi-select, batch upload and batch delete. Any other tab loads images through loadImages
 * with subject and form ids. Presenter results come back through the view callbacks, the adapter
 * reports selections to onSelectionChanged, and those are passed to a SelectionListener host. An
 * upload sets each image's status to 2 in LocalDataDao, reloads, and asks for a token; when the
 * token arrives, UploadService starts.
 */
package com.valredex.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.act.CameraAct;
import com.valredex.act.CopyImgAct;
import com.valredex.act.PreviewAct;
import com.valredex.act.SettingAct;
import com.valredex.adapter.ImageItemAdapter;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.db.LocalDataDao;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.CollectPresenter;
import com.valredex.service.UploadService;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.listener.SelectionListener;
import com.valredex.view.ImageListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: collect photos
 */
public class CollectFragment extends BaseFragment implements View.OnClickListener, ImageItemAdapter.OnSelectionChangedListener, ImageListView {

    /**
     * createPresenter delegates here, and BaseFragment.onAttach calls it, so the presenter exists
     * before onCreateView.
     */
    protected CollectPresenter buildPresenter() {
        return new CollectPresenter(this);
    }

    /**
     * Request code for ActivityCompat.requestPermissions; since the request is made on the
     * activity, the result goes to the activity, not this fragment.
     */
    private static final int REQUEST_PERMISSIONS = 11;

    /**
     * Read once from the arguments; 0 turns on the camera entry, edit mode and selection handling,
     * and every tab-0 check relies on it.
     */
    private int currentTab;
    private ProjectItem project;
    private SiteItem site;
    private SubjectItem subject;
    private ModuleItem module;
    private FormItem form;
    /**
     * Not used here beyond being passed on to PreviewAct and CopyImgAct.
     */
    private ArrayList<ModuleItem> moduleList;

    /**
     * Handed to the adapter at creation and then changed in place (clear, addAll) with
     * notifyDataSetChanged, never reassigned.
     */
    private ArrayList<ImageItem> imageList = new ArrayList<>();
    private ImageItemAdapter adapter;
    private View failLayout;
    private ProgressBar progressBar;
    private ListView listView;
    private View selectedLayout;
    private TextView selectedText;
    private TextView uploadText;
    private TextView deleteText;

    private View cameraLayout;

    /**
     * Changed only by setEditMode on tab 0, and passed to loadImageList on each tab-0 load.
     */
    private boolean editMode = false;
    /**
     * Mirrors the host's select-all checkbox so onSelectionChanged can tell when it must be
     * unchecked.
     */
    private boolean allSelected = false;

    /**
     * Null means nothing selected since the last reset; the upload/delete checks and
     * updateSelectionBar treat null like an empty list.
     */
    private ArrayList<ImageItem> selectedImages;
    private SelectionListener selectionListener;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Callers must supply the keys that onCreateView reads, since getArguments is used without a
     * null check.
     */
    public static CollectFragment newInstance(Bundle args) {
        CollectFragment frag = new CollectFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_collect, null);

        Bundle args = getArguments();
        // subject and form must be present, because loadImages and the upload paths call getId on
        // them.
        currentTab = args.getInt("current_tab");
        project = (ProjectItem) args.getSerializable("project");
        site = (SiteItem) args.getSerializable("site");
        subject = (SubjectItem) args.getSerializable("subject");
        module = (ModuleItem) args.getSerializable("module");
        form = (FormItem) args.getSerializable("form");
        moduleList = (ArrayList<ModuleItem>) args.getSerializable("module_list");

        // cameraLayout is only found on tab 0 and stays null otherwise, which is why setEditMode
        // checks currentTab before touching it.
        if (currentTab == 0) {
            cameraLayout = rootView.findViewById(R.id.collect_layout_camera);
            cameraLayout.setVisibility(View.VISIBLE);
            cameraLayout.setOnClickListener(this);

        }
        failLayout = rootView.findViewById(R.id.collect_layout_fail);
        progressBar = rootView.findViewById(R.id.collect_pb_loading);
        selectedLayout = rootView.findViewById(R.id.collect_layout_selected);
        selectedText = selectedLayout.findViewById(R.id.collect_tv_selected);
        uploadText = selectedLayout.findViewById(R.id.collect_tv_upload);
        deleteText = selectedLayout.findViewById(R.id.collect_tv_delete);
        uploadText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        listView = rootView.findViewById(R.id.collect_lv_list);
        // The fragment is passed as the adapter's selection listener, so selection changes arrive
        // in onSelectionChanged.
        adapter = new ImageItemAdapter(activity, imageList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the row's selection in the adapter instead of opening
                // the preview.
                if (editMode) {
                    adapter.toggleSelection(position);
                } else {
                    // Outside edit mode, opens PreviewAct at the tapped position with the whole
                    // current list.
                    Intent intent = new Intent(activity, PreviewAct.class);
                    intent.putExtra("current_index", position);
                    intent.putExtra("image_list", imageList);
                    intent.putExtra("form", form);
                    intent.putExtra("module_list", moduleList);
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics: the start here is paired with the end in onPause.
        MobclickAgent.onPageStart("CollectFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CollectFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs once the view exists, so showLoading and showImages can use the
        // views found in onCreateView.
        loadImages();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(BaseResult result) {
        // Any presenter error reported here sends the user to the login screen.
        AppUtils.redirectToLogin(activity);
    }

    @Override
    public void showImages(List<ImageItem> items) {
        // With, say, 3 items on tab 0 outside edit mode, the list is replaced, shown, and the
        // host's ops are enabled.
        if (items != null && items.size() != 0) {

            failLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (!imageList.isEmpty()) {
                imageList.clear();
            }
            imageList.addAll(items);
            adapter.notifyDataSetChanged();

            // The host's ops state is changed only outside edit mode; during edit mode the host
            // keeps its own state.
            if (currentTab == 0 && selectionListener != null && !editMode) {
                selectionListener.setOpsEnabled(true);
            }
        } else {
            // A null or empty result shows the placeholder, and clears and refreshes the adapter
            // only if old rows remain.
            showEmptyView();
            if (!imageList.isEmpty()) {
                imageList.clear();
                adapter.notifyDataSetChanged();
            }
            if (currentTab == 0 && selectionListener != null && !editMode) {
                selectionListener.setOpsEnabled(false);
            }
        }
    }

    @Override
    public void onImagesFailed(BaseResult result) {
        // Errors from the image load show a toast rather than redirecting to login as onError
        // does.
        ProgressDialogManager.getInstance(activity).showToast(AppUtils.getErrorText(activity, result));
    }

    @Override
    public void refresh() {

        // In edit mode the selection is dropped and the bar reset to a count of 0 before
        // reloading.
        if (editMode) {
            selectedImages = null;
            updateSelectionBar();
        }

        loadImages();
    }

    /**
     * Does nothing in this fragment.
     */
    @Override
    public void clearImages() {
    }

    @Override
    public void onUploadToken(String uploadToken) {

        // The token's arrival ends a batch upload, so any edit-mode selection is cleared first.
        if (editMode) {
            selectedImages = null;
            updateSelectionBar();
        }

        // The token and the form id go to UploadService as extras, with the upload action.
        Intent intent = new Intent(activity, UploadService.class);
        intent.putExtra(UploadService.ACTION_EXTRA, UploadService.ACTION_UPLOAD);
        intent.putExtra(UploadService.UPLOAD_TOKEN_EXTRA, uploadToken);
        // form must be non-null here, as in the failure path below.
        intent.putExtra(UploadService.FORM_ID_EXTRA, form.getId());
        activity.startService(intent);
    }

    @Override
    public void onUploadTokenFailed(BaseResult result) {
        Intent intent = new Intent(activity, UploadService.class);
        intent.putExtra(UploadService.ACTION_EXTRA, UploadService.ACTION_UPLOAD);
        // Same service action as onUploadToken, but with an empty token.
        intent.putExtra(UploadService.UPLOAD_TOKEN_EXTRA, "");
        intent.putExtra(UploadService.FORM_ID_EXTRA, form.getId());
        activity.startService(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the camera entry, then the upload and delete buttons of the
        // selection bar.
        switch (v.getId()) {

            case R.id.collect_layout_camera:
                // The camera opens only after the permission check, and only if both permissions
                // are already held.
                requestCameraPermissions();
                break;

            case R.id.collect_tv_upload:
                // updateSelectionBar already disables these buttons at 0, but this check still
                // guards a null or empty selection with a toast.
                if (selectedImages != null && selectedImages.size() != 0) {
                    uploadImages(selectedImages);
                } else {
                    ProgressDialogManager.getInstance(activity).showToast(getString(R.string.collect_toast_selectPic));
                }
                break;

            case R.id.collect_tv_delete:
                if (selectedImages != null && selectedImages.size() != 0) {
                    confirmDeleteImages(selectedImages);
                } else {
                    ProgressDialogManager.getInstance(activity).showToast(getString(R.string.collect_toast_selectPic));
                }
                break;
            default:
                break;
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Collects the missing permissions among storage write and camera. If both are held it opens
     * the camera; otherwise it asks only for the missing ones and does not open the camera itself.
     * Example: camera held, storage not, so the list is [WRITE_EXTERNAL_STORAGE] and only the
     * request is made.
     */
    private void requestCameraPermissions() {
        List<String> permissions = new ArrayList<>();
        boolean canWrite = true;
        boolean canCamera = true;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            canWrite = false;
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            canCamera = false;
            permissions.add(Manifest.permission.CAMERA);
        }

        if (canWrite && canCamera) {
            openCamera();
        }

        // An empty list means both are granted, so no request is made.
        if (permissions.size() != 0) {
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[permissions.size()]),
                    REQUEST_PERMISSIONS);
        }
    }

    /**
     * Single-image upload from the action sheet; it follows the same steps as uploadImages, but
     * for one item and without resetting edit state.
     */
    private void uploadImage(ImageItem item) {

        // Wi-Fi-only uploads are enabled but no Wi-Fi connection is available
        if (!AppUtils.isWifiConnected(activity) && AppPrefs.isWifi()) {
            showWifiDialog();
            return;
        }

        // Sets the status column to 2 for this row's _id, passing the values as bound arguments.
        LocalDataDao.getInstance().updateImageItems(" set status=?", " where _id=?", new String[]{String.valueOf(2), String.valueOf(item.get_id())});
        // Reloads at once so the list shows the new status before the token request returns.
        loadImages();

        // The presenter answers with onUploadToken or onUploadTokenFailed, and both start
        // UploadService.
        Map<String, String> param = new HashMap<>();
        param.put("stype", "medical");
        ((CollectPresenter) presenter).loadUpToken(param);
    }

    /**
     * Batch upload: the same Wi-Fi check, then each item is marked, with a single reload and a
     * single token request for the whole batch.
     */
    private void uploadImages(List<ImageItem> items){

        if (!AppUtils.isWifiConnected(activity) && AppPrefs.isWifi()) {
            showWifiDialog();
            return;
        }

        for (ImageItem item : items) {
            LocalDataDao.getInstance().updateImageItems(" set status=?", " where _id=?", new String[]{String.valueOf(2), String.valueOf(item.get_id())});
        }

        loadImages();

        Map<String, String> param = new HashMap<>();
        param.put("stype", "medical");
        ((CollectPresenter) presenter).loadUpToken(param);
        // Asks the host to leave edit mode after the token request is sent.
        selectionListener.resetEditState();

    }

    /**
     * The positive button opens SettingAct; the negative button has an empty handler, so it just
     * closes the dialog.
     */
    private void showWifiDialog() {
        final AlertDialog dialog = new AlertDialog(activity);
        dialog.build()
                .setTitle(getString(R.string.dialog_btn_title))
                .setMessage(getString(R.string.setting_wifi_msg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.dialog_btn_setting), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v, String button) {
                        startActivity(new Intent(activity, SettingAct.class));
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_know), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v, String button) {

                    }
                })
                .show();
    }

    @Override
    public void onSelectionChanged(ArrayList<ImageItem> selectedImages) {
        this.selectedImages = selectedImages;

        updateSelectionBar();

        if (currentTab == 0 && selectionListener != null && editMode) {
            if (this.selectedImages != null) {
                if (this.selectedImages.size() == 0) {
                    allSelected = false;
                    selectionListener.setSelectAllChecked(allSelected);
                } else if (this.selectedImages.size() == imageList.size()) {
                    allSelected = true;
                    selectionListener.setSelectAllChecked(allSelected);
                } else if (allSelected && this.selectedImages.size() < imageList.size()) {
                    allSelected = false;
                    selectionListener.setSelectAllChecked(allSelected);
                }
            } else {
                allSelected = false;
                selectionListener.setSelectAllChecked(allSelected);
            }
        }


    }

    /**
     * Tab 0 loads local images, with the edit flag; other tabs send subject_id and form_id to the
     * remote load. Both paths need subject and form to be non-null.
     */
    public void loadImages() {
        if (currentTab == 0) {
            ((CollectPresenter) presenter).loadImageList(subject.getId(), form.getId(), editMode);
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("subject_id", subject.getId());
            param.put("form_id", form.getId());
            ((CollectPresenter) presenter).loadImages(param);
        }
    }

    /**
     * Deletion happens only after the user confirms; cancel has an empty handler.
     */
    public void confirmDeleteImage(final ImageItem item) {

        final AlertDialog dialog = new AlertDialog(activity);
        dialog.build()
                .setTitle(getString(R.string.dialog_btn_title))
                .setMessage(getString(R.string.collect_img_delete))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.menu_delete), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v, String button) {
                        ((CollectPresenter) presenter).deleteImage(item);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_cancel), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v, String button) {

                    }
                })
                .show();
    }

    /**
     * Deletes the whole list through a single deleteImages call after confirmation.
     */
    public void confirmDeleteImages(final List<ImageItem> items){
        final AlertDialog dialog = new AlertDialog(activity);
        dialog.build()
                .setTitle(getString(R.string.dialog_btn_title))
                .setMessage(getString(R.string.collect_img_delete))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.menu_delete), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v, String button) {
                        ((CollectPresenter) presenter).deleteImages(items);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_cancel), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v, String button) {

                    }
                })
                .show();
    }

    /**
     * Sets the placeholder image and text each time it is shown, then swaps the list out for the
     * placeholder.
     */
    private void showEmptyView(){
        ImageView failImg = failLayout.findViewById(R.id.loading_img_fail);
        failImg.setOnClickListener(this);
        failImg.setImageResource(R.drawable.no_photos);
        TextView failText = failLayout.findViewById(R.id.loading_tv_fail);
        failText.setText(R.string.collect_str_empty);
        failLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /** The module of the form set next: the visit that new photos are saved under. */
    public void setModule(ModuleItem item) {
        this.module = item;
    }

    /**
     * Unlike setModule, changing the form reloads the list at once for the new form id.
     */
    public void setForm(FormItem item) {
        this.form = item;
        loadImages();
    }

    /**
     * Ignored unless on tab 0. Entering edit mode resets the selection, shows the bar at 0, and
     * disables the camera; leaving hides the bar and re-enables the camera. Both then switch the
     * adapter's mode and reload.
     */
    public void setEditMode(boolean on) {
        if (currentTab == 0) {
            this.editMode = on;

            if (this.editMode) {
                allSelected = false;
                selectedImages = null;
                updateSelectionBar();
                cameraLayout.setEnabled(false);
            }else {
                selectedLayout.setVisibility(View.GONE);
                cameraLayout.setEnabled(true);
            }

            adapter.setSelectMode(this.editMode);
            loadImages();
        }
    }

    /**
     * Only records the flag and tells the adapter; the adapter is relied on to report the new
     * selection.
     */
    public void setSelectAll(boolean toggle) {
        if (currentTab == 0) {
            this.allSelected = toggle;
            adapter.selectAll(allSelected);
        }
    }

    /**
     * The click positions 0, 1 and 2 follow the addItem order: upload, copy, delete. Reordering
     * the items means updating the switch too.
     */
    public void showImageActions(final ImageItem item) {
        final ActionBottomDialog dialog = new ActionBottomDialog(activity);
        dialog.build()
                .setTitle(item.getFile_name())
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addItem(R.drawable.action_upload, R.string.menu_upload)
                .addItem(R.drawable.action_move, R.string.menu_copy)
                .addItem(R.drawable.action_trash, R.string.menu_delete)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The sheet is dismissed before the chosen action opens its own dialog or
                        // screen.
                        dialog.dismiss();
                        switch (position) {
                            case 0:
                                uploadImage(item);
                                break;
                            case 1:
                                copyImage(item);
                                break;
                            case 2:
                                confirmDeleteImage(item);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * CopyImgAct gets the module list to pick a destination from, plus the item to copy.
     */
    private void copyImage(ImageItem item) {
        Intent intent = new Intent(activity, CopyImgAct.class);
        intent.putExtra("module_list", moduleList);
        intent.putExtra("copy_item", item);
        startActivity(intent);
    }

    /**
     * Passes the current context objects; module is the argument value or whatever setModule set
     * last.
     */
    public void openCamera() {
        Intent i = new Intent(activity, CameraAct.class);
        i.putExtra("project", project);
        i.putExtra("site", site);
        i.putExtra("subject", subject);
        i.putExtra("module", module);
        i.putExtra("form", form);
        startActivity(i);
    }

    /**
     * Always makes the bar visible, then shows the count. Upload and delete are enabled, with
     * their own colours, only when at least one image is selected; otherwise both turn the same
     * disabled colour.
     */
    private void updateSelectionBar() {

        int number = 0;
        if (selectedImages != null) {
            number = selectedImages.size();
        }

        if (selectedLayout.getVisibility() != View.VISIBLE) {
            selectedLayout.setVisibility(View.VISIBLE);
        }

        // collect_multi_select is a format string with one integer placeholder for the count.
        selectedText.setText(String.format(getString(R.string.collect_multi_select), number));

        if (number > 0) {
            uploadText.setTextColor(Color.parseColor("#2EC060"));
            deleteText.setTextColor(Color.parseColor("#FF5946"));
            uploadText.setEnabled(true);
            deleteText.setEnabled(true);
        } else {
            uploadText.setTextColor(Color.parseColor("#7B7B7B"));
            deleteText.setTextColor(Color.parseColor("#7B7B7B"));
            uploadText.setEnabled(false);
            deleteText.setEnabled(false);
        }
    }
}
