/*
 * Drives CategoryFragment and its list twin, CategoryTabFragment, against StubServer, hosted
 * through ListScreens with the pager's arguments. Each test waits for the loading spinner to go,
 * reads rows by binding them through the grid adapter, and taps them to check the extras of the
 * intent that opens WallpaperViewActivity. The key argument picks the category or colour list, and
 * subtab shows or hides the sub-tab bar. Other tests cover a sub-tab tap while offline and a first
 * load that fails and is retried.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Started before every test because some tests stop it on purpose.
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Started again after each test, so a test that stopped the server does not leave it down
        // for the next one.
        StubServer.start();
    }

    private static GridView loaded(final CategoryFragment tab) throws Exception {
        // The spinner goes GONE after a failed load as well as a good one, which the server-down
        // test relies on.
        ListScreens.waitFor(() -> tab.getView().findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        return (GridView) tab.getView().findViewById(R.id.categoryGridView);
    }

    private static String text(GridView grid, int position, int id) {
        // Binds a fresh row view for the position, so rows that are off screen can still be read.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    @Test
    public void categoryTabListsTheCategoriesAndOpensOne() throws Exception {
        CategoryFragment tab = (CategoryFragment) ListScreens.host(CategoryFragment.class, 3, "category", "show");
        GridView grid = loaded(tab);

        // By this week's saves: Space (104 saved 122 times) leads; it holds four wallpapers.
        assertEquals(6, grid.getCount());
        assertEquals("Space", text(grid, 0, R.id.rowCategoryTitle));
        assertEquals("(4)", text(grid, 0, R.id.rowCategoryCount));
        // With subtab "show" the sub-tab bar stays visible; the colour test passes "hide" and sees
        // it GONE.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.categoryTabLayout).getVisibility());
        assertTrue(tab.isLoaded());

        // The click reports the tapped category: its id goes into tag_search_id and the search
        // type names the category parameter.
        grid.performItemClick(grid, 0, 0);
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(WallpaperViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("&category=", open.getStringExtra("tag_search_type"));
        assertEquals("4", open.getStringExtra("tag_search_id"));
        assertEquals("Space", open.getStringExtra("tag_name"));
        // Only the solid-colours entry of the colour list sets tag_solid_color.
        assertFalse(open.hasExtra("tag_solid_color"));
    }

    @Test
    public void colourTabBeginsWithTheSolidColours() throws Exception {
        CategoryFragment tab = (CategoryFragment) ListScreens.host(CategoryFragment.class, 4, "color", "hide");
        GridView grid = loaded(tab);

        // The solid entry, then the eight colours, Orange (104) first.
        assertEquals(9, grid.getCount());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.categoryTabLayout).getVisibility());
        // The solid entry's count is the length of the solidcolor_list resource, not a number from
        // the server.
        int solids = tab.getResources().getStringArray(R.array.solidcolor_list).length;
        assertEquals("(" + solids + ")", text(grid, 0, R.id.rowCategoryCount));
        // The server's colours start at position 1, after the solid entry.
        assertEquals("Orange", text(grid, 1, R.id.rowCategoryTitle));

        grid.performItemClick(grid, 0, 0);
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals("&color=", open.getStringExtra("tag_search_type"));
        assertTrue(open.getBooleanExtra("tag_solid_color", false));
    }

    @Test
    public void offlineSubTabTapKeepsTheShownListAndItsRows() throws Exception {
        CategoryFragment tab = (CategoryFragment) ListScreens.host(CategoryFragment.class, 3, "color", "show");
        GridView grid = loaded(tab);
        // Switching to the category sub-tab first makes the category list the shown one, although
        // the tab's key is colour.
        tab.getView().findViewById(R.id.categoryTab).performClick();
        loaded(tab);

        // With no active network, the next sub-tab tap fails its connection check and shows the
        // network error toast.
        shadowOf(tab.getActivity().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tab.getView().findViewById(R.id.themeTab).performClick();
        assertEquals(tab.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
        // The grid still holds the category rows after the failed switch, so the tap opens a
        // category search for Space, not a theme.
        grid.performItemClick(grid, 0, 0);
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals("&category=", open.getStringExtra("tag_search_type"));
        assertEquals("Space", open.getStringExtra("tag_name"));
    }

    @Test
    public void listTwinOfflineSubTabTapKeepsTheShownListAndItsRows() throws Exception {
        // The list twin takes no subtab argument and shows a ListView instead of a grid.
        final CategoryTabFragment tab = (CategoryTabFragment) ListScreens.host(CategoryTabFragment.class, 4, "color", null);
        ListScreens.waitFor(() -> tab.isLoaded());
        tab.getView().findViewById(R.id.categoryTab).performClick();
        // The second wait is on the spinner because isLoaded is already true from the first load.
        ListScreens.waitFor(() -> tab.getView().findViewById(R.id.loadingProgress).getVisibility() == View.GONE);

        shadowOf(tab.getActivity().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tab.getView().findViewById(R.id.themeTab).performClick();
        ListView list = tab.getView().findViewById(R.id.categoryListView);
        list.performItemClick(list, 0, 0);
        assertEquals("&category=", shadowOf(tab.getActivity()).getNextStartedActivity().getStringExtra("tag_search_type"));
    }

    @Test
    public void serverDownShowsTheFailureAndTheTabRetriesWhenSelected() throws Exception {
        // The first load fails with the server stopped: the grid stays empty, isLoaded stays false
        // and the failure toast shows.
        StubServer.stop();
        CategoryFragment tab = (CategoryFragment) ListScreens.host(CategoryFragment.class, 3, "category", "show");
        GridView grid = loaded(tab);

        assertEquals(0, grid.getCount());
        assertFalse(tab.isLoaded());
        assertEquals(tab.getString(R.string.fail_load_msg), ShadowToast.getTextOfLatestToast());

        // The main screen calls showEmptyState when the tab is selected again.
        StubServer.start();
        tab.showEmptyState();
        loaded(tab);
        // The grid found before the retry fills up, so the retry loads into the view that is
        // already shown.
        assertEquals(6, grid.getCount());
    }
}
