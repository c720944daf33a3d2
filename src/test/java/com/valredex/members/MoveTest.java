/*
 * Tests moving a member between sites. The row menu of the project team list starts the move
 * screen, which loads p1's three sites with the member's current sites selected. Tapping rows
 * changes the selection and the done button sends it. On success the screen returns OK and
 * finishes after the tip, and the site teams then show the member only where moved. With no site
 * selected the screen refuses, and the server keeps the old site.
 */
package com.valredex.members;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.MemberListAct;
import com.valredex.act.MemberMoveAct;
import com.valredex.adapter.SiteMemberAdapter;
import com.valredex.bean.SiteMemberItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: moving a member to other sites from the team list's row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoveTest extends Screens.LoggedInTest {

    /** Opens the move screen from the member's row menu, its sites loaded. */
    private static MemberMoveAct move(MemberListAct team, String name, Intent[] started) throws Exception {
        Team.row(team, name).findViewById(R.id.team_img_menu).performClick();
        Screens.pick("Move");
        // The intent is stored in the caller's array so the test can route the move screen's
        // result back to the team list.
        started[0] = Screens.next(team);
        MemberMoveAct move = Screens.open(MemberMoveAct.class, started[0]);
        ListView lv = move.findViewById(R.id.siteChoose_lv);
        // Waits for exactly three rows, so a partial load fails here.
        assertTrue(Screens.await(() -> lv.getAdapter().getCount() == 3));
        return move;
    }

    private static List<String> picked(MemberMoveAct move) {
        List<String> ids = new ArrayList<>();
        // Only the adapter's selected items are read, and their site ids are what the move would
        // send.
        for (SiteMemberItem s : ((SiteMemberAdapter) ((ListView) move.findViewById(R.id.siteChoose_lv))
                .getAdapter()).getSelectedMembers()) {
            ids.add(s.getSiteId());
        }
        return ids;
    }

    @Test
    public void moveToAnotherSite() throws Exception {
        MemberListAct team = Team.openTeam("project", Screens.openProject("p1"));
        Intent[] started = new Intent[1];
        MemberMoveAct move = move(team, "Chen Jie", started);
        assertEquals(Arrays.asList("s11"), picked(move));

        ListView lv = move.findViewById(R.id.siteChoose_lv);
        // Tapping 0 drops s11 and tapping 1 adds s12, which the site teams confirm below.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 1, 1);
        move.findViewById(R.id.head_done).performClick();
        assertTrue(Screens.await(() -> Shadows.shadowOf(move).getResultCode() == Activity.RESULT_OK));
        Team.tipDone();
        assertTrue(move.isFinishing());
        Screens.result(team, started[0], move);

        // Each site's team is opened fresh, so the check reads the server's new state.
        assertNotNull(Team.find(Team.openTeam("site", Screens.site("p1", "s12")), "Chen Jie"));
        assertNull(Team.find(Team.openTeam("site", Screens.site("p1", "s11")), "Chen Jie"));
    }

    @Test
    public void moveNeedsASite() throws Exception {
        MemberListAct team = Team.openTeam("project", Screens.openProject("p1"));
        MemberMoveAct move = move(team, "Li Na", new Intent[1]);
        assertEquals(Arrays.asList("s12"), picked(move));
        ((ListView) move.findViewById(R.id.siteChoose_lv)).performItemClick(null, 1, 1);
        move.findViewById(R.id.head_done).performClick();
        assertEquals(move.getString(R.string.team_invite_site_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(move.isFinishing());
        // The server still has member 2 on s12, so no move was applied.
        assertEquals(Arrays.asList("s12"), server.state().member("p1", "2").siteIds);
    }
}
