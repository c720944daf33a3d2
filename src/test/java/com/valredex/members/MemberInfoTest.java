/*
 * Checks the member info screen opened from a team list. It covers the fields shown, the header
 * menu that depends on where the screen was opened and on the viewer's rights, and deleting a
 * member through the stub server. A successful delete sets RESULT_OK and finishes the screen after
 * the success tip. The team list reloads without the member once that result is handed back. The
 * refusal paths keep the screen open and show the server's message as a toast.
 */
package com.valredex.members;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.MemberInfoAct;
import com.valredex.act.MemberListAct;
import com.valredex.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valredex.Screens.text;

/** Job 2: a member's info from the team list, and deleting the member. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberInfoTest extends Screens.LoggedInTest {


    @Test
    public void infoThenDeleteFromProjectTeam() throws Exception {
        MemberListAct list = Team.openTeam("project", Screens.openProject("p1"));
        Team.tapMember(list, "Chen Jie");
        Intent started = Screens.next(list);
        MemberInfoAct info = Screens.open(MemberInfoAct.class, started);
        assertEquals("Chen Jie", text(info, R.id.member_tv_name));
        assertEquals("Research Coordinator", text(info, R.id.member_tv_role));
        // The mobile is shown masked, keeping its first three and last four digits.
        assertEquals("138****0003", text(info, R.id.member_tv_mobile));
        assertEquals("chen.jie@example.com", text(info, R.id.member_tv_email));
        // The expected text is built with DateUtils and this pattern, so it follows the runtime's
        // time zone rather than a fixed string.
        assertEquals(DateUtils.formatMillis(1709856000000L, "yy/MM/dd HH:mm"), text(info, R.id.member_tv_lastLogin));

        info.findViewById(R.id.head_ops).performClick();
        assertEquals(Arrays.asList("Move", "Delete"), Screens.menu());
        Screens.pick("Delete");
        Screens.confirm();
        // The delete goes to the server, and OK is set only after the server answers.
        assertTrue(Screens.await(() -> Shadows.shadowOf(info).getResultCode() == Activity.RESULT_OK));
        Team.tipDone();
        assertTrue(info.isFinishing());

        // Handing the result back makes the list reload, after which the deleted member's row is
        // gone.
        Screens.result(list, started, info);
        assertTrue(Screens.await(() -> Team.find(list, "Chen Jie") == null));
        assertEquals(Arrays.asList("Principal Investigator: Zhang Wei", "Monitor: Wang Fang",
                "Research Coordinator: Li Na"), Team.groups(list));
    }

    @Test
    public void deleteOnlyFromProjectWithPermission() throws Exception {
        // from a site's team: move only
        Screens.openProject("p1");
        // The site team for s11 is opened after project p1 has been opened.
        MemberListAct site = Team.openTeam("site", Screens.site("p1", "s11"));
        Team.tapMember(site, "Chen Jie");
        MemberInfoAct info = Screens.open(MemberInfoAct.class, Screens.next(site));
        info.findViewById(R.id.head_ops).performClick();
        // Only Move is offered from a site's team.
        assertEquals(Arrays.asList("Move"), Screens.menu());

        // the server keeps the project owner
        MemberListAct list = Team.openTeam("project", Screens.openProject("p1"));
        Team.tapMember(list, "Zhang Wei");
        MemberInfoAct owner = Screens.open(MemberInfoAct.class, Screens.next(list));
        owner.findViewById(R.id.head_ops).performClick();
        Screens.pick("Delete");
        Screens.confirm();
        // The server refuses to delete the project owner. Its message is shown as a toast and the
        // screen stays open.
        assertTrue(Screens.await(() -> "The project owner cannot be removed".equals(
                String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(owner.isFinishing());

        // a coordinator (p2) gets no menu; a member who never logged in shows the blank mark
        MemberListAct p2 = Team.openTeam("project", Screens.openProject("p2"));
        Team.tapMember(p2, "Wang Fang");
        MemberInfoAct plain = Screens.open(MemberInfoAct.class, Screens.next(p2));
        // In p2 the viewer cannot manage members, so the header button is gone.
        assertEquals(View.GONE, plain.findViewById(R.id.head_ops).getVisibility());
        // A missing last login and a missing email both show the str_empty text.
        assertEquals(plain.getString(R.string.str_empty), text(plain, R.id.member_tv_lastLogin));
        assertEquals(plain.getString(R.string.str_empty), text(plain, R.id.member_tv_email));
    }
}
