/*
 * Drives the tabbed main screen under Robolectric against StubServer. Each test builds
 * WallpaperMainActivity with an initial-page extra and then inspects its pager. The tests check
 * which fragment class, key and subtab argument sits behind each tab on phones and tablets, with
 * and without native ads. They also check how tab clicks and swipes retry loads that failed while
 * offline, and how a result from the detail pager replaces a list and restores its position.
 * Static flags in DeviceUtils and AppConfig are shared by the whole process, so setUp resets them
 * before every test.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.tool.DeviceUtils;

import com.hi.wallpaper.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsListView;
import org.robolectric.shadows.ShadowProcess;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private WallpaperMainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // nativeAdShown is static, and the tablet test expects the activity to clear it, so each
        // test starts from false.
        AppConfig.nativeAdShown = false;
        // The device checks are kept per process; each test starts from its own device.
        for (String checked : new String[]{"tabletLayoutChecked", "tabletUiChecked", "compactModeChecked", "playServicesChecked"}) {
            // Clearing the Checked flags makes DeviceUtils work out layout, tablet, compact and
            // play-services results again for this test's configuration instead of reusing an
            // earlier test's.
            setDeviceCheck(checked, false);
        }
    }

    private static void setDeviceCheck(String name, boolean value) throws Exception {
        // The flags are reached by reflection; passing null to setBoolean targets a static field
        // and throws if the field is not a static boolean.
        java.lang.reflect.Field field = DeviceUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    private void startMain(String page) {
        // The initial page travels as a string; "1" opens the second tab.
        Intent intent = new Intent(context, WallpaperMainActivity.class).putExtra(WallpaperMainActivity.EXTRA_LAUNCH_INIT_PAGE, page);
        main = Robolectric.buildActivity(WallpaperMainActivity.class, intent).setup().get();
        pager = main.findViewById(R.id.viewpager);
    }

    private Fragment page(int position) {
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(position);
    }

    private List<String> tabs() {
        List<String> tabs = new ArrayList<String>();
        SmartTabLayout tabLayout = main.findViewById(R.id.viewpagertab);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = page(i);
            // Each entry reads "title class key subtab", e.g. "New NewTabFragment new hide". An
            // absent argument prints "null", and every page must have an arguments bundle or this
            // throws.
            tabs.add(((TextView) tabLayout.getTabAt(i)).getText() + " " + page.getClass().getSimpleName() + " "
                    + page.getArguments().getString("key") + " " + page.getArguments().getString("subtab"));
        }
        return tabs;
    }

    private void waitUntilLoaded(int position) throws Exception {
        // Polls up to 200 times, each a 50 ms sleep plus a main-looper idle (about 10 seconds),
        // then the assertion fails if the page still has not loaded.
        for (int i = 0; i < 200 && !((WallpaperListView) page(position)).isLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((WallpaperListView) page(position)).isLoaded());
    }

    @Test
    public void phoneTabSetsWithAndWithoutNativeAds() throws Exception {
        startMain("1");
        // On a phone without native ads there are five tabs including Random, and page "1" opens
        // New.
        assertEquals(Arrays.asList("Popular PopularTabFragment popular null", "New NewTabFragment new hide",
                "Random NewTabFragment random hide", "Category CategoryFragment category show",
                "Favorites FavoriteTabFragment favorite null"), tabs());
        assertEquals(1, pager.getCurrentItem());

        AppConfig.nativeAdShown = true;
        // With native ads on and play services already checked and available, the phone set drops
        // Random and uses PopularFragment and WallpaperTabFragment instead.
        setDeviceCheck("playServicesChecked", true);
        setDeviceCheck("playServicesAvailable", true);
        startMain("0");
        assertEquals(Arrays.asList("Popular PopularFragment popular null", "New WallpaperTabFragment new null",
                "Category CategoryFragment category show", "Favorites FavoriteTabFragment favorite null"), tabs());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void tabletTabSetAddsColour() {
        // The tablet set is built even with native ads on, and the activity turns the flag back
        // off, as the last assertion checks.
        AppConfig.nativeAdShown = true;
        startMain("0");
        assertEquals(Arrays.asList("Popular PopularTabFragment popular null", "New NewTabFragment new hide",
                "Random NewTabFragment random hide", "Category CategoryFragment category hide",
                "Color CategoryFragment color hide", "Favorites FavoriteTabFragment favorite null"), tabs());
        assertFalse(AppConfig.nativeAdShown);
    }

    @Test
    public void tabClickAndPageChangeRetryFailedLoadsAndClickScrollsToTop() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network is kept so it can be restored; with none active, the first load of
        // page 1 fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startMain("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((WallpaperListView) page(1)).isLoaded());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SmartTabLayout tabLayout = main.findViewById(R.id.viewpagertab);
        // Clicking the already selected tab retries its failed load.
        tabLayout.getTabAt(1).performClick();
        waitUntilLoaded(1);

        GridView grid = page(1).getView().findViewById(R.id.TabGridView);
        grid.smoothScrollToPosition(12);
        // A second click on the selected tab smooth-scrolls its grid back to position 0, replacing
        // the scroll to 12.
        tabLayout.getTabAt(1).performClick();
        assertEquals(0, ((ShadowAbsListView) Shadow.extract(grid)).getSmoothScrolledPosition());

        // Swiping to a page whose load failed retries it too.
        assertFalse(((WallpaperListView) page(3)).isLoaded());
        pager.setCurrentItem(3);
        waitUntilLoaded(3);
    }

    @Test
    public void returnFromDetailRestoresTheListAndPosition() throws Exception {
        startMain("1");
        waitUntilLoaded(1);
        // The detail pager hands back a longer list (it loaded more) and the index it ended on.
        ArrayList<WallpaperItem2> list = new ArrayList<WallpaperItem2>();
        // Thirty items, more than the page held, show that the returned list replaces the old one.
        for (int i = 0; i < 30; i++) {
            list.add(new WallpaperItem2());
        }
        ((WallpaperApplication) main.getApplication()).setWallpaperList(list);

        // 2100 is the request code the list screens use when opening the detail pager, and "idx"
        // is the position the pager stopped at.
        main.onActivityResult(2100, Activity.RESULT_OK, new Intent().putExtra("idx", 25));
        // idleFor moves the looper clock on by 100 ms, so delayed posts such as the scroll restore
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        GridView grid = page(1).getView().findViewById(R.id.TabGridView);
        assertEquals(30, grid.getAdapter().getCount());
        assertTrue(grid.getFirstVisiblePosition() <= 25 && 25 <= grid.getLastVisiblePosition());
        // The application's hand-off list is cleared once the main screen has taken it.
        assertNull(((WallpaperApplication) main.getApplication()).getWallpaperList());
    }

    @Test
    public void aboutMenuOpensAbout() {
        startMain("0");
        shadowOf(main).clickMenuItem(R.id.menu_about);
        assertEquals(WallpaperAboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backExitsTheApp() {
        startMain("0");
        // Back finishes the activity and also kills the process, as the next assertions check.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
