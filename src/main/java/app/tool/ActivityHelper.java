package app.tool;

import android.content.Context;

/**
 * Cache and data clearing for the app's exit and for About's "clear cache".
 */
public class ActivityHelper {

    /** Empties the internal cache directory. */
    public static void clearCommonCache(Context context) {
        DeviceUtils.clearDirectory(context, null);
    }

    /** Empties the external cache directory, the downloaded wallpapers among it. */
    public static void clearFullCache(Context context) {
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
}
