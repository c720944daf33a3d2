/*
 * Tests the subject info screen and the two patient-link screens against the test server. The info
 * screen must show the subject's fields, and each row must lead to the web view, the form list or
 * the QR screen, or to nothing once the subject is linked. Its patient and entry rows are hidden
 * for a user without rights. The QR test decodes the shown image with ZXing to check its link. The
 * mobile screen then validates input, links the patient on the server, closes after its tip and
 * shows the server's refusal on a second try. A user without rights gets a refusal toast on
 * opening the QR screen.
 */
package com.valredex.subjects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.FormListAct;
import com.valredex.act.LinkMobileAct;
import com.valredex.act.LinkQrAct;
import com.valredex.act.SubjectInfoAct;
import com.valredex.act.WebX5Act;
import com.valredex.bean.SubjectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valredex.Screens.text;

/** SubjectInfoAct and the patient link screens (QR, then mobile) as the subject menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class SubjectLinkTest extends Screens.ServerTest {


    @Test
    public void infoShowsTheSubjectAndItsRows() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectInfoAct act = Screens.open(SubjectInfoAct.class, session.intent(session.subject("BJ-001")));
        assertEquals("BJ-001", text(act, R.id.subjectInfo_tv_name));
        assertEquals("Chen Jie", text(act, R.id.subjectInfo_tv_creator));
        // Only the start of the formatted creation time is compared, not the whole value.
        assertTrue(text(act, R.id.subjectInfo_tv_createTime).startsWith("24/03/1"));
        assertEquals("Enrolled", text(act, R.id.subjectInfo_tv_status));
        assertEquals("Not linked", text(act, R.id.subjectInfo_tv_patient));

        act.findViewById(R.id.subjectInfo_layout_entry).performClick();
        // The entry row opens the web screen on the subject's view page for p1 and sj101, titled
        // with the subject number.
        Intent web = Screens.awaitNext(act, WebX5Act.class);
        assertEquals("https://portal.example/manage/mobile/#/p1/view/sj101/", web.getStringExtra(WebX5Act.EXTRA_WEB_URL));
        assertEquals("BJ-001", web.getStringExtra(WebX5Act.EXTRA_WEB_TITLE));
        act.findViewById(R.id.subjectInfo_layout_name).performClick();
        Screens.awaitNext(act, FormListAct.class);
        act.findViewById(R.id.subjectInfo_layout_patient).performClick();
        Screens.awaitNext(act, LinkQrAct.class);
        // The header menu's "Data entry" item opens the form list too.
        act.findViewById(R.id.head_ops).performClick();
        Screens.pick("Data entry");
        Screens.awaitNext(act, FormListAct.class);

        // a linked subject's patient row opens nothing
        SubjectInfoAct linked = Screens.open(SubjectInfoAct.class, session.intent(session.subject("BJ-002")));
        assertEquals("Linked", text(linked, R.id.subjectInfo_tv_patient));
        linked.findViewById(R.id.subjectInfo_layout_patient).performClick();
        // linked is a separate activity, so its shadow records only what its own tap started; null
        // means that tap started nothing.
        assertEquals(null, org.robolectric.Shadows.shadowOf(linked).getNextStartedActivity());
    }

    @Test
    public void monitorSeesNeitherPatientNorEntryRow() throws Exception {
        Session session = Session.open("13800000004", "p1", "s11");
        SubjectInfoAct act = Screens.open(SubjectInfoAct.class, session.intent(session.subject("BJ-001")));
        // Screens.visible must report both rows hidden for this user.
        assertFalse(Screens.visible(act, R.id.subjectInfo_layout_patient));
        assertFalse(Screens.visible(act, R.id.subjectInfo_layout_entry));
    }

    @Test
    public void qrCodeThenLinkByMobile() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectItem subject = session.subject("BJ-003");
        LinkQrAct qr = Screens.open(LinkQrAct.class, session.intent(subject));
        ImageView code = (ImageView) qr.findViewById(R.id.qrLink_img_code);
        // Polls until the QR image has been set as a bitmap, which must be 480 pixels wide.
        assertTrue(Screens.await(() -> code.getDrawable() instanceof BitmapDrawable));
        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        assertEquals(480, image.getWidth());
        // a QR code that a reader decodes to the subject's link
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // The bitmap's ARGB pixels go through RGBLuminanceSource and HybridBinarizer into
        // QRCodeReader, so the check decodes the image actually shown.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The link must start with the test server's URL followed by /link/sj103/, and the rest is
        // left unchecked. The link itself is the failure message.
        assertTrue(link, link.startsWith(server.url() + "/link/sj103/"));

        qr.findViewById(R.id.qrLink_layout_mobile).performClick();
        LinkMobileAct mobile = Screens.open(LinkMobileAct.class, Screens.awaitNext(qr, LinkMobileAct.class));
        assertEquals("Zhang Wei invites you to join the project Cardio Registry as a patient.",
                text(mobile, R.id.link_tv_text));
        // An empty field gives the empty-mobile toast, and "2391234" gives the enter-phone toast.
        // After both, the server's subject is still not linked.
        mobile.findViewById(R.id.link_layout_send).performClick();
        assertEquals(mobile.getString(R.string.team_invite_mobile_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) mobile.findViewById(R.id.link_ed_mobile)).setText("2391234");
        mobile.findViewById(R.id.link_layout_send).performClick();
        assertEquals(mobile.getString(R.string.login_str_input_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(server.state().subject("sj103").linkPatient);

        ((EditText) mobile.findViewById(R.id.link_ed_mobile)).setText("13912345678");
        // An 11-digit mobile is accepted, and the server marks sj103 linked.
        mobile.findViewById(R.id.link_layout_send).performClick();
        assertTrue(Screens.await(() -> server.state().subject("sj103").linkPatient));
        // the server's state changes before its reply reaches the screen; the tip then takes its time
        assertTrue("the success tip closes the screen", Screens.await(() -> {
            // Each poll advances the main looper's clock by five seconds, so the delayed tip and
            // the finish after it run without real waiting.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return mobile.isFinishing();
        }));

        // the server refuses a second link and the screen shows its message
        LinkMobileAct again = Screens.open(LinkMobileAct.class, session.intent(subject));
        ((EditText) again.findViewById(R.id.link_ed_mobile)).setText("13912345678");
        // The second attempt uses a new screen built from the session's intent. The server's
        // refusal appears as the toast, and the screen stays open.
        again.findViewById(R.id.link_layout_send).performClick();
        assertTrue(Screens.await(() -> "This subject is already linked to a patient".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusedQrCodeShowsTheMessage() throws Exception {
        Session session = Session.open("13800000004", "p1", "s11");
        Screens.open(LinkQrAct.class, session.intent(session.subject("BJ-003")));
        // Waiting for any toast first, then comparing it, makes a failure show the text that did
        // arrive rather than just a timeout.
        assertTrue(Screens.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("You have no permission for this", ShadowToast.getTextOfLatestToast());
    }
}
