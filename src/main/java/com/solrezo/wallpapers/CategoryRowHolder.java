/*
 * Holds a category row's root view and looks up its image, count and title children on first
 * request, caching each so later calls skip findViewById.
 */
package com.solrezo.wallpapers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.wallpaper.R;

class CategoryRowHolder
{
    ImageView image;
    TextView count;
    TextView title;

    View rootView;

    public CategoryRowHolder(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Each getter assigns only while its field is null, so a lookup that returns null is tried
     * again on the next call.
     */
    public TextView getCount()
    {
        if(count == null) {
            this.count = (TextView) rootView.findViewById(R.id.rowCategoryCount);
        }
        return this.count;
    }

    public ImageView getImage()
    {
        if(image == null) {
            this.image = (ImageView) rootView.findViewById(R.id.rowCategoryImage);
        }
        return this.image;
    }

    public TextView getTitle()
    {
        if(title == null) {
            this.title = (TextView) rootView.findViewById(R.id.rowCategoryTitle);
        }
        return this.title;
    }
}
