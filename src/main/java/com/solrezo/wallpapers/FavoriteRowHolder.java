/*
 * Holds one favourite row's view and finds its two image views by id on first request, keeping
 * them in fields so later calls return the same views.
 */
package com.solrezo.wallpapers;

import android.view.View;
import android.widget.ImageView;

import com.hi.wallpaper.R;

class FavoriteRowHolder {
	
	View rowView;
	
	ImageView solidImage;
	ImageView favoriteCheck;
	
	public FavoriteRowHolder(View rowView) {
		this.rowView = rowView;
	}
	
	public ImageView getFavoriteCheck(){
		if(favoriteCheck == null){
			favoriteCheck = (ImageView) rowView.findViewById(R.id.rowFavoriteChk);
		}
		return favoriteCheck;
	}
	
	public ImageView getSolidImage(){
		if(solidImage == null){
			solidImage = (ImageView) rowView.findViewById(R.id.rowSolidImage);
		}
		return solidImage;
	}

}
