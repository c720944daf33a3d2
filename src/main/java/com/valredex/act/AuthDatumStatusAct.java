/*
 * Reads the status once in initViews and uses it to pick the state text, the description, and
 * whether the resubmit button is shown. Resubmit starts AuthDatumOneAct for a result, and
 * onActivityResult forwards a success and closes this screen. The screen makes no requests of its
 * own.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.view.BaseView;

/**
 * The state of the identity check, from the "auth_status" extra: 2 under review, 4 rejected. A
 * rejected user can submit again through AuthDatumOneAct; its RESULT_OK is passed back to the
 * caller.
 */
public class AuthDatumStatusAct extends BaseActivity<BasePresenter, AuthDatumStatusAct> implements View.OnClickListener, BaseView {

    /**
     * The request code that lets onActivityResult recognise the reply from the resubmission.
     */
    private static final int REQUEST_RESUBMIT = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_datum_status);
        initViews();
    }

    @Override
    protected void initViews() {
        TextView back = findViewById(R.id.head_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.auth_status_title);

        TextView stateText = findViewById(R.id.authStatus_tv_state);
        TextView descText = findViewById(R.id.authStatus_tv_desc);
        View resubmitButton = findViewById(R.id.authStatus_btn_resubmit);
        resubmitButton.setOnClickListener(this);
        // Only 4 is treated as a rejection. Any other value, including a missing extra read as 0,
        // shows the under-review text and leaves the resubmit button at its layout visibility.
        if (getIntent().getIntExtra("auth_status", 0) == 4) {
            stateText.setText(R.string.auth_reject);
            descText.setText(R.string.auth_status_reject_desc);
            resubmitButton.setVisibility(View.VISIBLE);
        } else {
            stateText.setText(R.string.auth_auditing);
            descText.setText(R.string.auth_status_auditing_desc);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.authStatus_btn_resubmit:
                startActivityForResult(new Intent(this, AuthDatumOneAct.class), REQUEST_RESUBMIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding RESULT_OK and finishing means the caller sees the success and this stale
        // status screen leaves the stack. A cancel leaves the screen open.
        if (requestCode == REQUEST_RESUBMIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Left empty because this screen requests nothing.
     */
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
        // this screen makes no requests
        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                // A null model, since the screen has no data source.
                return null;
            }
        };
    }
}
