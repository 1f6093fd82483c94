/*
 * Three jobs on wallpaper files. setWallpaper either opens the system chooser for attaching the
 * file or sets the home and lock screens directly. handleResult takes the chooser's answer and, if
 * it succeeded, opens the saved-wallpaper screen using the filePath a caller stored on this
 * instance. getSavedPath and getCachedPath draw a screen-sized picture of one colour into the save
 * or cache directory and return its path.
 */
package com.solrezo.wallpapers.cache;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.tool.DeviceUtils;

import com.hi.wallpaper.R;
import com.solrezo.wallpapers.detail.WallpaperDetailSavedActivity;
import com.utils.FileSizeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets a downloaded wallpaper file, takes the answer of the "set as" screen it opens to the
 * saved screen, and writes the files of solid-colour pages.
 */
public class ResultHandler {

    /**
     * The request code sent with the chooser; handleResult acts only on answers that carry it.
     */
    static final int requestSetAs = 1001;

    /** The file that was handed to the "set as" screen. */
    public String filePath;
    /** The title it went with. */
    public String title;

    /**
     * Kind 3 offers the file to the apps that take a picture ("set as": contact photo, other
     * launchers); any other kind sets it on the home and lock screens.
     */
    public static void setWallpaper(String path, int kind, String title, Activity activity) {
        if (kind == 3) {
            // The authority must match the FileProvider declared in the app manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, "com.hi.wallpaper.fileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Without this read grant, the app that receives the content URI could not open the
            // file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(intent, null), requestSetAs);
            return;
        }
        try (InputStream in = new FileInputStream(path)) {
            WallpaperManager manager = WallpaperManager.getInstance(activity);
            // From API 24 the flags set both the home and the lock screen at once, and the null
            // crop hint uses the whole image; older versions only have the single-screen
            // setStream.
            if (Build.VERSION.SDK_INT >= 24) {
                manager.setStream(in, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            } else {
                manager.setStream(in);
            }
            DeviceUtils.showCenterLongToast(activity.getApplicationContext(), activity.getString(R.string.setting_complete));
        } catch (IOException e) {
            e.printStackTrace();
            DeviceUtils.showCenterLongToast(activity.getApplicationContext(), activity.getString(R.string.error_dataloading));
        }
    }

    /**
     * After the "set as" screen the saved screen shows the file as set; other answers are not
     * this handler's.
     */
    public void handleResult(int requestCode, int resultCode, Intent data, Activity activity, String detailId) {
        // filePath must have been set on this instance before the chooser was opened; if it is
        // null, even a successful answer is ignored.
        if (requestCode != requestSetAs || resultCode != Activity.RESULT_OK || filePath == null) {
            return;
        }
        Intent intent = new Intent(activity, WallpaperDetailSavedActivity.class);
        intent.putExtra("tag_detail_id", detailId);
        intent.putExtra("tag_savedfilepath", filePath);
        intent.putExtra("tag_imageworktype", "set");
        // The saved screen reads all four extras as strings, the back count included.
        intent.putExtra("tag_backviewcount", "2");
        activity.startActivity(intent);
    }

    /** The saved file of a solid colour page, or "FILE_SAVE_ERROR". */
    public static String getSavedPath(Context context, String colorId) {
        // Only '#' is stripped for the file key, so "#FF0000" gives a key ending in "FF0000";
        // parseColor below still receives the original value.
        String key = "SOLREZO_WALLPAPERS_" + colorId.replace("#", "");
        return writeColor(context, colorId, FileSizeUtil.getSaveDirectory(context, 2, key) + key + ".jpg");
    }

    /** The cached file of a solid colour page, or "FILE_SAVE_ERROR". */
    public static String getCachedPath(Context context, String colorId) {
        String key = "SOLREZO_CACHED_WALLPAPERS_" + colorId.replace("#", "");
        return writeColor(context, colorId, FileSizeUtil.getCacheDirPath(context, 9, key) + key + ".jpg");
    }

    /** A screen-sized picture of the colour. */
    private static String writeColor(Context context, String colorId, String path) {
        Point size = DeviceUtils.getRealDisplaySize(context);
        // RGB_565 uses two bytes per pixel and has no alpha, which a one-colour JPEG does not
        // need.
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);
        // parseColor throws IllegalArgumentException for a string it cannot parse; that exception
        // is not caught here.
        bitmap.eraseColor(Color.parseColor(colorId));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return "FILE_SAVE_ERROR";
        } finally {
            // The bitmap is recycled on every path, after the write has finished or failed.
            bitmap.recycle();
        }
    }
}
