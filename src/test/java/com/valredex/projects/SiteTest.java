/*
 * Tests the site list of a project, its per-row menu and the create, rename and info screens, all
 * against the stub server. Every test reaches the site list through openSites, which first opens
 * the project detail so the user's role is in the static ProjectPermissionHolder; the list and its
 * menus are built from that role. Screens started for a result are opened by hand from the intent
 * the parent recorded, and their results are handed back with receiveResult, so the order is:
 * start, open the child, finish it, deliver the result to the parent. Server data is changed
 * through State under its lock.
 */
package com.valredex.projects;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.MemberListAct;
import com.valredex.act.ProjectDetailAct;
import com.valredex.act.SiteInfoAct;
import com.valredex.act.SiteListAct;
import com.valredex.act.SiteModifyAct;
import com.valredex.act.SubjectListAct;
import com.valredex.bean.SiteItem;
import com.valredex.util.ProjectPermissionHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static com.valredex.Screens.menu;
import static com.valredex.Screens.open;
import static com.valredex.Screens.pick;
import static com.valredex.projects.Drive.count;
import static com.valredex.projects.Drive.openProject;
import static com.valredex.projects.Drive.started;
import static com.valredex.projects.Drive.tapRow;
import static com.valredex.Screens.text;
import static com.valredex.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sites: the list, its menu by permission, site info, create and rename with their refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteTest extends Screens.LoggedInTest {

    /** Opens the project's detail (which loads the role), then its site list. */
    private static SiteListAct openSites(String project) throws Exception {
        // The wait makes sure the role is stored before the site list is built, because the list
        // shows its add button and Rename item depending on the role.
        ProjectDetailAct detail = open(ProjectDetailAct.class, openProject(project));
        assertTrue(Screens.await(() -> ProjectPermissionHolder.hasSubjectListPermission()));
        detail.findViewById(R.id.pd_layout_site).performClick();
        // started returns the intent the detail fired, and that intent is opened as a real
        // activity.
        SiteListAct sites = open(SiteListAct.class, started(detail, SiteListAct.class));
        // The summary only becomes visible after the sites load, so it shows that the list is
        // ready.
        assertTrue(Screens.await(() -> visible(sites, R.id.site_tv_summary)));
        return sites;
    }

    /** Opens the menu of the row at the position; its items then read as "Subjects,Team,...". */
    private static String siteMenu(SiteListAct act, int listId, int position) {
        ListView list = act.findViewById(listId);
        // getView with a null convertView builds a detached row; clicking its menu button still
        // opens the popup whose items menu() reads.
        list.getAdapter().getView(position, null, list).findViewById(R.id.site_item_menu).performClick();
        return String.join(",", menu());
    }

    /**
     * In p1 the user can add and rename: the list shows a summary of shown and hidden sites, and
     * the header add button is visible.
     */
    @Test
    public void listShowsShownAndHiddenSitesWithTheirMenu() throws Exception {
        SiteListAct act = openSites("Cardio Registry");
        assertEquals("2 running, 1 hidden", text(act, R.id.site_tv_summary));
        assertEquals(2, count(act, R.id.site_lv_valid));
        assertEquals(1, count(act, R.id.site_lv_hide));
        assertTrue(visible(act, R.id.head_ops));

        // A hidden site still opens its subjects; the site travels under the "site" extra, here
        // s13.
        tapRow(act, R.id.site_lv_hide, 0);
        Intent subjects = started(act, SubjectListAct.class);
        assertEquals("s13", ((SiteItem) subjects.getSerializableExtra("site")).getId());

        assertEquals("Subjects,Team,Info,Rename", siteMenu(act, R.id.site_lv_valid, 0));
        pick("Team");
        started(act, MemberListAct.class);
        siteMenu(act, R.id.site_lv_valid, 0);
        pick("Rename");
        // Rename is started for a result with SiteListAct.REQUEST_CODE, so the list can reload
        // when the rename screen returns.
        ShadowActivity.IntentForResult rename = Shadows.shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SiteModifyAct.class.getName(), rename.intent.getComponent().getClassName());
        assertEquals(SiteListAct.REQUEST_CODE, rename.requestCode);
    }

    /**
     * In p2 the role has no add or rename rights: the header button is gone and Rename is missing
     * from the menu.
     */
    @Test
    public void coordinatorCannotAddOrRenameAndEmptyOrFailedListsSaySo() throws Exception {
        State state = server.state();
        SiteListAct act = openSites("Diabetes Follow-up");
        assertEquals("1 running", text(act, R.id.site_tv_summary));
        assertEquals(View.GONE, act.findViewById(R.id.head_ops).getVisibility());
        assertEquals("Subjects,Team,Info", siteMenu(act, R.id.site_lv_valid, 0));

        synchronized (state) {
            // Clearing the member's site ids makes the server return no sites; the refresh then
            // shows the failure layout and hides both the list and the summary.
            state.member("p2", "1").siteIds.clear();
        }
        ((PullToRefreshScrollView) act.findViewById(R.id.site_refresh_scrollview)).setRefreshing();
        assertTrue(Screens.await(() -> visible(act, R.id.site_layout_fail)));
        assertEquals("No sites yet. Tap the picture to reload.", text(act, R.id.loading_tv_fail));
        assertFalse(visible(act, R.id.site_refresh_scrollview));
        assertFalse(visible(act, R.id.site_tv_summary));

        synchronized (state) {
            // With the membership removed entirely, the retry gets a server refusal shown as a
            // toast; the toast comes later, so the test waits for that text.
            state.members.remove(state.member("p2", "1"));
        }
        act.findViewById(R.id.loading_img_fail).performClick();
        assertTrue(Screens.await(() -> "You are not a member of this project".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void createRefusesBlankAndDuplicateNamesThenTheListReloads() throws Exception {
        SiteListAct list = openSites("Cardio Registry");
        list.findViewById(R.id.head_ops).performClick();
        ShadowActivity.IntentForResult create = Shadows.shadowOf(list).getNextStartedActivityForResult();
        SiteModifyAct act = open(SiteModifyAct.class, create.intent);
        // The save button stays disabled while the name field is empty.
        assertFalse(act.findViewById(R.id.head_ops).isEnabled());

        ((EditText) act.findViewById(R.id.site_ed_name)).setText("  ");
        act.findViewById(R.id.head_ops).performClick();
        assertEquals("Please enter the site name", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.site_ed_name)).setText("Beijing Site");
        // The duplicate name is refused by the server, so the test waits for the toast, and no
        // result is set.
        act.findViewById(R.id.head_ops).performClick();
        assertTrue(Screens.await(() -> "A site with this name already exists".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(Shadows.shadowOf(act).getResultIntent());

        ((EditText) act.findViewById(R.id.site_ed_name)).setText("Shenzhen Site");
        act.findViewById(R.id.head_ops).performClick();
        // A new name is accepted and the screen sets RESULT_OK.
        assertTrue(Screens.await(() -> Shadows.shadowOf(act).getResultCode() == Activity.RESULT_OK));

        // receiveResult hands the result to the list's onActivityResult, as the framework would
        // after the child finishes; the list then reloads and shows three running sites.
        Shadows.shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, null);
        assertTrue(Screens.await(() -> count(list, R.id.site_lv_valid) == 3));
        assertEquals("3 running, 1 hidden", text(list, R.id.site_tv_summary));
    }

    @Test
    public void renameFromSiteInfoFlowsBackToTheList() throws Exception {
        SiteListAct list = openSites("Cardio Registry");
        siteMenu(list, R.id.site_lv_valid, 0);
        pick("Info");
        ShadowActivity.IntentForResult infoStart = Shadows.shadowOf(list).getNextStartedActivityForResult();
        // The info screen shows the site's name, creator, state and subject count.
        SiteInfoAct info = open(SiteInfoAct.class, infoStart.intent);
        assertEquals("Beijing Site", text(info, R.id.siteInfo_tv_name));
        assertEquals("Zhang Wei", text(info, R.id.siteInfo_tv_creator));
        assertEquals("Running", text(info, R.id.siteInfo_tv_status));
        assertEquals("12", text(info, R.id.siteInfo_tv_subject));
        assertTrue(visible(info, R.id.siteInfo_layout_subject));

        // The header button opens the menu that holds Rename.
        info.findViewById(R.id.head_ops).performClick();
        pick("Rename");
        ShadowActivity.IntentForResult renameStart = Shadows.shadowOf(info).getNextStartedActivityForResult();
        SiteModifyAct rename = open(SiteModifyAct.class, renameStart.intent);
        assertEquals("Beijing Site", text(rename, R.id.site_ed_name));
        // Saving the same name is refused on the device with a toast and no request.
        rename.findViewById(R.id.head_ops).performClick();
        assertEquals("The name has not changed", ShadowToast.getTextOfLatestToast());

        ((EditText) rename.findViewById(R.id.site_ed_name)).setText("Beijing Central Site");
        rename.findViewById(R.id.head_ops).performClick();
        assertTrue(Screens.await(() -> Shadows.shadowOf(rename).getResultCode() == Activity.RESULT_OK));
        Intent renamed = Shadows.shadowOf(rename).getResultIntent();
        // The server has already stored the new name for s11 by the time the result code is set.
        assertEquals("Beijing Central Site", server.state().site("s11").siteName);

        // The result intent carries the new name, and the info screen shows it.
        Shadows.shadowOf(info).receiveResult(renameStart.intent, Activity.RESULT_OK, renamed);
        assertEquals("Beijing Central Site", text(info, R.id.siteInfo_tv_name));
        // a second rename starts from the new name
        info.findViewById(R.id.head_ops).performClick();
        pick("Rename");
        SiteModifyAct again = open(SiteModifyAct.class, Shadows.shadowOf(info).getNextStartedActivityForResult().intent);
        assertEquals("Beijing Central Site", text(again, R.id.site_ed_name));

        // Going back from info returns RESULT_OK after a rename, which makes the list reload; the
        // wait ends when row 0 shows the new name.
        info.findViewById(R.id.head_back).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(info).getResultCode());
        Shadows.shadowOf(list).receiveResult(infoStart.intent, Activity.RESULT_OK, null);
        ListView shown = list.findViewById(R.id.site_lv_valid);
        assertTrue(Screens.await(() -> "Beijing Central Site".equals(
                ((SiteItem) shown.getAdapter().getItem(0)).getSiteName())));
    }
}
