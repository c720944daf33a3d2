/*
 * Tests the team list of a project and of a site against the stub server. It covers grouping by
 * role, avatar reset when rows are reused, header and row menus that follow the viewer's rights,
 * pull-to-refresh, and the empty, network-error and expired-session states. The local open helper
 * waits for any of these outcomes, not just loaded groups, so failure states can be asserted
 * afterwards. Server state is changed under its lock between loads. The last test stops and
 * restarts the server and assigns the new one to the shared field.
 */
package com.valredex.members;

import android.content.Intent;
import android.view.View;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.LoginAct;
import com.valredex.act.MemberInviteAct;
import com.valredex.act.MemberListAct;
import com.valredex.bean.SiteItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the team list of a project and of a site, its states and the row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamListTest extends Screens.LoggedInTest {

    private MemberListAct open(String extra, java.io.Serializable value) throws Exception {
        MemberListAct act = Screens.open(MemberListAct.class, new Intent().putExtra(extra, value));
        // Unlike Team.openTeam, the wait's result is not asserted. It ends on loaded groups, the
        // fail view, a toast or finishing, and each test checks which happened.
        Screens.await(() -> Team.teams(act).getGroupCount() > 0
                || act.findViewById(R.id.team_layout_fail).getVisibility() == View.VISIBLE
                || ShadowToast.getLatestToast() != null || act.isFinishing());
        return act;
    }

    @Test
    public void projectTeamGroupedByRoleWithMenu() throws Exception {
        synchronized (server.state()) {
            // Only the requested Uri is checked, not whether an image loads.
            server.state().userById("2").avatar = "http://127.0.0.1:9/li.png";
        }
        MemberListAct act = open("project", Screens.openProject("p1"));
        assertEquals(Arrays.asList("Principal Investigator: Zhang Wei",
                "Research Coordinator: Chen Jie, Li Na", "Monitor: Wang Fang"), Team.groups(act));
        // Group 2 is expected to start expanded.
        assertTrue(Team.list(act).isGroupExpanded(2));

        // Li Na's row, reused for Chen Jie (no avatar), drops her avatar
        View row = Team.row(act, "Li Na");
        assertTrue(Team.avatar(row).contains("li.png"));
        // Group 1, child 0 is a member with no avatar. Passing the old row as the view to reuse
        // must clear the previous Uri.
        Team.teams(act).getChildView(1, 0, false, row, Team.list(act));
        assertFalse(Team.avatar(row).contains("li.png"));

        // the PI may invite, move and delete
        act.findViewById(R.id.head_ops).performClick();
        // For this viewer the header button starts the invite screen.
        assertEquals(MemberInviteAct.class.getName(), Screens.next(act).getComponent().getClassName());
        Team.row(act, "Li Na").findViewById(R.id.team_img_menu).performClick();
        assertEquals(Arrays.asList("Move", "Info", "Delete"), Screens.menu());

        // pull down reloads from the server
        synchronized (server.state()) {
            // Removing mb3 on the server leaves two groups once the list reloads.
            server.state().members.removeIf(m -> m.id.equals("mb3"));
        }
        PullToRefreshBase<?> pull = act.findViewById(R.id.team_listView);
        // setRefreshing triggers the same reload as a pull, and the wait ends when the group count
        // drops.
        pull.setRefreshing();
        assertTrue(Screens.await(() -> Team.teams(act).getGroupCount() == 2));
        // The refresh indicator must stop once the load is done.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void siteTeamAndPermissionBranches() throws Exception {
        // site mode: only the site's own members, and no delete
        Screens.openProject("p1");
        MemberListAct act = open("site", Screens.site("p1", "s12"));
        // In site mode the Monitor group comes before the Research Coordinator group.
        assertEquals(Arrays.asList("Principal Investigator: Zhang Wei",
                "Monitor: Wang Fang", "Research Coordinator: Li Na"), Team.groups(act));
        Team.row(act, "Li Na").findViewById(R.id.team_img_menu).performClick();
        // Site mode offers no Delete.
        assertEquals(Arrays.asList("Move", "Info"), Screens.menu());

        // a coordinator (p2): no invite, the menu only shows info; a member yet to join is marked
        MemberListAct p2 = open("project", Screens.openProject("p2"));
        // In p2 the invite button is hidden.
        assertEquals(View.GONE, p2.findViewById(R.id.head_ops).getVisibility());
        Team.row(p2, "Li Na").findViewById(R.id.team_img_menu).performClick();
        assertEquals(Arrays.asList("Info"), Screens.menu());
        // A member who has not joined yet shows the Invited status.
        assertEquals("Invited", ((android.widget.TextView) Team.row(p2, "Wang Fang")
                .findViewById(R.id.team_tv_status)).getText().toString());
    }

    @Test
    public void emptyFailedAndExpiredStates() throws Exception {
        // a site nobody is in shows the empty view in place of the list
        MemberListAct p1 = open("project", Screens.openProject("p1"));
        SiteItem hidden = Screens.site("p1", "s13");
        synchronized (server.state()) {
            // Clearing allSites for every member leaves s13 with nobody, so the fail view replaces
            // the list.
            server.state().members.forEach(m -> m.allSites = false);
        }
        MemberListAct act = open("site", hidden);
        assertEquals(View.VISIBLE, act.findViewById(R.id.team_layout_fail).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.team_listView).getVisibility());

        // no server: the network error is shown
        server.stop();
        PullToRefreshBase<?> pull = p1.findViewById(R.id.team_listView);
        pull.setRefreshing();
        String netError = RuntimeEnvironment.getApplication().getString(R.string.net_error);
        assertTrue(Screens.await(() -> netError.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(pull.isRefreshing());

        // an expired session goes back to login
        server = Screens.startServer();
        Screens.logIn("13800000001");
        server.expireSessions("13800000001");
        pull.setRefreshing();
        // When the server reports the expired session, the screen finishes and starts LoginAct.
        assertTrue(Screens.await(p1::isFinishing));
        assertEquals(LoginAct.class.getName(), Screens.next(p1).getComponent().getClassName());
    }
}
