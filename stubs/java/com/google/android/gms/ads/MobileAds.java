// Stand-in for Google Mobile Ads' initialisation (the SDK is not served): does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
