/*
 * Exercises AppUtil's favourites store and view-count records under Robolectric, where each test
 * starts with empty app storage. The add helper stores a WallpaperItem2 field by field in the
 * argument order the app's screens use. The item helper builds a fixture whose fields all carry
 * its id. The ids helper flattens the stored list to a space-separated string, so that order and
 * contents can be checked in one comparison.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.data.WallpaperItem;
import app.data.WallpaperItem2;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Adds the item the way the pager, the detail fragment and the saved screen do. */
    private void add(WallpaperItem2 item) {
        // Every store must report success; after the content type come the id and ten fields, and
        // the read-back test compares each getter with the fixture, so two swapped arguments here
        // fail there.
        assertTrue(AppUtil.addFavorite(context, "CONTENTTYPE_wallpaper",
                item.getId(), item.getTitle(), item.getThumbnailUrl(), item.getLargeThumbnailUrl(), item.getImageUrl(),
                item.getCategoryId(), item.getWidth(), item.getHeight(),
                item.getColorId(), item.getSmallUrl(), item.getMediumThumbnailUrl()));
    }

    /**
     * Every string except width and height is tagged with the id: item("7") gives title "title7",
     * image "image7" and so on, so a field stored in the wrong column fails its own assertion.
     */
    private WallpaperItem2 item(String id) {
        WallpaperItem2 item = new WallpaperItem2();
        item.setId(id);
        item.setTitle("title" + id);
        item.setThumbnailUrl("thumb" + id);
        item.setLargeThumbnailUrl("large" + id);
        item.setImageUrl("image" + id);
        item.setCategoryId("cat" + id);
        item.setWidth("1080");
        item.setHeight("1920");
        item.setColorId("color" + id);
        item.setSmallUrl("small" + id);
        item.setMediumThumbnailUrl("medium" + id);
        return item;
    }

    private String ids() {
        StringBuilder ids = new StringBuilder();
        for (WallpaperItem item : AppUtil.getFavorites(context)) {
            ids.append(item.getId()).append(' ');
        }
        // trim drops the space after the last id; an empty store gives "", which removeOneThenAll
        // expects at the end.
        return ids.toString().trim();
    }

    @Test
    public void favouriteReadsBackWhatTheDetailScreenStored() {
        assertTrue(AppUtil.ensureFavoriteIndex(context));
        add(item("7"));
        // A solid-colour favourite uses the colour string as its id and empty strings for every
        // other field; it must still be accepted and then found by isFavorite.
        assertTrue(AppUtil.addFavorite(context, "CONTENTTYPE_solid", "#ff6347", "", "", "", "", "", "", "", "", "", ""));

        ArrayList<WallpaperItem> favorites = AppUtil.getFavorites(context);
        assertEquals(2, favorites.size());
        // Index 0 is the wallpaper because the list is expected oldest first, in the order of
        // adding.
        WallpaperItem row = favorites.get(0);
        WallpaperItem2 expected = item("7");
        assertEquals("7", row.getId());
        assertEquals(expected.getTitle(), row.getTitle());
        assertEquals(expected.getThumbnailUrl(), row.getThumbnailUrl());
        assertEquals(expected.getLargeThumbnailUrl(), row.getLargeThumbnailUrl());
        assertEquals(expected.getImageUrl(), row.getImageUrl());
        assertEquals(expected.getCategoryId(), row.getCategoryId());
        assertEquals("1080", row.getWidth());
        assertEquals("1920", row.getHeight());
        assertEquals(expected.getColorId(), row.getColorId());
        assertEquals(expected.getSmallUrl(), row.getSmallUrl());
        assertEquals(expected.getMediumThumbnailUrl(), row.getMediumThumbnailUrl());
        assertTrue(AppUtil.isFavorite(context, "#ff6347"));
        assertFalse(AppUtil.isFavorite(context, "8"));
    }

    @Test
    public void favouritesListNewestFirstOnceReversed() {
        add(item("1"));
        add(item("2"));
        // After reversing, the expected order is 1 then 2 with two rows, so the store itself must
        // hold 2 then 1: adding an existing id again moves it to the newest place rather than
        // adding a duplicate.
        add(item("1"));
        // FavoriteTabFragment reverses the list it gets; a favourite added again is the newest.
        ArrayList<WallpaperItem> favorites = AppUtil.getFavorites(context);
        Collections.reverse(favorites);
        assertEquals("1", favorites.get(0).getId());
        assertEquals("2", favorites.get(1).getId());
        assertEquals(2, favorites.size());
    }

    @Test
    public void removeOneThenAll() {
        add(item("1"));
        add(item("2"));
        add(item("3"));
        // Removing the middle of three ids must leave the other two in their order, "1 3".
        assertTrue(AppUtil.removeFavorite(context, "2"));
        assertEquals("1 3", ids());
        assertFalse(AppUtil.isFavorite(context, "2"));
        // FavoriteTabFragment's "remove all" removes each id in turn.
        for (WallpaperItem item : AppUtil.getFavorites(context)) {
            AppUtil.removeFavorite(context, item.getId());
        }
        // Once every remaining id has been removed one at a time, the store is empty.
        assertEquals("", ids());
    }

    @Test
    public void viewCountIsRecordedOncePerId() {
        // A new store has no record for any id.
        assertFalse(AppUtil.hasCountRecord(context, "5"));
        AppUtil.saveCountRecord(context, "5");
        assertTrue(AppUtil.hasCountRecord(context, "5"));
        // Records are kept per id: saving "5" leaves "6" unrecorded.
        assertFalse(AppUtil.hasCountRecord(context, "6"));
    }
}
