/*
 * Hosts each tab in a real ViewPager with a FragmentPagerItemAdapter and drives it against
 * StubServer. The helpers wait for items, scroll to ask for the next page, tap to start the detail
 * pager, and replay what the main activity does with the pager's result. The handed-over list
 * lives in the application, so a tap writes it and comeBack reads and clears it. The tests cover
 * the period and sort filters, paging, a pager result that arrives before a pending page, refresh,
 * failure and retry, the end of the list, and the native ad layouts.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.hi.wallpaper.R;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.data.WallpaperViewHolder;
import app.tool.DeviceUtils;
import stub.StubServer;

/**
 * The Popular, New and Random tabs as WallpaperMainActivity's pager creates them, with its
 * arguments, against the stub server (24 wallpapers: 14 saved within the month, 4 within the
 * week, 8 top-ranked). The screen shows two rows, so a page is asked for as the grid scrolls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h350dp")
public class ListTabsTest {

    /**
     * The application carries the wallpaper list between a tab and the detail pager in both
     * directions.
     */
    private final WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The detail page's layout holds a GPUImageView, which needs OpenGL ES 2.0.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        // DeviceUtils keeps its screen checks per process; this screen is a small phone.
        for (String checked : new String[]{"tabletLayoutChecked", "compactModeChecked"}) {
            // Both flags are cleared, so DeviceUtils measures this test's screen instead of
            // reusing an earlier test's result.
            Field field = DeviceUtils.class.getDeclaredField(checked);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    @After
    public void tearDown() throws Exception {
        StubServer.start();
    }

    /** A one-page pager, set up as WallpaperMainActivity sets up its tabs. */
    private Fragment host(Class<? extends Fragment> tab, Bundle args) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // FragmentPagerAdapter needs a container with an id before it adds page fragments, so the
        // id is set before setAdapter.
        pager.setId(R.id.viewpager);
        activity.setContentView(pager);
        FragmentPagerItems pages = new FragmentPagerItems(activity);
        pages.add(FragmentPagerItem.of("tab", 1f, tab, args));
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(activity.getSupportFragmentManager(), pages);
        pager.setAdapter(adapter);
        // Idling lets the pager create and attach page 0 before getPage reads it.
        idle();
        return adapter.getPage(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(Fragment tab) {
        return (GridView) tab.getView().findViewById(R.id.TabGridView);
    }

    private static int shown(Fragment tab) {
        // Counts the adapter's items, not the visible children, so items scrolled off screen still
        // count.
        return grid(tab).getAdapter().getCount();
    }

    /** Waits until the grid holds n items and no load is under way. */
    private static void waitForItems(Fragment tab, int n) throws Exception {
        // Both parts are needed: the count alone could match while a further page is still on its
        // way.
        ListScreens.waitFor(() -> shown(tab) == n
                && tab.getView().findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        // After the target count is reached, the pause and the extra idle let any surplus page
        // land, so the repeated assertion catches a page that was loaded twice.
        Thread.sleep(200);
        idle();
        assertEquals(n, shown(tab));
    }

    private static void scrollTo(Fragment tab, int position) {
        // Moving the selection scrolls the grid, and its scroll handling decides whether to ask
        // for the next page.
        grid(tab).setSelection(position);
        idle();
    }

    /** Taps an item; returns the detail intent, which must ask for the 2100 result. */
    private Intent tap(Fragment tab, int position) {
        GridView grid = grid(tab);
        grid.setSelection(position);
        idle();
        // Only visible rows have child views, so the child index is the position minus the first
        // visible position.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        return started();
    }

    private Intent started() {
        // Taps start the pager for a result, so it is read from the started-for-result queue, not
        // the plain one.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperDetailNormalPagerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2100, started.requestCode);
        return started.intent;
    }

    private List<String> handedOver() {
        List<String> ids = new ArrayList<String>();
        for (WallpaperItem2 item : app.getWallpaperList()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** What WallpaperMainActivity.onActivityResult does with the detail pager's result. */
    private void comeBack(Fragment tab, Intent result) {
        WallpaperListView view = (WallpaperListView) tab;
        ArrayList<WallpaperItem2> list = app.getWallpaperList();
        // A null or empty list leaves the tab's items alone; a non-empty one replaces them and
        // hides the loading indicator.
        if (list != null && list.size() != 0) {
            view.setWallpaperList(list);
            view.hideLoading();
        }
        // The shared list is cleared in every case, so a later comeBack only sees a list handed
        // over after this one.
        app.setWallpaperList(null);
        if (result != null) {
            // idx is the pager's last place; 0 is used when the result does not carry it.
            view.scrollToItem(result.getIntExtra("idx", 0));
        }
        idle();
    }

    private static void pullToRefresh(Fragment tab) throws Exception {
        SwipeRefreshLayout layout = ((WallpaperListView) tab).getRefreshLayout();
        // mListener is private, so it is read by reflection, and calling onRefresh does what a
        // pull would without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) comes first, as in a real pull, so the test can check later that the
        // tab turns the spinner off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void popularTabShowsTheMonthThenEachPeriodAndSortPageByPage() throws Exception {
        Fragment tab = host(PopularTabFragment.class, new Bundler().putString("key", "popular").get());
        // The popular tab opens on the month: 14 wallpapers, with 106 first.
        waitForItems(tab, 14);
        assertEquals("106", tap(tab, 0).getStringExtra("tag_detail_id"));

        tab.getView().findViewById(R.id.popular7Tab).performClick();
        waitForItems(tab, 4);
        tab.getView().findViewById(R.id.popularSort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Sort item 0 narrows the week's 4 down to one.
        waitForItems(tab, 1);

        tab.getView().findViewById(R.id.popularallTab).performClick();
        // The all-time list arrives in pages: 18 first, and scrolling to row 4 brings the other 6
        // of the 24.
        waitForItems(tab, 18);
        // searchPreURL carries the shown list's query without the paging parameters.
        assertEquals("?sort=popular&category=all", tap(tab, 0).getStringExtra("searchPreURL"));
        scrollTo(tab, 4);
        waitForItems(tab, 24);
        tap(tab, 0);
        // 24 distinct ids show that both pages reached the pager.
        assertEquals(24, new LinkedHashSet<String>(handedOver()).size());
    }

    @Test
    public void newTabOpensTheDetailAndComesBackToItsPlace() throws Exception {
        Fragment tab = host(NewTabFragment.class, new Bundler().putString("key", "new").putString("subtab", "hide").get());
        waitForItems(tab, 18);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.newTabLayout).getVisibility());

        Intent detail = tap(tab, 3);
        assertEquals(3, detail.getIntExtra("position", -1));
        // more is 1 because the first page came back full, so the list may go on; the random tab
        // shows 0 for a short batch.
        assertEquals(1, detail.getIntExtra("more", 0));
        assertEquals("?sort=newest", detail.getStringExtra("searchPreURL"));
        // The tap hands the 18 loaded items to the pager in grid order, so index 3 is the tapped
        // one.
        ArrayList<WallpaperItem2> first = app.getWallpaperList();
        assertEquals(18, first.size());
        assertEquals("101", first.get(0).getId());
        assertEquals(detail.getStringExtra("tag_detail_id"), first.get(3).getId());

        // The pager, swiped to item 10 and closed, hands back its place; the grid shows item 10
        // with its thumbnail.
        WallpaperDetailNormalPagerActivity pager = Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, detail).setup().get();
        // The pager opens at the tapped position once its list is set up; waiting first keeps the
        // swipe from running before that.
        ListScreens.waitFor(() -> pager.viewPager.getCurrentItem() == 3);
        pager.viewPager.setCurrentItem(10);
        idle();
        pager.finish();
        // The pager's result is replayed as the main activity would, and the grid must scroll so
        // that item 10 is on screen.
        comeBack(tab, shadowOf(pager).getResultIntent());
        assertTrue(grid(tab).getFirstVisiblePosition() <= 10 && grid(tab).getLastVisiblePosition() >= 10);
        ImageView cell = grid(tab).getChildAt(10 - grid(tab).getFirstVisiblePosition()).findViewById(R.id.rowImage);
        // The thumbnail loads in the background, so the test waits for the drawable instead of
        // checking it at once.
        ListScreens.waitFor(() -> cell.getDrawable() != null);
    }

    @Test
    public void aListHandedBackGoesOnAfterItsLastItem() throws Exception {
        Fragment tab = host(NewTabFragment.class, new Bundler().putString("key", "new").putString("subtab", "hide").get());
        waitForItems(tab, 18);
        // The copies the tap hands over come back as the pager's list, with its place at 10.
        tap(tab, 0);
        // The place handed back, 10 of 18, is near the end of the list, and the tab must still ask
        // for the page after its last item.
        comeBack(tab, new Intent().putExtra("idx", 10));
        ImageView cell = grid(tab).getChildAt(10 - grid(tab).getFirstVisiblePosition()).findViewById(R.id.rowImage);
        ListScreens.waitFor(() -> cell.getDrawable() != null);
        // The next page after the 18 handed back brings the total to 24, with no repeats once the
        // pager is opened again.
        waitForItems(tab, 24);
        tap(tab, 10);
        assertEquals(24, new LinkedHashSet<String>(handedOver()).size());
    }

    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    public void aFirstPageThatFitsOnTheScreenGoesOnWithTheNextPage() throws Exception {
        // Both the bottom and the early trigger fire on the first layout; one page is asked for.
        Fragment tab = host(NewTabFragment.class, new Bundler().putString("key", "new").putString("subtab", "hide").get());
        // Exactly 24: if both triggers had asked for the page, the check after the extra wait in
        // waitForItems would fail.
        waitForItems(tab, 24);
    }

    @Test
    public void aPageStillLoadingIsDroppedWhenTheDetailHandsBackItsList() throws Exception {
        Fragment tab = host(NewTabFragment.class, new Bundler().putString("key", "new").putString("subtab", "hide").get());
        waitForItems(tab, 18);
        // The next page is asked for and is still on its way when the pager returns all 24.
        CountDownLatch slowNetwork = ListScreens.holdBackgroundTasks();
        try {
            // Scrolling queues the next page, and the held executor keeps it from running.
            scrollTo(tab, 4);
            tap(tab, 0);
            // All 24 are fetched straight from the server and put where the pager leaves its list.
            app.setWallpaperList(ListScreens.serverList("sort=newest&start=0&count=24"));
            comeBack(tab, new Intent().putExtra("idx", 20));
        } finally {
            // Releasing the latch in finally frees the executor even if something above throws, so
            // later background tasks are not blocked.
            slowNetwork.countDown();
        }
        // The held page still runs after the release, and it must not add items: the count stays
        // at 24, not 30.
        waitForItems(tab, 24);
    }

    @Test
    public void randomTabShowsTheTopRanked() throws Exception {
        // The random key on NewTabFragment lists the top-ranked 8.
        Fragment tab = host(NewTabFragment.class, new Bundler().putString("key", "random").putString("subtab", "hide").get());
        waitForItems(tab, 8);

        // A batch shorter than asked for ends the list, so the pager gets no "more" page.
        assertEquals(0, tap(tab, 0).getIntExtra("more", 0));
        for (String id : handedOver()) {
            // Each id must be one of the eight top-ranked ones; their order is not checked.
            assertTrue(id, "101 104 107 110 113 116 119 122".contains(id));
        }
    }

    @Test
    public void pullToRefreshStartsAgainFromTheFirstPage() throws Exception {
        Fragment tab = host(NewTabFragment.class, new Bundler().putString("key", "new").putString("subtab", "hide").get());
        waitForItems(tab, 18);
        scrollTo(tab, 4);
        waitForItems(tab, 24);

        // A refresh after two pages must start over at the first page and drop the second.
        pullToRefresh(tab);
        waitForItems(tab, 18);
        // The tab turns the refresh spinner off once the reload ends.
        assertTrue(!((WallpaperListView) tab).getRefreshLayout().isRefreshing());
        tap(tab, 0);
        // The handed list holds only the reloaded page, not the 24 shown before.
        assertEquals(18, handedOver().size());
    }

    @Test
    public void serverDownShowsTheFailureAndTheTabRetries() throws Exception {
        StubServer.stop();
        Fragment tab = host(PopularTabFragment.class, new Bundler().putString("key", "popular").get());
        // The failure shows only as a toast, so the wait is on the toast and not on the items.
        ListScreens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.fail_load_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shown(tab));
        // A failed first load leaves the tab not loaded, which is what makes the main activity
        // retry it.
        assertTrue(!((WallpaperListView) tab).isLoaded());

        // WallpaperMainActivity retries a tab that never loaded when it is selected again.
        StubServer.start();
        ((WallpaperListView) tab).showEmptyState();
        waitForItems(tab, 14);
    }

    @Test
    public void anEmptyPageEndsTheList() throws Exception {
        Fragment tab = host(PopularTabFragment.class, new Bundler().putString("key", "popular").get());
        waitForItems(tab, 14);
        tab.getView().findViewById(R.id.popularallTab).performClick();
        waitForItems(tab, 18);
        tap(tab, 0);

        // The pager's "more" page brought the other 6; the next page after them is empty.
        app.setWallpaperList(ListScreens.serverList("sort=popular&category=all&start=0&count=24"));
        comeBack(tab, new Intent().putExtra("idx", 20));
        // The next page asked for after the 24 is empty and adds nothing.
        waitForItems(tab, 24);
        // Tapping position 20 shows the list has ended, so the pager gets more as 0.
        assertEquals(0, tap(tab, 20).getIntExtra("more", 0));
        // No toast shows, so the empty page ended the list quietly instead of counting as a
        // failure.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        Fragment tab = host(NewTabFragment.class, new Bundler().putString("key", "new").putString("subtab", "hide").get());
        waitForItems(tab, 18);
        // With the server stopped, the next-page request fails and shows a toast.
        StubServer.stop();
        scrollTo(tab, 4);
        ListScreens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        StubServer.start();
        // A further scroll must ask for the failed page again instead of treating the list as
        // ended.
        scrollTo(tab, 5);
        waitForItems(tab, 24);
    }

    @Test
    public void nativeAdTabWithNoAdGapShowsItsRows() throws Exception {
        // The remote config may set the rows between native ads to 0: no repeated ad row.
        AppConfig.nativeAdGap = 0;
        try {
            Fragment popular = host(PopularFragment.class, new Bundler().putString("key", "popular").get());
            // This layout puts two wallpapers in each row, so the month's 14 make 7 grid items.
            waitForItems(popular, 7);
        } finally {
            // nativeAdGap is static, so it is set back to 8 in finally, whatever the test's
            // outcome, for the tests that follow.
            AppConfig.nativeAdGap = 8;
        }
    }

    @Test
    public void nativeAdTabShowsALastRowThatIsNotFull() throws Exception {
        Fragment popular = host(PopularFragment.class, new Bundler().putString("key", "popular").get());
        waitForItems(popular, 7);
        popular.getView().findViewById(R.id.popularSort).performClick();
        // Today holds one wallpaper: a row of one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A single wallpaper still makes a row, so the count is 1, not 0.
        waitForItems(popular, 1);
    }

    @Test
    public void nativeAdLayoutTabsShowTheirPageAndOpenTheDetail() throws Exception {
        Fragment popular = host(PopularFragment.class, new Bundler().putString("key", "popular").get());
        waitForItems(popular, 7);
        WallpaperViewHolder row = (WallpaperViewHolder) grid(popular).getChildAt(0).getTag();
        // The second image of the first row is the list's second item, so the pager opens at
        // position 1.
        row.getImageView2().performClick();
        Intent detail = started();
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals("111", detail.getStringExtra("tag_detail_id"));
        // The whole month's list of 14 goes to the pager, not the 7 rows.
        assertEquals(14, handedOver().size());

        Fragment latest = host(WallpaperTabFragment.class, new Bundler().putString("key", "new").get());
        // The new list's 18 wallpapers make 9 rows of two.
        waitForItems(latest, 9);
        row = (WallpaperViewHolder) grid(latest).getChildAt(0).getTag();
        row.getImageView1().performClick();
        // The first image of the first row is the list's first item, 101.
        assertEquals("101", started().getStringExtra("tag_detail_id"));
        assertEquals(18, handedOver().size());
    }
}
