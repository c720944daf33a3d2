/*
 * Walks through identity verification started from the settings screen: step one gathers identity,
 * region, institution, text fields and channel, then hands them to step two as extras; step two
 * takes the certificate photo and submits it. Each screen is opened by hand from the intent its
 * parent started, and results go back up the chain settings, step one, step two through result(),
 * so a child has to finish before its parent gets the result. The helpers edit, fillStepOne and
 * startStepOne each return or pass on the intent the next screen needs. The server's user record
 * shows the submitted values and the new state.
 */
package com.valredex.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.AuthDatumOneAct;
import com.valredex.act.AuthDatumStatusAct;
import com.valredex.act.AuthDatumTwoAct;
import com.valredex.act.SettingAct;
import com.valredex.act.UserInfoEditAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.time.Duration;

import stubserver.State;

import static com.valredex.Screens.logIn;
import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.settings.Profile.awaitToast;
import static com.valredex.settings.Profile.choose;
import static com.valredex.settings.Profile.dropLocalData;
import static com.valredex.Screens.click;
import static com.valredex.Screens.result;
import static com.valredex.settings.Profile.settings;
import static com.valredex.Screens.text;
import static com.valredex.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Identity verification from the settings: step one, step two with the photo upload, the state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthDatumTest extends Screens.ServerTest {

    /** Edits one text row of step one through UserInfoEditAct. */
    private static void edit(AuthDatumOneAct one, int row, String title, String value) throws Exception {
        // Each text row starts UserInfoEditAct with the row's title; head_status confirms and
        // finishes it, and its result intent is handed back so step one shows the value.
        click(one, row);
        Intent started = awaitNext(one, UserInfoEditAct.class);
        assertEquals(title, started.getStringExtra("title"));
        UserInfoEditAct edit = open(UserInfoEditAct.class, started);
        type(edit, R.id.user_info_edit, value);
        click(edit, R.id.head_status);
        assertTrue(edit.isFinishing());
        result(one, started, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
    }

    /** Fills step one (a researcher at an academy in Guangzhou) and returns the start of step two. */
    private static Intent fillStepOne(AuthDatumOneAct one) throws Exception {
        click(one, R.id.authOne_layout_type);
        choose("Doctor (hospital)");
        click(one, R.id.authOne_layout_region);
        // The region picker has two levels, province then city, and the row shows both joined by a
        // space.
        choose("Guangdong");
        choose("Guangzhou");
        assertEquals("Guangdong Guangzhou", text(one, R.id.authOne_tv_region));
        click(one, R.id.authOne_layout_institution);
        choose("Guangzhou People's Hospital");
        assertEquals("Guangzhou People's Hospital", text(one, R.id.authOne_tv_institution));
        // another type lists the academies instead
        click(one, R.id.authOne_layout_type);
        choose("Researcher (academy)");
        assertEquals("", text(one, R.id.authOne_tv_institution));
        click(one, R.id.authOne_layout_institution);
        choose("Guangdong Medical Academy");

        edit(one, R.id.authOne_layout_realName, "Real name", "Zhang Wei");
        edit(one, R.id.authOne_layout_postTitle, "Post title", "Lecturer");
        edit(one, R.id.authOne_layout_department, "Department", "Epidemiology");
        click(one, R.id.authOne_layout_channel);
        choose("WeChat");
        // Next checks every field and then starts step two.
        click(one, R.id.authOne_btn_next);
        return awaitNext(one, AuthDatumTwoAct.class);
    }

    /** Taps Verify on the settings of an unverified user; returns the start of step one. */
    private static Intent startStepOne(SettingAct settings) throws Exception {
        click(settings, R.id.setting_tv_auth);
        Intent started = awaitNext(settings, AuthDatumOneAct.class);
        // An unverified user opens step one with auth_status 0.
        assertEquals(0, started.getIntExtra("auth_status", -1));
        return started;
    }

    @Test
    public void stepOneHandsItsFieldsToStepTwo() throws Exception {
        logIn("13800000001");
        AuthDatumOneAct one = open(AuthDatumOneAct.class, startStepOne(settings()));
        // Next with empty fields is refused, and the institution picker refuses to open until
        // identity and region are set.
        click(one, R.id.authOne_btn_next);
        assertTrue(awaitToast("Please fill in every item"));
        click(one, R.id.authOne_layout_institution);
        assertTrue(awaitToast("Choose your identity and region first"));

        Intent two = fillStepOne(one);
        // The extras carry the chosen and typed values; "type" and "isAuth" are numeric codes,
        // checked as they stand.
        assertEquals("Guangdong", two.getStringExtra("province"));
        assertEquals("Guangzhou", two.getStringExtra("city"));
        assertEquals("Guangdong Medical Academy", two.getStringExtra("institution"));
        assertEquals("Zhang Wei", two.getStringExtra("realName"));
        assertEquals("Lecturer", two.getStringExtra("postTitle"));
        assertEquals("Epidemiology", two.getStringExtra("department"));
        assertEquals("WeChat", two.getStringExtra("acquaint_id"));
        assertEquals(2, two.getIntExtra("type", 0));
        assertEquals(1, two.getIntExtra("isAuth", 0));
    }

    @Test
    public void stepTwoUploadsThePhotoAndSettingsShowsTheReview() throws Exception {
        Screens.freshFileProvider();
        logIn("13800000001");
        SettingAct settings = settings();
        Intent startOne = startStepOne(settings);
        AuthDatumOneAct one = open(AuthDatumOneAct.class, startOne);
        Intent startTwo = fillStepOne(one);
        AuthDatumTwoAct two = open(AuthDatumTwoAct.class, startTwo);
        assertEquals(View.VISIBLE, two.findViewById(R.id.auth_studio).getVisibility());

        // Submitting without a photo is refused.
        click(two, R.id.auth_btn_commit);
        assertTrue(awaitToast("Please add a photo of your certificate"));

        // without the camera permission only the notice shows
        click(two, R.id.auth_iv_picture);
        choose("Take a photo");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        choose("Got it");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, Shadows.shadowOf(two).getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        // Once the permission is granted, the next started intent is the capture intent, with the
        // Uri the photo must be written to.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(two, R.id.auth_iv_picture);
        choose("Take a photo");
        Intent camera = Shadows.shadowOf(two).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The test writes a small blue JPEG to that Uri itself, doing what the camera app would
        // do.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null because the photo is already at the output Uri.
        result(two, camera, Activity.RESULT_OK, null);

        dropLocalData();
        click(two, R.id.auth_btn_commit);
        State.User user = server.user("13800000001");
        // Status 2 on the server marks the submission; one stored upload and the saved fields show
        // the photo and the step one values arrived, with the "WeChat" channel stored as
        // acquaintId 5.
        assertTrue(Screens.await(() -> user.status == 2));
        assertEquals(1, server.uploadKeys().size());
        assertNotNull(user.authImage);
        assertEquals("Guangdong Medical Academy", user.institution);
        assertEquals(5, user.acquaintId);
        // the server's state changes before its reply reaches the screen
        assertTrue(Screens.await(() -> Shadows.shadowOf(two).getResultCode() == Activity.RESULT_OK));
        // Advancing the main looper's clock five seconds runs work posted with a delay, after
        // which step two is finishing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(two.isFinishing());

        // Step two's OK finishes step one, and step one's OK makes settings reload the state
        // label.
        result(one, startTwo, Activity.RESULT_OK, null);
        assertTrue(one.isFinishing());
        result(settings, startOne, Activity.RESULT_OK, null);
        assertTrue(Screens.await(() -> "Under review".equals(text(settings, R.id.setting_tv_auth))));
    }

    @Test
    public void rejectedUserSubmitsAgainThroughStepOne() throws Exception {
        synchronized (server.state()) {
            // Status 4 is set before login, so settings shows "Rejected" and opens the status
            // screen instead of step one.
            server.user("13800000004").status = 4;
        }
        logIn("13800000004");
        SettingAct settings = settings();
        assertEquals("Rejected", text(settings, R.id.setting_tv_auth));
        click(settings, R.id.setting_tv_auth);
        Intent startStatus = awaitNext(settings, AuthDatumStatusAct.class);
        assertEquals(4, startStatus.getIntExtra("auth_status", 0));
        AuthDatumStatusAct status = open(AuthDatumStatusAct.class, startStatus);
        assertEquals("Rejected", text(status, R.id.authStatus_tv_state));

        click(status, R.id.authStatus_btn_resubmit);
        Intent startOne = awaitNext(status, AuthDatumOneAct.class);
        AuthDatumOneAct one = open(AuthDatumOneAct.class, startOne);
        click(one, R.id.head_back);
        assertTrue(one.isFinishing());
        // A cancelled step one leaves the status screen open; only RESULT_OK finishes it and
        // passes RESULT_OK on to its parent.
        result(status, startOne, Activity.RESULT_CANCELED, null);
        assertFalse(status.isFinishing());
        result(status, startOne, Activity.RESULT_OK, null);
        assertTrue(status.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(status).getResultCode());
    }
}
