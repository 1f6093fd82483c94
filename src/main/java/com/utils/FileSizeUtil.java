/*
 * Finds the folders wallpaper files go to, streams a URL into one of them, and measures files.
 * Both folder methods create their folder before returning it. download chooses the folder by
 * type, so a file's path depends only on type and key, and other code can rebuild the same path to
 * reach the same file.
 */
package com.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import app.config.AppConfig;
import mobi.ifunny.view.DeterminateCircleProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cache and save folders for wallpaper files, their download and their size.
 */
public class FileSizeUtil {

    /**
     * The folder, ending with a separator, that holds the cache files of the given type (9: the
     * downloaded wallpapers): a folder per type under the external cache, or under the internal
     * cache when there is no external one.
     */
    public static String getCacheDirPath(Context context, Integer type, String key) {
        // Only type chooses the folder. For example, type 9 gives a folder named cache9 under the
        // cache root.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, "cache" + type);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The folder, ending with a separator, for saved and shared wallpapers: the pictures folder
     * under AppConfig.storagePath, so clearing the cache leaves them.
     */
    public static String getSaveDirectory(Context context, int type, String key) {
        // mkdirs also creates any missing parent folders. An existing folder is fine.
        File dir = new File(AppConfig.storagePath, Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Downloads url to key + ".jpg", in the wallpaper cache (type 1 or 9) or in the save folder
     * (types 2 and 3), and sends the percent done to progress as Message.what. Returns the file's
     * path, or null when the download fails (no partial file is left).
     */
    public static String download(Context context, String url, int type, String key,
                                  Handler progress, DeterminateCircleProgress progressView) {
        // Types 1 and 9 both use the cache9 folder, so for the same key they name the same file.
        String dir = (type == 1 || type == 9) ? getCacheDirPath(context, 9, key) : getSaveDirectory(context, type, key);
        File file = new File(dir + key + ".jpg");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds, hence the factor of 1000.
            connection.setConnectTimeout(AppConfig.timeoutSeconds * 1000);
            connection.setReadTimeout(AppConfig.timeoutSeconds * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength returns -1 when the server sends no length. percent then stays 0
            // for the whole download.
            long total = connection.getContentLength();
            long done = 0;
            int sent = -1;
            byte[] buffer = new byte[8192];
            // A read or write failure leaves this block with both streams closed, and the catch
            // below deletes the partial file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, with total 4000, after 1000 bytes percent is 25. A message is
                    // sent only when the value changes, so at most 101 messages go out.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != null && percent != sent) {
                        progress.sendEmptyMessage(sent = percent);
                    }
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Also runs when the failure came before the file existed. Deleting a missing file
            // just returns false.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The file's size in bytes, or -1 when there is no such file. For an http(s) URL it is the
     * length the server gives for it.
     */
    public static long getFileSize(String path) {
        // Only the header is used. getContentLengthLong sends the request and returns -1 when the
        // server gives no length.
        if (path != null && path.startsWith("http")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                long length = connection.getContentLengthLong();
                connection.disconnect();
                return length;
            } catch (IOException e) {
                return -1;
            }
        }
        // A directory, a missing file and a null path all give -1.
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file.length() : -1;
    }
}
