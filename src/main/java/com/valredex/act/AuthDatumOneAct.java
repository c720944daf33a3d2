/*
 * Collects seven answers, each filled by a different route. The type and channel come from local
 * action sheets. The region comes from a province list fetched through AuthDatumOnePresenter,
 * followed by a city sheet. The institution comes from a list fetched for the chosen province and
 * city. The three text fields come back from UserInfoEditAct, routed by request code. Changing the
 * type or the region clears the institution, because its list depends on both, and Next checks
 * that every answer is set before starting step two.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.ProvinceData;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.InstitutionData;
import com.valredex.presenter2.AuthDatumOnePresenter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.AppUtils;
import com.valredex.util.DialogUtils.ActionSheetDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.StringUtils;
import com.valredex.view.AreaView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First authentication step: the identity type, province and city, the institution (hospitals for
 * a doctor, academies otherwise), real name, post title, department (each edited in
 * UserInfoEditAct) and the channel. Next hands them to AuthDatumTwoAct; its RESULT_OK is passed
 * back to the caller.
 */
public class AuthDatumOneAct extends BaseActivity implements View.OnClickListener, AreaView {

    /** Type 1 lists hospitals (institutions) and shows the doctor section of step two. */
    private static final int TYPE_DOCTOR = 1;
    /**
     * Type 2 lists academies instead of hospitals. The initial value 0 means no type is chosen
     * yet, which blocks both the institution picker and Next.
     */
    private static final int TYPE_STUDIO = 2;

    /**
     * Request codes that tell onActivityResult which field a UserInfoEditAct reply fills, with 4
     * reserved for the return from step two.
     */
    private static final int REQUEST_REAL_NAME = 1;
    private static final int REQUEST_POST_TITLE = 2;
    private static final int REQUEST_DEPARTMENT = 3;
    private static final int REQUEST_NEXT = 4;

    /**
     * String resources for the channel sheet, in display order; the chosen label itself, not its
     * index, is what ends up in channel.
     */
    private static final int[] CHANNELS = {R.string.channel_valredex, R.string.channel_activity,
            R.string.channel_invitation, R.string.channel_other, R.string.channel_wechat,
            R.string.channel_medical_network, R.string.channel_recommend};

    /**
     * Display fields for each choice, bound once in initViews and updated whenever a choice
     * changes.
     */
    private TextView typeText, regionText, institutionText, realNameText, postTitleText,
            departmentText, channelText;

    /**
     * The current choices, which stay null or 0 until picked; Next refuses to continue while any
     * of them is blank.
     */
    private int type;
    private String province, city, institution, realName, postTitle, department, channel;

