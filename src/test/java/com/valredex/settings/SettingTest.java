/*
 * Exercises the settings screen against the test server, with each test logging in through
 * Screens.logIn first. The tests cover the user's name, masked mobile and verification button, and
 * clearing the image cache while photos still registered in the database are kept. They also cover
 * the Wi-Fi toggle, the About screen, the language switch that ends the process with System.exit,
 * logout and an expired session. The last test checks ActionSheetDialog on its own, on a plain
 * Activity.
 */
package com.valredex.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.AboutAct;
import com.valredex.act.AuthDatumStatusAct;
import com.valredex.act.LoginAct;
import com.valredex.act.ProjectListAct;
import com.valredex.act.SettingAct;
import com.valredex.act.StartAct;
import com.valredex.bean.ImageItem;
import com.valredex.bean.User;
import com.valredex.db.LocalDataDao;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;
import com.valredex.util.CacheDirManager;
import com.valredex.util.DialogUtils.ActionSheetDialog;
import com.valredex.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import static com.valredex.Screens.logIn;
import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.settings.Profile.choose;
import static com.valredex.settings.Profile.dropLocalData;
import static com.valredex.Screens.click;
import static com.valredex.settings.Profile.settings;
import static com.valredex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The settings screen: user, cache, Wi-Fi, language, logout, the state of the check, About. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest extends Screens.ServerTest {

    /**
     * Writes a file of the given number of zero bytes, creating missing parent directories, so the
     * shown cache size can be compared with a known byte count.
     */
    private static File file(String path, int size) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void showsUserAndClearsCacheButNotPendingPhotos() throws Exception {
        logIn("13800000001");
        // reached from the project list's settings entry (the list clears the cache as it opens)
        ProjectListAct projects = open(ProjectListAct.class, new Intent());
        // Two files go into the image cache, of 3000 and 5000 bytes. The 5000-byte one is
        // registered below as an ImageItem with status 1, and the later size check expects only
        // the 3000 bytes to count.
        File cached = file(CacheDirManager.getImageDir() + "thumb.jpg", 3000);
        File pending = file(CacheDirManager.getImageDir() + "pending.jpg", 5000);
        ImageItem item = new ImageItem();
        item.setFile_path(pending.getAbsolutePath());
        item.setStatus(1);
        LocalDataDao.getInstance().saveImageItem(item);
        // the user loaded from the server replaces the local one, whose gesture stays
        User local = LocalDataDao.getInstance().getUser("1");
        // The gesture is set on the stored user "1" before settings loads. Afterwards the local
        // copy must carry both the server's new name and this old gesture.
        local.setGesturePwd("1478");
        LocalDataDao.getInstance().saveUser(local);
        // The server state's monitor is held while editing, so the change does not interleave with
        // other code locking the same object.
        synchronized (server.state()) {
            server.user("13800000001").realName = "Wei Zhang";
        }
        click(projects, R.id.head_ops);
        awaitNext(projects, SettingAct.class);
        SettingAct settings = settings();
        assertEquals("Wei Zhang", text(settings, R.id.setting_tv_name));
        assertEquals("Wei Zhang", LocalDataDao.getInstance().getUser("1").getRealName());
        assertEquals("1478", LocalDataDao.getInstance().getUser("1").getGesturePwd());
        // The mobile keeps its first three and last four digits, with the middle four masked:
        // 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(settings, R.id.setting_tv_mobile));
        assertEquals("Verify", text(settings, R.id.setting_tv_auth));
        // The expected size comes from the app's own FileUtils.formatFileSize for 3000 bytes, so
        // the test follows whatever format that method uses.
        assertEquals(FileUtils.formatFileSize(settings, 3000), text(settings, R.id.setting_tv_cache));

        // Clearing goes through a confirmation sheet. Afterwards the thumbnail is gone, the
        // registered photo survives, the label shows the empty text and the cache row is disabled.
        click(settings, R.id.setting_layout_cache);
        choose(settings.getString(R.string.setting_cache_clear));
        assertFalse(cached.exists());
        assertTrue(pending.exists());
        assertEquals("No cache", text(settings, R.id.setting_tv_cache));
        assertFalse(settings.findViewById(R.id.setting_layout_cache).isEnabled());

        // The Wi-Fi preference is true after login, and one tap on the toggle turns it off.
        assertTrue(AppPrefs.isWifi());
        click(settings, R.id.setting_tb_wifi);
        assertFalse(AppPrefs.isWifi());

        click(settings, R.id.setting_layout_about);
        AboutAct about = open(AboutAct.class, awaitNext(settings, AboutAct.class));
        assertEquals("Valredex", text(about, R.id.about_tv_name));
        assertEquals("Version 1.0.0", text(about, R.id.about_tv_version));
    }

    @Test
    public void languageIsSavedAndTheAppRestarts() throws Exception {
        logIn("13800000001");
        // Each switch goes through the restart helper. The return to English is picked by the
        // label the Chinese screen shows.
        SettingAct chinese = chooseAndRestart(settings(), "Chinese (Simplified)");
        // The preference stores the full tag while AppUtils.getLanguage yields only the language
        // part, for example zh-CN becomes zh.
        assertEquals("zh-CN", AppPrefs.getLanguage());
        assertEquals("zh", AppUtils.getLanguage());
        assertEquals("去认证", text(chinese, R.id.setting_tv_auth));
        SettingAct english = chooseAndRestart(chinese, "英语");
        assertEquals("en-US", AppPrefs.getLanguage());
        assertEquals("en", AppUtils.getLanguage());
        assertEquals("Verify", text(english, R.id.setting_tv_auth));
    }

    /** Picks the language in the sheet, which saves it and exits; the restarted app's settings screen. */
    private static SettingAct chooseAndRestart(SettingAct settings, String language) throws Exception {
        click(settings, R.id.setting_layout_language);
        // Picking a language ends the process with status 0, which would otherwise stop the test
        // JVM. A temporary SecurityManager turns that exit into a SecurityException carrying the
        // status and allows every other permission check.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            choose(language);
            // Reaching this line means no exit happened, and the test fails.
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored in finally, so later tests run without the exit
            // trap even if an assertion above fails.
            System.setSecurityManager(before);
        }
        // Before exiting, the app started StartAct with FLAG_ACTIVITY_CLEAR_TASK set.
        Intent start = awaitNext(settings, StartAct.class);
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the new process's application applies the saved language before any screen opens
        RuntimeEnvironment.getApplication().onCreate();
        // A newly opened settings screen reads its texts in the language the application has just
        // applied.
        return settings();
    }

    @Test
    public void logoutEndsTheSessionAndAnExpiredOneToo() throws Exception {
        logIn("13800000001");
        SettingAct settings = settings();
        // Logout needs confirmation in a sheet. It empties the sid but keeps the account name in
        // preferences.
        click(settings, R.id.setting_tv_exit);
        choose(settings.getString(R.string.setting_exit_btn));
        awaitNext(settings, LoginAct.class);
        assertEquals("", AppPrefs.getSid());
        assertEquals("13800000001", AppPrefs.getUserAccount());

        // Once the server expires this mobile's sessions, merely opening settings leads to login
        // and empties the sid, with no tap needed.
        logIn("13800000001");
        server.expireSessions("13800000001");
        awaitNext(open(SettingAct.class, new Intent()), LoginAct.class);
        assertEquals("", AppPrefs.getSid());
    }

    @Test
    public void verificationStateDecidesTheButton() throws Exception {
        // This user's verification is under review. The button shows that state and opens the
        // status screen with auth_status 2, where the resubmit button is not shown.
        logIn("13800000004");
        SettingAct auditing = settings();
        assertEquals("Under review", text(auditing, R.id.setting_tv_auth));
        click(auditing, R.id.setting_tv_auth);
        Intent startStatus = awaitNext(auditing, AuthDatumStatusAct.class);
        assertEquals(2, startStatus.getIntExtra("auth_status", 0));
        AuthDatumStatusAct status = open(AuthDatumStatusAct.class, startStatus);
        assertEquals("Under review", text(status, R.id.authStatus_tv_state));
        assertFalse(status.findViewById(R.id.authStatus_btn_resubmit).isShown());

        // This user is verified, so the button is empty and disabled. Because the local data was
        // dropped first, the user loaded from the server is stored with an empty gesture.
        logIn("13800000002");
        // no local copy of the user yet: the one loaded is stored, with no gesture
        dropLocalData();
        SettingAct verified = settings();
        assertEquals("", LocalDataDao.getInstance().getUser(AppPrefs.getUserId()).getGesturePwd());
        assertEquals("", text(verified, R.id.setting_tv_auth));
        assertFalse(verified.findViewById(R.id.setting_tv_auth).isEnabled());
    }

    @Test
    public void sheetShownAgainListsEachItemOnce() {
        // Cancelling the sheet and showing it again must not add the same item twice.
        Activity act = Robolectric.setupActivity(Activity.class);
        ActionSheetDialog sheet = new ActionSheetDialog(act)
                .build().addSheetItem("English", ActionSheetDialog.SheetItemColor.Black, which -> { });
        sheet.show();
        Screens.dialogWith(R.id.txt_cancel).findViewById(R.id.txt_cancel).performClick();
        sheet.show();
        // After the second show the content layout must still hold exactly one child.
        assertEquals(1, ((ViewGroup) Screens.dialogWith(R.id.lLayout_content)
                .findViewById(R.id.lLayout_content)).getChildCount());
    }
}
