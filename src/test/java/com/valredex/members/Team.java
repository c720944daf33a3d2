/*
 * Helpers for the member tests that read the team screen through its expandable list adapter
 * rather than through drawn views. openTeam waits for groups to load before returning. find maps a
 * name to a group and child position, which tapMember, row and the tests build on. groups flattens
 * the adapter into strings that can be compared. tipDone advances the main looper far enough for
 * screens waiting on the success tip to finish.
 */
package com.valredex.members;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.MemberListAct;
import com.valredex.adapter.TeamAdapter;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Screen helpers of the member tests: reading and tapping the team screens and their dialogs. */
final class Team {

    private Team() {
    }

    /** The team list opened with the extra ("project" or "site"), its groups loaded. */
    static MemberListAct openTeam(String extra, java.io.Serializable value) throws Exception {
        MemberListAct act = Screens.open(MemberListAct.class, new Intent().putExtra(extra, value));
        // The test fails if no group arrives, so callers can read the adapter right away.
        assertTrue(Screens.await(() -> teams(act).getGroupCount() > 0));
        return act;
    }

    static ExpandableListView list(MemberListAct act) {
        // The pull-to-refresh wrapper holds the real ExpandableListView, which owns the adapter.
        return ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                act.findViewById(R.id.team_listView)).getRefreshableView();
    }

    static TeamAdapter teams(MemberListAct act) {
        return (TeamAdapter) list(act).getExpandableListAdapter();
    }

    /** "Role: name, name" per group, in list order. */
    static List<String> groups(MemberListAct act) {
        TeamAdapter adapter = teams(act);
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder sb = new StringBuilder(adapter.getTeam(g).getRoleName()).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // The first name follows a space and later names follow a comma, giving for
                // example "Monitor: A, B". A group with no children yields just "Role:".
                sb.append(c == 0 ? " " : ", ").append(adapter.getMember(g, c).getRealName());
            }
            out.add(sb.toString());
        }
        return out;
    }

    /** Group and child position of the member with that name, or null. */
    static int[] find(MemberListAct act, String name) {
        TeamAdapter adapter = teams(act);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(adapter.getMember(g, c).getRealName())) {
                    // The first match wins, scanning groups and then children, so a name found in
                    // two groups returns the earlier one.
                    return new int[]{g, c};
                }
            }
        }
        return null;
    }

    /** Taps the member's row. */
    static void tapMember(MemberListAct act, String name) {
        int[] at = find(act, name);
        ExpandableListView list = list(act);
        // The click needs a flat position, so the group and child are packed and mapped. A name
        // that is not found leaves at null, and this line throws.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1]));
        list.performItemClick(null, flat, 0);
    }

    /** The member row as the adapter draws it. */
    static View row(MemberListAct act, String name) {
        int[] at = find(act, name);
        // A fresh row is built with no view to reuse, so it reflects only this member's data.
        return teams(act).getChildView(at[0], at[1], false, null, list(act));
    }

    /** What the row's avatar shows: its image controller, which names the requested Uri. */
    static String avatar(View row) {
        return String.valueOf(((SimpleDraweeView) row.findViewById(R.id.team_img_logo))
                .getController());
    }

    /** Lets the success tip run out; the screen finishes after it. */
    static void tipDone() {
        // Ten seconds of main-looper time lets the delayed finish run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }
}
