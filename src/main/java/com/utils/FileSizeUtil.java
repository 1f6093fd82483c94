package com.utils;

import android.content.Context;

import java.io.File;

/**
 * Cache folders for downloaded images.
 */
public class FileSizeUtil {

    /**
     * The folder, ending with a separator, that holds the cache files of the given type (9: the
     * downloaded wallpapers): a folder per type under the external cache, or under the internal
     * cache when there is no external one.
     */
    public static String getCacheDirPath(Context context, Integer type, String key) {
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, "cache" + type);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
