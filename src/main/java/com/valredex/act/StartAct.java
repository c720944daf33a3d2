/*
 * Acts as a splash screen: it waits three seconds, then routes the user and finishes. With both a
 * stored token and a user id, it opens gesture verification if the locally stored user has a
 * gesture password, and gesture setup otherwise. Without both it opens login. A launch that only
 * brings the task to the front finishes at once, and pressing back exits the process.
 */
package com.valredex.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.valredex.R;
import com.valredex.bean.User;
import com.valredex.db.LocalDataDao;
import com.valredex.util.AppPrefs;
import com.valredex.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class StartAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);

        // Activity被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // The handler runs on the thread that created it, so the routing below runs on the
            // main thread after the delay.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Below API 21 the force-not-fullscreen window flag is set before the next
                    // screen starts.
                    if (Build.VERSION.SDK_INT < 21)
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    // 是否已登录 && 是否已设置手势密码
                    String uid = AppPrefs.getUserId();
                    // Both the token and the user id must be non-blank; if either is missing, the
                    // user goes to login.
                    if (StringUtils.isNotBlank(AppPrefs.getStoken()) && StringUtils.isNotBlank(uid)) {
                        User user = LocalDataDao.getInstance().getUser(uid);
                        if (user != null && StringUtils.isNotBlank(user.getGesturePwd())) {
                            Intent gestureIntent = new Intent(StartAct.this, GestureVerifyAct.class);
                            // GestureVerifyAct gets key_from 10 to mark where it was opened from.
                            gestureIntent.putExtra("key_from", 10);
                            startActivity(gestureIntent);
                        } else {
                            startActivity(new Intent(StartAct.this, GestureSetAct.class));
                        }
                    } else {
                        Intent loginIntent = new Intent(StartAct.this, LoginAct.class);
                        startActivity(loginIntent);
                    }
                    // Finishes on every route, so back from the next screen does not return to the
                    // splash.
                    finish();
                    return false;
                }
            });
            // The delay is 3000 ms, and handleMessage runs once when it ends.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent session calls are paired here and in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A back key-down ends the whole process with System.exit rather than finishing the
            // activity, so the delayed routing never runs.
            System.exit(0);
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

}