    @Override
    protected BasePresenter createPresenter() {
        // Every cast of presenter in this class relies on this returning an AuthDatumOnePresenter.
        return new AuthDatumOnePresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_datum_one);
        // initViews binds the fields that all later callbacks write to, so it runs right after the
        // layout is set.
        initViews();
    }

    @Override
    protected void initViews() {
        TextView back = findViewById(R.id.head_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.auth_title_one);

        typeText = findViewById(R.id.authOne_tv_type);
        regionText = findViewById(R.id.authOne_tv_region);
        institutionText = findViewById(R.id.authOne_tv_institution);
        realNameText = findViewById(R.id.authOne_tv_realName);
        postTitleText = findViewById(R.id.authOne_tv_postTitle);
        departmentText = findViewById(R.id.authOne_tv_department);
        channelText = findViewById(R.id.authOne_tv_channel);

        findViewById(R.id.authOne_layout_type).setOnClickListener(this);
        findViewById(R.id.authOne_layout_region).setOnClickListener(this);
        findViewById(R.id.authOne_layout_institution).setOnClickListener(this);
        findViewById(R.id.authOne_layout_realName).setOnClickListener(this);
        findViewById(R.id.authOne_layout_postTitle).setOnClickListener(this);
        findViewById(R.id.authOne_layout_department).setOnClickListener(this);
        findViewById(R.id.authOne_layout_channel).setOnClickListener(this);
        findViewById(R.id.authOne_btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.authOne_layout_type:
                showTypeDialog();
                break;
            case R.id.authOne_layout_region:
                // the list is fetched on each tap and shown when it arrives
                ((AuthDatumOnePresenter) presenter).loadProvinces(new HashMap<String, String>());
                break;
            case R.id.authOne_layout_institution:
                // A list can only be requested once the type (which list) and the city (which
                // area) are known. A set city implies a set province, because showCityDialog
                // assigns both together.
                if (type == 0 || StringUtils.isBlank(city)) {
                    ProgressDialogManager.getInstance(this).showToast(getString(R.string.auth_choose_first));
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("province", province);
                params.put("city", city);
                // The type decides the request: type 1 asks for hospitals and type 2 for
                // academies. Either result reaches showInstitutionDialog through
                // onInstitutionsLoaded or onInstitutionsUpdated.
                if (type == TYPE_DOCTOR) {
                    ((AuthDatumOnePresenter) presenter).loadInstitutions(params);
                } else {
                    ((AuthDatumOnePresenter) presenter).loadAcademies(params);
                }
                break;
            case R.id.authOne_layout_realName:
                // Each editor opens with the current value so it can be edited in place, and the
                // request code routes the reply back to the right field.
                openEditor(R.string.user_info_name, realName, REQUEST_REAL_NAME);
                break;
            case R.id.authOne_layout_postTitle:
                openEditor(R.string.user_info_title, postTitle, REQUEST_POST_TITLE);
                break;
            case R.id.authOne_layout_department:
                openEditor(R.string.user_info_field, department, REQUEST_DEPARTMENT);
                break;
            case R.id.authOne_layout_channel:
                showChannelDialog();
                break;
            case R.id.authOne_btn_next:
                // Province is not checked separately because it is always set together with city.
                if (type == 0 || StringUtils.isBlank(city) || StringUtils.isBlank(institution)
                        || StringUtils.isBlank(realName) || StringUtils.isBlank(postTitle)
                        || StringUtils.isBlank(department) || StringUtils.isBlank(channel)) {
                    ProgressDialogManager.getInstance(this).showToast(getString(R.string.auth_incomplete));
                    return;
                }
                // the extras AuthDatumTwoAct reads; the channel goes as its label
                Intent intent = new Intent(this, AuthDatumTwoAct.class);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("institution", institution);
                intent.putExtra("realName", realName);
                intent.putExtra("postTitle", postTitle);
                intent.putExtra("department", department);
                intent.putExtra("acquaint_id", channel);
                intent.putExtra("type", type);
                intent.putExtra("isAuth", 1);
                // The reply comes back under REQUEST_NEXT, and only RESULT_OK triggers anything.
                startActivityForResult(intent, REQUEST_NEXT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or step two leaves every field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REAL_NAME:
                // UserInfoEditAct returns the edited text under "content"; it is both shown and
                // stored so that Next can check it.
                realName = data.getStringExtra("content");
                realNameText.setText(realName);
                break;
            case REQUEST_POST_TITLE:
                postTitle = data.getStringExtra("content");
                postTitleText.setText(postTitle);
                break;
            case REQUEST_DEPARTMENT:
                department = data.getStringExtra("content");
                departmentText.setText(department);
                break;
            case REQUEST_NEXT:
                // submitted: the caller reloads the user
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Passes the title and the current value as "message" (null on a first edit) to
     * UserInfoEditAct; the reply reaches onActivityResult under requestCode.
     */
    private void openEditor(int titleRes, String value, int requestCode) {
        Intent intent = new Intent(this, UserInfoEditAct.class);
        intent.putExtra("title", getString(titleRes));
        intent.putExtra("message", value);
        startActivityForResult(intent, requestCode);
    }

    private void showTypeDialog() {
        // Two fixed items, each calling setType with its own code and label; the which index is
        // ignored.
        new ActionSheetDialog(this).build().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.auth_type_doctor), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                setType(TYPE_DOCTOR, R.string.auth_type_doctor);
                            }
                        })
                .addSheetItem(getString(R.string.auth_type_studio), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                setType(TYPE_STUDIO, R.string.auth_type_studio);
                            }
                        }).show();
    }

    /**
     * Picking the same type again keeps the institution. Switching, for example from 1 to 2,
     * clears it because a hospital is no longer a valid answer.
     */
    private void setType(int newType, int labelRes) {
        if (type != newType) {
            // the institution list depends on the type
            setInstitution(null);
        }
        type = newType;
        typeText.setText(labelRes);
    }

    private void showChannelDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).build().setCancelable(false)
                .setCanceledOnTouchOutside(true);
        // Each listener captures its own final label, so tapping the third item stores that
        // label's text (not a resource id) in channel.
        for (int res : CHANNELS) {
            final String label = getString(res);
            dialog.addSheetItem(label, ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int which) {
                            channel = label;
                            channelText.setText(label);
                        }
                    });
        }
        dialog.show();
    }

    /**
     * The second level of the region picker, opened from a province item, which lists that
     * province's cities.
     */
    private void showCityDialog(final ProvinceData provinceData) {
        ActionSheetDialog dialog = new ActionSheetDialog(this).build().setTitle(provinceData.getName())
                .setCancelable(false).setCanceledOnTouchOutside(true);
        // A province without cities gives an empty sheet, and the region stays as it was.
        if (provinceData.getCities() != null) {
            for (final ProvinceData.City item : provinceData.getCities()) {
                dialog.addSheetItem(item.getName(), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                // The institution is cleared only when the pair actually changes.
                                // Comparing the new names against the fields also covers null
                                // fields, since equals(null) is false. For example, a city of the
                                // same name under another province still clears it.
                                if (!item.getName().equals(city) || !provinceData.getName().equals(province)) {
                                    // the institution list depends on the city
                                    setInstitution(null);
                                }
                                province = provinceData.getName();
                                city = item.getName();
                                // The region is shown as the province and city separated by one
                                // space.
                                regionText.setText(province + " " + city);
                            }
                        });
            }
        }
        dialog.show();
    }

    /**
     * Tapping a row stores its name as the institution; a null list gives an empty sheet.
     */
    private void showInstitutionDialog(List<InstitutionData> institutions) {
        ActionSheetDialog dialog = new ActionSheetDialog(this).build().setCancelable(false)
                .setCanceledOnTouchOutside(true);
        if (institutions != null) {
            for (final InstitutionData item : institutions) {
                dialog.addSheetItem(item.getName(), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                setInstitution(item.getName());
                            }
                        });
            }
        }
        dialog.show();
    }

    /**
     * The only place institution changes, keeping the field and its label in step; passing null
     * clears both.
     */
    private void setInstitution(String name) {
        institution = name;
        institutionText.setText(name);
    }

    /**
     * ****************************** AreaView ****************************
     */
    @Override
    public void onProvincesLoaded(List<ProvinceData> provinces) {
        // The first level of the region picker: each province item opens showCityDialog for that
        // province, and nothing is stored until a city is picked.
        ActionSheetDialog dialog = new ActionSheetDialog(this).build().setCancelable(false)
                .setCanceledOnTouchOutside(true);
        if (provinces != null) {
            for (final ProvinceData item : provinces) {
                dialog.addSheetItem(item.getName(), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                showCityDialog(item);
                            }
                        });
            }
        }
        dialog.show();
    }

    @Override
    public void onInstitutionsLoaded(List<InstitutionData> institutions) {
        showInstitutionDialog(institutions);
    }

    /**
     * Both kinds of result open the same picker.
     */
    @Override
    public void onInstitutionsUpdated(List<InstitutionData> institutions) {
        showInstitutionDialog(institutions);
    }

    @Override
    public void showError(BaseResult result) {
        // Presenter errors appear as a toast with text from AppUtils.getErrorText, and the current
        // choices are kept.
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
    }

    /**
     * AreaView callbacks that this screen does not use.
     */
    @Override
    public void onUploadToken(String token) {
    }

    @Override
    public void onUserLoaded(User user) {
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
    public void onError(BaseResult result) {
        // Unlike showError, this callback sends the user on through AppUtils.redirectToLogin.
        AppUtils.redirectToLogin(this);
    }
}
