/*
 * Lets the user copy one image to other forms. The image and the module list come from the intent,
 * and an expandable list shows every module with its forms, all groups expanded, where tapping a
 * form toggles its check state in the adapter. On opening, the presenter is asked to copyImage for
 * the item, and the map it passes back through showParams becomes the adapter's checked ids. The
 * ops button hands the checked forms and the image to copyImageWithForm, and onCopied shows a
 * success toast and closes the screen.
 */
package com.valredex.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.presenter2.CopyImgPresenter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.adapter.CopyFormAdapter;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.KeyValueView;
import com.valredex.util.DialogUtils.ProgressDialogManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as the KeyValueView for CopyImgPresenter, receiving the loading, showParams and onCopied
 * calls.
 */
public class CopyImgAct extends BaseActivity implements View.OnClickListener, KeyValueView {
	
	private static final String TAG = CopyImgAct.class.getSimpleName();

	private ImageItem copyItem;
	private CopyFormAdapter copyAdapter;
	
	@Override
	protected BasePresenter createPresenter() {
		// The presenter field is later cast to CopyImgPresenter, so this must return one.
		return createCopyPresenter();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_collect_copy);
		initViews();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.head_title)).setText(R.string.collect_copy_title);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_ops).setOnClickListener(this);
		// The module list and copy item are read with unchecked casts, and the adapter receives
		// the module list exactly as given.
		ArrayList<ModuleItem> modules = (ArrayList<ModuleItem>) getIntent().getSerializableExtra("module_list");
		copyItem = (ImageItem) getIntent().getSerializableExtra("copy_item");

		ExpandableListView listView = findViewById(R.id.copy_listView);
		listView.setGroupIndicator(null);
		copyAdapter = new CopyFormAdapter(this, modules);
		listView.setAdapter(copyAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// A child tap only toggles that form's selection; returning true marks the click
				// as handled.
				copyAdapter.toggleChild(groupPosition, childPosition);
				return true;
			}
		});
		// Group clicks are consumed so the expanded groups cannot collapse.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		// Every group is expanded before the presenter is asked to load data for the copied image.
		int groupCount = copyAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
		
		((CopyImgPresenter) presenter).copyImage(copyItem);		
	}
	
	/**
	 * Protected factory called from createPresenter.
	 */
	protected CopyImgPresenter createCopyPresenter() {
		return new CopyImgPresenter(this);
	}

	@Override
	public void onError(BaseResult entity) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		case R.id.head_ops:
			// With nothing checked, null and empty alike, a hint toast is shown and no copy
			// starts.
			ArrayList<FormItem> selectedForms = copyAdapter.getSelectedForms();
			if (selectedForms == null || selectedForms.size() == 0) {
				ProgressDialogManager.getInstance(this).showToast(getString(R.string.collect_copy_hint));
				return;
			}
			
			((CopyImgPresenter) presenter).copyImageWithForm(copyItem, selectedForms);
			break;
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
	
	/**
	 * Called when the copy finishes: a toast confirms it and the screen closes.
	 */
	@Override
	public void onCopied() {
		ProgressDialogManager.getInstance(this).showToast(getString(R.string.collect_copy_success));
		finish();
	}
	
	@Override
	public void showParams(Map<String, String> params) {
		copyAdapter.setCheckedIds(params);
	}
}
