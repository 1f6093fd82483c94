// Stand-in for the native ad shown after a save. Native ads come from Google Mobile Ads, which is
// not served; its stand-in never loads an ad, so there is never one cached here to show.
package com.solrezo.wallpapers.cache;

import android.app.Activity;
import android.content.Context;

public class NativeAdCache {

    public static void show(Context context, Activity activity, boolean afterSave) {
    }
}
