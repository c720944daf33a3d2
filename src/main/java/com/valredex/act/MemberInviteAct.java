/*
 * Collects one or more phone numbers, a role and a set of sites, and sends an invitation through
 * MemberInvitePresenter. While the user types, the phone field is reformatted so that a comma
 * separates every 11 characters, and the TextWatcher callbacks share formattedMobile and
 * cursorPosition to place the cursor after each rewrite. Role and site choices come back from
 * RoleSelectAct and SiteSelectAct through onActivityResult, which stores them in selectedRole,
 * selectedSites and allSites. The send button checks all three before submitInvite builds the
 * request, and a successful invite sets RESULT_OK and shows a tip.
 */
package com.valredex.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.MemberInvitePresenter;
import com.valredex.bean.MemberItem;
import com.valredex.bean.RoleItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.MemberListView;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.AppUtils;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberInviteAct extends BaseActivity implements View.OnClickListener, MemberListView {
    private static final String logTag = MemberInviteAct.class.getSimpleName();

    /**
     * The two request codes tell the role picker's result apart from the site picker's result in
     * onActivityResult.
     */
    public static final int roleRequestCode = 100;
    public static final int siteRequestCode = 101;

    private EditText mobileInput;
    private TextView roleText;
    private TextView siteText;
    private ImageView clearButton;
    /**
     * Null until the role picker returns OK; sending is refused while it is null.
     */
    private RoleItem selectedRole;
    /**
     * Replaced wholesale each time the site picker returns a list, and ignored when allSites is
     * true.
     */
    private ArrayList<SiteItem> selectedSites = new ArrayList<>();
    /**
     * Overwritten in initViews by the "project_id" extra, which is null when the Intent lacks it.
     */
    private String projectId = "";
    /**
     * Written in afterTextChanged; onTextChanged compares a fresh format of the text against it to
     * decide where the cursor goes.
     */
    private String formattedMobile; //n位手机号与逗号拼接成的String
    /**
     * True when the site picker returned "all"; the site list is then skipped and "-1" is sent as
     * the site id.
     */
    private boolean allSites = false;
    private int cursorPosition;//光标位置

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member_invite);
        initViews();
    }

    @Override
    protected void initViews() {
        projectId = getIntent().getStringExtra("project_id");

        TextView textView = findViewById(R.id.head_title);
        textView.setText(R.string.team_invite_title);

        TextView ops = findViewById(R.id.head_ops);
        ops.setOnClickListener(this);
        ops.setText(R.string.team_invite_send);
        ops.setVisibility(View.VISIBLE);

        textView = findViewById(R.id.head_back);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);

        clearButton = findViewById(R.id.invite_img_clear);
        clearButton.setOnClickListener(this);

        mobileInput = findViewById(R.id.invite_ed_mobile);
        // Keeps the growing comma-joined list on one scrolling line instead of wrapping.
        mobileInput.setHorizontallyScrolling(true);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears whenever the field holds text and hides once the field
                // is empty.
                String str = mobileInput.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Runs for edits away from position 0 or for deletions. Example: with
                // "12345678901" stored, typing a 12th digit gives start 11, and the formatted
                // "12345678901,2" (13 chars) is longer than 11, so the cursor goes to 13, the end.
                if (start != 0 || count <= 0) {
                    String formatted = formatMobile(str);
                    if (formatted.length() <= formattedMobile.length()) {
                        cursorPosition = start;
                    } else {
                        cursorPosition = formatted.length();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the text is already formatted nothing is rewritten, so the setText below,
                // which re-enters this watcher, stops after one round; empty text leaves
                // formattedMobile unchanged.
                String str = mobileInput.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    String mobileValue = formatMobile(str);
                    formattedMobile = mobileValue;
                    if (!str.equals(mobileValue)) {
                        mobileInput.setText(mobileValue);
                        // The cursor is clamped to the new length. Example: deleting the "2" from
                        // "12345678901,2" leaves "12345678901," with cursorPosition 12; the
                        // reformat drops the trailing comma to 11 chars, so the selection becomes
                        // 11.
                        mobileInput.setSelection(cursorPosition > mobileValue.length() ? mobileValue.length() : cursorPosition);
                    }
                }
            }
        });
        // When focus changes, the clear button is shown only if the field has focus and is
        // non-empty.
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mobileInput.getText().toString();
                if (!str.equals("")) {
                    if (hasFocus) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        roleText = findViewById(R.id.invite_tv_role);
        siteText = findViewById(R.id.invite_tv_site);

        // Tapping either row opens its picker; the results arrive in onActivityResult.
        findViewById(R.id.invite_layout_role).setOnClickListener(this);
        findViewById(R.id.invite_layout_site).setOnClickListener(this);
    }

    protected MemberInvitePresenter newPresenter() {
        return new MemberInvitePresenter(this);
    }

    @Override
    public void showMembers(List<MemberItem> members) {

    }

    @Override
    public void onMembersFailed(BaseResult object) {

    }

    @Override
    public void onMemberInvited() {
        // Sets OK for the launching screen before the success tip; onBackPressed later keeps this
        // result.
        setResult(Activity.RESULT_OK);
        new TipPopup().showSuccessTip(this, getString(R.string.team_invite_sendSuccess), true);
    }

    @Override
    public void onInviteFailed(BaseResult resultObject) {
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultObject));
    }

    @Override
    public void onMemberMoved() {

    }

    @Override
    public void onMoveFailed(BaseResult resultObject) {

    }

    @Override
    public void onMemberDeleted() {

    }

    @Override
    public void onDeleteFailed(BaseResult resultObject) {
    }

    @Override
    public void onError(BaseResult resultObject) {
        Logger.log(logTag, "authFailed:" + resultObject.getStatus());
        // Shows the error text first, then redirects to login.
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultObject));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case roleRequestCode:
                    // An OK result from the role picker is expected to carry the "selected_role"
                    // extra; its name fills the role row.
                    selectedRole = (RoleItem) data.getSerializableExtra("selected_role");
                    roleText.setText(selectedRole.getName());
                    break;

                case siteRequestCode:
                    // When "all" comes back, the previous site list is left as it is and only the
                    // label changes.
                    allSites = data.getBooleanExtra("is_all", false);
                    if (allSites) {
                        siteText.setText(R.string.site_str_all);
                    } else {
                        ArrayList<SiteItem> items = (ArrayList<SiteItem>) data.getSerializableExtra("selected_site");
                        // The list is rebuilt from the returned items. The label then depends on
                        // the count: with one site it is that site's name, with more it shows the
                        // first name and the count, and with none it is empty.
                        if (!selectedSites.isEmpty()) {
                            selectedSites.clear();
                        }
                        selectedSites.addAll(items);
                        int size = selectedSites.size();
                        String countTxt = "";
                        if (size == 1) {
                            countTxt = selectedSites.get(0).getSiteName();
                        } else if (size > 1) {
                            countTxt = getString(R.string.team_invite_siteName, selectedSites.get(0).getSiteName(), size);
                        }

                        siteText.setText(countTxt);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.head_ops:

                String mobile = AppUtils.getText(mobileInput);
                if (StringUtils.isBlank(mobile)) {
                    ProgressDialogManager.getInstance(this).showToast(getString(R.string.team_invite_mobile_empty));
                } else {
                    // Full-width commas become ASCII so either separator works; String.split drops
                    // trailing empty pieces, so a trailing comma does not fail the per-number
                    // check.
                    mobile = mobile.replace("，", ",");
                    String[] arr = mobile.split(",");
                    for (String temp : arr) {
                        if (!AppUtils.isPhoneNumber(temp)) {
                            ProgressDialogManager.getInstance(this).showToast(getString(R.string.login_str_input_phone));
                            return;
                        }
                    }

                    if (null == selectedRole) {
                        ProgressDialogManager.getInstance(this).showToast(getString(R.string.team_invite_role_empty));
                        return;
                    }

                    // Sending needs either at least one chosen site or the all-sites flag.
                    if ((selectedSites == null || selectedSites.size() == 0) && !allSites) {
                        ProgressDialogManager.getInstance(this).showToast(getString(R.string.team_invite_site_empty));
                        return;
                    }

                    // The keyboard is hidden before the request so the loading indicator is not
                    // covered.
                    AppUtils.hideKeyboard(this);
                    submitInvite();
                }
                break;

            case R.id.invite_img_clear:
                // Clearing only happens while the field has focus, which matches when the focus
                // listener shows the button.
                if (mobileInput.hasFocus()) {
                    mobileInput.getText().clear();
                }
                break;

            case R.id.invite_layout_role:
                Intent roleIntent = new Intent(this, RoleSelectAct.class);
                roleIntent.putExtra("project_id", projectId);
                // The current role is passed to the picker along with the project id.
                roleIntent.putExtra("selected_role", selectedRole);
                startActivityForResult(roleIntent, roleRequestCode);
                break;

            case R.id.invite_layout_site:
                Intent siteIntent = new Intent(this, SiteSelectAct.class);
                siteIntent.putExtra("project_id", projectId);
                siteIntent.putExtra("selected_site", selectedSites);    // 已选择的地点列表
                siteIntent.putExtra("is_all", allSites);    // 是否全部地点
                startActivityForResult(siteIntent, siteRequestCode);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes directly. A RESULT_OK set earlier by onMemberInvited still stands.
        finish();
    }

    private void submitInvite() {
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("roleId", selectedRole.getId());

        // "-1" stands for all sites. Otherwise every id is followed by a comma, so ids 3 and 7
        // give "3,7,"; the validation in onClick keeps this list from being empty.
        String siteIds = "-1";
        if (!allSites) {
            StringBuilder sb = new StringBuilder();
            for (SiteItem item : selectedSites) {
                sb.append(item.getId());
                sb.append(",");
            }
            siteIds = sb.toString();
        }
        paramsMap.put("siteId", siteIds);

        // Sends the field text as displayed, including the commas that formatMobile inserted
        // between numbers.
        paramsMap.put("mobile", AppUtils.getText(mobileInput));
        paramsMap.put("projectId", projectId);
        paramsMap.put("source", AppUtils.getAppType());
        ((MemberInvitePresenter) presenter).inviteMember(paramsMap);
    }

    // 去掉逗号后每11位插入一个逗号
    private String formatMobile(String mobileStr) {
        // Only ASCII commas are stripped before regrouping. Example: "12345678901,23456789012"
        // loses its comma and gets it back after the 11th character, but none after the 22nd,
        // because that is the last one.
        String res;
        String withoutCommas;
        if (TextUtils.isEmpty(mobileStr)) {
            res = "";
        } else {
            withoutCommas = mobileStr.replaceAll(",", "");
            if (TextUtils.isEmpty(withoutCommas)) {
                res = "";
            } else {
                StringBuilder builder = new StringBuilder();
                // The loop counts from 1, so i % 11 == 0 marks every 11th character, and the i !=
                // length test stops a comma being added at the very end.
                for (int i = 1; i <= withoutCommas.length(); i++) {
                    if (i % 11 == 0 && i != withoutCommas.length()) {
                        builder.append(withoutCommas.charAt(i - 1) + ",");
                    } else {
                        builder.append(withoutCommas.charAt(i - 1));
                    }
                }
                res = builder.toString();
            }
        }

        return res;
    }

}
