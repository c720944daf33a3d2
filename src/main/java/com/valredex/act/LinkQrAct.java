/*
 * Shows a QR code for the subject passed in the intent and offers a way on to the mobile-number
 * screen. onCreate reads the project and subject extras and wires the views. It then asks
 * LinkQrPresenter for a code, and the reply arrives in showQrCode or onQrCodeFailed. Tapping the
 * mobile area starts LinkMobileAct with the same two extras.
 */
package com.valredex.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.LinkQrPresenter;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BitmapResultView;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.AppUtils;
import com.valredex.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class LinkQrAct extends BaseActivity implements OnClickListener, BitmapResultView {
	private static final String TAG = LinkQrAct.class.getSimpleName();
	private ImageView qrImage;

	private ProjectItem project;
	/**
	 * When subject is null, requestQrCode sends no request and the image stays as laid out.
	 */
	private SubjectItem subject;

	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_code_link);
		project = (ProjectItem) getIntent().getSerializableExtra("project");
		subject = (SubjectItem) getIntent().getSerializableExtra("subject");
		initViews();
		// This call follows initViews so that qrImage is assigned before any reply reaches
		// showQrCode.
		requestQrCode();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.head_title)).setText(R.string.subject_str_link);
		TextView headBack = findViewById(R.id.head_back);
		headBack.setVisibility(View.VISIBLE);
		headBack.setOnClickListener(this);

		qrImage = findViewById(R.id.qrLink_img_code);
		findViewById(R.id.qrLink_layout_mobile).setOnClickListener(this);
	}

	protected LinkQrPresenter newPresenter() {
		return new LinkQrPresenter(this);
	}

	@Override
	public void showQrCode(Bitmap bitmap) {
		// A null or zero-width bitmap is ignored, which leaves the current image in place.
		if (bitmap != null && bitmap.getWidth() > 0)
			qrImage.setImageBitmap(bitmap);
	}

	@Override
	public void onQrCodeFailed(BaseResult result) {
		ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
	}

	/**
	 * The mobile-link callbacks do nothing here; LinkMobileAct is the screen that shows them.
	 */
	@Override
	public void onLinkFailed(BaseResult result) {
	}

	@Override
	public void onMobileLinked() {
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
			case R.id.head_back:
				finish();
				break;
			// Both extras are forwarded so that LinkMobileAct can show the project name and bind
			// the same subject.
			case R.id.qrLink_layout_mobile: {
				Intent intent = new Intent(this, LinkMobileAct.class);
				intent.putExtra("subject", subject);
				intent.putExtra("project", project);
				startActivity(intent);
			}
			break;
		}
	}

	private void requestQrCode() {
		if (subject != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("source", AppUtils.getAppType());
			params.put("projectId", subject.getProjectId());
			params.put("subjectId", subject.getId());
			params.put("siteId", subject.getSiteId());
			// Asks for a 480 by 480 image, with the sizes passed as strings like the other params.
			params.put("width", "480");
			params.put("height", "480");
			((LinkQrPresenter) presenter).loadQrCode(params);
		}
	}

}
