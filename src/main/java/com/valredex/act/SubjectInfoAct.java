/*
 * Shows the details of one subject passed in through the launching intent, along with its project
 * and site, and routes taps to other screens. onCreate reads the three serialized extras and then
 * calls initViews. initViews fills the text fields and shows the patient-link and data-entry rows
 * only when ProjectPermissionHolder allows them. onClick dispatches on the tapped view id: the
 * name row and the header menu both lead to the form list, the patient row opens LinkQrAct, and
 * the entry row opens a web page for the subject. The presenter is built with a null model.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.BaseView;
import com.valredex.util.AppUtils;
import com.valredex.util.DateUtils;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;

public class SubjectInfoAct extends BaseActivity<BasePresenter, SubjectInfoAct> implements View.OnClickListener, BaseView {
    private static final String TAG = SubjectInfoAct.class.getSimpleName();
    private SubjectItem subject;
    private ProjectItem project;
    private SiteItem site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_subject_info);
        // The extras must be read before initViews, which dereferences subject directly; project
        // and site are only forwarded to later screens.
        project = (ProjectItem) getIntent().getSerializableExtra("project");
        site = (SiteItem) getIntent().getSerializableExtra("site");
        subject = (SubjectItem) getIntent().getSerializableExtra("subject");
        initViews();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.head_title)).setText(R.string.subject_str_info);
        TextView headBack = findViewById(R.id.head_back);
        headBack.setVisibility(View.VISIBLE);
        headBack.setOnClickListener(this);
        ImageView headOps = findViewById(R.id.head_ops);
        headOps.setImageResource(R.drawable.action_menu);
        headOps.setOnClickListener(this);
        headOps.setVisibility(View.VISIBLE);
        TextView subjectName = findViewById(R.id.subjectInfo_tv_name);
        subjectName.setText(subject.getSubjectNumber());
        TextView createName = findViewById(R.id.subjectInfo_tv_creator);
        User createUser = subject.getCreatorSnapShot();
        // When the creator snapshot is null, the label keeps its layout default; a blank real name
        // shows the str_empty placeholder instead.
        if (createUser != null) {
            createName.setText(displayOrEmpty(createUser.getRealName()));
        }
        TextView createTime = findViewById(R.id.subjectInfo_tv_createTime);
        // Both timestamps are reformatted from ISO strings by DateUtils.convertIsoDate into a
        // two-digit-year day and minute form.
        createTime.setText(DateUtils.convertIsoDate(subject.getCreatedAt(), "yy/MM/dd HH:mm"));
        TextView updateTime = findViewById(R.id.subjectInfo_tv_updateTime);
        updateTime.setText(DateUtils.convertIsoDate(subject.getUpdatedAt(), "yy/MM/dd HH:mm"));
        TextView status = findViewById(R.id.subjectInfo_tv_status);
        int statusRes = subject.getStatusRes();
        // A non-positive status resource means there is no status text, so the text is cleared
        // instead of being passed to setText(int) as a resource id.
        if (statusRes > 0) {
            status.setText(statusRes);
        } else {
            status.setText("");
        }
        View patientLayout = findViewById(R.id.subjectInfo_layout_patient);
        View patientLine = findViewById(R.id.subjectInfo_v_pLine);
        if (ProjectPermissionHolder.hasLinkPermission()) {
            TextView patient = patientLayout.findViewById(R.id.subjectInfo_tv_patient);
            int linkTextRes;
            // A linked subject hides the arrow image and gets no click listener, so only an
            // unlinked subject can reach the QR link screen from this row.
            if (subject.isLinkPatient()) {
                linkTextRes = R.string.subject_linkp_yes;
                patientLayout.findViewById(R.id.subjectInfo_img_pDis).setVisibility(View.INVISIBLE);
            } else {
                linkTextRes = R.string.subject_linkp_no;
                patientLayout.setOnClickListener(this);
            }
            patient.setText(linkTextRes);
            patientLayout.setVisibility(View.VISIBLE);
            patientLine.setVisibility(View.VISIBLE);
        } else {
            patientLayout.setVisibility(View.GONE);
            patientLine.setVisibility(View.GONE);
        }
        // The data-entry row and its divider keep their layout defaults unless this permission is
        // granted; only then is the row clickable.
        if (ProjectPermissionHolder.hasPermission(348)) {
            View entryLayout = findViewById(R.id.subjectInfo_layout_entry);
            entryLayout.setOnClickListener(this);
            entryLayout.setVisibility(View.VISIBLE);
            View entryLine = findViewById(R.id.subjectInfo_v_dataLine);
            entryLine.setVisibility(View.VISIBLE);
        }
        View nameLayout = findViewById(R.id.subjectInfo_layout_name);
        nameLayout.setOnClickListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        // An anonymous presenter with no model satisfies BaseActivity's createPresenter contract
        // for a screen that only displays intent data.
        return new BasePresenter<SubjectInfoAct, BaseCallback>(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    @Override
    public void onError(BaseResult<?> result) {
        Logger.log(TAG, "authFailed:" + result.getStatus());
        // A failure reported through onError sends the user back to login instead of retrying.
        AppUtils.redirectToLogin(this);
    }

    @Override
    public void showLoading() {
        // Loading UI goes through the ProgressDialogManager instance obtained for this activity.
        ProgressDialogManager.getInstance(this).showLoading();
    }

    @Override
    public void hideLoading() {
        ProgressDialogManager.getInstance(this).hideLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_ops:
                showActionDialog();
                break;
            case R.id.subjectInfo_layout_name:
                openFormList();
                break;
            case R.id.subjectInfo_layout_patient:
                Intent linkIntent = new Intent(SubjectInfoAct.this, LinkQrAct.class);
                linkIntent.putExtra("project", project);
                linkIntent.putExtra("subject", subject);
                startActivity(linkIntent);
                break;
            case R.id.subjectInfo_layout_entry:
                // The web address is built from the subject's project id and its own id, and the
                // page is titled with the subject number.
                String url = "https://portal.example/manage/mobile/#/" + subject.getProjectId() + "/view/" + subject.getId() + "/";
                Logger.log(TAG, "url:" + url);
                AppUtils.openWebPage(this, url, subject.getSubjectNumber(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Returns content unchanged unless StringUtils.isBlank reports it blank, in which case the
     * str_empty resource text is returned.
     */
    private String displayOrEmpty(String content) {
        if (StringUtils.isBlank(content)) {
            content = getString(R.string.str_empty);
        }
        return content;
    }

    private void showActionDialog() {
        final ActionBottomDialog dialog = new ActionBottomDialog(SubjectInfoAct.this);
        dialog.build()
                .setTitle(subject.getSubjectNumber())
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addItem(R.drawable.action_entry, R.string.menu_entry)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        switch (position) {
                            case 0:
                                openFormList();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Forwards the same project, site and subject this activity received, so FormListAct gets
     * identical context from both entry points.
     */
    private void openFormList() {
        Intent formListIntent = new Intent(SubjectInfoAct.this, FormListAct.class);
        formListIntent.putExtra("project", project);
        formListIntent.putExtra("site", site);
        formListIntent.putExtra("subject", subject);
        startActivity(formListIntent);
    }
}
