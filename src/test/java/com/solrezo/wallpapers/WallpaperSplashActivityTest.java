/*
 * Covers the splash activity's start-up decisions under Robolectric against StubServer. setUp
 * reports a connected Wi-Fi network and resets the AppConfig statics that the splash and server
 * answers write, since those outlive each test. One test follows a returning user straight to the
 * main screen while the server config, the fastest data server and the device logs arrive in the
 * background. Others cover the two consent dialogs shown for the Korean locale, starting offline
 * on saved settings, and a config that fails to parse leaving saved settings alone. Saved settings
 * are read back from the app's shared preferences.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.config.AppConfig;

import com.utils.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // A Wi-Fi network as a device reports it (Robolectric's default one has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // The field is set by reflection because the ShadowNetworkInfo factory takes no type name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Resetting these statics keeps one test's server settings out of the next. The empty
        // dataServerPrefix lets the first test wait until a data server has been chosen.
        AppConfig.launchInitPage = 1;
        AppConfig.serverAdConfigApplied = false;
        AppConfig.dataServerPrefix = "";
    }

    /** A returning user: the run count is past the first two starts, the settings say tab 3. */
    private void returningUserWithSavedPage3() {
        // A stored count of 2 makes the next launch the third; the splash raises it to 3, as one
        // test asserts.
        context.getSharedPreferences(AppConfig.appRunningPrefsName, 0).edit().putInt(AppConfig.appRunningCountKey, 2).commit();
        AppConfig.launchInitPage = 3;
        // saveAdConfig stores the current statics; setting 3 only around this call leaves 3 in
        // preferences alone, so the splash has to read it from there.
        AppConfig.saveAdConfig(context);
        AppConfig.launchInitPage = 1;
    }

    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String savedPage(Context context) {
        // Returns null until some launch page has been saved.
        return context.getSharedPreferences(AppConfig.appConfigPrefsName, 0).getString("ETC_v1_LaunchInitPage", null);
    }

    @Test
    public void startOpensTheMainScreenAndTakesTheServersSettings() throws Exception {
        returningUserWithSavedPage3();

        WallpaperSplashActivity splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(WallpaperMainActivity.class.getName(), main.getComponent().getClassName());
        // The saved page 3 arrives as the extra "2", one lower; the server's "1" later becomes
        // "0".
        assertEquals("2", main.getStringExtra(WallpaperMainActivity.EXTRA_LAUNCH_INIT_PAGE));
        assertTrue(splash.isFinishing());
        // The stored count of 2 became 3, so the splash counts this launch.
        assertEquals(3, AdManager.getLaunchCount(context));

        // The config, the fastest servers and the device log arrive in the background.
        for (int i = 0; i < 200 && !("1".equals(savedPage(context)) && AppConfig.dataServerPrefix.length() > 0
                && StubServer.logs.stream().anyMatch(l -> l.startsWith("log.php?ver=2&appver=2.92"))
                && StubServer.logs.stream().anyMatch(l -> l.startsWith("logfastserverdata.php"))); i++) {
            Thread.sleep(50);
        }
        assertEquals("1", savedPage(context));
        assertTrue(AppConfig.serverAdConfigApplied);
        // Either of the two API hosts is accepted.
        assertTrue(AppConfig.serverUrl.matches("http://api[12]\\.wallhost\\.example/api/wallpapers/"));
        assertEquals("data1.wallhost.example", AppConfig.dataServerPrefix);
        assertTrue(StubServer.logs.stream().anyMatch(l -> l.startsWith("log.php?ver=2&appver=2.92")));
        assertTrue(StubServer.logs.stream().anyMatch(l -> l.startsWith("logfastserverdata.php?url=data1.wallhost.example&time=")));

        // The next start opens the tab the server's settings say.
        splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();
        assertEquals("0", shadowOf(splash).getNextStartedActivity().getStringExtra(WallpaperMainActivity.EXTRA_LAUNCH_INIT_PAGE));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void givenConsentsGoOnToTheMainScreen() {
        WallpaperSplashActivity splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        // The first "Yes" answers the age dialog and starts nothing yet; only the second answer
        // starts the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WallpaperMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AdManager.hasAdultConsent(context) && AdManager.hasPrivacyConsent(context));

        // Privacy consent stored, age consent not: "Yes" goes straight on.
        context.getSharedPreferences(AppConfig.adult14AgreePrefsName, 0).edit().clear().commit();
        splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WallpaperMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void refusedConsentsCloseTheApp() {
        WallpaperSplashActivity splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();
        // Refusing the age dialog and then confirming the next one finishes the splash without
        // storing age consent.
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertFalse(AdManager.hasAdultConsent(context));

        // This time age consent is given and privacy refused: the splash finishes and starts
        // nothing.
        splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(AdManager.hasPrivacyConsent(context));
    }

    @Test
    public void withoutNetworkTheSavedSettingsOpenTheMainScreen() throws Exception {
        returningUserWithSavedPage3();
        // With no active network the splash goes on from the saved settings and fetches no config.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        WallpaperSplashActivity splash = Robolectric.buildActivity(WallpaperSplashActivity.class).setup().get();

        assertEquals("2", shadowOf(splash).getNextStartedActivity().getStringExtra(WallpaperMainActivity.EXTRA_LAUNCH_INIT_PAGE));
        // The sleep gives any background update time to overwrite the saved page; it stays "3" and
        // no data server is stored.
        Thread.sleep(500);
        assertEquals("3", savedPage(context));
        assertTrue(context.getSharedPreferences("pref_app_data_server", 0).getAll().isEmpty());
    }

    @Test
    public void aConfigValueThatDoesNotParseLeavesTheSavedSettings() {
        returningUserWithSavedPage3();
        // The controller is only created, not started, so applyConfig runs before the splash goes
        // on.
        ActivityController<WallpaperSplashActivity> controller = Robolectric.buildActivity(WallpaperSplashActivity.class).create();

        String config = "[{\"type\":\"ETC\",\"ver\":\"1\",\"value\":{\"opt1\":\"first\",\"opt2\":\"0\"}}]";
        // The ETC entry's values do not parse, so applyConfig returns -1 and must save nothing.
        assertEquals(-1, controller.get().applyConfig(config, true));

        assertEquals("3", savedPage(context));
        // Starting after the failed apply shows the saved page 3 is still used, arriving as "2".
        controller.start();
        assertEquals("2", shadowOf(controller.get()).getNextStartedActivity().getStringExtra(WallpaperMainActivity.EXTRA_LAUNCH_INIT_PAGE));
    }
}
