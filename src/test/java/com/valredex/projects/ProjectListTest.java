/*
 * Runs the project list screen as the logged-in user from LoggedInTest against the stub server.
 * Each test shapes the server's shared State under its lock, opens ProjectListAct, and waits for
 * the asynchronous load before asserting. The tests cover the own and joined sections and their
 * collapse, the notice for an expired project, the verification banner, view recycling in
 * ProjectAdapter and ProjectTagAdapter, the empty and session-expired replies, clearing the image
 * cache on open, and the optional and forced update dialogs. Helpers from Drive and Screens find
 * started intents, dialogs and list rows.
 */
package com.valredex.projects;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.AuthDatumOneAct;
import com.valredex.act.LoginAct;
import com.valredex.act.ProjectDetailAct;
import com.valredex.act.ProjectListAct;
import com.valredex.act.SettingAct;
import com.valredex.adapter.ProjectAdapter;
import com.valredex.adapter.ProjectTagAdapter;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.ProjectTag;
import com.valredex.db.LocalDataDao;
import com.valredex.util.CacheDirManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.State;

import static com.valredex.Screens.open;
import static com.valredex.projects.Drive.count;
import static com.valredex.projects.Drive.dialogText;
import static com.valredex.projects.Drive.logo;
import static com.valredex.projects.Drive.status;
import static com.valredex.Screens.dialogWith;
import static com.valredex.Screens.next;
import static com.valredex.projects.Drive.started;
import static com.valredex.projects.Drive.tapRow;
import static com.valredex.Screens.text;
import static com.valredex.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The project list after login: sections, expired project, banner, cache, states, update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectListTest extends Screens.LoggedInTest {

    @Test
    public void listsOwnAndJoinedProjects() throws Exception {
        ProjectListAct act = open(ProjectListAct.class, new Intent());
        // The load is asynchronous; once the joined list holds two rows, the own list and the
        // summary are asserted at once without waiting again.
        assertTrue(Screens.await(() -> count(act, R.id.pl_lv_to) == 2));
        assertEquals(1, count(act, R.id.pl_lv_from));
        assertEquals("1 created by me, 2 joined", text(act, R.id.pl_tv_summary));

        // The section header is a toggle: the first tap hides the joined list and sets the label
        // to "Expand", and the second tap shows it again.
        act.findViewById(R.id.pl_layout_toTag).performClick();
        assertFalse(visible(act, R.id.pl_lv_to));
        assertEquals("Expand", text(act, R.id.pl_tv_toOps));
        act.findViewById(R.id.pl_layout_toTag).performClick();
        assertTrue(visible(act, R.id.pl_lv_to));

        // the expired project (p3, ended) opens its notice instead of the detail
        ListView joined = act.findViewById(R.id.pl_lv_to);
        // The test does not fix the row order, so it looks for the row with status "-1"; if row 0
        // is not that one, it is row 1.
        int expired = "-1".equals(((ProjectItem) joined.getAdapter().getItem(0)).getStatus()) ? 0 : 1;
        tapRow(act, R.id.pl_lv_to, expired);
        // Tapping the expired row starts no activity and only shows the notice.
        assertNull(next(act));
        Dialog notice = dialogWith(R.id.btn_pos);
        assertEquals("Project expired", dialogText(notice, R.id.txt_title));
        // Closing the notice before the next tap leaves the screen free to start the detail.
        notice.findViewById(R.id.btn_pos).performClick();

        tapRow(act, R.id.pl_lv_from, 0);
        Intent detail = started(act, ProjectDetailAct.class);
        assertEquals("p1", ((ProjectItem) detail.getSerializableExtra("project")).getId());

        // user 1 is not verified (status 0): the banner leads to the verification
        assertTrue(visible(act, R.id.pl_layout_auth));
        // Tapping the banner text starts step one of verification and hides the banner.
        act.findViewById(R.id.pl_tv_auth).performClick();
        started(act, AuthDatumOneAct.class);
        assertFalse(visible(act, R.id.pl_layout_auth));
        // The header button leads to the settings screen.
        act.findViewById(R.id.head_ops).performClick();
        started(act, SettingAct.class);
    }

    @Test
    public void aReusedRowShowsNoOldStatusOrLogo() throws Exception {
        State state = server.state();
        synchronized (state) {
            // A logo on p3 and status "0" on p2 make the two rows differ in both status text and
            // logo, so leftovers from a reused row are visible.
            state.project("p3").logo = "http://127.0.0.1:9/p3.png";
            state.project("p2").status = "0";
        }
        ProjectListAct act = open(ProjectListAct.class, new Intent());
        assertTrue(Screens.await(() -> count(act, R.id.pl_lv_to) == 2));
        ListView joined = act.findViewById(R.id.pl_lv_to);
        ProjectAdapter adapter = (ProjectAdapter) joined.getAdapter();
        // The adapter's order is not fixed, so p3's position is found by id and the other project
        // is at 1 - p3.
        int p3 = "p3".equals(adapter.getProject(0).getId()) ? 0 : 1;
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(p3, null, joined);
        assertEquals("Expired", status(row));
        assertTrue(logo(row).contains("p3.png"));
        // Passing p3's row as convertView for the other project checks that the adapter resets the
        // status text and the logo instead of keeping p3's values.
        adapter.getView(1 - p3, row, joined);
        // Status "0" is shown as empty text.
        assertEquals("", status(row));
        assertFalse(logo(row).contains("p3.png"));

        // the same two projects under a tag
        Gson gson = new Gson();
        // The tag is built by serializing the two projects with Gson and parsing them back inside
        // a tag object; Gson's default parser accepts the single-quoted keys.
        ProjectTag tag = gson.fromJson("{'tag':'t','list':" + gson.toJson(Arrays.asList(
                adapter.getProject(p3), adapter.getProject(1 - p3))) + "}", ProjectTag.class);
        ProjectTagAdapter tags = new ProjectTagAdapter(act, Collections.singletonList(tag));
        // The child view made for p3 at position 0 is reused as the convertView for position 1,
        // the same recycling check as above for the tagged list.
        row = tags.getChildView(0, 1, false, tags.getChildView(0, 0, false, null, joined), joined);
        assertEquals("", status(row));
        assertFalse(logo(row).contains("p3.png"));
    }

    @Test
    public void emptyListRetriesAndExpiredSessionLogsOut() throws Exception {
        List<State.Member> mine = new ArrayList<>();
        State state = server.state();
        synchronized (state) {
            // removeIf both drops user 1's memberships and collects them into mine for restoring
            // later; the && means add runs only for matching members, and it always returns true,
            // so every match is removed.
            state.members.removeIf(m -> "1".equals(m.userId) && mine.add(m));
        }
        ProjectListAct act = open(ProjectListAct.class, new Intent());
        assertTrue(Screens.await(() -> visible(act, R.id.pl_layout_fail)));
        assertEquals("No projects yet. Tap the picture to reload.", text(act, R.id.loading_tv_fail));
        PullToRefreshScrollView refresh = act.findViewById(R.id.pl_refresh_scrollview);
        // Even an empty reply has to end the pull, or the spinner would stay.
        refresh.setRefreshing();
        assertTrue("an empty reply ends the pull", Screens.await(() -> !refresh.isRefreshing()));

        synchronized (state) {
            // Putting the memberships back makes the next retry return the two joined projects.
            state.members.addAll(mine);
        }
        // The failure picture is a retry button; a successful reload hides the failure layout
        // again.
        act.findViewById(R.id.loading_img_fail).performClick();
        assertTrue(Screens.await(() -> count(act, R.id.pl_lv_to) == 2));
        assertEquals(View.GONE, act.findViewById(R.id.pl_layout_fail).getVisibility());

        // Once the server expires the session, the next refresh finishes the screen, starts
        // LoginAct and shows the toast checked below.
        server.expireSessions("13800000001");
        refresh.setRefreshing();
        assertTrue(Screens.await(act::isFinishing));
        started(act, LoginAct.class);
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingClearsCacheButKeepsPhotosWaitingForUpload() throws Exception {
        File dir = new File(CacheDirManager.getImageDir());
        dir.mkdirs();
        File pending = new File(dir, "pending.jpg");
        File stale = new File(dir, "stale.jpg");
        for (File f : new File[] {pending, stale}) {
            // Both files get content so that a deletion shows as the file no longer existing.
            java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3});
        }
        ImageItem item = new ImageItem();
        item.setFile_path(pending.getAbsolutePath());
        // Only the file recorded in LocalDataDao with status 1 is kept; any other file in the
        // image directory is removed when the list opens.
        item.setStatus(1);
        LocalDataDao.getInstance().saveImageItem(item);

        open(ProjectListAct.class, new Intent());
        // The cleanup runs while the screen opens, so the files are checked right after open
        // without waiting.
        assertFalse(stale.exists());
        assertTrue(pending.exists());
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        State state = server.state();
        synchronized (state) {
            // A server version above the installed one triggers the optional update dialog.
            state.upgrade.version = "1.1.0";
        }
        ProjectListAct act = open(ProjectListAct.class, new Intent());
        assertTrue(Screens.await(() -> dialogWith(R.id.btn_pos) != null));
        Dialog update = dialogWith(R.id.btn_pos);
        assertEquals("Faster uploads and bug fixes.", dialogText(update, R.id.txt_msg));
        // The optional update shows the negative "later" button.
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_neg).getVisibility());
        // The positive button starts a VIEW intent for the download address and leaves the screen
        // open.
        update.findViewById(R.id.btn_pos).performClick();
        Intent browser = next(act);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ecrf.example/download/valredex.apk", browser.getDataString());
        assertFalse(act.isFinishing());

        // below the lowest version still allowed: no "later", and the screen closes
        synchronized (state) {
            // Raising the lowest allowed version makes the same dialog a forced update.
            state.upgrade.minVersion = "1.0.5";
        }
        ProjectListAct forced = open(ProjectListAct.class, new Intent());
        // The dialog from the first screen can still be found, so the wait skips it by identity
        // and takes the new one.
        assertTrue(Screens.await(() -> dialogWith(R.id.btn_pos) != null && dialogWith(R.id.btn_pos) != update));
        Dialog must = dialogWith(R.id.btn_pos);
        // A forced update hides "later" and cannot be cancelled, so the positive button is the
        // only way out.
        assertEquals(View.GONE, must.findViewById(R.id.btn_neg).getVisibility());
        assertFalse(Shadows.shadowOf(must).isCancelable());
        must.findViewById(R.id.btn_pos).performClick();
        assertEquals(Intent.ACTION_VIEW, next(forced).getAction());
        // After the browser starts, the forced update closes the list screen.
        assertTrue(forced.isFinishing());
    }
}
