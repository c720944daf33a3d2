/*
 * Edits a single text value in one field. The header shows the given title and the box starts with
 * the given message. The done button's enabled state and colour follow the box: enabled with the
 * color_2DBE60 resource when there is text, disabled with color_8E8E93 when it is empty. Done puts
 * non-blank text into the launch intent and sends it back with RESULT_OK.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BaseView;
import com.valredex.util.common.ResourceUtils;
import com.valredex.util.AppUtils;
import com.valredex.util.StringUtils;

/**
 * 用户信息修改页面
 * Edits one text value passed in as "title" and "message" and returns it as "content".
 */
public class UserInfoEditAct extends BaseActivity<BasePresenter, UserInfoEditAct> implements View.OnClickListener, BaseView {
    private TextView submitButton;
    private EditText contentEdit;
    /**
     * The launch intent is kept so done can return it with "content" added, so the result also
     * carries the original title and message extras.
     */
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info_edit);
        initViews();
    }

    @Override
    protected void initViews() {
        contentEdit = findViewById(R.id.user_info_edit);
        contentEdit.addTextChangedListener(new ContentChangeWatcher());
        // Gives the edit box focus as the screen opens.
        contentEdit.requestFocus();
        TextView back = findViewById(R.id.head_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        submitButton = findViewById(R.id.head_status);
        submitButton.setText(getString(R.string.str_btn_done));
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("message");
            TextView textView = findViewById(R.id.head_title);
            textView.setText(title);
            // Blank message: the title becomes the hint and done starts disabled.
            if (StringUtils.isBlank(content)) {
                contentEdit.setHint(title);
                submitButton.setEnabled(false);
                submitButton.setTextColor(ResourceUtils.getColor(this, R.color.color_8E8E93));
            } else {
                contentEdit.setText(content);
                // Cursor after the existing text so typing appends to it.
                contentEdit.setSelection(content.length());
                submitButton.setEnabled(true);
                submitButton.setTextColor(ResourceUtils.getColor(this, R.color.color_2DBE60));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            //确认修改 提交内容
            case R.id.head_status: {
                // Whitespace-only text passes the watcher's length check and enables done, but a
                // tap here only disables the button and returns nothing.
                if (StringUtils.isBlank(AppUtils.getText(contentEdit))) {
                    submitButton.setEnabled(false);
                    break;
                }
                intent.putExtra("content", AppUtils.getText(contentEdit));
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(BaseResult baseResult) {
    }

    @Override
    protected BasePresenter createPresenter() {
        // A presenter whose model is null; this screen makes no requests and its view callbacks do
        // nothing.
        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    /**
     * 文本变更监听
     */
    private class ContentChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Uses raw length, so spaces alone count as content here.
            if (contentEdit.length() > 0) {
                submitButton.setEnabled(true);
                submitButton.setTextColor(ResourceUtils.getColor(UserInfoEditAct.this, R.color.color_2DBE60));
            } else {
                submitButton.setTextColor(ResourceUtils.getColor(UserInfoEditAct.this, R.color.color_8E8E93));
                submitButton.setEnabled(false);
            }
        }
    }
}
