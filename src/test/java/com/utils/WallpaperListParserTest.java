/*
 * Runs the app's whole fetch path against StubServer's data set: HttpUtil.get, then
 * ResponseDecoder.decode with the application's key, then WallpaperListParser.parse. It checks
 * paging and sorting of lists, the recommendations in a detail, bodies that fail to decode, and
 * the error strings HttpUtil returns. setUp starts the server before each test; start returns at
 * once while the server is running, so only a test that has stopped it gets a restart.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solrezo.wallpapers.WallpaperApplication;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.tool.HttpUtil;
import crypto.codec.ResponseDecoder;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListParserTest {

    private final String api = "http://" + AppConfig.devApiHost + "/api/wallpapers/";
    /**
     * Decoding succeeds only while this key matches the one StubServer encrypts with.
     */
    private final String key = ((WallpaperApplication) RuntimeEnvironment.getApplication()).getCryptKey();
    private final WallpaperListParser parser = new WallpaperListParser();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /** Fetches, decodes and parses as the list and detail screens do. */
    private ArrayList<WallpaperItem2> fetch(String path) throws Exception {
        String body = HttpUtil.get(api + path);
        // HttpUtil reports failure as a body containing "error" (see the last test), so a failed
        // fetch stops here with the body as the message, before any decoding.
        assertTrue(body, !body.contains("error"));
        assertTrue(parser.parse(ResponseDecoder.decode(body, key)));
        return parser.getItems();
    }

    @Test
    public void listPageComesFilteredSortedAndPaged() throws Exception {
        // Category 1 holds 101, 107, 113 and 119, saved 11, 33, 55 and 77 times.
        ArrayList<WallpaperItem2> page = fetch("getlist.php?sort=popular&category=1&start=1&count=2");

        // With sort=popular, category 1 sorts by saved count: 119 (77), 113 (55), 107 (33), 101
        // (11). start=1 skips the first one and count=2 takes indices 1 and 2, giving 113 and then
        // 107.
        assertEquals(2, page.size());
        assertEquals("113", page.get(0).getId());
        assertEquals("107", page.get(1).getId());
        assertEquals("1", page.get(0).getCategoryId());
        // getDownloadCount carries 113's saved count, 55.
        assertEquals("55", page.get(0).getDownloadCount());
        assertTrue(page.get(0).getSdUrl().startsWith("http://data1.wallhost.example/"));
    }

    @Test
    public void detailComesWithItsRecommendations() throws Exception {
        ArrayList<WallpaperItem2> detail = fetch("getdetail.php?lang=eng&id=113&maxcntrecommend=4");

        assertEquals(1, detail.size());
        assertEquals("113", detail.get(0).getId());
        // The same category first, by popularity, then the same colour.
        ArrayList<WallpaperItem2.RecommendItem> recommends = detail.get(0).getRecommendItems();
        // Others in category 1 come first, by saved count: 119, 107, 101 fill places 0 to 2. Place
        // 3 goes to the most-saved wallpaper that shares only 113's colour, here 105.
        // maxcntrecommend=4 ends the list there.
        assertEquals(4, recommends.size());
        assertEquals("119", recommends.get(0).getId());
        assertEquals("101", recommends.get(2).getId());
        assertEquals("105", recommends.get(3).getId());
        // Tag entries carry "&tag=" as their type, the query fragment StubServer's related() sets
        // for tags.
        assertEquals("&tag=", detail.get(0).getTagItems().get(0).getTagType());
        // For an unknown id StubServer answers an empty array, which still decodes and parses to
        // no items.
        assertTrue(fetch("getdetail.php?lang=eng&id=999&maxcntrecommend=4").isEmpty());
    }

    @Test
    public void undecodableBodyFailsToDecode() {
        // Both bodies must make decode throw rather than return text.
        for (String body : new String[]{"[]", "QUJD"}) {
            try {
                ResponseDecoder.decode(body, key);
                fail(body);
            } catch (Exception expected) {
                // the callers' "decode_error"
            }
        }
        // parse reports a body that isn't the expected JSON by returning false, not by throwing.
        assertTrue(!parser.parse("<html>"));
    }

    @Test
    public void serverDownOrPathMissingGivesTheErrorCodes() throws Exception {
        // StubServer answers 404 for a path it doesn't serve, and HttpUtil turns that into
        // "error".
        assertEquals("error", HttpUtil.get(api + "nosuchpage.php"));
        StubServer.stop();
        try {
            // With the server stopped, the connection fails, which HttpUtil reports as
            // "network_error"; finally restarts the server so that later tests find it running.
            assertEquals("network_error", HttpUtil.get(api + "getlist.php?sort=newest"));
        } finally {
            StubServer.start();
        }
        // A host name missing from the hosts file doesn't resolve, which also gives
        // "network_error".
        assertEquals("network_error", HttpUtil.get("http://unlisted.wallhost.example/api/wallpapers/getlist.php"));
    }
}
