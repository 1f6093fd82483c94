/*
 * Robolectric tests of the detail pager opened the way the list screens open it, against the stub
 * server. The static helpers are shared with WallpaperDetailActionsTest. startServerAndGl prepares
 * the server and OpenGL, newest fetches and parses a real list page, and open stores the list on
 * the application before building the pager. await drives the main looper until a condition holds,
 * and awaitShown waits for a page's preview. The tests cover paging, the extra "more" page,
 * favourites, the result on finish and failed loads.
 */
package com.solrezo.wallpapers.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.tool.HttpUtil;

import com.hi.wallpaper.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.utils.AppUtil;
import com.utils.WallpaperListParser;

import crypto.codec.ResponseDecoder;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * The detail pager as the list screens start it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailPagerTest {

    private final WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startServerAndGl();
    }

    /** The stub server, and a device with OpenGL ES 2.0, which the page's GPUImageView needs. */
    static void startServerAndGl() throws Exception {
        // Static, and used outside any test instance, so it takes the application from Robolectric
        // itself.
        WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();
        StubServer.start();
        // Reads the server address into AppConfig after the stub has started, so requests go to
        // the stub.
        AppConfig.loadServerUrl(app);
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is the packed form of major version 2, minor version 0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
    }

    /** The first page of the "newest" list, fetched and parsed as the list screens do. */
    static ArrayList<WallpaperItem2> newest() throws Exception {
        WallpaperListParser parser = new WallpaperListParser();
        // Asks for 18 items from position 0, decodes the body with the application's key and
        // parses it as the list screens do.
        parser.parse(ResponseDecoder.decode(HttpUtil.get(AppConfig.serverUrl + "getlist.php?sort=newest&start=0&count=18"),
                ((WallpaperApplication) RuntimeEnvironment.getApplication()).getCryptKey()));
        return parser.getItems();
    }

    /** Hands the list over and starts the pager on position, as NewTabFragment does. */
    static WallpaperDetailNormalPagerActivity open(ArrayList<WallpaperItem2> list, int position, boolean more) {
        WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();
        // The pager reads its list from the application, so the list must be set there before the
        // pager is built.
        app.setWallpaperList(list);
        Intent intent = new Intent(app, WallpaperDetailNormalPagerActivity.class)
                .putExtra("position", position)
                .putExtra("tag_detail_id", list.get(position).getId())
                .putExtra("tag_width", list.get(position).getWidth())
                .putExtra("tag_height", list.get(position).getHeight());
        // more adds the extra that makes the pager page beyond the list, and the query used to
        // fetch the next page.
        if (more) {
            intent.putExtra("more", 1).putExtra("searchPreURL", "?sort=newest");
        }
        ActivityController<WallpaperDetailNormalPagerActivity> controller =
                Robolectric.buildActivity(WallpaperDetailNormalPagerActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper while the page's requests come back, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s, so background
        // replies can post back; afterwards the assert fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static WallpaperDetailFragment page(WallpaperDetailNormalPagerActivity pager, int index) {
        // Can be null before the pager has made that page, so awaitShown checks for null first.
        return (WallpaperDetailFragment) pager.getFragment(index);
    }

    /** The page shows its preview once its detail and image have come in. */
    static void awaitShown(WallpaperDetailNormalPagerActivity pager, int index) throws InterruptedException {
        // Shown means the page exists, its image view holds a bitmap, and the progress bar is
        // hidden.
        await(() -> page(pager, index) != null
                && page(pager, index).detailImageView.getDrawable() instanceof BitmapDrawable
                && page(pager, index).progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void pageShowsItsDetail() throws Exception {
        ArrayList<WallpaperItem2> list = newest();
        WallpaperDetailNormalPagerActivity pager = open(list, 0, false);
        awaitShown(pager, 0);

        View view = page(pager, 0).getView();
        WallpaperItem2 item = list.get(0);
        assertNotNull(page(pager, 0).detailImageView.getDrawable());
        assertEquals(item.getId(), page(pager, 0).wallpapers.get(0).getId());
        assertEquals(page(pager, 0).wallpapers.get(0).getAuthor(),
                ((TextView) view.findViewById(R.id.wallpaperAuthorName)).getText().toString());
        assertTrue(((LinearLayout) view.findViewById(R.id.tagLayout1)).getChildCount() > 0);
        assertTrue(((LinearLayout) view.findViewById(R.id.recommendLayout1)).getChildCount() > 0);
    }

    @Test
    public void swipeShowsTheNextWallpaper() throws Exception {
        ArrayList<WallpaperItem2> list = newest();
        WallpaperDetailNormalPagerActivity pager = open(list, 0, false);
        awaitShown(pager, 0);

        pager.viewPager.setCurrentItem(1);
        awaitShown(pager, 1);

        assertEquals(list.get(1).getId(), pager.detailId);
        assertEquals(list.get(1).getId(), page(pager, 1).wallpapers.get(0).getId());
    }

    @Test
    public void morePageBringsTheNextListPage() throws Exception {
        ArrayList<WallpaperItem2> list = newest();
        WallpaperDetailNormalPagerActivity pager = open(list, 0, true);
        // 18 wallpapers plus one page that fetches more make 19.
        assertEquals(19, pager.viewPager.getAdapter().getCount());

        // Moving onto the extra page triggers the fetch of the next list page.
        pager.viewPager.setCurrentItem(18);
        // The data set holds 24 wallpapers: the second page brings the last 6, so no "more"
        // page follows them.
        await(() -> pager.getWallpaperList().size() == 24);
        awaitShown(pager, 18);
        assertEquals(24, pager.viewPager.getAdapter().getCount());
        // The page at 18, once the extra page, now shows the wallpaper at 18 of the grown list.
        assertEquals(pager.getWallpaperList().get(18).getId(), page(pager, 18).getTagDetailId());
        assertEquals(pager.getWallpaperList().get(18).getId(), page(pager, 18).wallpapers.get(0).getId());
    }

    @Test
    public void favouriteButtonTogglesTheCurrentPage() throws Exception {
        ArrayList<WallpaperItem2> list = newest();
        WallpaperDetailNormalPagerActivity pager = open(list, 0, false);
        // The button belongs to the pager, so it must act on the current page, index 1, not index
        // 0.
        pager.viewPager.setCurrentItem(1);
        awaitShown(pager, 1);
        View button = pager.findViewById(R.id.detailFavorite_PAGER);

        button.performClick();
        assertTrue(AppUtil.isFavorite(app, list.get(1).getId()));
        assertFalse(AppUtil.isFavorite(app, list.get(0).getId()));

        // A second click removes the favourite again.
        button.performClick();
        assertFalse(AppUtil.isFavorite(app, list.get(1).getId()));
    }

    @Test
    public void finishReturnsThePositionAndTheGrownList() throws Exception {
        ArrayList<WallpaperItem2> list = newest();
        WallpaperDetailNormalPagerActivity pager = open(list, 17, true);
        pager.viewPager.setCurrentItem(18);
        await(() -> pager.getWallpaperList().size() == 24);
        // Moves to position 20, which exists only in the grown list.
        pager.viewPager.setCurrentItem(20);

        pager.finish();

        Intent result = shadowOf(pager).getResultIntent();
        // finish sets the current position as "idx".
        assertEquals(20, result.getIntExtra("idx", -1));
        // The grown list is also written back to the application for the list screen.
        assertEquals(24, app.getWallpaperList().size());
        assertEquals(pager.getWallpaperList().get(20).getId(), app.getWallpaperList().get(20).getId());
    }

    @Test
    public void wallpaperTheServerNoLongerHasLeavesTheFavourites() throws Exception {
        WallpaperItem2 gone = new WallpaperItem2();
        gone.setId("999");
        gone.setWidth("1080");
        gone.setHeight("1920");
        // Stores id 999 as a favourite, which the stub server has no wallpaper for.
        AppUtil.addFavorite(app, "CONTENTTYPE_wallpaper", "999", "", "", "", "", "", "", "", "", "", "");
        ArrayList<WallpaperItem2> list = new ArrayList<WallpaperItem2>();
        list.add(gone);
        WallpaperDetailNormalPagerActivity pager = open(list, 0, false);

        await(() -> page(pager, 0).bFailedLoad);
        // When the server has no such wallpaper, the page removes it from the favourites.
        assertFalse(AppUtil.isFavorite(app, "999"));
        assertEquals(View.GONE, page(pager, 0).progressBar.getVisibility());
        assertFalse(page(pager, 0).detailImageView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void unreachableServerSaysSo() throws Exception {
        ArrayList<WallpaperItem2> list = newest();
        // A server name that doesn't resolve, as when the device is offline.
        app.getSharedPreferences(AppConfig.serverPrefsName, 0).edit()
                .putString(AppConfig.serverPrefixKey, "offline.wallhost.example").commit();
        // No active network is reported, which the page's failure handling reads.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        WallpaperDetailNormalPagerActivity pager = open(list, 0, false);

        await(() -> page(pager, 0).bFailedLoad);
        assertEquals(app.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
        // No details came back, so the page's wallpaper list stays empty.
        assertTrue(page(pager, 0).wallpapers.isEmpty());
    }

    @Test
    public void pageDestroyedBeforeItsViewStillResets() {
        // This fragment was never attached, so it has no view.
        WallpaperDetailFragment fragment = new WallpaperDetailFragment();

        fragment.resetDetailState();
        // Resetting without a view still sets bBreak.
        assertTrue(fragment.bBreak);
    }
}
