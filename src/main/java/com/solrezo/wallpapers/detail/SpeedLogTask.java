/*
 * Measures and reports how fast the detail image downloaded, on its own thread after a first
 * successful load. It takes the elapsed time from the listener's start time and the size of the
 * downloaded file. A missing size turns the run into an errno 1 error report. Otherwise it logs
 * the speed locally and, when speed logging is on, sends the time and size to the server.
 */
package com.solrezo.wallpapers.detail;

import com.utils.FileSizeUtil;

import app.config.AppConfig;

import app.tool.DeviceUtils;
import app.tool.HttpUtil;

class SpeedLogTask implements Runnable {
    final ImageLoadListener imageLoadListener;

    SpeedLogTask(final ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    @Override
    public void run() {
        // The elapsed time is taken when this thread runs, so it includes the delay in starting
        // the thread after the response arrived.
        long endTime = System.currentTimeMillis();
        long dwnldTime = endTime - imageLoadListener.startTime;

        long fileSize = FileSizeUtil.getFileSize(imageLoadListener.filePath);

        // A size of -1 or 0 means there is no usable file, so no speed can be derived; only an
        // error record is sent, and only if error logging is on.
        if (fileSize == -1 || fileSize == 0) {
            String imgName =
                    imageLoadListener
                            .detailLoadTask
                            .detailActivity
                            .wallpapers
                            .get(0)
                            .getImageName();
            if (AppConfig.serverLog5) {
                HttpUtil.get(
                        "https://dev.wallapp.example/api/wallpapers/logerrdata.php?"
                                + "url="
                                + AppConfig.dataServerPrefix
                                + "&image="
                                + imgName
                                + "&errtype=detail&errno=1&wifi="
                                + (!DeviceUtils.isWifiConnected(
                                                imageLoadListener
                                                        .detailLoadTask
                                                        .detailActivity
                                                        .activity.getApplicationContext())
                                        ? "MOBILE"
                                        : "WIFI")
                                + "&ver=1");
            }

            return;
        }

        String imgName =
                imageLoadListener.detailLoadTask.detailActivity.wallpapers.get(0).getImageName();
        // Gives size per second. A size of 500000 over a dwnldTime of 2000 gives 500000 / 2.0 =
        // 250000. A dwnldTime of 0 gives Infinity, which the int cast below turns into
        // Integer.MAX_VALUE.
        double speed = (double) fileSize / ((double) dwnldTime / 1000.0);

        DeviceUtils.logDebug(
                "wallapp",
                "speed(detail)"
                        + " : "
                        + imgName
                        + ", "
                        + "time"
                        + " : "
                        + dwnldTime
                        + ", "
                        + "speed"
                        + " : "
                        + (int) speed);

        // The debug line above is always written; only the server report depends on this switch.
        if (!AppConfig.serverLog3) return;

        String dataServer = AppConfig.dataServerPrefix;
        String wifi =
                DeviceUtils.isWifiConnected(
                                imageLoadListener
                                        .detailLoadTask
                                        .detailActivity
                                        .activity.getApplicationContext())
                        ? "WIFI"
                        : "MOBILE";

        // Sends the time and size, not the computed speed; both are cast to int before they are
        // formatted.
        HttpUtil.get(
                "https://dev.wallapp.example/api/wallpapers/logspeeddetail.php?"
                        + "url="
                        + dataServer
                        + "&image="
                        + imgName
                        + "&time="
                        + String.valueOf((int) dwnldTime)
                        + "&size="
                        + String.valueOf((int) fileSize)
                        + "&wifi="
                        + wifi
                        + "&ver=1");
    }
}
