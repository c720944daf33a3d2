/*
 * Settings screen that shows the signed-in user's name, masked mobile number and real-name
 * verification state, plus cache size, a Wi-Fi preference, language choice and logout. initViews
 * first paints the user stored locally under AppPrefs.getUserId(), then asks SettingPresenter for
 * the cache size and fresh user info. Replies come back through showCacheSize, showUser,
 * onUserResult and onError. Before a fetched user is saved, the locally stored gesture password is
 * copied onto it, so the save keeps the local value. Verification pages are opened with
 * AUTH_REQUEST_CODE, and a RESULT_OK return reloads the user info.
 */
package com.valredex.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.SettingPresenter;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.UserView;
import com.valredex.db.LocalDataDao;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ActionSheetDialog;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.FileUtils;
import com.valredex.util.common.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingAct extends BaseActivity implements View.OnClickListener, UserView {
	/**
	 * Request code for every page launched by openAuthPage; onActivityResult reloads user info
	 * only for this code together with RESULT_OK.
	 */
	private static final int AUTH_REQUEST_CODE = 1;

	/**
	 * Last known user: first the local copy from initViews, then any non-null user from showUser.
	 * The info row and the auth button do nothing while it is null.
	 */
	private User user;
	private RelativeLayout cacheLayout;
	private TextView cacheText;

	private ImageView authStatusIcon;
	private TextView authButton;
	private TextView nameText;
	private TextView mobileText;

	@Override
	protected BasePresenter createPresenter() {
		return createSettingPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		initViews();
	}

	@Override
	protected void initViews() {
		// title
		((TextView) findViewById(R.id.head_title)).setText(R.string.setting_title);
		TextView upView = findViewById(R.id.head_back);
		upView.setVisibility(View.VISIBLE);
		upView.setOnClickListener(this);

		// auth
		authStatusIcon = findViewById(R.id.setting_img_authStatus);
		authButton = ((TextView) findViewById(R.id.setting_tv_auth));
		authButton.setOnClickListener(this);
		cacheText = ((TextView) findViewById(R.id.setting_tv_cache));
		cacheLayout = ((RelativeLayout) findViewById(R.id.setting_layout_cache));
		cacheLayout.setOnClickListener(this);
		nameText = ((TextView) findViewById(R.id.setting_tv_name));
		mobileText = ((TextView) findViewById(R.id.setting_tv_mobile));

		// buttons
		findViewById(R.id.setting_tv_exit).setOnClickListener(this);
		findViewById(R.id.setting_layout_info).setOnClickListener(this);
		findViewById(R.id.setting_layout_pwd).setOnClickListener(this);
		findViewById(R.id.setting_layout_touchPwd).setOnClickListener(this);
		findViewById(R.id.setting_layout_about).setOnClickListener(this);
		findViewById(R.id.setting_layout_language).setOnClickListener(this);

		// wifi toggle button
		final ToggleButton wifiButton = ((ToggleButton) findViewById(R.id.setting_tb_wifi));
		// The saved value is applied before the listener is attached, so this initial setChecked
		// does not write the preference back.
		wifiButton.setChecked(AppPrefs.isWifi());// 上一次的选择
		wifiButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is persisted immediately; there is no separate save step.
				AppPrefs.setWifi(isChecked);
			}
		});

		// Fills the screen from the local record before any network reply; when nothing is stored
		// for this id, updateUserInfo receives null and leaves the views unchanged.
		user = LocalDataDao.getInstance().getUser(AppPrefs.getUserId());
		updateUserInfo(user);
		((SettingPresenter) presenter).loadCacheSize();

		// load the user data
		Map<String, String> params = new HashMap<String, String>();
		// The same params map is rebuilt in onActivityResult when the user info is reloaded.
		params.put("source", "app");
		((SettingPresenter) presenter).loadUserInfo(params);
	}

	protected SettingPresenter createSettingPresenter() {
		return new SettingPresenter(this);
	}

	@Override
	public void onError(BaseResult result) {
		// Any error reported here sends the user to login without showing a message.
		AppUtils.redirectToLogin(SettingAct.this);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled verification page leaves the
		// shown info as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case AUTH_REQUEST_CODE:
					Map<String, String> params = new HashMap<String, String>();
					params.put("source", "app");
					((SettingPresenter) presenter).loadUserInfo(params);
					break;
			}
		}
	}

	/**
	 * ****************************** 数据交互 ****************************
	 */
	@Override
	public void showCacheSize(long size) {
		// A positive size shows the formatted size and enables the row that opens the clear-cache
		// dialog. Zero or a negative size shows the clear_cache string and disables the row, so
		// clearing cannot be requested then.
		if (size > 0) {
			// 缓存
			cacheText.setText(FileUtils.formatFileSize(this, size));
			cacheLayout.setEnabled(true);
		} else {
			cacheText.setText(ResourceUtils.getString(this, R.string.clear_cache));
			cacheLayout.setEnabled(false);
		}
	}

	@Override
	public void showUser(User user) {
		// A null user is ignored, which keeps both the previous display and the local record.
		if (user != null) {
			this.user = user;
			// 缓存个性化数据
			User cachedUser = LocalDataDao.getInstance().getUser(user.getId());
			// If no local record exists for this id, or its gesture password is null, the fetched
			// user gets "". Otherwise the fetched user takes the local password, whatever the
			// response carried.
			user.setGesturePwd(cachedUser == null || cachedUser.getGesturePwd() == null?"":cachedUser.getGesturePwd());
			LocalDataDao.getInstance().saveUser(user);
			updateUserInfo(user);
		}
	}

	@Override
	public void onUserResult(BaseResult result) {
		// Falls back to the generic data_error text when the result carries no message.
		ProgressDialogManager.getInstance(this).showToast(result.getErrorMessage() == null? ResourceUtils.getString(this, R.string.data_error) : result.getErrorMessage());
	}

	/**
	 * ****************************** 事件处理 ****************************
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:// 返回
				finish();
				break;
			case R.id.setting_layout_info:
				if (user != null) {
					openAuthPage(this, UserInfoAct.class, user.getStatus());
				}
				break;
			case R.id.setting_tv_auth:// 认证
				if (user != null) {
					// Statuses 0 and 1 open the first verification-data page, 2 and 4 the status
					// page, and 3 the user info page. Any other value opens nothing.
					switch (user.getStatus()) {
						case 0:// 无认证
							openAuthPage(this, AuthDatumOneAct.class, user.getStatus());
							break;
						case 1:
							openAuthPage(this, AuthDatumOneAct.class, user.getStatus());
							break;
						case 2:// 待审核
							openAuthPage(this, AuthDatumStatusAct.class, user.getStatus());
							break;
						case 3:// 已认证
							openAuthPage(this, UserInfoAct.class, user.getStatus());
							break;
						case 4:// 认证失败
							openAuthPage(this, AuthDatumStatusAct.class, user.getStatus());
							break;
					}
				}
				break;
			case R.id.setting_layout_pwd:
				startActivity(new Intent(this, ModifyPasswordAct.class));
				break;
			case R.id.setting_layout_touchPwd:
				Intent intent = new Intent(this, GestureVerifyAct.class);
				intent.putExtra("key_from", 20);
				startActivity(intent);
				break;
			case R.id.setting_layout_language:
				showLanguageDialog();
				break;
			case R.id.setting_layout_cache:// 缓存
				showClearCacheDialog();
				break;
			case R.id.setting_layout_about:
				startActivity(new Intent(this, AboutAct.class));
				break;
			case R.id.setting_tv_exit:// 退出登入
				showLogoutDialog();
				break;
		}
	}

	private void showLanguageDialog() {
		// Each sheet item passes a language tag ("zh-CN" or "en-US") to switchLanguage, which
		// restarts the whole app.
		new ActionSheetDialog(this).build().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.setting_language_cn), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onItemClick(int which) {
						switchLanguage("zh-CN");
					}
				}).addSheetItem(getString(R.string.setting_language_en), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onItemClick(int which) {
				switchLanguage("en-US");
			}
		}).show();
	}

	private void showClearCacheDialog() {
		// Only the positive button calls the presenter's clearCache; the negative button's
		// listener has an empty body.
		new AlertDialog(this).build().setTitle(getString(R.string.dialog_btn_title))
				.setMessage(getString(R.string.setting_cache_title)).setCancelable(true)
				.setPositiveButton(getString(R.string.setting_cache_clear), new AlertDialog.OnButtonClickListener() {
					@Override
					public void onClick(View v, String text) {
						((SettingPresenter) presenter).clearCache();
					}
				}).setNegativeButton(getString(R.string.dialog_btn_cancel), new AlertDialog.OnButtonClickListener() {
			@Override
			public void onClick(View v, String text) {
			}
		}).show();
	}

	private void showLogoutDialog() {
		new AlertDialog(this).build().setTitle(getString(R.string.dialog_btn_title))
				.setMessage(getString(R.string.setting_exit_title)).setCancelable(true)
				.setPositiveButton(getString(R.string.setting_exit_btn), new AlertDialog.OnButtonClickListener() {
					@Override
					public void onClick(View v, String text) {
						// Logging out uses the same redirectToLogin call that onError uses for
						// auth failures.
						AppUtils.redirectToLogin(SettingAct.this);
					}
				}).setNegativeButton(getString(R.string.dialog_btn_cancel), new AlertDialog.OnButtonClickListener() {
			@Override
			public void onClick(View v, String text) {
			}
		}).show();
	}

	/**
	 * ****************************** 工具方法 ****************************
	 */
	private void switchLanguage(String language){
		// The preference is stored first because the process is killed at the end of this method,
		// and nothing after that can save it.
		AppPrefs.setLanguage(language);
		//重启应用
		Intent intent = new Intent(this, StartAct.class);
		// NEW_TASK together with CLEAR_TASK starts StartAct in a fresh task and removes the
		// existing activities, including this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		// killProcess followed by System.exit ends the running process, so the app comes back up
		// only through the StartAct launch above, with the new language already stored.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void updateUserInfo(User user) {
		if(user != null) {
			// 用户信息
			nameText.setText(user.getRealName() == null ? "" : user.getRealName());
			// A null name or mobile becomes an empty string before display, and the mobile is
			// passed through AppUtils.maskPhone.
			mobileText.setText(AppUtils.maskPhone(user.getMobile() == null ? "" : user.getMobile()));
			// Statuses 0 and 1 show an enabled auth_identity button on the corner_2dbe60
			// background with no arrow. Statuses 2 and 4 show their text with a right arrow on a
			// transparent background. Status 3 clears the text, disables the button and switches
			// the icon to auth_status. Other values leave the views unchanged.
			switch (user.getStatus()) {
				case 0:// 无实名认证信息
					authButton.setEnabled(true);
					authButton.setText(R.string.auth_identity);
					authButton.setTextSize(ResourceUtils.getDimension(this, R.dimen.text_size_10px));
					authButton.setTextColor(ResourceUtils.getColor(this, R.color.color_FFFFFF));
					authStatusIcon.setImageResource(R.drawable.auth_status_n);
					authButton.setCompoundDrawables(null, null, null, null);
					authButton.setBackgroundResource(R.drawable.corner_2dbe60);
					break;
				case 1:
					authButton.setEnabled(true);
					authButton.setText(R.string.auth_identity);
					authButton.setTextSize(ResourceUtils.getDimension(this, R.dimen.text_size_10px));
					authButton.setTextColor(ResourceUtils.getColor(this, R.color.color_FFFFFF));
					authStatusIcon.setImageResource(R.drawable.auth_status_n);
					authButton.setCompoundDrawables(null, null, null, null);
					authButton.setBackgroundResource(R.drawable.corner_2dbe60);
					break;
				case 2:// 实名认证- 审核中
					authButton.setText(R.string.auth_auditing);
					authButton.setTextSize(ResourceUtils.getDimension(this, R.dimen.text_size_12px));
					authButton.setTextColor(ResourceUtils.getColor(this, R.color.color_FF3B30));
					authButton.setEnabled(true);
					authStatusIcon.setImageResource(R.drawable.auth_status_n);
					Drawable arrowAuditIcon = ResourceUtils.getDrawable(this, R.drawable.set_disclosure);
					// Drawables given to setCompoundDrawables are drawn only within their bounds,
					// so the bounds are set to the arrow's minimum size first.
					arrowAuditIcon.setBounds(0, 0, arrowAuditIcon.getMinimumWidth(), arrowAuditIcon.getMinimumHeight());
					authButton.setCompoundDrawables(null, null, arrowAuditIcon, null);// 设置右箭头
					authButton.setBackgroundResource(R.color.color_00000000);
					break;
				case 3:// 已实名认证
					authButton.setText("");
					// Once the user is verified, the button ignores taps; the info row still opens
					// UserInfoAct.
					authButton.setEnabled(false);
					authStatusIcon.setImageResource(R.drawable.auth_status);
					Drawable arrowOkIcon = ResourceUtils.getDrawable(this, R.drawable.set_disclosure);
					arrowOkIcon.setBounds(0, 0, arrowOkIcon.getMinimumWidth(), arrowOkIcon.getMinimumHeight());
					authButton.setCompoundDrawables(null, null, arrowOkIcon, null);// 设置右箭头
					authButton.setBackgroundResource(R.color.color_00000000);
					break;
				case 4:// 认证失败
					authButton.setEnabled(true);
					authButton.setText(R.string.auth_reject);
					authButton.setTextColor(ResourceUtils.getColor(this, R.color.color_FF3B30));
					authButton.setTextSize(ResourceUtils.getDimension(this, R.dimen.text_size_12px));
					authStatusIcon.setImageResource(R.drawable.auth_status_n);
					Drawable arrowFailIcon = ResourceUtils.getDrawable(this, R.drawable.set_disclosure);
					arrowFailIcon.setBounds(0, 0, arrowFailIcon.getMinimumWidth(), arrowFailIcon.getMinimumHeight());
					authButton.setCompoundDrawables(null, null, arrowFailIcon, null);// 设置右箭头
					authButton.setBackgroundResource(R.color.color_00000000);
					break;
			}
		}
	}

	/**
	 * ****************************** 打开认证页 ****************************
	 */
	private void openAuthPage(Context context, Class<?> cls, int status) {
		// Every page opened here receives the current status as "auth_status" and is started for a
		// result under AUTH_REQUEST_CODE, so finishing it with RESULT_OK refreshes the user info.
		// The context is only used to build the intent; the launch goes through this activity.
		Intent intent = new Intent(context, cls);
		intent.putExtra("auth_status", status);
		startActivityForResult(intent, AUTH_REQUEST_CODE);
	}
}
