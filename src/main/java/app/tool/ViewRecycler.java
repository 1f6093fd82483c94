/*
 * Walks a view tree depth first, clearing each view's background callback and then removing each
 * group's children once they have been handled. It is a single static method that returns
 * immediately on null.
 */
package app.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Releases a view tree that is being dropped: detaches the drawables' callbacks and empties the
 * groups, so the old views and their bitmaps can be collected.
 */
public class ViewRecycler {

    public static void recycle(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is left out because its removeAllViews throws UnsupportedOperationException;
        // its children are not visited either.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before removeAllViews, because after it runs the child count is
            // zero and nothing would be left to walk.
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
