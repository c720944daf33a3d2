/*
 * Shows a header with a back arrow, the about title, and a version line built by formatting
 * about_version with AppUtils.getVersionName. The only interaction is Back, which finishes the
 * screen.
 */
package com.valredex.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.AppUtils;
import com.valredex.view.BaseView;

/**
 * The app's name and version.
 */
public class AboutAct extends BaseActivity<BasePresenter, AboutAct> implements View.OnClickListener, BaseView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        // setContentView must run first, or the findViewById calls in initViews would find no
        // views.
        initViews();
    }

    @Override
    protected void initViews() {
        TextView back = findViewById(R.id.head_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.about_title);
        ((TextView) findViewById(R.id.about_tv_version)).setText(
                getString(R.string.about_version, AppUtils.getVersionName(this)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back) {
            finish();
        }
    }

    /**
     * Left empty because the presenter below has no model, so the screen issues no requests that
     * could report loading or errors.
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
                // The anonymous presenter exists only to satisfy BaseActivity, and it returns a
                // null model because there is nothing to call.
                return null;
            }
        };
    }
}
