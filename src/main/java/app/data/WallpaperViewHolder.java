/*
 * Holds one inflated three-cell row and finds its child views only when they are first asked for.
 * Each getter calls findViewById on the row once and keeps the result in a field, so later calls
 * don't search the tree again. The holder never inflates or changes any view itself. Callers set
 * position to record which row index the view is currently showing.
 */
package app.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hi.wallpaper.R;

/**
 * Caches the views of a three-cell grid row (row_grid3): each cell's layout, thumbnail and
 * favourite badge, and the native-ad container. Each is looked up on first use; the position is
 * the row's index.
 */
public class WallpaperViewHolder {

    /**
     * Public and never set by this class; the adapter must update it every time the row is bound
     * to a new index.
     */
    public int position;

    /**
     * Every lookup searches under this one row, so the holder must not be shared between rows.
     */
    private View rowView;
    private View adContainer;
    private LinearLayout layout1;
    private ImageView imageView1;
    private View badge1;
    private LinearLayout layout2;
    private ImageView imageView2;
    private View badge2;
    private LinearLayout layout3;
    private ImageView imageView3;
    private View badge3;

    public WallpaperViewHolder(View rowView) {
        this.rowView = rowView;
    }

    public View getAdContainer() {
        // findViewById returns null when the id is not in the row, so the field stays null and the
        // next call searches again.
        if (adContainer == null) {
            adContainer = rowView.findViewById(R.id.rowAdContainer);
        }
        return adContainer;
    }

    public LinearLayout getLayout1() {
        if (layout1 == null) {
            // The cast throws ClassCastException if the view with this id is not a LinearLayout;
            // the plain View getters can't fail this way.
            layout1 = (LinearLayout) rowView.findViewById(R.id.rowLayout1);
        }
        return layout1;
    }

    public ImageView getImageView1() {
        if (imageView1 == null) {
            imageView1 = (ImageView) rowView.findViewById(R.id.rowImage1);
        }
        return imageView1;
    }

    public View getBadge1() {
        if (badge1 == null) {
            badge1 = rowView.findViewById(R.id.rowBadge1);
        }
        return badge1;
    }

    public LinearLayout getLayout2() {
        if (layout2 == null) {
            layout2 = (LinearLayout) rowView.findViewById(R.id.rowLayout2);
        }
        return layout2;
    }

    public ImageView getImageView2() {
        if (imageView2 == null) {
            imageView2 = (ImageView) rowView.findViewById(R.id.rowImage2);
        }
        return imageView2;
    }

    public View getBadge2() {
        if (badge2 == null) {
            badge2 = rowView.findViewById(R.id.rowBadge2);
        }
        return badge2;
    }

    public LinearLayout getLayout3() {
        if (layout3 == null) {
            layout3 = (LinearLayout) rowView.findViewById(R.id.rowLayout3);
        }
        return layout3;
    }

    public ImageView getImageView3() {
        if (imageView3 == null) {
            imageView3 = (ImageView) rowView.findViewById(R.id.rowImage3);
        }
        return imageView3;
    }

    public View getBadge3() {
        if (badge3 == null) {
            badge3 = rowView.findViewById(R.id.rowBadge3);
        }
        return badge3;
    }
}
