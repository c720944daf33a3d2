/*
 * Lets the user pick which sites of a project a member should belong to and submits that choice.
 * onCreate reads the project id and member from the intent, then asks the presenter for the
 * project's sites with their member lists. markMemberSites preselects every site whose user list
 * already contains the member's user id, and list taps toggle selection through the adapter. Done
 * sends the selected site ids; on success RESULT_OK is set so the caller that started this screen
 * for a result can reload.
 */
package com.valredex.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.SiteMemberAdapter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.MemberMovePresenter;
import com.valredex.bean.MemberItem;
import com.valredex.bean.SiteMemberItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.SiteMemberListView;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.AppUtils;
import com.valredex.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberMoveAct extends BaseActivity implements View.OnClickListener, SiteMemberListView {

	private static final String logTag = MemberMoveAct.class.getSimpleName();

	private String projectId;
	private MemberItem member;
	private SiteMemberAdapter siteAdapter;
	/**
	 * Passed to the adapter at construction and refilled in place by markMemberSites.
	 */
	private List<SiteMemberItem> sites = new ArrayList<>();
	/**
	 * Holds the preselected sites after loading and is replaced by the adapter's current selection
	 * when Done is pressed.
	 */
	private ArrayList<SiteMemberItem> selectedSites = new ArrayList<>();

	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_site);
		// Both extras are read before loadSites: loadSites uses projectId, and markMemberSites
		// compares against the member's user id.
		projectId = getIntent().getStringExtra("project_id");
		member = (MemberItem) getIntent().getSerializableExtra("member");
		initViews();
		loadSites();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.head_title)).setText(R.string.team_invite_chooseSite);
		findViewById(R.id.head_done).setOnClickListener(this);
		findViewById(R.id.head_cancel).setOnClickListener(this);

		ListView listView = findViewById(R.id.siteChoose_lv);
		siteAdapter = new SiteMemberAdapter(this, sites);
		listView.setAdapter(siteAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection state lives in the adapter; this activity only reads it back on Done.
				siteAdapter.toggleMember(position);
			}
		});
	}

	protected MemberMovePresenter newPresenter() {
		return new MemberMovePresenter(this);
	}

	@Override
	public void showSiteMembers(List<SiteMemberItem> sites) {
		// An empty or null result only shows a toast and leaves the current list unchanged.
		if (sites == null || sites.size() == 0) {
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.site_str_empty));
		} else {
			markMemberSites(sites);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_cancel:
			finish();
			break;

		case R.id.head_done:
			selectedSites = siteAdapter.getSelectedMembers();
			// Nothing is submitted without at least one selected site.
			if (selectedSites.size() == 0) {
				ProgressDialogManager.getInstance(this).showToast(getString(R.string.team_invite_site_empty));
				return;
			}

			submitMove();
			break;
		}
	}

	private void loadSites() {
		Map<String, String> params = new HashMap<>();
		params.put("source", AppUtils.getAppType());
		((MemberMovePresenter) presenter).loadSiteMembers(projectId, params);
	}

	private void submitMove() {
		Map<String, String> params = new HashMap<>();
		params.put("source", AppUtils.getAppType());
		params.put("projectId", projectId);
		params.put("userId", member.getUserId());

		// Each id is followed by a comma, so sites "a" and "b" give "a,b,".
		StringBuilder siteIds = new StringBuilder();
		for (SiteMemberItem item : selectedSites) {
			siteIds.append(item.getSiteId()).append(",");
		}
		params.put("targetSiteId", siteIds.toString());

		((MemberMovePresenter) presenter).moveMember(params);
	}

	@Override
	public void onSiteMembersFailed(BaseResult resultItem) {
		Logger.log(logTag, "failed_result:" + resultItem.getStatus());
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultItem));
	}

	@Override
	public void onError(final BaseResult resultItem) {
		Logger.log(logTag, "authFailed:" + resultItem.getStatus());
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultItem));
		AppUtils.redirectToLogin(this);
	}

	@Override
	public void onMemberMoved() {
		// The result is set before the success tip, so it is in place whenever the screen
		// finishes.
		setResult(RESULT_OK);
		new TipPopup().showSuccessTip(this, getString(R.string.str_modify_success), true);
	}

	@Override
	public void onMoveFailed(BaseResult updateResult) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, updateResult));
	}

	/**
	 * 标记成员所在的工地
	 */
	private void markMemberSites(List<SiteMemberItem> sites) {
		// "this.sites" is the field; the parameter of the same name is the new data.
		if (!this.sites.isEmpty()) {
			this.sites.clear();
		}

		// Clearing here drops marks from a previous load before recomputing them.
		if (!selectedSites.isEmpty()) {
			selectedSites.clear();
		}

		for (SiteMemberItem item : sites) {
			List<MemberItem> members = item.getUserList();
			if (members == null || members.size() == 0) {
				continue;
			}

			String userId = member.getUserId();
			// The break stops at the first matching user, so each site is added to selectedSites
			// at most once.
			for (MemberItem mItem : members) {
				if (userId.equals(mItem.getUserId())) {
					selectedSites.add(item);
					break;
				}
			}
		}

		// The list is filled before the preselection is pushed, so the adapter sees both together
		// on notifyDataSetChanged.
		this.sites.addAll(sites);
		siteAdapter.addSelected(selectedSites);
		siteAdapter.notifyDataSetChanged();
	}

	@Override
	public void showLoading() {
		ProgressDialogManager.getInstance(this).showLoading();
	}

	@Override
	public void hideLoading() {
		ProgressDialogManager.getInstance(this).hideLoading();
	}
}
