/*
 * SwipeMenuListView asks each row here when binding it; false leaves that row unable to swipe
 * open.
 */
package utils.ui.view.SwipeListView;

import android.widget.BaseAdapter;

/**
 * Adapter for a SwipeMenuListView that can keep single rows from swiping open.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /** Whether the row at this data position may swipe open its menu. */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
