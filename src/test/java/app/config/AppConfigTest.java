/*
 * Checks under Robolectric that AppConfig's static settings survive a save and a later load
 * through the app context, and that stored server hosts are checked when they are read back, with
 * a fallback or an empty value in place of a host that fails the check.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedSettingsLoadBack() {
        AppConfig.bannerAdMainView = true;
        AppConfig.bannerAdListView = false;
        AppConfig.serverLog3 = true;
        AppConfig.launchInitPage = 3;
        AppConfig.saveAdConfig(context);

        // Every field is set to the opposite value before loading, so the asserts can pass only if
        // the values really come back from storage.
        AppConfig.bannerAdMainView = false;
        AppConfig.bannerAdListView = true;
        AppConfig.serverLog3 = false;
        AppConfig.launchInitPage = 1;
        AppConfig.loadAdConfig(context);

        assertTrue(AppConfig.bannerAdMainView);
        assertFalse(AppConfig.bannerAdListView);
        assertTrue(AppConfig.serverLog3);
        assertEquals(3, AppConfig.launchInitPage);
    }

    @Test
    public void serverHostsAreCheckedBeforeUse() {
        AppConfig.setServerPrefix(context, "api7.wallhost.example");
        AppConfig.loadServerUrl(context);
        assertEquals("http://api7.wallhost.example/api/wallpapers/", AppConfig.serverUrl);

        // A host outside the expected domain is not used; the URL is built from devApiHost
        // instead.
        AppConfig.setServerPrefix(context, "api7.other.example");
        AppConfig.loadServerUrl(context);
        assertEquals("http://" + AppConfig.devApiHost + "/api/wallpapers/", AppConfig.serverUrl);

        AppConfig.setDataServerPrefix(context, "data3.wallhost.example");
        AppConfig.loadDataServerPrefix(context);
        assertEquals("data3.wallhost.example", AppConfig.dataServerPrefix);

        // This host has the right domain but a 90-character first label, and it is read back as an
        // empty prefix rather than as a fallback host.
        AppConfig.setDataServerPrefix(context, "x".repeat(90) + ".wallhost.example");
        AppConfig.loadDataServerPrefix(context);
        assertEquals("", AppConfig.dataServerPrefix);
    }
}
