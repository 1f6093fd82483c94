/*
 * Robolectric tests that drive the first page of the detail pager through its save, set, share,
 * zoom and filter buttons, and through the saved screen and the storage permission gate. setUp
 * borrows the server and OpenGL setup from WallpaperDetailPagerTest and prepares storage, the
 * stub's log list, the FileProvider cache and a Wi-Fi network. openPage then opens the pager and
 * keeps its page and first wallpaper. Each test taps a view, then polls the main looper for a
 * toast, a started activity or a stub log line. tearDown puts back the static flags that tests
 * change, so no test inherits another's settings.
 */
package com.solrezo.wallpapers.detail;

import static com.solrezo.wallpapers.detail.WallpaperDetailPagerTest.await;
import static com.solrezo.wallpapers.detail.WallpaperDetailPagerTest.awaitShown;
import static com.solrezo.wallpapers.detail.WallpaperDetailPagerTest.newest;
import static com.solrezo.wallpapers.detail.WallpaperDetailPagerTest.open;
import static com.solrezo.wallpapers.detail.WallpaperDetailPagerTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.tool.DeviceUtils;

import com.hi.wallpaper.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.utils.FileSizeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * The actions of a wallpaper's detail page (save, set, share, zoom, filter preview, the saved
 * screen, the logs and the permission gate), on a 1080 x 1920 phone against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = WallpaperDetailActionsTest.WallpaperService.class)
public class WallpaperDetailActionsTest {

    /**
     * Robolectric's own WallpaperManager shadow needs a class of a later SDK than 35, so the
     * wallpaper service here keeps what it is given.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Bitmap from the last call whose flags held FLAG_SYSTEM. It is static so a test can read
         * it after the call, and tests null it first because it outlives each test.
         */
        static Bitmap system;
        static Bitmap lock;

