/*
 * A plain View that draws a gray fill unless a background was already set, and measures at least 1
 * px tall.
 */
package utils.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin gray divider line. With wrap_content height it is as tall as its minimum height (1px by
 * default, setMinimumHeight changes it).
 */
public class GrayLine extends View {

    public GrayLine(Context context) {
        this(context, null);
    }

    public GrayLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xFFDDDDDD);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height takes an exact spec as given; otherwise it is
        // the minimum height, at least 1, capped by any AT_MOST size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(getSuggestedMinimumHeight(), 1), heightMeasureSpec));
    }
}
