/*
 * Only nests the callback interface that MarqueeTextView calls when a scroll pass finishes.
 */
package utils.ui.view.MarqueeTextView;

/**
 * Holds the listener told when a MarqueeTextView scroll ends.
 */
public class MarqueeSpan {

    public interface EasySpanListener {
        /** One pass of the text has scrolled through the view. */
        void over();
    }
}
