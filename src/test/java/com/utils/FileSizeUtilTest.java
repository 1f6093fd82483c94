/*
 * Downloads images that StubServer generates, using FileSizeUtil. It checks the bytes on disk
 * against a second fetch of the same URL, the size FileSizeUtil reports, that the cache lookup
 * finds the file, and the progress sent to a Handler on the main looper. The handler stores each
 * message's what field as a percent. That field starts at -1, so a missing progress message can be
 * told apart from 0.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.tool.DeviceUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FileSizeUtilTest {

    private static final String IMAGES = "http://data1.wallhost.example/data/wallpapers/img/";
    private final Context context = RuntimeEnvironment.getApplication();
    private int percent = -1;
    /**
     * The download test idles the main looper before it reads percent, so any message posted here
     * has been handled by then.
     */
    private final Handler progress = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            percent = message.what;
        }
    };

    @Test
    public void downloadWritesTheServedImageWhereTheCacheLookupFindsIt() throws Exception {
        StubServer.start();
        // StubServer reads this path as colour/WIDTHxHEIGHT.jpg and serves a 320 by 480 JPEG in
        // one flat colour.
        String url = IMAGES + "336699/320x480.jpg";
        // As the detail screen caches a wallpaper before setting it.
        String path = FileSizeUtil.download(context, url, 1, "SOLREZO_CACHED_WALLPAPERS_QHD_7", progress, null);
        byte[] served;
        // The test relies on StubServer producing the same bytes each time it draws and encodes
        // the same flat image.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        assertEquals(served.length, FileSizeUtil.getFileSize(path));
        assertEquals(path, DeviceUtils.findCachedWallpaper(context, false, "7", "QHD"));
        shadowOf(Looper.getMainLooper()).idle();
        // The last progress message is expected to carry 100 once the whole body is written.
        assertEquals(100, percent);
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        StubServer.start();
        String key = "SOLREZO_WALLPAPERS_8";
        // StubServer can't split this name into colour, width and height, so the image handler
        // throws and the server answers 500; download must then return null.
        assertNull(FileSizeUtil.download(context, IMAGES + "nosuchimage.jpg", 2, key, progress, null));
        // The path is rebuilt as download would name the file, the key plus ".jpg", so a partial
        // file left behind would be caught.
        String path = FileSizeUtil.getSaveDirectory(context, 2, key) + key + ".jpg";
        assertFalse(new File(path).exists());
        // getFileSize gives -1 for a file that doesn't exist.
        assertEquals(-1, FileSizeUtil.getFileSize(path));
    }
}
