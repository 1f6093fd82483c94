/*
 * Handles native ad events for a PopularFragment. A failed load sets the fragment's adFailed flag
 * and, if the fragment's grid adapter already exists, asks it to redraw. Every other ad event is
 * ignored.
 */
package com.solrezo.wallpapers;

import com.google.android.gms.ads.AdListener;

class PopularAdListener extends AdListener
{
    final PopularFragment fragment;

    PopularAdListener(PopularFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAdClosed()
    {
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        this.fragment.adFailed = true;

        if(fragment.gridAdapter != null)
        {
            fragment.gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdLeftApplication()
    {
    }

    @Override
    public void onAdLoaded()
    {
    }

    @Override
    public void onAdOpened()
    {
    }
}
