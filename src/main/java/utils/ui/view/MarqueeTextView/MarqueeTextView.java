/*
 * A one-line TextView scrolled by a ValueAnimator: startScroll sets the text, measures it,
 * animates scrollX from minus the view width to the text width, and then resets. pending and
 * animator hold the deferred start and the running scroll, and stopScroll clears both before any
 * new start and on detach.
 */
package utils.ui.view.MarqueeTextView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Single line TextView whose text scrolls once from the right edge out past the left edge.
 */
public class MarqueeTextView extends TextView {

    private ValueAnimator animator;
    private Runnable pending;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // Keeps long text on one line at full length, so it can be scrolled instead of being cut
        // to the view's width.
        setHorizontallyScrolling(true);
    }

    /**
     * Shows text and scrolls it through once; at the end the text rests at the start and
     * listener.over() is called (listener may be null). A new call replaces a running scroll.
     */
    public void startScroll(final String text, final MarqueeSpan.EasySpanListener listener) {
        // Cancelling first marks the old scroll as cancelled, so its listener is not told over().
        stopScroll();
        setText(text);
        if (getWidth() == 0) {
            // not laid out yet: start once it has a width
            pending = new Runnable() {
                @Override
                public void run() {
                    // Tried only once, after one post; if the view still has no width, nothing
                    // scrolls and over() is never called.
                    if (getWidth() > 0) {
                        startScroll(text, listener);
                    }
                }
            };
            post(pending);
            return;
        }
        // A scrollX of -width puts the text just past the right edge, and at the text width it has
        // moved out past the left edge. Example: width 300, text 600 px and density 2 give 900 px
        // at 120 px/s, which takes 7500 ms.
        int from = -getWidth();
        int to = (int) getPaint().measureText(text == null ? "" : text);
        float speed = getResources().getDisplayMetrics().density * 60; // px per second
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration((long) ((to - from) * 1000 / speed));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                scrollTo((Integer) a.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                // cancel() also ends the animator, so onAnimationEnd still resets the scroll; this
                // flag keeps it from reporting over().
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                scrollTo(0, 0);
                if (!cancelled && listener != null) {
                    listener.over();
                }
            }
        });
        animator.start();
    }

    private void stopScroll() {
        if (pending != null) {
            removeCallbacks(pending);
            pending = null;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any pending start and running scroll so neither touches the view after it leaves
        // the window.
        stopScroll();
        super.onDetachedFromWindow();
    }
}
