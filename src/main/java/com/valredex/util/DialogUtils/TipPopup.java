/*
 * Shows a full-width success or error banner at the top of an activity in a PopupWindow and closes
 * it when the TipView's animation ends. Each show replaces the previous popup, registers this
 * object as the TipView's end listener and starts the animation; onAnimationEnd then dismisses the
 * popup and, when asked through the three-argument overloads, finishes the recorded activity. The
 * two-argument forms leave activity and finishOnDismiss as the last three-argument call set them.
 */
package com.valredex.util.DialogUtils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.mUI.TipView;

public class TipPopup implements TipView.OnAnimationEndListener{

    private PopupWindow popupWindow;
    private Activity activity;
    private boolean finishOnDismiss = false;

    public void showErrorTip(Activity activity, String msg){
        // If the y100 dimension is 100 pixels, the popup is 200 pixels tall and the TipView's
        // title height is 50 pixels.
        int height = (int) activity.getResources().getDimension(R.dimen.y100);
        // The popup is anchored to the first child of the activity's content view, so the activity
        // must already have a content view set.
        View parent = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_error_tips, null);
        // Each show replaces popupWindow, so onAnimationEnd dismisses only the latest popup; a tip
        // still showing is closed first and its end no longer reaches this listener.
        if (popupWindow != null) {
            ((TipView) popupWindow.getContentView().findViewById(R.id.tip_v_tips)).setAnimationEndListener(null);
            popupWindow.dismiss();
        }
        // Full screen width and twice the base dimension tall.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height * 2);
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);

        TextView desText = view.findViewById(R.id.tip_tv_text);
        desText.setText(msg);
        TipView tipView = view.findViewById(R.id.tip_v_tips);
        tipView.setTitleHeight(height / 2);
        tipView.setAnimationEndListener(this);
        tipView.startTipAnimation();
    }

    public void showSuccessTip(Activity activity, String msg){
        int height = (int) activity.getResources().getDimension(R.dimen.y100);
        View parent = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_success_tips, null);
        if (popupWindow != null) {
            ((TipView) popupWindow.getContentView().findViewById(R.id.tip_v_tips)).setAnimationEndListener(null);
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height * 2);
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);

        TextView desText = view.findViewById(R.id.tip_tv_text);
        desText.setText(msg);
        TipView tipView = view.findViewById(R.id.tip_v_tips);
        tipView.setTitleHeight(height / 2);
        tipView.setAnimationEndListener(this);
        tipView.startTipAnimation();
    }

    public void showErrorTip(Activity activity, String msg, boolean finishOnDismiss){
        this.activity = activity;
        this.finishOnDismiss = finishOnDismiss;
        // The flags are stored before showing so they are in place when the animation ends later.
        showErrorTip(activity, msg);
    }

    public void showSuccessTip(Activity activity, String msg, boolean finishOnDismiss){
        this.activity = activity;
        this.finishOnDismiss = finishOnDismiss;
        showSuccessTip(activity, msg);
    }

    @Override
    public void onAnimationEnd() {
        // Dismisses the current popup, which is the only one whose TipView is still wired to this
        // listener.
        popupWindow.dismiss();
        // Finishing happens only when a three-argument call recorded an activity and asked for it.
        if(activity != null && finishOnDismiss){ activity.finish(); }
    }
}
