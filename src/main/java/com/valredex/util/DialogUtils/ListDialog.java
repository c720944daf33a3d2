/*
 * Wraps a platform AlertDialog around a custom layout holding a title, a list of checkable items
 * and confirm and cancel buttons. The views are looked up in onCreate, which the platform runs
 * when the dialog is first created or shown, so the setters that touch them work only after that
 * point, for example after show(). The list height comes from a dimension resource passed to the
 * constructor, and the selected row is tracked by the supplied CheckableBaseAdapter.
 */
package com.valredex.util.DialogUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.CheckableBaseAdapter;

public class ListDialog extends android.app.AlertDialog {

    private Context context;
    private TextView titleView;
    private ListView listView;
    private Button confirmButton, cancelButton;
    private int heightRes;

    private CheckableBaseAdapter adapter;

    public ListDialog(Context context, int heightRes) {
        super(context);
        this.context = context;
        this.heightRes = heightRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_list);

        titleView = findViewById(R.id.dialog_tv_title);
        confirmButton = findViewById(R.id.dialog_btn_con);
        cancelButton = findViewById(R.id.dialog_btn_can);
        listView = findViewById(R.id.dialog_lv_list);

        //列表高度调整
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // getDimension turns the resource into pixels, so the list keeps a fixed height whatever
        // the number of rows.
        params.height = (int) context.getResources().getDimension(heightRes);
        listView.setLayoutParams(params);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Only the given listener runs on click; the dialog is not dismissed here, so the listener
     * must dismiss it when that is wanted.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
    }

    public void setAdapter(CheckableBaseAdapter adapter) {
        // A null adapter is ignored, leaving any earlier adapter in place.
        if (adapter != null) {
            this.adapter = adapter;
            listView.setAdapter(this.adapter);
        }
    }

    public void setSelectedPosition(int position) {
        // Has no effect until an adapter has been set.
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }
}
