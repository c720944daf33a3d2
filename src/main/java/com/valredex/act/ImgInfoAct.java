/*
 * Builds the screen from the "img_item" extra alone. Each field becomes a key/value row, inflated
 * from one row layout and appended to a container in a fixed order. The file size is formatted by
 * FileUtils and the status is turned into text. The presenter is a placeholder, and the view
 * callbacks do nothing.
 */
package com.valredex.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.FileUtils;
import com.valredex.view.BaseView;

/**
 * Read-only details of one collected image, passed as the "img_item" extra.
 */
public class ImgInfoAct extends BaseActivity<BasePresenter, ImgInfoAct> implements View.OnClickListener, BaseView {

    /**
     * The container the rows are appended to, in the order addRow is called.
     */
    private ViewGroup rowsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_info);
        initViews();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.head_title)).setText(R.string.collect_info_title);
        findViewById(R.id.head_back).setOnClickListener(this);
        rowsLayout = findViewById(R.id.info_layout_rows);

        // The extra is required, and there is no fallback if it is absent.
        ImageItem item = (ImageItem) getIntent().getSerializableExtra("img_item");
        addRow(R.string.collect_info_file, item.getFile_name());
        addRow(R.string.collect_info_project, item.getProjectName());
        addRow(R.string.collect_info_site, item.getSiteName());
        addRow(R.string.collect_info_subject, item.getSubjectNum());
        addRow(R.string.collect_info_visit, item.getVisitName());
        addRow(R.string.collect_info_form, item.getFormName());
        addRow(R.string.collect_info_collector, item.getCollect_name());
        addRow(R.string.collect_info_time, item.getCollect_time());
        addRow(R.string.collect_info_size, FileUtils.formatFileSize(this, item.getFile_size()));
        // statuses 2 to 4 have their own text; 0 is uploaded and 1 saved on the device
        int status = item.getStatus() == 0 ? R.string.collect_info_status_uploaded
                : item.getStatus() == 1 ? R.string.collect_info_status_saved : item.getStatusStr();
        // The status is resolved to a string resource first, and getString turns it into the
        // displayed text.
        addRow(R.string.collect_info_status, getString(status));
    }

    private void addRow(int keyRes, String value) {
        // Inflated with no parent and then added below, so each row is a separate view built from
        // the same layout.
        View row = View.inflate(this, R.layout.layout_img_info_row, null);
        ((TextView) row.findViewById(R.id.info_tv_key)).setText(keyRes);
        ((TextView) row.findViewById(R.id.info_tv_value)).setText(value);
        rowsLayout.addView(row);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Nothing to load: the screen only shows the item it was given.
        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener.
        if (v.getId() == R.id.head_back) {
            finish();
        }
    }

    /**
     * Left empty because the screen makes no requests.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onError(BaseResult<?> result) {
    }
}
