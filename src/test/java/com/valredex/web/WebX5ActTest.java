/*
 * Tests WebX5Act opened through AppUtils' own intent builders. The open helper starts a plain
 * caller activity, captures the intent AppUtils starts from it, and launches WebX5Act with that
 * intent. The bridge tests reach the platform WebView inside BridgeWebView and call the JavaScript
 * interface the page script would, then idle the looper so the handler's posted work runs. The
 * file-chooser tests call the chrome client's onShowFileChooser, tap the bottom sheet, and feed
 * results back through the shadow activity, collecting what the page would receive.
 */
package com.valredex.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.LoginAct;
import com.valredex.act.WebX5Act;
import com.valredex.jsBridge.BridgeWebView;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WebX5Act as its callers open it: the page load, the bridge messages of the page, the file chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebX5ActTest {

    /**
     * The same add page URL that SubjectListAct's add button opens.
     */
    private static final String ADD_URL = "https://portal.example/collecting/mobile/#/mobile/p1/f111/?siteId=s11";
    private static final String VIEW_URL = "https://portal.example/manage/mobile/#/p1/view/sj101/";

    /** Opens WebX5Act with the intent AppUtils builds for the caller (for a result, as SubjectListAct). */
    private WebX5Act open(String url, String title, int showBar, boolean forResult) {
        // A plain activity serves as the caller so its shadow records what AppUtils starts. The
        // for-result path must use request code 100.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadowCaller = Shadows.shadowOf(caller);
        Intent intent;
        if (forResult) {
            AppUtils.openWebPageForResult(caller, url, title, showBar);
            ShadowActivity.IntentForResult started = shadowCaller.getNextStartedActivityForResult();
            assertEquals(100, started.requestCode);
            intent = started.intent;
        } else {
            AppUtils.openWebPage(caller, url, title, showBar);
            intent = shadowCaller.getNextStartedActivity();
        }
        return Robolectric.buildActivity(WebX5Act.class, intent).setup().get();
    }

    private static android.webkit.WebView engine(WebX5Act act) {
        // BridgeWebView holds the platform WebView as its first child, and the shadows act on that
        // child.
        return (android.webkit.WebView) ((BridgeWebView) act.findViewById(R.id.web_webView)).getChildAt(0);
    }

    /** A message sent by the page's bridge script through the JavaScript interface. */
    private static void sendFromPage(WebX5Act act, String handler, String data, String callbackId) {
        ShadowWebView page = Shadows.shadowOf(engine(act));
        ((BridgeWebView) page.getJavascriptInterface("AppBridge")).send(handler, data, callbackId);
        ShadowLooper.idleMainLooper();
    }

    private static void login() throws Exception {
        // The server is only needed during logIn. Stopping it in finally keeps the stored session
        // id and still stops the server if logIn fails.
        ReplacementServer server = Screens.startServer();
        try {
            Screens.logIn("13800000001");
        } finally {
            server.stop();
        }
    }

    @Test
    public void opensPageWithSessionCookieAndInjectsBridge() throws Exception {
        login();
        WebX5Act act = open(VIEW_URL, "BJ-002", 0, false);
        android.webkit.WebView engine = engine(act);

        assertEquals(VIEW_URL, Shadows.shadowOf(engine).getLastLoadedUrl());
        // Before the page loads, the cookie manager must hold both the session id and the language
        // tag for the page's URL.
        String cookies = CookieManager.getInstance().getCookie(VIEW_URL);
        assertTrue(cookies, cookies.contains("usercenter.session.id=" + AppPrefs.getSid()));
        assertTrue(cookies, cookies.contains("hl=" + AppUtils.getLanguageTag()));
        assertTrue(engine.getSettings().getJavaScriptEnabled());
        assertTrue(engine.getSettings().getDomStorageEnabled());
        assertTrue(engine.getSettings().getUserAgentString().endsWith(" sampleapp"));
        // A show-bar value of 0 hides the title layout.
        assertEquals(View.GONE, act.findViewById(R.id.web_layout_title).getVisibility());

        // the page loads: loading shown, a blank page title falls back to the caller's title, the
        // bridge script goes into the page
        Shadows.shadowOf(engine).getWebViewClient().onPageStarted(engine, VIEW_URL, null);
        // onPageStarted shows the loading dialog, and onPageFinished hides it and evaluates the
        // bridge script in the page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty page title leaves the caller's title, "BJ-002", in the header.
        Shadows.shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, "");
        Shadows.shadowOf(engine).getWebViewClient().onPageFinished(engine, VIEW_URL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("BJ-002", ((TextView) act.findViewById(R.id.head_title)).getText().toString());
        assertTrue(Shadows.shadowOf(engine).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge ="));

        // a message for no registered handler is answered through its callback by the default handler
        sendFromPage(act, "unknownHandler", "x", "cb_1");
        // The default handler answers with an empty string, passed to _handleMessageFromNative
        // with the message's callback id.
        assertEquals("WebViewJavascriptBridge._handleMessageFromNative(\"cb_1\",\"\");",
                Shadows.shadowOf(engine).getLastEvaluatedJavascript());
    }

    @Test
    public void withoutNetworkThePageIsHidden() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity hides the web view, shows the network-error toast
        // and never loads the URL. With a show-bar value of 1, the title bar and back button stay
        // visible.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        WebX5Act act = open("https://www.service.example//agreement.html", "Agreement", 1, false);

        assertEquals(View.GONE, act.findViewById(R.id.web_webView).getVisibility());
        assertEquals(act.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(engine(act)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, act.findViewById(R.id.web_layout_title).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.head_back).getVisibility());
    }

    @Test
    public void operateCommitAnswers100AndCloses() throws Exception {
        WebX5Act act = open(ADD_URL, "", 0, true);
        // "commit" on operateHandler sets result 100, the code SubjectListAct reloads on, and
        // finishes.
        sendFromPage(act, "operateHandler", "commit", "");
        assertEquals(100, Shadows.shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void operateOtherDataClosesWithoutResult() {
        WebX5Act act = open(ADD_URL, "", 0, true);
        // Any other data finishes without setting a result, so the caller sees RESULT_CANCELED.
        sendFromPage(act, "operateHandler", "close", "");
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void authErrorSendsToLogin() throws Exception {
        login();
        WebX5Act act = open(VIEW_URL, "BJ-002", 0, false);
        // authErrorHandler clears the stored session id, starts LoginAct and finishes.
        sendFromPage(act, "authErrorHandler", "{\"code\":401}", "");
        assertEquals("", AppPrefs.getSid());
        assertEquals(LoginAct.class.getName(),
                Shadows.shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void backHandlerClosesEvenWithHistoryWhileHeaderBackGoesBack() throws Exception {
        WebX5Act act = open(VIEW_URL, "Page", 1, false);
        ShadowWebView page = Shadows.shadowOf(engine(act));
        // With history present, the header back button calls goBack once and keeps the activity
        // open, whereas the page's backHandler finishes it anyway.
        page.setCanGoBack(true);

        act.findViewById(R.id.head_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(act.isFinishing());

        sendFromPage(act, "backHandler", "", "");
        assertTrue(act.isFinishing());
    }

    /** The page's file input, as the web engine asks for it; the answers land in the list. */
    private static void chooseFile(WebX5Act act, List<Object> answers) {
        android.webkit.WebView engine = engine(act);
        // onShowFileChooser must return true to keep the callback. The callback records a null
        // answer as "nothing", so cancelled picks are counted too.
        assertTrue(Shadows.shadowOf(engine).getWebChromeClient().onShowFileChooser(engine,
                value -> answers.add(value == null ? "nothing" : value), null));
    }

    private static void tapInSheet(int id) {
        // Clicks a view in the latest dialog, the photo sheet, then idles so the click's work
        // runs.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fileChooserAnswersTheGalleryAndCameraPick() throws Exception {
        Screens.freshFileProvider();
        // Storage must be mounted for the sheet to appear; without it the chooser answers at once,
        // as the next test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebX5Act act = open(ADD_URL, "", 0, true);
        ShadowActivity shadow = Shadows.shadowOf(act);
        List<Object> answers = new ArrayList<>();

        chooseFile(act, answers);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        tapInSheet(R.id.tv_upphoto_photo);
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // A gallery pick uses ACTION_PICK, and the URI in the result data comes back to the page
        // as a one-element array.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[] {picked}, (Uri[]) answers.get(0));

        chooseFile(act, answers);
        tapInSheet(R.id.tv_upphoto_camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // On a camera RESULT_OK with no data, the page gets the EXTRA_OUTPUT URI, and a file
        // ending in that URI's last path segment goes to the media scanner.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, (Uri[]) answers.get(1));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().iterator().next().endsWith("/" + photo.getLastPathSegment()));
    }

    @Test
    public void fileChooserDismissedOrFailedAnswersNothing() {
        WebX5Act act = open(ADD_URL, "", 0, true);
        List<Object> answers = new ArrayList<>();

        // no storage: a message, and the page is answered at once
        chooseFile(act, answers);
        // Without mounted storage the chooser shows the storage message and answers null at once.
        assertEquals("请插入手机存储卡", ShadowToast.getTextOfLatestToast());
        assertEquals(1, answers.size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chooseFile(act, answers);
        ShadowDialog.getLatestDialog().cancel(); // a touch outside the sheet, or back
        ShadowLooper.idleMainLooper();
        chooseFile(act, answers);
        // The sheet's cancel button also answers null, as do cancelling the sheet itself and a
        // cancelled gallery pick.
        tapInSheet(R.id.btn_upphoto_cancle);
        chooseFile(act, answers);
        tapInSheet(R.id.tv_upphoto_photo);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(act).getNextStartedActivityForResult();
        Shadows.shadowOf(act).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        // One null answer for each of the four dismissals: no storage, sheet cancelled, cancel
        // button and cancelled gallery pick.
        assertEquals(List.of("nothing", "nothing", "nothing", "nothing"), answers);
    }
}
