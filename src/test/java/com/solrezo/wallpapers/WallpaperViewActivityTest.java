/*
 * Exercises the filtered wallpaper list screen under Robolectric against StubServer. It covers
 * lists by category, colour, tag, author and keyword, the sort dialog, paging on scroll, and the
 * hand-off to and back from the detail pager. It also covers failed and racing page loads, solid
 * colours, the no-data message, a server outage and a missing search type. Screens open with the
 * same extras their callers send, a load counts as done once the loading progress view is gone,
 * and list contents are read from the screen's private "wallpapers" field as space-separated ids.
 * Both default sort statics are forced to 3 before each test and restored after it.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.hi.wallpaper.R;
import com.utils.AppUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperViewActivityTest {

    /**
     * The detail pager is matched only by component class name, so it is named here as a string.
     */
    private static final String PAGER = "com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity";

    /**
     * Captured when the test instance is built, before setUp overwrites the statics, so tearDown
     * can put the earlier values back.
     */
    private final int[] sorts = {AppConfig.default1Sort, AppConfig.default2Sort};

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Both defaults get the same value, so every list starts in the order the expected ids
        // assume; that order is "sort=newest", the starred first item of the sort dialog.
        AppConfig.default1Sort = 3;
        AppConfig.default2Sort = 3;
    }

    @After
    public void tearDown() {
        AppConfig.default1Sort = sorts[0];
        AppConfig.default2Sort = sorts[1];
    }

    /** Starts the screen with its callers' extras and waits for its first load. */
    private static WallpaperViewActivity open(boolean shown, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperViewActivity.class);
        // Extras come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<WallpaperViewActivity> controller = Robolectric.buildActivity(WallpaperViewActivity.class, intent);
        // setup also makes the activity visible, so the grid lays out and can ask for the next
        // page by itself. The other path stops at resume, so no rows are laid out and the next
        // page waits for an explicit scroll.
        WallpaperViewActivity screen = shown ? controller.setup().get() : controller.create().start().resume().get();
        return loaded(screen);
    }

    private static WallpaperViewActivity loaded(final WallpaperViewActivity screen) throws Exception {
        // ListScreens.waitFor polls until the progress view is GONE, which happens after both
        // successful and failed loads.
        ListScreens.waitFor(() -> screen.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        return screen;
    }

    private static String ids(WallpaperViewActivity screen) {
        // Reading the private list shows every loaded item, including rows the grid has not drawn.
        ArrayList<WallpaperItem2> list = ReflectionHelpers.getField(screen, "wallpapers");
        StringBuilder ids = new StringBuilder();
        for (WallpaperItem2 item : list) {
            // No separator goes before the first id, so an empty list gives "".
            ids.append(ids.length() == 0 ? "" : " ").append(item.getId());
        }
        return ids.toString();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.viewpageTitle)).getText().toString();
    }

    @Test
    public void eachFilterListsItsWallpapers() throws Exception {
        // Marks 101 as a favourite before the screen opens; the empty strings fill the remaining
        // arguments.
        AppUtil.addFavorite(RuntimeEnvironment.getApplication(), "CONTENTTYPE_wallpaper", "101", "", "", "", "", "", "", "", "", "", "");

        WallpaperViewActivity screen = open(true, "tag_search_type", "&category=", "tag_search_id", "1", "tag_name", "Nature");
        assertEquals("101 107 113 119", ids(screen));
        assertEquals(screen.getString(R.string.view_category) + " Nature", title(screen));
        // The favourite badge of 101, looked up in the background.
        final View first = ((GridView) screen.findViewById(R.id.viewpageGridView)).getChildAt(0);
        ListScreens.waitFor(() -> first.findViewById(R.id.rowFavoriteChk).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((GridView) screen.findViewById(R.id.viewpageGridView)).getChildAt(1)
                .findViewById(R.id.rowFavoriteChk).getVisibility());

        assertEquals("102 110 118", ids(open(true, "tag_search_type", "&color=", "tag_search_id", "4", "tag_name", "Green")));
        assertEquals("103 108 113 118 123", ids(open(true, "tag_search_type", "&tag=", "tag_search_id", "8", "tag_name", "planet")));
        // An author's list is asked for by one of the author's wallpapers.
        assertEquals("101 106 111 116 121", ids(open(true, "tag_search_type", "&byauthor=", "tag_search_id", "101", "tag_name", "Mina Park")));
        // A keyword search passes its text in tag_search_keyword instead of an id.
        screen = open(true, "tag_search_type", "&keyword=", "tag_search_keyword", "red nebula");
        assertEquals("104", ids(screen));
        assertEquals(screen.getString(R.string.view_search) + " red nebula", title(screen));
    }

    @Test
    public void sortDialogReloadsInTheChosenOrder() throws Exception {
        WallpaperViewActivity screen = open(true, "tag_search_type", "&category=", "tag_search_id", "1", "tag_name", "Nature");
        assertEquals("101 107 113 119", ids(screen));

        screen.findViewById(R.id.viewpageSort).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first item is Newest, starred because it is the current sort.
        assertEquals(screen.getString(R.string.sort_newest) + " *", shadowOf(dialog).getItems()[0].toString());
        // Item 4 reverses the order: "101 107 113 119" reloads as "119 113 107 101".
        shadowOf(dialog).clickOnItem(4);

        assertEquals("119 113 107 101", ids(loaded(screen)));
    }

    @Test
    public void scrollJustAfterASortChangeKeepsTheScreenOpen() throws Exception {
        WallpaperViewActivity screen = open(true, "tag_search_type", "&keyword=", "tag_search_keyword", "a");
        GridView grid = screen.findViewById(R.id.viewpageGridView);

        screen.findViewById(R.id.viewpageSort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        // The scroll happens while the reload from the sort change is still running; the screen
        // must stay open and still finish loading.
        grid.scrollListBy(300);
        assertFalse(loaded(screen).isFinishing());
    }

    @Test
    public void tapOpensTheDetailPagerAndTheNextPageFollowsTheListItReturns() throws Exception {
        // Not laid out, so the next page waits for the scroll below.
        final WallpaperViewActivity screen = open(false, "tag_search_type", "&keyword=", "tag_search_keyword", "a");
        // The first page holds 18 items.
        assertEquals(18, ids(screen).split(" ").length);
        GridView grid = screen.findViewById(R.id.viewpageGridView);

        // Position 5 is passed as both the position and the row id.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PAGER, detail.intent.getComponent().getClassName());
        assertEquals(2100, detail.requestCode);
        assertEquals(5, detail.intent.getIntExtra("position", -1));
        // The pager receives the query with sort and keyword but without paging values.
        assertEquals("?sort=newest&keyword=a", detail.intent.getStringExtra("searchPreURL"));
        WallpaperApplication app = (WallpaperApplication) screen.getApplication();
        // The list itself travels through the application object, not the intent.
        ArrayList<WallpaperItem2> handed = app.getWallpaperList();
        assertEquals(18, handed.size());

        // The pager hands back the list it ended with and the index it ended on.
        handed.remove(17);
        app.setWallpaperList(handed);
        shadowOf(screen).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("idx", 3));
        assertEquals(17, ids(screen).split(" ").length);

        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        // Reports items 0 to 8 visible out of 17, which is close enough to the end to ask for the
        // next page.
        scroll.onScroll(grid, 0, 9, 17);
        // bottomLoading is true while a next page is in flight, so waiting for false means that
        // request has finished.
        ListScreens.waitFor(() -> !(Boolean) ReflectionHelpers.getField(screen, "bottomLoading"));
        // The seven wallpapers after the returned ones, none skipped.
        assertTrue(ids(screen), ids(screen).endsWith(" 117 119 118 120 122 121 123 124"));
        assertEquals(24, ids(screen).split(" ").length);
    }

    @Test
    public void aPageThatFailedIsAskedForAgainByTheNextScroll() throws Exception {
        final WallpaperViewActivity screen = open(false, "tag_search_type", "&keyword=", "tag_search_keyword", "a");
        GridView grid = screen.findViewById(R.id.viewpageGridView);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");

        // With the server stopped, the page request fails; bottomLoading still clears, and the
        // same scroll afterwards must ask again instead of treating the page as done.
        StubServer.stop();
        // First visible 9, nine visible, 18 in all: the grid sits at its end.
        scroll.onScroll(grid, 9, 9, 18);
        ListScreens.waitFor(() -> !(Boolean) ReflectionHelpers.getField(screen, "bottomLoading"));
        StubServer.start();
        scroll.onScroll(grid, 9, 9, 18);
        ListScreens.waitFor(() -> !(Boolean) ReflectionHelpers.getField(screen, "bottomLoading"));
        assertEquals(24, ids(screen).split(" ").length);
    }

    @Test
    public void aPageStillLoadingIsDroppedWhenTheDetailHandsBackItsList() throws Exception {
        final WallpaperViewActivity screen = open(false, "tag_search_type", "&keyword=", "tag_search_keyword", "a");
        GridView grid = screen.findViewById(R.id.viewpageGridView);
        // The next page is asked for and is still on its way when the pager returns all 24.
        CountDownLatch slowNetwork = ListScreens.holdBackgroundTasks();
        try {
            ((AbsListView.OnScrollListener) ReflectionHelpers.getField(grid, "mOnScrollListener")).onScroll(grid, 0, 9, 18);
            grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
            ((WallpaperApplication) screen.getApplication()).setWallpaperList(ListScreens.serverList("sort=newest&keyword=a&start=0&count=24"));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        } finally {
            // Releasing in finally frees the held tasks even if a step throws; otherwise the later
            // waits would hang.
            slowNetwork.countDown();
        }
        ListScreens.waitFor(() -> !(Boolean) ReflectionHelpers.getField(screen, "bottomLoading"));
        // Still 24: the late page is dropped instead of being appended to the returned list.
        assertEquals(24, ids(screen).split(" ").length);
    }

    @Test
    public void solidColoursShowTheirFavouritesAndViewModes() throws Exception {
        // Solid colours come from a resource array, not the server, and their favourites are keyed
        // by the colour string.
        String[] solids = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.solidcolor_list);
        AppUtil.addFavorite(RuntimeEnvironment.getApplication(), "CONTENTTYPE_solid", solids[1], "", "", "", "", "", "", "", "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperViewActivity.class)
                .putExtra("tag_search_type", "&color=").putExtra("tag_search_id", "0").putExtra("tag_name", "Solid")
                .putExtra("tag_solid_color", true);
        WallpaperViewActivity screen = Robolectric.buildActivity(WallpaperViewActivity.class, intent).setup().get();

        GridView grid = screen.findViewById(R.id.viewpageSolidColorGridView);
        assertEquals(solids.length, grid.getCount());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.rowFavoriteChk).getVisibility());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.rowFavoriteChk).getVisibility());
        // Pull-to-refresh is switched off for solid colours.
        assertFalse(screen.findViewById(R.id.swiperefresh).isEnabled());

        screen.findViewById(R.id.viewpageSort).performClick();
        // For solid colours the sort button chooses a view mode; item 1 shows solidLayout and
        // hides solid3Layout.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.solidLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.solid3Layout).getVisibility());

        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2100, detail.requestCode);
        // The detail gets the colour string as its id, and the whole colour list goes through the
        // application object.
        assertEquals(solids[2], detail.intent.getStringExtra("tag_detail_id"));
        assertEquals(solids.length, ((WallpaperApplication) screen.getApplication()).getWallpaperList().size());
    }

    @Test
    public void noDataMessageGoesWhenALaterLoadFindsWallpapers() throws Exception {
        // Nothing of category 6 was published this week.
        AppConfig.default1Sort = 1;
        AppConfig.default2Sort = 1;
        WallpaperViewActivity screen = open(true, "tag_search_type", "&category=", "tag_search_id", "6", "tag_name", "Minimal");
        assertEquals("", ids(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(screen.getString(R.string.nodata_category), ((TextView) screen.findViewById(R.id.noDataText)).getText().toString());

        screen.findViewById(R.id.viewpageSort).performClick();
        // Choosing the first sort item reloads and finds four wallpapers, which hides the message
        // again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("106 112 118 124", ids(loaded(screen)));
        assertEquals(View.GONE, screen.findViewById(R.id.noDataLayout).getVisibility());
    }

    @Test
    public void serverDownShowsTheFailure() throws Exception {
        StubServer.stop();
        try {
            WallpaperViewActivity screen = open(true, "tag_search_type", "&tag=", "tag_search_id", "8", "tag_name", "planet");
            assertEquals("", ids(screen));
            // A failed load shows the failure toast, and the no-data message stays hidden, since
            // that is only for empty answers.
            assertEquals(screen.getString(R.string.fail_load_msg), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.noDataLayout).getVisibility());
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // fails.
            StubServer.start();
        }
    }

    @Test
    public void withoutASearchTypeTheScreenCloses() throws Exception {
        WallpaperViewActivity screen = Robolectric.buildActivity(WallpaperViewActivity.class).setup().get();
        // Without tag_search_type the screen finishes as soon as it is set up.
        assertTrue(screen.isFinishing());
    }
}
