/*
 * Binds ImageItem rows to a list. Each row shows a thumbnail from the local file when there is one
 * and from the small URL otherwise, with a status line chosen by the item's status code. Select
 * mode shows check icons and keeps the selection in a map keyed by item id; toggleSelection and
 * selectAll redraw the list and send the listener the current selection. Outside select mode the
 * menu icon calls CollectAct.showImageActions, so the context has to be a CollectAct.
 */
package com.valredex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.act.CollectAct;
import com.valredex.bean.ImageItem;
import com.valredex.util.StringUtils;
import com.valredex.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageItemAdapter extends BaseAdapter {

    private Context context;
    private List<ImageItem> items;
    private OnSelectionChangedListener listener;
    /**
     * Keyed by get_id(), not by position, so items that share an id count as one selection, and
     * the list sent to the listener follows HashMap order rather than list order.
     */
    private Map<Integer, ImageItem> selectedItems = new HashMap<Integer, ImageItem>();
    private boolean selectMode = false;
    private Drawable upArrowIcon;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<ImageItem> selectedImgList);
    }

    public ImageItemAdapter(Context context, List<ImageItem> items, OnSelectionChangedListener selectListener) {
        this.context = context;
        this.items = items;
        this.listener = selectListener;
        upArrowIcon = context.getResources().getDrawable(R.drawable.up_arrow);
        // setCompoundDrawables draws only drawables whose bounds are set, so the bounds are fixed
        // once here at the icon's minimum size.
        upArrowIcon.setBounds(0, 0, upArrowIcon.getMinimumWidth(), upArrowIcon.getMinimumHeight());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    public ImageItem getImageItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A fresh row gets its views looked up once and stored as the tag; a recycled row reuses
        // them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_img_item, null);
            holder.nameView = convertView.findViewById(R.id.collectItem_tv_name);
            holder.statusView = convertView.findViewById(R.id.collectItem_tv_status);
            holder.selectView = convertView.findViewById(R.id.collectItem_img_select);
            holder.thumbView = convertView.findViewById(R.id.collectItem_img_thumb);
            holder.menuView = convertView.findViewById(R.id.collectItem_img_menu);
            holder.progressBar = convertView.findViewById(R.id.collectItem_pb_loading);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem imageItem = getImageItem(position);
        // 名称
        holder.nameView.setText(imageItem.getFile_name());
        // 缩略图
        String imgLocalPath = imageItem.getFile_path();
        if (StringUtils.isNotBlank(imgLocalPath)) {
            holder.thumbView.setImageURI(Uri.parse("file://" + imgLocalPath));
        } else {
            holder.thumbView.setImageURI(Uri.parse(imageItem.getImg_small_url()));
        }

        // 是否在选择模式
        if (selectMode) {
            // The check icon depends on whether this item's id is in selectedItems.
            int itemId = imageItem.get_id();
            holder.selectView.setVisibility(View.VISIBLE);
            // 显示选定图标
            if (selectedItems.containsKey(itemId)) {
                holder.selectView.setImageResource(R.drawable.check_icon);
            } else {
                holder.selectView.setImageResource(R.drawable.uncheck_icon);
            }

        } else {
            holder.selectView.setVisibility(View.GONE);
            holder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CollectAct) context).showImageActions(imageItem);
                }
            });
        }

        // 不同状态显示
        switch (imageItem.getStatus()) {
            // Status 0: the upload arrow, then the collect time shortened from yyyy-MM-dd HH:mm:ss
            // to yy/MM/dd HH:mm, followed by the collector's name.
            case 0:
                holder.progressBar.setVisibility(View.GONE);
                holder.menuView.setVisibility(View.GONE);
                holder.statusView.setCompoundDrawables(upArrowIcon, null, null, null);
                String statusStr = DateUtils.reformatDate(imageItem.getCollect_time(), "yyyy-MM-dd HH:mm:ss", "yy/MM/dd HH:mm") + " " + imageItem.getCollect_name();

                holder.statusView.setText(statusStr);
                break;

            // Status 1: only the shortened time; the menu shows unless select mode is on.
            case 1:
                holder.progressBar.setVisibility(View.GONE);
                holder.menuView.setVisibility(View.VISIBLE);
                holder.menuView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                holder.statusView.setCompoundDrawables(null, null, null, null);
                holder.statusView.setText(DateUtils.reformatDate(imageItem.getCollect_time(), "yyyy-MM-dd HH:mm:ss", "yy/MM/dd HH:mm"));

                break;
            // Statuses 2 and 3 share one layout: a spinner, the upload arrow and the text from
            // getStatusStr.
            case 2:
            case 3:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.menuView.setVisibility(View.GONE);
                holder.statusView.setText(imageItem.getStatusStr());
                holder.statusView.setCompoundDrawables(upArrowIcon, null, null, null);
                break;
            // Status 4: getStatusStr is used as a string resource id here; its text and the
            // shortened time are formatted into collect_item_status and rendered as HTML.
            case 4:
                holder.progressBar.setVisibility(View.GONE);
                holder.menuView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                holder.statusView.setCompoundDrawables(null, null, null, null);
                String info = String.format(context.getString(R.string.collect_item_status),
                        DateUtils.reformatDate(imageItem.getCollect_time(), "yyyy-MM-dd HH:mm:ss", "yy/MM/dd HH:mm"),
                        context.getString(imageItem.getStatusStr()));
                holder.statusView.setText(Html.fromHtml(info));
                break;
        }

        return convertView;
    }

    /**
     * Adds the item by id if absent and removes it if present, then redraws and reports the whole
     * selection.
     */
    public void toggleSelection(int position) {
        ImageItem item = getImageItem(position);
        int itemId = item.get_id();

        if (selectedItems.containsKey(itemId)) {
            selectedItems.remove(itemId);
        } else {
            selectedItems.put(itemId, item);
        }

        notifyDataSetChanged();
        listener.onSelectionChanged(getSelectedItems());

    }

    /**
     * Clears the selection without redrawing; the caller has to call notifyDataSetChanged so the
     * check icons appear or disappear.
     */
    public void setSelectMode(boolean selectMode) {
        selectedItems.clear();
        this.selectMode = selectMode;
    }

    private ArrayList<ImageItem> getSelectedItems() {
        // A new list on each call, so the listener can keep it while the map changes.
        ArrayList<ImageItem> selectList = new ArrayList<ImageItem>();
        for (Map.Entry<Integer, ImageItem> item : selectedItems.entrySet()) {
            selectList.add(item.getValue());
        }
        return selectList;
    }

    /**
     * true selects every item by id; false leaves the selection empty. Both paths redraw and
     * notify the listener.
     */
    public void selectAll(boolean isSelectAll) {
        selectedItems.clear();
        if (isSelectAll) {
            for (ImageItem item: items) {
                selectedItems.put(item.get_id(), item);
            }
        }
        notifyDataSetChanged();
        listener.onSelectionChanged(getSelectedItems());
    }

    private static class ViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView menuView;
        ImageView selectView;
        SimpleDraweeView thumbView;
        ProgressBar progressBar;
    }
}
