/*
 * Shared helpers for Robolectric tests that drive the app against a local replacement server.
 * startServer points the app's API address at the server, logIn and openProject rebuild the state
 * a user reaches through the login and project screens, and the remaining helpers open screens,
 * tap views, read dialogs and wait on the main looper. Static singletons outlive a test's
 * application, so freshDatabase and freshFileProvider clear them by reflection. ServerTest and
 * LoggedInTest wire this into @Before and @After in that order.
 */
package com.valredex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valredex.act.CollectAct;
import com.valredex.adapter.CollectFragmentAdapter;
import com.valredex.api.ApiClient;
import com.valredex.api.ApiService;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.result.ProjectListResult;
import com.valredex.bean.result.ProjectRoleResult;
import com.valredex.bean.result.SiteListResult;
import com.valredex.bean.result.UserResult;
import com.valredex.db.LocalDataDao;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;
import com.valredex.util.ProjectPermissionHolder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test helpers: the replacement server on a free port, a session as the app makes it, waiting for
 * the main looper, and screen shots; and the bases of the tests that run against the server.
 */
public final class Screens {

    private static final Gson GSON = new Gson();

    private Screens() {
    }

    /** Starts the replacement server on a free port and points the app at it. */
    public static ReplacementServer startServer() throws Exception {
        // Port 0 lets the server take any free port, so parallel or repeated runs do not collide.
        ReplacementServer server = ReplacementServer.start(0);
        // ApiClient and QiniuUploader read this property, so services built after this call talk
        // to this server.
        System.setProperty("valredex.api.url", server.url());
        return server;
    }

