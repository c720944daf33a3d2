/*
 * Holds a title, a message, an avatar and an integer authStatus for one user entry. A static
 * helper turns an authStatus code into localized text through ResourceUtils.
 */
package com.valredex.bean.result;

import android.content.Context;

import com.valredex.R;
import com.valredex.util.common.ResourceUtils;

public class UserItem {
    private String Title;
    private int authStatus;
    private String avatar;//头像
    private String message;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    /**
     * Overloads the instance getAuthStatus by taking the code as an argument, so it can be called
     * without a UserItem. Codes 0 and 1 both map to auth_un_audit. Any code outside 0 to 4, such
     * as 5 or -1, matches no case and returns the initial empty string.
     */
    public static String getAuthStatus(Context context, int authStatus){
        String string="";
        switch (authStatus){
            case 0:
                string=ResourceUtils.getString(context,R.string.auth_un_audit);
                break;
            case 1:
                string=ResourceUtils.getString(context,R.string.auth_un_audit);
                break;
            case 2:
                string=ResourceUtils.getString(context,R.string.auth_auditing);
                break;
            case 3:
                string=ResourceUtils.getString(context,R.string.auth_audited);
                break;
            case 4:
                string=ResourceUtils.getString(context,R.string.auth_reject);
                break;
        }
        return string;
    }
}
