/*
 * Each finished drawing is compared with the gesture stored on the local user for the saved id. A
 * mismatch shows an error and leaves the screen open for another try, with no limit on attempts.
 * On a match, the next step depends on "key_from", and the screen always finishes. Back also
 * behaves differently depending on where the screen was opened from.
 */
package com.valredex.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.bean.User;
import com.valredex.db.LocalDataDao;
import com.valredex.mUI.GestureLockView;
import com.valredex.util.AppPrefs;

/**
 * Checks the gesture password against the local user's. "key_from" 10 (app start) goes on to the
 * project list, 20 (Settings) to GestureSetAct to change it; without it (the lock after a while in
 * the background) a match returns to where the user was.
 */
public class GestureVerifyAct extends Activity implements GestureLockView.OnPatternListener {

    private int from;
    private TextView tipText;
    private GestureLockView lockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gesture);
        // Reads 0 when the extra is absent, which matches neither 10 nor 20.
        from = getIntent().getIntExtra("key_from", 0);
        ((TextView) findViewById(R.id.gesture_tv_title)).setText(R.string.gesture_verify_title);
        tipText = findViewById(R.id.gesture_tv_tip);
        tipText.setText(R.string.gesture_verify_tip);
        lockView = findViewById(R.id.gesture_lock);
        lockView.setOnPatternListener(this);
    }

    @Override
    public void onPatternDone(String pattern) {
        User user = LocalDataDao.getInstance().getUser(AppPrefs.getUserId());
        // A missing user or no stored gesture fails every attempt, because equals is called on the
        // drawn pattern and false comes back for null.
        if (user == null || !pattern.equals(user.getGesturePwd())) {
            lockView.showError();
            tipText.setText(R.string.gesture_verify_wrong);
            tipText.setTextColor(getResources().getColor(R.color.color_DF4445));
            return;
        }
        // For any other value nothing is started, so finishing alone uncovers the activity
        // underneath.
        if (from == 10) {
            startActivity(new Intent(this, ProjectListAct.class));
        } else if (from == 20) {
            startActivity(new Intent(this, GestureSetAct.class));
        }
        finish();
    }

    /**
     * From Settings Back returns there; otherwise it leaves the app through QuitAct, so the lock
     * never uncovers the screen below it.
     */
    @Override
    public void onBackPressed() {
        if (from == 20) {
            super.onBackPressed();
            return;
        }
        Intent intent = new Intent(this, QuitAct.class);
        // The clear-task flags start QuitAct in a fresh task, which removes the app's other
        // screens along with this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
