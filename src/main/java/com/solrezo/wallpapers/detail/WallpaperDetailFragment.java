package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.data.WallpaperItem2;

import c.a.a.o;

import com.android.volley.toolbox.l;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.cache.CropImageCache;
import com.solrezo.wallpapers.cache.NativeAdCache;
import com.google.android.gms.ads.InterstitialAd;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import com.utils.WallpaperListParser;

import app.tool.DeviceUtils;
import app.tool.FileUtils;
import app.tool.HttpUtil;
import app.tool.SlowScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.ifunny.view.DeterminateCircleProgress;

public class WallpaperDetailFragment extends Fragment {
    private static final String sizeMarker = "#";
    private static final int defaultSizeLimit = 2099;
    private static boolean showSaveDialog;
    private static int defaultCount = 1;
    private static int adFirstCountDefault = 3;
    private static final int paddingDefault = 16;
    private static WallpaperApplication app;

    private String detailId;
    private ImageView previewImage;
    private String pendingUrl2;
    private Button applyButton;
    private Button saveButton;
    private Button favoriteButton;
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
    private LinearLayout[] mPanelRows;
    private ArrayList<WallpaperItem2.RecommendItem> recommendItems;
    private ImageView[] recommendImages;
    private ImageView[] filterIcons;
    private LinearLayout modeLayout;
    private LinearLayout[] mRowLayouts;
    private RelativeLayout detailLayout;
    private ArrayList<WallpaperItem2.RelatedWallpaper> tagItems;
    private Button saveButton2;
    private Button backButton;
    private Button saveWallpaperButton;
    private ImageView setWallpaperIcon1;
    private ImageView indicatorTwo;
    private ImageView indicatorThree;
    private SlowScrollView scrollView;
    private ImageView fullImage;
    private LoadDetailTask loadTask;
    private WallpaperListParser cacheHelper;
    private String pendingUrl;
    ArrayList<WallpaperItem2> wallpapers;
    private InterstitialAd interstitialAd;
    Activity activity;
    Fragment currentFragment;
    private WallpaperDetailNormalPagerActivity pagerActivity;
    private LinearLayout downloadingLayout;
    private Bitmap wallpaperBitmap;
    public DeterminateCircleProgress downloadProgress;
    ProgressBar progressBar;
    Dialog loadingDialog;
    o requestQueue = null;
    l imageRequest = null;
    boolean canLoadMore = true;
    boolean canRefresh = true;
    boolean canOpenAd = true;
    private boolean isCanceled = false;
    List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    private boolean isNoMore = false;
    boolean isError = false;
    private boolean dataReady = false;
    private final String setTypeKey;
    private final int setTypeHome;
    private final int initialType;
    private final int setTypeBoth;
    private final int setTypeOther;
    private boolean isLocalImage;
    private boolean atLeast4k;
    private boolean atLeastQhd;
    private boolean atLeastFullHd;
    private boolean dataLoaded;
    private boolean dataLoaded2;
    private int recentCount;
    Bitmap blankBitmap;
    SwipeRefreshLayout refreshLayout;
    boolean isFirstLoad;
    boolean hasNewItems;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private LoadDetailTask2 loadTask2;
    private WallpaperListParser imageCache;
    private int loadedCount;
    private int itemsPerPage;
    private boolean isAdEnabled;
    private boolean fixedHeader;
    boolean isResumed;
    boolean isLandscape;
    boolean isAdLoaded;
    boolean isPageResumed;
    boolean bFailedLoad;
    int pendingAction;
    private boolean adPendingOnProgress;
    private Handler progressHandler;
    String downloadUrl;
    long downloadStartTime;
    private Handler saveHandler;
    private Handler fileHandler;
    private Handler setHandler;
    boolean bBreak;
    int errorCount;
    int imageMode;
    GPUImageView defaultGpuImageView;
    GPUImageView blurImageView;
    Bitmap croppedBitmap;
    boolean allowWideImage;
    private Thread workerThread;
    boolean isFirstDisplay;
    boolean isRequestPending;
    Bitmap blurredBitmap;
    String cachedPath;
    boolean adFreeFlag;
    boolean cacheFlag;
    boolean isDownloading;
    boolean saveRequested;
    boolean setRequested;
    private final String imageMimeType;

