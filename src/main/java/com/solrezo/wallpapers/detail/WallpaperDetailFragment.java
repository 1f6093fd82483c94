/*
 * Drives one page of the wallpaper detail pager. loadDetail binds views and runs LoadDetailTask,
 * whose onPostExecute fills license, author, tags and recommendation tiles and shows the preview
 * from a cached file or a Volley request; a page created with 'more' set to 1 first fetches its
 * list with MoreListTask. Flags such as dataLoaded2, dataReady, canPreview, dataLoaded3 and bBreak
 * record load progress, and onPageResume, onPageShow and the menu read them to reload, build the
 * filtered square preview or refuse an action. Actions run through requestActionWithPermission and
 * performMenuAction into loadWallpaper, whose thread posts a file path to one of three handlers.
 */
package com.solrezo.wallpapers.detail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.data.WallpaperItem;
import app.data.WallpaperItem2;
import com.utils.CacheManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.WallpaperViewActivity;
import com.solrezo.wallpapers.cache.CropImageCache;
import com.solrezo.wallpapers.cache.NativeAdCache;
import com.solrezo.wallpapers.cache.ResultHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hi.wallpaper.R;
import com.utils.AdManager;
import com.utils.AppUtil;
import com.utils.FileSizeUtil;
import com.utils.WallpaperListParser;

import app.tool.ActivityHelper;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;
import app.tool.ScrollViewListener;
import app.tool.SlowScrollView;
import app.tool.ViewRecycler;
import crypto.codec.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import mobi.ifunny.view.DeterminateCircleProgress;

/**
 * Detail page for one wallpaper inside the pager. It loads the detail record, shows the preview,
 * license, author, tags and recommendations, and casts its host activity to
 * WallpaperDetailNormalPagerActivity. It builds a filtered square preview of the wallpaper and
 * handles permission results for its menu actions.
 */
public class WallpaperDetailFragment extends Fragment {
    private static final String sizeMarker = "#";
    private static final int defaultSizeLimit = 2099;
    /**
     * Shared by every page because it is static. loadWallpaper reads it to decide whether a save
     * counts toward an interstitial, and saveHandler reads it to choose between the completion
     * dialog and a plain toast when the native ad flow is off.
     */
    private static boolean adsEnabled;
    /**
     * With the defaults 1 and 3, the test in loadWallpaper passes when AppConfig.saveCount reaches
     * 1, 3, 6, 9 and so on: the first save equals adFirstShowCount and later ones pass when
     * saveCount % adShowInterval is 0. onActivityCreated may replace both values from AppConfig.
     */
    private static int adFirstShowCount = 1;
    private static int adShowInterval = 3;
    private static final int paddingDefault = 16;
    private static WallpaperApplication app;
    private static final String TAG = "wallapp";
    /**
     * imageMode selects the GPU view for the filtered preview: NORMAL uses the 1x1
     * defaultGpuImageView that onActivityCreated adds to topLayout2 and applies the filter on the
     * UI thread, SUB uses the layout's gpuimage view and applies the filter on the worker thread.
     */
    static final int IMAGE_MODE_NORMAL = 1;
    static final int IMAGE_MODE_SUB = 2;

    /**
     * Copied from the tag_detail_id argument by bindViews and loadDetail. A value containing '#'
     * is handed to Color.parseColor as a solid colour; any other value is sent as &id= to the
     * detail request and used as the favourites and view-count key.
     */
    private String detailId;
    private String deviceType;
    private ImageView previewImage;
    private String detailResponse;
    private Button backButton;
    private Button shareButton;
    private Button favoriteButton;
    /**
     * Mirror of AppUtil.isFavorite for detailId, refreshed by updateFavoriteButton; the favourite
     * click flips it before toggleSaved writes the change, so the flag describes the wanted state
     * during that call.
     */
    private boolean isFavorite;
    ImageView detailImageView;
    private RelativeLayout detailInfoLayout;
    private TextView titleView;
    private TextView authorView;
    private TextView dateView;
    private LinearLayout infoLayout;
    private ImageView ccIcon;
    private ImageView ccSaIcon;
    private ImageView downloadIcon;
    private TextView authorNameView;
    TextView authorLinkView;
    private RelativeLayout mTagsLayout;
    private LinearLayout bottomLayout;
    /**
     * Two rows of recommendation tiles, found by the resource names recommendLayout1 and
     * recommendLayout2. createRecommendLayout fills the second row only on a phone layout and
     * hides it on a tablet.
     */
    private LinearLayout[] mPanelRows;
    private ArrayList<WallpaperItem2.RecommendItem> recommendItems;
    /**
     * Eight slots each for tiles and their heart overlays, indexed like recommendItems.
     * getTileCount returns at most 6 (3 columns doubled on a phone, 4 undoubled on a tablet), so
     * eight slots cover every layout; unused slots stay null.
     */
    private ImageView[] recommendImages;
    private ImageView[] filterIcons;
    private LinearLayout modeLayout;
    /**
     * Three tag rows, found by the resource names tagLayout1 to tagLayout3; populateTags fills
     * them in order and puts every overflow tag in the third.
     */
    private LinearLayout[] mRowLayouts;
    private RelativeLayout detailLayout;
    private ArrayList<WallpaperItem2.RelatedWallpaper> tagItems;
    private Button setWallpaperButton;
    private Button setContactsButton;
    private Button saveWallpaperButton;
    private ImageView setWallpaperIcon1;
    private ImageView setWallpaperIcon2;
    private ImageView setWallpaperIcon3;
    private SlowScrollView scrollView;
    private ImageView fullImage;
    /**
     * Rebuilt by each bindViews call, since an AsyncTask instance can be executed only once;
     * onPagePauseCore and releaseResources cancel it and set it to null, so a new load needs
     * bindViews to run first.
     */
    private LoadDetailTask loadTask;
    /**
     * Parser for the detail response, kept across reloads. onPostExecute clones its item list into
     * wallpapers rather than keeping the parser's own list.
     */
    private WallpaperListParser cacheHelper;
    /**
     * Holds the parsed detail record; element 0 is this page's wallpaper. Many methods read
     * element 0 directly, so they need a successful load first. bindViews replaces the list with
     * an empty one on every rebuild.
     */
    ArrayList<WallpaperItem2> wallpapers;
    /**
     * Created by loadInterstitialAd only while null, and shown by showInterstitialAd, which sets
     * adShown afterwards; adShown is not cleared in this class, so one page shows at most one
     * interstitial.
     */
    private InterstitialAd interstitialAd;
    private boolean adShown = false;
    /**
     * Host activity, stored in onActivityCreated; the three handlers, the Volley callbacks and the
     * worker threads read this field, and the handlers check it for isFinishing before touching
     * views.
     */
    Activity activity;
    Fragment mTargetFragment;
    private WallpaperDetailNormalPagerActivity pagerActivity;
    private LinearLayout downloadingLayout;
    private Bitmap wallpaperBitmap;
    public DeterminateCircleProgress downloadProgress;
    ProgressBar progressBar;
    /**
     * Created by ensureLoadingDialog when null, and dismissed and set to null by onPagePauseCore
     * and releaseResources, so the next loadDetail builds a fresh one.
     */
    Dialog loadingDialog;
    /**
     * At most one Volley queue and one request live at a time: each new request cancels the old
     * request and stops the old queue before creating replacements, and pausing or releasing the
     * page stops both.
     */
    RequestQueue requestQueue = null;
    ImageRequest imageRequest = null;
    /**
     * Set together by applyModeFromSettings from AppConfig.modeCropBig. canLoadMore gates
     * shouldScaleToWidth, canRefresh false switches downloads and filter screens to the
     * centre-cropped URLs in save flow, and canOpenAd decides whether the image and info click
     * listeners are attached.
     */
    boolean canLoadMore = true;
    boolean canRefresh = true;
    boolean canOpenAd = true;
    /**
     * Set true by loadDetail for a solid colour id and false for a normal id. While true the page
     * skips network loads, the filtered preview and recommendation tiles, and loadWallpaper asks
     * ResultHandler for a local file instead of downloading.
     */
    private boolean isCanceled = false;
    /**
     * URLs whose images have been shown, added only when not already present; resetDetailState
     * clears it. It is wrapped with Collections.synchronizedList so callers on different threads
     * share one lock.
     */
    List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Set by MoreListTask when a page returns fewer than itemsPerPage items; runLoadMore then only
     * hides the loader.
     */
    private boolean isNoMore = false;
    /**
     * Once true, loadDetailImage returns at once, so the full-size image is requested at most once
     * per load. It is set when the full image is shown, when a cached file already serves, when
     * the preview and full URLs match, or for a solid colour page; loadDetail clears it.
     */
    boolean isError = false;
    /**
     * True once a preview image is on screen, either from a cached file in onPostExecute or
     * through onImageLoaded. The menu, the image click and onPageResume treat the page as ready
     * only when this and dataLoaded2 are both set.
     */
    private boolean dataReady = false;
    /**
     * Bundle key under which loadWallpaper passes the action type to setHandler.
     */
    private final String setTypeKey;
    private final int setTypeHome;
    private final int initialType;
    private final int setTypeBoth;
    private final int setTypeOther;
    private boolean isLocalImage;
    /**
     * Screen-height tiers set by updateImageLayout; loadWallpaper reads them to pick the download
     * resolution and cache label.
     */
    private boolean atLeast4k;
    private boolean atLeastQhd;
    private boolean atLeastFullHd;
    /**
     * Cleared in onActivityCreated. While false, refreshCachedPreviewImage sets the image URI and
     * onPostExecute starts the network preview request.
     */
    private boolean dataLoaded;
    /**
     * Set once onPostExecute has handled a parsed record, which can happen before the preview
     * image has arrived; doInBackground clears it when a load starts.
     */
    private boolean dataLoaded2;
    /**
     * Action the filter panel was opened for: 1 set wallpaper, 2 save, 0 contacts or share. The
     * two select-mode image click listeners read it to pick the resource passed to
     * requestActionWithPermission.
     */
    private int recentCount;
    /**
     * 1x1 ALPHA_8 bitmap created in onActivityCreated and handed to the GPU views and select-mode
     * images when their content is cleared; onDestroy recycles it.
     */
    Bitmap blankBitmap;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set true for solid colour pages and when the pager is disabled or blur is unsupported;
     * isIdle reports its negation.
     */
    boolean isFirstLoad;
    /**
     * Set after MoreListTask has turned this page into a normal page, so later runLoadMore calls
     * only hide the loader and loadDetail takes its normal branch.
     */
    boolean hasNewItems;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    /**
     * downloadTask is the running MoreListTask and taskRunning blocks a second one. After the last
     * page loads taskRunning stays true, but runLoadMore checks isNoMore before it.
     */
    private MoreListTask downloadTask;
    private boolean taskRunning;
    private WallpaperListParser imageCache;
    /**
     * Start offset and page size for the list request; runLoadMore sets the offset from the index
     * argument, so index 36 requests start=36&count=18.
     */
    private int loadedCount;
    private int itemsPerPage;
    /**
     * While false, the filtered preview is built without asking the pager whether this page is the
     * selected one.
     */
    private boolean isAdEnabled;
    /**
     * When true, updateTopBar resizes the image view with the scroll offset and counts the offset
     * twice in its bar test.
     */
    private boolean fixedHeader;
    /**
     * Set once onPreExecute has looked for a bitmap handed over in the bitmapbytes argument, so a
     * reload does not show that thumbnail again.
     */
    boolean isResumed;
    /**
     * Raises the tile height ratio to 4 in createRecommendLayout, overriding the low-end value.
     */
    boolean isLandscape;
    /**
     * Only when true does createRecommendLayout fetch the tile images itself; otherwise
     * processGpuPreview, loadSelectModeImage or onPageResume fetch them later.
     */
    boolean isAdLoaded;
    /**
     * Starts true, so loadDetail executes the task even when isCurrentPage is false; onPageResume
     * and loadDetail set it again.
     */
    boolean isPageResumed;
    /**
     * Set when the detail request, the preview image or the record itself fails; onPageResume then
     * reloads, the image click ignores the page and loadDetailImage returns false.
     */
    boolean bFailedLoad;
    /**
     * selectType of the last requestActionWithPermission call, kept for
     * onRequestPermissionsResult, whose request code carries only the resource.
     */
    int pendingAction;
    /**
     * Set by loadWallpaper only for a save that has to download; progressHandler then shows the
     * native ad when progress first reaches 30 percent.
     */
    private boolean adPendingOnProgress;
    private Handler progressHandler;
    /**
     * URL and start time of the last network save; saveHandler uses them to compute and report the
     * save speed.
     */
    String downloadUrl;
    long downloadStartTime;
    private Handler saveHandler;
    private Handler fileHandler;
    private Handler setHandler;
    /**
     * Abort flag checked between the steps of each async path. resetDetailState, releaseResources,
     * finishActivity and onDestroy raise it, and so does onPagePauseCore in some states;
     * onPageShow and the reload branches of onPageResume clear it.
     */
    boolean bBreak;
    /**
     * The value 2 enables the filter stage: onActivityCreated creates the hidden GPU view only
     * when it is 2, and loadSelectModeImage runs the filter unless it is 1.
     */
    int errorCount;
    int imageMode;
    /**
     * Hidden 1x1 GPU view used in IMAGE_MODE_NORMAL, added to topLayout2 once in onActivityCreated
     * and cleared with blankBitmap in onDestroy.
     */
    GPUImageView defaultGpuImageView;
    /**
     * Busy flag for loadSelectModeImage: false while a preview is being built, so a page starts
     * with it true.
     */
    boolean canPreview = true;
    /**
     * True once the square preview is finished or not needed; processGpuPreview and
     * loadSelectModeImage return early while it is set, and onPageShow clears it to force a
     * rebuild.
     */
    boolean dataLoaded3;
    /**
     * Set by downloadRecommendImages after issuing the tile requests and by showSolidColor;
     * createRecommendLayout, resetDetailState and loadDetail clear it.
     */
    boolean recommendImagesLoaded;
    /**
     * GPU view chosen for the current preview run according to imageMode.
     */
    GPUImageView blurImageView;
    /**
     * Square crop of the preview, 320 px a side or 360 px on a tablet layout, shown in both
     * select-mode images and fed to the filter; each run recycles the previous one.
     */
    Bitmap croppedBitmap;
    /**
     * Set when the record has a small preview URL or a cached file exists; isSaveFlow is false
     * while it is unset.
     */
    boolean allowWideImage;
    /**
     * Background thread of the current filter run; each new run, pause and teardown interrupts it
     * and sets the field to null.
     */
    private Thread workerThread;
    boolean isFirstDisplay;
    /**
     * True while the full-size image request from loadDetailImage is in flight; loadDetailImage
     * returns early while it is set.
     */
    boolean isRequestPending;
    /**
     * Filter output made on the worker thread in IMAGE_MODE_SUB; recycled on aborts and at the
     * start of the next run.
     */
    Bitmap blurredBitmap;
    /**
     * Path of a locally cached copy of this wallpaper, or null; getCachedImagePath refreshes it
     * before each use.
     */
    String cachedPath;
    /**
     * Set by updateImageLayout when the screen is at least 3640 px tall; loadWallpaper treats it
     * as the top resolution tier.
     */
    boolean adFreeFlag;
    /**
     * Set once refreshCachedPreviewImage has shown the cached file, so it does not load it again;
     * onActivityResult and loadDetail clear it.
     */
    boolean cacheFlag;
    boolean saveRequested;
    boolean setRequested;
    private final String imageMimeType;

