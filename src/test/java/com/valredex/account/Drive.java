/*
 * Provides static helpers that the account tests use to act on screens: the latest toast, a
 * touch-drawn pattern on the gesture grid, and a full login. logIn opens a fresh LoginAct, fills
 * it in, taps commit and waits for the expected next screen. logInWithGesture builds on logIn and
 * draw to leave a user with a saved pattern.
 */
package com.valredex.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valredex.R;
import com.valredex.act.GestureSetAct;
import com.valredex.act.LoginAct;
import com.valredex.act.ProjectListAct;

import org.robolectric.shadows.ShadowToast;

import static com.valredex.Screens.click;
import static com.valredex.Screens.open;
import static org.junit.Assert.assertTrue;
import static com.valredex.Screens.type;
import static com.valredex.Screens.awaitNext;

/** Drives the account screens in the tests: typing, taps, patterns, and a login through LoginAct. */
final class Drive {

    private Drive() {
    }



    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }


    /** Draws the pattern ("1235": points 1 to 9 row by row) in one stroke on the screen's grid. */
    static void draw(Activity activity, String pattern) {
        View grid = activity.findViewById(R.id.gesture_lock);
        // The grid is treated as 3 by 3 equal cells, so it must already be laid out; a zero width
        // fails the assertion below.
        float cell = grid.getWidth() / 3f;
        assertTrue("grid not laid out", cell > 0);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            // Worked example on a 300-pixel grid with cell 100: digit '5' gives point 4, column
            // 4%3=1 and row 4/3=1, so the touch lands at (150,150).
            int point = pattern.charAt(i) - '1';
            x = cell * (point % 3) + cell / 2;
            y = cell * (point / 3) + cell / 2;
            // The first point presses down and every later one moves, so the whole pattern is a
            // single stroke. All events carry the same time t.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last point ends the stroke and lets the grid judge the pattern.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Logs in on a fresh login screen; returns the start of the screen it goes on to. */
    static Intent logIn(String mobile, String password, Class<?> expected) throws InterruptedException {
        LoginAct login = open(LoginAct.class, new Intent());
        type(login, R.id.login_et_account, mobile);
        type(login, R.id.login_et_pwd, password);
        click(login, R.id.login_btn_commit);
        // Returns the intent that awaitNext caught, so the caller can open that screen.
        return awaitNext(login, expected);
    }

    /** Logs in as a user without a gesture and sets the pattern through GestureSetAct. */
    static void logInWithGesture(String mobile, String pattern) throws InterruptedException {
        // A user with no gesture is taken to GestureSetAct. The pattern is drawn twice because the
        // set screen asks for it again before saving.
        GestureSetAct set = open(GestureSetAct.class, logIn(mobile, "test1234", GestureSetAct.class));
        draw(set, pattern);
        draw(set, pattern);
        // The wait ends only once the saved pattern has sent the user on to the project list.
        awaitNext(set, ProjectListAct.class);
    }
}
