/*
 * Drives the change-password screen against the test server from Screens.ServerTest, either
 * reached through the settings row or opened with a bare Intent. The first test checks that
 * Complete stays disabled while the repeat field is empty, then that a valid change shows its
 * toast, sends the user to login, clears the stored sid, updates the server's password and lets a
 * fresh login succeed with it. The second test checks that each refusal shows its toast, keeps the
 * screen open and leaves the server's password unchanged.
 */
package com.valredex.settings;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.LoginAct;
import com.valredex.act.ModifyPasswordAct;
import com.valredex.act.SettingAct;
import com.valredex.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valredex.Screens.logIn;
import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.settings.Profile.awaitToast;
import static com.valredex.Screens.click;
import static com.valredex.settings.Profile.settings;
import static com.valredex.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → change password: Complete only with three fields, refusals, login with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest extends Screens.ServerTest {

    /**
     * Fills the current, new and repeat fields in that order. The tests pass an empty repeat to
     * keep Complete disabled, and a different repeat to get the mismatch refusal.
     */
    private static void fill(ModifyPasswordAct act, String current, String fresh, String again) {
        type(act, R.id.modify_edt_current_pass, current);
        type(act, R.id.modify_edt_new_pass, fresh);
        type(act, R.id.modify_edt_reset_pass, again);
    }

    @Test
    public void changeThenLogInWithTheNewPassword() throws Exception {
        logIn("13800000001");
        SettingAct settings = settings();
        click(settings, R.id.setting_layout_pwd);
        // awaitNext hands back the Intent the settings screen started, so the password screen is
        // built from the extras settings actually sent.
        ModifyPasswordAct act = open(ModifyPasswordAct.class, awaitNext(settings, ModifyPasswordAct.class));
        fill(act, "test1234", "newpass99", "");
        assertFalse(act.findViewById(R.id.modify_tv_complete).isEnabled());

        fill(act, "test1234", "newpass99", "newpass99");
        click(act, R.id.modify_tv_complete);
        assertTrue(awaitToast("Password changed, please log in again"));
        // The success path must finish the password screen and empty the sid, while the server now
        // holds the new password.
        awaitNext(act, LoginAct.class);
        assertTrue(act.isFinishing());
        assertEquals("", AppPrefs.getSid());
        assertEquals("newpass99", server.user("13800000001").password);

        LoginAct login = open(LoginAct.class, new android.content.Intent());
        type(login, R.id.login_et_account, "13800000001");
        type(login, R.id.login_et_pwd, "newpass99");
        click(login, R.id.login_btn_commit);
        // Success is judged only by a non-empty sid appearing again, polled with Screens.await.
        assertTrue(Screens.await(() -> !AppPrefs.getSid().isEmpty()));
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        logIn("13800000001");
        ModifyPasswordAct act = open(ModifyPasswordAct.class, new android.content.Intent());
        // The new and repeat values match here, so the only refusal can come from the wrong
        // current password.
        fill(act, "wrong-one", "newpass99", "newpass99");
        click(act, R.id.modify_tv_complete);
        assertTrue(awaitToast("The current password is wrong"));

        // Now the current password is right but the repeat differs; after both refusals the screen
        // is still open and the server keeps the original password.
        fill(act, "test1234", "newpass99", "other");
        click(act, R.id.modify_tv_complete);
        assertTrue(awaitToast("The two passwords do not match"));
        assertFalse(act.isFinishing());
        assertEquals("test1234", server.user("13800000001").password);
    }
}
