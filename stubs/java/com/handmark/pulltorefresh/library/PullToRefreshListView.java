/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served): its
 * PullToRefreshListView, a PullToRefreshBase around a plain ListView, which also tells when the
 * last row comes on screen. Only the members this app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that the user can pull down to refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener lastItemVisibleListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is called when a scroll by the user comes to rest with the last row (footers
     * included) on screen.
     */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && lastItemVisibleListener != null) {
                    lastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Here the last row itself must be in range; the library already counts the last
                // item visible one row earlier, comparing against totalItemCount minus one.
                lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getRefreshableView());
    }
}
