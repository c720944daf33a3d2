/*
 * Creates a new site or renames an existing one, choosing the mode once in initViews: a "site"
 * extra means modify, otherwise the "project_id" extra means create. The done button is enabled
 * only while the name field has text, kept in step by a text watcher and a focus listener. When
 * done is tapped, onClick rejects blank or unchanged names, and submitSite then sends the request
 * through SiteModifyPresenter. The presenter answers through the SiteListView callbacks; here only
 * onSiteSaved, onSaveFailed and onError act, and the list callbacks are empty.
 */
package com.valredex.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.SiteItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.SiteModifyPresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;
import com.valredex.view.SiteListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteModifyAct extends BaseActivity implements View.OnClickListener, SiteListView {// 新建/修改中心

    private static final String TAG = SiteModifyAct.class.getSimpleName();

    /**
     * Non-null means modify mode. In that mode projectId stays null and the project id is taken
     * from the site instead.
     */
    private SiteItem site;
    private String projectId;

    private EditText nameEdit;
    private ImageView clearButton;

    /**
     * Stays null in create mode, so the "no change" check in onClick can never match there.
     */
    private String originalName;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_site_modify);
        initViews();
    }

    @Override
    protected void initViews() {
        if (getIntent().hasExtra("site"))
            site = (SiteItem) getIntent().getSerializableExtra("site");
        else
            projectId = getIntent().getStringExtra("project_id");

        // 标题
        TextView title = findViewById(R.id.head_title);
        // Uses the "new site" title in create mode and the modify title when a site was passed in.
        title.setText(site == null ? R.string.site_str_new : R.string.menu_modify);
        // operation
        final TextView okBtn = findViewById(R.id.head_ops);
        okBtn.setOnClickListener(this);
        okBtn.setText(R.string.str_btn_done);
        okBtn.setVisibility(View.VISIBLE);
        // back
        TextView backTip = findViewById(R.id.head_back);
        backTip.setVisibility(View.VISIBLE);
        backTip.setOnClickListener(this);

        // 清除按钮
        clearButton = findViewById(R.id.site_img_clear);
        clearButton.setOnClickListener(this);

        // 名称编辑
        nameEdit = findViewById(R.id.site_ed_name);
        if (site != null) {
            originalName = site.getSiteName();
            nameEdit.setText(originalName);
            // Places the cursor after the prefilled name so typing continues at the end.
            nameEdit.setSelection(originalName.length());
            // Modify mode starts with done enabled because the field is already filled. Create
            // mode starts with it disabled.
            okBtn.setTextColor(Color.parseColor("#2DBE60"));
            okBtn.setEnabled(true);
        } else {
            okBtn.setTextColor(Color.parseColor("#7B7B7B"));
            okBtn.setEnabled(false);
        }

        /* 监听编辑框文本变化 */
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s. Any text shows the clear button and
                // enables done, and an empty field hides the button and disables done.
                if (!nameEdit.getText().toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                    okBtn.setTextColor(Color.parseColor("#2DBE60"));
                    okBtn.setEnabled(true);
                } else {
                    clearButton.setVisibility(View.GONE);
                    okBtn.setTextColor(Color.parseColor("#7B7B7B"));
                    okBtn.setEnabled(false);
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });
        /* 监听编辑框焦点变化 */
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus changes, the clear button shows only while the field is focused and not
                // empty. The text watcher, by contrast, shows it on any non-empty edit.
                if (!nameEdit.getText().toString().equals("")) {
                    okBtn.setTextColor(Color.parseColor("#2DBE60"));
                    okBtn.setEnabled(true);
                    if (hasFocus) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                    okBtn.setTextColor(Color.parseColor("#7B7B7B"));
                    okBtn.setEnabled(false);
                }
            }
        });

    }

    protected SiteModifyPresenter newPresenter() {
        return new SiteModifyPresenter(this);
    }

    @Override
    public void showSites(List<SiteItem> items) {
    }

    @Override
    public void onSitesFailed(BaseResult result) {}

    /**
     * Here onSiteSaved is the success callback. RESULT_OK is set before the tip shows; in modify
     * mode it also carries the new name as "site_name". SiteListAct reloads on RESULT_OK.
     */
    @Override
    public void onSiteSaved() {// 新建/修改 成功
        Intent intent;
        if (site != null) {
            intent = new Intent();
            // The caller gets the edited name under "site_name" in modify mode. Create mode
            // returns RESULT_OK with no data.
            intent.putExtra("site_name", AppUtils.getText(nameEdit));
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        new TipPopup().showSuccessTip(this,
                getString(site == null ? R.string.str_new_success : R.string.str_modify_success), true);
    }

    @Override
    public void onSaveFailed(BaseResult result) {// 新建/修改 失败
        // A failed save only shows the error text. The screen stays open so the user can edit and
        // retry.
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
    }

    @Override
    public void onError(BaseResult result) {
        Logger.log(TAG, "authFailed:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
        AppUtils.redirectToLogin(this);
    }

    @Override
    public void showLoading() {
        ProgressDialogManager.getInstance(this).showLoading();// 显示loading框
    }

    @Override
    public void hideLoading() {
        ProgressDialogManager.getInstance(this).hideLoading();// 隐藏loading框
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_ops:
                // isBlank also rejects names that are only spaces, which the enabled check lets
                // through because it tests only for an empty string.
                if (StringUtils.isBlank(AppUtils.getText(nameEdit))) {
                    ProgressDialogManager.getInstance(this).showToast(getString(R.string.site_name_empty));
                    break;
                }
                // For example, renaming "North" to "North" stops here with a toast and sends
                // nothing. In create mode originalName is null, so this never stops a submit.
                if (AppUtils.getText(nameEdit).equals(originalName)) {
                    ProgressDialogManager.getInstance(this).showToast(getString(R.string.site_no_change));
                    break;
                }
                // The keyboard is hidden before the request goes out.
                AppUtils.hideKeyboard(this);
                submitSite();
                break;
            case R.id.site_img_clear:// 清除
                // Clears only while the field has focus, which matches when the focus listener
                // shows the button.
                if (nameEdit.hasFocus()) nameEdit.getText().clear();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void submitSite() {
        // Create mode sends pid, siteName and source to addSite, keyed by projectId. Modify mode
        // sends projectSiteId, siteName, the site's own projectId and source to modifySite, keyed
        // by the site id.
        Map<String, String> params = new HashMap<>();
        if (site == null) {
            params.put("pid", projectId);
            params.put("siteName", AppUtils.getText(nameEdit));
            params.put("source", AppUtils.getAppType());
            ((SiteModifyPresenter) presenter).addSite(projectId, params);
        } else {
            params.put("projectSiteId", site.getId());
            params.put("siteName", AppUtils.getText(nameEdit));
            params.put("projectId", site.getProjectId());
            params.put("source", AppUtils.getAppType());
            ((SiteModifyPresenter) presenter).modifySite(site.getId(), params);
        }
    }
}