        /**
         * Decodes the whole stream once and files that one bitmap under each screen named in the
         * which bit mask; it always returns 1 whatever it was given.
         */
        @Implementation
        protected int setStream(InputStream in, Rect hint, boolean backup, int which) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // With which = FLAG_SYSTEM alone, system takes the new bitmap and lock keeps its
            // earlier one; with both flags set, both fields get the same bitmap.
            system = (which & WallpaperManager.FLAG_SYSTEM) != 0 ? bitmap : system;
            lock = (which & WallpaperManager.FLAG_LOCK) != 0 ? bitmap : lock;
            return 1;
        }
    }

    /**
     * The two storage permissions that openPage(true) grants, and that answer expects the
     * permission request to name (it checks for exactly two names).
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** OpenGL can't run here: GPUImage hands back the picture it is given and notes its filter. */
    @Implements(GPUImage.class)
    public static class GpuWithoutGl {
        /**
         * Every filtered call appends here, in order, so index 0 is the page's preview and index 1
         * is the filter screen's. It is static and shared, so the filter test clears it first.
         */
        static final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

        /**
         * Robolectric injects the GPUImage being shadowed, so its private filter field can be
         * read.
         */
        @RealObject
        GPUImage gpuImage;

        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            // Records whatever filter the GPUImage holds at the moment of the call.
            filters.add(ReflectionHelpers.getField(gpuImage, "filter"));
            // Returns an immutable ARGB_8888 copy the same size as the input, so width checks on
            // the result measure the picture that went in.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private final WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();
    /**
     * pager, page and item are set by openPage; tap and saved need it to have run first.
     */
    private WallpaperDetailNormalPagerActivity pager;
    private WallpaperDetailFragment page;
    private WallpaperItem2 item;

    @Before
    public void setUp() throws Exception {
        // Starts the stub server, loads its URL and reports OpenGL ES 2.0 support before any
        // activity is built.
        WallpaperDetailPagerTest.startServerAndGl();
        // Sets AppConfig.storagePath, which the save path built by saved() must lie under.
        AppConfig.initStoragePath(app);
        // Clears the stub's recorded requests so log checks see only this test's requests.
        StubServer.logs.clear();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The log threads report the network type, which this device gives as Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The log lines end in "&wifi=WIFI", which the tests match, so the network's type name is
        // set to WIFI here.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Makes this the active network, which the log threads read.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        // Used by savedScreenShowsTheFileAndOpensARecommendation to make a save open the saved
        // screen.
        AppConfig.nativeAdActivityAfterSaved = false;
        // Restores the speed-log flags that saveLogsItsSpeedWhenTheConfigSaysSo turns off.
        AppConfig.serverLog4 = true;
        AppConfig.serverLog5 = true;
        // False makes DeviceUtils run its own device check again after the filter test forced the
        // answer.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "legacyChecked", false);
    }

    /** Opens the pager on the newest wallpaper and waits until its page is ready. */
    private void openPage(boolean granted) throws Exception {
        // With granted false nothing is granted, so the first save tap raises the permission
        // request.
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        ArrayList<WallpaperItem2> list = newest();
        pager = open(list, 0, false);
        awaitShown(pager, 0);
        page = page(pager, 0);
        // The first wallpaper of the page's loaded details, not the list entry it was opened with.
        item = page.wallpapers.get(0);
    }

    private void tap(int id) {
        // Clicks a view inside the page's fragment, not the pager's own layout.
        page.getView().findViewById(id).performClick();
    }

    private File saved() {
        // Key for a wallpaper with id 42: "SOLREZO_WALLPAPERS_42", giving the file <save
        // directory>SOLREZO_WALLPAPERS_42.jpg.
        String key = "SOLREZO_WALLPAPERS_" + item.getId();
        return new File(FileSizeUtil.getSaveDirectory(app, 2, key) + key + ".jpg");
    }

    private static int width(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so outWidth holds the saved image's width without loading its
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth;
    }

    private void awaitToast(int text) throws InterruptedException {
        // Polls until the latest toast equals the string; a matching earlier toast counts too, so
        // tests call ShadowToast.reset before waiting on a repeat.
        await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveWritesTheDeviceSizeAndSaysSo() throws Exception {
        openPage(true);

        tap(R.id.detailSaveWallpaper);
        awaitToast(R.string.save_complete);

        // A 1920 px high screen saves the FHD file, under the storage path; no share sheet opens.
        assertTrue(saved().getPath().startsWith(AppConfig.storagePath));
        // On this 1920 px high phone the saved file is the 1920-wide one.
        assertEquals(1920, width(saved()));
        assertNull(shadowOf(pager).getNextStartedActivity());
        // The download progress view is hidden again once the save has finished.
        assertEquals(View.GONE, page.downloadProgress.getVisibility());

        ShadowToast.reset();
        // The file now exists, so a second tap answers with already_saved instead of downloading.
        tap(R.id.detailSaveWallpaper);
        awaitToast(R.string.already_saved);
    }

    @Test
    public void failedDownloadSaysSoAndLogsTheError() throws Exception {
        openPage(true);
        // Points the FHD URL at a file the stub server does not hold, so the download fails.
        item.setUrlFhd("http://data1.wallhost.example/data/wallpapers/img/missing.jpg");

        tap(R.id.detailSaveWallpaper);
        awaitToast(R.string.save_fail);

        // A failed download leaves no file at the save path.
        assertFalse(saved().exists());
        assertEquals(View.GONE, page.downloadProgress.getVisibility());
        // The error report names the server prefix, the image, errtype=save and the network type.
        await(() -> StubServer.logs.contains("logerrdata.php?url=" + AppConfig.dataServerPrefix + "&image="
                + item.getImageName() + "&errtype=save&errno=1&wifi=WIFI&ver=1"));
    }

    @Test
    public void saveLogsItsSpeedWhenTheConfigSaysSo() throws Exception {
        openPage(true);
        tap(R.id.detailSaveWallpaper);
        awaitToast(R.string.save_complete);
        // The time field varies from run to run, so the line is matched by prefix and suffix; the
        // size field must equal the saved file's length in bytes.
        await(() -> StubServer.logs.stream().anyMatch(log -> log.startsWith("logspeedsave.php?url="
                + AppConfig.dataServerPrefix + "&image=" + item.getImageName() + "&time=")
                && log.endsWith("&size=" + saved().length() + "&wifi=WIFI&ver=1")));

        AppConfig.serverLog4 = false;
        AppConfig.serverLog5 = false;
        StubServer.logs.clear();
        // Deleting the file makes the next tap download again instead of answering already_saved.
        saved().delete();
        ShadowToast.reset();
        tap(R.id.detailSaveWallpaper);
        awaitToast(R.string.save_complete);
        // An absent log line can't be awaited, so the log thread gets 200 ms before the check.
        Thread.sleep(200);
        // With both flags off, no speed line is sent.
        assertTrue(StubServer.logs.stream().noneMatch(log -> log.startsWith("logspeedsave")));
    }

    @Test
    public void detailImageLogsItsSpeedWhenTheConfigSaysSo() throws Exception {
        // Turns on the speed log for the detail image, which loads as soon as the page opens.
        AppConfig.serverLog3 = true;
        openPage(true);
        await(() -> StubServer.logs.stream().anyMatch(log -> log.startsWith("logspeeddetail.php?url="
                + AppConfig.dataServerPrefix + "&image=" + item.getImageName() + "&time=")));
        // The detail image loaded, so no detail error was reported.
        assertTrue(StubServer.logs.stream().noneMatch(log -> log.contains("errtype=detail")));
    }

    @Test
    public void setGoesToTheWallpaperServiceAndTheSetAsScreen() throws Exception {
        openPage(true);
        // These statics survive earlier tests; nulling them shows that this set call filled them.
        WallpaperService.system = null;
        WallpaperService.lock = null;

        tap(R.id.detailSetWallpaper);
        awaitToast(R.string.setting_complete);
        // One set call puts the 1920-wide file on both the home and the lock screen.
        assertEquals(1920, WallpaperService.system.getWidth());
        assertEquals(1920, WallpaperService.lock.getWidth());

        // The other set button offers the file to the apps that take a picture; their answer opens
        // the saved screen as "set".
        tap(R.id.detailSetContacts);
        // The chooser is started for a result, so the test polls until it appears.
        await(() -> shadowOf(pager).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(pager).getNextStartedActivityForResult();
        // The chooser wraps the real ATTACH_DATA intent in its EXTRA_INTENT extra.
        Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
        // Feeding RESULT_OK back for the chooser's intent makes the pager open the saved screen.
        shadowOf(pager).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        Intent savedScreen = shadowOf(pager).getNextStartedActivity();
        assertEquals(WallpaperDetailSavedActivity.class.getName(), savedScreen.getComponent().getClassName());
        assertEquals("set", savedScreen.getStringExtra("tag_imageworktype"));

        // A save finds the file the set cached and doesn't download it again.
        StubServer.stop();
        ShadowToast.reset();
        tap(R.id.detailSaveWallpaper);
        awaitToast(R.string.save_complete);
        assertEquals(1920, width(saved()));
    }

    @Test
    public void shareSendsAContentUri() throws Exception {
        openPage(true);

        tap(R.id.detailShare);
        await(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent share = shadowOf(pager).getNextStartedActivity();

        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The picture goes out as a stream extra, not as the intent's data.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.hi.wallpaper.fileprovider", uri.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows the provider maps the URI to a real file: the
        // 2560-wide one, larger than the 1920 save.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(2560, BitmapFactory.decodeStream(in).getWidth());
        }
        // Sharing does not report a save.
        assertFalse(app.getString(R.string.save_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(shadows = GpuWithoutGl.class)
    public void filterPreviewOffersTheFilteredPictureAndItsScreen() throws Exception {
        // A device that can run the filter preview.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "legacyChecked", true);
        // legacyChecked true makes DeviceUtils use this value instead of checking the device
        // itself.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "legacyDevice", true);
        GpuWithoutGl.filters.clear();
        openPage(true);
        // Set once the page has built its filtered preview.
        await(() -> page.dataLoaded3);
        ImageView filtered = page.getView().findViewById(R.id.detail_selectmode_image2);
        // The preview goes through the shadowed GPUImage, which keeps its size, so 320 is the
        // width of the picture the page filtered.
        assertEquals(320, ((BitmapDrawable) filtered.getDrawable()).getBitmap().getWidth());
        // The page filters with a filter group.
        assertTrue(GpuWithoutGl.filters.get(0) instanceof GPUImageFilterGroup);

        // The first tap on save shows the original and the filtered picture to choose from.
        tap(R.id.detailSaveWallpaper);
        // The first save tap opens the choice between the plain and the filtered picture instead
        // of saving.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.detailSelectModeNormalFilter).getVisibility());
        assertEquals(app.getString(R.string.detail_selectmode_title_2),
                ((TextView) page.getView().findViewById(R.id.detailSelectModeTitleText)).getText().toString());

        // The filtered one opens the filter view, which saves the filtered wallpaper.
        filtered.performClick();
        // The filter view is started for a result, so its answer returns to the pager.
        ShadowActivity.IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(WallpaperDetailFilterviewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The filter view gets the type 1 and the wallpaper's id.
        assertEquals(1, started.intent.getIntExtra("tag_detail_type", 0));
        assertEquals(item.getId(), started.intent.getStringExtra("tag_detail_id"));
        // Robolectric does not start the requested activity by itself, so the test builds it from
        // the same intent.
        WallpaperDetailFilterviewActivity screen =
                Robolectric.buildActivity(WallpaperDetailFilterviewActivity.class, started.intent).setup().get();
        await(() -> ((ImageView) screen.findViewById(R.id.filterImage)).getDrawable() != null);
        // The filter view applies a filter group of its own as well.
        assertTrue(GpuWithoutGl.filters.get(1) instanceof GPUImageFilterGroup);
        screen.findViewById(R.id.filterApply).performClick();
        // Applying sets the result "success" for the pager and writes the filtered file to the
        // save path, 2560 wide.
        assertEquals("success", shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertEquals(2560, width(saved()));
    }

    @Test
    public void zoomShowsTheFullImageAndThePageTakesIt() throws Exception {
        openPage(true);

        page.detailImageView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
        // Tapping the page's image starts the zoom view for a result.
        assertEquals(WallpaperDetailPhotoviewActivity.class.getName(), started.intent.getComponent().getClassName());
        WallpaperDetailPhotoviewActivity zoom =
                Robolectric.buildActivity(WallpaperDetailPhotoviewActivity.class, started.intent).setup().get();
        ImageView photo = zoom.findViewById(R.id.iv_photo);
        await(() -> photo.getDrawable() != null);

        zoom.onBackPressed();
        // Back sets result code 11 with "success", the answer the page waits for.
        assertEquals(11, shadowOf(zoom).getResultCode());
        assertEquals("success", shadowOf(zoom).getResultIntent().getStringExtra("result"));
        // On that answer the page shows the file it finds in the cache (the step itself needs an
        // image decoder Robolectric lacks): the zoom view's file.
        assertTrue(page.getCachedImagePath().endsWith("SOLREZO_CACHED_WALLPAPERS_FHD_" + item.getId() + ".jpg"));

        // A solid colour shows the colour.
        WallpaperDetailPhotoviewActivity solid = Robolectric.buildActivity(WallpaperDetailPhotoviewActivity.class,
                new Intent(app, WallpaperDetailPhotoviewActivity.class).putExtra("tag_detail_id", "#3366CC")).setup().get();
        ImageView colour = solid.findViewById(R.id.detailSolidImage);
        // OR-ing 0xFF000000 into both sides makes both opaque, so only the colour channels are
        // compared.
        assertEquals(Color.parseColor("#3366CC") | 0xFF000000,
                ((BitmapDrawable) colour.getDrawable()).getBitmap().getPixel(0, 0) | 0xFF000000);
    }

    /** The zoom view's file stands under its own size, so a save asking for a larger one fetches it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void zoomFileDoesNotStandInForALargerSave() throws Exception {
        // xhdpi makes this phone 720 x 1280 px.
        openPage(true);
        page.detailImageView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
        WallpaperDetailPhotoviewActivity zoom =
                Robolectric.buildActivity(WallpaperDetailPhotoviewActivity.class, started.intent).setup().get();
        await(() -> ((ImageView) zoom.findViewById(R.id.iv_photo)).getDrawable() != null);
        // Back leaves the zoom view's file in the cache.
        zoom.onBackPressed();

        tap(R.id.detailSaveWallpaper);
        awaitToast(R.string.save_complete);
        // The save still fetches and writes a 1920-wide file, larger than the cached zoom file.
        assertEquals(1920, width(saved()));
    }

    @Test
    public void savedScreenShowsTheFileAndOpensARecommendation() throws Exception {
        // With this flag set, a finished save opens the saved screen.
        AppConfig.nativeAdActivityAfterSaved = true;
        openPage(true);

        tap(R.id.detailSaveWallpaper);
        await(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent intent = shadowOf(pager).getNextStartedActivity();
        // The saved screen gets the saved file's path and "save" as its work type.
        assertEquals(saved().getPath(), intent.getStringExtra("tag_savedfilepath"));
        assertEquals("save", intent.getStringExtra("tag_imageworktype"));

        WallpaperDetailSavedActivity screen =
                Robolectric.buildActivity(WallpaperDetailSavedActivity.class, intent).setup().get();
        LinearLayout row = screen.findViewById(R.id.recommendLayout1);
        // Waits for both the file's image and the first recommendation row.
        await(() -> screen.detailImageView.getDrawable() instanceof BitmapDrawable && row.getChildCount() > 0);
        assertEquals(1920, ((BitmapDrawable) screen.detailImageView.getDrawable()).getBitmap().getWidth());

        // The first tile sits three levels into the row: row, its first child, that child's first
        // child, then the tile.
        View tile = ((ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getChildAt(0);
        tile.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperDetailNormalPagerActivity.class.getName(), next.getComponent().getClassName());
        // A tapped tile opens the pager on that recommendation, with the app's list replaced by
        // that one item.
        String recommended = screen.details.get(0).getRecommendItems().get(0).getId();
        assertEquals(recommended, next.getStringExtra("tag_detail_id"));
        assertEquals(recommended, app.getWallpaperList().get(0).getId());
        assertEquals(1, app.getWallpaperList().size());
    }

    /** The saved screen of the newest wallpaper without a saved file. */
    private Intent savedScreenOfNewest() throws Exception {
        // Reassigns item so saved() and the cache key refer to the newest wallpaper.
        item = newest().get(0);
        // No saved path is passed, so the screen has to find an image of its own.
        return new Intent(app, WallpaperDetailSavedActivity.class).putExtra("tag_detail_id", item.getId())
                .putExtra("tag_width", item.getWidth()).putExtra("tag_height", item.getHeight());
    }

    @Test
    public void savedScreenShowsTheCachedFileOfItsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Intent intent = savedScreenOfNewest();
        String key = "SOLREZO_CACHED_WALLPAPERS_FHD_" + item.getId();
        // Writes a 1000 x 1800 JPEG into the cache directory under the FHD key; its width tells it
        // apart from any image fetched from the server.
        try (FileOutputStream out = new FileOutputStream(FileSizeUtil.getCacheDirPath(app, 9, key) + key + ".jpg")) {
            Bitmap.createBitmap(1000, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WallpaperDetailSavedActivity screen =
                Robolectric.buildActivity(WallpaperDetailSavedActivity.class, intent).setup().get();
        await(() -> screen.detailImageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) screen.detailImageView.getDrawable()).getBitmap() != null);
        // The screen shows the cached file, 1000 wide.
        assertEquals(1000, ((BitmapDrawable) screen.detailImageView.getDrawable()).getBitmap().getWidth());
    }

    /** Without storage the saved file can't be read, so the screen shows the image from the server. */
    @Test
    public void savedScreenWithoutStorageShowsTheServersImageAndTakesTaps() throws Exception {
        // Storage is not granted, and the path names a file that was never written.
        Intent intent = savedScreenOfNewest().putExtra("tag_savedfilepath", saved().getPath());
        WallpaperDetailSavedActivity screen =
                Robolectric.buildActivity(WallpaperDetailSavedActivity.class, intent).setup().get();
        await(() -> screen.detailImageView.getDrawable() instanceof BitmapDrawable);

        ShadowToast.reset();
        screen.findViewById(R.id.detailSaveWallpaper).performClick();
        // Tapping save on this screen shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedScreenLoadsAgainAfterAPauseCutItShort() throws Exception {
        // The detail request waits until the screen has been paused and resumed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<WallpaperDetailSavedActivity> screen =
                Robolectric.buildActivity(WallpaperDetailSavedActivity.class, savedScreenOfNewest()).setup();
        screen.pause().resume();
        // Runs the queued request only now, after the pause and resume.
        background.runAll();
        // The image appears, so the screen took the answer that came in after the resume.
        await(() -> screen.get().detailImageView.getDrawable() instanceof BitmapDrawable);
    }

    /** Answers the storage request as the system's permission screen does. */
    private void answer(int result) {
        // Robolectric records the system permission request as an activity started for a result.
        ShadowActivity.IntentForResult asked = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        assertEquals(2, asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).length);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting before delivering the result lets the pager's permission check pass when it
            // handles the answer.
            shadowOf(app).grantPermissions(STORAGE);
        }
        // Sends the answer as the permission screen would: both names, each with the same result.
        shadowOf(pager).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
        // Runs the main looper so the pager handles the answer before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionGateAsksAndSendsARefusalToTheSettings() throws Exception {
        // Opens the page without storage permission.
        openPage(false);

        // Refused when first asked: a toast says why it is needed.
        tap(R.id.detailSaveWallpaper);
        answer(PackageManager.PERMISSION_DENIED);
        // A first refusal only shows the storage toast; no dialog opens.
        assertEquals(app.getString(R.string.requestPermissionStorage), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Refused after the rationale: the dialog that opens the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        tap(R.id.detailSaveWallpaper);
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.requestPermissionStorageSystemSetting),
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button sends the user to the app's details settings, started for a
        // result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(pager).getNextStartedActivityForResult().intent.getAction());
        // No refused attempt wrote a file.
        assertFalse(saved().exists());

        // Granted: the save runs.
        tap(R.id.detailSaveWallpaper);
        // Once the permission is granted, the save runs and writes the file.
        answer(PackageManager.PERMISSION_GRANTED);
        awaitToast(R.string.save_complete);
        assertTrue(saved().exists());
    }
}
