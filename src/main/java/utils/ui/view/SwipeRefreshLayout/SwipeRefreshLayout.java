/*
 * Adds no behaviour of its own; the two constructors let it be built from code or inflated from
 * layout XML, which calls the (Context, AttributeSet) one.
 */
package utils.ui.view.SwipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout. It is the support SwipeRefreshLayout, so OnRefreshListener,
 * setOnRefreshListener, setRefreshing and setColorSchemeColors come from there.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