    /** Builds the activity up to resumed and runs what it posted on the main looper. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity's lifecycle up to resumed and visible; idling then runs work
        // the screen posted while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Drops the local database kept by the previous test's application. */
    public static void freshDatabase() throws Exception {
        // Nulling the static field makes the next getInstance build a database for the current
        // application. A rename of that field breaks this with NoSuchFieldException.
        Field instance = LocalDataDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Forgets the photo folders that FileProvider keeps from the previous test's application. */
    public static void freshFileProvider() throws Exception {
        // Clearing the static cache makes FileProvider read its paths again against the current
        // application's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The parameters of a call: the app's source, then the name and value pairs. */
    public static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // source goes in first, so a pair named "source" overrides it. Example:
        // params("projectId", "p1") gives source and projectId=p1. Arguments must come in pairs;
        // an odd count fails on the last name.
        map.put("source", AppUtils.getAppType());
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Logs in through /usercenter/login with the seed password on a fresh local database, and keeps
     * the session as LoginPresenter does: the account, the login reply, the user in LocalDataDao.
     */
    public static void logIn(String mobile) throws Exception {
        // The database is reset first so the user row below lands in a database of the current
        // application.
        freshDatabase();
        UserResult login = GSON.fromJson(ApiClient.getInstance().createService(false)
                .login(params("username", mobile, "password", "test1234")).toBlocking().first(), UserResult.class);
        // A failed login stops the test here, before any session is stored.
        assertEquals(0, login.getStatus());
        AppPrefs.setUserAccount(mobile);
        AppPrefs.saveUserData(login.getData());
        LocalDataDao.getInstance().saveUser(login.getData().getUserInfo());
    }

    /** The project from the project list, made current with the user's role permissions. */
    public static ProjectItem openProject(String projectId) {
        ApiService api = ApiClient.getInstance().createService(true);
        ProjectItem project = null;
        // If the id appears more than once the last match wins; with no match the project is null.
        for (ProjectItem p : GSON.fromJson(api.getProjects(params()).toBlocking().first(),
                ProjectListResult.class).getData()) {
            if (p.getId().equals(projectId)) {
                project = p;
            }
        }
        // setCurrentProject clears the permissions, so it must come before loadPermissions. With a
        // null project, isLinkPenRequired gives false.
        ProjectPermissionHolder.setCurrentProject(project);
        ProjectPermissionHolder.loadPermissions(GSON.fromJson(api.getProjectRoles(params("projectId", projectId))
                .toBlocking().first(), ProjectRoleResult.class).getData());
        return project;
    }

    /** The site as SiteListAct hands it on. */
    public static SiteItem site(String projectId, String siteId) {
        ApiService api = ApiClient.getInstance().createService(true);
        // Returns the first site with the id, or null when the project has none.
        for (SiteItem s : GSON.fromJson(api.getSitesForView(params("projectId", projectId)).toBlocking().first(),
                SiteListResult.class).getData()) {
            if (s.getId().equals(siteId)) {
                return s;
            }
        }
        return null;
    }

    /** The text of the TextView with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText alone sends no key events, but text watchers on the field still fire.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static boolean visible(Activity activity, int id) {
        // Looks only at the view's own visibility; a view inside a hidden parent still counts as
        // visible.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The next activity the screen started, or null. */
    public static Intent next(Activity activity) {
        // Each call takes the intent off Robolectric's queue, so a second call gives the next
        // start or null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the screen to start an activity, which must be of the type. */
    public static Intent awaitNext(Activity activity, Class<?> type) throws InterruptedException {
        // A one-element array holds the result, because the lambda can only assign through an
        // effectively final variable.
        Intent[] next = new Intent[1];
        assertTrue("no start of " + type.getSimpleName(), await(() -> (next[0] = next(activity)) != null));
        // Compares class names, so a start of any other screen fails the test even when one did
        // happen.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps the view with the id and runs what that posted on the main looper. */
    public static void click(Activity activity, int id) {
        // performClick runs the listener at once; idling then runs what it posted.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Hands a started screen's result back to the screen that started it. */
    public static void result(Activity caller, Intent started, int code, Intent data) {
        // Robolectric matches the started intent to the request code the caller used, so started
        // must be the intent next or awaitNext returned.
        Shadows.shadowOf(caller).receiveResult(started, code, data);
        ShadowLooper.idleMainLooper();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void result(Activity caller, Intent started, Activity finished) {
        // Passes on whatever the finished screen gave setResult; with no setResult the code is the
        // default and the data null.
        result(caller, started, Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
    }

    /** The showing dialog that holds the view, the newest first, e.g. R.id.btn_pos of an AlertDialog. */
    public static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and skips dismissed ones, so the dialog on top wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the positive button of the confirm dialog on screen. */
    public static void confirm() {
        // Needs a showing dialog with that button; without one dialogWith gives null and this
        // throws.
        dialogWith(R.id.btn_pos).findViewById(R.id.btn_pos).performClick();
    }

    /** The labels of the action sheet on screen, in order. */
    public static List<String> menu() {
        GridView grid = dialogWith(R.id.dialog_gv_menu).findViewById(R.id.dialog_gv_menu);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells come fresh from the adapter, so labels can be read even when the grid has not
            // laid out its children.
            View cell = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) cell.findViewById(R.id.dialog_tv_menu)).getText().toString());
        }
        return labels;
    }

    /** Taps the action sheet's item with the label: its icon's own listener, or else the grid's. */
    public static void pick(String label) {
        int i = menu().indexOf(label);
        assertTrue("no menu item " + label, i >= 0);
        GridView grid = dialogWith(R.id.dialog_gv_menu).findViewById(R.id.dialog_gv_menu);
        View cell = grid.getAdapter().getView(i, null, grid);
        View icon = cell.findViewById(R.id.dialog_img_menu);
        // Some menus put the listener on the icon in each cell, others on the grid; this reaches
        // whichever is set. The grid click passes the position as the item id.
        if (icon.hasOnClickListeners()) {
            icon.performClick();
        } else {
            grid.performItemClick(cell, i, i);
        }
    }

    /** The visits m11 and m12 of p1 as FormListAct hands them on (forms f111..f113, f121, f122). */
    public static ArrayList<ModuleItem> modules() {
        // Gson's default lenient reading accepts the unquoted names and single quotes here.
        return GSON.fromJson("[{id:'m11',name:'Screening',type:'NORMAL',forms:[{id:'f111',name:'Informed Consent'},"
                + "{id:'f112',name:'Demographics'},{id:'f113',name:'Inclusion Criteria'}]},"
                + "{id:'m12',name:'Baseline',type:'NORMAL',forms:[{id:'f121',name:'Vital Signs'},{id:'f122',name:'Lab Tests'}]}]",
                new TypeToken<ArrayList<ModuleItem>>() {}.getType());
    }

    /** The extras FormListAct hands the collect screens for subject BJ-001 (sj101) and form f111 of visit m11. */
    public static Intent collectExtras(Class<?> type) {
        ArrayList<ModuleItem> modules = modules();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("project", GSON.fromJson("{id:'p1',name:'Cardio Registry'}", ProjectItem.class));
        intent.putExtra("site", GSON.fromJson("{id:'s11',projectId:'p1',siteName:'Beijing'}", SiteItem.class));
        intent.putExtra("subject", GSON.fromJson("{id:'sj101',projectId:'p1',siteId:'s11',subjectNumber:'BJ-001'}", SubjectItem.class));
        // The first module and its first form make m11 and f111 the current pair; module_list
        // carries both visits.
        intent.putExtra("module", modules.get(0));
        intent.putExtra("form", modules.get(0).getForms().get(0));
        intent.putExtra("module_list", modules);
        return intent;
    }

    public static CollectAct openCollect() {
        return open(CollectAct.class, collectExtras(CollectAct.class));
    }

    /** The collect screen's tab: 0 the photos to upload, 1 the uploaded ones. */
    public static View collectPage(CollectAct act, int tab) {
        ViewPager pager = act.findViewById(R.id.collect_viewPager);
        // The fragment's view is null until the pager has created that fragment, so the collect
        // screen must be open first.
        return ((CollectFragmentAdapter) pager.getAdapter()).getFragment(tab).getView();
    }

    public static ListView collectList(CollectAct act, int tab) {
        return collectPage(act, tab).findViewById(R.id.collect_lv_list);
    }

    /** The local image rows that match the where clause. */
    public static List<ImageItem> imageRows(String where, String... args) {
        // Reads the local database directly, so a test can check rows a screen wrote without going
        // through its UI.
        return LocalDataDao.getInstance().queryImageItems(where, args);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give ten seconds. Sleeping between rounds lets background work, such
        // as calls to the server, finish and post back. A timeout gives false rather than
        // throwing.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Draws the activity's window into a PNG under screens/. */
    public static File shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has size 0, so 480 x 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is relative to the working directory of the test run.
        File dir = new File("screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Base of the tests against the server: a fresh local database and server for each test. */
    public abstract static class ServerTest {

        /**
         * Each test gets its own server; stopServer stops it after the test.
         */
        protected ReplacementServer server;

        @Before
        public void startFresh() throws Exception {
            freshDatabase();
            server = startServer();
        }

        @After
        public void stopServer() {
            server.stop();
        }
    }

    /** Base of the tests that begin with 13800000001 logged in. */
    public abstract static class LoggedInTest extends ServerTest {

        /**
         * Runs after startFresh, so the login goes to this test's server.
         */
        @Before
        public void logInFirstUser() throws Exception {
            logIn("13800000001");
        }
    }
}
