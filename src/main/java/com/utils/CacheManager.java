/*
 * Lazily creates one shared instance that holds the application context, and clears Glide's
 * in-memory image cache when asked.
 */
package com.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The screens' memory trim: it empties Glide's memory cache of images. Call it on the main thread.
 */
public class CacheManager {

    private static CacheManager instance;
    private final Context context;

    private CacheManager(Context context) {
        // Holding the application context rather than the caller's keeps the singleton from
        // keeping an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two simultaneous first calls cannot build two instances. Later calls
     * ignore their argument.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public void clear() {
        Glide.get(context).clearMemory();
    }
}
