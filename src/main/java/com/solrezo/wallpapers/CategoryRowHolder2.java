/*
 * Caches the title, count and image views of one category row; each getter looks its view up by id
 * inside the row the first time it is asked for and returns the stored view after that, so
 * rebinding a row skips the search.
 */
package com.solrezo.wallpapers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.wallpaper.R;

class CategoryRowHolder2 {
	
	View rowView;
	
	TextView categoryCount;
	ImageView categoryImage;
	TextView categoryTitle;
	
	
	public CategoryRowHolder2(View rowView) {
		this.rowView = rowView;
	}
	
	public TextView getCategoryCount(){
		// Null means not yet found; an id absent from the row leaves the field null, so the search
		// repeats on every call.
		if(categoryCount == null){
			categoryCount = (TextView) rowView.findViewById(R.id.rowCategoryCount);
		}
		return categoryCount;
	}
	
	public ImageView getCategoryImage(){
		if(categoryImage == null){
			categoryImage = (ImageView) rowView.findViewById(R.id.rowCategoryImage);
		}
		return categoryImage;
	}
	
	public TextView getCategoryTitle(){
		if(categoryTitle == null){
			categoryTitle = (TextView) rowView.findViewById(R.id.rowCategoryTitle);
		}
		return categoryTitle;
	}

}
