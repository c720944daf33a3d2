/*
 * Feeds a list of SubjectItem objects to a list widget, one row per subject showing its subject
 * number and a menu icon. Rows are recycled through a holder kept in each view's tag. A tap on the
 * menu icon hands that row's subject to the host activity if it is one of the two activity types
 * the adapter checks for.
 */
package com.valredex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.act.SubjectListAct;
import com.valredex.act.SubjectSearchAct;
import com.valredex.bean.SubjectItem;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The constructor stores the caller's list itself, so later changes to that list show up once
     * the adapter is told its data changed.
     */
    private List<SubjectItem> subjects;

    @Override
    public Object getItem(int position) {
        return getSubject(position);
    }

    public SubjectAdapter(Activity activity, List<SubjectItem> subjects) {
        this.activity = activity;
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    public SubjectItem getSubject(int index) {
        return subjects.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the subject in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, a new one is inflated and its child views are cached in a holder,
        // so later reuse skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.layout_subject_item, null);
            holder.nameView = convertView.findViewById(R.id.subject_item_name);
            holder.menuView = convertView.findViewById(R.id.subject_item_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SubjectItem subject = getSubject(position);

        holder.nameView.setText(subject.getSubjectNumber());

        // The listener is replaced on every bind, so a recycled row's menu acts on the subject now
        // shown rather than the one it was built for.
        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other host activity gets no action on tap.
                if (activity instanceof SubjectListAct) {
                    ((SubjectListAct) activity).showSubjectActions(subject);
                } else if (activity instanceof SubjectSearchAct) {
                    ((SubjectSearchAct) activity).showSubjectMenu(subject);
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        ImageView menuView;
    }

}
