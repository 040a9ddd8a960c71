/*
 * Holds the items a SwipeMenuCreator adds; SwipeMenuListView reads items directly and builds one
 * button per item.
 */
package utils.ui.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items shown behind one row of a SwipeMenuListView, in the order added.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
