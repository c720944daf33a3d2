/*
 * Shows one project passed in the "project" extra and checks the current user's role in it.
 * initViews reads the project, registers it with ProjectPermissionHolder and fills the header,
 * creator, status and logo views. loadRole then sends the project id and app type to
 * ProjectDetailPresenter, so it must run after initViews has set project. The presenter answers
 * through showProjectRole or onRoleResult, and both load permissions into ProjectPermissionHolder,
 * with null on failure. The site, team and info rows each open another screen with the same
 * project.
 */
package com.valredex.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.ProjectRole;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.ProjectDetailPresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.DateUtils;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.view.ProjectRoleView;

import java.util.HashMap;
import java.util.Map;

public class ProjectDetailAct extends BaseActivity implements View.OnClickListener, ProjectRoleView {

    private static final String logTag = ProjectDetailAct.class.getSimpleName();

    /**
     * Set in initViews from the intent. loadRole and the row clicks read it without a check, so it
     * must be non-null.
     */
    private ProjectItem project;


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_project_detail);

        initViews();
        loadRole();
    }

    @Override
    protected void initViews() {
        TextView titleView = findViewById(R.id.head_title);
        titleView.setText(R.string.pd_str_title);

        TextView backView = findViewById(R.id.head_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        project = (ProjectItem) getIntent().getSerializableExtra("project");

        // The project is registered before its role arrives, so permissions loaded later belong to
        // this project.
        ProjectPermissionHolder.setCurrentProject(project);

        TextView nameView = findViewById(R.id.pd_tv_name);
        nameView.setText(project.getName());


        TextView createView = findViewById(R.id.pd_tv_create);
        // The creator name and creation time fill the format string; the time uses a two-digit
        // year and a 24-hour clock.
        createView.setText(String.format(getString(R.string.pd_str_create), project.getUserName(), DateUtils.formatMillis(project.getCreateTime(), "yy/MM/dd HH:mm")));

        TextView statusView = findViewById(R.id.pd_tv_status);
        ProjectItem.StatusRes statusRes = project.getStatusRes();
        // Without a status resource, the status view keeps its layout defaults.
        if (statusRes != null) {
            statusView.setText(statusRes.strRes);
            statusView.setBackgroundResource(statusRes.imgRes);
        }

        SimpleDraweeView logo = findViewById(R.id.pd_img_logo);
        // A blank logo leaves the drawee view with its default image.
        if (StringUtils.isNotBlank(project.getLogo())) {
            logo.setImageURI(Uri.parse(project.getLogo()));
        }

        findViewById(R.id.pd_layout_site).setOnClickListener(this);
        findViewById(R.id.pd_layout_team).setOnClickListener(this);
        findViewById(R.id.pd_layout_info).setOnClickListener(this);

    }

    protected ProjectDetailPresenter newPresenter() {
        return new ProjectDetailPresenter(this);
    }


    @Override
    public void onError(BaseResult result) {
        Logger.log(logTag, "authFailed:" + result.getStatus());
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
    public void showProjectRole(ProjectRole role) {
        // Permissions are loaded even for a null role, before the join check runs.
        ProjectPermissionHolder.loadPermissions(role);

        // A null role shows no dialog. Any join tag other than 1 shows the blocking dialog, which
        // closes the screen.
        if (role != null && role.getJoinTag() != 1) {
            showNotJoinedDialog();
        }
    }

    @Override
    public void onRoleResult(BaseResult result) {
        // A failure clears permissions by loading a null role. The cast makes the null argument
        // resolve to the ProjectRole parameter.
        ProjectPermissionHolder.loadPermissions((ProjectRole) null);
        ProgressDialogManager.getInstance(ProjectDetailAct.this).showToast(AppUtils.getErrorText(this, result));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.pd_layout_site:
                Intent intent = new Intent(this, SiteListAct.class);
                intent.putExtra("project", project);
                startActivity(intent);
                break;
            case R.id.pd_layout_team:
                Intent teamIntent = new Intent(this, MemberListAct.class);
                teamIntent.putExtra("project", project);
                startActivity(teamIntent);
                break;
            case R.id.pd_layout_info:
                Intent infoIntent = new Intent(this, ResearchInfoAct.class);
                infoIntent.putExtra("project", project);
                startActivity(infoIntent);
                break;
        }
    }

    private void loadRole() {
        Map<String, String> params = new HashMap<>();
        // The role request carries the project id and the app type.
        params.put("projectId", project.getId());
        params.put("source", AppUtils.getAppType());

        ((ProjectDetailPresenter) presenter).loadProjectRole(params);
    }

    private void showNotJoinedDialog() {
        new AlertDialog(this).build()
                .setTitle(getString(R.string.dialog_btn_title))
                .setMessage(getString(R.string.pl_item_joinTagText))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(getString(R.string.dialog_btn_know), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String content) {
                        finish();
                    }
                })
                .show();
    }
}
