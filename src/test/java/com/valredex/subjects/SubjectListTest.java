/*
 * Robolectric tests that drive SubjectListAct through its real views. Each test opens a Session
 * for a user, project and site, starts the activity with the session's intent, and waits with
 * Screens.await for the list to fill from the server before acting. The helpers read the inner
 * list, count data rows, read the footer text, and drive scrolling and tapping with synthetic
 * touch events. After each gesture they idle the main looper so that posted work, such as page
 * requests and row clicks, runs. The app shares the server state and the API URL system property
 * with the tests, so tests change them partway through to force failures.
 */
package com.valredex.subjects;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.FormListAct;
import com.valredex.act.LinkQrAct;
import com.valredex.act.SubjectInfoAct;
import com.valredex.act.SubjectListAct;
import com.valredex.act.SubjectSearchAct;
import com.valredex.act.WebX5Act;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SubjectListAct as SiteListAct opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubjectListTest extends Screens.ServerTest {

    /**
     * The PullToRefreshListView wraps the actual ListView. Header and footer views live on that
     * inner list, so counts, selections and taps all go through it.
     */
    private static ListView list(SubjectListAct act) {
        return ((PullToRefreshListView) act.findViewById(R.id.subject_listView)).getRefreshableView();
    }

    /**
     * Counts data rows only, because the adapter count includes the header and footer views. For
     * example, 10 items plus one header and one footer give 12 - 1 - 1 = 10.
     */
    private static int rows(SubjectListAct act) {
        ListView list = list(act);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Returns the text of the load-more footer. The tests read it while paging and after the last
     * page, when it reads "All N subjects shown".
     */
    private static String footer(SubjectListAct act) {
        return ((TextView) act.findViewById(R.id.tv_load_more_text)).getText().toString();
    }

    /** Drags the rows up until the list's end shows: the list reports the scroll at rest there. */
    private static void scrollToEnd(SubjectListAct act) {
        ListView list = list(act);
        float x = list.getWidth() / 2f;
        int drags = 0;
        do {
            // Each drag starts 1 px above the last visible child's top, so the finger lands on the
            // list. Ten moves of 20 px, 50 ms apart, lift it 200 px, and the UP at 1000 ms ends
            // the drag slowly enough to leave the list at rest rather than flinging.
            float y = list.getChildAt(list.getChildCount() - 1).getTop() - 1;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 10; step++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x, y - step * 20, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 200, 0));
            // Idling lets the scroll settle and the list's scroll handling run, which asks for the
            // next page. The loop allows up to 10 drags and stops as soon as the last adapter
            // position, the footer, is visible.
            ShadowLooper.idleMainLooper();
        } while (++drags < 10 && list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** A finger tap on the row at the position, which must be on screen. */
    private static void tap(ListView list, int position) {
        // The list only has child views for on-screen rows, so the adapter position is shifted by
        // the first visible position. A position that is off screen gives null, and reading the
        // row's bounds then fails.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A DOWN and an UP 50 ms apart at the row's centre count as a tap. Idling for a second
        // lets the list's posted click and any activity start complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void pagesToTheEndThenRefreshes() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectListAct act = Screens.open(SubjectListAct.class, session.intent(null));
        // Site s11's first page fills 10 rows.
        assertTrue(Screens.await(() -> rows(act) == 10));
        assertEquals("Beijing Site", ((TextView) act.findViewById(R.id.head_title)).getText().toString());
        assertTrue("add needs the permission and a latest project", Screens.visible(act, R.id.head_ops));

        // page 2 fails (nothing answers there), then the next scroll asks for page 2 again
        System.setProperty("valredex.api.url", "http://127.0.0.1:9");
        // With the API URL pointed where nothing answers, the page-2 request fails and shows the
        // network-error toast. Once the server URL is restored, the next scroll must ask for page
        // 2 again rather than page 3, which takes the rows from 10 to 12.
        scrollToEnd(act);
        assertTrue(Screens.await(() -> act.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast())));
        System.setProperty("valredex.api.url", server.url());
        scrollToEnd(act);
        assertTrue(Screens.await(() -> rows(act) == 12));
        // With 12 subjects and pages of 10, page 2 returns only 2 items, fewer than a full page,
        // so the footer switches to its end text.
        assertEquals("All 12 subjects shown", footer(act));
        // the "no more" footer is no row: tapping it opens nothing
        ListView list = list(act);
        // Selecting the last position brings the footer on screen, so tap can find its child view.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        tap(list, list.getCount() - 1);
        assertEquals(null, Shadows.shadowOf(act).getNextStartedActivity());

        ((PullToRefreshListView) act.findViewById(R.id.subject_listView)).setRefreshing();
        // Pull-to-refresh reloads from the first page, so the list drops back to 10 rows. The
        // refreshing state must be cleared once that load is done.
        assertTrue(Screens.await(() -> rows(act) == 10));
        assertFalse(((PullToRefreshListView) act.findViewById(R.id.subject_listView)).isRefreshing());

        // a row opens its forms; the search bar opens the search with the site
        int shown = list.getFirstVisiblePosition() + 1;
        // One past the first visible position is the first data row when the pull header sits at
        // the top. That row's SubjectItem reaches FormListAct as the "subject" extra.
        tap(list, shown);
        Intent forms = Screens.awaitNext(act, FormListAct.class);
        assertEquals(((SubjectItem) list.getItemAtPosition(shown)).getSubjectNumber(),
                ((SubjectItem) forms.getSerializableExtra("subject")).getSubjectNumber());
        // The search bar passes the current site to SubjectSearchAct as the "site" extra.
        act.findViewById(R.id.layout_search_btn).performClick();
        assertEquals("s11", ((SiteItem) Screens.awaitNext(act, SubjectSearchAct.class)
                .getSerializableExtra("site")).getId());
    }

    @Test
    public void aFullLastPageEndsOnTheEmptyPageAfterIt() throws Exception {
        // Edits to the server state are synchronised on the state object, since the server answers
        // on its own threads. Removing two of s11's subjects leaves exactly 10.
        synchronized (server.state()) {
            server.state().subjects.removeIf(s -> s.id.equals("sj111") || s.id.equals("sj112"));
        }
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectListAct act = Screens.open(SubjectListAct.class, session.intent(null));
        assertTrue(Screens.await(() -> rows(act) == 10));
        // With exactly 10 subjects the first page looks full, so scrolling asks for page 2. Page 2
        // comes back empty, and that empty page, not the row count, ends paging with the "No more
        // subjects" toast and the end footer.
        scrollToEnd(act);
        assertTrue(Screens.await(() -> "All 10 subjects shown".equals(footer(act))));
        assertEquals("No more subjects", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(act));
    }

    @Test
    public void addOpensTheWebPageAndReloadsOnItsAnswer() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectListAct act = Screens.open(SubjectListAct.class, session.intent(null));
        assertTrue(Screens.await(() -> rows(act) == 10));
        scrollToEnd(act);
        assertTrue(Screens.await(() -> rows(act) == 12));

        // head_ops is the add button. It starts WebX5Act for a result with request code 100,
        // passing the add page URL built from project p1, form f111 and site s11, with the
        // show-bar extra set to 0.
        act.findViewById(R.id.head_ops).performClick();
        ShadowActivity.IntentForResult web = Shadows.shadowOf(act).getNextStartedActivityForResult();
        assertEquals(WebX5Act.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(100, web.requestCode);
        assertEquals("https://portal.example/collecting/mobile/#/mobile/p1/f111/?siteId=s11",
                web.intent.getStringExtra(WebX5Act.EXTRA_WEB_URL));
        assertEquals(0, web.intent.getIntExtra(WebX5Act.EXTRA_SHOW_BAR, 1));

        // another answer leaves the list; 100 reloads it from the first page
        Shadows.shadowOf(act).receiveResult(web.intent, 0, null);
        ShadowLooper.idleMainLooper();
        assertEquals(12, rows(act));
        // A result code of 0 left the list at 12 rows. Only 100, the code WebX5Act sends on
        // commit, reloads from the first page, back to 10 rows.
        Shadows.shadowOf(act).receiveResult(web.intent, 100, null);
        assertTrue(Screens.await(() -> rows(act) == 10));
    }

    @Test
    public void rowMenuOffersLinkOnlyForUnlinkedSubjects() throws Exception {
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectListAct act = Screens.open(SubjectListAct.class, session.intent(null));
        assertTrue(Screens.await(() -> rows(act) == 10));

        // showSubjectActions builds the row menu for a subject, and Screens.menu reads its
        // entries. The linked subject BJ-002 gets no "Link patient" entry.
        act.showSubjectActions(session.subject("BJ-002"));
        assertEquals("linked: entry and info only", Arrays.asList("Data entry", "Info"), Screens.menu());
        act.showSubjectActions(session.subject("BJ-001"));
        assertEquals(Arrays.asList("Data entry", "Link patient", "Info"), Screens.menu());
        // Picking "Link patient" opens LinkQrAct with the chosen subject as the "subject" extra.
        Screens.pick("Link patient");
        Intent link = Screens.awaitNext(act, LinkQrAct.class);
        assertEquals("sj101", ((SubjectItem) link.getSerializableExtra("subject")).getId());

        // the row's own menu icon opens the same menu
        ListView list = list(act);
        // The first child after the header views is the first data row. Its own menu icon opens
        // the same menu for that row's subject.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.subject_item_menu).performClick();
        Screens.pick("Info");
        // "Info" opens SubjectInfoAct, passing the current site as "site".
        assertEquals("s11", ((SiteItem) Screens.awaitNext(act, SubjectInfoAct.class)
                .getSerializableExtra("site")).getId());
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.subject_item_menu).performClick();
        Screens.pick("Data entry");
        Screens.awaitNext(act, FormListAct.class);
    }

    @Test
    public void monitorGetsNoAddAndNoLink() throws Exception {
        // This is a second user's session on the same site. For this user the add button stays
        // hidden and even the unlinked BJ-001 gets no link entry.
        Session session = Session.open("13800000004", "p1", "s11");
        SubjectListAct act = Screens.open(SubjectListAct.class, session.intent(null));
        assertTrue(Screens.await(() -> rows(act) == 10));
        assertFalse(Screens.visible(act, R.id.head_ops));
        act.showSubjectActions(session.subject("BJ-001"));
        assertEquals(Arrays.asList("Data entry", "Info"), Screens.menu());
    }

    @Test
    public void emptySiteAndFailedReload() throws Exception {
        // Site s13 has no subjects, so the fail layout shows the empty-subject text rather than a
        // network error, and the footer still counts 0.
        Session session = Session.open("13800000001", "p1", "s13");
        SubjectListAct act = Screens.open(SubjectListAct.class, session.intent(null));
        assertTrue(Screens.await(() -> Screens.visible(act, R.id.subject_layout_fail)));
        assertEquals(act.getString(R.string.subject_str_empty),
                ((TextView) act.findViewById(R.id.loading_tv_fail)).getText().toString());
        assertEquals("All 0 subjects shown", footer(act));

        // With the server stopped, a pull refresh fails with the network-error toast, and the
        // refreshing state must still end.
        server.stop();
        ((PullToRefreshListView) act.findViewById(R.id.subject_listView)).setRefreshing();
        assertTrue(Screens.await(() -> act.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(((PullToRefreshListView) act.findViewById(R.id.subject_listView)).isRefreshing());
    }
}
