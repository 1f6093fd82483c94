/*
 * A callback through which SlowScrollView passes on each scroll, with the new and old offsets.
 */
package app.tool;

public interface ScrollViewListener {

    void onScrollChanged(SlowScrollView view, int x, int y, int oldx, int oldy);
}
