/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served): its
 * PullToRefreshBase, a plain vertical LinearLayout holding a header and the refreshable view.
 * Pulling down while the view is at its top, past the header's height, starts a refresh; so does
 * setRefreshing(). onRefreshComplete() ends it. Only the members this app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A view of type T that the user can pull down to refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Header height in dp: the pull that starts a refresh, and the header shown while refreshing. */
    private static final int HEADER_HEIGHT_DP = 60;
    /** The header grows by the pull distance divided by this. */
    private static final float FRICTION = 2f;

    /**
     * Called when the user pulls to refresh.
     */
    public interface OnRefreshListener2<V extends View> {

        /** Pulled down from the top: the listener refreshes, then calls onRefreshComplete(). */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** Pulled up from the end. This stand-in offers only the pull from the top. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called when a list's last item is on screen after the user has scrolled.
     */
    public interface OnLastItemVisibleListener {

        void onLastItemVisible();
    }

    private final T refreshableView;
    private final View header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downX;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // Only LinearLayout reads attrs here; the library also reads its own ptr attributes such
        // as ptrMode, which this stub ignores, so the only pull ever offered is from the top.
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The header is a bare centered spinner; the library's header also shows a text label and
        // an image.
        FrameLayout headerLayout = new FrameLayout(context);
        headerLayout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        header = headerLayout;
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Makes the view that this layout holds below its header.
     */
    protected abstract T createRefreshableView(Context context);

    /**
     * True when the refreshable view shows its top, so a pull down refreshes instead of scrolling.
     */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refreshing header and calls the listener, as a pull would.
     */
    public final void setRefreshing() {
        if (!refreshing) {
            startRefresh();
        }
    }

    /**
     * Ends the refresh: the header is hidden and the view can be pulled again.
     */
    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            // The header vanishes at once, as it also appears at once in startRefresh; the library
            // scrolls it in and out with an animation.
            setHeaderHeight(0);
        }
    }

    /**
     * Children given in XML go into the refreshable view (a ScrollView holds the page content).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a refresh the touch goes on to the content, which can then scroll; the library,
        // with scrolling while refreshing off by default, takes the touch instead.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && dy > touchSlop && dy > Math.abs(event.getX() - downX) && isReadyForPullStart()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, e.g. below a short list's last row.
                if (!isReadyForPullStart()) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && dy > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setHeaderHeight(Math.max(0, (int) (dy / FRICTION)));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && header.getLayoutParams().height >= headerHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return false;
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    /**
     * True when a list shows its first row from its top edge (or has no rows).
     */
    static boolean isFirstItemVisible(AbsListView list) {
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
