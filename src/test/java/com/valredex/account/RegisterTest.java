/*
 * Drives registration against the test server. The phone step sends an SMS code, shows the number
 * and starts a countdown that ends in a resend link. Then a wrong code is refused, and the right
 * one creates the account and opens GestureSetAct. A second test checks that each blank field is
 * refused in order, that a registered number keeps the first step open, and that each agreement
 * link opens WebX5Act with its own title.
 */
package com.valredex.account;

import android.content.Intent;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.GestureSetAct;
import com.valredex.act.LoginAct;
import com.valredex.act.RegisterAct;
import com.valredex.act.WebX5Act;
import com.valredex.db.LocalDataDao;
import com.valredex.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.Screens.click;
import static com.valredex.Screens.next;
import static com.valredex.account.Drive.toast;
import static com.valredex.Screens.type;
import static com.valredex.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valredex.Screens.text;

/** Register from the login screen: SMS code, countdown, the account, then the gesture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends Screens.ServerTest {

    /**
     * This number is not registered with the server beforehand, so the flow can create the
     * account.
     */
    private static final String MOBILE = "13900000009";


    @Test
    public void registerWithSmsCodeThenSetGesture() throws Exception {
        LoginAct login = open(LoginAct.class, new Intent());
        click(login, R.id.login_tv_register);
        RegisterAct register = open(RegisterAct.class, awaitNext(login, RegisterAct.class));
        type(register, R.id.register_et_phone, MOBILE);
        click(register, R.id.register_btn_next);
        assertTrue(Screens.await(() -> visible(register, R.id.register_layout_next)));
        // The sent-to line names the number the code went to.
        assertTrue(text(register, R.id.register_tv_sendDesc).contains(MOBILE));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two seconds the countdown reads two digits starting with 5 and then "s", as in
        // "58s".
        assertTrue(text(register, R.id.register_tv_sendMsg).matches("5\\ds"));
        // the countdown ends with a resend link
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(register.getString(R.string.msg_code_reSend), text(register, R.id.register_tv_sendMsg));

        // Picks whichever of the two codes differs from the one the server sent, so this code is
        // certainly wrong.
        type(register, R.id.register_et_msgCode, "000000".equals(server.lastCode(MOBILE)) ? "111111" : "000000");
        type(register, R.id.register_et_nickName, "Nina");
        type(register, R.id.register_et_pwd, "secret99");
        // The show-password toggle switches the field to plain text with no password masking.
        click(register, R.id.register_img_showPwd);
        EditText pwd = register.findViewById(R.id.register_et_pwd);
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType() & InputType.TYPE_MASK_CLASS);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(register, R.id.register_btn_commit);
        // A wrong code is refused by the server, so the test waits for its toast instead of
        // asserting at once.
        assertTrue(Screens.await(() -> "Wrong SMS code".equals(toast())));

        type(register, R.id.register_et_msgCode, server.lastCode(MOBILE));
        click(register, R.id.register_btn_commit);
        awaitNext(register, GestureSetAct.class);
        assertTrue(register.isFinishing());
        // The id is the one the server gave the new account, and it must match both AppPrefs and
        // the local record.
        String id = server.user(MOBILE).id;
        assertEquals(id, AppPrefs.getUserId());
        assertEquals(MOBILE, LocalDataDao.getInstance().getUser(id).getMobile());
    }

    @Test
    public void invalidInputRegisteredPhoneAndAgreementLinks() throws Exception {
        RegisterAct register = open(RegisterAct.class, new Intent());
        // Seven digits are refused on the phone before any request.
        type(register, R.id.register_et_phone, "1380000");
        click(register, R.id.register_btn_next);
        assertEquals(register.getString(R.string.login_str_input_phone), toast());
        type(register, R.id.register_et_phone, "13800000001");
        click(register, R.id.register_btn_next);
        // An existing number is refused by the server, and the first step stays visible.
        assertTrue(Screens.await(() -> "This mobile number is already registered".equals(toast())));
        assertTrue(visible(register, R.id.register_layout_first));

        type(register, R.id.register_et_phone, MOBILE);
        click(register, R.id.register_btn_next);
        assertTrue(Screens.await(() -> visible(register, R.id.register_layout_next)));
        // With the code, nickname and password all blank, commit is refused for the first blank
        // field in that order.
        click(register, R.id.register_btn_commit);
        assertEquals(register.getString(R.string.register_str_input_msgCode), toast());
        type(register, R.id.register_et_msgCode, server.lastCode(MOBILE));
        click(register, R.id.register_btn_commit);
        assertEquals(register.getString(R.string.register_str_input_nickName), toast());
        type(register, R.id.register_et_nickName, "Nina");
        click(register, R.id.register_btn_commit);
        assertEquals(register.getString(R.string.login_str_input_pwd), toast());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After advancing 500 ms, the server still has no user for this number, so no register
        // request went through.
        assertNull(server.user(MOBILE));

        TextView agreement = register.findViewById(R.id.register_tv_agreement);
        Spanned line = (Spanned) agreement.getText();
        // Every clickable span in the agreement line is tapped in turn.
        for (ClickableSpan span : line.getSpans(0, line.length(), ClickableSpan.class)) {
            span.onClick(agreement);
        }
        Set<String> titles = new HashSet<>();
        // Each tap starts one WebX5Act. The titles are gathered into a set, so the check holds
        // whichever order they came in.
        titles.add(awaitNext(register, WebX5Act.class).getStringExtra(WebX5Act.EXTRA_WEB_TITLE));
        titles.add(awaitNext(register, WebX5Act.class).getStringExtra(WebX5Act.EXTRA_WEB_TITLE));
        assertEquals(new HashSet<>(Arrays.asList("Terms", "Data")), titles);
        // No third screen was started.
        assertNull(next(register));
    }
}
