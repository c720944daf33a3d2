/*
 * Lets the user pick one role for a project and returns it to the calling screen as an activity
 * result. onCreate reads the project id and any earlier choice from the launching intent, builds
 * the list, then asks RoleSelectPresenter for roles. The presenter answers through the
 * RoleListView callbacks: showRoles, onRolesResult, onError and showLoading/hideLoading. Tapping a
 * row returns that role under "selected_role" with RESULT_OK and closes the screen. The cancel
 * button closes the screen without setting a result.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.RoleAdapter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.RoleSelectPresenter;
import com.valredex.bean.RoleItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.RoleListView;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleSelectAct extends BaseActivity implements View.OnClickListener, RoleListView {
	private static final String TAG = RoleSelectAct.class.getSimpleName();
	private RoleAdapter roleAdapter;
	/**
	 * Backing list handed to roleAdapter in initViews; it is only cleared and refilled, never
	 * reassigned, so the adapter keeps the same list object.
	 */
	private List<RoleItem> roleList = new ArrayList<RoleItem>();
	/**
	 * Role to highlight: taken from the intent on entry and replaced on each tap; stays null when
	 * the caller passed none.
	 */
	private RoleItem selectedRole;
	private String projectId;
	
	@Override
	protected BasePresenter createPresenter() {
		return createRoleSelectPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_role);
		projectId = getIntent().getStringExtra("project_id");
		if(getIntent().hasExtra("selected_role")) {
			selectedRole = (RoleItem) getIntent().getSerializableExtra("selected_role");
		}
		// roleAdapter is created in initViews and showRoles dereferences it, so the views are set
		// up before the request goes out.
		initViews();
		loadRoles();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.head_title)).setText(R.string.team_invite_chooseRole);
		findViewById(R.id.head_cancel).setOnClickListener(this);

		ListView roleListView = findViewById(R.id.roleChoose_lv);
		roleAdapter = new RoleAdapter(this, roleList);
		roleListView.setAdapter(roleAdapter);
		roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRole = roleAdapter.getRole(position);
				roleAdapter.setSelectedRole(selectedRole);
				//返回数据给邀请人员
				Intent result = new Intent();
				result.putExtra("selected_role", selectedRole);
				// The RoleItem goes back as a Serializable extra under the same key the caller
				// uses to pass the earlier choice in.
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	protected RoleSelectPresenter createRoleSelectPresenter() {
		return new RoleSelectPresenter(this);
	}

	/**
	 * ****************************** 事件处理 ****************************
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_cancel:
				finish();
				break;
		}
	}

	/**
	 * ****************************** 数据交互 ****************************
	 */
	private void loadRoles() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("source", AppUtils.getAppType());
		((RoleSelectPresenter) presenter).loadRoles(projectId, params);
	}

	@Override
	public void showRoles(List<RoleItem> roles) {
		// A null or empty reply only shows a toast; the current list and selection are left as
		// they were.
		if(roles == null || roles.size() == 0) {
			ProgressDialogManager.getInstance(this).showToast(getString(R.string.role_str_empty));
			return;
		}
		if(!roleList.isEmpty())
			roleList.clear();
		roleList.addAll(roles);
		// Reapplies the selection after the refill so the role passed in from the intent is marked
		// among the newly loaded items.
		roleAdapter.setSelectedRole(selectedRole);
	}

	@Override
	public void onRolesResult(BaseResult result) {
		// Non-auth failures only log the status and toast the error text; the screen stays open.
		Logger.log(TAG, "failed_result:" + result.getStatus());
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
	}

	@Override
	public void onError(BaseResult result) {
		Logger.log(TAG, "authFailed:" + result.getStatus());
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
		// Treated as an authentication failure: after the toast, the user is sent to the login
		// screen.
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

}
