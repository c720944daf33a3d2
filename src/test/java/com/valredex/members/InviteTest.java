/*
 * Tests the member invite screen under Robolectric against the stub server. An invite starts from
 * the team list, a role and sites are picked on their own screens, and those results are fed back
 * until the server holds the new member. The tests also check the refusals the screen raises
 * before sending, the refusal the server returns, and that the site picker keeps an earlier choice
 * and will not finish with none. Every test relies on setUp adding a registered user who is in no
 * project. Screens are chained by taking the next started intent and delivering each child's
 * result by hand.
 */
package com.valredex.members;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.MemberInviteAct;
import com.valredex.act.MemberListAct;
import com.valredex.act.RoleSelectAct;
import com.valredex.act.SiteSelectAct;
import com.valredex.adapter.SiteSelectAdapter;
import com.valredex.bean.RoleItem;
import com.valredex.bean.SiteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: inviting members with a role and sites picked on their own screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest extends Screens.LoggedInTest {

    @Before
    public void setUp() throws Exception {
        // a registered user who is in no project yet
        State.User u = new State.User();
        // The id and mobile match what inviteFromTeamList types and later looks up in p1.
        u.id = "5";
        u.mobile = "13800000005";
        u.password = "test1234";
        u.nickName = u.realName = "Zhao Lei";
        // Every text field is set to an empty string rather than left null.
        u.email = u.avatar = u.province = u.city = u.institution = u.postTitle = u.department = u.authImage = "";
        // The server state is shared with the server's threads, so it is changed under its lock.
        synchronized (server.state()) {
            server.state().users.add(u);
        }
    }

    private static void type(Activity act, String text) {
        ((EditText) act.findViewById(R.id.invite_ed_mobile)).setText(text);
    }

    private static String sendAndToast(Activity act) {
        // The toast record is reset first so a toast from an earlier step is not read.
        // String.valueOf turns a missing toast into the text "null" instead of failing.
        ShadowToast.reset();
        act.findViewById(R.id.head_ops).performClick();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static ListView list(Activity act, int id) throws Exception {
        ListView lv = act.findViewById(id);
        // Rows arrive from the server after the screen opens, so the helper waits until some exist
        // before returning.
        assertTrue(Screens.await(() -> lv.getAdapter().getCount() > 0));
        return lv;
    }

    private static List<String> picked(SiteSelectAct act) {
        List<String> ids = new ArrayList<>();
        // Only the adapter's selected sites are read, not the list's checked state.
        for (SiteItem s : ((SiteSelectAdapter) ((ListView) act.findViewById(R.id.siteChoose_lv)).getAdapter())
                .getSelectedSites()) {
            ids.add(s.getId());
        }
        return ids;
    }

    @Test
    public void inviteFromTeamList() throws Exception {
        MemberListAct team = Team.openTeam("project", Screens.openProject("p1"));
        team.findViewById(R.id.head_ops).performClick();
        // Keeping the started intent lets result() route the invite screen's answer back to the
        // team list.
        Intent started = Screens.next(team);
        MemberInviteAct invite = Screens.open(MemberInviteAct.class, started);
        type(invite, "13800000005");

        invite.findViewById(R.id.invite_layout_role).performClick();
        Intent roleIntent = Screens.next(invite);
        RoleSelectAct roles = Screens.open(RoleSelectAct.class, roleIntent);
        ListView roleList = list(roles, R.id.roleChoose_lv);
        assertEquals("Research Coordinator", ((RoleItem) roleList.getAdapter().getItem(0)).getName());
        // The role list has two entries. Tapping item 1, Monitor, finishes the picker at once.
        assertEquals(2, roleList.getAdapter().getCount());
        roleList.performItemClick(null, 1, 1);
        assertTrue(roles.isFinishing());
        // Results are not routed automatically here, so the picker's result is delivered to the
        // invite screen along with the intent that started it.
        Screens.result(invite, roleIntent, roles);
        assertEquals("Monitor", ((TextView) invite.findViewById(R.id.invite_tv_role)).getText().toString());

        invite.findViewById(R.id.invite_layout_site).performClick();
        Intent siteIntent = Screens.next(invite);
        SiteSelectAct sites = Screens.open(SiteSelectAct.class, siteIntent);
        // Picking position 1 gives the Shanghai Site label on the invite screen and site id s12 on
        // the server.
        list(sites, R.id.siteChoose_lv).performItemClick(null, 1, 1);
        sites.findViewById(R.id.head_done).performClick();
        Screens.result(invite, siteIntent, sites);
        assertEquals("Shanghai Site", ((TextView) invite.findViewById(R.id.invite_tv_site)).getText().toString());

        invite.findViewById(R.id.head_ops).performClick();
        // The send goes to the server, and the result code turns OK only after it succeeds.
        assertTrue(Screens.await(() -> Shadows.shadowOf(invite).getResultCode() == Activity.RESULT_OK));
        // The screen finishes only after the success tip runs out.
        Team.tipDone();
        assertTrue(invite.isFinishing());
        Screens.result(team, started, invite);
        assertTrue(Screens.await(() -> Team.find(team, "Zhao Lei") != null));
        // Group 2 is the Monitor group, which now lists the new member after the existing one.
        assertEquals("Monitor: Wang Fang, Zhao Lei", Team.groups(team).get(2));
        assertEquals(Arrays.asList("s12"), server.state().member("p1", "5").siteIds);
    }

    @Test
    public void refusals() throws Exception {
        // The screen is opened directly with only the project id, so no role or site is set.
        MemberInviteAct invite = Screens.open(MemberInviteAct.class, new Intent().putExtra("project_id", "p1"));
        assertEquals(invite.getString(R.string.team_invite_mobile_empty), sendAndToast(invite));
        // The field splits input into 11-digit numbers separated by commas. These 21 digits become
        // 13800000005,1380000000, whose second number is one digit short, so the phone-format
        // refusal follows.
        type(invite, "138000000051380000000");
        assertEquals("13800000005,1380000000",
                ((EditText) invite.findViewById(R.id.invite_ed_mobile)).getText().toString());
        assertEquals(invite.getString(R.string.login_str_input_phone), sendAndToast(invite));
        // 22 digits make two full numbers, so the mobile check passes and the missing role is
        // reported next.
        type(invite, "1380000000513800000004");
        assertEquals(invite.getString(R.string.team_invite_role_empty), sendAndToast(invite));

        RoleItem role = new RoleItem();
        role.setId("2");
        role.setName("Research Coordinator");
        invite.findViewById(R.id.invite_layout_role).performClick();
        // The role picker's result is faked with a RoleItem, and no picker screen is built.
        Shadows.shadowOf(invite).receiveResult(Screens.next(invite), Activity.RESULT_OK,
                new Intent().putExtra("selected_role", role));
        assertEquals(invite.getString(R.string.team_invite_site_empty), sendAndToast(invite));

        // all sites; the server refuses a mobile that is already in the project
        invite.findViewById(R.id.invite_layout_site).performClick();
        // is_all set to true with an empty list stands for all sites and shows the site_str_all
        // label.
        Shadows.shadowOf(invite).receiveResult(Screens.next(invite), Activity.RESULT_OK,
                new Intent().putExtra("is_all", true).putExtra("selected_site", new ArrayList<SiteItem>()));
        assertEquals(invite.getString(R.string.site_str_all),
                ((TextView) invite.findViewById(R.id.invite_tv_site)).getText().toString());
        invite.findViewById(R.id.head_ops).performClick();
        // Only the server refuses, because 13800000004 is already in p1, and the screen stays
        // open.
        assertTrue(Screens.await(() -> "13800000004 is already a member of this project".equals(
                String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(invite.isFinishing());
    }

    @Test
    public void sitePickerKeepsEarlierChoiceAndNeedsOne() throws Exception {
        // s12, passed as the earlier choice, must show as selected once the sites load.
        ArrayList<SiteItem> earlier = new ArrayList<>(Arrays.asList(Screens.site("p1", "s12")));
        SiteSelectAct sites = Screens.open(SiteSelectAct.class, new Intent().putExtra("project_id", "p1")
                .putExtra("selected_site", earlier).putExtra("is_all", false));
        ListView lv = list(sites, R.id.siteChoose_lv);
        assertEquals(Arrays.asList("s12"), picked(sites));

        // Tapping position 1 unselects s12 and leaves nothing picked, so done shows the empty-site
        // toast and the picker stays open.
        lv.performItemClick(null, 1, 1);
        ShadowToast.reset();
        sites.findViewById(R.id.head_done).performClick();
        assertEquals(sites.getString(R.string.team_invite_site_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(sites.isFinishing());

        // Choosing all lets done accept with no single site, and the picker returns is_all as
        // true.
        sites.findViewById(R.id.siteChoose_layout_all).performClick();
        sites.findViewById(R.id.head_done).performClick();
        assertTrue(sites.isFinishing());
        assertTrue(Shadows.shadowOf(sites).getResultIntent().getBooleanExtra("is_all", false));
    }
}
