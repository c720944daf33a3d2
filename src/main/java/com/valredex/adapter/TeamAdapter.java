/*
 * Backs an expandable list in which each group is a team, shown by its role name, and each child
 * is one of the team's members, shown with avatar, name, status and a menu icon. Group rows and
 * child rows each recycle through their own holder kept in the view tag. Children come from the
 * team's getList(), cast to MemberItem, and a tap on a member's menu icon passes that member to
 * the host activity.
 */
package com.valredex.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.act.MemberListAct;
import com.valredex.bean.MemberItem;
import com.valredex.bean.TeamItem;
import com.valredex.util.StringUtils;

import java.util.List;

public class TeamAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<TeamItem> teams;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getMember(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getTeam(groupPosition);
    }

    public TeamAdapter(Activity activity, List<TeamItem> teams) {
        this.activity = activity;
        this.teams = teams;
    }

    @Override
    public int getGroupCount() {
        return teams.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A team whose list is null counts as having no children, so it shows as a group with
        // nothing under it.
        return teams.get(groupPosition).getList() == null ? 0 : teams.get(groupPosition).getList().size();
    }

    public TeamItem getTeam(int index) {
        return teams.get(index);
    }

    public MemberItem getMember(int groupIndex, int childIndex) {
        // Indexes must stay within getGroupCount and getChildrenCount. Every element of the team's
        // list must be a MemberItem, or this cast throws ClassCastException.
        return (MemberItem) teams.get(groupIndex).getList().get(childIndex);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the position within their group, so members of different groups share
        // ids, and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        // Group rows are built once and then refilled on each bind; the spacer is set visible each
        // time, so a recycled row never keeps a hidden spacer.
        if (convertView == null) {
            groupHolder = new GroupViewHolder();
            convertView = View.inflate(activity, R.layout.layout_team_parent, null);
            groupHolder.roleView = convertView.findViewById(R.id.team_tv_role);
            groupHolder.spaceView = convertView.findViewById(R.id.team_v_space);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        TeamItem team = getTeam(groupPosition);

        groupHolder.roleView.setText(team.getRoleName());
        groupHolder.spaceView.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildViewHolder();
            convertView = View.inflate(activity, R.layout.layout_team_child, null);
            childHolder.logoView = convertView.findViewById(R.id.team_img_logo);
            childHolder.nameView = convertView.findViewById(R.id.team_tv_name);
            childHolder.statusView = convertView.findViewById(R.id.team_tv_status);
            childHolder.menuView = convertView.findViewById(R.id.team_img_menu);
            childHolder.lineView = convertView.findViewById(R.id.team_v_line);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // The separator line is hidden above the first member of each group and shown for the
        // rest. Both branches set it, because a recycled row may come from another position. For
        // example, the row for member 0 of group 2 may reuse the view of member 3 of group 1.
        if (childPosition == 0) {
            childHolder.lineView.setVisibility(View.GONE);
        } else {
            childHolder.lineView.setVisibility(View.VISIBLE);
        }

        final MemberItem member = getMember(groupPosition, childPosition);

        /** 姓名 */
        String name = member.getRealName();
        // A blank real name falls back to the mobile number, and a null mobile to an empty string,
        // so setText never receives null.
        if (StringUtils.isBlank(name)) {
            name = (member.getMobile() != null ? member.getMobile() : "");
        }
        childHolder.nameView.setText(name);

        /** 状态 */
        int status = member.getStatus();
        // A positive status goes to setText(int), which reads the value as a string resource id.
        // Zero or below clears the text, so a recycled row keeps no old status.
        if (status > 0) {
            childHolder.statusView.setText(status);
        } else {
            childHolder.statusView.setText("");
        }

        /** 头像 */
        // No avatar clears the image, so a reused row shows no other member's avatar.
        if (StringUtils.isNotBlank(member.getAvatar())) {
            childHolder.logoView.setImageURI(Uri.parse(member.getAvatar()));
        } else {
            childHolder.logoView.setImageURI((Uri) null);
        }

        /** 更多菜单 */
        childHolder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MemberListAct)activity).showActionDialog(member);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder{
        TextView roleView;
        View spaceView;
    }

    private class ChildViewHolder {
        SimpleDraweeView logoView;
        TextView nameView;
        TextView statusView;
        ImageView menuView;
        View lineView;

    }
}
