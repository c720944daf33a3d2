/*
 * Works as a two-pass check on firstPattern: the first acceptable drawing is held, and the second
 * must equal it. A drawing that is too short is refused without changing that state. On a match,
 * the pattern is written onto the local user record for the saved user id.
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
 * Sets the gesture password: the pattern is drawn twice, and a match is saved on the local user
 * before the project list opens in a new task (so Back does not return to login).
 */
public class GestureSetAct extends Activity implements GestureLockView.OnPatternListener {

    /** The shortest pattern accepted, in points. */
    static final int MIN_POINTS = 4;

    private TextView tipText;
    private GestureLockView lockView;
    /** The first drawing, waiting to be confirmed; null before it. */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gesture);
        ((TextView) findViewById(R.id.gesture_tv_title)).setText(R.string.gesture_set_title);
        tipText = findViewById(R.id.gesture_tv_tip);
        lockView = findViewById(R.id.gesture_lock);
        lockView.setOnPatternListener(this);
        showTip(R.string.gesture_set_tip, false);
    }

    @Override
    public void onPatternDone(String pattern) {
        // The pattern length is taken as the point count. With MIN_POINTS at 4, a three-character
        // pattern is refused on either pass, and firstPattern is left unchanged.
        if (pattern.length() < MIN_POINTS) {
            lockView.showError();
            showTip(R.string.gesture_str_short, true);
            return;
        }
        if (firstPattern == null) {
            firstPattern = pattern;
            // Clears the drawing so the confirming pass starts blank.
            lockView.clearPattern();
            showTip(R.string.gesture_set_again, false);
            return;
        }
        if (!firstPattern.equals(pattern)) {
            // A mismatch starts over from the first drawing.
            firstPattern = null;
            lockView.showError();
            showTip(R.string.gesture_set_mismatch, true);
            return;
        }
        // The record is keyed by the id from AppPrefs, which is the same key GestureVerifyAct
        // reads.
        String uid = AppPrefs.getUserId();
        User user = LocalDataDao.getInstance().getUser(uid);
        // If no user is stored, a new one is created with just the id, so the gesture is saved
        // anyway.
        if (user == null) {
            user = new User();
            user.setId(uid);
        }
        user.setGesturePwd(pattern);
        LocalDataDao.getInstance().saveUser(user);
        Intent intent = new Intent(this, ProjectListAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showTip(int textId, boolean error) {
        tipText.setText(textId);
        // Red for errors and the secondary text colour for prompts.
        tipText.setTextColor(getResources().getColor(error ? R.color.color_DF4445 : R.color.core_text_secondary));
    }
}
