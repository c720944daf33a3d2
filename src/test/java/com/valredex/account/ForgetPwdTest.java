/*
 * Drives the forgotten-password flow from the login screen against the test server. First a wrong
 * picture code is refused and the picture is replaced. Next the SMS step opens, and the new
 * password must be entered twice and match. Last, the screen finishes with RESULT_OK. The login
 * screen then clears its fields, and the new password logs in.
 */
package com.valredex.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.ForgetPwdAct;
import com.valredex.act.GestureSetAct;
import com.valredex.act.LoginAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.Screens.click;
import static com.valredex.account.Drive.toast;
import static com.valredex.Screens.type;
import static com.valredex.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The forgotten password from the login screen, and the new password then logging in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgetPwdTest extends Screens.ServerTest {

    /**
     * Shared by the reset and the later login, so the password being changed is this account's.
     */
    private static final String MOBILE = "13800000002";

    /** Waits for a captcha image the server has not been seen to draw before; returns its code. */
    private String awaitCaptcha(ForgetPwdAct act, Set<String> seen) throws InterruptedException {
        ImageView image = act.findViewById(R.id.forgetPwd_img_code);
        // The wait ends only when the image holds a bitmap and the server holds at least one
        // captcha key not yet in seen.
        assertTrue(Screens.await(() -> image.getDrawable() instanceof BitmapDrawable
                && !seen.containsAll(server.state().captchas.keySet())));
        String code = null;
        // Every key is added to seen. code takes the server's code only for keys that are new, so
        // it ends as the code of the last new key and earlier keys are skipped next time.
        for (String key : server.state().captchas.keySet()) {
            code = seen.add(key) ? server.captchaCode(key) : code;
        }
        return code;
    }

    @Test
    public void resetWithCaptchaAndSmsCodeThenLogIn() throws Exception {
        LoginAct login = open(LoginAct.class, new Intent());
        type(login, R.id.login_et_account, MOBILE);
        type(login, R.id.login_et_pwd, "test1234");
        click(login, R.id.login_tv_forgetPwd);
        Intent forgetIntent = awaitNext(login, ForgetPwdAct.class);
        ForgetPwdAct forget = open(ForgetPwdAct.class, forgetIntent);
        Set<String> seen = new HashSet<>();
        String captcha = awaitCaptcha(forget, seen);

        type(forget, R.id.forgetPwd_et_phone, MOBILE);
        // Appending "X" makes the entered code certainly differ from the drawn one.
        type(forget, R.id.forgetPwd_et_imgCode, captcha + "X");
        click(forget, R.id.forgetPwd_btn_next);
        // a wrong picture code is refused and a new picture drawn
        String fresh = awaitCaptcha(forget, seen);
        assertEquals("Wrong image code", toast());

        type(forget, R.id.forgetPwd_et_imgCode, fresh);
        click(forget, R.id.forgetPwd_btn_next);
        assertTrue(Screens.await(() -> visible(forget, R.id.forgetPwd_layout_next)));
        // The SMS code is read from the server's record of the last code sent to this mobile.
        type(forget, R.id.forgetPwd_et_msgCode, server.lastCode(MOBILE));
        type(forget, R.id.forgetPwd_et_pwd, "newpass7");
        click(forget, R.id.forgetPwd_btn_commit);
        // With the confirmation field still empty, commit is refused with the confirm message.
        assertEquals(forget.getString(R.string.forgetPwd_str_confirm), toast());
        type(forget, R.id.forgetPwd_et_rePwd, "newpass8");
        click(forget, R.id.forgetPwd_btn_commit);
        // A different confirmation gets the compare message and leaves the screen open.
        assertEquals(forget.getString(R.string.forgetPwd_str_compare), toast());
        assertFalse(forget.isFinishing());

        type(forget, R.id.forgetPwd_et_rePwd, "newpass7");
        click(forget, R.id.forgetPwd_btn_commit);
        assertTrue(Screens.await(forget::isFinishing));
        ShadowActivity shadow = Shadows.shadowOf(forget);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // the login screen clears its fields, and the new password logs in
        Shadows.shadowOf(login).receiveResult(forgetIntent, shadow.getResultCode(), null);
        assertEquals("", ((EditText) login.findViewById(R.id.login_et_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.login_et_pwd)).getText().toString());
        // The account has no gesture yet, so logging in with the new password leads to
        // GestureSetAct.
        Drive.logIn(MOBILE, "newpass7", GestureSetAct.class);
    }
}
