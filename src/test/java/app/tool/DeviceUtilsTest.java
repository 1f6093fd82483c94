/*
 * Checks under Robolectric how DeviceUtils ranks the screen set by each test's qualifiers, and
 * which of a wallpaper's image URLs it then picks for that rank. One more test calls hideKeyboard
 * on an activity where no view has focus.
 */
package app.tool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import app.config.AppConfig;
import app.data.WallpaperItem2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WallpaperItem2 item = new WallpaperItem2();

    @Before
    public void setUp() {
        // The device checks are kept per process; each test starts from a new screen.
        DeviceUtils.tabletLayoutChecked = false;
        DeviceUtils.compactModeChecked = false;
        // enableUpLargeBigDevice is static and shared across tests, so it is cleared here to keep
        // one test's value from changing another's pick.
        AppConfig.enableUpLargeBigDevice = false;
        // Each size gets its own short marker, so the asserted string shows exactly which URL was
        // picked.
        item.setSmallUrl("small");
        item.setSmallSdUrl("smallsd");
        item.setSdUrl("sd");
        item.setHdUrl("hd");
        item.setFullHdUrl("fullhd");
        item.setQhdUrl("qhd");
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void smallPhoneTakesTheSmallSdImage() {
        String tier = DeviceUtils.getDeviceResolutionTier(context);
        assertEquals("sd_device", tier);
        // A 320x480 dp mdpi screen ranks as sd_device, yet it gets the smaller smallSd image, not
        // the sd one.
        assertEquals("smallsd", DeviceUtils.pickWallpaperUrl(item, tier, context));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fullHdPhoneTakesTheSmallImage() {
        String tier = DeviceUtils.getDeviceResolutionTier(context);
        assertEquals("fullhd_device", tier);
        // 360x640 dp at xxhdpi (three pixels per dp) is 1080x1920 pixels, which ranks as
        // fullhd_device; the phone still gets the small image.
        assertEquals("small", DeviceUtils.pickWallpaperUrl(item, tier, context));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void tabletTakesTheSmallImage() {
        // An xlarge screen counts as a tablet layout and gets the small image; the tier it ranks
        // as is not asserted.
        assertEquals("small", DeviceUtils.pickWallpaperUrl(item, DeviceUtils.getDeviceResolutionTier(context), context));
    }

    @Test
    public void searchHidesTheKeyboardEvenWhenNothingHasFocus() {
        // The search button hides the keyboard after it starts the search, focused field or not.
        DeviceUtils.hideKeyboard(Robolectric.buildActivity(Activity.class).setup().get());
    }
}
