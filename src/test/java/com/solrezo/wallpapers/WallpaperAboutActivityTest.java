/*
 * Checks each action of the about screen under Robolectric: the shown version text, and the
 * clear-cache row deleting files from both the cache and files directories and showing a toast. It
 * also checks that the privacy, contact, rate and share rows each start an intent with the
 * expected data, and that the back button finishes the activity. Rows are found by their visible
 * text through a depth-first search of the view tree and clicked through the nearest ancestor that
 * has a click listener.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hi.wallpaper.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAboutActivityTest {

    /**
     * Assigned at the start of the test; clickRow and nextStarted both read it, so they must not
     * be called before then.
     */
    private WallpaperAboutActivity about;

    /** Clicks the about page's row that shows the text. */
    private void clickRow(String text) {
        View row = find(about.findViewById(R.id.aboutpage), text);
        // The matching text view is usually not the clickable view, so the loop climbs parents to
        // the row. If no view shows the text, find returns null and this line throws
        // NullPointerException.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Runs the tasks the click posted to the main looper, such as the toast, before the test
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text in the view still
        // matches the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order, so when two views show the same text the earlier
        // one in the tree wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(about).getNextStartedActivity();
        // Some rows start their activity from the application context instead of the activity, so
        // an empty activity queue falls back to the application's queue.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutItemsDoTheirJobs() throws Exception {
        about = Robolectric.buildActivity(WallpaperAboutActivity.class).setup().get();
        assertTrue(find(about.findViewById(R.id.aboutpage), "Version : 2.92") != null);

        File cached = new File(about.getCacheDir(), "thumb.jpg");
        File data = new File(about.getFilesDir(), "saved.jpg");
        // createNewFile returns false for a file that already exists, so this proves both files
        // were freshly made before clearing.
        assertTrue(cached.createNewFile() && data.createNewFile());
        clickRow(about.getString(R.string.menu_clearcache));
        assertFalse(cached.exists() || data.exists());
        assertEquals(about.getString(R.string.clearcache), ShadowToast.getTextOfLatestToast());

        clickRow(about.getString(R.string.menu_privacy));
        assertEquals("http://www.studio.example/docs/privacy/wallpapersqhd.php", nextStarted().getDataString());

        clickRow("Contact us");
        assertEquals("admin@studio.example", nextStarted().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        clickRow("Rate us on the Play Store");
        assertTrue(nextStarted().getDataString().contains("com.solrezo.wallpapers"));

        clickRow(about.getString(R.string.menu_share));
        // The share row starts a chooser, and the send intent with the text sits inside its
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.menu_sharemsg) + "\n" + about.getString(R.string.app_name)
                + "\nhttp://short.example/wallpapers", share.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }
}
