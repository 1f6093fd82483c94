/*
 * Makes and stores centre-cropped copies of wallpaper files. put copies a file saved in the crop
 * flow into the wallpaper cache under the matching key, and generateCropBigCache cuts the centre
 * out of a cached file and writes it beside the original, reusing any copy already there. Both
 * work only on files and the path names built from them; nothing is kept in memory between calls.
 */
package com.solrezo.wallpapers.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import app.tool.ActivityHelper;
import app.tool.DeviceUtils;

import com.utils.FileSizeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The "crop big" copies of cached wallpapers: the centre of a wide image cut to the screen's
 * shape, kept in the wallpaper cache under the key of the full file with "_CENTER" added, where
 * DeviceUtils.findCachedWallpaper looks for them.
 */
public class CropImageCache {

    /**
     * A wallpaper saved in the crop flow (SOLREZO_WALLPAPERS_{id}_CENTER) also serves as the
     * cached centre copy of its id (SOLREZO_CACHED_WALLPAPERS_{id}_CENTER).
     */
    public static void put(Activity activity, String savedPath) {
        File saved = new File(savedPath);
        // replace removes every ".jpg" in the name, not just the suffix; the saved-file prefix is
        // then swapped for the cached-file prefix, so the key ends in _CENTER exactly when the
        // saved name did.
        String key = saved.getName().replace(".jpg", "").replace("SOLREZO_WALLPAPERS_", "SOLREZO_CACHED_WALLPAPERS_");
        try {
            ActivityHelper.copyFile(saved, new File(FileSizeUtil.getCacheDirPath(activity, 9, key) + key + ".jpg"));
        } catch (IOException e) {
            // A failed copy is only printed; the caller gets no signal, and the wallpaper simply
            // has no cached centre copy.
            e.printStackTrace();
        }
    }

    /**
     * Writes the centre copy of the cached file at path beside it. Returns true when the copy
     * exists afterwards.
     */
    public static boolean generateCropBigCache(Context context, String path) {
        // A path that is already a centre file counts as done, so it is never cropped twice.
        if (path.endsWith("_CENTER.jpg")) {
            return true;
        }
        File target = new File(path.replace(".jpg", "_CENTER.jpg"));
        // An existing copy is reused as it is, even if the screen size has changed since it was
        // written.
        if (target.exists()) {
            return true;
        }
        Bitmap source = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a missing or undecodable file; nothing is written then.
        if (source == null) {
            return false;
        }
        Point screen = DeviceUtils.getRealDisplaySize(context);
        // For a 2000x1000 image on a 1080x1920 screen: 1000*1080/1920 = 562 in integer division,
        // so the width is 562 and the left edge is (2000-562)/2 = 719; an image narrower than the
        // screen's shape keeps its full width with offset 0.
        int width = Math.min(source.getWidth(), source.getHeight() * screen.x / screen.y);
        Bitmap centre = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, 0, width, source.getHeight());
        try (FileOutputStream out = new FileOutputStream(target)) {
            // The result is compress's own return value, so an encoder failure gives false even
            // though a file may have been opened.
            return centre.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed so that the exists check above doesn't later treat
            // it as a finished copy.
            target.delete();
            return false;
        } finally {
            // createBitmap can return the source itself when the crop covers the whole image, so
            // it is recycled only when it is a separate bitmap.
            if (centre != source) {
                centre.recycle();
            }
            source.recycle();
        }
    }
}
