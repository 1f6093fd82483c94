/*
 * Receives the detail bitmap from a Volley request and drives the detail page: it lays out and
 * shows the image, records whether it failed, builds the recommendation tiles and hides the
 * progress bar. On the first successful load of a wallpaper id it fades the image in and may start
 * a SpeedLogTask thread. A null bitmap starts an ErrorLogTask thread instead. Both tasks read this
 * listener's fields.
 */
package com.solrezo.wallpapers.detail;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.config.AppConfig;

import app.tool.DeviceUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

/**
 * Result callback for the detail image, which updates the detail page and may start a background
 * log task.
 */
class ImageLoadListener implements Response.Listener<Bitmap> {
    final WallpaperDetailFragment.LoadDetailTask detailLoadTask;
    final RequestQueue requestQueue;
    final String wallpaperId;
    /**
     * SpeedLogTask subtracts this start time from System.currentTimeMillis to get the download
     * time.
     */
    final long startTime;
    /**
     * SpeedLogTask reads this file's size to compute the speed; a size of -1 or 0 turns the speed
     * log into an error log.
     */
    final String filePath;

    ImageLoadListener(
            WallpaperDetailFragment.LoadDetailTask detailLoadTask,
            final RequestQueue requestQueue,
            final String wallpaperId,
            final long startTime,
            final String filePath) {
        this.detailLoadTask = detailLoadTask;
        this.requestQueue = requestQueue;
        this.wallpaperId = wallpaperId;
        this.startTime = startTime;
        this.filePath = filePath;
    }

    @Override
    public void onResponse(final Bitmap img) {
        // Once the page is stopped, this returns before any view update, log thread or
        // onImageLoaded call.
        if (detailLoadTask.detailActivity.bBreak) {
            return;
        }

        detailLoadTask.detailActivity.applyBitmapLayout(img, null);
        detailLoadTask.detailActivity.detailImageView.setImageBitmap(img);
        // A null bitmap still goes through layout and display; this flag is what marks the
        // failure.
        detailLoadTask.detailActivity.bFailedLoad = img == null;
        // The stop flag is checked again after each group of page updates, so a stop set meanwhile
        // skips the rest.
        if (detailLoadTask.detailActivity.bBreak) {
            return;
        }
        // The recommendation tiles must stand before loadSelectModeImage fetches their images.
        detailLoadTask.detailActivity.createRecommendLayout();
        detailLoadTask.detailActivity.loadSelectModeImage(img, null);
        if (detailLoadTask.detailActivity.bBreak) {
            return;
        }

        final ImageView previewView = detailLoadTask.detailActivity.detailImageView;

        detailLoadTask.detailActivity.progressBar.setVisibility(View.GONE);

        if (img != null) {
            requestQueue.getCache().clear();
            // 首次显示时淡入
            if (!detailLoadTask.detailActivity.loadedUrls.contains(wallpaperId)) {
                DeviceUtils.fadeIn(previewView, 155);
                detailLoadTask.detailActivity.loadedUrls.add(wallpaperId);
                detailLoadTask.detailActivity.authorLinkView.setEnabled(true);

                if (AppConfig.serverLog3 || AppConfig.serverLog5) {
                    // 记录
                    new Thread(new SpeedLogTask(this)).start();
                }
            }
        } else {
            new Thread(new ErrorLogTask(this)).start();
        }

        // Runs for both successful and null bitmaps, after any log thread has been started.
        detailLoadTask.detailActivity.onImageLoaded();
    }
}
