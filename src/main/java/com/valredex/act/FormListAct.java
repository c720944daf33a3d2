/*
 * The project, site and subject arrive as serializable extras, and subject supplies the ids for
 * every request. loadForms asks FormListPresenter for the modules; showModules refills the shared
 * modules list in place and expands every group. Adding a follow-up reloads the whole list. Group
 * headers report back through GroupActionListener for toggling and adding, and the collect menu
 * forwards everything CollectAct needs, including the full module list.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.FormModuleAdapter;
import com.valredex.bean.FormItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.FormListPresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.log.Logger;
import com.valredex.view.ModuleListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forms of one subject, grouped by visit module. A CREATE module can get a new follow-up, and
 * a form's menu opens the collect screen.
 */
public class FormListAct extends BaseActivity implements ModuleListView,
        FormModuleAdapter.GroupActionListener, View.OnClickListener {

    /**
     * The tag written on the failure log lines.
     */
    private static final String TAG = FormListAct.class.getSimpleName();

    /**
     * Read from the launching intent. Project and site are only passed on to CollectAct, while
     * subject feeds every request and the title.
     */
    private ProjectItem project;
    private SiteItem site;
    private SubjectItem subject;

    private ExpandableListView listView;
    private FormModuleAdapter adapter;
    /** An ArrayList, so it can go to CollectAct as the "module_list" extra. */
    private ArrayList<ModuleItem> modules = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return new FormListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_form_list);
        // The extras are read before initViews, which needs subject for the title.
        project = (ProjectItem) getIntent().getSerializableExtra("project");
        site = (SiteItem) getIntent().getSerializableExtra("site");
        subject = (SubjectItem) getIntent().getSerializableExtra("subject");
        initViews();
        loadForms();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.head_title)).setText(subject.getSubjectNumber());
        TextView headBack = findViewById(R.id.head_back);
        headBack.setVisibility(View.VISIBLE);
        headBack.setOnClickListener(this);

        listView = findViewById(R.id.form_listView);
        // A null group indicator drops the default arrow, and groups are expanded or collapsed
        // through toggleGroup instead.
        listView.setGroupIndicator(null);
        // The adapter holds the same modules list that showModules changes, so
        // notifyDataSetChanged is enough to refresh it.
        adapter = new FormModuleAdapter(this, modules, this);
        listView.setAdapter(adapter);
    }

    private void loadForms() {
        // "source" names the app type and siteId narrows the query, while the project and subject
        // ids go as separate arguments.
        Map<String, String> params = new HashMap<>();
        params.put("source", AppUtils.getAppType());
        params.put("siteId", subject.getSiteId());
        ((FormListPresenter) presenter).loadForms(subject.getProjectId(), subject.getId(), params, true);
    }

    @Override
    public void showModules(List<ModuleItem> menus) {
        // The list is cleared and refilled rather than replaced, so the adapter keeps seeing the
        // same list; a null response leaves it empty.
        modules.clear();
        if (menus != null) {
            modules.addAll(menus);
        }
        adapter.notifyDataSetChanged();
        // Every group starts expanded after each load; for example, three modules expand groups 0,
        // 1 and 2.
        for (int i = 0; i < modules.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onFollowFailed(BaseResult<?> result) {
        // Both failure handlers log the status and show a toast, but the current list is left as
        // it was.
        Logger.log(TAG, "add_failed:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
    }

    @Override
    public void onModulesFailed(BaseResult<?> result) {
        Logger.log(TAG, "failed_result:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
    }

    /**
     * A follow-up was added: the list is loaded again to show it.
     */
    @Override
    public void onFollowAdded() {
        loadForms();
    }

    @Override
    public void onError(BaseResult<?> result) {
        // Unlike the other failures, this one also redirects to login after the toast.
        Logger.log(TAG, "authFailed:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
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
    public void toggleGroup(int groupPosition, boolean isExpanded) {
        // isExpanded is the group's state before the tap, so each call flips it.
        if (isExpanded) {
            listView.collapseGroup(groupPosition);
        } else {
            listView.expandGroup(groupPosition);
        }
    }

    @Override
    public void addForm(ModuleItem moduleItem) {
        // The new follow-up is tied to the subject's project and site and to the tapped module;
        // success arrives in onFollowAdded.
        Map<String, String> params = new HashMap<>();
        params.put("source", AppUtils.getAppType());
        params.put("projectId", subject.getProjectId());
        params.put("subjectId", subject.getId());
        params.put("siteId", subject.getSiteId());
        params.put("moduleId", moduleItem.getId());
        ((FormListPresenter) presenter).addFollow(params);
    }

    /**
     * The form's menu: collecting opens CollectAct on this form.
     */
    public void showCollectDialog(final ModuleItem module, final FormItem form) {
        final ActionBottomDialog dialog = new ActionBottomDialog(this);
        dialog.build()
                .setTitle(form.getName())
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        dialog.addItem(R.drawable.action_collect, R.string.form_menu_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed first, so returning from CollectAct shows the list rather
                // than the menu.
                dialog.dismiss();
                Intent intent = new Intent(FormListAct.this, CollectAct.class);
                intent.putExtra("project", project);
                intent.putExtra("site", site);
                intent.putExtra("subject", subject);
                intent.putExtra("module", module);
                intent.putExtra("form", form);
                intent.putExtra("module_list", modules);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        if (v.getId() == R.id.head_back) {
            finish();
        }
    }
}
