/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served): its
 * PullToRefreshExpandableListView, a PullToRefreshBase around a plain ExpandableListView. Only the
 * members this app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that the user can pull down to refresh.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context) {
        return new ExpandableListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getRefreshableView());
    }
}
