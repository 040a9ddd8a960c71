/*
 * Wraps a list found among its children and moves that whole list down with the finger to refresh,
 * while its own scroll callbacks drive load more. A downward move past the touch slop with the
 * list at its top makes onInterceptTouchEvent take the gesture. onTouchEvent then shifts the list
 * by half the drag and, on lift, either holds it one threshold down with the spinner showing or
 * slides it back. refreshing blocks new pulls and load more until finishPullRefresh, and loading
 * blocks repeat loads until finishPullLoad.
 */
package utils.ui.view.RefreshLayoutView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a list (the first AbsListView inside it). Pulling the list down from its top past a
 * threshold calls onRefresh(); scrolling to the end of the list calls onLoadMore() while loading
 * is enabled. The caller ends either with finishPullRefresh() / finishPullLoad().
 */
public class RefreshLayout extends FrameLayout implements AbsListView.OnScrollListener {

    public interface HRefreshLayoutListener {
        void onRefresh();

        void onLoadMore();
    }

    private HRefreshLayoutListener listener;
    private AbsListView list;
    private final ProgressBar progress;
    private final int touchSlop;
    /**
     * Pull distance, 60 dp, that triggers a refresh; it is also how far the list stays lowered
     * while refreshing.
     */
    private final int threshold;
    private boolean loadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    private boolean pulling = false;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        // The spinner is two thirds of the threshold, centred in the band the lowered list
        // uncovers: at density 2, a 120 px threshold gives an 80 px spinner with a 20 px top
        // margin.
        int size = threshold * 2 / 3;
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lp.topMargin = (threshold - size) / 2;
        addView(progress, 0, lp);
    }

    public void setRefreshLayoutListener(HRefreshLayoutListener listener) {
        this.listener = listener;
        // Looks the list up now so it starts reporting scroll state; if the list is not there yet,
        // the next touch retries.
        findList();
    }

    public void setLoadEnable(boolean enable) {
        loadEnable = enable;
    }

    /** Ends a pull refresh: the list slides back up. */
    public void finishPullRefresh() {
        refreshing = false;
        progress.setVisibility(GONE);
        if (list != null) {
            list.animate().translationY(0).setDuration(200).start();
        }
    }

    /** Ends a load more, so reaching the end can load again. */
    public void finishPullLoad() {
        loading = false;
    }

    /**
     * Caches the first list found and makes this layout its scroll listener, which replaces any
     * scroll listener set on the list before.
     */
    private AbsListView findList() {
        if (list == null) {
            list = findList(this);
            if (list != null) {
                list.setOnScrollListener(this);
            }
        }
        return list;
    }

    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An empty list counts as at the top, so it can still be pulled to refresh.
     */
    private boolean listAtTop() {
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (findList() == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && listAtTop()) {
                    pulling = true;
                }
                break;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent and the list gets a
        // cancel.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (findList() == null || refreshing) {
            return super.onTouchEvent(ev);
        }
        // Half the finger travel gives the pull its drag; upward travel clamps to 0.
        float dy = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && listAtTop()) {
                    pulling = true;
                }
                if (pulling) {
                    list.setTranslationY(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    break;
                }
                pulling = false;
                // Only a lift that went far enough refreshes: with a 120 px threshold, a 300 px
                // drag gives dy 150 and refreshes, while a 200 px drag gives 100 and springs back.
                // A cancel always springs back.
                if (dy >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    progress.setVisibility(VISIBLE);
                    list.animate().translationY(threshold).setDuration(200).start();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    list.animate().translationY(0).setDuration(200).start();
                }
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when a scroll comes to rest with the last item showing; an empty list or a
        // running refresh never loads.
        if (scrollState == SCROLL_STATE_IDLE && loadEnable && !loading && !refreshing && listener != null
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            loading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
