/*
 * Tests login as it starts from the splash. A first login goes on to GestureSetAct. Once a gesture
 * is saved, logins go straight to the project list. A start with a session opens GestureVerifyAct
 * with key_from 10. Blank or invalid input is refused on the phone before any request. A refused
 * password brings up a captcha, which must be sent with the next login. A final test covers the
 * tip popup timing when the choreographer is paused. startApp builds StartAct, runs its delay and
 * returns the intent it started.
 */
package com.valredex.account;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.GestureSetAct;
import com.valredex.act.GestureVerifyAct;
import com.valredex.act.LoginAct;
import com.valredex.act.ProjectListAct;
import com.valredex.act.StartAct;
import com.valredex.db.LocalDataDao;
import com.valredex.util.AppPrefs;
import com.valredex.util.DialogUtils.TipPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.Screens.click;
import static com.valredex.account.Drive.draw;
import static com.valredex.account.Drive.toast;
import static com.valredex.Screens.type;
import static com.valredex.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in from the app's start, the captcha after a refused login, and a start with a session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends Screens.ServerTest {

    /**
     * Builds the splash, advances the looper 3000 ms past its delay, and waits for the expected
     * screen's intent.
     */
    private static Intent startApp(Class<?> expected) throws InterruptedException {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        return awaitNext(start, expected);
    }

    @Test
    public void startLogInThenSetGesture() throws Exception {
        LoginAct login = open(LoginAct.class, startApp(LoginAct.class));
        type(login, R.id.login_et_account, "13800000001");
        type(login, R.id.login_et_pwd, "test1234");
        click(login, R.id.login_btn_commit);
        GestureSetAct set = open(GestureSetAct.class, awaitNext(login, GestureSetAct.class));
        // A successful login stores the user id and the account in AppPrefs, and the mobile in the
        // local user record.
        assertEquals("1", AppPrefs.getUserId());
        assertEquals("13800000001", AppPrefs.getUserAccount());
        assertEquals("13800000001", LocalDataDao.getInstance().getUser("1").getMobile());

        draw(set, "1478");
        draw(set, "1478");
        Intent projects = awaitNext(set, ProjectListAct.class);
        // The project list starts with a cleared task, so Back cannot return to the gesture
        // screens.
        assertTrue((projects.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The matched pattern is saved to the local record of user "1".
        assertEquals("1478", LocalDataDao.getInstance().getUser("1").getGesturePwd());

        // with a saved gesture the next login goes straight to the projects
        Drive.logIn("13800000001", "test1234", ProjectListAct.class);
    }

    @Test
    public void startWithSessionVerifiesGesture() throws Exception {
        // This login leaves a session but no gesture, so the next start asks to set one.
        Drive.logIn("13800000001", "test1234", GestureSetAct.class);
        // logged in without a gesture: the start asks for one
        GestureSetAct set = open(GestureSetAct.class, startApp(GestureSetAct.class));
        draw(set, "2589");
        draw(set, "2589");
        awaitNext(set, ProjectListAct.class);

        Intent verify = startApp(GestureVerifyAct.class);
        // key_from 10 marks the splash as the verify screen's caller. On a match, that caller goes
        // on to the project list.
        assertEquals(10, verify.getIntExtra("key_from", 0));
        GestureVerifyAct lock = open(GestureVerifyAct.class, verify);
        draw(lock, "2589");
        awaitNext(lock, ProjectListAct.class);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void blankOrInvalidInputIsRefusedOnScreen() throws Exception {
        LoginAct login = open(LoginAct.class, new Intent());
        // Nothing is typed yet, so commit asks for the phone.
        click(login, R.id.login_btn_commit);
        assertEquals(login.getString(R.string.login_str_input_phone), toast());
        // "12345" is too short to pass as a phone and gets the same message.
        type(login, R.id.login_et_account, "12345");
        click(login, R.id.login_btn_commit);
        assertEquals(login.getString(R.string.login_str_input_phone), toast());
        type(login, R.id.login_et_account, "13800000001");
        click(login, R.id.login_btn_commit);
        assertEquals(login.getString(R.string.login_str_input_pwd), toast());
        // After advancing 500 ms, no screen was started and the server recorded no failed login,
        // so every refusal happened before any request.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(Screens.next(login));
        assertTrue(server.state().failedLogins.isEmpty());
    }

    @Test
    public void wrongPasswordShowsCaptchaSentWithNextLogin() throws Exception {
        LoginAct login = open(LoginAct.class, new Intent());
        // The captcha row stays hidden until a login is refused.
        assertFalse(visible(login, R.id.login_layout_imgCode));
        type(login, R.id.login_et_account, "13800000001");
        type(login, R.id.login_et_pwd, "wrong");
        click(login, R.id.login_btn_commit);
        ImageView image = login.findViewById(R.id.login_img_code);
        assertTrue(Screens.await(() -> image.getDrawable() instanceof BitmapDrawable));
        assertTrue(visible(login, R.id.login_layout_imgCode));
        // The refused login left exactly one captcha on the server.
        assertEquals(1, server.state().captchas.size());

        // tapping the image draws a new captcha under a new key, the one sent with the next login
        java.util.Set<String> first = new java.util.HashSet<>(server.state().captchas.keySet());
        click(login, R.id.login_img_code);
        // Tapping the image asks for a new captcha, so the server now holds two keys.
        assertTrue(Screens.await(() -> server.state().captchas.size() == 2));

        // The captcha field is empty, so commit is refused with the image-code message.
        click(login, R.id.login_btn_commit);
        assertEquals(login.getString(R.string.login_str_input_imgCode), toast());

        String shown = null;
        // The code kept is the one under the key not in first, which is the captcha the tap drew.
        for (String key : server.state().captchas.keySet()) {
            shown = first.contains(key) ? shown : server.captchaCode(key);
        }
        assertNotNull(shown);
        type(login, R.id.login_et_pwd, "test1234");
        type(login, R.id.login_et_imgCode, shown);
        click(login, R.id.login_btn_commit);
        // The correct password and the current captcha together let the login go through.
        awaitNext(login, GestureSetAct.class);
    }

    @Test
    public void secondTipReplacesTheFirst() throws Exception {
        LoginAct act = open(LoginAct.class, new Intent());
        // frames only as the clock moves, so a tip takes its time
        ShadowChoreographer.setPaused(true);
        TipPopup tips = new TipPopup();
        ShadowApplication app = Shadows.shadowOf(act.getApplication());
        tips.showErrorTip(act, "first");
        PopupWindow first = app.getLatestPopupWindow();
        View tip = first.getContentView().findViewById(R.id.tip_v_tips);
        boolean in = false;
        // Steps 100 ms at a time, at most 100 times, until the tip has been fully in, with alpha 1
        // and no offset, and has then started moving out.
        for (int i = 0; i < 100 && !(in && tip.getTranslationY() != 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            in |= tip.getAlpha() == 1 && tip.getTranslationY() == 0;
        }
        // the first tip slides out: the second one replaces it and outlives its end
        tips.showErrorTip(act, "second");
        PopupWindow second = app.getLatestPopupWindow();
        // Showing a second tip while the first slides out dismisses the first one.
        assertFalse(first.isShowing());
        // The second tip is still showing one second later, past the point where the first would
        // have ended.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(second.isShowing());
        // The loop waits up to ten seconds more for the second tip to dismiss itself.
        for (int i = 0; i < 100 && second.isShowing(); i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(second.isShowing());
    }
}
