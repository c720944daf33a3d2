/*
 * Shows and hides two kinds of blocking progress dialog, an animated loading one and a translucent
 * one, and also shows short toasts. One shared instance holds both dialogs, and every getInstance
 * call replaces the static context that the next show or toast uses. Each show first hides its own
 * previous dialog and then builds a new one, so this manager keeps at most one of each kind on
 * screen.
 */
package com.valredex.util.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valredex.R;

/**
 * 进度对话框管理类
 */
public class ProgressDialogManager {

    private static Context callerContext;
    private static ProgressDialogManager instance = null;

    private Dialog loadingDialog;
    private Dialog transDialog;

    private AnimationDrawable animation = null;

    //单例构造器
    private ProgressDialogManager(){}

    //单例方法
    public static ProgressDialogManager getInstance(Context context){
        if(instance == null){ instance = new ProgressDialogManager(); }
        // The context is replaced on every call, so a dialog is built on whichever context called
        // getInstance last.
        callerContext = context;

        return instance;
    }

    public void showLoading(){
        this.hideLoading();

        //绑定进度对话框
        loadingDialog = new Dialog(callerContext, R.style.MyProgressDialog);
        // A touch outside does not close it, while the back key still can, since cancelable keeps
        // the Dialog default.
        loadingDialog.setCanceledOnTouchOutside(false);

        //为对话框布局绑定动画
        View v = LayoutInflater.from(callerContext).inflate(R.layout.dialog_load_progress, null);

        ImageView mImg = v.findViewById(R.id.img);
        mImg.setImageResource(R.drawable.my_progress_loading);
        animation = (AnimationDrawable)mImg.getDrawable();
        // Guarded because getDrawable can return null; looping is switched on so the frames repeat
        // until hideLoading stops them.
        if (null != animation) {
            animation.setOneShot(false);
            animation.start();
        }

        loadingDialog.setContentView(v);
        loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        loadingDialog.show();
    }

    //隐藏进度条显示
    public void hideLoading(){
        if (null != loadingDialog){
            if (loadingDialog.isShowing()){ loadingDialog.cancel(); }
        }
        // The animation is stopped even when the dialog was already closed, so a loading dialog
        // closed some other way still has its frames halted.
        if (null != animation){ animation.stop(); }
    }

    public void showTransparent(){
        this.hideTransparent();

        //绑定进度对话框
        transDialog = new Dialog(callerContext, R.style.MyTranslucentDialog);
        transDialog.setContentView(R.layout.dialog_trans_progress);
        transDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        transDialog.setCanceledOnTouchOutside(false);
        // Unlike the loading dialog, this one is explicitly made cancelable by the back key.
        transDialog.setCancelable(true);
        transDialog.show();
    }

    public void hideTransparent(){
        if(transDialog != null && transDialog.isShowing()){
            transDialog.cancel();
        }
    }

    public void showToast(String msg){ Toast.makeText(callerContext, msg, Toast.LENGTH_SHORT).show(); }

}
