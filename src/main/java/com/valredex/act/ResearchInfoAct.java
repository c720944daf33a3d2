/*
 * Shows read-only details of a project passed in the launching Intent as a serialized ProjectItem
 * under "project". initViews fills the text fields once, formatting dates through DateUtils and
 * replacing blank strings with a placeholder. It also sets five toggles from the item's flag
 * fields. The presenter has no model, and onError logs the status and sends the user to the login
 * screen.
 */
package com.valredex.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valredex.R;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.DateUtils;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.log.Logger;
import com.valredex.util.StringUtils;
import com.valredex.view.BaseView;

/** 项目信息页面 */
public class ResearchInfoAct extends BaseActivity<BasePresenter, ResearchInfoAct> implements View.OnClickListener, BaseView {
    private static final String TAG = ResearchInfoAct.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_project_base_info);

        initViews();
    }

    @Override
    protected void initViews() {
        TextView headTitle = findViewById(R.id.head_title);
        headTitle.setText(R.string.pd_item_information);
        TextView headBack = findViewById(R.id.head_back);
        headBack.setVisibility(View.VISIBLE);
        headBack.setOnClickListener(this);

        // The extra is required: if it is missing, project is null and the next line throws.
        ProjectItem project = (ProjectItem) getIntent().getSerializableExtra("project");
        TextView name = findViewById(R.id.pb_tv_name);
        name.setText(project.getName());

        TextView creator = findViewById(R.id.pb_tv_creator);
        creator.setText(project.getUserName());

        TextView createDate = findViewById(R.id.pb_tv_createTime);
        createDate.setText(DateUtils.convertIsoDate(project.getCreateTime(), "yy/MM/dd HH:mm"));

        TextView protocol = findViewById(R.id.pb_tv_type);
        protocol.setText(textOrEmpty(project.getProtocolName()));

        TextView durationText = findViewById(R.id.pb_tv_duration);
        // Start and end dates are joined with "-". Unlike the text fields, they do not go through
        // textOrEmpty.
        durationText.setText(DateUtils.convertIsoDate(project.getStartDate(), "yy/MM/dd") + "-" + DateUtils.convertIsoDate(project.getEndDate(), "yy/MM/dd"));

        TextView researcher = findViewById(R.id.pb_tv_research);
        // Shows the user name and role name joined by "、", with no blank check on either part.
        researcher.setText(project.getUserName() + "、" + project.getRoleName());

        TextView orgName = findViewById(R.id.pb_tv_institution);
        orgName.setText(textOrEmpty(project.getRegistration_institution()));

        TextView desc = findViewById(R.id.pb_tv_desc);
        desc.setText(textOrEmpty(project.getDescription()));

        TextView regCode = findViewById(R.id.pb_tv_code);
        regCode.setText(textOrEmpty(project.getRegisterNo()));

        ToggleButton researchCheck = findViewById(R.id.pb_join_tb_switch);
        // Each string flag is compared constant-first, so a null flag leaves its toggle unchecked
        // instead of throwing. The join toggle is on only for type "2".
        researchCheck.setChecked("2".equals(project.getType()));

        ToggleButton signSwitch = findViewById(R.id.pb_sign_tb_switch);
        signSwitch.setChecked("1".equals(project.getCrcNeedSing()));

        ToggleButton cra = findViewById(R.id.pb_sdv_tb_switch);
        cra.setChecked("1".equals(project.getNeedCra()));


        ToggleButton pen = findViewById(R.id.pb_linkpen_tb_switch);
        // These two flags are integers, and each toggle is on only when its value equals 1.
        pen.setChecked(project.getNeedLinkPen() == 1);

        ToggleButton code = findViewById(R.id.pb_code_tb_switch);
        code.setChecked(project.getNeedMedicalCoding() == 1);
    }

    @Override
    protected BasePresenter createPresenter() {
        // A presenter with a null model, which only serves as the BasePresenter that BaseActivity
        // expects.
        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    @Override
    public void onError(BaseResult result) {
        Logger.log(TAG, "authFailed:" + result.getStatus());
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
            default:
                break;
        }
    }

    /**
     * Returns the str_empty placeholder for any text that StringUtils.isBlank rejects, and
     * otherwise returns the text unchanged.
     */
    private String textOrEmpty(String info) {
        return StringUtils.isBlank(info) ? getString(R.string.str_empty) : info;
    }

}
