package com.solrezo.wallpapers;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.WallpaperItem2;

import java.util.ArrayList;

/**
 * Contract for a screen listing categories in a grid with pull-to-refresh.
 */
public interface WallpaperListView {

    void scrollToItem(int position);

    void setCategories(ArrayList<WallpaperItem2> categories);

    void showLoading();

    void hideLoading();

    void showEmptyState();

    boolean isLoaded();

    boolean isRefreshing();

    void refresh();

    void clearSelection();

    void scrollToTop();

    /**
     * Gives callers the layout itself, beyond the refresh wrappers.
     */
    SwipeRefreshLayout getRefreshLayout();
}
