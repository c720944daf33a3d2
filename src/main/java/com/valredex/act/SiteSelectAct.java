/*
 * Lets the user pick sites of a project, plus a separate "all" flag, and returns both to the
 * caller. onCreate reads project_id, any previously selected sites and is_all before initViews, so
 * the all icon starts in the state passed in. loadSites then asks SiteSelectPresenter for the
 * project's sites. A non-empty answer refills the adapter's list and reapplies the earlier
 * selection, and tapping a row toggles it in the adapter. Done returns selected_site and is_all
 * with RESULT_OK, and it refuses only when neither a row nor all is chosen.
 */
package com.valredex.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.SiteSelectAdapter;
import com.valredex.bean.SiteItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.SiteSelectPresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.log.Logger;
import com.valredex.view.SiteListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteSelectAct extends BaseActivity implements
        View.OnClickListener, SiteListView {

    private static final String TAG = SiteSelectAct.class.getSimpleName();

    private SiteSelectAdapter siteAdapter;

    private String projectId;
    /**
     * Null when the caller passed no "selected_site". It is handed to the adapter as is after each
     * load.
     */
    private ArrayList<SiteItem> selectedSites;

    /**
     * Independent of row selection: toggling it changes no row and only swaps the check icon.
     */
    private boolean allSelected = false;
    private ImageView allCheckIcon;// 绑定所有 图标

    private List<SiteItem> sites = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_site);
        Intent intent = getIntent();
        // Must run before initViews, which draws the all icon from allSelected.
        if (intent != null) {
            projectId = intent.getStringExtra("project_id");
            if (intent.hasExtra("selected_site"))
                selectedSites = (ArrayList<SiteItem>) intent.getSerializableExtra("selected_site");
            if (intent.hasExtra("is_all"))
                allSelected = intent.getBooleanExtra("is_all", false);
        }
        initViews();
        loadSites();// 加载中心列表
    }

    @Override
    protected void initViews() {
        // 标题
        TextView title = findViewById(R.id.head_title);
        title.setText(R.string.team_invite_chooseSite);
        // back & done
        findViewById(R.id.head_done).setOnClickListener(this);
        findViewById(R.id.head_cancel).setOnClickListener(this);
        // 绑定所有
        View allLayout = findViewById(R.id.siteChoose_layout_all);
        allLayout.setVisibility(View.VISIBLE);
        allLayout.setOnClickListener(this);
        findViewById(R.id.siteChoose_v_space).setVisibility(View.VISIBLE);
        allCheckIcon = findViewById(R.id.siteChoose_img_all);
        if (allSelected)
            allCheckIcon.setImageResource(R.drawable.check_icon);
        else
            allCheckIcon.setImageResource(R.drawable.uncheck_icon);

        ListView siteListView = findViewById(R.id.siteChoose_lv);
        siteAdapter = new SiteSelectAdapter(this, sites);
        siteListView.setAdapter(siteAdapter);
        siteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection state lives in the adapter; done reads it back with getSelectedSites.
                siteAdapter.toggleSelect(position);
            }
        });
    }

    protected SiteSelectPresenter newPresenter() {
        return new SiteSelectPresenter(this);
    }

    @Override
    public void showSites(List<SiteItem> items) {
        // A null or empty answer keeps whatever list is already shown and only shows the empty
        // message.
        if (items != null && items.size() != 0) {
            if (!sites.isEmpty()) sites.clear();
            sites.addAll(items);
            // Reapplied after the list is refilled, so rows the caller passed in start out
            // selected.
            siteAdapter.addSelectedSites(selectedSites);
            siteAdapter.notifyDataSetChanged();
        } else {
            ProgressDialogManager.getInstance(this).showToast(getString(R.string.site_str_empty));
        }
    }

    @Override
    public void onSitesFailed(BaseResult result) {
        // A failed load keeps the current list and only logs and shows the error text.
        Logger.log(TAG, "failed_result:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
    }

    @Override public void onSiteSaved() { }

    @Override public void onSaveFailed(BaseResult result) {}

    @Override
    public void onError(BaseResult result) {
        Logger.log(TAG, "authFailed:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
        AppUtils.redirectToLogin(this);
    }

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
            case R.id.head_cancel:// back
                finish();
                break;
            case R.id.head_done:// done
                // This local shadows the sites field and holds only the rows the adapter reports
                // as selected.
                ArrayList<SiteItem> sites = siteAdapter.getSelectedSites();
                // For example, all set with 0 rows selected still returns, with an empty list and
                // is_all true. With all unset and 0 rows, it stays open with a toast.
                if (!allSelected && sites.size() == 0) {
                    ProgressDialogManager.getInstance(this).showToast(getString(R.string.team_invite_site_empty));
                    break;
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selected_site", sites);
                bundle.putBoolean("is_all", allSelected);
                data.putExtras(bundle);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.siteChoose_layout_all:// 绑定所有
                if (allSelected) {
                    allSelected = false;
                    allCheckIcon.setImageResource(R.drawable.uncheck_icon);
                } else {
                    allSelected = true;
                    allCheckIcon.setImageResource(R.drawable.check_icon);
                }
                break;
            default:
                break;
        }
    }

    // 加载中心列表
    private void loadSites() {
        // The request map carries projectId and the app type. projectId may be null if the intent
        // had no "project_id".
        Map<String, String> params = new HashMap<>();
        params.put("projectId", projectId);
        params.put("source", AppUtils.getAppType());
        ((SiteSelectPresenter) presenter).loadSites(params);
    }

}
