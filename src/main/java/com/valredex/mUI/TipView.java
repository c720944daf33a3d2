/*
 * Chains three steps on the view's animator: the first slide's end action starts the second, and
 * the second's end action calls the listener. The listener therefore fires once, about 2.1 s (300
 * + 1500 + 300 ms) after the posted step runs. titleHeight serves both as the top padding and as
 * the fallback slide distance.
 */
package com.valredex.mUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The sliding part of a tip popup (TipPopup). startTipAnimation drops it in from above, holds it,
 * slides it back up and then tells the listener, which dismisses the popup. Its children, if the
 * layout gives it any, sit below a title band of setTitleHeight pixels.
 */
public class TipView extends FrameLayout {

    /** Slide time each way, and how long the tip stays, in milliseconds. */
    private static final long SLIDE_DURATION = 300;
    private static final long SHOW_DURATION = 1500;

    private int titleHeight;
    private OnAnimationEndListener animationEndListener;

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The height of the band at the top, in pixels; the view's content starts below it.
     */
    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
        // Pads the top by the band's height so children start below it, keeping the other three
        // paddings.
        setPadding(getPaddingLeft(), titleHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setAnimationEndListener(OnAnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    /**
     * Runs once the view has its size: slide in, hold, slide out, then onAnimationEnd.
     */
    public void startTipAnimation() {
        // Stays invisible until the posted step has moved it above its place, so it never flashes
        // at its final spot first.
        setAlpha(0f);
        post(new Runnable() {
            @Override
            public void run() {
                // Before layout the height can still be 0, so the band's height is used instead; a
                // 120 px view starts at -120.
                final float hidden = -(getHeight() > 0 ? getHeight() : titleHeight);
                setTranslationY(hidden);
                setAlpha(1f);
                animate().translationY(0f).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // setStartDelay holds the tip in place for SHOW_DURATION, then it slides
                        // back up to the same hidden offset it came from.
                        animate().translationY(hidden).setStartDelay(SHOW_DURATION).setDuration(SLIDE_DURATION)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (animationEndListener != null) {
                                            animationEndListener.onAnimationEnd();
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }
}
