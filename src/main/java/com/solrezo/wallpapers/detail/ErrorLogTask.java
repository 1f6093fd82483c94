/*
 * Reports a failed detail image load to the log server in a background task. It reads the first
 * wallpaper's image name through the listener's chain of references. When error logging is on, it
 * sends an error record tagged errno 3 with the current network type.
 */
package com.solrezo.wallpapers.detail;

import app.config.AppConfig;

import app.tool.DeviceUtils;
import app.tool.HttpUtil;

class ErrorLogTask implements Runnable {
    final ImageLoadListener imageLoadListener;

    ErrorLogTask(final ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    @Override
    public void run() {
        String imgName =
                imageLoadListener.detailLoadTask.detailActivity.wallpapers.get(0).getImageName();

        // Returns without a request when the error-log switch is off, but the image name above has
        // already been read.
        if (!AppConfig.serverLog5) return;

        HttpUtil.get(
                "https://dev.wallapp.example/api/wallpapers/logerrdata.php?"
                        + "url="
                        + AppConfig.dataServerPrefix
                        + "&image="
                        + imgName
                        + "&errtype=detail&errno=3&wifi="
                        + (DeviceUtils.isWifiConnected(
                                        imageLoadListener
                                                .detailLoadTask
                                                .detailActivity
                                                .activity.getApplicationContext())
                                ? "WIFI"
                                : "MOBILE")
                        + "&ver=1");
    }
}
