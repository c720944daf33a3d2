/*
 * Collects a mobile number for the subject handed over in the intent and asks LinkMobilePresenter
 * to bind it. onCreate reads the project and subject extras before initViews runs, because
 * initViews puts the project name into the description text. A tap on the send area checks the
 * number for blank input and for phone format. Only a number that passes both checks reaches
 * submitMobile, which builds the request map from the subject's ids. The presenter answers through
 * onMobileLinked, onLinkFailed or onError. The clear icon's visibility follows both the text in
 * the number field and its focus.
 */
package com.valredex.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.LinkMobilePresenter;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BitmapResultView;
import com.valredex.db.LocalDataDao;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.AppUtils;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen that sends a mobile number for the subject passed in the intent extras. Of the
 * BitmapResultView callbacks, only onLinkFailed and onMobileLinked show anything here.
 */
public class LinkMobileAct extends BaseActivity implements OnClickListener, BitmapResultView {
	private static final String TAG = LinkMobileAct.class.getSimpleName();
	/**
	 * Read from the "project" intent extra; its name goes into the description line.
	 */
	private ProjectItem project;
	/**
	 * Read from the "subject" extra; when it is null, submitMobile sends no request.
	 */
	private SubjectItem subject;

	private EditText mobileInput;
	private ImageView clearButton;

	@Override
	protected BasePresenter createPresenter() {
		// Delegates to newPresenter so the screen gets a LinkMobilePresenter, which submitMobile
		// later casts the presenter field back to.
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobile_link);
		// The extras must be read before initViews, which uses project when filling in the
		// description.
		project = (ProjectItem) getIntent().getSerializableExtra("project");
		subject = (SubjectItem) getIntent().getSerializableExtra("subject");
		initViews();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.head_title)).setText(R.string.subject_link_mobile);

		// The header's action slot is shown as a cancel button, and onClick finishes the screen
		// when it is tapped.
		TextView headOps = findViewById(R.id.head_ops);
		headOps.setVisibility(View.VISIBLE);
		headOps.setText(R.string.str_btn_cancel);
		headOps.setOnClickListener(this);

		TextView descText = findViewById(R.id.link_tv_text);
		// The description needs the stored user record for the saved user id; if no record is
		// found, the text is left as laid out.
		User user = LocalDataDao.getInstance().getUser(AppPrefs.getUserId());
		if (user != null) {
			descText.setText(getString(R.string.subject_link_pDesc, user.getRealName(), project.getName()));
		}

		findViewById(R.id.link_layout_send).setOnClickListener(this);
		clearButton = findViewById(R.id.link_img_clear);
		clearButton.setOnClickListener(this);
		mobileInput = findViewById(R.id.link_ed_mobile);
		mobileInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The clear icon shows whenever the field holds text and hides when it is empty, so
			// deleting the last digit hides it.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!mobileInput.getText().toString().equals("")) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		// On losing focus the icon hides even when text is present, so it appears only while the
		// field is being edited.
		mobileInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!mobileInput.getText().toString().equals("")) {
					if (hasFocus)
						clearButton.setVisibility(View.VISIBLE);
					else
						clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
	}

	protected LinkMobilePresenter newPresenter() {
		return new LinkMobilePresenter(this);
	}

	/**
	 * The QR callbacks of the shared view interface have nothing to do on this screen.
	 */
	@Override
	public void showQrCode(Bitmap bitmap) {
	}

	@Override
	public void onQrCodeFailed(BaseResult result) {
	}

	@Override
	public void onLinkFailed(BaseResult result) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
	}

	@Override
	public void onMobileLinked() {
		new TipPopup().showSuccessTip(this, getString(R.string.team_invite_sendSuccess), true);
	}

	/**
	 * Logs the status, shows its error text and then sends the user to the login screen.
	 */
	@Override
	public void onError(BaseResult errorResult) {
		Logger.log(TAG, "authFailed:" + errorResult.getStatus());
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, errorResult));
		AppUtils.redirectToLogin(this);
	}

	/**
	 * Shows the loading dialog. hideLoading hides it, so the two must stay paired.
	 */
	@Override
	public void showLoading() {
		ProgressDialogManager.getInstance(this).showLoading();
	}

	@Override
	public void hideLoading() {
		ProgressDialogManager.getInstance(this).hideLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_ops:
				finish();
				break;
			case R.id.link_img_clear:
				// The field is cleared only while it has focus, which matches the focus listener
				// that hides the icon otherwise.
				if (mobileInput.hasFocus())
					mobileInput.getText().clear();
				break;
			case R.id.link_layout_send:
				// Blank input and a failed phone check get different toasts, and only a number
				// that passes both goes to submitMobile.
				String mobile = AppUtils.getText(mobileInput);
				if (StringUtils.isBlank(mobile))
					ProgressDialogManager.getInstance(this).showToast(getString(R.string.team_invite_mobile_empty));
				else if (!AppUtils.isPhoneNumber(mobile))
					ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_phone));
				else
					submitMobile();
				break;
		}
	}

	/**
	 * The bind request is built from the subject's project, subject and site ids, plus the app
	 * type and the number, which is read again from the field.
	 */
	private void submitMobile() {
		if (subject != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("source", AppUtils.getAppType());
			params.put("projectId", subject.getProjectId());
			params.put("subjectId", subject.getId());
			params.put("siteId", subject.getSiteId());
			params.put("mobile", AppUtils.getText(mobileInput));
			((LinkMobilePresenter) presenter).bindMobile(params);
		}
	}

}
