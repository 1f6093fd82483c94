/*
 * Runs the app end to end on Robolectric as a command-line program. main hands this class to
 * JUnitCore, and its one test starts StubServer and reports a connected Wi-Fi network. It then
 * builds the splash activity and replays the intent the splash started into a real main activity.
 * It pumps the main looper until the open page has loaded and prints the toolbar title, the tab
 * titles and the first wallpapers of the open page. The process exit code is 0 only when the test
 * passed.
 */
package com.solrezo.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.data.WallpaperItem2;
import app.tool.DeviceUtils;

import com.hi.wallpaper.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * README's start command, not a test (surefire leaves it by its name). The app's host here is
 * Robolectric: main runs this class, which starts the stub API server, builds the launcher, lets
 * it go on to the main screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Going through JUnitCore instead of calling start directly lets the Robolectric runner set up
     * the Android environment first.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            // Every failure's stack trace is printed before the process exits with 1.
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        // A Wi-Fi network as a device reports it (Robolectric's default one has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // The field is set by reflection because the ShadowNetworkInfo factory takes no type name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Installs the network as the active one on the application's ConnectivityManager shadow,
        // so any connectivity check in the app sees Wi-Fi.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WallpaperSplashActivity splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();
        // The splash only starts the main screen; the intent it started, with extras such as the
        // launch page, is fed to a main activity built here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        WallpaperMainActivity main = Robolectric.buildActivity(WallpaperMainActivity.class, next).setup().get();

        ViewPager pager = main.findViewById(R.id.viewpager);
        SmartTabLayout tabs = main.findViewById(R.id.viewpagertab);
        // The fragment at the current position comes from the adapter instead of the view tree;
        // the casts below assume it is a WallpaperListView.
        Fragment open = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
        // Loading runs off the main thread, so each round sleeps 50 ms and then runs the tasks
        // posted to the main looper. After 200 rounds, about 10 seconds, it gives up without
        // failing, and the printout shows whatever had loaded.
        for (int i = 0; i < 200 && !((WallpaperListView) open).isLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        StringBuilder titles = new StringBuilder("tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            CharSequence title = ((TextView) tabs.getTabAt(i)).getText();
            // Brackets mark the open tab, e.g. "tabs: Popular [New] Category" when position 1 is
            // current.
            titles.append(i == pager.getCurrentItem() ? " [" + title + "]" : " " + title);
        }
        System.out.println(titles);
        // The open page's list, as its grid draws it: each cell the thumbnail picked for this device.
        for (Field field : open.getClass().getDeclaredFields()) {
            if (field.getType() == ArrayList.class) {
                field.setAccessible(true);
                ArrayList<?> list = (ArrayList<?>) field.get(open);
                System.out.println(((TextView) tabs.getTabAt(pager.getCurrentItem())).getText() + ": " + list.size() + " wallpapers, the first:");
                // The resolution tier is computed once from the main activity and passed to
                // pickWallpaperUrl for each item.
                String tier = DeviceUtils.getDeviceResolutionTier(main);
                // Math.min keeps subList in range when fewer than six items exist; an empty list
                // prints only the heading.
                for (Object item : list.subList(0, Math.min(6, list.size()))) {
                    WallpaperItem2 wallpaper = (WallpaperItem2) item;
                    System.out.println("  " + wallpaper.getId() + " " + wallpaper.getTitle() + " by " + wallpaper.getAuthor()
                            + ", " + wallpaper.getWidth() + "x" + wallpaper.getHeight() + ", " + DeviceUtils.pickWallpaperUrl(wallpaper, tier, main));
                }
                // Stops at the first matching field, so a second ArrayList in the fragment is
                // never printed.
                break;
            }
        }
    }
}
