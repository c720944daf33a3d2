/*
 * Detail screen for one site, filled from the Serializable "project" and "site" extras of the
 * launching intent. createPresenter supplies an anonymous BasePresenter whose createModel returns
 * null, so the screen requests no data of its own. From here the user opens the member list, the
 * subject list (only with subject-list permission) or, through the header menu, the site modify
 * screen. The modify screen is started for a result, and a returned "site_name" updates the shown
 * name and sets siteChanged. siteChanged decides whether leaving reports RESULT_OK to the caller.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BaseView;
import com.valredex.model.BaseCallback;
import com.valredex.util.AppUtils;
import com.valredex.util.DateUtils;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.log.Logger;

public class SiteInfoAct extends BaseActivity<BasePresenter, SiteInfoAct> implements View.OnClickListener, BaseView {
	private static final String TAG = SiteInfoAct.class.getSimpleName();
	private SiteItem site;
	private ProjectItem project;
	/**
	 * Set only when the modify screen returns a new name; read by both exit paths to decide
	 * whether to report RESULT_OK.
	 */
	private boolean siteChanged = false;
	
	private TextView siteNameText;
	private TextView creatorText;
	private TextView createTimeText;
	private TextView statusText;
	private TextView teamText;
	private TextView subjectText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_site_info);
		initViews();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.head_title)).setText(R.string.site_info_title);
		TextView backView = findViewById(R.id.head_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		// 更多按钮
		ImageView opsView = findViewById(R.id.head_ops);
		opsView.setImageResource(R.drawable.action_menu);
		opsView.setOnClickListener(this);
		opsView.setVisibility(View.VISIBLE);

		project = (ProjectItem) getIntent().getSerializableExtra("project");
		site = (SiteItem) getIntent().getSerializableExtra("site");
		siteNameText = findViewById(R.id.siteInfo_tv_name);
		// Callers must pass a "site" extra, because its fields are read here straight away.
		siteNameText.setText(site.getSiteName());
		creatorText = findViewById(R.id.siteInfo_tv_creator);
		creatorText.setText(site.getCreatorName());
		createTimeText = findViewById(R.id.siteInfo_tv_createTime);
		// The ISO timestamp is shown as a two-digit year/month/day followed by 24-hour hours and
		// minutes.
		createTimeText.setText(DateUtils.convertIsoDate(site.getCreateTime(), "yy/MM/dd HH:mm"));
		statusText = findViewById(R.id.siteInfo_tv_status);
		// Only an isShow value of exactly "1" shows site_type_going; any other value, including
		// null, shows site_type_hide.
		statusText.setText("1".equals(site.getIsShow()) ? R.string.site_type_going : R.string.site_type_hide);
		teamText = findViewById(R.id.siteInfo_tv_team);
		teamText.setText(String.valueOf(site.getMemberCount()));
		subjectText = findViewById(R.id.siteInfo_tv_subject);
		subjectText.setText(String.valueOf(site.getSubjectCount()));

		findViewById(R.id.siteInfo_layout_team).setOnClickListener(this);
		// Without subject-list permission, the subject row gets no click listener and is not made
		// visible here. showMoreMenu applies the same check to its subject item.
		if(ProjectPermissionHolder.hasSubjectListPermission()) {
			View layoutSubject = findViewById(R.id.siteInfo_layout_subject);
			layoutSubject.setOnClickListener(this);
			layoutSubject.setVisibility(View.VISIBLE);
			findViewById(R.id.siteInfo_v_subjectLine).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected BasePresenter createPresenter() {
		return new BasePresenter(this) {
			@Override
			protected BaseCallback createModel() {
				return null;
			}
		};
	}

	@Override
	public void onError(BaseResult result) {
		Logger.log(TAG, "authFailed:" + result.getStatus());
		AppUtils.redirectToLogin(SiteInfoAct.this);
	}

	@Override
	public void showLoading() {}

	@Override
	public void hideLoading() {}

	/**
	 * ****************************** 事件处理 ****************************
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				// Sets RESULT_OK only after a rename; otherwise no result is set and the caller
				// gets the default RESULT_CANCELED.
				if(siteChanged)
					setResult(RESULT_OK);
				finish();
				break;
			case R.id.head_ops://更多
				showMoreMenu();
				break;
			case R.id.siteInfo_layout_team:
				// The team row and the team menu item both open MemberListAct with only the site;
				// the subject screen also receives the project.
				Intent intent = new Intent(this, MemberListAct.class);
				intent.putExtra("site", site);
				startActivity(intent);
				break;
			case R.id.siteInfo_layout_subject:
				intent = new Intent(this, SubjectListAct.class);
				intent.putExtra("project", project);
				intent.putExtra("site", site);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// the result has to be set before the activity finishes
		if(siteChanged)
			setResult(RESULT_OK);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				// 100 is the request code used for SiteModifyAct in the menu. The displayed name
				// and the site's own name are updated from the returned "site_name".
				case 100: {
					String name = data.getStringExtra("site_name");
					siteNameText.setText(name);
					site.setSiteName(name);
					siteChanged = true;
					break;
				}
			}
		}
	}

	/**
	 * menu
	 */
	public void showMoreMenu() {
		final ActionBottomDialog dialog = new ActionBottomDialog(this);
		// The title uses the current site name, which already includes any rename returned from
		// SiteModifyAct.
		dialog.build()
				.setTitle(site.getSiteName())
				.setCancelable(false).setCanceledOnTouchOutside(true);

		if(ProjectPermissionHolder.hasSubjectListPermission()) {
			dialog.addItem(R.drawable.action_subject, R.string.menu_subject, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each menu item dismisses the dialog before it launches its screen.
					dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("project", project);
					intent.putExtra("site", site);
					intent.setClass(SiteInfoAct.this, SubjectListAct.class);
					startActivity(intent);
				}
			});
		}

		dialog.addItem(R.drawable.action_teams, R.string.menu_team, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(SiteInfoAct.this, MemberListAct.class);
				intent.putExtra("site", site);
				startActivity(intent);
			}
		});
		// The edit item is added only when ProjectPermissionHolder grants permission 312; it is
		// the only item started for a result.
		if(ProjectPermissionHolder.hasPermission(312)) {
			dialog.addItem(R.drawable.action_edit, R.string.menu_modify, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(SiteInfoAct.this, SiteModifyAct.class);
					intent.putExtra("site", site);
					startActivityForResult(intent, 100);
				}
			});
		}
		dialog.show();
	}
}