    /**
     * Initialises every instance field and creates the three result handlers. The Handlers use the
     * no-argument constructor, so they bind to the looper of the thread that constructs the
     * fragment; loadWallpaper's background thread posts its result to them and handleMessage runs
     * on that looper.
     */
    public WallpaperDetailFragment() {
        setTypeKey = "SET_TYPE";
        setTypeHome = 0;
        initialType = 1;
        setTypeBoth = 2;
        setTypeOther = 3;
        isLocalImage = false;
        atLeast4k = false;
        atLeastQhd = false;
        atLeastFullHd = false;
        dataLoaded = false;
        dataLoaded2 = false;
        recentCount = 0;
        blankBitmap = null;
        refreshLayout = null;
        isFirstLoad = false;
        hasNewItems = false;
        loadMoreLayout = null;
        loadMoreProgress = null;
        imageCache = null;
        loadedCount = 0;
        itemsPerPage = 18;
        isAdEnabled = false;
        fixedHeader = false;
        isResumed = false;
        isLandscape = false;
        isAdLoaded = false;
        isPageResumed = true;
        bFailedLoad = false;
        pendingAction = 0;
        adPendingOnProgress = false;
        // Receives download progress and treats message.what as a percent for downloadProgress.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (WallpaperDetailFragment.this.activity == null) {
                    return;
                }
                // adPendingOnProgress is cleared on the first message at 30 or more, so a network
                // save shows the native ad at most once, part way through the download.
                if (WallpaperDetailFragment.this.adPendingOnProgress && message.what >= 30) {
                    WallpaperDetailFragment.this.adPendingOnProgress = false;
                    if (AppConfig.nativeAdActivityAfterSaved) {
                        NativeAdCache.show(WallpaperDetailFragment.this.activity.getBaseContext(),
                                WallpaperDetailFragment.this.activity, true);
                    }
                }
                int percent = message.what;
                // The update goes through runOnUiThread so setPercent runs on the UI thread.
                WallpaperDetailFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WallpaperDetailFragment.this.downloadProgress.setPercent(percent);
                    }
                });
            }
        };
        downloadUrl = "";
        downloadStartTime = 0L;
        // Result of a save (loadWallpaper type 1): obj is null on failure, the marker string
        // "already saved" when the target file existed, or the saved file path.
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (!WallpaperDetailFragment.this.activity.isFinishing()) {
                    String path = (String) message.obj;
                    // The test reduces to a real path: non-null and not the marker.
                    if ((path == null || !path.equals("already saved")) && path != null) {
                        // In save flow for a network wallpaper, the saved file is also registered
                        // with CropImageCache.
                        if (WallpaperDetailFragment.this.isSaveFlow() && !WallpaperDetailFragment.this.isLocalImage) {
                            CropImageCache.put(WallpaperDetailFragment.this.activity, path);
                        }
                        WallpaperDetailFragment.this.hideFilterViews();
                    }
                    // The dialog and all three progress views are cleared before onDbUpdated(true)
                    // and enableControls, undoing what loadWallpaper showed when the job began.
                    if (WallpaperDetailFragment.this.loadingDialog != null
                            && WallpaperDetailFragment.this.loadingDialog.isShowing()
                            && !WallpaperDetailFragment.this.activity.isFinishing()) {
                        WallpaperDetailFragment.this.loadingDialog.dismiss();
                    }
                    WallpaperDetailFragment.this.progressBar.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadProgress.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) WallpaperDetailFragment.this.activity).onDbUpdated(true);
                    WallpaperDetailFragment.this.enableControls();
                    // The marker means the file already existed, so only a toast is shown and
                    // nothing is reported or scanned.
                    if (path != null && path.equals("already saved")) {
                        DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.activity.getApplicationContext(),
                                WallpaperDetailFragment.this.getString(R.string.already_saved));
                    } else if (path != null) {
                        // Asks the media scanner to index the new file.
                        WallpaperDetailFragment.this.activity.getApplicationContext()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + path)));
                        // Speed is reported only for a network wallpaper after a network save has
                        // happened: downloadUrl stays empty until loadWallpaper's first network
                        // save, and the report also needs a loaded record and one of the two log
                        // switches.
                        if (!WallpaperDetailFragment.this.isLocalImage
                                && WallpaperDetailFragment.this.downloadUrl.length() != 0
                                && WallpaperDetailFragment.this.wallpapers.size() != 0
                                && (AppConfig.serverLog4 || AppConfig.serverLog5)) {
                            // Reports the save speed, or an error when the saved file size can't be read
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Bytes per second is size divided by seconds: a
                                    // 2,000,000-byte file saved in 4000 ms logs 2,000,000 / 4.0 =
                                    // 500000.
                                    long elapsed = System.currentTimeMillis() - WallpaperDetailFragment.this.downloadStartTime;
                                    long fileSize = FileSizeUtil.getFileSize(path);
                                    String network = "WIFI";
                                    // A file size of -1 or 0 is reported as save error number 2
                                    // instead of a speed.
                                    if (fileSize != -1L && fileSize != 0L) {
                                        String imageName = WallpaperDetailFragment.this.wallpapers.get(0).getImageName();
                                        double size = fileSize;
                                        double time = elapsed;
                                        DeviceUtils.logDebug("WallpaperApp",
                                                "speed(save) : " + imageName + ", time : " + elapsed + ", speed : "
                                                + (int) (size / (time / 1000.0)));
                                        if (AppConfig.serverLog4) {
                                            String siteUrl = AppConfig.dataServerPrefix;
                                            // Reports MOBILE unless a Wi-Fi connection is found.
                                            String networkType = !DeviceUtils.isWifiConnected(
                                                    WallpaperDetailFragment.this.activity.getApplicationContext())
                                                    ? "MOBILE" : network;
                                            HttpUtil.get("https://api.wallpapers.example/api/wallpapers/logspeedsave.php?url="
                                                    + siteUrl + "&image=" + imageName + "&time=" + String.valueOf((int) elapsed)
                                                    + "&size=" + String.valueOf((int) fileSize) + "&wifi=" + networkType
                                                    + "&ver=1");
                                        }
                                    } else {
                                        String imageName = WallpaperDetailFragment.this.wallpapers.get(0).getImageName();
                                        if (AppConfig.serverLog5) {
                                            HttpUtil.get("https://api.wallpapers.example/api/wallpapers/logerrdata.php?url="
                                                    + AppConfig.dataServerPrefix + "&image=" + imageName
                                                    + "&errtype=save&errno=2&wifi="
                                                    + (!DeviceUtils.isWifiConnected(
                                                    WallpaperDetailFragment.this.activity.getApplicationContext())
                                                    ? "MOBILE" : network) + "&ver=1");
                                        }
                                    }
                                }
                            }).start();
                        }
                        // With the native ad flow enabled, a successful save opens the saved
                        // screen with this page's id, size and file; a solid colour page reports a
                        // size of 960 by 960 because it has no record.
                        if (AppConfig.nativeAdActivityAfterSaved) {
                            Intent intent = new Intent(WallpaperDetailFragment.this.activity, WallpaperDetailSavedActivity.class);
                            intent.putExtra("tag_detail_id", WallpaperDetailFragment.this.getTagDetailId());
                            if (WallpaperDetailFragment.this.detailId.contains("#")) {
                                intent.putExtra("tag_width", "960");
                                intent.putExtra("tag_height", "960");
                            } else {
                                intent.putExtra("tag_width", WallpaperDetailFragment.this.wallpapers.get(0).getWidth());
                                intent.putExtra("tag_height", WallpaperDetailFragment.this.wallpapers.get(0).getHeight());
                            }
                            intent.putExtra("tag_savedfilepath", path);
                            intent.putExtra("tag_imageworktype", "save");
                            intent.putExtra("tag_backviewcount", "1");
                            WallpaperDetailFragment.this.getActivity().startActivity(intent);
                        } else if (WallpaperDetailFragment.adsEnabled) {
                            // Otherwise, with ads on, a completion dialog is shown and its OK
                            // button may show the interstitial.
                            AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperDetailFragment.this.activity);
                            builder.setMessage(WallpaperDetailFragment.this.activity.getString(R.string.save_complete));
                            builder.setPositiveButton(WallpaperDetailFragment.this.activity.getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            // adsEnabled is read again when the task runs,
                                            // because it is static and may have changed after the
                                            // dialog opened.
                                            if (WallpaperDetailFragment.adsEnabled) {
                                                WallpaperDetailFragment.this.isCanceled = false;
                                                WallpaperDetailFragment.this.showInterstitialAd();
                                            }
                                        }
                                    };
                                    // getActivity() is null once the fragment is detached, so the
                                    // ad task is posted only while it is attached.
                                    if (WallpaperDetailFragment.this.getActivity() != null) {
                                        WallpaperDetailFragment.this.getActivity().runOnUiThread(task);
                                    }
                                }
                            });
                            // The dialog cannot be cancelled, so OK is its only exit, and
                            // showInterstitialAd runs only from there.
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            // With neither ad path, a toast confirms the save.
                            DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.activity.getApplicationContext(),
                                    WallpaperDetailFragment.this.getString(R.string.save_complete));
                        }
                    } else {
                        // A null path is reported as save error number 1 for a network wallpaper,
                        // then a failure toast is shown.
                        if (!WallpaperDetailFragment.this.isLocalImage && WallpaperDetailFragment.this.wallpapers.size() != 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String imageName = WallpaperDetailFragment.this.wallpapers.get(0).getImageName();
                                    if (AppConfig.serverLog5) {
                                        HttpUtil.get("https://api.wallpapers.example/api/wallpapers/logerrdata.php?url="
                                                + AppConfig.dataServerPrefix + "&image=" + imageName
                                                + "&errtype=save&errno=1&wifi="
                                                + (DeviceUtils.isWifiConnected(
                                                WallpaperDetailFragment.this.activity.getApplicationContext())
                                                ? "WIFI" : "MOBILE") + "&ver=1");
                                    }
                                }
                            }).start();
                        }
                        DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.getActivity().getApplicationContext(),
                                WallpaperDetailFragment.this.getString(R.string.save_fail));
                    }
                }
            }
        };
        // This handles a file downloaded for sharing. It runs the same UI reset as saveHandler,
        // then passes the path to shareFile. A null path shows the data-loading error.
        fileHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (!WallpaperDetailFragment.this.activity.isFinishing()) {
                    if (WallpaperDetailFragment.this.loadingDialog != null
                            && WallpaperDetailFragment.this.loadingDialog.isShowing()
                            && !WallpaperDetailFragment.this.activity.isFinishing()) {
                        WallpaperDetailFragment.this.loadingDialog.dismiss();
                    }
                    WallpaperDetailFragment.this.progressBar.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadProgress.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) WallpaperDetailFragment.this.activity).onDbUpdated(true);
                    WallpaperDetailFragment.this.enableControls();
                    // Unlike saveHandler, this hides the filter views whether or not a file
                    // arrived.
                    WallpaperDetailFragment.this.hideFilterViews();
                    String path = (String) message.obj;
                    if (path != null) {
                        // The file is announced to the media scanner by broadcast and by scanFile
                        // before it is shared.
                        WallpaperDetailFragment.this.getActivity()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + path)));
                        MediaScannerConnection.scanFile(WallpaperDetailFragment.this.getActivity().getApplicationContext(),
                                new String[]{path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String scannedPath, Uri uri) {}
                        });
                        WallpaperDetailFragment.this.shareFile(path);
                    } else {
                        DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.getActivity().getApplicationContext(),
                                WallpaperDetailFragment.this.getString(R.string.error_dataloading));
                    }
                }
            }
        };
        // This handles a file downloaded in order to be applied as wallpaper. The type is read
        // from the setTypeKey entry of its data, and a missing key reads as 0.
        setHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (!WallpaperDetailFragment.this.activity.isFinishing()) {
                    if (WallpaperDetailFragment.this.loadingDialog != null
                            && WallpaperDetailFragment.this.loadingDialog.isShowing()
                            && !WallpaperDetailFragment.this.activity.isFinishing()) {
                        WallpaperDetailFragment.this.loadingDialog.dismiss();
                    }
                    WallpaperDetailFragment.this.progressBar.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadProgress.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) WallpaperDetailFragment.this.activity).onDbUpdated(true);
                    WallpaperDetailFragment.this.enableControls();
                    WallpaperDetailFragment.this.hideFilterViews();
                    String path = (String) message.obj;
                    Bundle data = message.getData();
                    if (path != null) {
                        if (data != null) {
                            // Applies the file with the type loadWallpaper stored (2 or 3) and the
                            // title "1".
                            WallpaperDetailFragment.this.setWallpaper(path, data.getInt(setTypeKey), "1");
                        }
                    } else {
                        DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.getActivity().getApplicationContext(),
                                WallpaperDetailFragment.this.getString(R.string.error_dataloading));
                    }
                }
            }
        };
        bBreak = false;
        errorCount = 2;
        imageMode = IMAGE_MODE_NORMAL;
        defaultGpuImageView = null;
        blurImageView = null;
        croppedBitmap = null;
        allowWideImage = false;
        workerThread = null;
        isFirstDisplay = true;
        isRequestPending = false;
        blurredBitmap = null;
        cachedPath = null;
        adFreeFlag = false;
        cacheFlag = false;
        saveRequested = false;
        setRequested = false;
        imageMimeType = "image/*";
    }

    /**
     * Hides the centre spinner and stops the swipe refresh indicator; it returns quietly when the
     * view is gone, so late task callbacks can call it.
     */
    final void hideLoading() {
        View view = getView();
        if (view == null)
            return;

        progressBar.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Every bottom button stays usable once an image job has ended.
     */
    private void enableControls() {
        shareButton.setEnabled(true);
        setWallpaperButton.setEnabled(true);
        setContactsButton.setEnabled(true);
        saveWallpaperButton.setEnabled(true);
    }

    /**
     * Logs and asks the pager to show its load-more error.
     */
    private void onLoadMoreFailed() {
        DeviceUtils.logDebug("WallpaperApp", "failedLoadMore");
        ((WallpaperDetailNormalPagerActivity) getActivity()).showLoadMoreError();
    }

    /**
     * Save flow means a landscape wallpaper whose wide layout applies: shouldScaleToWidth(false)
     * is true only when canLoadMore is set, both size arguments exist, width exceeds height and
     * allowWideImage is set. A 1920 by 1080 item with a small preview URL qualifies; a 1080 by
     * 1920 item never does.
     */
    private boolean isSaveFlow() {
        return shouldScaleToWidth(false);
    }

    /**
     * Tiles per row: 4 on a tablet layout, 3 on a phone, and 2 on a low-end device whatever the
     * layout.
     */
    private int getColumnCount() {
        int cols = DeviceUtils.isTabletLayout(getActivity().getApplicationContext()) ? 4 : 3;
        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext()))
            cols = 2;

        return cols;
    }

    /**
     * The column count is capped by the number of recommend items and doubled on a phone layout.
     * Examples: a tablet with 5 items gives 4, with 2 items gives 2, and a phone with 5 items gives
     * 6. On a low-end device the item count is clamped to 2, so the result is at most 2, or 4
     * on a phone. An empty list gives 0.
     */
    private int getTileCount() {
        int cols = getColumnCount();
        int itemCount = recommendItems.size();

        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext()) && itemCount >= 2)
            itemCount = 2;

        if (itemCount <= cols)
            cols = itemCount;

        if (isPhoneLayout())
            cols = cols * 2;

        return cols;
    }

    /**
     * Looks up every view, resets the recommendation and tag holders, and prepares a fresh
     * LoadDetailTask and wallpapers list. loadDetail and onActivityCreated call it, so each reload
     * starts from empty containers.
     */
    private void bindViews() {
        loadMoreLayout = (LinearLayout) getView().findViewById(R.id.loadMoreBackground);
        loadMoreProgress = (ProgressBar) getView().findViewById(R.id.loadingProgress2);
        downloadingLayout = (LinearLayout) getView().findViewById(R.id.downloadingProgressLayout);
        downloadProgress = (DeterminateCircleProgress) getView().findViewById(R.id.downloadingProgress);
        progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgress);
        backButton = (Button) getView().findViewById(R.id.back);
        shareButton = (Button) getView().findViewById(R.id.detailShare);
        favoriteButton = (Button) getView().findViewById(R.id.detailFavorite);
        detailImageView = (ImageView) getView().findViewById(R.id.detailImage);
        detailInfoLayout = (RelativeLayout) getView().findViewById(R.id.detailInfoLayout);
        titleView = (TextView) getView().findViewById(R.id.wallpaperName);
        authorView = (TextView) getView().findViewById(R.id.wallpaperLicense);
        dateView = (TextView) getView().findViewById(R.id.wallpaperSize);
        infoLayout = (LinearLayout) getView().findViewById(R.id.licenseLayout);

        ccIcon = (ImageView) getView().findViewById(R.id.cc);
        ccSaIcon = (ImageView) getView().findViewById(R.id.cc_sa);
        downloadIcon = (ImageView) getView().findViewById(R.id.publicdomain);

        authorNameView = (TextView) getView().findViewById(R.id.wallpaperAuthorName);
        authorLinkView = (TextView) getView().findViewById(R.id.wallpaperAuthorLink);

        mTagsLayout = (RelativeLayout) getView().findViewById(R.id.recommendTotalLayout);
        bottomLayout = (LinearLayout) getView().findViewById(R.id.recommendListLayout);
        mPanelRows = new LinearLayout[2];

        for (int i = 0; i < 2; i++) {
            // Row views are found by name, so the layout must define recommendLayout1 and
            // recommendLayout2.
            mPanelRows[i] = (LinearLayout) getView().findViewById(getResources().getIdentifier("recommendLayout" + (i + 1), "id", getActivity().getPackageName()));
        }

        recommendItems = new ArrayList<WallpaperItem2.RecommendItem>();
        recommendImages = new ImageView[8];

        // The tile and overlay arrays start with null slots; createRecommendLayout fills them.
        for (int i = 0; i < 8; i++) {
            recommendImages[i] = null;
        }

        filterIcons = new ImageView[8];

        for (int i = 0; i < 8; i++) {
            filterIcons[i] = null;
        }

        detailLayout = (RelativeLayout) getView().findViewById(R.id.tagTitleLayout);
        modeLayout = (LinearLayout) getView().findViewById(R.id.tagListLayout);
        mRowLayouts = new LinearLayout[3];

        for (int i = 0; i < 3; i++) {
            mRowLayouts[i] = (LinearLayout) getView().findViewById(getResources().getIdentifier("tagLayout" + (i + 1), "id", getActivity().getPackageName()));
        }

        tagItems = new ArrayList<WallpaperItem2.RelatedWallpaper>();
        setWallpaperButton = (Button) getView().findViewById(R.id.detailSetWallpaper);
        setContactsButton = (Button) getView().findViewById(R.id.detailSetContacts);
        saveWallpaperButton = (Button) getView().findViewById(R.id.detailSaveWallpaper);
        setWallpaperIcon1 = (ImageView) getView().findViewById(R.id.setwallpaperIcon1);
        setWallpaperIcon2 = (ImageView) getView().findViewById(R.id.setwallpaperIcon2);
        setWallpaperIcon3 = (ImageView) getView().findViewById(R.id.setwallpaperIcon3);
        scrollView = (SlowScrollView) getView().findViewById(R.id.detailScrollView);
        this.fullImage = (ImageView) getView().findViewById(R.id.detailSolidImage);

        // The favourite button is hidden first and shown here only for a page that is not a 'more'
        // page; showSolidColor and onPostExecute also show it once the page has an id.
        favoriteButton.setVisibility(View.GONE);

        if (getArguments() != null && getArguments().getInt("more", 0) != 1) {
            detailId = getTagDetailId();
            updateFavoriteButton();
            favoriteButton.setVisibility(View.VISIBLE);
        }

        // Any running detail task is cancelled before a new one replaces it, because an AsyncTask
        // instance can run only once.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadDetailTask();

        // A new empty list replaces the old record, so nothing reads the previous wallpaper until
        // the new task finishes.
        if (wallpapers != null) {
            wallpapers.clear();
            wallpapers = null;
        }

        wallpapers = new ArrayList<WallpaperItem2>();

        // The parser survives rebuilds and is created only on the first call.
        if (cacheHelper == null)
            cacheHelper = new WallpaperListParser();
    }

    /**
     * This removes whatever detailId bindViews last set from the favourites.
     */
    private void removeFromFavorites() {
        AppUtil.removeFavorite(getActivity()
                .getApplicationContext(), detailId);
    }

	/**
	 * Debug dump of the loaded record; it needs element 0 of wallpapers and non-null category, tag
	 * and colour lists.
	 */
	private void logWallpaperInfo() {
		DeviceUtils.logDebug("wallpaperapp", "id : " + wallpapers.get(0).getId());
		DeviceUtils.logDebug("wallpaperapp", "thumbnail : " + wallpapers.get(0).getThumbnailUrl());
		DeviceUtils.logDebug("wallpaperapp", "title : " + wallpapers.get(0).getTitle());
		DeviceUtils.logDebug("wallpaperapp", "license : " + wallpapers.get(0).getLicense() + " / " + wallpapers.get(0).getLicenseUrl());
		DeviceUtils.logDebug("wallpaperapp", "author : " + wallpapers.get(0).getAuthor() + " / " + wallpapers.get(0).getAuthorLink() + " / " + wallpapers.get(0).getAuthorBlog() + " / " + wallpapers.get(0).getAuthorSite() + " / " + wallpapers.get(0).getAuthorEmail());
		DeviceUtils.logDebug("wallpaperapp", "count - used " + wallpapers.get(0).getUsedCount() + " saved " + wallpapers.get(0).getDownloadCount() + " shared " + wallpapers.get(0).getSharedCount());
		DeviceUtils.logDebug("wallpaperapp", "createdate : " + wallpapers.get(0).getRegDate());
		DeviceUtils.logDebug("wallpaperapp", "modifytime : " + wallpapers.get(0).getModifyTime());
		DeviceUtils.logDebug("wallpaperapp", "image size : " + wallpapers.get(0).getWidth() + " / " + wallpapers.get(0).getHeight());
		DeviceUtils.logDebug("wallpaperapp", "filesize : " + wallpapers.get(0).getFileSize());
		DeviceUtils.logDebug("wallpaperapp", "imageurl : " + wallpapers.get(0).getImageUrl());
		DeviceUtils.logDebug("wallpaperapp", "image1280 : " + wallpapers.get(0).getUrlHd());
		DeviceUtils.logDebug("wallpaperapp", "image1920 : " + wallpapers.get(0).getUrlFhd());
		DeviceUtils.logDebug("wallpaperapp", "image2560 : " + wallpapers.get(0).getUrlQhd());
		DeviceUtils.logDebug("wallpaperapp", "image3840 : " + wallpapers.get(0).getUrl4k());
		ArrayList<WallpaperItem2.RelatedWallpaper> categoryIdData = wallpapers.get(0).getCategoryItems();
		ArrayList<WallpaperItem2.RelatedWallpaper> tagIdData = wallpapers.get(0).getTagItems();
		ArrayList<WallpaperItem2.RelatedWallpaper> colorIdData = wallpapers.get(0).getColorItems();
		for (int i = 0; i < categoryIdData.size(); i++) {
			DeviceUtils.logDebug("wallpaperapp", "categoryIdData : " + categoryIdData.get(i).getId() + " / " + categoryIdData.get(i).getName());
		}
		for (int i = 0; i < tagIdData.size(); i++) {
			DeviceUtils.logDebug("wallpaperapp", "tagIdData : " + tagIdData.get(i).getId() + " / " + tagIdData.get(i).getName());
		}
		for (int i = 0; i < colorIdData.size(); i++) {
			DeviceUtils.logDebug("wallpaperapp", "colorIdData : " + colorIdData.get(i).getId() + " / " + colorIdData.get(i).getName());
		}
	}

	/**
	 * Logs each favourite id, or shows a toast when AppUtil returns no list.
	 */
	private void logFavorites() {
		ArrayList favoriteList = AppUtil.getFavorites(getActivity().getApplicationContext());
		if (favoriteList == null) {
			DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), "Favorite \ubaa9\ub85d \uc870\ud68c \uc2e4\ud328");
		} else {
			for (int i = 0; i < favoriteList.size(); i++) {
				DeviceUtils.logInfo("wallpaperapp", "id : " + ((WallpaperItem) favoriteList.get(i)).getId());
			}
		}
	}

	/**
	 * Starts the square select-mode preview once the record and preview are in place. With the
	 * filter view enabled on a DeviceUtils.isLegacyDevice device it passes the bitmap shown in
	 * detailImageView to loadSelectModeImage; otherwise there is no square preview, so it fetches
	 * the recommendation images and marks the preview done.
	 */
	final void processGpuPreview() {
		DeviceUtils.logDebug("wallpaperapp", "processGPUImagePreview");
		// Returns while another run holds canPreview false or the preview is already done.
		if (!canPreview) return;
		if (dataLoaded3) return;
		boolean legacyDevice = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());
		if (AppConfig.enablePreviewFilterView && legacyDevice) {
			if (getView() == null) return;
			if (bBreak) return;
			if (wallpapers != null && wallpapers.size() != 0) {
				// The record must have been handled before the preview can be built.
				if (!dataLoaded2) return;
				// A previous filter run is interrupted before another starts.
				if (workerThread != null) {
					workerThread.interrupt();
					workerThread = null;
				}
				// A solid colour page has nothing to filter, so it is marked done.
				if (isCanceled) {
					dataLoaded3 = true;
					DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded3");
					return;
				}
				if (!dataReady) return;

				// Both branches take the bitmap currently shown in detailImageView; cachedPath
				// decides only which log line is written.
				if (cachedPath != null) {
					if (getArguments() != null) {
						DeviceUtils.logDebug("wallpaperapp", "GPU \ud504\ub9ac\ubdf0 \uc0dd\uc131 - \uce90\uc2dc\uc9c0\ub9cc wallpaperImage \uc0ac\uc6a9 : " + getArguments().getInt("index", 0));
					} else {
						DeviceUtils.logDebug("wallpaperapp", "GPU \ud504\ub9ac\ubdf0 \uc0dd\uc131 - \uce90\uc2dc\uc9c0\ub9cc wallpaperImage \uc0ac\uc6a9");
					}
					try {
						// A drawable that is not a BitmapDrawable makes this cast throw; the
						// Exception clause catches and logs it, leaving dataLoaded3 false so a
						// later call can try again.
						BitmapDrawable bitmapDrawable = (BitmapDrawable) detailImageView.getDrawable();
						if (bitmapDrawable == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp1-12");
							return;
						}
						Bitmap bitmap = bitmapDrawable.getBitmap();
						if (bitmap == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp1-2");
							return;
						}
						loadSelectModeImage(bitmap, null);
					} catch (OutOfMemoryError e) {
						((WallpaperDetailNormalPagerActivity) getActivity()).handleOutOfMemory();
						DeviceUtils.logInfo("wallpaperapp", "err xxp1-3");
						e.printStackTrace();
					} catch (Exception e) {
						DeviceUtils.logInfo("wallpaperapp", "err xxp1-4");
						e.printStackTrace();
					}
				} else {
					DeviceUtils.logDebug("wallpaperapp", "GPU \ud504\ub9ac\ubdf0 \uc0dd\uc131 - wallpaperImage \uc0ac\uc6a9");
					try {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) detailImageView.getDrawable();
						if (bitmapDrawable == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp2-12");
							return;
						}
						Bitmap bitmap = bitmapDrawable.getBitmap();
						if (bitmap == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp2-2");
							return;
						}
						loadSelectModeImage(bitmap, null);
					} catch (OutOfMemoryError e) {
						((WallpaperDetailNormalPagerActivity) getActivity()).handleOutOfMemory();
						DeviceUtils.logInfo("wallpaperapp", "err xxp1-3");
						e.printStackTrace();
					} catch (Exception e) {
						DeviceUtils.logInfo("wallpaperapp", "err xxp2-4");
						e.printStackTrace();
					}
				}
			}
			return;
		}

		// no GPU preview on this device: load the recommendations instead
		if (!recommendImagesLoaded) {
			downloadRecommendImages();
		}
		// canPreview and dataLoaded3 are set so the menu check in processBottomMenuEvent treats
		// the page as ready without a square preview.
		canPreview = true;
		dataLoaded3 = true;
	}

	/**
	 * Rebuilds the page and starts loading. A 'more' page without new items fetches its list
	 * first; a '#' id becomes a solid colour page at once; any other id resets the progress flags,
	 * sizes the image view and runs LoadDetailTask.
	 */
	private void loadDetail() {
		if (getView() == null) {
			hideLoading();
			return;
		}

		ensureLoadingDialog();
		bindViews();
		bindClickListeners();

		View view = getView();
		if (view != null) {
			// Clears the background and the shown image so the previous wallpaper does not linger
			// during the reload.
			view.setBackgroundColor(0);
			detailImageView.setImageResource(android.R.color.transparent);
		}
		// After MoreListTask succeeds it rewrites 'more' to 0 and sets hasNewItems, so the
		// loadDetail it triggers takes the else branch.
		if (getArguments().getInt("more", 0) == 1 && !hasNewItems) {
			runLoadMore();
		} else {
			// Every progress flag is reset so the resume and menu logic see a page that has not
			// loaded.
			dataLoaded2 = false;
			dataReady = false;
			canPreview = true;
			dataLoaded3 = false;
			recommendImagesLoaded = false;
			cacheFlag = false;
			isRequestPending = false;
			isError = false;

			detailId = getTagDetailId();
			// Without an id there is nothing to show, so the activity closes.
			if (detailId == null) {
				DeviceUtils.logDebug("wallpaperapp", "detailWallpaperID is null");
				hideLoading();
				finishActivity();
			} else {
				// an id containing '#' is a solid colour code
				if (detailId.contains("#")) {
					// Solid colour pages cannot be pulled to refresh and need no network.
					getRefreshLayout().setEnabled(false);
					isFirstLoad = true;
					isCanceled = true;

					showSolidColor();
					hideLoading();
				}
				else {
					getRefreshLayout().setEnabled(true);
					isFirstLoad = false;
					// Pull to refresh is also off when the detail pager is disabled or the device
					// does not support blur; isFirstLoad then makes isIdle false.
					if (AppConfig.enableDetailPager == 0 || !DeviceUtils.supportsBlur((Context) activity)) {
						getRefreshLayout().setEnabled(false);
						isFirstLoad = true;
					}
					isCanceled = false;
					// Sizes the image view from the tag_width and tag_height arguments before any
					// data arrives.
					updateImageLayout(true);
					DeviceUtils.logDebug("wallpaperapp", "Fragment - detailWallpaperID : " + detailId);
					// The task runs only for the visible page or one marked resumed; isPageResumed
					// starts true and is set again here after execute.
					if (isCurrentPage() || isPageResumed) {
						loadTask.execute(new String[0]);
						isPageResumed = true;
					}
				}
			}
		}
	}

	/**
	 * Runs onPagePauseCore and loadDetail together on the UI thread, so a refresh cancels the old
	 * tasks before starting new ones.
	 */
	private void reloadOnUiThread() {
		if (getView() == null) {
			hideLoading();
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPagePauseCore();
				loadDetail();
			}
		});
	}

	/**
	 * Attaches the click and touch listeners; an empty listener on backLayout makes that area
	 * clickable, so taps on it do not reach the views beneath.
	 */
	private void bindClickListeners() {
		(getView().findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// One listener serves the top and bottom buttons: back closes, favourite toggles, and
		// every other id goes to processBottomMenuEvent.
		View.OnClickListener bottomMenuClick = new View.OnClickListener() {
			public void onClick(View view) {
				if (view.getId() == R.id.back) {
					finishActivity();
				} else {
					if (view.getId() == R.id.detailFavorite) {
						// The state flips first, so toggleSaved(true) adds and toggleSaved(false)
						// removes.
						if (isFavorite) {
							isFavorite = false;
						} else {
							isFavorite = true;
						}
						toggleSaved(isFavorite);
					} else {
						processBottomMenuEvent(view.getId());
					}
				}
			}
		};


		backButton.setOnClickListener(bottomMenuClick);
		shareButton.setOnClickListener(bottomMenuClick);
		favoriteButton.setOnClickListener(bottomMenuClick);

		setWallpaperButton.setOnClickListener(bottomMenuClick);
		setContactsButton.setOnClickListener(bottomMenuClick);

		saveWallpaperButton.setOnClickListener(bottomMenuClick);

		View setwallpaperImage1 = getView().findViewById(R.id.setwallpaperImage1);
		setwallpaperImage1.setOnClickListener(bottomMenuClick);
		// Tints the icon while pressed: action 0 is ACTION_DOWN, and 1 (ACTION_UP) or 3
		// (ACTION_CANCEL) clears the tint. Returning false leaves the event to the click listener.
		setwallpaperImage1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				DeviceUtils.logDebug("wallpaperapp", "asdafasdfsdfdsf");
				ImageView imageView = (ImageView) view;
				if (imageView.getDrawable() == null) {
					return false;
				}
				DeviceUtils.logDebug("wallpaperapp", "asdafasdfsdfdsf2");
				if (motionEvent.getAction() == 0) {
					imageView.getDrawable().setColorFilter(-8978432, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
					return false;
				}
				if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
					return false;
				}
				imageView.getDrawable().clearColorFilter();
				imageView.invalidate();
				return false;
			}
		});
		View setwallpaperImage2 = getView().findViewById(R.id.setwallpaperImage2);
		setwallpaperImage2.setOnClickListener(bottomMenuClick);
		setwallpaperImage2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ImageView imageView = (ImageView) view;
				if (imageView.getDrawable() == null) {
					return false;
				}
				if (motionEvent.getAction() == 0) {
					imageView.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
					return false;
				}
				if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
					return false;
				}
				imageView.getDrawable().clearColorFilter();
				imageView.invalidate();
				return false;
			}
		});
		View setwallpaperImage3 = getView().findViewById(R.id.setwallpaperImage3);
		setwallpaperImage3.setOnClickListener(bottomMenuClick);
		setwallpaperImage3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ImageView imageView = (ImageView) view;
				if (imageView.getDrawable() == null) {
					return false;
				}
				if (motionEvent.getAction() == 0) {
					imageView.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
					return false;
				}
				if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
					return false;
				}
				imageView.getDrawable().clearColorFilter();
				imageView.invalidate();
				return false;
			}
		});

		scrollView.setOverScrollMode(SlowScrollView.OVER_SCROLL_NEVER);
		// Scroll position drives the top bar; negative overscroll values are ignored.
		scrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(SlowScrollView ms, int t, int y, int oldt, int oldy) {
				if (y >= 0) updateTopBar(false, y);
			}
		});
		// Starts with the transparent bar.
		updateTopBar(true, 0);

		// With canOpenAd off none of the image or info click listeners are attached.
		if (canOpenAd) {
			// Empty listeners make the info area and filter panel absorb taps.
			getView().findViewById(R.id.detailInfoLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { }
			});
			getView().findViewById(R.id.detailSelectModeNormalFilter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { }
			});
			fullImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The solid colour view opens the photo screen only on a solid colour page.
					if (!isCanceled) {
						return;
					}
					// Resource 4 opens the photo screen after the storage permission check.
					requestActionWithPermission(4, 0);
				}
			});
			detailImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preview opens the photo screen only when the page is idle, has not
					// failed and is fully loaded; a solid colour page uses fullImage instead.
					// Otherwise a toast says to wait or that the network is down.
					if (isCanceled) {
						return;
					}
					if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
						return;
					}
					if (progressBar.getVisibility() == View.VISIBLE) {
						return;
					}
					if (bFailedLoad) {
						return;
					}
					if (dataLoaded2 && dataReady && canPreview) {
						requestActionWithPermission(4, 0);
						return;
					}

					if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
						DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
					} else {
						DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
					}
				}
			});
		}
	}

	/**
	 * Fetches the next list page for a 'more' page. It returns when new items already arrived, the
	 * list is exhausted or a fetch is running; offline it reports failure at once.
	 */
	private void runLoadMore() {
		DeviceUtils.logDebug("wallpaperapp", "runLoadMore");
		if (hasNewItems) {
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p1");
			hideLoading();
			return;
		}
		if (!isNoMore) {
			if (taskRunning) {
				DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p3");
				return;
			}
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p11");
			taskRunning = true;

			if (imageCache == null) {
				imageCache = new WallpaperListParser();
			}

			// The page's index argument is the start offset, so index 36 with 18 per page requests
			// items 36 to 53.
			loadedCount = getArguments().getInt("index", 0);
			itemsPerPage = 18;
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-startCount:" + loadedCount);

			if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p12");
				// Any older task is cancelled before a new one replaces it.
				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
					downloadTask = new MoreListTask();
				} else {
					downloadTask = new MoreListTask();
				}
				downloadTask.execute(new String[0]);
				return;
			}
			// Offline, taskRunning is released so a later call can retry.
			DeviceUtils.logInfo("wallpaperapp", "runLoadMore-p13");
			taskRunning = false;
			hideLoading();
			DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
			onLoadMoreFailed();
		} else {
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p2");
			hideLoading();
		}
	}



	/**
	 * Shows the filter panel and the touch layer behind it; from API 22 (LOLLIPOP_MR1) each fades
	 * in over 300 ms, below that they appear at once.
	 */
	private void showFilterPanel() {
		ViewGroup detailInfoLayout = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			detailInfoLayout.setAlpha(0f);
			detailInfoLayout.animate().alpha(1.0f).setDuration(300);
		}
		detailInfoLayout.setVisibility(View.VISIBLE);

		ViewGroup detailSelectModeNormalFilterBlackTouch = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			detailSelectModeNormalFilterBlackTouch.setAlpha(0f);
			detailSelectModeNormalFilterBlackTouch.animate().alpha(1.0f).setDuration(300);
		}
		detailSelectModeNormalFilterBlackTouch.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows only the touch layer, which covers the page while a direct action runs. It is hidden
	 * again by hideFilterViews, which the result handlers and the layer's own click listener call.
	 */
	private void showBlackTouch() {
		ViewGroup detailSelectModeNormalFilterBlackTouch = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			detailSelectModeNormalFilterBlackTouch.setAlpha(0f);
			detailSelectModeNormalFilterBlackTouch.animate().alpha(1.0f).setDuration(300);
		}
		detailSelectModeNormalFilterBlackTouch.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the page into a plain colour: the scroll view is hidden and fullImage takes detailId
	 * as its background. Color.parseColor throws IllegalArgumentException for a string it cannot
	 * parse, so the id must be a colour such as #FF8800.
	 */
	private void showSolidColor() {
		scrollView.setVisibility(View.GONE);

		updateFavoriteButton();
		favoriteButton.setVisibility(View.VISIBLE);

		fullImage.setBackgroundColor(Color.parseColor(detailId));

		DeviceUtils.logInfo("wallpaperapp", "\ub2e8\uc0c9\ubaa8\ub4dc - " + detailId);
		dataLoaded2 = true;
		DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded");
		dataReady = true;
		DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded25Image");
		canPreview = true;
		dataLoaded3 = true;
		DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded3");
		// Setting recommendImagesLoaded here keeps processGpuPreview from loading recommendations
		// for a solid colour, and the other flags make every load guard treat the page as loaded.
		recommendImagesLoaded = true;
	}

	/**
	 * Runs after MoreListTask has rewritten the arguments, reloading the page as a normal
	 * wallpaper page.
	 */
	private void successLoadMore() {
		DeviceUtils.logDebug("wallpaperapp", "successLoadMore");
		loadDetail();
	}

	/**
	 * The thread only posts back to the UI thread through reloadOnUiThread.
	 */
	private void startLoadThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				reloadOnUiThread();
			}
		}).start();
	}

	private boolean isPhoneLayout() {
		return !DeviceUtils.isTabletLayout(getActivity().getApplicationContext());
	}

	/**
	 * Builds the loading dialog once. requestWindowFeature must come before setContentView, as the
	 * platform requires. Cancelling with back closes the whole activity, while outside touches are
	 * ignored.
	 */
	private void ensureLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this.activity);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					finishActivity();
				}
			});
		}
	}

    /**
     * Rebuilds the recommendation tiles for recommendItems: clears the old tiles and overlays,
     * computes the box size from the screen, creates a tile with a heart overlay for each of
     * getTileCount slots, places them in one or two rows and marks favourites.
     */
    final void createRecommendLayout() {
        if (getView() == null)
            return;

        DeviceUtils.logDebug("solrezo", "createRecommendlistLayout");

        if (isCanceled) {
            return;
        }

        // An empty list hides the section, but the rows are still cleared below.
        if (recommendItems.size() == 0) {
            mTagsLayout.setVisibility(View.GONE);
        } else {
            mTagsLayout.setVisibility(View.VISIBLE);
        }

        // Old tiles lose their images and are dropped from the array before new ones are built.
        if (recommendImages != null) {
            for (int i = 0; i < 8; i++) {
                if (recommendImages[i] != null) {
                    recommendImages[i].setImageBitmap(null);
                    recommendImages[i].setImageResource(android.R.color.transparent);
                    recommendImages[i].setImageDrawable(null);
                    recommendImages[i].destroyDrawingCache();
                    recommendImages[i] = null;
                }
            }
        }

        // Clearing recommendImagesLoaded lets downloadRecommendImages run again for the tiles built
        // below.
        recommendImagesLoaded = false;

        if (filterIcons != null) {
            for (int i = 0; i < 8; i++) {
                if (filterIcons[i] != null) {
                    filterIcons[i].setImageBitmap(null);
                    filterIcons[i].setImageResource(android.R.color.transparent);
                    filterIcons[i].setImageDrawable(null);
                    filterIcons[i].destroyDrawingCache();
                    filterIcons[i] = null;
                }
            }
        }

        ViewRecycler.recycle(mPanelRows[0]);
        ViewRecycler.recycle(mPanelRows[1]);

        mPanelRows[0].removeAllViews();
        mPanelRows[1].removeAllViews();

        // Box width uses the per-row column count, while the loop runs for getTileCount tiles,
        // which on a phone is two rows' worth.
        int numColumn = getColumnCount();
        int cntRecommendTag = getTileCount();

        // The second row is shown only on a phone layout, matching where tiles are placed below.
        if (isPhoneLayout()) {
            mPanelRows[1].setVisibility(View.VISIBLE);
        } else {
            mPanelRows[1].setVisibility(View.GONE);
        }

        Resources r = getResources();

        float left_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                r.getDisplayMetrics());
        float column_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                r.getDisplayMetrics());
        float between_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                r.getDisplayMetrics());
        float right_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                r.getDisplayMetrics());
        Context context = getActivity().getApplicationContext();
        Point size = DeviceUtils.getRealDisplaySize(context);
        // Width left for tiles after 15+5+5+15 dp of margins. On a 1080 px wide screen at density
        // 3 that is 1080 - 120 = 960 px, giving 320 px boxes for 3 columns and a height of 320 *
        // 1.77 = 566 px.
        int widthPixels = size.x - (int) (left_margin + column_margin + between_margin + right_margin);
        int box_width = widthPixels / numColumn;
        // Tile height is width times 1.77, times 1 on a low-end device, and times 4 in landscape,
        // which overrides the low-end value.
        double imageHeightRatio = 1.77;
        boolean lowEndDevice = DeviceUtils.isLowEndDevice(getActivity().getApplicationContext());
        if (lowEndDevice) {
            imageHeightRatio = 1;
        }
        if (isLandscape) {
            imageHeightRatio = 4;
        }

        for (int i = 0; i < cntRecommendTag; i++) {

            ImageView btn = new ImageView(getActivity());
            double height = box_width * imageHeightRatio;
            LinearLayout.LayoutParams lLayoutParam = new LinearLayout.LayoutParams(box_width,
                    (int) height);
            btn.setLayoutParams(lLayoutParam);

            if (deviceType.equals("qhd_device")) {
                btn.setLayoutParams(new LinearLayout.LayoutParams(box_width,
                        (int) height));
            }
            btn.setLayoutParams((LinearLayout.LayoutParams) btn.getLayoutParams());

            btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
            btn.setBackgroundColor(0xFF666666);
            // The index is captured for the click listener, which reads recommendItems at that
            // position.
            final int TAG_ID = i;

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the recommended wallpaper in a new pager: this page and all others are
                    // paused first, and the application's wallpaper list is replaced by a one-item
                    // list built from the tile's id and size.
                    System.gc();
                    onPagePause();
                    ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();

                    if (AppConfig.enableDetailPager != 0 && DeviceUtils.supportsBlur(activity)) {
                        Intent gotoDetail = new Intent(activity,
                                WallpaperDetailNormalPagerActivity.class);

                        gotoDetail.putExtra("position", 0);
                        gotoDetail.putExtra("more", 0);
                        gotoDetail.putExtra("tag_detail_id", recommendItems.get(TAG_ID).getId());
                        gotoDetail.putExtra("tag_width", recommendItems.get(TAG_ID).getWidth());
                        gotoDetail.putExtra("tag_height", recommendItems.get(TAG_ID).getHeight());

                        WallpaperApplication wallpaperApplication = (WallpaperApplication)
                                getActivity().getApplication();
                        int size = recommendItems.size();
                        ArrayList<WallpaperItem2> tempList = new ArrayList<WallpaperItem2>();
                        WallpaperItem2.RecommendItem item = recommendItems.get(TAG_ID);
                        WallpaperItem2 wallpaperItem = new WallpaperItem2();
                        wallpaperItem.setId(item.getId());
                        wallpaperItem.setWidth(item.getWidth());
                        wallpaperItem.setHeight(item.getHeight());
                        tempList.add(wallpaperItem);
                        wallpaperApplication.setWallpaperList(tempList);

                        // On phones that are not low-end the tile bitmap is sent as JPEG quality
                        // 85 so the new page can show it before its data loads; it is attached
                        // only under 200 * 1024 = 204800 bytes. LoadDetailTask.onPreExecute reads
                        // it back as bitmapbytes, and any failure here just starts the screen
                        // without it.
                        if (!DeviceUtils.isLowEndDevice(activity.getApplicationContext()) && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                            try {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) v).getDrawable();

                                Bitmap b = bitmapDrawable.getBitmap();

                                if (b != null) {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    b.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                                    byte[] Bitmapbyte = bos.toByteArray();

                                    // Only small thumbnails are passed along with the intent.
                                    if (Bitmapbyte != null && Bitmapbyte.length < 200 * 1024) {
                                        gotoDetail.putExtra("bitmapbytes", Bitmapbyte);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        getActivity().startActivity(gotoDetail);
                        getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

                    } else {

                        Intent gotoDetail = new Intent(activity,
                                WallpaperDetailNormalPagerActivity.class);

                        gotoDetail.putExtra("position", 0);
                        gotoDetail.putExtra("more", 0);
                        gotoDetail.putExtra("tag_detail_id", recommendItems.get(TAG_ID).getId());
                        gotoDetail.putExtra("tag_width", recommendItems.get(TAG_ID).getWidth());
                        gotoDetail.putExtra("tag_height", recommendItems.get(TAG_ID).getHeight());

                        WallpaperApplication wallpaperApplication = (WallpaperApplication)
                                getActivity().getApplication();
                        ArrayList<WallpaperItem2> tempList = new ArrayList<WallpaperItem2>();
                        WallpaperItem2.RecommendItem item = recommendItems.get(TAG_ID);
                        WallpaperItem2 wallpaperItem = new WallpaperItem2();
                        wallpaperItem.setId(item.getId());
                        wallpaperItem.setWidth(item.getWidth());
                        wallpaperItem.setHeight(item.getHeight());
                        tempList.add(wallpaperItem);
                        wallpaperApplication.setWallpaperList(tempList);

                        if (!DeviceUtils.isLowEndDevice(activity.getApplicationContext()) && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                            try {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) v).getDrawable();

                                Bitmap b = bitmapDrawable.getBitmap();

                                if (b != null) {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    b.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                                    byte[] Bitmapbyte = bos.toByteArray();

                                    if (Bitmapbyte != null && Bitmapbyte.length < 200 * 1024) {
                                        gotoDetail.putExtra("bitmapbytes", Bitmapbyte);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        getActivity().startActivity(gotoDetail);
                        getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }
                }
            });

            // Press feedback as on the top buttons; returning false keeps the click listener
            // working.
            btn.setOnTouchListener((new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;

                    if (view.getDrawable() == null) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }

                    return false;
                }
            }));


            // Each tile sits in a RelativeLayout so the heart can overlay it, inside a
            // LinearLayout box of the same size with a right margin.
            LinearLayout recommendLayoutEach = new LinearLayout(getActivity());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(box_width,
                    (int) height);
            if (deviceType.equals("qhd_device")) {
                llp = new LinearLayout.LayoutParams(box_width,
                        (int) height);
            }

            llp.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);

            recommendLayoutEach.setLayoutParams(llp);

            RelativeLayout recommendLayoutForReal = new RelativeLayout(getActivity());

            RelativeLayout.LayoutParams rplp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


            recommendImages[i] = btn;

            recommendLayoutForReal.addView(btn);

            // Heart overlay, 20 dp square, pinned to the top right corner with 5 dp margins.
            ImageView filterMask = new ImageView(getActivity());

            float filter_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    r.getDisplayMetrics());
            float filter_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    r.getDisplayMetrics());
            float filter_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    r.getDisplayMetrics());

            filterMask.setLayoutParams(new RelativeLayout.LayoutParams((int) filter_width, (int) filter_height));
            RelativeLayout.LayoutParams tempLp = (RelativeLayout.LayoutParams) filterMask.getLayoutParams();

            tempLp.topMargin = tempLp.rightMargin = (int) filter_margin;
            tempLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            filterMask.setLayoutParams(tempLp);
            filterMask.setScaleType(ImageView.ScaleType.CENTER_CROP);
            filterMask.setBackgroundResource(R.drawable.heart);
            // The heart overlay starts hidden. updateFavoriteMarks runs only after every tile
            // exists.
            filterMask.setVisibility(View.GONE);
            filterIcons[i] = filterMask;

            recommendLayoutForReal.addView(filterMask);

            recommendLayoutEach.addView(recommendLayoutForReal, rplp);

            // On a phone, the first numColumn tiles fill the top row and the rest go to the second
            // row. For example, 3 columns and 6 tiles gives 0-2 above and 3-5 below. On a tablet, every
            // tile goes to the top row, whose sibling was hidden above.
            if (isPhoneLayout()) {
                if (i < numColumn) {
                    mPanelRows[0].addView(recommendLayoutEach);
                } else {
                    mPanelRows[1].addView(recommendLayoutEach);
                }
            } else {
                mPanelRows[0].addView(recommendLayoutEach);
            }
        }

        // Heart overlays are updated now that every slot exists.
        updateFavoriteMarks();

        // Tile images are fetched here only if isAdLoaded; otherwise a later
        // downloadRecommendImages call fills them.
        if(isAdLoaded)
            downloadRecommendImages();
    }

    /**
     * Colours the refresh spinner and routes a pull to startLoadThread, which reloads the page.
     */
    private void setupRefreshLayout() {
        SwipeRefreshLayout sr = (SwipeRefreshLayout) getView()
                .findViewById(R.id.swiperefresh);

        sr.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary));

        refreshLayout = sr;

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startLoadThread();
            }
        });
    }

    /**
     * Builds tag buttons from tagItems in up to three rows. Each row takes 3 tags, 4 when the
     * locale language is ko, plus 2 on a tablet layout; the third row takes every remaining tag. A
     * Korean tablet thus puts tags 0 to 5 in row one, 6 to 11 in row two and the rest in row
     * three.
     */
    private void populateTags() {
        if (getView() == null)
            return;

        // With no tags the tag header and section are hidden.
        if (tagItems.size() == 0) {
            this.getView().findViewById(R.id.tagPre).setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            return;
        }

        ViewRecycler.recycle(mRowLayouts[0]);
        ViewRecycler.recycle(mRowLayouts[1]);
        ViewRecycler.recycle(mRowLayouts[2]);

        for (int i = 0; i < tagItems.size(); i++) {

            TextView view = new TextView(activity);

            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(R.dimen.tagbox_height)));
            ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = (int) getResources()
                    .getDimension(R.dimen.tagbox_top_margin);
            ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin = (int) getResources()
                    .getDimension(R.dimen.tagbox_margin);
            ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = (int) getResources()
                    .getDimension(R.dimen.tagbox_bottom_margin);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF666666);

            view.setBackgroundResource(R.drawable.btn_tag_selector);

            view.setText(tagItems.get(i).getName());
            int numColumn = 3;

            boolean koreaFlag = getActivity().getApplicationContext().getResources().getConfiguration().locale.getLanguage().equals("ko");
            if (koreaFlag) {
                numColumn = 4;
            }

            if (DeviceUtils.isTabletLayout(activity)) {
                numColumn = numColumn + 2;
            }

            if (i < numColumn) {

                mRowLayouts[0].addView(view);

            } else if (i >= numColumn && i < numColumn * 2) {
                mRowLayouts[1].addView(view);

            } else {
                mRowLayouts[2].addView(view);
            }

            // Each tag opens a search by its id, name and type.
            bindTagLink(view, tagItems.get(i).getId(), tagItems.get(i).getName(),
                    tagItems.get(i).getTagType());
        }
    }

    /**
     * Loads tile images with Glide for the first getTileCount slots, choosing the URL by device
     * tier: low-end devices take the small SD or small image, others the SD, HD, full HD or QHD
     * one. Images skip the memory cache and keep the transformed result on disk.
     */
    private void downloadRecommendImages() {
        if (getView() == null)
            return;

        DeviceUtils.logDebug("solrezo", "downloadRecommendImage");

        if (isCanceled) {
            return;
        }

        // recommendImagesLoaded is true once a download pass has finished, so this returns until the
        // flag is cleared.
        if (recommendImagesLoaded) {
            return;
        }

        if (recommendItems.size() == 0) {
            return;
        }

        // Old images are cleared first so tiles do not keep a previous picture while the new one
        // loads.
        if (recommendImages != null) {
            for (int i = 0; i < 8; i++) {
                if (recommendImages[i] != null) {
                    recommendImages[i].setImageBitmap(null);
                    recommendImages[i].setImageResource(android.R.color.transparent);
                    recommendImages[i].setImageDrawable(null);
                    recommendImages[i].destroyDrawingCache();
                }
            }
        }

        int numColumns = getTileCount();

        for (int i = 0; i < numColumns; i++) {
            // Slots not yet built by createRecommendLayout are skipped with a log line.
            if (WallpaperDetailFragment.this.recommendImages[i] == null) {
                DeviceUtils.logInfo("catpl", "recommendBtnBB[i] == null");
            } else {
                String recommend_url = null;

                boolean ultraLowResDevice = DeviceUtils.isLowEndDevice(getActivity().getApplicationContext());
                if (ultraLowResDevice) {

                    if (deviceType.equals("sd_device")) {
                        recommend_url = recommendItems.get(i).getSmallSdUrl();
                    } else {
                        recommend_url = recommendItems.get(i).getSmallUrl();
                    }
                } else {
                    if (deviceType.equals("sd_device")) {
                        recommend_url = recommendItems.get(i).getSdUrl();
                    } else if (deviceType.equals("hd_device")) {
                        recommend_url = recommendItems.get(i).getHdUrl();
                    } else if (deviceType.equals("fullhd_device")) {
                        recommend_url = recommendItems.get(i).getFullHdUrl();
                    } else {
                        recommend_url = recommendItems.get(i).getQhdUrl();
                    }
                }

                ImageView view = recommendImages[i];

                Glide
                        .with(activity)
                        .load(recommend_url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .priority(Priority.NORMAL)
                        .centerCrop()
                        .dontAnimate()
                        .into(view);
            }
        }

        // Marks the tiles as loaded. The guard at the top then skips further calls until
        // createRecommendLayout or resetDetailState clears recommendImagesLoaded.
        recommendImagesLoaded = true;
    }

    /**
     * Set a initial state.
     */
    public void resetDetailState() {
        // Interrupts any filter run, then clears the select-mode images, the GPU view, the preview
        // and the tiles, recycling the crop and filter bitmaps. bBreak is raised at the end so
        // callbacks still in flight stop; onPageShow or a reload in onPageResume lowers it.
        if (workerThread != null) {
            DeviceUtils.logDebug("solrezo", "qq-interrupt");
            workerThread.interrupt();
            workerThread = null;
        }

        this.canPreview = true;

        try {
            if (this.getView() != null) {
                ImageView previewImageView = (ImageView) this.getView().findViewById(
                        R.id.detail_selectmode_image1);

                previewImageView.setImageBitmap(null);
                previewImageView.setImageResource(android.R.color.transparent);
                previewImageView.setImageDrawable(null);
                previewImageView.destroyDrawingCache();

                ImageView resultImageView = (ImageView) this.getView().findViewById(
                        R.id.detail_selectmode_image2);

                resultImageView.setImageBitmap(null);
                resultImageView.setImageResource(android.R.color.transparent);
                resultImageView.setImageDrawable(null);
                resultImageView.destroyDrawingCache();

                // The GPU view is switched to the blank bitmap before the crop is recycled below.
                if (blurImageView != null) {
                    blurImageView.setImage(blankBitmap);
                }

                DeviceUtils.logDebug("solrezo", "ttt1");

                if (blurredBitmap != null) {
                    blurredBitmap.recycle();
                    blurredBitmap = null;
                }

                DeviceUtils.logDebug("solrezo", "ttt2");

                if (croppedBitmap != null) {
                    croppedBitmap.recycle();
                    croppedBitmap = null;
                }

                DeviceUtils.logDebug("solrezo", "ttt3");

                dataLoaded3 = false;
            }

            if (this.getView() != null) {

                detailImageView.setImageBitmap(null);
                detailImageView.setImageResource(android.R.color.transparent);
                detailImageView.setImageDrawable(null);
                detailImageView.destroyDrawingCache();

                dataLoaded2 = false;
                dataReady = false;
            }

            if (this.getView() != null) {
                if (recommendImages != null) {
                    for (int i = 0; i < 8; i++) {
                        if (recommendImages[i] != null) {
                            recommendImages[i].setImageBitmap(null);
                            recommendImages[i].setImageResource(android.R.color.transparent);
                            recommendImages[i].setImageDrawable(null);
                            recommendImages[i].destroyDrawingCache();
                        }
                    }
                }

                recommendImagesLoaded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.loadedUrls != null)
            this.loadedUrls.clear();

        if (this.wallpaperBitmap != null) {
            this.wallpaperBitmap.recycle();
            this.wallpaperBitmap = null;
        }

        if (detailImageView != null)
            detailImageView.setImageResource(R.drawable.thumb_empty);

        this.bBreak = true;
        this.dataLoaded2 = false;
        this.dataReady = false;
        this.canPreview = true;
        this.dataLoaded3 = false;
        recommendImagesLoaded = false;
        this.cacheFlag = false;

    }

    /**
     * Cancels running tasks and requests and releases resources.
     */
    public void releaseResources() {
        // Cancels both tasks, the Volley request and queue and the filter thread, and drops the
        // loading dialog. Unlike resetDetailState it keeps the images and load flags; onDestroy
        // calls both.
        if (getArguments() != null) {
            DeviceUtils.logInfo("solrezo", "qq-XXDestroy : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("solrezo", "qq-XXDestroy");
        }

        this.bBreak = true;

        hideLoading();

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
            taskRunning = false;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (imageRequest != null) {
            imageRequest.cancel();
            imageRequest = null;
        }

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }

        // Cancel the worker thread.
        if (workerThread != null) {
            DeviceUtils.logDebug("solrezo", "qq-interrupt");
            workerThread.interrupt();
            workerThread = null;
        }

        this.canPreview = true;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * True when this page is the one visible in the pager. With a single wallpaper the pager
     * position is not compared, only the isVisible() check on mTargetFragment.
     */
    boolean isCurrentPage() {
        // Requires mTargetFragment, set in onActivityCreated. Otherwise the page must be visible
        // and its index argument must equal the pager's current item: index 2 with the pager on
        // item 2 is current, on item 3 it is not.
        WallpaperDetailNormalPagerActivity pager = (WallpaperDetailNormalPagerActivity) getActivity();

        if (pager.getWallpaperList().size() == 1 && this.mTargetFragment.isVisible()) {
            return true;
        }
        int targetPage = pager.viewPager.getCurrentItem();
        int myPage = WallpaperDetailFragment.this.mTargetFragment.getArguments().getInt("index", 0);
        return this.mTargetFragment.isVisible() && targetPage == myPage;
    }

    /**
     * Hides the info views and clears the tag list.
     */
    public void hideInfoViews() {
        detailInfoLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        authorView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        ccIcon.setVisibility(View.GONE);
        ccSaIcon.setVisibility(View.GONE);
        downloadIcon.setVisibility(View.GONE);
        authorNameView.setVisibility(View.GONE);
        authorLinkView.setVisibility(View.GONE);
        // tagItems is emptied here, and showWallpaperDetail calls this first so its tag list is
        // rebuilt from scratch.
        tagItems.clear();
    }

    /**
     * Shows the interstitial ad once, if it is loaded.
     */
    public void showInterstitialAd() {
        // adShown is set only after a show and is not cleared in this class, so each page shows at
        // most one interstitial.
        if (interstitialAd == null) {
            return;
        }

        if(adShown){
            return;
        }

        if (interstitialAd.isLoaded()) {
            AdManager.markInterstitialShown(getActivity().getApplicationContext());
            interstitialAd.show();
            adShown = true;
        }
    }

    public void finishActivity() {
        // bBreak is raised first so callbacks arriving while the activity finishes stop.
        DeviceUtils.logDebug("solrezo", "qq-fragment finish");
        bBreak = true;
        ((WallpaperDetailNormalPagerActivity) getActivity()).finish();
    }

    String getCachedImagePath() {
        // Looks for a cached copy of this wallpaper at a resolution label chosen from deviceType,
        // one step up on a tablet UI when enableUpLargeBigDevice is set: fullhd_device asks for
        // FULLHD on a phone and QHD on such a tablet. It uses the record's id when loaded,
        // otherwise detailId, and returns null without storage permission.
        String resolution = "FULLHD";
        // Large devices use the next higher resolution.
        if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(activity.getApplicationContext())) {
            if (deviceType.equals("sd_device")) {
                resolution = "HD";
            } else if (deviceType.equals("hd_device")) {
                resolution = "FULLHD";
            } else if (deviceType.equals("fullhd_device")) {
                resolution = "QHD";
            } else {
                resolution = "4K";
            }
        } else {
            if (deviceType.equals("sd_device")) {
                resolution = "SD";
            } else if (deviceType.equals("hd_device")) {
                resolution = "HD";
            } else if (deviceType.equals("fullhd_device")) {
                resolution = "FULLHD";
            } else {
                resolution = "QHD";
            }
        }

        String wallpaperId = detailId;

        if (wallpapers.size() != 0) {
            wallpaperId = wallpapers.get(0).getId();
        }

        String cachedImagePath = null;
        if (ActivityHelper.hasStoragePermission(activity)) {
            cachedImagePath = DeviceUtils.findCachedWallpaper(activity.getApplicationContext(),
                    isSaveFlow(), wallpaperId, resolution);
            if (isSaveFlow() && cachedImagePath == null) {
                // 저장 모드를 사용하고, 캐쉬된 이미지가 존재하지 않을때는 일반 모드로 가서 이미지가 존재하나? 를 확인한다.
                String findPath = DeviceUtils.findCachedWallpaper(activity.getApplicationContext(),
                        false, wallpaperId, resolution);

                if (findPath != null) {
                    // 일반 모드로 가서 이미지가 존재하면, 저장모드의 캐쉬 이미지를 생성해 준다.
                    boolean bCreate = CropImageCache.generateCropBigCache(activity.getBaseContext(), findPath);

                    if (bCreate) {
                        // 이미지가 성공적으로 생성 되었다면, 다시 가져온다.
                        cachedImagePath = DeviceUtils.findCachedWallpaper(activity.getApplicationContext(),
                                isSaveFlow(), wallpaperId, resolution);
                    }
                }
            }
        }

        return cachedImagePath;
    }

    /**
     * 이미지 로딩열 확정한다.
     */
    String getFullImageUrl() {
        // With two-pass loading off, the full URL equals the preview URL, so loadDetailImage sees
        // them match and skips the second request. Otherwise the URL follows deviceType, with the
        // Center variant in save flow: an hd_device phone in save flow gets getUrlHdCenter, while
        // a tablet UI maps both HD and full HD devices to the full HD URL.
        if(!AppConfig.optDetailPreview2PassLoading) {
            return getPreviewImageUrl(); 
        }
        
        String url = null;
        
        if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
            boolean isSaveFlow = isSaveFlow();
            if(deviceType.equals("sd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getUrlSdCenter() : wallpapers.get(0).getUrlSd();
            }
            else if(deviceType.equals("hd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getUrlFhdCenter() : wallpapers.get(0).getUrlFhd();
            }
            else if(deviceType.equals("fullhd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getUrlFhdCenter() : wallpapers.get(0).getUrlFhd();
            }
            else {
                url = isSaveFlow ? wallpapers.get(0).getUrlQhdCenter() : wallpapers.get(0).getUrlQhd();
            }
            
        }
        else {
            boolean isSaveFlow = isSaveFlow();
            if(deviceType.equals("sd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getUrlSdCenter() : wallpapers.get(0).getUrlSd();
                
            }
            else if(deviceType.equals("hd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getUrlHdCenter() : wallpapers.get(0).getUrlHd();
            }
            else if(deviceType.equals("fullhd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getUrlFhdCenter() : wallpapers.get(0).getUrlFhd();
            }
            else {
                url = isSaveFlow ? wallpapers.get(0).getUrlQhdCenter() : wallpapers.get(0).getUrlQhd();
            }
            
        }
        return url;
    }
    
    /**
     * 디바이스 선호 크기의 미리보기 URL확정한다. 
     */
    String getPreviewImageUrl() {
        // Picks the preview size from deviceType, using the Alt variant in save flow. Phones get
        // small, medium and large for SD, HD and full HD; larger devices get large with two-pass
        // off and extra large with it on. A tablet UI with enableUpLargeBigDevice starts one step
        // higher when two-pass is off.
        String url = null;

        if(!AppConfig.optDetailPreview2PassLoading) {
            if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
                boolean isSaveFlow = isSaveFlow();
                if(deviceType.equals("sd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewMediumAltUrl()  : wallpapers.get(0).getPreviewMediumUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewLargeAltUrl()  : wallpapers.get(0).getPreviewLargeUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewXLargeAltUrl()  : wallpapers.get(0).getPreviewXLargeUrl();
                }
                else {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewXLargeAltUrl()  : wallpapers.get(0).getPreviewXLargeUrl();
                }
            }
            else {
                boolean isSaveFlow = isSaveFlow();
                if(deviceType.equals("sd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewSmallAltUrl()  : wallpapers.get(0).getPreviewSmallUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewMediumAltUrl()  : wallpapers.get(0).getPreviewMediumUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewLargeAltUrl()  : wallpapers.get(0).getPreviewLargeUrl();
                }
                else {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewLargeAltUrl()  : wallpapers.get(0).getPreviewLargeUrl();
                }
            }
       }
        else {
            if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
                boolean isSaveFlow = isSaveFlow();
                if(deviceType.equals("sd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewSmallAltUrl()  : wallpapers.get(0).getPreviewSmallUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewLargeAltUrl()  : wallpapers.get(0).getPreviewLargeUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewLargeAltUrl()  : wallpapers.get(0).getPreviewLargeUrl();
                }
                else {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewXLargeAltUrl()  : wallpapers.get(0).getPreviewXLargeUrl();
                }
                
            }
            else {
                boolean isSaveFlow = isSaveFlow();
                if(deviceType.equals("sd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewSmallAltUrl()  : wallpapers.get(0).getPreviewSmallUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewMediumAltUrl()  : wallpapers.get(0).getPreviewMediumUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewLargeAltUrl()  : wallpapers.get(0).getPreviewLargeUrl();
                }
                else {
                    url = isSaveFlow ? wallpapers.get(0).getPreviewXLargeAltUrl()  : wallpapers.get(0).getPreviewXLargeUrl();
                }
            }
        }
        return url;
    }

    
    public String getTagDetailId(){
        // Needs arguments; returns null when tag_detail_id is absent, which makes loadDetail close
        // the activity.
        return getArguments().getString("tag_detail_id");
    }
    
    /**
     * 필터 숨기기.
     */
    public void hideFilterViews() {
        // Hides both the filter panel and the touch layer behind it.
        if(getView() == null) {
            return;
        }
        
        ViewGroup layout = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
        if(layout != null) {
            layout.setVisibility(View.GONE);
        }
        
        layout = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
        if(layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
    
    public void hideFilterGroup() {
        if(getView() == null) {
            return;
        }
        
        // Hides only the panel; loadWallpaper uses it so the touch layer keeps covering the page
        // during the job.
        ViewGroup layout = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
        if(layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
    
    public void hideBottomBar() {
        if(getView() == null) {
            return;
        }
        // Hides the top bar, bottom bar and shadow, then the filter views.
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.topLayout);
        layout.setVisibility(View.GONE);
        
        LinearLayout layout2 = (LinearLayout) getView().findViewById(R.id.detailBottomLayout);
        layout2.setVisibility(View.GONE);
        layout = (RelativeLayout) getView().findViewById(R.id.detailBottomShadow);
        layout.setVisibility(View.GONE);
        
        hideFilterViews();
    }
    
    public void loadInterstitialAd() {
        // Creates the interstitial at most once while the field is set, and only when
        // mobileAdsInitialized is on.
        if(interstitialAd != null) {
            return;
        }
        if(!AppConfig.mobileAdsInitialized) {
            return;
        }
        // The ad is requested at once, so it may be ready by the time saveHandler's dialog calls
        // showInterstitialAd.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

    public boolean isProgressVisible() {
        if(getView() == null) {
            return false;
        }
        // downloadProgress must be set whenever getView() is non-null.
        return downloadProgress.getVisibility() == View.VISIBLE;
    }
    
    public void onPagePause() {
        // Hides the loaders, then runs onPagePauseCore.
        if(getArguments() != null) {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPagePause : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("wallapp", "qq-fragment onPagePause");
        }
        
        hideLoading();
        
        onPagePauseCore();
    }
    
    public void onPagePauseCore() {
        // Stops everything in flight for this page: the list task, detail task, Volley request and
        // queue, filter thread and loading dialog. It leaves the images and flags so onPageResume
        // can decide what is missing.
        if(getArguments() != null) {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPagePauseCore : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("wallapp", "qq-fragment onPagePauseCore");
        }
        
        if(downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
            taskRunning = false;
        }
        // bBreak is raised here only while canPreview is still false. onPageShow resets it to
        // false.
        if(!canPreview) {
            bBreak = true;
        }
        // loadTask becomes null, so a new one exists only after bindViews runs again through
        // loadDetail.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (imageRequest != null) {
            imageRequest.cancel();
            imageRequest = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // isRequestPending is released unless the full image was already settled, which lets
        // loadDetailImage retry after the pause; when isError is set, loadDetailImage returns
        // before reading it anyway.
        if(!isError) {
            isRequestPending = false;
        }
        // A live filter thread raises bBreak, so its UI step and loadSelectModeImage give up.
        if(workerThread != null) {
            bBreak = true;
            workerThread.interrupt();
            workerThread = null;
        }
        
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        
        if(getView() == null) {
            return;
        }
    }
    
    /**
     * Decides what a returning page still needs from the load flags: nothing when all are set, a
     * full reload after a failure or when the record or preview is missing, or only the square
     * preview when that alone is missing.
     */
    public void onPageResume() {
        isPageResumed = true;
        
        // Dummy pages carry no wallpaper and are left alone.
        if((getArguments() != null) && (getArguments().getInt("dummy", 0) == 1)) {
            return;
        }
        
        if(getArguments() != null) {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPageResume : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPageResume");
        }
        DeviceUtils.logInfo("wallapp", "   bBreak : " + bBreak + " / bFailedLoad : " + bFailedLoad + " / isDataLoaded : " + dataLoaded2 + " / isDataLoaded25Image : " + dataReady + " / isDataLoaded2 : " + canPreview + " / isDataLoaded3 : " + dataLoaded3);

        if(getView() == null) {
            return;
        }
        
        WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity) getActivity();

        // Recommendation images are fetched only for the selected page whose images are not loaded
        // yet, and only once both data flags are set.
        if(!isCanceled && dataLoaded2 && dataReady && activity.isSelectedFragment(mTargetFragment) && !recommendImagesLoaded) {
            downloadRecommendImages();
        }

        // Fully loaded: nothing to do.
        if(dataLoaded2 && dataReady && canPreview && dataLoaded3) {
            
        }
        else if(bFailedLoad) {
            // After a failure the flags are cleared and the page reloads from scratch; onPagePause
            // first cancels whatever is left.
            bFailedLoad = false;
            bBreak = false;
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            hideLoading();
            onPagePause();
            loadDetail();
        }
        else if(!dataLoaded2 || (dataLoaded2 && !dataReady)) {
            // The same reload runs when the record or the preview image is missing. A freshly
            // created page comes here, since dataLoaded2 starts false, so this is how its first
            // load begins after onResume.
            bFailedLoad = false;
            bBreak = false;
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            hideLoading();
            onPagePause();
            loadDetail();
        }
        else if(!isCanceled && dataLoaded2 && dataReady && !dataLoaded3) {
            // Record and preview are in but not the square preview: build it, on the selected page
            // only when isAdEnabled is set.
            if(canPreview) {
                bFailedLoad = false;
                bBreak = false;
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                hideLoading();
                if(!isAdEnabled || ((WallpaperDetailNormalPagerActivity)activity).isSelectedFragment(mTargetFragment)) {
                    processGpuPreview();
                }
            }
        }
        else if(dataLoaded2 && !canPreview) {
        }
    }
    
    /**
     * Clears bBreak and, if the page is loaded, clears dataLoaded3 so processGpuPreview rebuilds
     * the square preview.
     */
    public void onPageShow() {
        DeviceUtils.logDebug("wallapp", "qq-fragment onPageShow");
        
        if(getView() == null) {
            return;
        }
        
        bBreak = false;
        if(dataLoaded2 && dataReady && canPreview) {
            dataLoaded3 = false;
            processGpuPreview();
        }
    }
    
    /**
     * Pausing the fragment pauses the page, cancelling its loads.
     */
    @Override
    public void onPause() {
        onPagePause();
        super.onPause();
    }
    

    @Override
    public void onResume() {
        // Unlike the other entry points, getArguments() is not null-checked here, so it must be
        // non-null when this runs.
        if(getArguments().getInt("dummy", 0) == 1) {
            return;
        }
        // Filter views are hidden and the favourite icons refreshed from the stored favourites
        // before the page resumes.
        hideFilterViews();
        updateFavoriteButton();
        updateFavoriteMarks();
        
        WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity) getActivity();
        activity.refreshFavoriteButton();
        
        onPageResume();
        
        super.onResume();
    }
    
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Refreshes the favourite icons and, for the visible page, asks loadDetailImage for the
     * full-size image.
     */
    public void refreshPageState() {
        if(getView() == null) {
            return;
        }
        
        updateFavoriteButton();
        updateFavoriteMarks();
        
        if(isCurrentPage()) {
            loadDetailImage();
        }
    }
    
    /**
     * Shows the cached file in the preview once per cacheFlag cycle, after sizing the image view
     * from the file's dimensions.
     */
    public void refreshCachedPreviewImage() {
        DeviceUtils.logDebug("wallapp", "##refreshCachedPreviewImage");
        if(isCanceled) {
            return;
        }
        if(cacheFlag) {
            return;
        }
        cachedPath = getCachedImagePath();
        if(cachedPath != null) {
            DeviceUtils.logDebug("wallapp", "detail preview - 캐시된 파일 발견 : " + cachedPath);
            File imgFile = new  File(cachedPath);
            // A path whose file is gone leaves cacheFlag false so a later call can try again.
            if(!imgFile.exists()){
                return;
            }
            Uri imgUri = Uri.fromFile(imgFile);
            applyBitmapLayout(null, cachedPath);
            // The image itself is set only while dataLoaded is false.
            if(!dataLoaded) {
                detailImageView.setImageURI(imgUri);
            }
            cacheFlag = true;
        }
    }
    
    /**
     * Chooses the favourite icon from the stored state, with the white variant while the title
     * background is hidden, as it is under the transparent top bar. The id "-1" is skipped.
     */
    void updateFavoriteButton() {
        if(getView() == null || detailId == null) {
          return;
        }
        
        if(detailId.equals("-1")) {
            return;
        }
        
        isFavorite = isFavoriteUrl(detailId);
        ImageView view = (ImageView) getView().findViewById(R.id.detailTitleBg);
        if(view != null) {
            if (view.getVisibility() == View.GONE) {
                
                if (isFavorite) {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_selector);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_off_selector);
                }
            } else {
                if (isFavorite) {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
                }
            }
        }
    }
    

    /**
     * Shows the heart on each tile whose item is a favourite. It stops at the first empty slot: on
     * a tablet with 5 items only 4 tiles exist, so slot 4 is null and the loop ends.
     */
    public void updateFavoriteMarks() {
        if(getView() == null) {
            return;
        }
        if(recommendItems == null) {
            return;
        }
        int length = recommendItems.size();
        for (int i = 0; i < length; i++) {
            ImageView heartView = filterIcons[i];
            
            if(heartView == null){
                break;
            }
            
            if(AppUtil.isFavorite(getActivity().getApplicationContext(), recommendItems.get(i).getId())) {
                heartView.setVisibility(View.VISIBLE);
            }
            else {
                heartView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shrinks the preview to a 170 dp tall box with FIT_CENTER, used when the record is empty or
     * the preview image fails.
     */
    void setPreviewLayoutSize() {
        if(getView() == null) {
            return;
        }
        
        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = getResources();
        if(resources ==null) {
          return;
        }
        float spValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                resources.getDisplayMetrics());
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) spValue);
        params.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
        params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(params);
    }
    
    /**
     * Error layout after a failed detail request: white background and the 170 dp preview pushed
     * down by 100 dp.
     */
    void setWhitePreviewLayout() {
        View v = getView();
        if(v != null) {
            v.setBackgroundColor(android.graphics.Color.WHITE);
        }
        
        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = getResources();
        float spValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                resources.getDisplayMetrics());
        float spValue2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
            resources.getDisplayMetrics());
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) spValue);
        params.topMargin = (int) spValue2;
        params.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        params.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(params);
    }
    
    /**
     * Tears down the page: stops work, clears images and flags, blanks the GPU view, recycles
     * blankBitmap, then recycles the view tree. The first block is wrapped so a failure there
     * still lets the swipe indicator and image cleanup run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if(getArguments() != null) {
            DeviceUtils.logInfo("wallapp", "qq-onDestroy : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logInfo("wallapp", "qq-onDestroy");
        }
        
        bBreak = true;

        try {
            // Work is stopped before the images are cleared.
            releaseResources();
            resetDetailState();
            
            if(getView() != null) {
                if(defaultGpuImageView != null) {
                    defaultGpuImageView.setImage(blankBitmap);
                }
            }
            
            if(defaultGpuImageView != null) {
                defaultGpuImageView = null;
            }
            if(blurImageView != null) {
                blurImageView = null;
            }
            if(blankBitmap != null) {
                blankBitmap.recycle();
                blankBitmap = null;
            }
            if(interstitialAd != null) {
                interstitialAd = null;
            }
        } catch (Exception e) {
            DeviceUtils.logInfo("wallapp", "##crash-fragment-des1");
            e.printStackTrace();
        }
        
        if(getView() != null) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setRefreshing(false);
        }
        
        try {
            detailImageView.setImageBitmap(null);
            detailImageView.setImageResource(android.R.color.transparent);
            detailImageView.setImageDrawable(null);
            detailImageView.destroyDrawingCache();
        } catch (Exception e) {
            DeviceUtils.logInfo("wallapp", "##crash-fragment-des2");
            e.printStackTrace();
        }

        ViewRecycler.recycle(getView());

        System.gc();
    }

    /**
     * modeCropBig 1 clears canLoadMore, 2 sets all three flags, 3 clears canRefresh; any other
     * value keeps the field defaults, all true.
     */
    void applyModeFromSettings() {
        if(AppConfig.modeCropBig == 1) {
            canLoadMore = false;
            canRefresh = true;
            canOpenAd = true;
        } else if(AppConfig.modeCropBig == 2) {
            canLoadMore = true;
            canRefresh = true;
            canOpenAd = true;
        } else if(AppConfig.modeCropBig == 3) {
            canLoadMore = true;
            canRefresh = false;
            canOpenAd = true;
        }
    }

    /**
     * Requests the full-size image once the preview is shown. True means nothing more is needed or
     * a request is under way or queued; false means the page is not ready or has failed, a cached
     * file or matching preview URL makes the request needless, or building it threw.
     */
    boolean loadDetailImage() {
        // A solid colour page has no full image, so it is marked settled.
        if(isCanceled) {
            isError = true;
            return true;
        }
        if(isError) {
            return true;
        }
        if(isRequestPending) {
            return true;
        }
        if(bFailedLoad) {
            return false;
        }
        if(!dataReady){
            return false;
        }
        // A cached file serves instead, so the request is skipped and marked settled.
        cachedPath = getCachedImagePath();
        if(cachedPath != null) {
            isError = true;
            return false;
        }
        // 미리보기와 원본 주소가 같으면 다시 받지 않는다.
        if(getPreviewImageUrl().equals(getFullImageUrl())) {
            isError = true;
            return false;
        }
        // Marked before the request is built, so a second call while it runs returns at once.
        isRequestPending = true;
        
        final String imageUrl = getFullImageUrl();
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        if(!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        try {
            if (imageRequest != null) {
                imageRequest.cancel();
                imageRequest = null;
            }
            if (requestQueue != null) {
                requestQueue.stop();
                requestQueue = null;
            }
            // The queue was just stopped and cleared, so a new one is created every time.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            // The response handler shows the bitmap and marks it settled, rechecking the view, the
            // record and bBreak because the page may have paused while the request ran. Max width
            // and height 0 ask Volley to decode the image at full size.
            imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                
                @Override
                public void onResponse(Bitmap response) {
                    if (getView() == null) {
                        return;
                    }
                    
                    if (activity == null) {
                        return;
                    }
                    
                    imageRequest = null;
              
                    if (getView() == null) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    
                    // A page whose record has gone drops the image.
                    if (wallpapers == null || wallpapers.size() == 0) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    
                    if (bBreak) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    
                    try {
                          detailImageView.setImageBitmap(response);
                          
                          // Once shown, isError stops any further full-image request for this
                          // load.
                          isError = true;
                          
                          if(getArguments() != null) {
                              DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image : " + getArguments().getInt("index", 0));
                          } else {
                              DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image");
                          }
                    }
                    catch (OutOfMemoryError e) {
                        ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                        
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        
                        DeviceUtils.logInfo("wallapp", "err xxp2-1");
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);

                        DeviceUtils.logInfo("wallapp", "err xxp2-2");
                        e.printStackTrace();
                        return;
                    }
                    
                    if (bBreak) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                   
                    // 다이얼로그 보이는 중이면 없앤다.
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }

                    progressBar.setVisibility(View.GONE);
                    isRequestPending = false;

                    if (bBreak) {
                        return;
                    }
                    
                    ImageView imageView = detailImageView;
                    if (response != null && !loadedUrls.contains(imageUrl)) {
                        loadedUrls.add(imageUrl);
                    }
                }
            }, 0, 0, detailImageView.getScaleType(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                
                // On error the request and pending flag are released but isError stays unset, so
                // refreshPageState may try again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    imageRequest = null;
                    isRequestPending = false;
                    if (getView() == null) {
                        return;
                    }
                    
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Volley's response cache is bypassed for this request.
            imageRequest.setShouldCache(false);
            requestQueue.add(imageRequest);
            return true;
        }
        catch (OutOfMemoryError e) {
            isRequestPending = false;
            progressBar.setVisibility(View.GONE);
            ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
            
            DeviceUtils.logInfo("wallapp", "err xxp1-1");
            e.printStackTrace();
            return false;
        }
        catch (Exception e) {
            isRequestPending = false;
            progressBar.setVisibility(View.GONE);

            DeviceUtils.logInfo("wallapp", "err xxp1-2");
            e.printStackTrace();
            return false;
        }
    }
    
    public void showBottomBar() {
        if(getView() == null) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.topLayout);
        layout.setVisibility(View.VISIBLE);
        
        LinearLayout layout2 = (LinearLayout) getView().findViewById(R.id.detailBottomLayout);
        layout2.setVisibility(View.VISIBLE);
        layout = (RelativeLayout) getView().findViewById(R.id.detailBottomShadow);
        layout.setVisibility(View.VISIBLE);
    }

	/**
	 * True for a landscape wallpaper: both size arguments present and width above height, with
	 * canLoadMore set. Called with true that is enough; with false allowWideImage must also be
	 * set. Example: 1920 by 1080 passes, while 1080 by 1920 or equal sides fail.
	 */
	private boolean shouldScaleToWidth(boolean pLandScape) {
		if (!canLoadMore) {
			return false;
		}

		if (getArguments().getString("tag_width") == null
				|| getArguments().getString("tag_height") == null) {
			return false;
		}

		float width = Float.parseFloat(getArguments().getString("tag_width"));
		float height = Float.parseFloat(getArguments().getString("tag_height"));
		if (width <= height) {
			return false;
		}
		if (pLandScape) {
			return true;
		}
		if (!allowWideImage) {
			return false;
		}
		return true;
	}

	/**
	 * Records the resolution tiers from the screen height and sizes the image view. A screen 2400
	 * px tall sets the full HD, QHD and 4K flags but not adFreeFlag, which needs 3640.
	 */
	private void updateImageLayout(boolean pLandScape) {
		Context context = getActivity().getApplicationContext();
		Point screenSize = DeviceUtils.getRealDisplaySize(context);
		float screenWidth = screenSize.x;
		float screenHeight = screenSize.y;

		// Resolution tiers derived from the screen height
		if (screenHeight >= 1080.0f) {
			atLeastFullHd = true;
		} else {
			atLeastFullHd = false;
		}
		if (screenHeight >= 1720.0f) {
			atLeastQhd = true;
		} else {
			atLeastQhd = false;
		}
		if (screenHeight >= 2360.0f) {
			atLeast4k = true;
		} else {
			atLeast4k = false;
		}
		if (screenHeight >= 3640.0f) {
			adFreeFlag = true;
		} else {
			adFreeFlag = false;
		}

		// For a landscape wallpaper the view is 1.3 times the screen width tall: 1080 px wide
		// gives 1404 px.
		if (pLandScape && shouldScaleToWidth(true)) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (float) (screenWidth * 1.3));
			layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
			layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
			layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
			detailImageView.setLayoutParams(layoutParams);
		} else {
			if (getArguments().getString("tag_width") == null
					|| getArguments().getString("tag_height") == null) {
				return;
			}
			float width = Float.parseFloat(getArguments().getString("tag_width"));
			float height = Float.parseFloat(getArguments().getString("tag_height"));

			// Otherwise the height scales with the width: a 720 by 1280 wallpaper on a 1080 px
			// screen gets 1080 / 720 * 1280 = 1920 px. Only an image narrower than the screen also
			// switches to FIT_CENTER.
			if (screenWidth > width) {
				detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				height = (screenWidth / width) * height;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) height);
				layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
				layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
				layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
				detailImageView.setLayoutParams(layoutParams);
			} else {
				height = (screenWidth / width) * height;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) height);
				layoutParams.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
				layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
				layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
				detailImageView.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * The pager sees a page as idle unless isFirstLoad was set.
	 */
	public boolean isIdle() {
		return isFirstLoad == false;
	}

	public SwipeRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}

	private boolean isNotBlank(String s) {
		return s != null && s.trim().length() != 0;
	}

	/**
	 * Bumps a server counter (usedcount, savedcount or sharedcount) once per wallpaper, since
	 * AppUtil remembers ids already counted. The record is saved right after the request thread
	 * starts, whatever the request returns.
	 */
	private void incrementViewCount(final String type) {
		if (getView() == null) {
			return;
		}
		if (isCanceled) {
			return;
		}
		if (AppUtil.hasCountRecord(getActivity().getApplicationContext(), detailId)) {
			DeviceUtils.logInfo("wallapp", "이미 증가시킨 기록있음.");
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				String countParam = "?type=" + type;
				String idParam = "&id=" + detailId;
				String url = "http://dev.wallapp.example/api/wallpapers/count.php" + countParam + idParam;
				String countApiResult = HttpUtil.get(url);
				DeviceUtils.logDebug("wallapp", "countApiResult :" + countApiResult);

			}

		}).start();
		AppUtil.saveCountRecord(app, detailId);
	}

	/**
	 * Gets a local file for an action and posts its path to a handler. Type 0 shares, 1 saves, and
	 * 2 and 3 apply, coming from the set wallpaper and contacts paths of performMenuAction. A
	 * cached copy is used when found, otherwise the file downloads with progress shown; solid
	 * colour pages ask ResultHandler for a file.
	 */
	private void loadWallpaper(final int type) {
		hideFilterGroup();
		// A download already showing progress blocks a second one.
		if (downloadProgress.getVisibility() == View.VISIBLE) {
			return;
		}
		System.gc();

		// Each network save counts toward the interstitial, which is loaded only when the count
		// test passes and AdManager allows it.
		if (type == 1 && !isCanceled && adsEnabled) {
			AppConfig.saveCount++;
			if (AppConfig.saveCount == adFirstShowCount
					|| AppConfig.saveCount % adShowInterval == 0) {
				if (AdManager.canShowAd(getActivity().getApplicationContext())) {
					loadInterstitialAd();
				}
			}
		}
		adPendingOnProgress = false;
		progressBar.setVisibility(View.VISIBLE);
		// The pager hears onDbUpdated(false) here and onDbUpdated(true) from the handler when the
		// job ends.
		if (!isCanceled) {
			WallpaperDetailNormalPagerActivity galleryActivity = (WallpaperDetailNormalPagerActivity) getActivity();
			galleryActivity.onDbUpdated(false);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				String cachedFile = null;

				if (!isCanceled) {
					// Apply types pick key and URL by screen tier, one step higher on a tablet UI.
					// A 2400 px tall phone has atLeast4k set, so it gets the QHD key and URL; the
					// same screen on a tablet UI gets 4K.
					if (type == 2 || type == 3) {
						String key;
						String url;
						if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
							if (adFreeFlag) {
								key = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrl4k();
							} else if (atLeast4k) {
								key = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrl4k();
							} else if (atLeastQhd) {
								key = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastFullHd) {
								key = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlFhd();
							} else {
								key = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlHd();
							}
							// With canRefresh off in save flow, the centre-cropped URL of the same
							// tier is used and the key gets _CENTER.
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrl4kCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrl4kCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else {
									url = wallpapers.get(0).getUrlHdCenter();
								}
								key = key + "_CENTER";
							}
						} else {
							if (adFreeFlag) {
								key = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrl4k();
							} else if (atLeast4k) {
								key = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastQhd) {
								key = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlFhd();
							} else if (atLeastFullHd) {
								key = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlHd();
							} else {
								key = "SOLREZO_CACHED_WALLPAPERS_SD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlSd();
							}
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrl4kCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlHdCenter();
								} else {
									url = wallpapers.get(0).getUrlSdCenter();
								}
								key = key + "_CENTER";
							}
						}

						// Quality label of the cached copy to look for
						String quality = "HD";
						// Label passed to findCachedWallpaper, matching the tier above: the 2400
						// px phone looks for QHD and a tablet UI of that height for 4K.
						if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
							if (adFreeFlag || atLeast4k) {
								quality = "4K";
							} else if (atLeastQhd) {
								quality = "QHD";
							} else if (atLeastFullHd) {
								quality = "FULLHD";
							}
						} else {
							if (adFreeFlag) {
								quality = "4K";
							} else if (atLeast4k) {
								quality = "QHD";
							} else if (atLeastQhd) {
								quality = "FULLHD";
							} else if (!atLeastFullHd) {
								quality = "SD";
							}
						}

						// Without storage permission the cache is not searched and the file is
						// downloaded.
						if (ActivityHelper.hasStoragePermission(activity)) {
							cachedFile = DeviceUtils.findCachedWallpaper(getActivity().getApplicationContext(), !canRefresh && isSaveFlow(),
									wallpapers.get(0).getId(), quality);
						}
						if (cachedFile != null) {
							DeviceUtils.logDebug("wallapp", "캐시된 파일 발견 : " + cachedFile);
							// 캐시된
							// 파일이
							// 확인되었음.
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									downloadProgress.setPercent(0);
									downloadProgress.setVisibility(View.VISIBLE);
									downloadingLayout.setVisibility(View.VISIBLE);
								}
							});

							// Progress from this download reaches progressHandler; its return
							// value goes to the handler as the file path.
							cachedFile = FileSizeUtil.download(getActivity().getApplicationContext(), url, 1, key,
									progressHandler, downloadProgress);
						}
					} else if (type == 1) {
						// Saving uses its own key and tops out at QHD: the 2400 px phone gets the
						// QHD URL, a phone under 1080 px the HD one.
						String key = "SOLREZO_WALLPAPERS_" + wallpapers.get(0).getId();
						String url;
						if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
							if (adFreeFlag) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeast4k) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastQhd) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastFullHd) {
								url = wallpapers.get(0).getUrlFhd();
							} else {
								url = wallpapers.get(0).getUrlFhd();
							}
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else {
									url = wallpapers.get(0).getUrlFhdCenter();
								}
								key = key + "_CENTER";
							}
						} else {
							if (adFreeFlag) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeast4k) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastQhd) {
								url = wallpapers.get(0).getUrlFhd();
							} else if (atLeastFullHd) {
								url = wallpapers.get(0).getUrlFhd();
							} else {
								url = wallpapers.get(0).getUrlHd();
							}
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else {
									url = wallpapers.get(0).getUrlHdCenter();
								}
								key = key + "_CENTER";
							}
						}
						// The target is key + .jpg inside the save directory.
						String filePath = FileSizeUtil.getSaveDirectory(getActivity().getApplicationContext(), 2, key)
								+ key + ".jpg";
						File saveFile = new File(filePath);
						// An existing saved file yields the marker string "already saved" instead
						// of a path, and saveHandler receives that string.
						if (saveFile.exists()) {
							cachedFile = "already saved";
						} else {
							// Cache label for the save tier: the 2400 px phone looks for QHD, a
							// 1200 px phone for FULLHD.
							String quality = "QHD";
							if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
								if (!adFreeFlag && !atLeast4k && !atLeastQhd) {
									quality = "FULLHD";
								}
							} else {
								if (adFreeFlag || atLeast4k) {
									quality = "QHD";
								} else if (atLeastQhd || atLeastFullHd) {
									quality = "FULLHD";
								} else {
									quality = "HD";
								}
							}
							String cachedPath;
							if (ActivityHelper.hasStoragePermission(activity)) {
								cachedPath = DeviceUtils.findCachedWallpaper(getActivity().getApplicationContext(), !canRefresh && isSaveFlow(),
										wallpapers.get(0).getId(), quality);
							} else {
								cachedPath = null;
							}
							// A cached copy from an earlier view is copied to the save path
							// instead of being downloaded again. If the copy throws, cachedFile
							// stays null and saveHandler gets null.
							if (cachedPath != null) {
								// A copy sends no progress messages, so the native ad is shown
								// here directly instead of by progressHandler.
								if (AppConfig.nativeAdActivityAfterSaved) {
									NativeAdCache.show(getActivity().getApplicationContext(), activity, true);
								}
								DeviceUtils.logDebug("wallapp", "캐시된 파일 발견 : " + cachedPath);
								try {
									DeviceUtils.logDebug("wallapp",
											"복사 - 캐시된 파일 -> 저장 파일 : " + cachedPath + " to " + filePath);
									File file = new File(cachedPath);
									File file2 = new File(filePath);
									ActivityHelper.copyFile(file, file2);
									cachedFile = filePath;
								} catch (IOException e) {
									e.printStackTrace();
									DeviceUtils.logDebug("wallapp", "fail save file");
								}
							} else {
								// adPendingOnProgress becomes true only here, when a save has to go to
								// the network. It was reset to false before this thread started.
								adPendingOnProgress = true;

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										downloadProgress.setPercent(0);
										downloadProgress.setVisibility(View.VISIBLE);
										downloadingLayout.setVisibility(View.VISIBLE);
									}
								});

								// downloadUrl and downloadStartTime are set only on this path, just
								// before the download starts.
								downloadUrl = url;
								downloadStartTime = System.currentTimeMillis();
								cachedFile = FileSizeUtil.download(getActivity().getApplicationContext(), url, 2, key,
										progressHandler, downloadProgress);
							}
						}
					} else {
						// Sharing (type 0) and any other type land here and use the QHD file.
						String key = "SOLREZO_WALLPAPERS_" + wallpapers.get(0).getId();
						String url = wallpapers.get(0).getUrlQhd();
						if (!canRefresh && isSaveFlow()) {
							url = wallpapers.get(0).getUrlQhdCenter();
							key = key + "_CENTER";
						}

						if (ActivityHelper.hasStoragePermission(activity)) {
							cachedFile = DeviceUtils.findCachedWallpaper(getActivity().getApplicationContext(), !canRefresh && isSaveFlow(),
									wallpapers.get(0).getId(), "QHD");
						}
						if (cachedFile != null) {
							DeviceUtils.logDebug("wallapp", "캐시된 파일 발견 : " + cachedFile);
							// 캐시된
							// 파일이
							// 확인되었음.
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									downloadProgress.setPercent(0);
									downloadProgress.setVisibility(View.VISIBLE);
									downloadingLayout.setVisibility(View.VISIBLE);
								}
							});

							cachedFile = FileSizeUtil.download(getActivity().getApplicationContext(), url, 3, key,
									progressHandler, downloadProgress);
						}
					}
				} else {
					// A solid colour page takes a generated file from ResultHandler: the saved
					// path for a save, the cached path otherwise. The value FILE_SAVE_ERROR leaves
					// cachedFile null, which the handler shows as a failure.
					String savedFile;
					if (type == 1) {
						savedFile = ResultHandler.getSavedPath(getContext(), detailId);
					} else {
						savedFile = ResultHandler.getCachedPath(getContext(), detailId);
					}
					if (savedFile.equals("FILE_SAVE_ERROR")) {
						DeviceUtils.logInfo("wallapp", "파일 저장 에러");
					} else {
						cachedFile = savedFile;
					}
				}
				// Type 1 (save) goes to saveHandler, type 0 (share) to fileHandler, and every
				// other type to setHandler. setHandler gets the type under setTypeKey so it can
				// tell 2 from 3. msg.obj is null when no file was found or the copy failed.
				if (type == 1) {
					Message msg = saveHandler.obtainMessage();
					msg.obj = cachedFile;
					saveHandler.sendMessage(msg);
				} else if (type == 0) {
					Message msg = fileHandler.obtainMessage();
					msg.obj = cachedFile;
					fileHandler.sendMessage(msg);
				} else {
					Message msg = setHandler.obtainMessage();
					msg.obj = cachedFile;
					Bundle b = new Bundle();
					b.putInt(setTypeKey, type);
					msg.setData(b);
					setHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * Checks the network only for a normal wallpaper; solid colour pages need none.
	 */
	private void loadWallpaperIfOnline(int pType) {
		if (isCanceled == false) {
			if (!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
				return;
			}
		}
		loadWallpaper(pType);
	}


    /**
     * Writes the favourite change and refreshes this page's and the pager's buttons. A solid
     * colour page is stored as CONTENTTYPE_solid with only its id; a wallpaper needs its record
     * loaded, and without it a toast asks to wait and nothing is stored.
     */
    private void toggleSaved(boolean saved) {
        if(getView() == null) return;
        if(saved) {
            boolean succeeded = false;
            if(isCanceled) {
                succeeded = AppUtil.addFavorite(getActivity().getApplicationContext(), "CONTENTTYPE_solid", detailId, "", "", "", "", "", "", "", "", "", "");
            } else {
                if(wallpapers == null || wallpapers.size() == 0) {
                    // 데이터 로딩완료 안되엇을경우
                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_waitloaded_db_add));
                    return;
                }
                succeeded = AppUtil.addFavorite(getActivity().getApplicationContext()
                        , "CONTENTTYPE_wallpaper"
                        , wallpapers.get(0).getId()
                        , wallpapers.get(0).getTitle()
                        , wallpapers.get(0).getThumbnailUrl()
                        , wallpapers.get(0).getLargeThumbnailUrl()
                        , wallpapers.get(0).getImageUrl()
                        , wallpapers.get(0).getCategoryId()
                        , wallpapers.get(0).getWidth()
                        , wallpapers.get(0).getHeight()
                        , wallpapers.get(0).getColorId()
                        , wallpapers.get(0).getSmallUrl()
                        , wallpapers.get(0).getMediumThumbnailUrl());

            }
            if(!succeeded) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_db_add));
            }
            updateFavoriteButton();
        } else {
            boolean succeeded = false;
            if(isCanceled) {
                succeeded = AppUtil.removeFavorite(getActivity().getApplicationContext(), detailId);
            } else {
                succeeded = AppUtil.removeFavorite(getActivity().getApplicationContext(), detailId);
            }
            if(!succeeded) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_db_delete));
            }
            updateFavoriteButton();
        }

        WallpaperDetailNormalPagerActivity normalPagerActivity = (WallpaperDetailNormalPagerActivity)getActivity();
        normalPagerActivity.updateFavoriteButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dispatches a menu tap. 'more' pages and pages not fully loaded only get a toast. On a filter
     * device with the panel closed, the tap opens the panel and remembers the action in
     * recentCount; otherwise the touch layer is shown and the action runs: save, contacts and set
     * wallpaper through the permission check, share directly after counting.
     */
    public void processBottomMenuEvent(int reourceId) {
        DeviceUtils.logDebug("solrezo", "processBottomMenuEvent");

        if(getArguments().getInt("more", 0) == 1) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                // 데이터 로딩중.. Dialog
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            }
            return;
        }

        // A solid colour page passes regardless of the flags.
        if(!isCanceled && (!dataLoaded2 || !dataReady || !canPreview || !dataLoaded3)) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                // 데이터 로딩중.. Dialog
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            }
            return;
        }

        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());

        // The panel test means a tap while the panel is open runs the action directly.
        if(!isCanceled && AppConfig.enablePreviewFilterView && legacy
                && ((ViewGroup)getView().findViewById(R.id.detailSelectModeNormalFilter)).getVisibility() == View.GONE) {
            TextView titleText = (TextView)getView().findViewById(R.id.detailSelectModeTitleText);

            if(reourceId == R.id.detailSetWallpaper || reourceId == R.id.setwallpaperImage1) {
                recentCount = 1;
                titleText.setText(getString(R.string.detail_selectmode_title_1));
            } else if(reourceId == R.id.detailSetContacts || reourceId == R.id.setwallpaperImage2) {
                recentCount = 0;
                titleText.setText("");
            } else if(reourceId == R.id.detailSaveWallpaper || reourceId == R.id.setwallpaperImage3) {
                recentCount = 2;
                titleText.setText(getString(R.string.detail_selectmode_title_2));
            } else if(reourceId == R.id.detailShare) {
                recentCount = 0;
                titleText.setText("");
            }

            showFilterPanel();

            return;
        }

        showBlackTouch();

        if(reourceId == R.id.detailSaveWallpaper || reourceId == R.id.setwallpaperImage3) {
            requestActionWithPermission(3, 0);
        } else if(reourceId == R.id.detailSetContacts || reourceId == R.id.setwallpaperImage2) {
            requestActionWithPermission(2, 0);
        } else if(reourceId == R.id.detailSetWallpaper || reourceId == R.id.setwallpaperImage1) {
            requestActionWithPermission(1, 0);
        } else if(reourceId == R.id.detailShare) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                // 카운터 업데이트 - Share
                incrementViewCount("sharedcount");

                loadWallpaper(0);
            }
        }
    }

    /**
     * Sets up the page once its activity exists: ad settings, mode flags, device tier and host
     * references come first because ensureLoadingDialog, bindViews and the listeners read them. It
     * creates the blank bitmap and, on filter devices, the select-mode listeners and hidden GPU
     * view. Loading itself starts later, from onResume through onPageResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments() != null) {
            DeviceUtils.logInfo("solrezo", "onViewCreated : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("solrezo", "onViewCreated");
        }
        dataLoaded = false;

        // The ad settings are static, so they are shared by every page. They are overridden from
        // the config only when serverAdConfigApplied is set.
        if(AppConfig.serverAdConfigApplied) {
            adsEnabled = AppConfig.adAfterSaved;
            adFirstShowCount = AppConfig.adAfterSavedCount;
            adShowInterval = AppConfig.adAfterSavedCountSecond;
        }

        applyModeFromSettings();

        // deviceType is compared against tier strings such as sd_device, hd_device and
        // fullhd_device; a value matching none of them takes the final else branches.
        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());

        app = (WallpaperApplication)getActivity().getApplication();

        activity = getActivity();

        mTargetFragment = this;

        pagerActivity = (WallpaperDetailNormalPagerActivity)getActivity();

        // Any earlier blank bitmap is recycled before a new 1x1 one replaces it.
        if(blankBitmap != null) {
            blankBitmap.recycle();
            blankBitmap = null;
        }
        blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

        ensureLoadingDialog();

        bindViews();
        bindClickListeners();

        // Tapping the touch layer closes the filter views unless a download is showing progress.
        getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadProgress.getVisibility() == View.VISIBLE) {
                    return;
                }

                hideFilterViews();
            }
        });
        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());
        if(AppConfig.enablePreviewFilterView && legacy) {
            View selectItem1 = getView().findViewById(R.id.detail_selectmode_image1);
            // The plain image runs the action directly (selectType 1); the filtered one below
            // (selectType 2) opens the filter screen.
            selectItem1.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(downloadProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (recentCount == 1) {
                        // setwallpaper
                        requestActionWithPermission(1, 1);
                    } else if (recentCount == 2) {
                        // save
                        requestActionWithPermission(3, 1);
                    }
                }
            });
            selectItem1.setOnTouchListener(new ImageView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView item = (ImageView)v;
                    if(item.getDrawable() == null) {
                        return false;
                    }
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        item.getDrawable().setColorFilter(0x44ffffff, PorterDuff.Mode.SRC_ATOP);
                        item.invalidate();
                    } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        item.getDrawable().clearColorFilter();
                        item.invalidate();
                    }
                    return false;
                }
            });

            View selectItem2 = getView().findViewById(R.id.detail_selectmode_image2);
            selectItem2.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(downloadProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (recentCount == 1) {
                        requestActionWithPermission(1, 2);
                    } else if (recentCount == 2) {
                        requestActionWithPermission(3, 2);
                    }
                }
            });
            selectItem2.setOnTouchListener(new ImageView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView item = (ImageView)v;
                    if(item.getDrawable() == null) {
                        return false;
                    }
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        item.getDrawable().setColorFilter(0x44ffffff, PorterDuff.Mode.SRC_ATOP);
                        item.invalidate();
                    } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        item.getDrawable().clearColorFilter();
                        item.invalidate();
                    }
                    return false;
                }
            });

            // The hidden GPU view is created once, only for the default normal mode.
            if(errorCount == 2 && imageMode == IMAGE_MODE_NORMAL && defaultGpuImageView == null) {
                defaultGpuImageView = new GPUImageView(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 1);
                defaultGpuImageView.setLayoutParams(lp);
                defaultGpuImageView.setClickable(false);
                RelativeLayout topLayout = (RelativeLayout)getView().findViewById(R.id.topLayout2);
                topLayout.addView(defaultGpuImageView);
            }
        }

        setupRefreshLayout();

        if(getArguments().getInt("dummy", 0) == 1) {
            return;
        }

        if(getArguments().getInt("firstload", 0) == 0) {
        }

    }

    /**
     * Runs a menu action once permission is settled. selectType 0 keeps the device check, 1 forces
     * the direct path and 2 the filter screen. Resource 1 applies as wallpaper through type 2,
     * resource 2 (the contacts button) through type 3, resource 3 saves, and resource 4 opens the
     * photo screen.
     */
    void performMenuAction(int selectedResource, int selectType) {
        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());

        if(selectType == 0) {

        } else if(selectType == 1) {
            legacy = false;
        } else if(selectType == 2) {
            legacy = true;
        }

        if((selectedResource == 1 || selectedResource == 2 || selectedResource == 3) && !isCanceled) {
            boolean filterEnabled = AppConfig.enablePreviewFilterView;
        }

        if(selectedResource == 1) {
            if(isCanceled || !AppConfig.enablePreviewFilterView || !legacy) {
                incrementViewCount("usedcount");

                loadWallpaperIfOnline(2);
            } else {
                // The filter-screen path clears the app image cache and pauses every page, then
                // starts the filter activity with request code 12; tag_detail_type maps resource 1
                // to 2, 2 to 3 and 3 to 1.
                CacheManager.getInstance(getActivity().getApplicationContext()).clear();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailFilterviewActivity.class);
                // cropbigmode is "true" only with canRefresh off in save flow.
                if(canRefresh) {
                    i.putExtra("tag_detail_cropbigmode", "false");
                } else {
                    if (isSaveFlow()) {
                        i.putExtra("tag_detail_cropbigmode", "true");
                    } else {
                        i.putExtra("tag_detail_cropbigmode", "false");
                    }
                }
                i.putExtra("tag_detail_type", 2);
                i.putExtra("tag_detail_id", getTagDetailId());

                i.putExtra("tag_width", wallpapers.get(0).getWidth());
                i.putExtra("tag_height", wallpapers.get(0).getHeight());

                startActivityForResult(i, 12);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        } else if(selectedResource == 2) {
            if(isCanceled || !AppConfig.enablePreviewFilterView || !legacy) {
                loadWallpaperIfOnline(3);
            } else {
                CacheManager.getInstance(getActivity().getApplicationContext()).clear();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailFilterviewActivity.class);
                if(canRefresh) {
                    i.putExtra("tag_detail_cropbigmode", "false");
                } else {
                    if (isSaveFlow()) {
                        i.putExtra("tag_detail_cropbigmode", "true");
                    } else {
                        i.putExtra("tag_detail_cropbigmode", "false");
                    }
                }
                i.putExtra("tag_detail_type", 3);
                i.putExtra("tag_detail_id", getTagDetailId());

                i.putExtra("tag_width", wallpapers.get(0).getWidth());
                i.putExtra("tag_height", wallpapers.get(0).getHeight());

                startActivityForResult(i, 12);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        } else if(selectedResource == 3) {
            if(isCanceled || !AppConfig.enablePreviewFilterView || !legacy) {
                // A network save is counted and needs a connection; a solid colour save needs
                // neither.
                if (!isCanceled)
                {
                    if(DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        // 카운터 업데이트 - Save
                        incrementViewCount("savedcount");

                        loadWallpaper(1);
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }
                else
                {
                    loadWallpaper(1);
                }
            } else {
                CacheManager.getInstance(getActivity().getApplicationContext()).clear();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailFilterviewActivity.class);
                if(canRefresh) {
                    i.putExtra("tag_detail_cropbigmode", "false");
                } else {
                    if (isSaveFlow()) {
                        i.putExtra("tag_detail_cropbigmode", "true");
                    } else {
                        i.putExtra("tag_detail_cropbigmode", "false");
                    }
                }
                i.putExtra("tag_detail_type", 1);
                i.putExtra("tag_detail_id", getTagDetailId());

                i.putExtra("tag_width", wallpapers.get(0).getWidth());
                i.putExtra("tag_height", wallpapers.get(0).getHeight());

                startActivityForResult(i, 12);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        } else if(selectedResource == 4) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                // Opening the photo screen pauses this and every page; request code 11 brings its
                // result back to onActivityResult.
                onPagePause();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailPhotoviewActivity.class);
                i.putExtra("tag_detail_id", getTagDetailId());

                startActivityForResult(i, 11);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
    }
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Returns null when inflation throws, leaving the fragment without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.activity_detail_normal_pagerfragment,
                    container, false);
        } catch(Exception e) {
            e.printStackTrace();
            DeviceUtils.logDebug("solrezo", "onCreateView - failed");
        }

        return view;
    }

    /**
     * Sizes the image view for a known image. Outside save flow a landscape wallpaper is scaled by
     * updateImageLayout. In save flow the height follows the image's ratio, read from the bitmap
     * or just the file header: 1920 by 1080 on a 1080 px screen gives 1080 * 1080 / 1920 = 607 px.
     */
    void applyBitmapLayout(Bitmap bm, String filePath) {
        if(getView() == null) {
            return;
        }

        final Point size = DeviceUtils.getRealDisplaySize(getActivity().getApplicationContext());
        float scrWidth = size.x;
        int scrHeight = size.y;

        if(!isSaveFlow()) {
            if(shouldScaleToWidth(true)) {
                updateImageLayout(false);
            }
        } else {
            float imgWidth = 0.0f;
            float imgHeight = 0.0f;
            if(bm != null) {
                imgWidth = bm.getWidth();
                imgHeight = bm.getHeight();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads the dimensions without decoding pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                imgWidth = options.outWidth;
                imgHeight = options.outHeight;
            }

            detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(imgHeight * (scrWidth / imgWidth)));

            lp.topMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.leftMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.rightMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            detailImageView.setLayoutParams(lp);
        }
    }

    /**
     * Switches the top bar between transparent over the image and opaque black once scrolled past
     * it. With a 1000 px image and a 48 dp header of 144 px at density 3, the bar turns opaque
     * from scroll offset 856; below that it is transparent and 66 dp tall.
     */
    void updateTopBar(boolean useTransparent, int e) {
        if(getView() == null) {
            return;
        }

        Resources r = getResources();
        float headerHeightPx = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        r.getDisplayMetrics());

        float imageHeight = detailImageView.getHeight();

        DeviceUtils.logDebug("solrezo", "scroll Y : " + e + " / headerHeight : " + headerHeightPx + " + px1 : " + imageHeight);

        if(fixedHeader) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(imageHeight));
            lp.topMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.leftMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.rightMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.bottomMargin = (int)(getResources().getDimension(R.dimen.magin_0)) - e;
            detailImageView.setLayoutParams(lp);
        }

        RelativeLayout top = (RelativeLayout) getView().findViewById(R.id.topLayout);
        ImageView titleBg = (ImageView) getView().findViewById(R.id.detailTitleBg);
        TextView title = (TextView) getView().findViewById(R.id.detailTitleText);

        Button backButton = (Button) getView().findViewById(R.id.back);

        boolean apply = false;
        if(fixedHeader) {
            apply = (imageHeight <= (e + headerHeightPx + e));
        } else {
            apply = (imageHeight <= (e + headerHeightPx));
        }

        // useTransparent forces the transparent bar, as on the first call.
        if(useTransparent || !apply) {
            DeviceUtils.logDebug("solrezo", "hide 투명 TopBar");
            float tempHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, r.getDisplayMetrics());
            top.getLayoutParams().height =  (int)tempHeight;
            top.requestLayout();
            top.setBackgroundResource(0);
            backButton.setBackgroundResource(R.drawable.btn_back48_white_selector);
            titleBg.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            DeviceUtils.logDebug("solrezo", "show 불투명 TopBar");
            top.getLayoutParams().height =  (int)headerHeightPx;
            top.requestLayout();
            top.setBackgroundColor(0xff000000);
            backButton.setBackgroundResource(R.drawable.btn_back48_selector);
            titleBg.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        }

        // The favourite icon follows, since its white variant depends on the title background just
        // changed.
        updateFavoriteButton();
    }

    /**
     * Shares the file as a FileProvider content URI with read permission granted, so the receiving
     * app can open it.
     */
    private void shareFile(String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		
		Uri uri = FileProvider.getUriForFile(getActivity(), "com.hi.wallpaper.fileprovider", new File(filePath));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("image/*");
		startActivity(intent);
	}

    /**
     * Runs the action at once below API 23 or when both storage permissions are held; otherwise
     * asks for them. The request code carries the resource in its low 4 bits: with a rationale it
     * is resource + 16, else resource + 0xf010, so resource 3 gives 19 or 0xf013. Both stay within
     * 16 bits.
     */
    void requestActionWithPermission(int selectedResource, int selectType) {
        if(getView() == null) {
            return;
        }

        pendingAction = selectType;
        if (Build.VERSION.SDK_INT < 23) {
            //If the OS version is below 6.0, call a function that needs permission immediately.
            //6.0 이하 버전인 경우, 권한이 필요한 함수를 즉시 호출

            performMenuAction(selectedResource, selectType);
        } else {
            //If the OS version is 6.0 or later, check that the user has allowed permission.
            //OS버전이 6.0이상일 경우, 사용자가 권한을 허가했는지 체크
            if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //The authorization has already been completed, the function that requires permission can be called immediately
                //권한이 부여되어있는 경우 즉시 권한이 필요한 함수 호출
                performMenuAction(selectedResource, selectType);
            } else {
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorage));

                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, selectedResource + 16);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, selectedResource + 0xf010);
                }
            }
        }
    }

    /**
     * Offers to open this app's details in system settings, falling back to the list of apps when
     * that screen cannot be found.
     */
    public void showSettingsDialog(final Context context, final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.requestPermissionStorageSystemSetting)).setCancelable(false).setNegativeButton(getString(R.string.dialog_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.setPositiveButton(getString(R.string.dialog_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                            getActivity().startActivityForResult(myAppSettings, 2099);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Intent myAppSettings = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            getActivity().startActivityForResult(myAppSettings, 2099);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the square select-mode preview from a bitmap or, failing that, a file. It crops to
     * 320 or 360 px, shows the crop in both images and, in the filter stage, runs the filter
     * across a worker thread and a UI step, putting the result in the second image. canPreview is
     * false while a run is active, and the exit paths set it back to true.
     */
    void loadSelectModeImage(Bitmap bitmap, String filePath)
    {
        DeviceUtils.logDebug(TAG, "setSelectModeImage");

        // A solid colour page has no preview to build and is marked done.
        if(this.isCanceled == true)
        {
            this.dataLoaded3 = true;
            return;
        }

        // Another run is active, so this call is dropped.
        if(this.canPreview == false)
            return;

        if(getView() == null)
            return;

        // Recommended images are requested on every accepted call until loaded. This happens
        // before the dataLoaded3 check, so they load even when the preview is already done.
        if(!this.recommendImagesLoaded)
            downloadRecommendImages();

        if(this.dataLoaded3 == true)
            return;

        this.canPreview = false;

        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());

        if(AppConfig.enablePreviewFilterView == true && legacy == true)
        {
            if(bitmap == null && filePath == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-8");
                return;
            }

            // Crop side: 320 px, or 360 px on a tablet layout.
            int size = 320;
            if(DeviceUtils.isTabletLayout(this.activity) == true)
                size = 360;

            if(this.imageMode == IMAGE_MODE_NORMAL)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - mode2-1");
                this.blurImageView = this.defaultGpuImageView;
            }
            else
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - mode2-2");
                this.blurImageView = (GPUImageView)getView().findViewById(R.id.gpuimage);
            }

            // clear the previous preview images
            ImageView imageView1 = (ImageView)getView().findViewById(R.id.detail_selectmode_image1);
            // Both select-mode images and the GPU view are emptied before the old crop is
            // recycled, so no view still shows it.
            if(imageView1 != null)
            {
                imageView1.setImageBitmap(blankBitmap);
                imageView1.setImageBitmap(null);
                imageView1.setImageResource(android.R.color.transparent);
                imageView1.setImageDrawable(null);
                imageView1.destroyDrawingCache();
            }

            ImageView imageView2 = (ImageView)getView().findViewById(R.id.detail_selectmode_image2);
            if (imageView2 != null)
            {
                imageView2.setImageBitmap(blankBitmap);
                imageView2.setImageBitmap(null);
                imageView2.setImageResource(android.R.color.transparent);
                imageView2.setImageDrawable(null);
                imageView2.destroyDrawingCache();
            }

            if (this.blurImageView != null)
                this.blurImageView.setImage(blankBitmap);

            if(this.croppedBitmap != null)
            {
                this.croppedBitmap.recycle();
                this.croppedBitmap = null;
            }

            // set image
            this.dataLoaded3 = false;

            if(bitmap != null)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - use bitmap");

                try
                {
                    this.croppedBitmap = DeviceUtils.centerCrop(bitmap, size, size);
                }
                catch(OutOfMemoryError e)
                {
                    DeviceUtils.logInfo(TAG, "err xx1");
                    e.printStackTrace();

                    ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();

                    this.canPreview = true;

                    return;
                }
                catch(Exception e)
                {
                    DeviceUtils.logInfo(TAG, "err xx2");
                    e.printStackTrace();

                    this.canPreview = true;

                    return;
                }

                if(this.croppedBitmap == null)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "err99-6");
                    return;
                }
            }
            else if(filePath != null)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - use file : " + filePath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap x = null;

                try
                {
                    // The file is decoded at half size, and at quarter size if that runs out of
                    // memory: a 2560 by 1440 file decodes to 1280 by 720, then 640 by 360.
                    options.inSampleSize = 2;

                    x = BitmapFactory.decodeFile(filePath, options);
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();

                    // retry with a smaller sample
                    try
                    {
                        options.inSampleSize = 4;

                        x = BitmapFactory.decodeFile(filePath, options);
                    }
                    catch (OutOfMemoryError e2)
                    {
                        e2.printStackTrace();
                    }
                }

                if(x == null)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "err99-1");
                    return;
                }

                // Only the crop is kept; the decoded file bitmap is recycled after cropping.
                this.croppedBitmap = DeviceUtils.centerCrop(x, size, size);

                if(x != null)
                    x.recycle();

                if(this.croppedBitmap == null)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "err99-2");
                    return;
                }
            }
            else
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-3");
                return;
            }

            // bBreak is checked between steps so a paused page stops early and releases the busy
            // flag.
            if(this.bBreak == true)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "xx-break1");
                return;
            }

            if(getView() == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "xx-err-view is null");
                return;
            }

            ImageView iv1 = (ImageView)getView().findViewById(R.id.detail_selectmode_image1);

            if(iv1 == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-4");
                return;
            }

            // Both images show the plain crop for now; the second is replaced by the filtered
            // result later.
            iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv1.setImageBitmap(this.croppedBitmap);

            iv1 = (ImageView)getView().findViewById(R.id.detail_selectmode_image2);

            if(iv1 == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-5");
                return;
            }

            iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv1.setImageBitmap(this.croppedBitmap);

            if(this.bBreak == true)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "xx-break2");
                return;
            }

            // With errorCount other than 1 the filter stage runs; with 1 the crop alone is the
            // preview.
            if(this.errorCount != 1)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - mode2");

                if(this.blurImageView == null)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "xx-exit1");
                    this.canPreview = true;
                    return;
                }

                if(this.bBreak == true)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "xx-break3");
                    return;
                }

                this.blurImageView.getGPUImage().setScaleType(GPUImage.ScaleType.CENTER_CROP);

                GPUImageFilter gpuImageFilter;

                // Builds the filter for the fixed type through GPUImageFilterTools and sets it on
                // the chosen GPU view.
                GPUImageFilterTools.FilterType tt = GPUImageFilterTools.FilterType.I_BRANNAN;

                if (tt != GPUImageFilterTools.FilterType.ORIGINAL)
                    gpuImageFilter = GPUImageFilterTools.createFilterForType(getActivity().getApplicationContext(), tt);
                else
                    gpuImageFilter = new GPUImageFilter();

                this.blurImageView.setFilter(gpuImageFilter);

                if(this.bBreak == true)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "xx-break4");
                    return;
                }

                if(this.blurImageView == null)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "xx-exit4");
                    this.canPreview = true;
                    return;
                }

                if(bitmap != null)
                {
                    this.blurImageView.setImage(croppedBitmap);
                }
                else if(filePath != null)
                {
                    this.blurImageView.setImage(croppedBitmap);
                }
                else
                {
                    this.canPreview = true;

                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "gpuimage processing - x is null");
                    return;
                }

                // The previous run's filter output is recycled before this run can make a new one.
                if(blurredBitmap != null)
                {
                    blurredBitmap.recycle();
                    blurredBitmap = null;
                }

                if(this.blurImageView == null)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "xx-exit4");
                    this.canPreview = true;
                    return;
                }

                if(this.bBreak == true)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "xx-break5");
                    return;
                }

                // An earlier worker is interrupted and forgotten; the worker tests for
                // interruption before doing any work.
                if(this.workerThread != null)
                {
                    this.workerThread.interrupt();

                    this.workerThread = null;
                }

                // apply the filter off the UI thread, then copy the result to the view on the UI thread
                this.workerThread = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            DeviceUtils.logDebug(TAG, "gpuimage processing - a1");

                            // The worker proceeds only while the crop, view and GPU view exist,
                            // bBreak is false and it was not interrupted. In SUB mode it applies
                            // the filter here, off the UI thread.
                            if(croppedBitmap != null && getView() != null && bBreak == false && (!Thread.currentThread().isInterrupted()) && blurImageView != null)
                            {
                                if(imageMode == IMAGE_MODE_SUB)
                                {
                                    if(croppedBitmap == null)
                                        DeviceUtils.logInfo(TAG, "gpuimage processing - 2 - getCurrentImage is null");
                                    else
                                        blurredBitmap = blurImageView.getGPUImage().getBitmapWithFilterApplied(croppedBitmap);
                                }

                                // The rest runs on the UI thread, where the views can be changed.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            DeviceUtils.logDebug(TAG, "gpuimage processing - b1");

                                            Bitmap b = null;

                                            if(blurredBitmap != null)
                                                b = blurredBitmap;

                                            if(croppedBitmap == null || getView() == null || bBreak == true || Thread.currentThread().isInterrupted() || blurImageView == null)
                                            {
                                                canPreview = true;

                                                DeviceUtils.logInfo(TAG, "xx-exit7");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }

                                            // A page that is not on screen drops the result and
                                            // releases the busy flag.
                                            if(getView().isShown() == false)
                                            {
                                                canPreview = true;
                                                DeviceUtils.logDebug(TAG, "xxqqqq-3");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }

                                            if(blurImageView.isShown() == false)
                                            {
                                                canPreview = true;
                                                DeviceUtils.logDebug(TAG, "xxqqqq-2");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }

                                            // In NORMAL mode the filter is applied here on the UI
                                            // thread.
                                            if(imageMode == IMAGE_MODE_NORMAL)
                                            {
                                                if(croppedBitmap == null)
                                                    DeviceUtils.logInfo(TAG, "gpuimage processing - 1 - getCurrentImage is null");
                                                else
                                                {
                                                    DeviceUtils.logDebug(TAG, "gpuimage processing - b2");

                                                    try
                                                    {
                                                        b = blurImageView.getGPUImage().getBitmapWithFilterApplied(croppedBitmap);
                                                    }
                                                    catch(OutOfMemoryError e)
                                                    {
                                                        canPreview = true;
                                                        DeviceUtils.logInfo(TAG, "xx-exit111-OutOfMemory");

                                                        if(blurredBitmap != null)
                                                        {
                                                            blurredBitmap.recycle();
                                                            blurredBitmap = null;
                                                        }

                                                        if(getView() != null)
                                                        {
                                                            if (blurImageView != null)
                                                                blurImageView.setImage(blankBitmap);
                                                        }

                                                        ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                                                        return;
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        canPreview = true;
                                                        DeviceUtils.logInfo(TAG, "xx-exit112");

                                                        if(blurredBitmap != null)
                                                        {
                                                            blurredBitmap.recycle();
                                                            blurredBitmap = null;
                                                        }

                                                        if(getView() != null)
                                                        {
                                                            if (blurImageView != null)
                                                                blurImageView.setImage(blankBitmap);
                                                        }

                                                        return;
                                                    }

                                                    DeviceUtils.logDebug(TAG, "tested2 - width : " + b.getWidth() + ", height : " + b.getHeight());
                                                }
                                            }

                                            if(getView() != null && bBreak == false && (!Thread.currentThread().isInterrupted()) && blurImageView != null)
                                            {
                                                if(b != null)
                                                {
                                                    DeviceUtils.logDebug(TAG, "gpuimage processing - copy to view");
                                                    ImageView iv = (ImageView)getView().findViewById(R.id.detail_selectmode_image2);
                                                    if(iv == null)
                                                    {
                                                        DeviceUtils.logInfo(TAG, "xx-exit9");

                                                        if(blurredBitmap != null)
                                                        {
                                                            blurredBitmap.recycle();
                                                            blurredBitmap = null;
                                                        }

                                                        if(getView() != null)
                                                        {
                                                            if (blurImageView != null)
                                                                blurImageView.setImage(blankBitmap);
                                                        }

                                                        canPreview = true;
                                                        return;
                                                    }

                                                    // The filtered bitmap replaces the crop in the
                                                    // second image, and the GPU view is emptied.
                                                    iv.setImageBitmap(b);

                                                    if(getView() != null)
                                                    {
                                                        if (blurImageView != null)
                                                            blurImageView.setImage(blankBitmap);
                                                    }

                                                    // Once the filter has started, this is the only place
                                                    // dataLoaded3 becomes true. Later calls then return
                                                    // early.
                                                    dataLoaded3 = true;

                                                    if(getArguments() != null)
                                                        DeviceUtils.logInfo(TAG, "set true - isDataLoaded3 : " + getArguments().getInt("index", 0));
                                                    else
                                                        DeviceUtils.logInfo(TAG, "set true - isDataLoaded3");

                                                    DeviceUtils.logDebug(TAG, "gpuimage processing - b3 - success");
                                                }
                                                else
                                                {
                                                    DeviceUtils.logInfo(TAG, "gpuimage processing - is null");
                                                }

                                                // In sub mode b is blurredBitmap, which image2 now shows;
                                                // the next run recycles it once the views are cleared.
                                                if(blurredBitmap != null && blurredBitmap != b)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                canPreview = true;
                                                DeviceUtils.logDebug(TAG, "gpuimage processing - b4");

                                                // workerThread is cleared so processGpuPreview and
                                                // teardown see no active run.
                                                workerThread = null;
                                            }
                                            else
                                            {
                                                canPreview = true;
                                                DeviceUtils.logInfo(TAG, "xx-exit8");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }
                                        }
                                        catch(NoSuchElementException e)
                                        {
                                            // Failures clear dataLoaded3 and release the busy
                                            // flag, so a later call can try again.
                                            workerThread = null;

                                            e.printStackTrace();
                                            DeviceUtils.logDebug(TAG, "error - xxx fail23.");

                                            if(blurredBitmap != null)
                                            {
                                                blurredBitmap.recycle();
                                                blurredBitmap = null;
                                            }

                                            if(getView() != null)
                                            {
                                                if (blurImageView != null)
                                                    blurImageView.setImage(blankBitmap);
                                            }

                                            canPreview = true;
                                            dataLoaded3 = false;
                                        }
                                        catch(Exception e)
                                        {
                                            workerThread = null;

                                            e.printStackTrace();
                                            DeviceUtils.logDebug(TAG, "error - xxx fail.");

                                            if(blurredBitmap != null)
                                            {
                                                blurredBitmap.recycle();
                                                blurredBitmap = null;
                                            }

                                            if(getView() != null)
                                            {
                                                if (blurImageView != null)
                                                    blurImageView.setImage(blankBitmap);
                                            }

                                            canPreview = true;
                                            dataLoaded3 = false;
                                        }
                                    }
                                });
                            }
                            else
                            {
                                // The worker's preconditions failed: the busy flag is released
                                // without a result.
                                if(getView() != null)
                                {
                                    if (blurImageView != null)
                                        blurImageView.setImage(blankBitmap);
                                }

                                DeviceUtils.logInfo(TAG, "xx-exit5");
                                canPreview = true;
                                workerThread = null;
                            }
                        }
                        catch(OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            DeviceUtils.logDebug(TAG, "error - GPUImage fail. - OutOfMemory");

                            if(blurredBitmap != null)
                            {
                                blurredBitmap.recycle();
                                blurredBitmap = null;
                            }

                            if(getView() != null)
                            {
                                if (blurImageView != null)
                                    blurImageView.setImage(blankBitmap);
                            }

                            canPreview = true;
                            dataLoaded3 = false;

                            ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                        }
                        catch(NoSuchElementException e)
                        {
                            e.printStackTrace();

                            if(blurredBitmap != null)
                            {
                                blurredBitmap.recycle();
                                blurredBitmap = null;
                            }

                            if(getView() != null)
                            {
                                if (blurImageView != null)
                                    blurImageView.setImage(blankBitmap);
                            }

                            DeviceUtils.logDebug(TAG, "error - GPUImage fail. - NoSuchElementException");

                            canPreview = true;
                            dataLoaded3 = false;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();

                            if(blurredBitmap != null)
                            {
                                blurredBitmap.recycle();
                                blurredBitmap = null;
                            }

                            if(getView() != null)
                            {
                                if (blurImageView != null)
                                    blurImageView.setImage(blankBitmap);
                            }

                            DeviceUtils.logDebug(TAG, "error - GPUImage fail.");

                            canPreview = true;
                            dataLoaded3 = false;
                        }
                    }
                });

                try
                {
                    // If the thread cannot start, the flags are reset so another run can begin.
                    workerThread.start();
                }
                catch(OutOfMemoryError e)
                {
                    e.printStackTrace();
                    DeviceUtils.logDebug(TAG, "error - thread fail - OutOfMemory");

                    canPreview = true;
                    dataLoaded3 = false;

                    ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                    if(blurredBitmap != null)
                    {
                        blurredBitmap.recycle();
                        blurredBitmap = null;
                    }

                    DeviceUtils.logDebug(TAG, "error - thread fail");

                    canPreview = true;
                    dataLoaded3 = false;
                }
            }
            else
            {
                // The unfiltered crop is the preview, so the run is done and the busy flag is released.
                this.canPreview = true;
                this.dataLoaded3 = true;
            }
        }
        else
        {
            this.canPreview = true;
            this.dataLoaded3 = true;
        }
    }

    /**
     * True only when results exist and every one is PERMISSION_GRANTED; an empty array, which the
     * platform delivers when the request is interrupted, counts as refused.
     */
    public static boolean allGranted(int[] grantResults)
    {
        boolean result;

        if(grantResults.length < 1)
        {
            result = false;
        }
        else
        {
            result = true;

            for(int grantResult : grantResults)
            {
                if(grantResult != PackageManager.PERMISSION_GRANTED)
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Splits the request code built by requestActionWithPermission: 19 or 0xf013 both give group
     * 16 and resource 3. Granted runs the action with the stored selectType; refused after the
     * rationale request (no 0xF000 bits) opens the settings dialog, refused on the other request
     * shows the storage toast. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCodeX, String permissions[], int[] grantResults)
    {
        int requestGroup = requestCodeX & 0xf0;

        int methodType = requestCodeX & 0xf;

        DeviceUtils.logDebug(TAG, "권한 result - requestCodeX : " + requestGroup + " , methodType : " + methodType);

        switch (requestGroup)
        {
            case 16:
            {
                if(allGranted(grantResults))
                    performMenuAction(methodType, this.pendingAction);
                else if((requestCodeX & 0xF000) == 0xF000)
                {
                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorage));
                }
                else
                {
                    showSettingsDialog(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorageSystemSetting));
                }

                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCodeX, permissions, grantResults);
            }

            break;
        }
    }

    /**
     * After the photo screen (11) or filter screen (12) returns anything but "fail", cacheFlag is
     * cleared so refreshCachedPreviewImage reads the cache again; no result data means nothing
     * changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DeviceUtils.logDebug("wallapp", "####onActivityResult : " + requestCode + "/" + resultCode);

        if (requestCode == 11) {
            if (data == null) return;

            String result = data.getStringExtra("result");
            if (result.equals("fail")) return;

            cacheFlag = false;
            refreshCachedPreviewImage();

        } else if (requestCode == 12) {
            if (data == null) return;

            String result = data.getStringExtra("result");
            if (result.equals("fail")) return;

            cacheFlag = false;
            refreshCachedPreviewImage();
        }
    }

    private boolean isFavoriteUrl(String url) {
        Context context = getActivity().getApplicationContext();
        return AppUtil.isFavorite(context, url);
    }

    /**
     * Pauses every page, leaves the path and title on the pager, then hands the file and type to
     * ResultHandler.
     */
    private void setWallpaper(String target, int setKind, String Title ) {
        DeviceUtils.logInfo("wallapp", "setWallpaper " + "filePath : " + target);
        WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity)getActivity();
        activity.pauseAllFragments();
        activity.resultFilePath = target;
        activity.resultTitle = Title;
        ResultHandler.setWallpaper(target, setKind, Title, getActivity());
    }

    /**
     * Fills the info section from the record: the license text and icons, the author and author
     * link, then collects recommendations and tags and builds the tag rows.
     */
    private void showWallpaperDetail(final WallpaperItem2 item) {
        hideInfoViews();

        String licenseText = "";

        detailInfoLayout.setVisibility(View.VISIBLE);
        // Only the license values listed here set text; any other leaves the text empty but still
        // shows the row.
        if (isNotBlank(item.getLicense())) {
            if (item.getLicense().equals("cc")) {
                licenseText =  getString(R.string.license_cc);
                ccIcon.setVisibility(View.VISIBLE);
            } else if (item.getLicense().equals("cc-sa")) {
                licenseText =  getString(R.string.license_cc_sa);
                ccIcon.setVisibility(View.VISIBLE);
                ccSaIcon.setVisibility(View.VISIBLE);
            } else if (item.getLicense().equals("public")) {
                licenseText =  getString(R.string.license_public_domain);
                downloadIcon.setVisibility(View.VISIBLE);
            } else if (item.getLicense().equals("cc0")) {
                licenseText =  getString(R.string.license_cc0);
            } else if (item.getLicense().equals("pexels")) {
                licenseText =  getString(R.string.license_pexels);
            } else if (item.getLicense().equals("copyright")) {
                licenseText =  getString(R.string.license_copyright);
            }

            infoLayout.setVisibility(View.VISIBLE);
            authorView.setVisibility(View.VISIBLE);
            authorView.setText(licenseText);

            // A license URL makes the license text open it with ACTION_VIEW.
            if (isNotBlank(item.getLicenseUrl())) {
                final String url = item.getLicenseUrl();
                authorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
        }
        if (isNotBlank(item.getAuthor())) {
            authorNameView.setVisibility(View.VISIBLE);
            authorNameView.setText(item.getAuthor());
            // With an author link, the name opens an author search that passes the wallpaper's id
            // and the author's name.
            if (isNotBlank(item.getAuthorLink())) {
                authorNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.gc();
                        Intent in = new Intent(activity, WallpaperViewActivity.class);
                        in.putExtra("tag_search_type", "&byauthor=");
                        in.putExtra("tag_search_id", item.getId());
                        in.putExtra("tag_name", item.getAuthor());
                        startActivity(in);
                        activity.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }
                });
            }
        }
        if (isNotBlank(item.getAuthorLink())) {
            authorLinkView.setVisibility(View.VISIBLE);
            authorLinkView.setText(item.getAuthorLink());
            // The link text starts disabled; onPostExecute enables it on the cached-file path.
            authorLinkView.setEnabled(false);
        }


        // For cc0 and pexels the license text and author link are hidden again.
        if ("cc0".equals(item.getLicense()) || "pexels".equals(item.getLicense())) {
            authorView.setVisibility(View.GONE);
            authorLinkView.setVisibility(View.GONE);
        }

        // Items are appended; bindViews makes a new list before each load, so the list holds this
        // record's items.
        if (item.getRecommendItems() != null) {
            recommendItems.addAll(item.getRecommendItems());
        }

        mTagsLayout.setVisibility(View.GONE);

        // Tags come first, then categories, then colours that are not already present.
        if (item.getTagItems() != null) {
            tagItems.addAll(item.getTagItems());
        }

        if (item.getCategoryItems() != null) {
            tagItems.addAll(item.getCategoryItems());
        }

        // Related tags are only added when no tag with the same id is present yet.
        if (item.getColorItems() != null) {
            for(WallpaperItem2.RelatedWallpaper relatedItem : item.getColorItems()) {
                boolean bFound = false;
                for(WallpaperItem2.RelatedWallpaper addedItem : tagItems) {
                    if(addedItem.getId().equals(relatedItem.getId())) {
                        bFound = true;
                        break;
                    }
                }
                if(!bFound) {
                    tagItems.add(relatedItem);
                }
            }
        }

        populateTags();
    }

    /**
     * Each tag click pauses the pages and opens a search screen with the tag's type, id and name.
     */
    private void bindTagLink(TextView tv, final String id, final String tagName, final String type) {
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.gc();
                onPagePause();
                WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity)getActivity();
                activity.pauseAllFragments();
                Intent in = new Intent(activity, WallpaperViewActivity.class);
                in.putExtra("tag_search_type", type);
                in.putExtra("tag_search_id", id);
                in.putExtra("tag_name", tagName);
                getActivity().startActivity(in);
                getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
            }
        });
    }

    /**
     * Inserts the bitmap into the MediaStore images collection under the title "Title" and returns
     * the URI path it reports, or null when the insert fails.
     */
    public Uri saveBitmapToMedia(Bitmap inputImage) {
        ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();

        inputImage.compress(Bitmap.CompressFormat.JPEG, 95, outputBytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inputImage, "Title", null);
        if (path == null)
            return null;
        return Uri.parse(path);
    }

    /**
     * Decodes the image at the URI and re-encodes it as JPEG quality 95; returns null when the
     * stream cannot be opened or read. The stream is closed by the try-with-resources.
     */
    public byte[] readBitmapBytes(Uri imageUri) {
        Bitmap inputImage;
        byte[] inputData = null;
        try (InputStream in = getActivity().getBaseContext().getContentResolver().openInputStream(imageUri)) {
            inputImage = BitmapFactory.decodeStream(in);

            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            inputImage.compress(Bitmap.CompressFormat.JPEG, 95, outputBytes);
            inputData = outputBytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputData;
    }

    public void onDataChanged(String newState, String oldState) {
    }

    /**
     * The end of a preview loaded from the network, after ImageLoadListener has shown it: as on
     * the cached path, the page counts as ready and the pager hears of it.
     */
    void onImageLoaded() {
        // dataReady is set before the abort check, so a paused page still counts its preview as
        // shown and onPageResume does not fetch it again.
        dataReady = true;
        if (bBreak || getView() == null) {
            hideLoading();
            return;
        }
        WallpaperDetailNormalPagerActivity pActivity =
                (WallpaperDetailNormalPagerActivity)getActivity();
        pActivity.updatePageLimit();
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
            loadingDialog.dismiss();
        hideLoading();
        pActivity.pauseOthersOnce(mTargetFragment);
    }

    /**
     * Fetches and parses the detail record. onPreExecute shows the handed-over thumbnail and any
     * cached file at once, doInBackground builds the request and decodes the reply, and
     * onPostExecute fills the page and starts the preview load.
     */
    class LoadDetailTask extends AsyncTask<String, Void, String> {
        /**
         * The page that runs this task; ImageLoadListener reaches it through this field.
         */
        final WallpaperDetailFragment detailActivity = WallpaperDetailFragment.this;

        private LoadDetailTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is shown unless the swipe indicator already is.
            SwipeRefreshLayout swipeRefreshView = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            if(!swipeRefreshView.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Show the bitmap handed over in the arguments until the detail image is loaded.
            if(!isResumed) {
                Bitmap loadBitmap = null;
                try {
                    byte[] bitmapBytes = getArguments().getByteArray("bitmapbytes");
                    if (bitmapBytes != null) {
                        loadBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                    }

                    if (loadBitmap != null) {
                        DeviceUtils.logDebug("wallapp", "###pp-p28-bitmap");
                        detailImageView.setImageBitmap(loadBitmap);
                        DeviceUtils.fadeIn(detailImageView, 500);
                    }

                    isResumed = true;
                } catch (Exception e) {
                }
            }

            // A cached file is shown before the network reply, with wide layouts allowed.
            cachedPath = getCachedImagePath();
            if(cachedPath != null) {
                allowWideImage = true;
                refreshCachedPreviewImage();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Cleared here so the page reads as unloaded while the request runs.
            dataLoaded2 = false;
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.serverUrl);
            sb.append("getdetail.php");

            // The request asks for kor or eng text, this id, and 4 recommendations on a tablet
            // layout or 6 on a phone, the most tiles getTileCount can show on each.
            if(DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
                sb.append("?lang=kor");
            }else {
                sb.append("?lang=eng");
            }

            sb.append("&id=" + detailId);
            if(DeviceUtils.isTabletLayout(activity)){
                sb.append("&maxcntrecommend=" + 4);
            }else {
                sb.append("&maxcntrecommend=" + 6);
            }

            detailResponse = HttpUtil.get(sb.toString());
            // These two replies are failures and skip decoding.
            if (detailResponse.equals("error")) {
                return "error";
            } else if (detailResponse.contains("network_error")) {
                return "network_error";
            }

            try {
                // The reply is decoded with the application's key before parsing; a decode failure
                // ends the task with decode_error.
                detailResponse = ResponseDecoder.decode(detailResponse, app.getCryptKey());
            } catch(Exception e) {
                e.printStackTrace();
                return "decode_error";
            }

            if (!cacheHelper.parse(detailResponse)) {
                return "JSON_PARSER_ERROR";
            }

            return "result_ok";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // A paused page drops the result.
            if (bBreak) {
                hideLoading();
                return;
            }

            if(getView() == null) {
                hideLoading();
                return;
            }

            if (result.equals("result_ok")) {
                wallpapers = (ArrayList<WallpaperItem2>)cacheHelper.getItems().clone();
                // An empty result counts as a failed load, and the page removes the id from the
                // favourites instead of showing the error layout.
                if (wallpapers.size() == 0) {
                    bFailedLoad = true;
                    setPreviewLayoutSize();
                    removeFromFavorites();

                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
                        loadingDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    hideLoading();

                    return;
                }

                updateFavoriteButton();
                favoriteButton.setVisibility(View.VISIBLE);
                showWallpaperDetail(wallpapers.get(0));

                // allowWideImage follows whether the record has a small preview URL; isSaveFlow
                // depends on it.
                String wideUrl = wallpapers.get(0).getPreviewSmallUrl();
                if (wideUrl == null || wideUrl.length() == 0)
                    allowWideImage = false;
                else
                    allowWideImage = true;

                String thumbUrl = getPreviewImageUrl();

                cachedPath = getCachedImagePath();
                // With a cached file the page finishes here: preview shown, tiles built, ready
                // flags set and the square preview started, all without a network image.
                if (cachedPath != null) {
                    refreshCachedPreviewImage();

                    if (bBreak || getView() == null) {
                        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
                            loadingDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        hideLoading();
                        return;
                    }

                    authorLinkView.setEnabled(true);
                    createRecommendLayout();
                    bFailedLoad = false;

                    dataReady = true;
                    if(getArguments() != null) {
                        DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image : " + getArguments().getInt("index", 0));
                    }else {
                        DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image");
                    }

                    if (bBreak || getView() == null) {
                        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
                            loadingDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        hideLoading();
                        return;
                    }

                    WallpaperDetailNormalPagerActivity pActivity =
                            (WallpaperDetailNormalPagerActivity)getActivity();

                    pActivity.updatePageLimit();
                    if (bBreak || getView() == null) {
                        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
                            loadingDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        hideLoading();
                        return;
                    }

                    if (!isAdEnabled || pActivity.isSelectedFragment(mTargetFragment))
                        loadSelectModeImage((Bitmap) null, cachedPath);

                    if (!loadedUrls.contains(thumbUrl)) {
                        loadedUrls.add(thumbUrl);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
                        loadingDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    hideLoading();

                    pActivity.pauseOthersOnce(mTargetFragment);
                } else {
                    DeviceUtils.logDebug("wallapp", "detail preview - thumbUrl : " + thumbUrl);
                    // Without a cached file and while dataLoaded is false, the preview comes over
                    // the network; ImageLoadListener receives this task, the queue, the URL twice
                    // and the start time.
                    if (!dataLoaded) {
                        long currentTime = System.currentTimeMillis();
                        SwipeRefreshLayout swipeRefreshView = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

                        if(!swipeRefreshView.isRefreshing()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        try {
                            // Any earlier imageRequest and requestQueue are dropped and replaced,
                            // so this fragment holds at most one of each.
                            if(imageRequest != null) {
                                imageRequest.cancel();
                                imageRequest = null;
                            }

                            if(requestQueue != null) {
                                requestQueue.stop();
                                requestQueue = null;
                            }

                            // Always true here, because the block above has just set requestQueue
                            // to null.
                            if (requestQueue == null) {
                                requestQueue = Volley.newRequestQueue(getActivity());
                            }

                            imageRequest = new ImageRequest(thumbUrl, new ImageLoadListener(this, requestQueue, thumbUrl, currentTime, thumbUrl), 0, 0,
                                    detailImageView.getScaleType(), Bitmap.Config.ARGB_8888,
                                    new Response.ErrorListener() {
                                        // A failed preview shows the placeholder, marks the page
                                        // failed, shrinks the preview, still builds the tiles and,
                                        // when online, reports error number 2 for the detail
                                        // image.
                                        @Override
                                        public void onErrorResponse(VolleyError err) {
                                            imageRequest = null;
                                            hideLoading();

                                            if (getView() == null)
                                                return;

                                            detailImageView.setImageResource(R.drawable.thumb_empty);
                                            bFailedLoad = true;

                                            setPreviewLayoutSize();
                                            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
                                                loadingDialog.dismiss();
                                            progressBar.setVisibility(View.GONE);

                                            createRecommendLayout();

                                            if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getView() == null)
                                                            return;

                                                        if (wallpapers == null || wallpapers.size() == 0)
                                                            return;

                                                        String imageId = wallpapers.get(0).getId();
                                                        if (AppConfig.serverLog5) {
                                                            String sb = "https://dev.wallpapers-app.example/api/wallpapers/logerrdata.php?" +
                                                                    "url=" + AppConfig.dataServerPrefix +
                                                                    "&image=" + imageId +
                                                                    "&errtype=detail" +
                                                                    "&errno=2" +
                                                                    "&wifi=" + (DeviceUtils.isWifiConnected(activity.getApplicationContext()) ? "WIFI" : "MOBILE") +
                                                                    "&ver=1";
                                                            HttpUtil.get(sb);
                                                        }
                                                    }
                                                }).start();
                                            }

                                            // Only the visible page shows a toast.
                                            if (isCurrentPage()) {
                                                if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                                                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.error_dataloading));
                                                } else {
                                                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                                                }
                                            }
                                        }
                                    });

                            imageRequest.setShouldCache(false);
                            requestQueue.add(imageRequest);
                        }catch (OutOfMemoryError e) {
                            hideLoading();

                            ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                            DeviceUtils.logInfo("wallapp", "err xxp1-1");
                            e.printStackTrace();

                            return;
                        }catch(Exception e) {
                            hideLoading();
                            DeviceUtils.logInfo("wallapp", "err xxp1-2");
                            e.printStackTrace();

                            return;
                        }
                    }

                    //여기까지 dataLoading 성공
                }

                // dataLoaded2 is set once the record is handled, in both branches, even while the
                // network preview is still loading.
                updateFavoriteButton();
                dataLoaded2 = true;

                if(getArguments() != null) {
                    DeviceUtils.logInfo("wallapp", "set true - isDataLoaded : " + getArguments().getInt("index", 0));
                }else {
                    DeviceUtils.logInfo("wallapp", "set true - isDataLoaded");
                }
            } else {
                // A failed detail request shows the placeholder on the white error layout; the
                // visible page gets a toast naming a network or parse problem.
                if (getView() == null)
                    return;

                if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing())
                    {loadingDialog.dismiss();}
                progressBar.setVisibility(View.GONE);
                hideLoading();

                detailImageView.setImageResource(R.drawable.thumb_empty);
                bFailedLoad = true;

                setWhitePreviewLayout();
                if (result.equals("network_error")) {
                    if (isCurrentPage()) {
                        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext()))
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                        else
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                } else {
                    if (isCurrentPage())
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.json_error_msg));
                }

                DeviceUtils.logDebug("wallapp", "에러 발생 - " + result);

                dataLoaded2 = false;
            }
        }
    }


	/**
	 * Fetches the next list page for a 'more' page and, on success, turns this page into the first
	 * new wallpaper: its arguments are rewritten and the items are handed to the pager.
	 */
	private class MoreListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

            DeviceUtils.logDebug("applog", "more-doInBackground");

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(AppConfig.serverUrl);
            urlBuilder.append("getlist.php");
            // The searchPreURL argument supplies the query, and start and count page through it.
            urlBuilder.append(getArguments().getString("searchPreURL"));
            urlBuilder.append("&start="+loadedCount);
            urlBuilder.append("&count="+itemsPerPage);

			DeviceUtils.logWarning("applog", "more url : " + urlBuilder.toString());

            String str = HttpUtil.get(urlBuilder.toString());

            // Any reply containing "error" counts as a network error, which also covers
            // "network_error".
            if (str.contains("error")) {
                return "network_error";
            }

            if (str.contains("network_error")) {
                return "network_error";
            }

            String json;
            try {
                json = ResponseDecoder.decode(str, app.getCryptKey());
            } catch (Exception e){
                e.printStackTrace();
                return "decode_error";
            }

            if(imageCache.parse(json)) {
                return "result_ok";
            }else {
                return "JSON_PARSER_ERROR";
            }
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
            DeviceUtils.logDebug("applog", "more-onPreExecute");
			super.onPreExecute();
            // The load-more bar shows while the task runs; onPostExecute hides it before anything
            // else.
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
            DeviceUtils.logDebug("applog", "more-onPostExecute");
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);

            if(bBreak) {
                hideLoading();
                taskRunning = false;
                return;
            }

            if(getView() == null) {
                hideLoading();
                taskRunning = false;
                return;
            }
			String error_msg = "";
            
			if (result.equals("result_ok")) {
                DeviceUtils.logDebug("applog", "more-ok");

				// An empty page counts as a load-more failure.
				if(imageCache.getItems().size() == 0) {
                    taskRunning = false;
                    if (result.equals("network_error")) {
                        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                        } else {
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                        }
                    }

                    error_msg = "에러 발생. " + result;
                    DeviceUtils.logInfo("applog", error_msg);
                    onLoadMoreFailed();
                    hideLoading();
                    return;
                }

                // 'more' is set to 0 and the id and size of the first item replace the arguments,
                // so loadDetail loads it as a normal page.
                getArguments().putInt("more", 0);
                getArguments().putString("searchPreURL", "");

                String tag_detail_id = imageCache.getItems().get(0).getId();
                String tag_width = imageCache.getItems().get(0).getWidth();
                String tag_height = imageCache.getItems().get(0).getHeight();

                getArguments().putString("tag_detail_id", tag_detail_id);
                getArguments().putString("tag_width", tag_width);
                getArguments().putString("tag_height", tag_height);

                wallpapers.clear();
                wallpapers.add(imageCache.getItems().get(0));
                
                WallpaperDetailNormalPagerActivity parentActivity = (WallpaperDetailNormalPagerActivity)getActivity();
                
                // The pager receives every fetched item.
                parentActivity.addWallpaperList(imageCache.getItems());

                // fewer items than requested means the last page was reached
                if(imageCache.getItems().size() < itemsPerPage){
                    // Fewer items than requested means the list is exhausted: 18 requested and 12
                    // returned ends paging.
                    isNoMore = true;
                }
                else {
                    taskRunning = false;
                }
                // The pager is told whether more pages remain, then the parser's list is emptied
                // for the next fetch.
                parentActivity.onDataChanged(!isNoMore);
                imageCache.getItems().clear();
                // hasNewItems keeps runLoadMore from fetching again for this page before the
                // reload.
                hasNewItems = true;
                successLoadMore();

                hideLoading();

			} else {
                // On failure taskRunning is released so a later call can retry.
                taskRunning = false;
                if (result.equals("network_error")) {
                    if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }

                error_msg = "에러 발생. " + result;
                DeviceUtils.logInfo("applog", error_msg);
                onLoadMoreFailed();
                hideLoading();
            }
		}
	}

}
