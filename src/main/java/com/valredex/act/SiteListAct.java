/*
 * Shows a project's sites in two sections, shown and hidden, with a count summary above them and
 * an empty view when there are none. onCreate runs initViews, which reads the project from the
 * intent, and then calls loadSites; loadSites builds the request map and passes it to
 * SiteListPresenter. The presenter answers through the SiteListView callbacks: showSites feeds
 * refreshList, and both showSites and onSitesFailed end the pull-to-refresh. refreshList splits
 * the items by isShow into showSites and hideSites, which the two adapters were built on, so those
 * lists are only cleared and refilled. Creating a site, or getting RESULT_OK back from a screen
 * opened with REQUEST_CODE, reloads the list.
 */
package com.valredex.act;

import android.app.Activity;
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
import com.valredex.adapter.SiteAdapter;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.mUI.MyListView;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.SiteListPresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.log.Logger;
import com.valredex.view.SiteListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteListAct extends BaseActivity implements
        View.OnClickListener, SiteListView {// 中心列表

    private static final String TAG = SiteListAct.class.getSimpleName();
    /**
     * The same code is used for SiteModifyAct and SiteInfoAct, so onActivityResult reloads after
     * either screen returns RESULT_OK.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * Set in initViews from the "project" extra. loadSites, the new button and openSubjectList all
     * read it, so initViews must run before the first loadSites call.
     */
    private ProjectItem project;

    private TextView summaryText;
    private PullToRefreshScrollView refreshScrollView;
    private View hideLayout, goingLayout, failLayout;

    /**
     * showAdapter is built on this list. refreshList clears and refills it in place and then
     * notifies the adapter, and the click listener indexes it by row position.
     */
    private List<SiteItem> showSites = new ArrayList<>();
    private List<SiteItem> hideSites = new ArrayList<>();
    private SiteAdapter showAdapter, hideAdapter;

    @Override
    protected BasePresenter createPresenter() {
        // loadSites later casts the stored presenter to SiteListPresenter, so newPresenter must
        // return that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_site_list);
        initViews();
        // Passes true for popLoading on the first load. Retry and returning results also pass
        // true, while the pull-down passes false.
        loadSites(true);
    }

    @Override
    protected void initViews() {
        // The launching intent must carry a serializable ProjectItem under "project", because
        // loadSites dereferences it right after initViews.
        project = (ProjectItem) getIntent().getSerializableExtra("project");

        // 标题
        TextView title = findViewById(R.id.head_title);
        title.setText(R.string.pd_item_Subcenter);
        // operation
        TextView newBtn = findViewById(R.id.head_ops);
        newBtn.setOnClickListener(this);
        newBtn.setText(R.string.str_btn_new);
        // The button is made visible only when permission 308 is held. Otherwise its visibility is
        // left as the layout sets it, though the click listener stays attached.
        if (ProjectPermissionHolder.hasPermission(308)) {
            newBtn.setVisibility(View.VISIBLE);
        }
        // back
        TextView backTip = findViewById(R.id.head_back);
        backTip.setVisibility(View.VISIBLE);
        backTip.setOnClickListener(this);

        // 失败布局
        failLayout = findViewById(R.id.site_layout_fail);
        View failedBtn = failLayout.findViewById(R.id.loading_img_fail);
        failedBtn.setOnClickListener(this);

        // 刷新控件
        refreshScrollView = findViewById(R.id.site_refresh_scrollview);
        refreshScrollView.setFocusableInTouchMode(true);
        // Only the pull down reloads the list; the pull up does nothing.
        refreshScrollView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Passes false for popLoading, unlike the first load and the retry tap.
                loadSites(false);

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        goingLayout = findViewById(R.id.site_layout_going);
        MyListView goingList = refreshScrollView.findViewById(R.id.site_lv_valid);
        showAdapter = new SiteAdapter(this, showSites);
        goingList.setAdapter(showAdapter);
        goingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
                // Without subject-list permission a tap does nothing. The row position indexes
                // showSites directly because this list's adapter was built on it.
                if (ProjectPermissionHolder.hasSubjectListPermission())
                    openSubjectList(showSites.get(position));
            }
        });
        hideLayout = findViewById(R.id.site_layout_hide);
        MyListView hideList = refreshScrollView.findViewById(R.id.site_lv_hide);
        hideAdapter = new SiteAdapter(this, hideSites);
        hideList.setAdapter(hideAdapter);
        hideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
                // Same rule as the shown list, indexing hideSites instead.
                if (ProjectPermissionHolder.hasSubjectListPermission())
                    openSubjectList(hideSites.get(position));
            }
        });

        summaryText = findViewById(R.id.site_tv_summary);
    }

    protected SiteListPresenter newPresenter() {
        return new SiteListPresenter(this);
    }

    @Override
    public void showSites(List<SiteItem> items) {// 显示中心列表
        // Null or empty input goes straight to the empty view. A non-empty list always puts every
        // item into one of the two sections, so refreshList then shows at least one section.
        if (items == null || items.size() == 0) {
            showEmptyView();
        } else {
            refreshList(items);
        }
        // Every outcome ends the refresh, the empty one included.
        refreshScrollView.onRefreshComplete();
    }

    @Override
    public void onSitesFailed(BaseResult result) {
        // On failure the current lists stay as they were. The method only logs the status, shows
        // the error text and ends the refresh.
        Logger.log(TAG, "failed_result:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
        refreshScrollView.onRefreshComplete();
    }

    @Override public void onSiteSaved() { }

    @Override public void onSaveFailed(BaseResult result) {}

    @Override
    public void onError(BaseResult result) {
        // Shows the error text, then leaves for the login screen through AppUtils.redirectToLogin.
        Logger.log(TAG, "authFailed:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
        AppUtils.redirectToLogin(this);
    }

    /**
     * Despite the name, this only shows the shared loading dialog; hideLoading hides it.
     */
    @Override
    public void showLoading() {
        ProgressDialogManager.getInstance(this).showLoading();// 显示loading框
    }

    @Override
    public void hideLoading() {
        ProgressDialogManager.getInstance(this).hideLoading();// 隐藏loading框
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_ops:
                // Sends only "project_id" and no "site" extra, which is how SiteModifyAct picks
                // create mode.
                Intent newIntent = new Intent(this, SiteModifyAct.class);
                newIntent.putExtra("project_id", project.getId());
                startActivityForResult(newIntent, REQUEST_CODE);
                break;
            case R.id.loading_img_fail:
                // showEmptyView reuses this same image as the empty-state icon, so tapping the
                // empty image also retries with the loading dialog.
                loadSites(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
       finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with REQUEST_CODE reloads. A cancelled screen leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    loadSites(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void loadSites(boolean popLoading) {
        Map<String, String> params = new HashMap<>();
        // The request map carries the project id and the app type from AppUtils.
        params.put("projectId", project.getId());
        params.put("source", AppUtils.getAppType());
        ((SiteListPresenter) presenter).loadSites(params, popLoading);
    }

    private void refreshList(List<SiteItem> sites) {
        // Both sections are emptied before the split so that a reload does not add items twice.
        if (!showSites.isEmpty()) showSites.clear();
        if (!hideSites.isEmpty()) hideSites.clear();
        for (SiteItem site : sites) {
            // Only an isShow value of exactly "1" counts as shown. Any other value, null included,
            // goes to the hidden section.
            if ("1".equals(site.getIsShow())) showSites.add(site);// 显示的中心
            else hideSites.add(site);// 隐藏的中心
        }

        int shownCount = showSites.size();
        int hiddenCount = hideSites.size();
        if (shownCount != 0 || hiddenCount != 0) {// 有中心
            // Hides the empty view that an earlier showEmptyView call may have left visible.
            failLayout.setVisibility(View.GONE);
            refreshScrollView.setVisibility(View.VISIBLE);
            // The summary string depends on the counts. With 3 shown and 0 hidden it uses
            // site_str_summary_show with 3; with 0 shown and 2 hidden it uses
            // site_str_summary_hide with 2. With 3 shown and 2 hidden, the last check replaces both
            // with site_str_summary using 3 and 2.
            String summary = "";
            if (shownCount > 0) {
                goingLayout.setVisibility(View.VISIBLE);
                // Only a section that has items is notified and shown. A section with no items is
                // simply hidden.
                showAdapter.notifyDataSetChanged();
                summary = getString(R.string.site_str_summary_show, shownCount);
            } else {
                goingLayout.setVisibility(View.GONE);
            }
            if (hiddenCount > 0) {
                hideLayout.setVisibility(View.VISIBLE);
                hideAdapter.notifyDataSetChanged();
                summary = getString(R.string.site_str_summary_hide, hiddenCount);
            } else {
                hideLayout.setVisibility(View.GONE);
            }
            if (shownCount > 0 && hiddenCount > 0) {
                summary = getString(R.string.site_str_summary, shownCount, hiddenCount);
            }
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(summary);
        }
        else {// 空显示
            showEmptyView();
        }
    }

    /**
     * A null site is ignored and no screen opens.
     */
    private void openSubjectList(SiteItem site) {
        if (site != null) {
            Intent intent = new Intent(this, SubjectListAct.class);
            intent.putExtra("site", site);
            intent.putExtra("project", project);
            startActivity(intent);
        }
    }

    private void showEmptyView() {
        // Swaps the fail layout's icon and text for the empty-state versions, then hides the
        // summary and the scroll view so only this layout remains.
        ImageView emptyImg = failLayout.findViewById(R.id.loading_img_fail);
        emptyImg.setImageResource(R.drawable.pl_empty);
        TextView emptyText = failLayout.findViewById(R.id.loading_tv_fail);
        emptyText.setText(R.string.site_str_empty);
        failLayout.setVisibility(View.VISIBLE);
        summaryText.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.GONE);
    }

    /* 选择中心操作菜单 */

    public void showSiteMenu(final SiteItem site) {
        // Builds a bottom action menu titled with the site name. The subject item needs
        // subject-list permission, the team and info items are always added, and the modify item
        // needs permission 312. Each item dismisses the dialog before starting its screen.
        final ActionBottomDialog dialog = new ActionBottomDialog(this);
        dialog.build().setTitle(site.getSiteName())// title
                .setCancelable(false).setCanceledOnTouchOutside(true);
        if (ProjectPermissionHolder.hasSubjectListPermission()) {
            dialog.addItem(R.drawable.action_subject, R.string.menu_subject, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openSubjectList(site);
                }
            });
        }
        dialog.addItem(R.drawable.action_teams, R.string.menu_team, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(SiteListAct.this, MemberListAct.class);
                    intent.putExtra("site", site);
                    // Started without a request code, so returning from the member list never
                    // reloads.
                    startActivity(intent);
                }
            }).addItem(R.drawable.action_info, R.string.menu_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(SiteListAct.this, SiteInfoAct.class);
                    intent.putExtra("site", site);
                    intent.putExtra("project", project);
                    // Started with REQUEST_CODE, so a RESULT_OK from the info screen reloads the
                    // list.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        if (ProjectPermissionHolder.hasPermission(312)) {
            dialog.addItem(R.drawable.action_edit, R.string.menu_modify, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(SiteListAct.this, SiteModifyAct.class);
                    intent.putExtra("site", site);
                    // Passes only "site", which puts SiteModifyAct into modify mode, and its
                    // RESULT_OK reloads the list here.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }

        dialog.show();
    }

}
