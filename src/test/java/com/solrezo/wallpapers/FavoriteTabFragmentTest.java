/*
 * Tests the favourites tab against favourites stored through AppUtil. Three are stored before the
 * tab is hosted, and each test then checks the order shown, what a tap hands to the detail pager,
 * or a removal made by a long press and its dialog. Ids are read from the tab's wallpapers field,
 * and rows are bound through the grid adapter to reach the view that takes the taps.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.hi.wallpaper.R;
import com.utils.AppUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.WallpaperItem;
import app.data.WallpaperItem2;
import app.data.WallpaperViewHolder2;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTabFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private FavoriteTabFragment tab;

    @Before
    public void setUp() throws Exception {
        // Stored in the order 101, 102, 103, so newest first reads 103 102 101.
        for (String id : new String[]{"101", "102", "103"}) {
            add(id);
        }
        // Hosted only after the favourites are stored, so the first load already finds all three.
        tab = (FavoriteTabFragment) ListScreens.host(FavoriteTabFragment.class, 4, "favorite", null);
        loaded();
    }

    /** Stores a favourite as the detail screens do. */
    private void add(String id) {
        AppUtil.addFavorite(context, "CONTENTTYPE_wallpaper", id, "w" + id, "http://data1.wallhost.example/data/wallpapers/img/d32f2f/320x568.jpg",
                "", "", "1", "1080", "1920", "1", "", "");
    }

    private void loaded() throws Exception {
        ListScreens.waitFor(() -> tab.getView().findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
    }

    /** The listed ids, without the blank cells that fill the screen. */
    private String ids() {
        StringBuilder ids = new StringBuilder();
        for (WallpaperItem item : tab.wallpapers) {
            if (!item.getId().equals("-1")) {
                ids.append(ids.length() == 0 ? "" : " ").append(item.getId());
            }
        }
        return ids.toString();
    }

    /** The click area of a bound row. */
    private View row(int position) {
        GridView grid = tab.getView().findViewById(R.id.favoriteTabGrid);
        // The row's tag is its view holder, whose click area takes both taps and long presses.
        return ((WallpaperViewHolder2) grid.getAdapter().getView(position, null, grid).getTag()).getClickArea();
    }

    private void remove(int position, int which) {
        // The long press opens a list dialog: item 0 removes this favourite, and item 1 asks
        // whether to remove all of them.
        row(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void listsNewestFirstFollowsTheDetailScreensAndOpensThePager() throws Exception {
        assertEquals("103 102 101", ids());

        // A favourite added on a detail screen shows when the tab comes back.
        add("104");
        // Pausing and resuming the host makes the tab load again, which picks up the favourite
        // added in the meantime.
        ListScreens.host.pause().resume();
        loaded();
        assertEquals("104 103 102 101", ids());

        row(2).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        assertEquals("com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity", detail.intent.getComponent().getClassName());
        assertEquals(2100, detail.requestCode);
        assertEquals(2, detail.intent.getIntExtra("position", -1));
        assertEquals("102", detail.intent.getStringExtra("tag_detail_id"));
        // The whole list, not only the tapped row, goes to the pager through the application;
        // index 2 matches the position extra.
        ArrayList<WallpaperItem2> handed = ((WallpaperApplication) tab.getActivity().getApplication()).getWallpaperList();
        assertEquals(4, handed.size());
        assertEquals("102", handed.get(2).getId());
    }

    @Test
    public void longPressRemovesOne() throws Exception {
        remove(1, 0);
        // Waits for the reload that follows the removal before the list is read.
        loaded();

        assertEquals("103 101", ids());
        assertFalse(AppUtil.isFavorite(context, "102"));
    }

    @Test
    public void longPressRemovesAllAfterTheConfirmation() throws Exception {
        remove(0, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Everything is removed only after the second dialog is confirmed, which clears storage
        // and shows the empty layout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();

        assertEquals("", ids());
        assertEquals(0, AppUtil.getFavorites(context).size());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.noDataLayout).getVisibility());
    }
}
