/*
 * Shows the members of a project or of a single site, grouped by role name into an expandable list
 * that is always fully expanded. The intent extras choose the mode: a "project" extra makes
 * loadMembers ask the presenter for project members, otherwise the "site" extra is used for site
 * members. The presenter answers through the MemberListView callbacks: showMembers regroups the
 * list or shows the empty view, and the failure callbacks show a toast. Invite, move and
 * member-info screens are all started with REQUEST_CODE, and any of them returning RESULT_OK
 * reloads the list, as do successful move and delete callbacks.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valredex.R;
import com.valredex.adapter.TeamAdapter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.MemberListPresenter;
import com.valredex.bean.MemberItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.TeamItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.MemberListView;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.AppUtils;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemberListAct extends BaseActivity implements View.OnClickListener, MemberListView {

	private static final String logTag = MemberListAct.class.getSimpleName();

	/**
	 * Shared by the invite, move and info screens, so onActivityResult cannot tell which one
	 * returned and reloads for all of them.
	 */
	public static final int REQUEST_CODE = 100;

	// 数据
	private ProjectItem project;
	/**
	 * Exactly one of project and site is set by initViews; code below picks the project id from
	 * project when present and otherwise falls back to site.getProjectId().
	 */
	private SiteItem site;

	// 界面相关
	private View failView;
	private PullToRefreshExpandableListView pullListView;
	private ExpandableListView expandableListView;

	private TeamAdapter memberAdapter;
	/**
	 * Handed to the adapter at construction; groupMembers refills this list in place rather than
	 * replacing it, then notifies the adapter.
	 */
	private List<TeamItem> teams = new ArrayList<>();

	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_team_list);
		initViews();
		// The first load passes true, as does the retry on the fail image; a pull-down refresh
		// passes false instead.
		loadMembers(true);
	}

	@Override
	protected void initViews() {
		// A "project" extra wins over "site"; if both are present only project is read.
		if (getIntent().hasExtra("project")) {
			project = (ProjectItem) getIntent().getSerializableExtra("project");
		} else if (getIntent().hasExtra("site")) {
			site = (SiteItem) getIntent().getSerializableExtra("site");
		}

		((TextView) findViewById(R.id.head_title)).setText(R.string.pd_item_member);
		TextView inviteBtn = findViewById(R.id.head_ops);
		inviteBtn.setOnClickListener(this);
		inviteBtn.setText(R.string.team_btn_invite);

		// The invite button is made visible only when ProjectPermissionHolder grants this
		// permission.
		if (ProjectPermissionHolder.hasPermission(376)) {
			inviteBtn.setVisibility(View.VISIBLE);
		}

		TextView backBtn = findViewById(R.id.head_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		failView = findViewById(R.id.team_layout_fail);
		failView.findViewById(R.id.loading_img_fail).setOnClickListener(this);

		pullListView = findViewById(R.id.team_listView);
		expandableListView = pullListView.getRefreshableView();
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Child positions index straight into the group's member list, so the adapter's
				// group order must match the teams list built in groupMembers.
				MemberItem item = (MemberItem) memberAdapter.getTeam(groupPosition).getList().get(childPosition);
				openMemberInfo(item);
				return true;
			}
		});

		// Returning true consumes the group tap, so the default expand/collapse never runs and the
		// groups stay expanded as groupMembers left them.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadMembers(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			}
		});

		// Until the first showMembers call this adapter is bound to the empty teams list.
		memberAdapter = new TeamAdapter(this, teams);
		expandableListView.setAdapter(memberAdapter);
	}

	protected MemberListPresenter newPresenter() {
		return new MemberListPresenter(this);
	}

	@Override
	public void showMembers(List<MemberItem> members) {
		// A null or empty result switches to the empty view; the list keeps its previous contents
		// but is hidden.
		if (members == null || members.size() == 0) {
			showEmptyView();
		} else {
			groupMembers(members);
			pullListView.onRefreshComplete();
		}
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
	public void onMemberInvited() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		case R.id.head_ops:
			Intent intent = new Intent(this, MemberInviteAct.class);
			// The project id sent is the project's own id in project mode or the site's project id
			// in site mode.
			intent.putExtra("project_id", project != null ? project.getId() : site.getProjectId());
			startActivityForResult(intent, REQUEST_CODE);
			break;

		case R.id.loading_img_fail:
			loadMembers(true);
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

		// Any RESULT_OK under REQUEST_CODE reloads the list; other results leave it as is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				loadMembers(true);
				break;
			}
		}
	}

	/**
	 * Every request carries "source" from AppUtils.getAppType(); site mode also passes the site id
	 * so the presenter can narrow the result to that site.
	 */
	private void loadMembers(boolean loading) {
		Map<String, String> params = new HashMap<>();
		params.put("source", AppUtils.getAppType());
		if (project == null) {
			((MemberListPresenter) presenter).loadSiteMembers(site.getProjectId(), site.getId(), params, loading);
		} else {
			((MemberListPresenter) presenter).loadMembers(project.getId(), params, loading);
		}
	}

	/**
	 * Started with REQUEST_CODE, so a successful move that returns RESULT_OK reloads this list.
	 */
	public void moveMember(MemberItem member) {
		Intent intent = new Intent(this, MemberMoveAct.class);
		intent.putExtra("project_id", project != null ? project.getId() : site.getProjectId());
		intent.putExtra("member", member);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * The delete request is sent only from the positive button; cancel just closes the dialog.
	 */
	public void confirmDelete(final MemberItem member) {
		new AlertDialog(this).build().setTitle(getString(R.string.team_delete_title))
				.setMessage(getString(R.string.team_delete_desc)).setCancelable(true)
				.setPositiveButton(getString(R.string.menu_delete), new AlertDialog.OnButtonClickListener() {
					@Override
					public void onClick(View v, String resultStr) {
						// Parameters are built when the button is pressed, from the member
						// captured when the dialog was opened.
						Map<String, String> params = new HashMap<>();
						params.put("source", AppUtils.getAppType());
						params.put("projectId",
								project != null ? project.getId() : site.getProjectId());
						params.put("userId", member.getUserId());
						params.put("id", member.getId());
						((MemberListPresenter) presenter).deleteMember(params);
					}
				}).setNegativeButton(getString(R.string.dialog_btn_cancel), new AlertDialog.OnButtonClickListener() {
					@Override
					public void onClick(View v, String resultStr) {
					}
				}).show();
	}

	@Override
	public void onInviteFailed(BaseResult resultItem) {
	}

	@Override
	public void onMemberMoved() {
		loadMembers(true);
	}

	@Override
	public void onMoveFailed(BaseResult resultItem) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultItem));
	}

	@Override
	public void onMemberDeleted() {
		loadMembers(true);
	}

	@Override
	public void onDeleteFailed(BaseResult resultItem) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultItem));
	}

	@Override
	public void onMembersFailed(BaseResult resultItem) {
		Logger.log(logTag, "failed_result:" + resultItem.getStatus());
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultItem));
		// Ends the pull-to-refresh animation so the list is not left spinning after a failed
		// pull-down.
		pullListView.onRefreshComplete();
	}

	@Override
	public void onError(final BaseResult resultItem) {
		Logger.log(logTag, "authFailed:" + resultItem.getStatus());
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultItem));
		// Unlike the other failure callbacks, this one also sends the user to the login screen
		// after the toast.
		AppUtils.redirectToLogin(this);
	}

	/**
	 * Builds a bottom sheet whose items depend on permissions: move needs one permission, info is
	 * always added, and delete needs both project mode and another permission.
	 */
	public void showActionDialog(final MemberItem member) {
		final ActionBottomDialog dialog = new ActionBottomDialog(this);
		dialog.build().setTitle(member.getRealName()).setCancelable(false).setCanceledOnTouchOutside(true);

		// Without this permission the move item is simply absent.
		if (ProjectPermissionHolder.hasPermission(379)) {
			dialog.addItem(R.drawable.action_move, R.string.menu_move, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					moveMember(member);
				}
			});
		}
		dialog.addItem(R.drawable.action_info, R.string.menu_info, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openMemberInfo(member);
			}
		});
		// Deletion is offered only for a project's member list, never in site mode.
		if (project != null) {
			if (ProjectPermissionHolder.hasPermission(378)) {
				dialog.addItem(R.drawable.action_trash, R.string.menu_delete, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						confirmDelete(member);
					}
				});
			}
		}

		dialog.show();
	}

	/**
	 * 成员分组
	 */
	private void groupMembers(List<MemberItem> members) {
		// Old groups are dropped first so a reload does not append duplicate groups.
		if (!teams.isEmpty()) {
			teams.clear();
		}

		// LinkedHashMap keeps groups in the order each role name first appears; for roles [A, B,
		// A] this yields group A with two members, then group B with one.
		Map<String, List<MemberItem>> groupMap = new LinkedHashMap<>();
		for (MemberItem member : members) {
			String roleName = member.getRoleName();
			// Members with a blank role name are skipped and appear in no group.
			if (StringUtils.isBlank(roleName)) {
				continue;
			}

			if (groupMap.containsKey(roleName)) {
				List<MemberItem> teamList = groupMap.get(roleName);
				teamList.add(member);
			} else {
				List<MemberItem> teamList = new ArrayList<>();
				teamList.add(member);
				groupMap.put(roleName, teamList);
			}
		}

		// Each map entry becomes one TeamItem, so the teams list ends up in the same first-seen
		// role order.
		Set<Map.Entry<String, List<MemberItem>>> memberEntry = groupMap.entrySet();
		for (Iterator<Map.Entry<String, List<MemberItem>>> it = memberEntry.iterator(); it.hasNext();) {
			Map.Entry<String, List<MemberItem>> entry = it.next();
			TeamItem team = new TeamItem();
			team.setRoleName(entry.getKey());
			team.setList(entry.getValue());
			teams.add(team);
		}

		// A successful load hides the fail/empty view that showEmptyView or an earlier failure may
		// have shown.
		failView.setVisibility(View.GONE);
		pullListView.setVisibility(View.VISIBLE);
		memberAdapter.notifyDataSetChanged();

		// 展开分组
		int count = memberAdapter.getGroupCount();
		// Expansion runs after notifyDataSetChanged so the group count reflects the new teams.
		for (int i = 0; i < count; i++) {
			expandableListView.expandGroup(i);
		}
	}

	public void openMemberInfo(MemberItem member) {
		if (member != null) {
			Intent intent = new Intent(this, MemberInfoAct.class);
			intent.putExtra("member", member);
			// "from" is 1 for project mode and 0 for site mode.
			intent.putExtra("from", project != null ? 1 : 0);
			intent.putExtra("project_id", project != null ? project.getId() : site.getProjectId());
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	/**
	 * Reuses the fail layout with the empty image and text; the fail image keeps its click
	 * listener, so tapping it still triggers loadMembers(true).
	 */
	private void showEmptyView() {
		ImageView imgFail = failView.findViewById(R.id.loading_img_fail);
		imgFail.setImageResource(R.drawable.team_empty);

		TextView tvFail = failView.findViewById(R.id.loading_tv_fail);
		tvFail.setText(R.string.team_str_empty);

		failView.setVisibility(View.VISIBLE);
		pullListView.setVisibility(View.GONE);
	}
}
