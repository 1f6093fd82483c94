/*
 * Static helpers called from screens: three clearing methods that each pass one directory to
 * DeviceUtils.clearDirectory, exit-time variants built on them, a Glide memory trim, a runtime
 * storage permission check and a stream copy. No state is kept between calls.
 */
package app.tool;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache and data clearing for the app's exit and for About's "clear cache", the trim on a tab
 * change, and the storage checks of the detail screens.
 */
public class ActivityHelper {

    /** Empties the internal cache directory. */
    public static void clearCommonCache(Context context) {
        DeviceUtils.clearDirectory(context, null);
    }

    /** Empties the external cache directory, the downloaded wallpapers among it. */
    public static void clearFullCache(Context context) {
        // getExternalCacheDir returns null when shared storage is not available; clearDirectory
        // then gets the same null argument that clearCommonCache passes.
        DeviceUtils.clearDirectory(context, context.getExternalCacheDir());
    }

    /** Empties the files directory; the databases and settings are kept. */
    public static void clearFullData(Context context) {
        DeviceUtils.clearDirectory(context, context.getFilesDir());
    }

    /** On exit the downloaded wallpapers stay cached; only the internal cache goes. */
    public static void clearPartialCache(Context context) {
        clearCommonCache(context);
    }

    /** On exit the files directory is kept. */
    public static void clearPartialData(Context context) {
    }

    /** On a tab change the images of the page left are trimmed from memory. */
    public static void onTabChanged(Context context) {
        // UI_HIDDEN is the trim level Glide receives, as it would when the app's interface is
        // hidden; how much Glide frees at that level is up to Glide.
        Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    }

    /** The callers show nothing in the pager's layout to adjust, so this leaves it as it is. */
    public static void adjustLayout(Activity activity) {
    }

    /** Whether the wallpaper files may be read and written (always before Android 6). */
    public static boolean hasStoragePermission(Activity activity) {
        // Runtime permissions start at API 23; the short-circuit means checkSelfPermission is
        // reached only on those versions, and both the read and the write permission must be
        // granted for true.
        return Build.VERSION.SDK_INT < 23
                || (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Creates the target or truncates it, then streams the bytes across; both streams are closed
     * even when a read or write throws, but a target already partly written is left in place.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of file; each pass writes just the n bytes read, so a
            // short final chunk doesn't copy stale buffer bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
