/*
 * A ScrollView that forwards every scroll change to one registered ScrollViewListener, after its
 * own handling has run.
 */
package app.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll to its listener (the detail screens move their top bar).
 */
public class SlowScrollView extends ScrollView {

    /**
     * Only one listener is held; a new call replaces it, and null stops the forwarding.
     */
    private ScrollViewListener scrollViewListener;

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first, so the view's own scroll handling has run before the listener
        // sees the offsets.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
