/*
 * Opens the form list for a subject with extras built by Session and checks its expandable list.
 * The first test expects three modules, the first with three forms and the third starting
 * expanded. It then checks that add adds a follow-up module both on screen and on the server, and
 * that a form's Collect menu starts CollectAct with the subject, module, form, full module list
 * and site. The second test, run as another user, expects form rows without a menu and a refusal
 * toast on add.
 */
package com.valredex.subjects;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CollectAct;
import com.valredex.act.FormListAct;
import com.valredex.bean.FormItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.SubjectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** FormListAct as the subject screens open it: modules and forms, adding a follow-up, collecting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormListTest extends Screens.ServerTest {

    /**
     * The adapter is fetched again on each call rather than kept, so checks after a reload see
     * whatever adapter the list holds then.
     */
    private static ExpandableListAdapter forms(FormListAct act) {
        return ((ExpandableListView) act.findViewById(R.id.form_listView)).getExpandableListAdapter();
    }

    /** The group row as the adapter binds it. */
    private static View group(FormListAct act, int position) {
        // Asks the adapter for a freshly bound group view, with the group's current expanded
        // state, no view to recycle and a new FrameLayout as parent. Clicks on it then run the
        // adapter's listeners whatever the list has on screen.
        ExpandableListView list = (ExpandableListView) act.findViewById(R.id.form_listView);
        return forms(act).getGroupView(position, list.isGroupExpanded(position), null, new FrameLayout(act));
    }

    @Test
    public void modulesAddAFollowUpAndCollectAForm() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectItem subject = session.subject("BJ-003");
        FormListAct act = Screens.open(FormListAct.class, session.intent(subject));
        // Polls until the three modules have loaded before any group or child is read.
        assertTrue(Screens.await(() -> forms(act).getGroupCount() == 3));
        assertEquals("Screening", ((ModuleItem) forms(act).getGroup(0)).getName());
        assertEquals(3, forms(act).getChildrenCount(0));
        assertTrue(((ExpandableListView) act.findViewById(R.id.form_listView)).isGroupExpanded(2));

        // only the CREATE module offers "add"; it adds a follow-up and the list shows it
        assertEquals(View.GONE, group(act, 0).findViewById(R.id.pl_item_add).getVisibility());
        // After tapping group 0's ops view, the list itself must report that group collapsed.
        group(act, 0).findViewById(R.id.pl_item_ops).performClick();
        assertTrue(!((ExpandableListView) act.findViewById(R.id.form_listView)).isGroupExpanded(0));
        // Adding on group 2 must produce a fourth module named "Follow-up 1", and the server's
        // subject sj103, which is BJ-003's id, must now hold one follow-up.
        group(act, 2).findViewById(R.id.pl_item_add).performClick();
        assertTrue(Screens.await(() -> forms(act).getGroupCount() == 4));
        assertEquals("Follow-up 1", ((ModuleItem) forms(act).getGroup(3)).getName());
        assertEquals(1, server.state().subject("sj103").follows.size());

        // a form's menu opens the collect screen on that form
        ExpandableListView list = (ExpandableListView) act.findViewById(R.id.form_listView);
        // Group 1's first child is bound straight from the adapter, and its menu leads to
        // "Collect" through Screens.pick.
        View row = forms(act).getChildView(1, 0, false, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.formItem_img_menu).getVisibility());
        row.findViewById(R.id.formItem_img_menu).performClick();
        Screens.pick("Collect");
        Intent collect = Screens.awaitNext(act, CollectAct.class);
        // The module list extra holds 4 entries: the three loaded modules plus the follow-up added
        // above.
        assertEquals("sj103", ((SubjectItem) collect.getSerializableExtra("subject")).getId());
        assertEquals("m12", ((ModuleItem) collect.getSerializableExtra("module")).getId());
        assertEquals("f121", ((FormItem) collect.getSerializableExtra("form")).getId());
        assertEquals(4, ((ArrayList<?>) collect.getSerializableExtra("module_list")).size());
        assertEquals("s11", ((com.valredex.bean.SiteItem) collect.getSerializableExtra("site")).getId());
    }

    @Test
    public void monitorCannotAddAFollowUp() throws Exception {
        // For this user the form rows hide the collect menu, and the assertion message ties that
        // to a permission.
        Session session = Session.open("13800000004", "p1", "s11");
        FormListAct act = Screens.open(FormListAct.class, session.intent(session.subject("BJ-003")));
        assertTrue(Screens.await(() -> forms(act).getGroupCount() == 3));
        View row = forms(act).getChildView(0, 0, false, null, (ExpandableListView) act.findViewById(R.id.form_listView));
        assertEquals("no collect menu without permission 409", View.GONE,
                row.findViewById(R.id.formItem_img_menu).getVisibility());
        group(act, 2).findViewById(R.id.pl_item_add).performClick();
        assertTrue(Screens.await(() -> "You have no permission for this".equals(ShadowToast.getTextOfLatestToast())));
        // The count is read right after the toast without polling, and it must still be 3.
        assertEquals(3, forms(act).getGroupCount());
    }
}
