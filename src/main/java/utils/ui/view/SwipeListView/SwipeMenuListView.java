/*
 * Wraps the caller's adapter so every row is a SwipeRow, then reads touches itself. A down picks
 * the row under the finger and closes any other open row. A mostly sideways move past the touch
 * slop becomes a swipe that scrolls that row's content sideways, and the lift snaps the row open
 * or shut. openRow holds the one row left open; it is cleared when that row is rebound or its menu
 * closes. Rows are recycled, so each SwipeRow builds its menu once and keeps it.
 */
package utils.ui.view.SwipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide open on a horizontal swipe to show the menu that the SwipeMenuCreator
 * builds. Each row is a SwipeRow: child 0 is the adapter's view, child 1 the menu, whose child i
 * is the button of menu item i. A tap on a button calls the OnMenuItemClickListener with the data
 * position of the row (headers not counted); returning false closes the row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    /**
     * Set on every down in onInterceptTouchEvent, which ViewGroup calls at the start of each
     * gesture; drags are measured from here.
     */
    private float downX, downY;
    /**
     * The row's scroll offset at the down, so dragging a row that is already open moves on from
     * its open position.
     */
    private int startScrollX;
    private boolean swiping;
    /**
     * The row under the down, or null over a header, footer or empty space; those are not
     * SwipeRows and never swipe.
     */
    private SwipeRow touchRow;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // getAdapter on this list then returns the wrapper, or a header wrapper around it;
        // getWrappedAdapter gives the caller's adapter back.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchRow = null;
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SwipeRow) {
                    touchRow = (SwipeRow) child;
                    startScrollX = touchRow.getScrollX();
                }
                // Touching anywhere else snaps the open row shut at once, without animation;
                // touching the open row keeps it so it can be dragged closed.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the row's own child views and
                // sends it to onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || startSwipe(ev)) {
                    // Leftward finger travel adds to the start scroll: a closed row touched at x
                    // 400 and dragged to 340 scrolls to 60, showing 60 px of menu, clamped to
                    // 0..menuWidth.
                    int x = (int) (startScrollX + downX - ev.getX());
                    touchRow.scrollTo(Math.max(0, Math.min(x, touchRow.menuWidth())), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Snaps to the nearer end: with a 300 px menu, scroll 151 opens fully to 300,
                    // while 150 closes to 0.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
                    touchRow.scrollTo(open ? touchRow.menuWidth() : 0, 0);
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Starts a swipe on a horizontal drag over a row that has a menu. */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        float dx = Math.abs(ev.getX() - downX);
        // A swipe needs a row where swiping is allowed, a menu of some width, and a drag both past
        // the slop and more sideways than vertical; 20 px sideways with 25 px down stays a list
        // scroll.
        if (touchRow == null || !touchRow.swipeEnabled || touchRow.menuWidth() == 0
                || dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        swiping = true;
        // let the list drop its own press, long press and scroll handling
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Keeps ancestors, such as a pull-to-refresh parent, from taking the gesture while the row
        // slides.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menu;
    }

    /** Row holding the adapter's view with the menu laid out to its right. */
    class SwipeRow extends ViewGroup {
        final View content;
        SwipeMenu menu;
        LinearLayout menuView;
        int position;
        boolean swipeEnabled = true;

        SwipeRow(View content) {
            super(content.getContext());
            this.content = content;
            addView(content);
        }

        void bind(int position, boolean swipeEnabled) {
            this.position = position;
            this.swipeEnabled = swipeEnabled;
            // A recycled row may arrive open, so it is closed and dropped as openRow before it
            // shows another position.
            scrollTo(0, 0);
            if (openRow == this) {
                openRow = null;
            }
            // Buttons are built once per row, on the first bind while a creator is set; later
            // binds reuse them, so every position shows the same menu.
            if (menuView == null && menuCreator != null) {
                menu = createMenu();
                menuView = new LinearLayout(getContext());
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.items.get(i);
                    TextView tv = new TextView(getContext());
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(item.title);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                    tv.setTextColor(item.titleColor);
                    tv.setBackground(item.background);
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener returns true to keep the row open; with no listener,
                            // every click closes it.
                            boolean keepOpen = menuItemClickListener != null
                                    && menuItemClickListener.onMenuItemClick(SwipeRow.this.position, menu, index);
                            if (!keepOpen) {
                                scrollTo(0, 0);
                                if (openRow == SwipeRow.this) {
                                    openRow = null;
                                }
                            }
                        }
                    });
                    // Each button is item.width wide and as tall as the menu, which onMeasure sets
                    // to the row height.
                    menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                addView(menuView);
            }
        }

        /**
         * Summed on every call; it is 0 when the row has no menu, which stops startSwipe.
         */
        int menuWidth() {
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.items) {
                    width += item.width;
                }
            }
            return width;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A fixed content height is used exactly; wrap or match heights are measured unbounded
            // so the content picks its own height.
            int heightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            if (menuView != null) {
                // The menu sits just past the right edge, off screen until scrolled: a 1080 px row
                // with two 180 px buttons puts it at 1080..1440, fully shown at scroll 360.
                menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
            }
        }
    }

    /** Wraps the caller's adapter so every row comes as a SwipeRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inner content of a recycled row is what the caller's adapter gets back as its
            // convertView.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // A new view from the caller's adapter gets a new row; it is detached first because
            // addView throws for a view that already has a parent.
            if (row == null || row.content != content) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                row = new SwipeRow(content);
            }
            row.bind(position, !(adapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so rows are recycled only within a type and the content
            // handed back to the caller's adapter matches that type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
