/*
 * Plain holder that SwipeMenuListView reads when it builds a row's buttons, so values should be
 * set inside SwipeMenuCreator.create.
 */
package utils.ui.view.SwipeListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: background, width in px, title, title size in sp and colour.
 */
public class SwipeMenuItem {

    Drawable background;
    /**
     * Also sets how far a row slides: the list sums all item widths, so a width of 0 adds no swipe
     * room.
     */
    int width;
    String title;
    int titleSize = 14;
    int titleColor = 0xFFFFFFFF;

    public SwipeMenuItem(Context context) {
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
