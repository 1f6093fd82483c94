/*
 * Wraps one inflated single-cell row and finds its thumbnail, badge, click area and container the
 * first time each is asked for. Results are kept in fields, so the view tree is searched at most
 * once per view that is found.
 */
package app.data;

import android.view.View;
import android.widget.ImageView;

import com.hi.wallpaper.R;

/**
 * Caches the views of a one-cell grid row (row_grid): the thumbnail, the favourite badge, the
 * click area laid over the thumbnail and the container holding them. Each is looked up on first
 * use; the position is the list index the row shows.
 */
public class WallpaperViewHolder2 {

    /**
     * Public, but null until getImageView has run once, so code outside should call the getter
     * instead of reading the field.
     */
    public ImageView imageView;
    /**
     * Set by the adapter when it binds the row; the holder itself never changes it.
     */
    public int position;

    private View rowView;
    private View badgeView;
    private View clickArea;
    private View containerView;

    public WallpaperViewHolder2(View rowView) {
        this.rowView = rowView;
    }

    public ImageView getImageView() {
        if (imageView == null) {
            imageView = (ImageView) rowView.findViewById(R.id.rowImage);
        }
        return imageView;
    }

    public View getBadgeView() {
        if (badgeView == null) {
            badgeView = rowView.findViewById(R.id.rowFavoriteChk);
        }
        return badgeView;
    }

    public View getClickArea() {
        if (clickArea == null) {
            clickArea = rowView.findViewById(R.id.rowClickArea);
        }
        return clickArea;
    }

    public View getContainerView() {
        if (containerView == null) {
            containerView = rowView.findViewById(R.id.rowContainer);
        }
        return containerView;
    }
}
