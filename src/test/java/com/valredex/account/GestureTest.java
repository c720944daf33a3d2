/*
 * Tests the gesture screens. GestureSetAct must refuse a short pattern and a second drawing that
 * does not match, and must then start over. GestureVerifyAct must refuse a wrong pattern and act
 * according to its caller. The key_from extra picks the caller: 20 is Settings and no extra is the
 * lock. A match from Settings goes on to GestureSetAct and Back only finishes. On the lock, Back
 * starts QuitAct with a cleared task and a match just finishes.
 */
package com.valredex.account;

import android.content.Intent;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.GestureSetAct;
import com.valredex.act.GestureVerifyAct;
import com.valredex.act.QuitAct;
import com.valredex.db.LocalDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.account.Drive.draw;
import static com.valredex.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The gesture screens' refusals and the verify screen's three callers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureTest extends Screens.ServerTest {

    /**
     * Reads the status line that every gesture screen updates after each stroke.
     */
    private static String tip(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.gesture_tv_tip)).getText().toString();
    }

    @Test
    public void setRefusesShortPatternAndMismatch() throws Exception {
        GestureSetAct set = open(GestureSetAct.class,
                Drive.logIn("13800000001", "test1234", GestureSetAct.class));
        // Three points are refused as too short and do not count as a first drawing.
        draw(set, "123");
        assertEquals(set.getString(R.string.gesture_str_short), tip(set));
        draw(set, "1235");
        assertEquals(set.getString(R.string.gesture_set_again), tip(set));
        draw(set, "1236");
        assertEquals(set.getString(R.string.gesture_set_mismatch), tip(set));
        // Running the queued main-looper work lets the reset after a mismatch happen before the
        // next stroke.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // a mismatch starts over: the next drawing is a new first one
        draw(set, "1236");
        assertEquals(set.getString(R.string.gesture_set_again), tip(set));
        // Nothing was started, and no pattern was stored for user "1".
        assertNull(next(set));
        assertEquals(null, LocalDataDao.getInstance().getUser("1").getGesturePwd());
    }

    @Test
    public void verifyRefusesWrongPatternThenFollowsItsCaller() throws Exception {
        // The user first needs a saved pattern "7415" for the verify screen to check against.
        Drive.logInWithGesture("13800000001", "7415");

        // from Settings: a match goes on to change the gesture; Back returns to Settings
        Intent fromSettings = new Intent().putExtra("key_from", 20);
        GestureVerifyAct verify = open(GestureVerifyAct.class, fromSettings);
        draw(verify, "7412");
        assertEquals(verify.getString(R.string.gesture_verify_wrong), tip(verify));
        assertFalse(verify.isFinishing());
        draw(verify, "7415");
        awaitNext(verify, GestureSetAct.class);
        assertTrue(verify.isFinishing());
        // A new screen is opened because the first one finished after its match.
        verify = open(GestureVerifyAct.class, fromSettings);
        verify.onBackPressed();
        assertNull(next(verify));
        assertTrue(verify.isFinishing());

        // the lock after the background: a match uncovers the screen below; Back leaves the app
        GestureVerifyAct lock = open(GestureVerifyAct.class, new Intent());
        lock.onBackPressed();
        Intent quit = awaitNext(lock, QuitAct.class);
        // QuitAct is started with a cleared task, so leaving removes the app's screens.
        assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        draw(lock, "7415");
        // On the lock, a match starts nothing and only finishes, uncovering the screen below.
        assertNull(next(lock));
        assertTrue(lock.isFinishing());
    }
}
