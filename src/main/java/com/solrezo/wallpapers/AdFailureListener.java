/*
 * Reacts only to a failed ad load: it sets adFailed on the owning WallpaperTabFragment and redraws
 * that fragment's grid.
 */
package com.solrezo.wallpapers;

import com.google.android.gms.ads.AdListener;

class AdFailureListener extends AdListener {
    final WallpaperTabFragment fragment;

    AdFailureListener(WallpaperTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
        fragment.adFailed = true;
        // The adapter is only created in the fragment's initViews, so a failure reported before
        // then only sets the flag.
        if (fragment.gridAdapter != null) {
            fragment.gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdOpened() {
    }
}
