/*
 * Declares what a main-screen tab must support so callers can drive it without knowing its class:
 * take a wallpaper list, show or hide loading and empty states, report status, refresh, clear
 * selection and scroll.
 */
package com.solrezo.wallpapers;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.WallpaperItem2;

import java.util.ArrayList;

/**
 * Contract for a main-screen tab listing wallpapers or categories, with pull-to-refresh.
 */
public interface WallpaperListView {

    void scrollToItem(int position);

    void setWallpaperList(ArrayList<WallpaperItem2> wallpapers);

    void showLoading();

    void hideLoading();

    void showEmptyState();

    boolean isLoaded();

    boolean isRefreshing();

    void refresh();

    void clearSelection();

    void scrollToTop();

    SwipeRefreshLayout getRefreshLayout();
}