    public WallpaperDetailFragment() {
        // These four type values, 0 to 3, are the values carried under "SET_TYPE" in setHandler
        // messages.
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
        loadTask2 = null;
        imageCache = null;
        loadedCount = 0;
        // This is the page size for incremental loading.
        itemsPerPage = 18;
        isAdEnabled = false;
        fixedHeader = false;
        isResumed = false;
        isLandscape = true;
        isAdLoaded = false;
        isPageResumed = true;
        bFailedLoad = false;
        pendingAction = 0;
        adPendingOnProgress = false;
        // A Handler built without a Looper binds to the looper of the thread running this
        // constructor, so the fragment must be created on a looper thread, normally the main
        // thread.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Progress messages that arrive while no activity is attached are dropped, before
                // either the ad or the progress view is touched.
                if (WallpaperDetailFragment.this.activity == null) {
                    return;
                }
                // The ad is shown at most once per download. The flag is cleared before showing,
                // so later progress messages at or above 30 percent do nothing. It is also cleared
                // when the saved-screen option is off.
                if (WallpaperDetailFragment.this.adPendingOnProgress && message.what >= 30) {
                    WallpaperDetailFragment.this.adPendingOnProgress = false;
                    if (AppConfig.useSavedScreen) {
                        NativeAdCache.show(WallpaperDetailFragment.this.activity.getBaseContext(),
                                WallpaperDetailFragment.this.activity, true);
                    }
                }
                // The percent is copied into a local so the UI runnable reads the value of this
                // message and not a later one.
                int percent = message.what;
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
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (!WallpaperDetailFragment.this.activity.isFinishing()) {
                    String path = (String) message.obj;
                    // message.obj has three meanings: null means the save failed, "already saved"
                    // means no new file was written, and any other string is the path of the new
                    // file. Only the last case caches the crop source and runs onImageWorkDone.
                    if ((path == null || !path.equals("already saved")) && path != null) {
                        // Only the save flow on a remote image is cached, because a local image
                        // already has a file of its own.
                        if (WallpaperDetailFragment.this.isSaveFlow() && !WallpaperDetailFragment.this.isLocalImage) {
                            CropImageCache.put(WallpaperDetailFragment.this.activity, path);
                        }
                        WallpaperDetailFragment.this.onImageWorkDone();
                    }
                    // The dialog is dismissed only while it is still showing and the activity is
                    // not finishing, since dismissing it at other times can throw.
                    if (WallpaperDetailFragment.this.loadingDialog != null
                            && WallpaperDetailFragment.this.loadingDialog.isShowing()
                            && !WallpaperDetailFragment.this.activity.isFinishing()) {
                        WallpaperDetailFragment.this.loadingDialog.dismiss();
                    }
                    WallpaperDetailFragment.this.progressBar.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadProgress.setVisibility(View.GONE);
                    WallpaperDetailFragment.this.downloadingLayout.setVisibility(View.GONE);
                    ((WallpaperDetailNormalPagerActivity) WallpaperDetailFragment.this.activity).setControlsEnabled(true);
                    WallpaperDetailFragment.this.enableControls();
                    if (path != null && path.equals("already saved")) {
                        DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.activity.getApplicationContext(),
                                WallpaperDetailFragment.this.getString(R.string.already_saved));
                    } else if (path != null) {
                        // The scan broadcast lets the gallery and other media apps list the new
                        // file.
                        WallpaperDetailFragment.this.activity.getApplicationContext()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + path)));
                        // Logging needs a remote image, a non-empty download URL and at least one
                        // loaded wallpaper, because the log uses wallpapers.get(0). It runs on its
                        // own thread because HttpUtil.requestUrl is a network call.
                        if (!WallpaperDetailFragment.this.isLocalImage
                                && WallpaperDetailFragment.this.downloadUrl.length() != 0
                                && WallpaperDetailFragment.this.wallpapers.size() != 0
                                && (AppConfig.logSaveSpeed || AppConfig.logErrorData)) {
                            // Reports the save speed, or an error when the saved file size can't be read
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    long elapsed = System.currentTimeMillis() - WallpaperDetailFragment.this.downloadStartTime;
                                    long fileSize = FileUtils.getFileSize(path);
                                    String network = "WIFI";
                                    // A size of -1 or 0 means the file size could not be read, and
                                    // it is reported as errno=2. Otherwise speed is bytes per
                                    // second. For example, 2,000,000 bytes in 4000 ms gives
                                    // 2,000,000 / 4.0 = 500,000. When elapsed is 0 the double
                                    // division gives Infinity, and the int cast turns that into
                                    // Integer.MAX_VALUE.
                                    if (fileSize != -1L && fileSize != 0L) {
                                        String imageName = WallpaperDetailFragment.this.wallpapers.get(0).getImageName();
                                        double size = fileSize;
                                        double time = elapsed;
                                        DeviceUtils.logDebug("WallpaperApp",
                                                "speed(save) : " + imageName + ", time : " + elapsed + ", speed : "
                                                + (int) (size / (time / 1000.0)));
                                        if (AppConfig.logSaveSpeed) {
                                            String siteUrl = AppConfig.siteUrl;
                                            // Network is reported as "WIFI" or "MOBILE" from the
                                            // connection state when the log is sent, not when the
                                            // download started.
                                            String networkType = !DeviceUtils.isWifiConnected(
                                                    WallpaperDetailFragment.this.activity.getApplicationContext())
                                                    ? "MOBILE" : network;
                                            HttpUtil.requestUrl("https://api.wallpapers.example/api/wallpapers/logspeedsave.php?url="
                                                    + siteUrl + "&image=" + imageName + "&time=" + String.valueOf((int) elapsed)
                                                    + "&size=" + String.valueOf((int) fileSize) + "&wifi=" + networkType
                                                    + "&ver=1");
                                        }
                                    } else {
                                        String imageName = WallpaperDetailFragment.this.wallpapers.get(0).getImageName();
                                        if (AppConfig.logErrorData) {
                                            HttpUtil.requestUrl("https://api.wallpapers.example/api/wallpapers/logerrdata.php?url="
                                                    + AppConfig.siteUrl + "&image=" + imageName
                                                    + "&errtype=save&errno=2&wifi="
                                                    + (!DeviceUtils.isWifiConnected(
                                                    WallpaperDetailFragment.this.activity.getApplicationContext())
                                                    ? "MOBILE" : network) + "&ver=1");
                                        }
                                    }
                                }
                            }).start();
                        }
                        if (AppConfig.useSavedScreen) {
                            Intent intent = new Intent(WallpaperDetailFragment.this.activity, WallpaperDetailSavedActivity.class);
                            intent.putExtra("tag_detail_id", WallpaperDetailFragment.this.getTagDetailId());
                            // An id containing "#", the same text as sizeMarker, gets a fixed 960
                            // x 960 size. Other ids pass the first wallpaper's own width and
                            // height.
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
                        } else if (WallpaperDetailFragment.showSaveDialog) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperDetailFragment.this.activity);
                            builder.setMessage(WallpaperDetailFragment.this.activity.getString(R.string.save_complete));
                            builder.setPositiveButton(WallpaperDetailFragment.this.activity.getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            // showSaveDialog is read again when the task runs,
                                            // because it is static and may have changed after the
                                            // dialog opened.
                                            if (WallpaperDetailFragment.showSaveDialog) {
                                                WallpaperDetailFragment.this.isCanceled = false;
                                                WallpaperDetailFragment.this.resumeAfterSave();
                                            }
                                        }
                                    };
                                    // By the time OK is pressed the fragment may be detached, and
                                    // then the task is skipped.
                                    if (WallpaperDetailFragment.this.getActivity() != null) {
                                        WallpaperDetailFragment.this.getActivity().runOnUiThread(task);
                                    }
                                }
                            });
                            // The dialog cannot be cancelled, so OK is its only exit, and
                            // resumeAfterSave runs only from there.
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.activity.getApplicationContext(),
                                    WallpaperDetailFragment.this.getString(R.string.save_complete));
                        }
                    } else {
                        // The failure path logs errno=1, which keeps it apart from errno=2, the
                        // unreadable-size case above.
                        if (!WallpaperDetailFragment.this.isLocalImage && WallpaperDetailFragment.this.wallpapers.size() != 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String imageName = WallpaperDetailFragment.this.wallpapers.get(0).getImageName();
                                    if (AppConfig.logErrorData) {
                                        HttpUtil.requestUrl("https://api.wallpapers.example/api/wallpapers/logerrdata.php?url="
                                                + AppConfig.siteUrl + "&image=" + imageName
                                                + "&errtype=save&errno=1&wifi="
                                                + (DeviceUtils.isWifiConnected(
                                                WallpaperDetailFragment.this.getActivity().getApplicationContext())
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
        // This handles a finished file download. It runs the same UI reset as saveHandler, then
        // passes the path to handleSavedFile. A null path shows the data-loading error.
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
                    ((WallpaperDetailNormalPagerActivity) WallpaperDetailFragment.this.activity).setControlsEnabled(true);
                    WallpaperDetailFragment.this.enableControls();
                    WallpaperDetailFragment.this.onImageWorkDone();
                    String obj = (String) message.obj;
                    if (obj != null) {
                        WallpaperDetailFragment.this.getActivity()
                                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + obj)));
                        // The file is also given to MediaScannerConnection alongside the
                        // broadcast. The completion callback does nothing.
                        MediaScannerConnection.scanFile(WallpaperDetailFragment.this.getActivity().getApplicationContext(),
                                new String[]{Uri.parse("file://" + obj).toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String scannedPath, Uri uri) {}
                        });
                        WallpaperDetailFragment.this.handleSavedFile(obj);
                    } else {
                        DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.getActivity().getApplicationContext(),
                                WallpaperDetailFragment.this.getString(R.string.error_dataloading));
                    }
                }
            }
        };
        // This handles a file downloaded in order to be applied as wallpaper. The type is read
        // from the "SET_TYPE" key, the same text as setTypeKey, and a missing key reads as 0.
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
                    ((WallpaperDetailNormalPagerActivity) WallpaperDetailFragment.this.activity).setControlsEnabled(true);
                    WallpaperDetailFragment.this.enableControls();
                    WallpaperDetailFragment.this.onImageWorkDone();
                    String obj = (String) message.obj;
                    Bundle data = message.getData();
                    if (obj != null) {
                        // Message.getData() creates an empty Bundle when none was set, so this
                        // branch runs whenever a path exists.
                        if (data != null) {
                            WallpaperDetailFragment.this.applyWallpaperFile(obj, data.getInt("SET_TYPE"), "1");
                        }
                    } else {
                        DeviceUtils.showCenterLongToast(WallpaperDetailFragment.this.getActivity().getApplicationContext(),
                                WallpaperDetailFragment.this.getString(R.string.error_dataloading));
                    }
                }
            }
        };
        bBreak = false;
        // errorCount starts at 2 and is not a zero counter.
        errorCount = 2;
        imageMode = 1;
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
        isDownloading = false;
        saveRequested = false;
        setRequested = false;
        imageMimeType = "image/*";
    }

    /**
     * This is safe to call after the view is gone: it returns early when getView() is null.
     */
    final void hideLoading() {
        View view = getView();
        if (view == null)
            return;

        progressBar.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        // The refresh spinner is stopped only if it is running.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    private void onLoadMoreFailed() {
        DeviceUtils.logDebug("WallpaperApp", "failedLoadMore");
        ((WallpaperDetailNormalPagerActivity) getActivity()).showLoadMoreError();
    }

    /**
     * The save flow is the case where shouldScaleToWidth(false) holds.
     */
    private boolean isSaveFlow() {
        return shouldScaleToWidth(false);
    }

    /**
     * There are 4 columns on tablets and 3 otherwise. A low-end device always gets 2, whatever the
     * screen.
     */
    private int getColumnCount() {
        int cols = DeviceUtils.isTabletLayout(getActivity().getApplicationContext()) ? 4 : 3;
        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext()))
            cols = 2;

        return cols;
    }

    /**
     * The column count is capped by the number of recommend items and doubled when offline.
     * Examples: a phone with 5 items gives 3, with 2 items gives 2, and offline with 5 items gives
     * 6. On a low-end device the item count is clamped to 2, so the result is at most 2, or 4
     * offline. An empty list gives 0.
     */
    private int getTileCount() {
        int cols = getColumnCount();
        int itemCount = recommendItems.size();

        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext()) && itemCount >= 2)
            itemCount = 2;

        if (itemCount <= cols)
            cols = itemCount;

        if (isOffline())
            cols = cols * 2;

        return cols;
    }

    /**
     * This needs a created view, because every lookup goes through getView(). It resets recommend
     * and tag state and starts from a fresh wallpaper list.
     */
    private void bindViews() {
        loadMoreLayout = (LinearLayout) getView().findViewById(R.id.loadMoreBackground);
        loadMoreProgress = (ProgressBar) getView().findViewById(R.id.loadingProgress2);
        downloadingLayout = (LinearLayout) getView().findViewById(R.id.downloadingProgressLayout);
        downloadProgress = (DeterminateCircleProgress) getView().findViewById(R.id.downloadingProgress);
        progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgress);
        applyButton = (Button) getView().findViewById(R.id.back);
        saveButton = (Button) getView().findViewById(R.id.detailShare);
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

        // Rows are found by resource name, so the layout must define recommendLayout1 and
        // recommendLayout2.
        for (int i = 0; i < 2; i++) {
            mPanelRows[i] = (LinearLayout) getView().findViewById(getResources().getIdentifier("recommendLayout" + (i + 1), "id", getActivity().getPackageName()));
        }

        recommendItems = new ArrayList<WallpaperItem2.RecommendItem>();
        // Both 8-slot image arrays start empty and are filled later.
        recommendImages = new ImageView[8];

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

        // The layout must define tagLayout1 to tagLayout3.
        for (int i = 0; i < 3; i++) {
            mRowLayouts[i] = (LinearLayout) getView().findViewById(getResources().getIdentifier("tagLayout" + (i + 1), "id", getActivity().getPackageName()));
        }

        tagItems = new ArrayList<WallpaperItem2.RelatedWallpaper>();
        saveButton2 = (Button) getView().findViewById(R.id.detailSetWallpaper);
        backButton = (Button) getView().findViewById(R.id.detailSetContacts);
        saveWallpaperButton = (Button) getView().findViewById(R.id.detailSaveWallpaper);
        setWallpaperIcon1 = (ImageView) getView().findViewById(R.id.setwallpaperIcon1);
        indicatorTwo = (ImageView) getView().findViewById(R.id.setwallpaperIcon2);
        indicatorThree = (ImageView) getView().findViewById(R.id.setwallpaperIcon3);
        scrollView = (SlowScrollView) getView().findViewById(R.id.detailScrollView);
        this.fullImage = (ImageView) getView().findViewById(R.id.detailSolidImage);

        favoriteButton.setVisibility(View.GONE);

        // The favorite button and detailId are set only when arguments exist and "more" is not 1.
        // Without arguments the button stays hidden and detailId keeps its previous value.
        if (getArguments() != null && getArguments().getInt("more", 0) != 1) {
            detailId = getTagDetailId();
            updateFavoriteButton();
            favoriteButton.setVisibility(View.VISIBLE);
        }

        // Any earlier load task is cancelled before a new one is made, so two loads never fill the
        // same list.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadDetailTask();

        // The old list is cleared before it is replaced, which also empties it for any holder that
        // still references it.
        if (wallpapers != null) {
            wallpapers.clear();
            wallpapers = null;
        }

        wallpapers = new ArrayList<WallpaperItem2>();

        // cacheHelper is created once and kept across rebinds.
        if (cacheHelper == null)
            cacheHelper = new WallpaperListParser();
    }

    /**
     * This opens the detail for whatever detailId bindViews last set.
     */
    private void openWallpaperUrl() {
        AppUtil.openDetail(getActivity()
                .getApplicationContext(), detailId);
    }
}
