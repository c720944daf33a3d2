/*
 * Shows the images collected for one form on two pages, collected and uploaded, each a
 * CollectFragment built from the same project, site, subject, module, form and module list read
 * from the launching intent. A grid of tab titles and a NoScrollViewPager are kept in step: a tap
 * on the grid or a swipe sets currentTab, moves the other control and calls updateHeadState. A
 * pop-up form list in the header swaps the module and form on both fragments. The header's ops
 * button toggles edit mode on page 0 and locks tab switching until edit mode ends. A receiver
 * registered in onCreate and unregistered in onDestroy reloads the pages when an upload broadcast
 * arrives.
 */
package com.valredex.act;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.CollectFragmentAdapter;
import com.valredex.adapter.ChooseFormAdapter;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BaseView;
import com.valredex.fragment.CollectFragment;
import com.valredex.mUI.ExpandTabView;
import com.valredex.mUI.NoScrollViewPager;
import com.valredex.util.AppUtils;
import com.valredex.util.log.Logger;
import com.valredex.util.listener.SelectionListener;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view for its presenter, the click listener for the header buttons and the
 * SelectionListener for both fragments, which call back setOpsEnabled, setSelectAllChecked and
 * resetEditState.
 */
public class CollectAct extends BaseFragmentActivity<BasePresenter, CollectAct> implements View.OnClickListener, BaseView, SelectionListener {
    private static final String TAG = CollectAct.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code go to
     * the superclass.
     */
    private static final int REQUEST_PERMISSION_CODE = 11;

    /**
     * Selection context read from the intent in onCreate; module and form are replaced when a form
     * is picked from the header list, while project, site and subject stay fixed.
     */
    private ProjectItem project;
    private SiteItem site;
    private SubjectItem subject;
    private ModuleItem module;
    private FormItem form;
    private ArrayList<ModuleItem> modules;

    private ExpandTabView tabView;
    private ChooseFormAdapter formAdapter;
    private TabAdapter tabAdapter;
    /**
     * Resource ids of the two page titles; the array length sets the grid columns, the tab count
     * and how many fragments are built, and index 0 is the page that supports editing.
     */
    private static final int[] TAB_TITLES = {R.string.collect_tab_collected, R.string.collect_tab_uploaded};
    private GridView tabGrid;
    private NoScrollViewPager viewPager;
    private List<CollectFragment> fragments;
    private CollectFragmentAdapter pagerAdapter;

    private TextView backView;
    private TextView selectAllView;
    private TextView opsView;

    private UploadReceiver uploadReceiver;

