/*
 * Helpers shared by the tab tests. host builds a started FragmentActivity, makes the tab through
 * FragmentPagerItem as the pager would, and commits it at once, and waitFor then pumps the main
 * looper until a condition holds. holdBackgroundTasks blocks the AsyncTask serial executor to make
 * loads wait, and serverList fetches and decodes a list straight from the server so a test can
 * supply the list the detail pager hands back.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.tool.HttpUtil;
import com.utils.WallpaperListParser;
import crypto.codec.ResponseDecoder;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Hosts a tab fragment as WallpaperMainActivity's pager does, and waits for its loads. */
class ListScreens {

    /** The host of the last tab. */
    static ActivityController<FragmentActivity> host;

    /** A tab made by FragmentPagerItem with the main screen's arguments, added to a started activity. */
    static Fragment host(Class<? extends Fragment> tab, int position, String key, String subtab) {
        // The controller is kept in a static field so a test can pause and resume the host later.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        Bundler args = new Bundler().putString("key", key);
        if (subtab != null) {
            args.putString("subtab", subtab);
        }
        Fragment fragment = FragmentPagerItem.of(key, 1f, tab, args.get()).instantiate(activity, position);
        // commitNow creates the fragment's view at once, so callers can use getView straight
        // after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Runs the main looper until the condition holds (the loads run on worker threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 20 seconds the assertion below fails, so a load that never finishes ends the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs the results that worker threads posted to the main thread; without it
            // the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the worker threads time to post before the next idle.
            Thread.sleep(10);
        }
    }

    /** Holds back the background tasks queued after it, as a slow network would, until counted down. */
    static CountDownLatch holdBackgroundTasks() {
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so every AsyncTask queued behind this blocked
        // one waits until the latch reaches zero.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
            }
        });
        return slowNetwork;
    }

    /** The wallpapers the server lists for the query, as the detail pager hands them back. */
    static ArrayList<WallpaperItem2> serverList(String query) throws Exception {
        WallpaperListParser parser = new WallpaperListParser();
        // The URL is built from AppConfig.serverUrl when this is called, and the answer is decoded
        // with the application's crypt key before it is parsed.
        parser.parse(ResponseDecoder.decode(HttpUtil.get(AppConfig.serverUrl + "getlist.php?" + query),
                ((WallpaperApplication) RuntimeEnvironment.getApplication()).getCryptKey()));
        return parser.getItems();
    }
}
