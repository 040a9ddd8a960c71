/*
 * Called to fill the menu once for each new row view, on its first bind.
 */
package utils.ui.view.SwipeListView;

/**
 * Fills the menu of a SwipeMenuListView row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
