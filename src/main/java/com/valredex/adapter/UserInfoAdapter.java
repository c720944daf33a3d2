/*
 * Shows a user's profile as a fixed-layout list of UserItem rows. Row 0 is a header with title and
 * avatar, rows 1 to 8 are title and message rows, and rows from 9 on show a title with an image
 * loaded from the message field. Every getView call inflates and fills the row anew, so no
 * recycled view is reused. Row 2 is special: depending on its auth status it becomes a tappable
 * entry that opens one of two activities for result with request code 1, or it is disabled.
 */
package com.valredex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.act.AuthDatumOneAct;
import com.valredex.act.AuthDatumStatusAct;
import com.valredex.bean.result.UserItem;
import com.valredex.util.StringUtils;
import com.valredex.util.common.ResourceUtils;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_SPARE = 2;
    private static final int VIEW_TYPE_BASE = 1;
    private static final int VIEW_TYPE_CERT = 2;
    /**
     * The list widget accepts view types only in the range 0 to this count minus one;
     * getItemViewType returns 0, 1 or 2.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_TYPE_HEAD = 0;

    private Context context;
    private Activity activity;
    private List<UserItem> users;


    /**
     * A null list makes the constructor return at once with every field unset, and getCount then
     * throws NullPointerException, so callers must pass a non-null list.
     */
    public UserInfoAdapter(Context context, List<UserItem> users) {
        if (users == null) {
            return;
        }
        this.context = context;
        // The context must be an Activity, or this cast throws; the activity is needed to start
        // screens for a result.
        this.activity = (Activity) context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on position alone, never on the item's content. For example, position 5
        // gives a base row and position 9 a cert row, so the list's order must match this layout.
        if(position == 0) {
            return VIEW_TYPE_HEAD;
        } else if (position < 9) {
            return VIEW_TYPE_BASE;
        } else {
            return VIEW_TYPE_CERT;
        }
    }

    //绑定数据
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        final UserItem user = users.get(position);

        // Rows are bound only where they are built below, so a recycled row kept the data of the row
        // it was built for: each row (at most ten) is built anew.
        convertView = null;
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_HEAD:
                    HeadViewHolder headHolder = new HeadViewHolder();
                    convertView = View.inflate(context, R.layout.item_user_head_pic,null);
                    headHolder.titleView = convertView.findViewById(R.id.item_tv_head_pic);
                    headHolder.avatarView = convertView.findViewById(R.id.item_iv_head_pic);
                    headHolder.titleView.setText(user.getTitle());
                    // A blank avatar shows the default drawable as background instead of loading
                    // an image from a URI.
                    if (StringUtils.isBlank(user.getAvatar())) {
                        headHolder.avatarView.setBackgroundResource(R.drawable.set_avatar);
                    } else {
                        Uri uri = Uri.parse(user.getAvatar());
                        headHolder.avatarView.setImageURI(uri);
                    }

                    convertView.setTag(headHolder);
                    break;
                case VIEW_TYPE_BASE:
                    BaseViewHolder baseHolder = new BaseViewHolder();
                    convertView = View.inflate(context, R.layout.item_user_base_example,null);
                    baseHolder.dividerView = convertView.findViewById(R.id.item_view_line);
                    baseHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                    baseHolder.titleView = convertView.findViewById(R.id.item_title);
                    baseHolder.messageView = convertView.findViewById(R.id.item_message);
                    baseHolder.lineView = convertView.findViewById(R.id.item_line);

                    // Only row 2 reacts to the auth status. Status 2 or 4 enables the row with a
                    // disclosure arrow and red text and opens AuthDatumStatusAct with the status.
                    // Status 0 or 1 adds the arrow in grey text and opens AuthDatumOneAct. Any
                    // other status drops the arrow and disables the row. Both the line and the
                    // divider are hidden here in every case.
                    if (position == 2) {
                        baseHolder.lineView.setVisibility(View.GONE);
                        baseHolder.dividerView.setVisibility(View.GONE);

                        if (user.getAuthStatus() == 2
                                || user.getAuthStatus() == 4) {
                            baseHolder.itemLayout.setEnabled(true);
                            Drawable rightDrawable = ResourceUtils.getDrawable(context, R.drawable.set_disclosure);
                            // setCompoundDrawables draws a drawable only within bounds already set
                            // on it, so they are sized to its minimum width and height first.
                            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                            baseHolder.messageView.setCompoundDrawables(null, null, rightDrawable, null);
                            baseHolder.messageView.setTextColor(ResourceUtils.getColor(context, R.color.actionsheet_red));
                            baseHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, AuthDatumStatusAct.class);
                                    intent.putExtra("auth_status", user.getAuthStatus());
                                    // Both tappable cases use request code 1, so the host's
                                    // onActivityResult cannot tell the two screens apart by that
                                    // code alone.
                                    activity.startActivityForResult(intent, 1);
                                }
                            });
                        } else if (user.getAuthStatus() == 0
                                || user.getAuthStatus() == 1) {
                            Drawable rightDrawable = ResourceUtils.getDrawable(context, R.drawable.set_disclosure);
                            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                            baseHolder.messageView.setCompoundDrawables(null, null, rightDrawable, null);
                            baseHolder.messageView.setTextColor(ResourceUtils.getColor(context, R.color.color_8E8E93));
                            baseHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activity.startActivityForResult(new Intent(context, AuthDatumOneAct.class), 1);
                                }
                            });
                        } else {
                            baseHolder.messageView.setCompoundDrawables(null, null, null, null);
                            baseHolder.itemLayout.setEnabled(false);
                        }
                    }else{
                        // Row 3 shows both the line and the divider. The other base rows show only
                        // the line and have no arrow. Every base row except row 2 is disabled, so
                        // only row 2 can respond to taps.
                        if(position == 3) {
                            baseHolder.lineView.setVisibility(View.VISIBLE);
                            baseHolder.dividerView.setVisibility(View.VISIBLE);
                        }else{
                            baseHolder.lineView.setVisibility(View.VISIBLE);
                            baseHolder.dividerView.setVisibility(View.GONE);
                            baseHolder.messageView.setCompoundDrawables(null, null, null, null);
                        }
                        baseHolder.itemLayout.setEnabled(false);
                    }


                    baseHolder.titleView.setText(user.getTitle());
                    // A null message becomes empty text rather than being passed to setText.
                    baseHolder.messageView.setText(user.getMessage() == null ? "" : user.getMessage());

                    convertView.setTag(baseHolder);
                    break;
                case VIEW_TYPE_CERT:
                    CertViewHolder certHolder = new CertViewHolder();
                    convertView = View.inflate(context, R.layout.item_user_certificate,null);
                    certHolder.titleView = convertView.findViewById(R.id.item_title);
                    certHolder.noticeView = convertView.findViewById(R.id.item_notice);
                    certHolder.titleView.setText(user.getTitle());
                    // For certificate rows the message field holds the image URI. A blank one
                    // leaves the image view as it was inflated, with no image loaded.
                    if (StringUtils.isNotBlank(user.getMessage())) {
                        certHolder.noticeView.setImageURI(Uri.parse(user.getMessage()));
                    }
                    convertView.setTag(certHolder);
                    break;
            }
        } else {
            switch (type) {
                case VIEW_TYPE_HEAD:
                    HeadViewHolder head = (HeadViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_BASE:
                    BaseViewHolder base = (BaseViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_CERT:
                    CertViewHolder cert = (CertViewHolder) convertView.getTag();
                    break;
            }
        }

        return convertView;
    }

    private class HeadViewHolder {
        private TextView titleView;
        private SimpleDraweeView avatarView;
    }

    private class BaseViewHolder {
        private TextView titleView;
        private TextView messageView;
        private View lineView;
        private View dividerView;
        private LinearLayout itemLayout;
    }

    private class CertViewHolder {
        private TextView titleView;
        private SimpleDraweeView noticeView;
    }

}
