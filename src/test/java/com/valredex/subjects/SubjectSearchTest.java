/*
 * Tests SubjectSearchAct's search as you type. Setting text in the search box starts a server
 * search by subject number, and results, the empty state and failures each show in their own
 * layout. Each searched key is stored as local history, which the activity shows whenever the box
 * is empty. The last test calls LocalDataDao directly to check that history keys are kept per
 * type.
 */
package com.valredex.subjects;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.FormListAct;
import com.valredex.act.SubjectSearchAct;
import com.valredex.bean.SubjectItem;
import com.valredex.db.LocalDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SubjectSearchAct as the subject list opens it: searches by number, and the local history. */
@RunWith(RobolectricTestRunner.class)
public class SubjectSearchTest extends Screens.ServerTest {

    private static ListView results(SubjectSearchAct act) {
        return (ListView) act.findViewById(R.id.search_lv_result);
    }

    private static ListView history(SubjectSearchAct act) {
        return (ListView) act.findViewById(R.id.search_lv_history);
    }

    /**
     * Counts history keys only, leaving out header views and the clear-history footer.
     */
    private static int historyRows(SubjectSearchAct act) {
        ListView list = history(act);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Focus is given before the text is set, as when a user types. The activity reacts to the text
     * change, so no submit is needed.
     */
    private static void type(SubjectSearchAct act, String text) {
        EditText box = (EditText) act.findViewById(R.id.search_et_content);
        box.requestFocus();
        box.setText(text);
    }

    @Test
    public void searchesByNumberAndKeepsTheHistory() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectSearchAct act = Screens.open(SubjectSearchAct.class, session.intent(null));

        type(act, "BJ-01");
        // "BJ-01" matches three subjects, and the loading layout must be hidden once the results
        // show.
        assertTrue(Screens.await(() -> Screens.visible(act, R.id.search_lv_result) && results(act).getCount() == 3));
        assertFalse(Screens.visible(act, R.id.search_layout_loading));
        type(act, "ZZ");
        // A key with no match shows the fail layout with the same empty-subject text the list
        // uses.
        assertTrue(Screens.await(() -> Screens.visible(act, R.id.search_layout_fail)));
        assertEquals(act.getString(R.string.subject_str_empty),
                ((TextView) act.findViewById(R.id.loading_tv_fail)).getText().toString());
        ((EditText) act.findViewById(R.id.search_et_content)).getText().clear();
        // Clearing the box switches back to the history list, with the newest key, "ZZ", first
        // after the headers.
        assertTrue(Screens.await(() -> Screens.visible(act, R.id.search_lv_history)));
        assertEquals("ZZ", history(act).getItemAtPosition(history(act).getHeaderViewsCount()));

        // a history row searches again
        ListView list = history(act);
        // Scans from the first row after the headers until it finds BJ-01, because that key's
        // place depends on the history order.
        int row = list.getHeaderViewsCount();
        while (!"BJ-01".equals(list.getItemAtPosition(row))) row++;
        // Clicking a history row puts its key back in the box and searches again.
        list.performItemClick(null, row, 0);
        assertEquals("BJ-01", ((EditText) act.findViewById(R.id.search_et_content)).getText().toString());
        assertTrue(Screens.await(() -> Screens.visible(act, R.id.search_lv_result) && results(act).getCount() == 3));
        // Result position 1 is the second result, expected to be BJ-011, which reaches FormListAct
        // as the "subject" extra.
        results(act).performItemClick(null, 1, 0);
        assertEquals("BJ-011", ((SubjectItem) Screens.awaitNext(act, FormListAct.class)
                .getSerializableExtra("subject")).getSubjectNumber());

        // the footer clears the history, which then hides
        ((EditText) act.findViewById(R.id.search_et_content)).getText().clear();
        assertTrue(Screens.await(() -> Screens.visible(act, R.id.search_lv_history)));
        ListView shown = history(act);
        // The adapter's last view is the clear-history footer, built here with getView and
        // clicked. It deletes the keys, after which the history list hides and has no rows.
        shown.getAdapter().getView(shown.getAdapter().getCount() - 1, null, shown).performClick();
        assertTrue(Screens.await(() -> !Screens.visible(act, R.id.search_lv_history) && historyRows(act) == 0));
    }

    @Test
    public void failedSearchShowsItsMessage() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectSearchAct act = Screens.open(SubjectSearchAct.class, session.intent(null));
        // The server stops after the screen opens, so the search itself fails with the
        // network-error toast, and the loading layout must not stay visible.
        server.stop();
        type(act, "BJ");
        assertTrue(Screens.await(() -> act.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Screens.visible(act, R.id.search_layout_loading));
    }

    @Test
    public void clearingOneTypeOfKeysKeepsTheOthers() throws Exception {
        // Logs in through Screens before the DAO is used.
        Screens.logIn("13800000001");
        LocalDataDao dao = LocalDataDao.getInstance();
        dao.saveSearchKey("BJ-01", 0);
        dao.saveSearchKey("Beijing", 1);
        // Keys are saved with a type, and clearing type 0 removes only those, leaving the type-1
        // key in place.
        dao.clearSearchKeys(0);
        assertEquals(0, dao.getSearchKeys(0).size());
        assertEquals(Arrays.asList("Beijing"), dao.getSearchKeys(1));
    }
}