    /**
     * currentTab mirrors the shown pager page, editing is true while page 0 is in selection mode,
     * and allSelected tracks the select-all label so that toggling flips it.
     */
    private int currentTab = 0;
    private boolean editing = false;
    private boolean allSelected = false;
    /**
     * Set from the permission result; both must be true before the first fragment is asked to open
     * the camera.
     */
    private boolean cameraPermitted;
    private boolean storagePermitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collect);

        // Extras are cast unchecked; initViews calls form.getName() and builds the form list from
        // modules, so both extras must be present before it runs.
        project = (ProjectItem) getIntent().getSerializableExtra("project");
        site = (SiteItem) getIntent().getSerializableExtra("site");
        subject = (SubjectItem) getIntent().getSerializableExtra("subject");
        module = (ModuleItem) getIntent().getSerializableExtra("module");
        form = (FormItem) getIntent().getSerializableExtra("form");
        modules = (ArrayList<ModuleItem>) getIntent().getSerializableExtra("module_list");

        initViews();
        uploadReceiver = new UploadReceiver();
        IntentFilter uploadFilter = new IntentFilter("com.valredex.upload.action");
        // The priority orders this receiver among other receivers of the same action when the
        // broadcast is sent as ordered.
        uploadFilter.setPriority(5);
        registerReceiver(uploadReceiver, uploadFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so any
        // failure here is swallowed; clearing the field drops the reference.
        try {
            unregisterReceiver(uploadReceiver);
            uploadReceiver = null;
        }
        catch (Exception ex) {}
    }

    @Override
    protected void initViews() {
        backView = findViewById(R.id.head_back);
        backView.setOnClickListener(this);
        selectAllView = findViewById(R.id.head_leftOps);
        selectAllView.setOnClickListener(this);
        opsView = findViewById(R.id.head_ops);
        opsView.setOnClickListener(this);

        // The header tab holds a single title, the current form's name, and its pop-up content is
        // the expandable form list.
        tabView = findViewById(R.id.head_eTab_view);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(form.getName());
        ArrayList<View> views = new ArrayList<>();
        views.add(createFormListView());
        tabView.setTabs(titles, views, R.layout.layout_toggle_button);
        tabView.setTabText(form.getName(), 0);

        tabGrid = findViewById(R.id.collect_tabListView);
        // Each grid column gets an equal share of the screen width; with 2 titles on a 1080-pixel
        // screen each column is 540 pixels, and NO_STRETCH with zero spacing keeps them at exactly
        // that width.
        int length = TAB_TITLES.length;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixel = dm.widthPixels;
        int itemWidth = widthPixel / length;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabGrid.setLayoutParams(params);
        tabGrid.setColumnWidth(itemWidth);
        tabGrid.setHorizontalSpacing(0);
        tabGrid.setStretchMode(GridView.NO_STRETCH);
        tabGrid.setNumColumns(length);
        tabAdapter = new TabAdapter();
        tabAdapter.setSelectedIndex(currentTab);
        tabGrid.setAdapter(tabAdapter);
        // A tap moves the pager to that page and redraws the grid so only the chosen title is
        // highlighted; if the page changed, onPageSelected repeats the same updates, which give
        // the same result twice.
        tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentTab = position;
                viewPager.setCurrentItem(currentTab);
                tabAdapter.setSelectedIndex(currentTab);
                tabAdapter.notifyDataSetChanged();
                updateHeadState(currentTab);
            }
        });

        // One fragment per title, each given its index as current_tab plus the same selection
        // context, with this activity as its selection listener; list order is pager order, so
        // index 0 is the collected page.
        fragments = new ArrayList<CollectFragment>();
        int index = 0;
        for (int title : TAB_TITLES) {
            Bundle bundle = new Bundle();
            bundle.putInt("current_tab", index);
            bundle.putSerializable("project", project);
            bundle.putSerializable("site", site);
            bundle.putSerializable("subject", subject);
            bundle.putSerializable("module", module);
            bundle.putSerializable("form", form);
            bundle.putSerializable("module_list", modules);
            CollectFragment fragment = CollectFragment.newInstance(bundle);
            fragment.setSelectionListener(this);
            fragments.add(fragment);
            index++;
        }
        viewPager = findViewById(R.id.collect_viewPager);
        pagerAdapter = new CollectFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        // Swipes keep currentTab, the highlighted title and the header buttons in line with the
        // page now shown.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                tabAdapter.setSelectedIndex(currentTab);
                tabAdapter.notifyDataSetChanged();
                updateHeadState(currentTab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is given no model, since createModel returns null.
        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    @Override
    public void onError(BaseResult entity) {
        // Every error result is handled as an authentication failure: the status is logged and the
        // user is sent to the login screen.
        Logger.log(TAG, "authFailed:" + entity.getStatus());
        AppUtils.redirectToLogin(this);
    }

    @Override
    public void showLoading() {
        // Shows the shared loading indicator. hideLoading hides it again.
        ProgressDialogManager.getInstance(this).showLoading();
    }

    @Override
    public void hideLoading() {
        ProgressDialogManager.getInstance(this).hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen, the left button toggles select-all, and the ops button first
        // closes the form pop-up and toggles edit mode only when there was nothing to close.
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.head_leftOps:
                toggleSelectAll();
                break;

            case R.id.head_ops:
                // When dismissPopup returns true the tap ends here and edit mode is left
                // unchanged.
                if (tabView.dismissPopup()) {
                    return;
                }
                if (pagerAdapter != null) {
                    editing = !editing;
                    // Page 0 is refreshed directly because updateHeadState hides the ops button on
                    // every other page, so this branch is reached only from page 0.
                    updateHeadState(0);
                    CollectFragment fragment = pagerAdapter.getFragment(0);
                    fragment.setEditMode(editing);
                    // While editing, swiping, the tab grid and the form pop-up button are
                    // disabled, so the selection cannot move to another page or form mid-edit.
                    if (editing) {
                        lockTabs();
                    }
                    else {
                        unlockTabs();
                    }
                }
                break;
        }
    }

    @Override
    public void setOpsEnabled(boolean enabled) {
        if (enabled) {
            opsView.setTextColor(Color.parseColor("#2DBE60"));
            opsView.setEnabled(true);
        }
        else {
            opsView.setTextColor(Color.parseColor("#7B7B7B"));
            opsView.setEnabled(false);
        }
    }

    @Override
    public void setSelectAllChecked(boolean selected) {
        // The label is rewritten only when the state actually changes, so repeated calls with the
        // same value do nothing.
        if (allSelected != selected) {
            allSelected = selected;
            selectAllView.setText(allSelected ? R.string.collect_btn_all_cancel : R.string.collect_btn_all);
        }
    }

    @Override
    public void resetEditState() {
        if (pagerAdapter != null) {
            // Leaves edit mode from the fragment's side: header back to normal mode, page 0 out of
            // edit mode and tabs unlocked.
            editing = false;
            updateHeadState(0);
            CollectFragment fragment = pagerAdapter.getFragment(0);
            fragment.setEditMode(editing);
            if (editing) {
                lockTabs();
            }
            else {
                unlockTabs();
            }
        }
    }

    private void lockTabs() {
        viewPager.setScroll(false);
        tabGrid.setEnabled(false);
        tabView.setButtonEnabled(false);
    }

    private void unlockTabs() {
        viewPager.setScroll(true);
        tabGrid.setEnabled(true);
        tabView.setButtonEnabled(true);
    }

    /**
     * Builds the header pop-up with each module as a group and its forms as children, the current
     * form marked; every group is expanded and group clicks return true so no group can collapse.
     */
    private View createFormListView() {
        View contentView = View.inflate(this, R.layout.layout_form_list, null);
        ExpandableListView listView = contentView.findViewById(R.id.form_layout_listView);
        listView.setGroupIndicator(null);
        formAdapter = new ChooseFormAdapter(this, modules, form);
        listView.setAdapter(formAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // Picking a form leaves edit mode and points both fragments at the new module and
                // form; page 0 also has its header refreshed and its edit mode switched off.
                editing = false;
                // groupPosition picks the module and childPosition a form inside that module's
                // form list.
                module = modules.get(groupPosition);
                form = modules.get(groupPosition).getForms().get(childPosition);
                formAdapter.setSelectedForm(form);
                tabView.setTabText(form.getName(), 0);
                tabView.dismissPopup();
                if (pagerAdapter != null) {
                    pagerAdapter.getFragment(0).setModule(module);
                    pagerAdapter.getFragment(0).setForm(form);
                    updateHeadState(currentTab);
                    pagerAdapter.getFragment(0).setEditMode(editing);
                    pagerAdapter.getFragment(1).setModule(module);
                    pagerAdapter.getFragment(1).setForm(form);
                }
                return true;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        int groupCount = formAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        return contentView;
    }

    /**
     * On page 0 in edit mode: back hidden, ops reads cancel, select-all shown and reset to
     * unselected. On page 0 otherwise: back shown, ops reads select, select-all hidden. On any
     * other page only back is shown.
     */
    private void updateHeadState(int page) {
        if (page == 0) {
            opsView.setVisibility(View.VISIBLE);
            if (editing) {
                backView.setVisibility(View.GONE);
                opsView.setText(R.string.str_btn_cancel);
                allSelected = false;
                selectAllView.setText(R.string.collect_btn_all);
                selectAllView.setVisibility(View.VISIBLE);
            }
            else {
                backView.setVisibility(View.VISIBLE);
                opsView.setText(R.string.collect_btn_select);
                selectAllView.setVisibility(View.GONE);
            }
        }
        else {
            backView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.GONE);
            opsView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips allSelected, updates the label to match and passes the new state to page 0; does
     * nothing when the adapter or page 0 is missing.
     */
    private void toggleSelectAll() {
        if (pagerAdapter != null) {
            CollectFragment fragment = pagerAdapter.getFragment(0);
            if (fragment != null) {
                allSelected = !allSelected;
                selectAllView.setText(allSelected ? R.string.collect_btn_all_cancel : R.string.collect_btn_all);
                fragment.setSelectAll(allSelected);
            }
        }
    }

    /**
     * Forwards an image to page 0's action handling; ignored when page 0 is not available.
     */
    public void showImageActions(ImageItem item) {
        if (pagerAdapter != null) {
            CollectFragment fragment = pagerAdapter.getFragment(0);
            if (fragment != null) {
                fragment.showImageActions(item);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // A permission not asked for this time was already granted; the ones listed in this
            // result update their flag below.
            cameraPermitted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            storagePermitted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // For example, a result of CAMERA granted and WRITE_EXTERNAL_STORAGE denied leaves
            // cameraPermitted true and storagePermitted false, so the settings dialog is shown
            // instead of the camera.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        cameraPermitted = true;
                    }
                    else {
                        cameraPermitted = false;
                    }
                }
                else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        storagePermitted = true;
                    }
                    else {
                        storagePermitted = false;
                    }
                }
            }
            if (cameraPermitted && storagePermitted) {
                // Takes page 0 straight from the fragment list rather than the pager adapter;
                // index 0 is the collected page.
                CollectFragment fragment = fragments.get(0);
                if (fragment != null) {
                    fragment.openCamera();
                }
            }
            else {
                showPermissionDialog();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Explains why the permission is needed and offers a button that opens this app's system
     * settings page, where it can be granted.
     */
    private void showPermissionDialog() {
        new AlertDialog(this).build().setTitle(getString(R.string.permission_title)).setMessage(getString(R.string.request_carema_permission)).setCancelable(true)
                .setPositiveButton(getString(R.string.dialog_btn_set), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String msg) {
                        openAppSettings();
                    }
                }).show();
    }

    /**
     * API 9 and above use the application details action with a package URI; lower levels open the
     * settings app's installed-app screen by class name with the package name as an extra.
     * FLAG_ACTIVITY_NEW_TASK starts it in a new task.
     */
    private void openAppSettings() {
        Intent appDetailIntent = new Intent();
        appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            appDetailIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            appDetailIntent.setData(uri);
        }
        else if (android.os.Build.VERSION.SDK_INT <= 8) {
            appDetailIntent.setAction(Intent.ACTION_VIEW);
            appDetailIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            appDetailIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(appDetailIntent);
    }

    /**
     * On each upload broadcast page 0 is reloaded, and page 1 is reloaded only when the need_pull
     * extra is true.
     */
    private class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops an ordered broadcast from reaching receivers of lower priority.
            abortBroadcast();
            Logger.log(TAG, "UploadBroadcastReceiver work!");
            if (pagerAdapter != null) {
                CollectFragment collectFragment = pagerAdapter.getFragment(0);
                if (collectFragment != null) {
                    collectFragment.loadImages();
                }

                if (intent != null && intent.getBooleanExtra("need_pull", false)) {
                    CollectFragment uploadedFragment = pagerAdapter.getFragment(1);
                    if (uploadedFragment != null) {
                        uploadedFragment.loadImages();
                    }
                }
            }
        }
    }

    /**
     * Feeds the tab grid one cell per title; the cell at selectedIndex gets green text and a
     * visible underline, the others grey text and an invisible line that still keeps its space.
     */
    private class TabAdapter extends BaseAdapter {
        private int selectedIndex = 0;

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public Object getItem(int position) {
            return getTabTitle(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public Integer getTabTitle(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabViewHolder holder;
            // Cells are recycled through a holder kept in the view tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                holder = new TabViewHolder();
                convertView = View.inflate(CollectAct.this, R.layout.layout_collect_tab, null);
                holder.titleView = convertView.findViewById(R.id.tab_tv_title);
                holder.lineView = convertView.findViewById(R.id.tab_v_line);
                convertView.setTag(holder);
            }
            else {
                holder = (TabViewHolder) convertView.getTag();
            }

            holder.titleView.setText(getTabTitle(position).intValue());

            if (selectedIndex == position) {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_2DBE60));
                holder.lineView.setVisibility(View.VISIBLE);
            }
            else {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_74787C));
                holder.lineView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Only stores the index; callers must call notifyDataSetChanged to redraw the cells.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        class TabViewHolder {
            TextView titleView;
            View     lineView;
        }
    }
}
