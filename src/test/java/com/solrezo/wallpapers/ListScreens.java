package com.solrezo.wallpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Hosts a tab fragment as WallpaperMainActivity's pager does, and waits for its loads. */
class ListScreens {

    /** The host of the last tab. */
    static ActivityController<FragmentActivity> host;

    /** A tab made by FragmentPagerItem with the main screen's arguments, added to a started activity. */
    static Fragment host(Class<? extends Fragment> tab, int position, String key, String subtab) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        Bundler args = new Bundler().putString("key", key);
        if (subtab != null) {
            args.putString("subtab", subtab);
        }
        Fragment fragment = FragmentPagerItem.of(key, 1f, tab, args.get()).instantiate(activity, position);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Runs the main looper until the condition holds (the loads run on worker threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
