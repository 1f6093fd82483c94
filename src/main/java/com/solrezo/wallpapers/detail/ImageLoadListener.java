package com.solrezo.wallpapers.detail;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.config.AppConfig;

import app.tool.DeviceUtils;

import c.a.a.o;
import c.a.a.p;

/**
 * Result callback for the detail image, which updates the detail screen and may start a background
 * log task.
 */
class ImageLoadListener implements p.b_2<Bitmap> {
    final WallpaperDetailNormalActivity.DetailLoadTask detailLoadTask;
    final o adListener;
    final String wallpaperId;
    final long startTime;
    final String filePath;

    ImageLoadListener(
            WallpaperDetailNormalActivity.DetailLoadTask detailLoadTask,
            final o adListener,
            final String wallpaperId,
            final long startTime,
            final String filePath) {
        this.detailLoadTask = detailLoadTask;
        this.adListener = adListener;
        this.wallpaperId = wallpaperId;
        this.startTime = startTime;
        this.filePath = filePath;
    }

    @Override
    public void a(final Bitmap img) {
        // Once the screen is cancelled, this returns before any view update, log thread or
        // onImageLoaded call.
        if (detailLoadTask.detailActivity.isCancelled) {
            return;
        }

        detailLoadTask.detailActivity.resizePreview(img, null);
        detailLoadTask.detailActivity.detailImage.setImageBitmap(img);
        detailLoadTask.detailActivity.isLoadFailed = false;
        // Re-checked after each view update so that later steps are skipped if cancellation was
        // set in between.
        if (detailLoadTask.detailActivity.isCancelled) {
            return;
        }
        detailLoadTask.detailActivity.setSelectModeImage(img, null);
        if (detailLoadTask.detailActivity.isCancelled) {
            return;
        }

        final ImageView previewView = detailLoadTask.detailActivity.detailImage;

        detailLoadTask.detailActivity.loadingProgress.setVisibility(View.GONE);

        if (img != null) {
            adListener.a().clear();
            // 首次显示时淡入
            if (!detailLoadTask.detailActivity.shownIds.contains(wallpaperId)) {
                DeviceUtils.fadeIn(previewView, 155);
                detailLoadTask.detailActivity.shownIds.add(wallpaperId);
                detailLoadTask.detailActivity.authorLinkView.setEnabled(true);

                // The request runs on its own thread so this callback never waits on the network.
                if (AppConfig.serverLog3 || AppConfig.serverLog5) {
                    // 记录
                    new Thread(new SpeedLogTask(this)).start();
                }
            }
        } else {
            // A null bitmap always starts this task; the task checks serverLog5 itself.
            new Thread(new ErrorLogTask(this)).start();
        }

        detailLoadTask.detailActivity.onImageLoaded();
    }
}
