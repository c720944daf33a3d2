/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served): its
 * PullToRefreshScrollView, a PullToRefreshBase around a plain ScrollView that takes the children
 * given in XML. Only the members this app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that the user can pull down to refresh.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }
}
