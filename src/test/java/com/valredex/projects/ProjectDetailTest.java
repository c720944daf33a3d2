/*
 * Drives the project detail and project info screens against the stub server, logged in as a
 * numbered user per test. The detail screen fetches the user's role in the background and stores
 * it in the static ProjectPermissionHolder, so each test polls that holder with Screens.await
 * before asserting anything that depends on the role. Its rows start further screens that carry
 * the same serialized ProjectItem. Server data is changed through the shared State under its lock
 * before a screen opens, so the change is already there when the screen makes its request.
 */
package com.valredex.projects;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ToggleButton;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.MemberListAct;
import com.valredex.act.ProjectDetailAct;
import com.valredex.act.ResearchInfoAct;
import com.valredex.act.SiteListAct;
import com.valredex.bean.ProjectItem;
import com.valredex.util.ProjectPermissionHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import stubserver.State;

import static com.valredex.Screens.open;
import static com.valredex.projects.Drive.dialogText;
import static com.valredex.Screens.dialogWith;
import static com.valredex.projects.Drive.openProject;
import static com.valredex.projects.Drive.started;
import static com.valredex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Project detail (role and permissions, rows, the not-joined block) and project info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectDetailTest extends Screens.ServerTest {

    @Test
    public void detailLoadsRoleAndOpensRows() throws Exception {
        Screens.logIn("13800000001");
        ProjectDetailAct act = open(ProjectDetailAct.class, openProject("Cardio Registry"));
        // The role comes from a server reply, so a single check could run before it arrives; await
        // polls until permission 308 is present.
        assertTrue(Screens.await(() -> ProjectPermissionHolder.hasPermission(308)));
        assertEquals("Cardio Registry", text(act, R.id.pd_tv_name));
        assertTrue(text(act, R.id.pd_tv_create).startsWith("Created by Zhang Wei on "));
        assertEquals("Collecting", text(act, R.id.pd_tv_status));
        assertTrue(ProjectPermissionHolder.hasSubjectListPermission());

        // rows and screens are parallel arrays: tapping rows[i] must start screens[i], so a new
        // row needs its activity class at the same index.
        int[] rows = {R.id.pd_layout_site, R.id.pd_layout_team, R.id.pd_layout_info};
        Class<?>[] screens = {SiteListAct.class, MemberListAct.class, ResearchInfoAct.class};
        for (int i = 0; i < rows.length; i++) {
            act.findViewById(rows[i]).performClick();
            // The started intent carries the project under the "project" extra, and id "p1" shows
            // the row passes on the project the detail was opened with.
            assertEquals("p1", ((ProjectItem) started(act, screens[i])
                    .getSerializableExtra("project")).getId());
        }

        // a coordinator on p2 gets that role's permissions only
        ProjectDetailAct other = open(ProjectDetailAct.class, openProject("Diabetes Follow-up"));
        // The holder is static and shared by both open screens; the role for p2 replaces the one
        // loaded for p1, which is why 308 is no longer present.
        assertTrue(Screens.await(() -> ProjectPermissionHolder.hasSubjectListPermission()));
        assertFalse(ProjectPermissionHolder.hasPermission(308));
        // This user is a member of p2, so unlike the not-joined case the screen stays open.
        assertFalse(other.isFinishing());
    }

    @Test
    public void userWhoHasNotJoinedIsSentBack() throws Exception {
        Screens.logIn("13800000004");
        ProjectDetailAct act = open(ProjectDetailAct.class, openProject("Diabetes Follow-up"));
        // The block only appears after the server answers, so the test waits for any dialog that
        // has a btn_pos.
        assertTrue(Screens.await(() -> dialogWith(R.id.btn_pos) != null));
        Dialog block = dialogWith(R.id.btn_pos);
        assertEquals("You have not joined this project yet. Accept the invitation first.",
                dialogText(block, R.id.txt_msg));
        // The dialog cannot be dismissed with back or an outside tap; its button is the only way
        // out, and that button finishes the screen.
        assertFalse(Shadows.shadowOf(block).isCancelable());
        block.findViewById(R.id.btn_pos).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void infoShowsEveryFieldAndBlanksAsTheEmptyMark() throws Exception {
        Screens.logIn("13800000001");
        State state = server.state();
        // State is also read by the server thread, so writes hold its monitor.
        synchronized (state) {
            // A description of a single space checks that whitespace-only text counts as blank and
            // is shown as the "—" mark asserted below.
            state.project("p1").description = " ";
        }
        Intent detail = openProject("Cardio Registry");
        ResearchInfoAct act = open(ResearchInfoAct.class, detail);
        assertEquals("Cardio Registry", text(act, R.id.pb_tv_name));
        assertEquals("Zhang Wei", text(act, R.id.pb_tv_creator));
        // The pattern fixes the year at 24 and the month at 02 or 03 but accepts any day and time
        // digits, so the check does not depend on one exact timestamp.
        assertTrue(text(act, R.id.pb_tv_createTime).matches("24/0[23]/\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Cardio Registry Protocol v1.0", text(act, R.id.pb_tv_type));
        // The duration is a start date and an end date joined by a hyphen; the end year must be 30
        // or 31.
        assertTrue(text(act, R.id.pb_tv_duration).matches("24/0[23]/\\d\\d-3[01]/\\d\\d/\\d\\d"));
        assertEquals("Zhang Wei、Principal Investigator", text(act, R.id.pb_tv_research));
        assertEquals("Clinical Trial Registry", text(act, R.id.pb_tv_institution));
        assertEquals("—", text(act, R.id.pb_tv_desc));
        assertEquals("CTR-P1-0001", text(act, R.id.pb_tv_code));
        // checked[i] is the expected state of toggles[i]; only the third switch is expected to be
        // off.
        boolean[] checked = {true, true, false, true, true};
        int[] toggles = {R.id.pb_join_tb_switch, R.id.pb_sign_tb_switch, R.id.pb_sdv_tb_switch,
                R.id.pb_linkpen_tb_switch, R.id.pb_code_tb_switch};
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(checked[i], ((ToggleButton) act.findViewById(toggles[i])).isChecked());
        }
    }
}
