/*
 * Shows one fixed-height TextView per padded item in a single vertical LinearLayout inside this
 * ScrollView. setItems rebuilds the rows. A finger lift starts scrollCheck, which waits until
 * scrolling stops, snaps to the nearest row and selects it. select clamps the index into the real
 * items, recolours the rows and notifies the listener. Call setOffset before setItems, because the
 * padding is built from the offset at that moment while onMeasure always uses the current one.
 */
package utils.ui.view.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of strings. offset blank rows pad the list above and below, so the selected
 * row sits in the middle of the 2 * offset + 1 visible rows. Indexes handed to the listener and
 * the list from getItems() include the padding.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(WheelView wheelView, int selectedIndex, String item);
    }

    private final LinearLayout container;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 1; // includes the offset
    private OnWheelViewListener listener;

    /**
     * Polls every 50 ms: while scrollY still changes, the fling is running and the check reposts
     * itself. Once two reads match, it snaps. lastY goes back to -1 so the next lift always polls
     * at least twice.
     */
    private final Runnable scrollCheck = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            // At 80 px rows with offset 1, scrollY 130 gives 1.625, which rounds to 2, so the view
            // snaps to 160 and selects index 3, the middle of rows 2..4.
            int index = Math.round(y / (float) itemHeight);
            smoothScrollTo(0, index * itemHeight);
            select(index + offset);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /** Shows a copy of list padded with offset blank rows at each end, and selects its first item. */
    public void setItems(List<String> list) {
        items = new ArrayList<>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        container.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Unlike select, this does not call the listener.
        selectedIndex = offset;
        scrollToSelected();
        paintItems();
        requestLayout();
    }

    public List<String> getItems() {
        return items;
    }

    /** Selects the item at position (not counting the offset) and tells the listener. */
    public void setSeletion(int position) {
        select(position + offset);
        scrollToSelected();
    }

    public String getSeletedItem() {
        return selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        // Clamps to the real items: 3 items with offset 1 make a 5-row list, so the index stays
        // within 1..3. With no items, the index becomes offset and the listener gets a blank
        // padding row.
        int last = items.size() - offset - 1;
        if (index > last) {
            index = last;
        }
        if (index < offset) {
            index = offset;
        }
        selectedIndex = index;
        paintItems();
        if (listener != null && index < items.size()) {
            listener.onSelected(this, index, items.get(index));
        }
    }

    private void scrollToSelected() {
        // before the first layout ScrollView clamps scrollTo to 0, so scroll again once laid out
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolling by (selectedIndex - offset) rows puts the selected row offset rows
                // below the top, in the middle.
                scrollTo(0, (selectedIndex - offset) * itemHeight);
            }
        });
    }

    private void paintItems() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex ? 0xFF0288CE : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 2 * offset + 1 rows, whatever the parent offers; offset 1
        // with 80 px rows gives 240 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the lift is watched; a fling keeps scrolling after it, which is why scrollCheck
        // polls instead of snapping at once.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
