/*
 * Lists projects split into the user's own and everyone else's, with pull-to-refresh, an empty
 * state, an optional auth banner, a cache clear and an update check. onCreate builds the views,
 * where initViews also asks for the cache size, then loads projects with a loading dialog and
 * checks for an update. ProjectListPresenter answers through showProjects, onProjectResult,
 * onError, showUpdate and onCacheSize. splitProjects refills the two lists the adapters were built
 * over and sets each section's visibility. Tapping a project opens ProjectDetailAct unless its
 * status is "-1".
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valredex.R;
import com.valredex.adapter.ProjectAdapter;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.UpdateData;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.db.LocalDataDao;
import com.valredex.mUI.MyListView;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.ProjectListPresenter;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUpdater;
import com.valredex.util.AppUtils;
import com.valredex.util.log.Logger;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.view.ProjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListAct extends BaseActivity implements View.OnClickListener, ProjectView {

    private static final String logTag = ProjectListAct.class.getSimpleName();

    private PullToRefreshScrollView refreshView;
    private View authLayout;
    private View failLayout;

    private TextView summaryText;

    private View fromTagLayout;
    private MyListView fromList;
    private TextView fromOpsText;
    private ProjectAdapter fromAdapter;

    private View toTagLayout;
    private MyListView toList;
    private TextView toOpsText;
    private ProjectAdapter toAdapter;

    /**
     * These list objects are given to the two adapters in initViews and are only cleared and
     * refilled by splitProjects, never reassigned. Item clicks index into them by position.
     */
    private List<ProjectItem> myProjects = new ArrayList<ProjectItem>();
    private List<ProjectItem> otherProjects = new ArrayList<ProjectItem>();


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_project_list);

        initViews();
        loadProjects(true);

        checkUpdate();
    }

    @Override
    protected void initViews() {
        TextView titleView = findViewById(R.id.head_title);
        titleView.setText(R.string.pl_str_title);

        ImageView opsView = findViewById(R.id.head_ops);
        opsView.setImageResource(R.drawable.set_icon);
        opsView.setOnClickListener(this);
        opsView.setVisibility(View.VISIBLE);

        authLayout = findViewById(R.id.pl_layout_auth);
        // The banner shows only when a local user record exists for the stored user id and its
        // status is 0 or 1. Otherwise it keeps its layout visibility.
        User currentUser = LocalDataDao.getInstance().getUser(AppPrefs.getUserId());
        if (currentUser != null) {
            int authStatus = currentUser.getStatus();
            if (authStatus == 0 || authStatus == 1) {
                authLayout.findViewById(R.id.pl_img_close).setOnClickListener(this);
                authLayout.findViewById(R.id.pl_tv_auth).setOnClickListener(this);
                authLayout.setVisibility(View.VISIBLE);
            }
        }

        failLayout = findViewById(R.id.pl_layout_fail);
        failLayout.findViewById(R.id.loading_img_fail).setOnClickListener(this);

        refreshView = findViewById(R.id.pl_refresh_scrollview);
        refreshView.setFocusableInTouchMode(true);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down reloads without the loading dialog. Pull-up does nothing.
                loadProjects(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        fromTagLayout = refreshView.findViewById(R.id.pl_layout_fromTag);
        fromTagLayout.setOnClickListener(this);
        fromOpsText = fromTagLayout.findViewById(R.id.pl_tv_fromOps);

        toTagLayout = refreshView.findViewById(R.id.pl_layout_toTag);
        toTagLayout.setOnClickListener(this);
        toOpsText = toTagLayout.findViewById(R.id.pl_tv_toOps);

        fromList = refreshView.findViewById(R.id.pl_lv_from);
        fromAdapter = new ProjectAdapter(this, myProjects);
        fromList.setAdapter(fromAdapter);
        fromList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto myProjects because fromAdapter was built over that
                // list.
                onProjectClicked(myProjects.get(position));
            }
        });

        toList = refreshView.findViewById(R.id.pl_lv_to);
        toAdapter = new ProjectAdapter(this, otherProjects);
        toList.setAdapter(toAdapter);
        toList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onProjectClicked(otherProjects.get(position));
            }
        });

        summaryText = findViewById(R.id.pl_tv_summary);

        ((ProjectListPresenter) presenter).loadCacheSize();
    }

    protected ProjectListPresenter newPresenter() {
        return new ProjectListPresenter(this);
    }

    @Override
    public void showProjects(List<ProjectItem> list) {
        // A null or empty result shows the empty-state image and text. The two lists keep their
        // previous content. Either way the refresh ends.
        if (list == null || list.size() == 0) {
            ImageView imageView = failLayout.findViewById(R.id.loading_img_fail);
            imageView.setImageResource(R.drawable.pl_empty);

            TextView hintView = failLayout.findViewById(R.id.loading_tv_fail);
            hintView.setText(R.string.pl_str_noData);

            failLayout.setVisibility(View.VISIBLE);
        } else {
            failLayout.setVisibility(View.GONE);
            splitProjects(list);
        }
        // Both paths end the pull-to-refresh state, so a load with no data still stops the refresh
        // indicator.
        refreshView.onRefreshComplete();
    }

    @Override
    public void onProjectResult(BaseResult result) {
        Logger.log(logTag, "failed_result:" + result.getStatus());
        ProgressDialogManager.getInstance(ProjectListAct.this).showToast(AppUtils.getErrorText(this, result));

        // A failed load keeps the lists already on screen and only shows the error text.
        refreshView.onRefreshComplete();
    }

    @Override
    public void onError(BaseResult result) {
        Logger.log(logTag, "authFailed:" + result.getStatus());
        ProgressDialogManager.getInstance(ProjectListAct.this).showToast(AppUtils.getErrorText(this, result));
        // The error text is shown as a toast before the redirect to login.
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
    public void showUpdate(UpdateData updateData) {
        // An update is shown only when needUpdate is nonzero. A forceUpdate above 0 is passed as
        // true to the dialog.
        if (updateData != null && updateData.getNeedUpdate() != 0) {
            AppUpdater.updateAvailable = true;
            // The regex matches a literal backslash followed by n, and the replacement yields a
            // real line break. So a description holding those two characters is shown across two
            // lines. getDescription must not be null here.
            AppUpdater.updateMessage = updateData.getDescription().replaceAll("\\\\n", "\\\n");
            AppUpdater.downloadUrl = updateData.getDownload();
            AppUpdater.showUpdateDialog(this, updateData.getForceUpdate() > 0);
        }
    }

    @Override
    public void onCacheSize(long size) {
        Logger.log("cacheFileSize", String.valueOf(size));

        // Only a positive size triggers clearCache. Zero or less only logs.
        if (size > 0) {
            ((ProjectListPresenter) presenter).clearCache();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_ops:
                Intent intent = new Intent(ProjectListAct.this, SettingAct.class);
                startActivity(intent);
                break;

            case R.id.pl_layout_fromTag:
                // Header taps toggle their list and swap the label between expand and collapse.
                if (fromList.getVisibility() == View.VISIBLE) {
                    fromList.setVisibility(View.GONE);
                    fromOpsText.setText(R.string.pl_item_expand);
                } else {
                    fromList.setVisibility(View.VISIBLE);
                    fromOpsText.setText(R.string.pl_item_collapse);
                }
                break;

            case R.id.pl_layout_toTag:
                if (toList.getVisibility() == View.VISIBLE) {
                    toList.setVisibility(View.GONE);
                    toOpsText.setText(R.string.pl_item_expand);
                } else {
                    toList.setVisibility(View.VISIBLE);
                    toOpsText.setText(R.string.pl_item_collapse);
                }
                break;

            case R.id.pl_img_close:
                // Closing only hides the view; the next creation of this screen decides again from
                // the user's status.
                authLayout.setVisibility(View.GONE);
                break;
            case R.id.pl_tv_auth:
                authLayout.setVisibility(View.GONE);
                Intent intentAuth = new Intent(ProjectListAct.this, AuthDatumOneAct.class);
                startActivity(intentAuth);
                break;

            case R.id.loading_img_fail:
                // A retry from the empty or failure image reloads with the loading dialog.
                loadProjects(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void loadProjects(Boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        // Asks for page 1 with a size of 10000, so a list of up to that many projects arrives in
        // one request with no further paging.
        params.put("pageNo", "1");
        params.put("pageSize", "10000");
        params.put("source", AppUtils.getAppType());

        ((ProjectListPresenter) presenter).loadProjects(params, showLoading);
    }

    private void checkUpdate() {
        Map<String, String> map = new HashMap();
        map.put("device_type", AppUtils.getClientType());
        map.put("version", AppUtils.getVersionName(this));

        ((ProjectListPresenter) presenter).checkUpgrade(map);
    }

    private void splitProjects(List<ProjectItem> list) {
        // Clearing first drops the results of earlier loads, so a refresh replaces the lists
        // rather than appending to them.
        if (!myProjects.isEmpty()) {
            myProjects.clear();
        }
        if (!otherProjects.isEmpty()) {
            otherProjects.clear();
        }

        String userId = AppPrefs.getUserId();
        for (ProjectItem item : list) {
            // Ownership is decided by the item's userId matching the stored user id, which must
            // not be null. Example: items with ids u1, u2, u1 for user u1 give two own projects
            // and one other, and the summary gets 2 and 1.
            if (userId.equals(item.getUserId())) {
                myProjects.add(item);
            } else {
                otherProjects.add(item);
            }
        }

        // An empty section hides both its header and its list. A non-empty one shows both and
        // resets the label to collapse, undoing any earlier collapse.
        if (myProjects.size() == 0) {
            fromTagLayout.setVisibility(View.GONE);
            fromList.setVisibility(View.GONE);
        } else {
            fromTagLayout.setVisibility(View.VISIBLE);
            fromList.setVisibility(View.VISIBLE);
            fromOpsText.setText(R.string.pl_item_collapse);
        }

        if (otherProjects.size() == 0) {
            toTagLayout.setVisibility(View.GONE);
            toList.setVisibility(View.GONE);
        } else {
            toTagLayout.setVisibility(View.VISIBLE);
            toList.setVisibility(View.VISIBLE);
            toOpsText.setText(R.string.pl_item_collapse);
        }

        summaryText.setText(getString(R.string.pl_str_summary, myProjects.size(), otherProjects.size()));

        // Notifying after refilling in place lets both adapters redraw from the new content.
        fromAdapter.notifyDataSetChanged();
        toAdapter.notifyDataSetChanged();
    }

    private void onProjectClicked(ProjectItem item) {
        if (item != null) {
            // Status is compared as the string "-1"; such a project shows a notice instead of
            // opening.
            if ("-1".equals(item.getStatus())) {
                showExpiredDialog();
            } else {
                Intent intent = new Intent(ProjectListAct.this, ProjectDetailAct.class);
                intent.putExtra("project", item);
                startActivity(intent);
            }
        }
    }

    private void showExpiredDialog() {
        new AlertDialog(this).build()
                .setTitle(getString(R.string.pl_item_expireTitle))
                .setMessage(getString(R.string.pl_item_expireText))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.dialog_btn_know), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String content) {

                    }
                })
                .show();
    }
}
