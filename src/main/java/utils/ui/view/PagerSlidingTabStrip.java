/*
 * A horizontally scrolling row of text tabs, bound to one ViewPager as its page-change listener.
 * setViewPager builds one tab per adapter page, and a tab tap sets the pager's item. Pager
 * callbacks feed back the position and offset that onDraw uses to slide the indicator between
 * tabs; they also recolour the selected tab and scroll it toward the centre. Style setters store a
 * value, then redraw or restyle the existing tabs.
 */
package utils.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs named by a ViewPager adapter's page titles. A tap on a tab selects its page; an
 * indicator is drawn under the selected tab and follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    /**
     * currentPosition and currentOffset mirror the pager's latest scroll: the page on the left,
     * and how far it has moved toward the next one, from 0 to 1.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;

    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private boolean indicatorMatch = true;
    private int textSize = 14;
    private int textColor = 0xFF666666;
    private int selectedColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        // The base line is at least 1 px even on low-density screens; the indicator is 3 dp.
        underlineHeight = Math.max(1, (int) d);
        indicatorHeight = (int) (3 * d);
        // fillViewport stretches the tab row to the strip's width when the tabs are narrower, and
        // the weight of 1 on each tab shares out that space. setWillNotDraw(false) is needed
        // because a ViewGroup skips onDraw otherwise.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per page of the pager's current adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops it from driving this strip too. The new pager
        // must not be null.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gives no tabs. Tabs are rebuilt only by another setViewPager
        // call, not when the adapter's count changes later.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time, so it targets whichever pager is set then.
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(textSize);
            // The selected tab comes from the pager itself, not from currentPosition, which lags
            // behind while a scroll is under way.
            tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The base line spans the whole tab row; the canvas is in content coordinates, so the line
        // and the indicator scroll with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        float left = indicatorLeft(currentPosition);
        float right = indicatorRight(currentPosition);
        // Mid-swipe, the indicator's edges slide toward the next tab in proportion to the offset.
        // Example: tab 0 spans 0–100 and tab 1 spans 100–250, so an offset of 0.4 gives left 40
        // and right 160. The last tab has no next one, so it is never interpolated.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            left += (indicatorLeft(currentPosition + 1) - left) * currentOffset;
            right += (indicatorRight(currentPosition + 1) - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    // indicatorMatch: the indicator spans the whole tab, otherwise only the tab's text
    private float indicatorLeft(int i) {
        View tab = tabsContainer.getChildAt(i);
        return indicatorMatch ? tab.getLeft() : tab.getLeft() + tab.getPaddingLeft();
    }

    private float indicatorRight(int i) {
        View tab = tabsContainer.getChildAt(i);
        return indicatorMatch ? tab.getRight() : tab.getRight() - tab.getPaddingRight();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the selected tab. Example: in a strip 360 wide, a tab at 400 that is 120
            // wide scrolls to 400 − 120 = 280; smoothScrollTo clamps at the row's ends.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling settles, the indicator snaps to the current page with no offset so it
        // rests exactly under its tab.
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentPosition = pager.getCurrentItem();
            currentOffset = 0f;
            invalidate();
        }
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        setUnderlineColor(getResources().getColor(resId));
    }

    /** Indicator height in px. */
    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    /** true: the indicator is as wide as the tab; false: as wide as the tab's text area. */
    public void setIndicatorMatch(boolean match) {
        indicatorMatch = match;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** Tab text size in sp. */
    public void setTextSize(int sp) {
        // TextView.setTextSize(float) takes sp, and tabs built later also get this size through
        // setViewPager.
        textSize = sp;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /** Text colour of the selected tab. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        updateTabStyles();
    }
}
