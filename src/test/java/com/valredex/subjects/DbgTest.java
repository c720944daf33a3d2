package com.valredex.subjects;

import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.SubjectListAct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        ReplacementServer server = Screens.startServer();
        Session session = Session.open("13800000001", "p1", "s11");
        SubjectListAct act = Session.start(SubjectListAct.class, session.intent(null));
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.subject_listView)).getRefreshableView();
        Screens.await(() -> list.getAdapter().getCount() > 5);
        System.out.println("DBG count=" + list.getAdapter().getCount() + " children=" + list.getChildCount()
            + " h=" + list.getHeight() + " first=" + list.getFirstVisiblePosition() + " last=" + list.getLastVisiblePosition());
        list.setSelection(list.getAdapter().getCount() - 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("DBG after sel first=" + list.getFirstVisiblePosition() + " last=" + list.getLastVisiblePosition());
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int y = 280; y >= 100; y -= 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300 - y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, 100, 0));
        Screens.await(() -> list.getAdapter().getCount() > 11);
        System.out.println("DBG after drag count=" + list.getAdapter().getCount());
        server.stop();
    }
}
