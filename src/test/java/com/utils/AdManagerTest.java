/*
 * Checks, under Robolectric with a bare activity as the Context, that AdManager reads back what
 * its own save calls wrote: the two consent flags, the launch count and the interstitial gate.
 * Each test relies on Robolectric giving it a new application with empty preferences, so the first
 * reads expect false or the stored value.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * buildActivity(...).get() creates the activity without running its lifecycle; it is only
     * needed as a Context for preferences.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void consentsReadBackOnlyOnceSaved() {
        assertFalse(AdManager.hasAdultConsent(activity));
        AdManager.saveAdultConsent(activity);
        assertTrue(AdManager.hasAdultConsent(activity));
        assertFalse(AdManager.hasPrivacyConsent(activity));
        AdManager.savePrivacyConsent(activity);
        assertTrue(AdManager.hasPrivacyConsent(activity));
    }

    @Test
    public void runCountReadsWhatTheSplashWritesAndResets() {
        // As WallpaperSplashActivity.proceedAndCountRun stores it.
        activity.getSharedPreferences("pref_app_running", Context.MODE_PRIVATE).edit()
                .putInt("key_app_running_count", 9).commit();
        // The 9 comes back only if getLaunchCount reads the same preferences file and key written
        // above, so the test pins both strings.
        assertEquals(9, AdManager.getLaunchCount(activity));
        AdManager.resetLaunchCount(activity);
        assertEquals(0, AdManager.getLaunchCount(activity));
    }

    @Test
    public void interstitialAllowedOnceADay() {
        assertTrue(AdManager.canShowAd(activity));
        AdManager.markInterstitialShown(activity);
        // The check runs right after marking, so it shows that a showing blocks the next one; it
        // does not measure how long the block lasts.
        assertFalse(AdManager.canShowAd(activity));
    }
}
