/*
 * Checks that the splash sends a user without a session to the login screen, and that the login
 * screen fills in the account saved beforehand. The account is written to AppPrefs before the
 * splash runs. The looper is then advanced past the splash's delay. Finally, LoginAct is built
 * from the intent the splash started.
 */
package com.valredex;

import android.content.Intent;
import android.widget.EditText;

import com.valredex.act.LoginAct;
import com.valredex.act.StartAct;
import com.valredex.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Start the app: the splash routes a user with no session to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashRoutesToLoginWithSavedAccount() {
        // Saved before the splash is built, so the login screen finds it when it sets up.
        AppPrefs.setUserAccount("13800000001");
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // The splash routes only after a delay, so the looper is advanced 3000 ms before the
        // started intent is read.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(start).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent, so the login screen sees exactly what the splash
        // passed.
        LoginAct login = Robolectric.buildActivity(LoginAct.class, next).setup().get();
        EditText account = login.findViewById(R.id.login_et_account);
        assertEquals("13800000001", account.getText().toString());
    }
}
