/*
 * Helpers that drive the project screens from tests: they check started intents, count and tap
 * list rows, and read row and dialog text. openProject opens the project list and waits until
 * either of its two lists has rows. It then taps the first row whose project name matches and
 * returns the intent that tap starts.
 */
package com.valredex.projects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.ProjectListAct;
import com.valredex.bean.ProjectItem;

import static com.valredex.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.valredex.Screens.next;

/** Drives the project screens in the tests: open screens, read lists and dialogs. */
final class Drive {

    private Drive() {
    }


    /** The next started activity, checked to be of the given class. */
    static Intent started(Activity activity, Class<?> type) {
        Intent intent = next(activity);
        // next returns null when nothing was started, so the check fails here with a message
        // instead of with a null pointer later.
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }



    static int count(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /** Taps the row at the position of the list. */
    static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The position is also passed as the row id.
        list.performItemClick(null, position, position);
    }

    /** What the row's logo shows: its image controller, which names the requested Uri. */
    static String logo(View row) {
        return String.valueOf(((SimpleDraweeView) row.findViewById(R.id.pl_child_logo)).getController());
    }

    static String status(View row) {
        // Reads the status text as the row currently shows it.
        return ((TextView) row.findViewById(R.id.pl_child_status)).getText().toString();
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the project list, waits for it and taps the project: returns what that starts. */
    static Intent openProject(String name) throws InterruptedException {
        ProjectListAct list = open(ProjectListAct.class, new Intent());
        // The wait passes when either list has rows, since a project can appear in either one.
        assertTrue("no projects", Screens.await(() -> count(list, R.id.pl_lv_from)
                + count(list, R.id.pl_lv_to) > 0));
        // pl_lv_from is searched before pl_lv_to, and only the first match is tapped.
        for (int listId : new int[] {R.id.pl_lv_from, R.id.pl_lv_to}) {
            ListView lv = list.findViewById(listId);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (name.equals(((ProjectItem) lv.getAdapter().getItem(i)).getName())) {
                    tapRow(list, listId, i);
                    return next(list);
                }
            }
        }
        // fail always throws, so the return below is never reached.
        fail("no project " + name);
        return null;
    }
}
