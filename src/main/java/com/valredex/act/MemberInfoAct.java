/*
 * Shows one project member's profile, passed in through the launching Intent, and offers move and
 * delete actions that depend on the project permissions. onCreate reads the member, project id and
 * a "from" type, then initViews fills the header and the profile fields from that member. The
 * header menu opens a bottom dialog. Moving launches MemberMoveAct for a result. Deleting asks for
 * confirmation and then calls the presenter's removeMember. An OK result from the move screen, or
 * a successful delete, sets RESULT_OK for the caller.
 */
package com.valredex.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.MemberInfoPresenter;
import com.valredex.bean.MemberItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.MemberListView;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.AlertDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.DialogUtils.TipPopup;
import com.valredex.util.AppUtils;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.StringUtils;
import com.valredex.util.DateUtils;
import com.valredex.util.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberInfoAct extends BaseActivity implements View.OnClickListener, MemberListView {
    private static final String logTag = MemberInfoAct.class.getSimpleName();

    /**
     * Request code used when starting MemberMoveAct; onActivityResult matches on it to know the
     * move screen returned.
     */
    public static final int moveRequestCode = 100;

    /**
     * Read from the "member" extra; initViews and both dialogs dereference it, so the Intent must
     * carry it.
     */
    private MemberItem member;
    private String projectId;
    /**
     * Falls back to 0 when the "from" extra is missing; the delete item is only offered when this
     * is above 0.
     */
    private int fromType = 0;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter, which binds a MemberInfoPresenter to this view;
        // showDeleteDialog later casts the inherited presenter field back to that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member_detail);

        // The extras must be read before initViews, because initViews reads the member's fields
        // straight away.
        Intent intent = getIntent();
        if (null != intent) {
            member = (MemberItem) intent.getSerializableExtra("member");
            projectId = intent.getStringExtra("project_id");
            fromType = intent.getIntExtra("from", 0);
        }

        initViews();
    }

    @Override
    protected void initViews() {
        TextView textView = findViewById(R.id.head_title);
        textView.setText(R.string.team_str_info);

        textView = findViewById(R.id.head_back);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);

        // The menu icon stays at its layout visibility unless one of the permission checks below
        // passes.
        ImageView imageView = findViewById(R.id.head_ops);
        imageView.setImageResource(R.drawable.action_menu);
        imageView.setOnClickListener(this);

        // 379: 移动成员权限，378: 删除成员权限；有其一即显示操作菜单
        if (ProjectPermissionHolder.hasPermission(379) ||
                ProjectPermissionHolder.hasPermission(378)) {
            imageView.setVisibility(View.VISIBLE);
        }

        SimpleDraweeView simpleDraweeView = findViewById(R.id.member_img_logo);
        // The avatar is only loaded when non-blank; otherwise the drawee keeps whatever the layout
        // gives it.
        if (StringUtils.isNotBlank(member.getAvatar())) {
            simpleDraweeView.setImageURI(Uri.parse(member.getAvatar()));
        }

        textView = findViewById(R.id.member_tv_name);
        textView.setText(member.getRealName());

        textView = findViewById(R.id.member_tv_role);
        textView.setText(member.getRoleName());

        textView = findViewById(R.id.member_tv_lastLogin);
        // The last login time is a string of milliseconds; if it is missing or not numeric,
        // Long.valueOf throws and the label keeps its layout text.
        try {
            String time = DateUtils.formatMillis(Long.valueOf(member.getLastLoginTime()), "yy/MM/dd HH:mm");
            textView.setText(time);
        } catch (Exception e) {
            // ignore
        }

        textView = findViewById(R.id.member_tv_mobile);
        // The phone is masked first and the blank check applies to the masked result, which falls
        // back to the empty-value string.
        textView.setText(textOrEmpty(AppUtils.maskPhone(member.getMobile())));

        textView = findViewById(R.id.member_tv_email);
        textView.setText(textOrEmpty(member.getEmail()));
    }

    protected MemberInfoPresenter newPresenter() {
        return new MemberInfoPresenter(this);
    }

    @Override
    public void showMembers(List<MemberItem> members) {

    }

    @Override
    public void onMembersFailed(BaseResult resultObject) {

    }

    @Override
    public void onMemberInvited() {

    }

    @Override
    public void onInviteFailed(BaseResult resultObject) {

    }

    @Override
    public void onMemberMoved() {

    }

    @Override
    public void onMoveFailed(BaseResult resultObject) {
    }

    @Override
    public void onMemberDeleted() {
        // Marks the result OK for the launching screen before the success tip appears.
        setResult(Activity.RESULT_OK);
        new TipPopup().showSuccessTip(this, getString(R.string.str_modify_success), true);
    }

    @Override
    public void onDeleteFailed(BaseResult resultObject) {
        // The toast text is derived from the failed result by AppUtils.getErrorText.
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, resultObject));
    }

    @Override
    public void onError(BaseResult resultObject) {
        // Logs the status of the failed result and sends the user to the login screen.
        Logger.log(logTag, "authFailed:" + resultObject.getStatus());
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

            case R.id.head_ops:
                showActionDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; when the move screen returns OK, this screen passes OK on
        // to its own caller and closes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case moveRequestCode:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    private String textOrEmpty(String text) {
        // Blank or null text shows the str_empty resource, e.g. an absent email is never left as
        // an empty label.
        return StringUtils.isBlank(text) ? getString(R.string.str_empty) : text;
    }

    private void showActionDialog() {
        final ActionBottomDialog dialog = new ActionBottomDialog(this);
        // Back-button cancellation is disabled, but touching outside the dialog still closes it.
        dialog.build()
                .setTitle(member.getRealName())
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);

        // 有移动成员权限时显示移动项
        if (ProjectPermissionHolder.hasPermission(379)) {
            // Dismisses first, then hands the project id and the member to MemberMoveAct; the move
            // result comes back under moveRequestCode.
            dialog.addItem(R.drawable.action_move, R.string.menu_move, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(MemberInfoAct.this, MemberMoveAct.class);
                    intent.putExtra("project_id", projectId);
                    intent.putExtra("member", member);
                    startActivityForResult(intent, moveRequestCode);
                }
            });
        }

        // 来源类型大于0且有删除成员权限时显示删除项
        if (fromType > 0 && ProjectPermissionHolder.hasPermission(378)) {
            // Delete needs a second confirmation, so this item only dismisses and opens the alert.
            dialog.addItem(R.drawable.action_trash, R.string.menu_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showDeleteDialog();
                }
            });
        }

        // The dialog is shown even if neither permission check added an item.
        dialog.show();
    }

    private void showDeleteDialog() {
        // A confirmation alert; only the positive button sends the request, and the negative
        // button just closes it.
        new AlertDialog(this).build()
                .setTitle(getString(R.string.team_delete_title))
                .setMessage(getString(R.string.team_delete_desc))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.menu_delete), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String data) {
                        // The request carries the app type, the project id, and both the member's
                        // user id and its membership id; the presenter then reports back through
                        // onMemberDeleted or onDeleteFailed.
                        Map<String, String> paramMap = new HashMap<>();
                        paramMap.put("source", AppUtils.getAppType());
                        paramMap.put("projectId", projectId);
                        paramMap.put("userId", member.getUserId());
                        paramMap.put("id", member.getId());
                        ((MemberInfoPresenter) presenter).removeMember(paramMap);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_cancel), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view, String data) {

                    }
                })
                .show();
    }

}
