/*
 * Shows the current user's profile as rows of a list. initViews reads the auth status from the
 * launch intent and asks the presenter to load the user; the presenter answers through
 * showCurrentUser, which builds one UserItem per row into the list held by userInfoAdapter. The
 * auth status decides whether three or ten rows appear. A RESULT_OK returned under REQUEST_CODE is
 * passed on to the caller and this screen closes.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.UserInfoAdapter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.UserInfoPresenter;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.UserItem;
import com.valredex.view.UserResultView;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.common.ResourceUtils;
import com.valredex.util.AppUtils;
import com.valredex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息页面 显示信息
 */

public class UserInfoAct extends BaseActivity implements View.OnClickListener, UserResultView {
    // onActivityResult 中检查的请求码
    public static final int REQUEST_CODE = 0x00000001;
    // 设置内容具有的项目
    private List<UserItem> items;
    // 用户实名认证状态
    private int authStatus;
    /**
     * Built over items; fillItems appends to that list and then notifies this adapter.
     */
    private UserInfoAdapter userInfoAdapter;

    public UserInfoAct() {
        // Created before initViews so the adapter receives a non-null list.
        this.items = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info);
        initViews();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // A missing extra gives 0, which selects the short three-row layout.
        if (intent != null)
            authStatus = intent.getIntExtra("auth_status", 0);
        TextView back = findViewById(R.id.head_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView textView = findViewById(R.id.head_title);
        textView.setText(ResourceUtils.getString(this, R.string.user_info));
        ListView listview = findViewById(R.id.userInfo_lv_list);
        userInfoAdapter = new UserInfoAdapter(this, items);
        listview.setAdapter(userInfoAdapter);
        Map<String, String> map = new HashMap<>();
        // The only request parameter: source set to "app".
        map.put("source", "app");
        ((UserInfoPresenter) presenter).loadUserInfo(map);
    }

    protected UserInfoPresenter createUserPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        // The (UserInfoPresenter) cast in initViews requires the presenter to be of this type.
        return createUserPresenter();
    }

    @Override
    public void showCurrentUser(User currentUser) {
        fillItems(currentUser);
    }

    @Override
    public void onUserFailed(BaseResult baseResult) {
        // Shows the server's error message when present, otherwise the generic data_error text.
        ProgressDialogManager.getInstance(this).showToast(baseResult.getErrorMessage() != null ?
                baseResult.getErrorMessage() : ResourceUtils.getString(this, R.string.data_error));
    }

    @Override
    public void showLoading() {
        // Shows the shared loading dialog. hideLoading hides it.
        ProgressDialogManager.getInstance(UserInfoAct.this).showLoading();
    }

    @Override
    public void hideLoading() {
        ProgressDialogManager.getInstance(UserInfoAct.this).hideLoading();
    }

    @Override
    public void onError(BaseResult baseResult) {
        // Auth failure goes straight to login without a toast.
        AppUtils.redirectToLogin(this);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both must match; a cancelled result or another request code leaves this screen open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // 向上一页面返回成功结果
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * A null user adds nothing; items is never cleared here, so each call appends another set of
     * rows.
     */
    private void fillItems(User currentUser) {
        if (currentUser == null)
            return;
        // Example: authStatus 0, 1, 2 or 4 gives rows 0 to 2 (avatar, nick name, identity auth),
        // while any other value such as 3 or 5 gives all ten rows.
        int rowCount = 3;
        if (!(authStatus == 0 || authStatus == 2 || authStatus == 4 || authStatus == 1))
            rowCount = 10;
        // The case numbers fix the row order. Cases 3 to 9 are reached only when rowCount is 10.
        for (int i = 0; i < rowCount; i++) {
            switch (i) {
                case 0: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_head_portrait));
                    item.setAvatar(StringUtils.nullToEmpty(currentUser.getAvatar()));
                    items.add(item);
                }
                break;
                case 1: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_nick_name));
                    item.setMessage(StringUtils.nullToEmpty(currentUser.getNickName()));
                    items.add(item);
                }

                break;
                case 2: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_identity_auth));
                    item.setAuthStatus(authStatus);
                    // The row keeps both the raw status and its display text from
                    // UserItem.getAuthStatus.
                    item.setMessage(UserItem.getAuthStatus(this, authStatus));
                    items.add(item);
                }
                break;
                case 3: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_name));
                    item.setMessage(StringUtils.nullToEmpty(currentUser.getRealName()));
                    items.add(item);
                }
                break;
                case 4: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_address));
                    // Province and city are joined with no separator, each passed through
                    // nullToEmpty first.
                    item.setMessage(StringUtils.nullToEmpty(currentUser.getProvince()) + StringUtils.nullToEmpty(currentUser.getCity()));
                    items.add(item);
                }
                break;
                case 5: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_organization));
                    item.setMessage(StringUtils.nullToEmpty(currentUser.getInstitution()));
                    items.add(item);
                }
                break;
                case 6: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_title));
                    item.setMessage(StringUtils.nullToEmpty(currentUser.getPostTitle()));
                    items.add(item);
                }
                break;
                case 7: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_field));
                    item.setMessage(StringUtils.nullToEmpty(currentUser.getDepartment()));
                    items.add(item);
                }
                break;
                case 8: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_channel));
                    // The channel text is looked up from the user's acquaint id by
                    // User.getAcquaintStr.
                    item.setMessage(StringUtils.nullToEmpty(User.getAcquaintStr(this, currentUser.getAcquaintId())));
                    items.add(item);
                }
                break;
                case 9: {
                    UserItem item = new UserItem();
                    item.setTitle(ResourceUtils.getString(this, R.string.user_info_notice));
                    item.setMessage(StringUtils.nullToEmpty(currentUser.getAuthImage()));
                    items.add(item);
                }
                break;
                default:
                    break;
            }
        }
        // Notifies once after all rows are added.
        userInfoAdapter.notifyDataSetChanged();
    }
}
