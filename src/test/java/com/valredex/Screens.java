package com.valredex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valredex.api.ApiClient;
import com.valredex.api.ApiService;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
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
        ReplacementServer server = ReplacementServer.start(0);
        System.setProperty("valredex.api.url", server.url());
        return server;
    }

    /** Builds the activity up to resumed and runs what it posted on the main looper. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Drops the local database kept by the previous test's application. */
    public static void freshDatabase() throws Exception {
        Field instance = LocalDataDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Forgets the photo folders that FileProvider keeps from the previous test's application. */
    public static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The parameters of a call: the app's source, then the name and value pairs. */
    public static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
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
        freshDatabase();
        UserResult login = GSON.fromJson(ApiClient.getInstance().createService(false)
                .login(params("username", mobile, "password", "test1234")).toBlocking().first(), UserResult.class);
        assertEquals(0, login.getStatus());
        AppPrefs.setUserAccount(mobile);
        AppPrefs.saveUserData(login.getData());
        LocalDataDao.getInstance().saveUser(login.getData().getUserInfo());
    }

    /** The project from the project list, made current with the user's role permissions. */
    public static ProjectItem openProject(String projectId) {
        ApiService api = ApiClient.getInstance().createService(true);
        ProjectItem project = null;
        for (ProjectItem p : GSON.fromJson(api.getProjects(params()).toBlocking().first(),
                ProjectListResult.class).getData()) {
            if (p.getId().equals(projectId)) {
                project = p;
            }
        }
        ProjectPermissionHolder.setCurrentProject(project);
        ProjectPermissionHolder.loadPermissions(GSON.fromJson(api.getProjectRoles(params("projectId", projectId))
                .toBlocking().first(), ProjectRoleResult.class).getData());
        return project;
    }

    /** The site as SiteListAct hands it on. */
    public static SiteItem site(String projectId, String siteId) {
        ApiService api = ApiClient.getInstance().createService(true);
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

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The next activity the screen started, or null. */
    public static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the screen to start an activity, which must be of the type. */
    public static Intent awaitNext(Activity activity, Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue("no start of " + type.getSimpleName(), await(() -> (next[0] = next(activity)) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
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
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Base of the tests against the server: a fresh local database and server for each test. */
    public abstract static class ServerTest {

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

        @Before
        public void logInFirstUser() throws Exception {
            logIn("13800000001");
        }
    }
}
