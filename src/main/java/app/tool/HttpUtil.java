/*
 * Opens one uncached GET connection with the timeouts from AppConfig, reads the whole body into
 * memory and decodes it as UTF-8. Failures become fixed result strings instead of exceptions, so
 * callers must compare the returned text against those codes before parsing it. The connection is
 * always disconnected before returning.
 */
package app.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.config.AppConfig;
import app.config.ResultCodes;

/**
 * One GET request to the wallpaper API.
 */
public class HttpUtil {

    /**
     * Returns the body, "error" when the server answers with a status other than 200, or
     * "network_error" when it can't be reached or doesn't answer in time. Never null.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // AppConfig holds seconds, and the connection takes milliseconds.
            connection.setConnectTimeout(AppConfig.timeoutSeconds * 1000);
            connection.setReadTimeout(AppConfig.readTimeoutSeconds * 1000);
            connection.setUseCaches(false);
            // getResponseCode sends the request; any status other than 200, other 2xx codes
            // included, gives the error code without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ResultCodes.errorCode;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Timeouts and malformed URLs are also IOExceptions, so they end up here as the
            // network error code too.
            return ResultCodes.networkErrorCode;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
