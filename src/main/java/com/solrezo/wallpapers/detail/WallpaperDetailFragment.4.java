package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.a.a.o;
import c.a.a.p;
import c.a.a.u;

import com.android.volley.toolbox.l;
import com.android.volley.toolbox.t;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import com.utils.WallpaperListParser;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.tool.DeviceUtils;
import app.tool.SlowScrollView;
import app.tool.ViewUnbinder;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.ifunny.view.DeterminateCircleProgress;

public class WallpaperDetailFragment extends Fragment {

    private String detailId;
    private String deviceType;
    private Button favoriteButton;
    private boolean dataLoaded;
    ImageView detailImageView;
    TextView authorLinkView;
    private RelativeLayout detailLayout;
    private LinearLayout bottomLayout;
    private ArrayList<WallpaperItem2.RecommendItem> recommendItems;
    private ImageView[] filterIcons;
    private LinearLayout mTagsView;
    private LinearLayout[] mRowLayouts;
    private RelativeLayout mTagsLayout;
    private ArrayList<WallpaperItem2.RelatedWallpaper> tagItems;
    private Button backButton;
    private Button saveButton2;
    private Button saveWallpaperButton;
    private ImageView backButton2;
    private ImageView indicatorTwo;
    private ImageView indicatorThree;
    private SlowScrollView scrollView;
    private ImageView fullImage;
    private LoadDetailTask loadTask;
    private WallpaperListParser cacheHelper;
    private boolean dataLoaded2 = false;
    private String pendingUrl;
    // 목록 테이터
    ArrayList<WallpaperItem2> wallpapers;
    boolean bFailedLoad = false;
    private boolean isFavorite = false;
    private InterstitialAd interstitialAd;
    private boolean adShown = false;
    List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    Activity activity;
    Fragment mTargetFragment;
    private WallpaperDetailNormalPagerActivity pagerActivity;
    public DeterminateCircleProgress downloadProgress;
    ProgressBar progressBar;
    Dialog loadingDialog;
    o requestQueue = null;
    l imageRequest = null;
    boolean canLoadMore = true;
    boolean canRefresh = true;
    boolean canOpenAd = true;
    private final String setTypeKey;
    private final int setTypeHome;
    private boolean isCanceled;
    private boolean atLeast4k;
    private boolean adFreeFlag;
    private boolean cacheFlag;
    Bitmap blankBitmap;
    private ProgressBar loadMoreProgress;
    private MoreListTask downloadTask;
    private boolean taskRunning;
    boolean dataReady;
    boolean isAdEnabled;
    boolean isPageResumed;
    int errorCount;
    GPUImageView blurImageView;
    GPUImageView defaultGpuImageView;
    boolean bBreak;
    private Thread workerThread;
    boolean dataLoaded3;
    boolean previewProcessed;
    String cachedPath;
    boolean isRequestPending;
    boolean isError;
    boolean isDetached;

    /**
     * 이미지 로딩열 확정한다.
     */
    String getFullImageUrl() {
        // With 2-pass loading off there is no separate full image, so the preview URL is returned.
        // loadDetailImage then sees equal URLs and skips the second request.
        if(!AppConfig.optDetailPreview2PassLoading) {
            return getPreviewImageUrl(); 
        }
        
        String url = null;
        
        // On tablets with enableUpLargeBigDevice, hd_device maps to the large image as well, while
        // phones use the medium one. Any other deviceType gets the extra large image. deviceType
        // must be non-null and wallpapers non-empty, and only the first entry is used.
        if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(r().getApplicationContext())) {
            // The save flow picks the Alt variant of each size.
            boolean isSaveFlow = isSaveFlow();
            if(deviceType.equals("sd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getFullSmallAltUrl() : wallpapers.get(0).getFullSmallUrl();
            }
            else if(deviceType.equals("hd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getFullLargeAltUrl() : wallpapers.get(0).getFullLargeUrl();
            }
            else if(deviceType.equals("fullhd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getFullLargeAltUrl() : wallpapers.get(0).getFullLargeUrl();
            }
            else {
                url = isSaveFlow ? wallpapers.get(0).getFullXLargeAltUrl() : wallpapers.get(0).getFullXLargeUrl();
            }
            
        }
        else {
            boolean isSaveFlow = isSaveFlow();
            if(deviceType.equals("sd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getFullSmallAltUrl() : wallpapers.get(0).getFullSmallUrl();
                
            }
            else if(deviceType.equals("hd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getFullMediumAltUrl() : wallpapers.get(0).getFullMediumUrl();
            }
            else if(deviceType.equals("fullhd_device")) {
                url = isSaveFlow ? wallpapers.get(0).getFullLargeAltUrl() : wallpapers.get(0).getFullLargeUrl();
            }
            else {
                url = isSaveFlow ? wallpapers.get(0).getFullXLargeAltUrl() : wallpapers.get(0).getFullXLargeUrl();
            }
            
        }
        return url;
    }
    
    /**
     * 디바이스 선호 크기의 미리보기 URL확정한다. 
     */
    String getPreviewImageUrl() {
        String url = null;

        // Without 2-pass loading the preview sizes are used, one step larger on tablets. With it,
        // the quick sizes follow the same mapping as getFullImageUrl.
        if(!AppConfig.optDetailPreview2PassLoading) {
            if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(r().getApplicationContext())) {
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
                    // On phones, unknown device types fall back to the large preview, not extra
                    // large.
                    url = isSaveFlow ? wallpapers.get(0).getPreviewLargeAltUrl()  : wallpapers.get(0).getPreviewLargeUrl();
                }
            }
       }
        else {
            if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(r().getApplicationContext())) {
                boolean isSaveFlow = isSaveFlow();
                if(deviceType.equals("sd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getQuickSmallAltUrl()  : wallpapers.get(0).getQuickSmallUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getQuickLargeAltUrl()  : wallpapers.get(0).getQuickLargeUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getQuickLargeAltUrl()  : wallpapers.get(0).getQuickLargeUrl();
                }
                else {
                    url = isSaveFlow ? wallpapers.get(0).getQuickXLargeAltUrl()  : wallpapers.get(0).getQuickXLargeUrl();
                }
                
            }
            else {
                boolean isSaveFlow = isSaveFlow();
                if(deviceType.equals("sd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getQuickSmallAltUrl()  : wallpapers.get(0).getQuickSmallUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getQuickMediumAltUrl()  : wallpapers.get(0).getQuickMediumUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = isSaveFlow ? wallpapers.get(0).getQuickLargeAltUrl()  : wallpapers.get(0).getQuickLargeUrl();
                }
                else {
                    url = isSaveFlow ? wallpapers.get(0).getQuickXLargeAltUrl()  : wallpapers.get(0).getQuickXLargeUrl();
                }
            }
        }
        return url;
    }

    
    public String getTagDetailId(){
        return w().getString("tag_detail_id");
    }
    
    /**
     * 필터 숨기기.
     */
    public void hideFilterViews() {
        if(X() == null) {
            return;
        }
        
        ViewGroup layout = (ViewGroup) X().findViewById(R.id.detailSelectModeNormalFilter);
        if(layout != null) {
            layout.setVisibility(View.GONE);
        }
        
        layout = (ViewGroup) X().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
        if(layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike hideFilterViews, this leaves detailSelectModeNormalFilterBlackTouch as it is.
     */
    public void hideFilterGroup() {
        if(X() == null) {
            return;
        }
        
        ViewGroup layout = (ViewGroup) X().findViewById(R.id.detailSelectModeNormalFilter);
        if(layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
    
    public void hideBottomBar() {
        if(X() == null) {
            return;
        }
        // These views are not null-checked, so topLayout, detailBottomLayout and
        // detailBottomShadow must exist in the layout.
        RelativeLayout layout = (RelativeLayout) X().findViewById(R.id.topLayout);
        layout.setVisibility(View.GONE);
        
        LinearLayout layout2 = (LinearLayout) X().findViewById(R.id.detailBottomLayout);
        layout2.setVisibility(View.GONE);
        layout = (RelativeLayout) X().findViewById(R.id.detailBottomShadow);
        layout.setVisibility(View.GONE);
        
        // Filters are hidden along with the bars, and showBottomBar does not show them again.
        hideFilterViews();
    }
    
    public void loadInterstitialAd() {
        // Creates the interstitial at most once while the field is set, and only when spareFlagX
        // is on.
        if(interstitialAd != null) {
            return;
        }
        if(!AppConfig.spareFlagX) {
            return;
        }
        interstitialAd = new InterstitialAd(r());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

    public boolean isProgressVisible() {
        if(X() == null) {
            return false;
        }
        // downloadProgress must be set whenever X() is non-null.
        return downloadProgress.getVisibility() == View.VISIBLE;
    }
    
    public void onPagePause() {
        if(w() != null) {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPagePause : " + w().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("wallapp", "qq-fragment onPagePause");
        }
        
        hideLoading();
        
        onPagePauseCore();
    }
    
    public void onPagePauseCore() {
        if(w() != null) {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPagePauseCore : " + w().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("wallapp", "qq-fragment onPagePauseCore");
        }
        
        if(downloadTask != null) {
            // Each cancelled task is nulled so the resume path can tell that nothing is running.
            downloadTask.cancel(true);
            downloadTask = null;
            taskRunning = false;
        }
        // bBreak is raised here only while dataLoaded3 is still false. onPageShow resets it to
        // false.
        if(!dataLoaded3) {
            bBreak = true;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (imageRequest != null) {
            imageRequest.a();
            imageRequest = null;
        }
        if (requestQueue != null) {
            requestQueue.d();
            requestQueue = null;
        }
        // Once isError is set the pending flag is left alone. Otherwise it is cleared so the
        // request cancelled above can be issued again on resume.
        if(!isError) {
            isRequestPending = false;
        }
        if(workerThread != null) {
            bBreak = true;
            workerThread.interrupt();
            workerThread = null;
        }
        
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        
        if(X() == null) {
            return;
        }
    }
    
    public void onPageResume() {
        isPageResumed = true;
        
        // Dummy pages skip all logging and loading, though isPageResumed is still set above.
        if((w() != null) && (w().getInt("dummy", 0) == 1)) {
            return;
        }
        
        if(w() != null) {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPageResume : " + w().getInt("index", 0));
        } else {
            DeviceUtils.logInfo("wallapp", "qq-fragment onPageResume");
        }
        DeviceUtils.logInfo("wallapp", "   bBreak : " + bBreak + " / bFailedLoad : " + bFailedLoad + " / isDataLoaded : " + dataLoaded2 + " / isDataLoaded25Image : " + dataReady + " / isDataLoaded2 : " + dataLoaded3 + " / isDataLoaded3 : " + previewProcessed);

        if(X() == null) {
            return;
        }
        
        WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity) r();

        // Recommendation images are fetched only for the selected, attached page, and only once
        // both data flags are set.
        if(!isCanceled && dataLoaded2 && dataReady && activity.isSelectedFragment(mTargetFragment) && !isDetached) {
            downloadRecommendImages();
        }

        // Branch order matters. A fully loaded page does nothing, and a failed load is retried
        // before the not-loaded case. The GPU preview runs only when the data is in but the
        // preview is not yet processed.
        if(dataLoaded2 && dataReady && dataLoaded3 && previewProcessed) {
            
        }
        else if(bFailedLoad) {
            bFailedLoad = false;
            bBreak = false;
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            hideLoading();
            // Pausing first cancels any task, request or thread left from the earlier attempt
            // before loadDetail starts a new one.
            onPagePause();
            loadDetail();
        }
        else if(!dataLoaded2 || (dataLoaded2 && !dataReady)) {
            bFailedLoad = false;
            bBreak = false;
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            hideLoading();
            onPagePause();
            loadDetail();
        }
        else if(!isCanceled && dataLoaded2 && dataReady && !previewProcessed) {
            if(dataLoaded3) {
                bFailedLoad = false;
                bBreak = false;
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                hideLoading();
                // With ads enabled, the GPU preview is built only for the selected page.
                if(!isAdEnabled || ((WallpaperDetailNormalPagerActivity)activity).isSelectedFragment(mTargetFragment)) {
                    processGpuPreview();
                }
            }
        }
        else if(dataLoaded2 && !dataLoaded3) {
        }
    }
    
    public void onPageShow() {
        DeviceUtils.logDebug("wallapp", "qq-fragment onPageShow");
        
        if(X() == null) {
            return;
        }
        
        // Clears a bBreak left by an earlier pause so new callbacks are not dropped. It then
        // forces the preview to be rebuilt even if it was processed before.
        bBreak = false;
        if(dataLoaded2 && dataReady && dataLoaded3) {
            previewProcessed = false;
            processGpuPreview();
        }
    }
    
    @Override
    public void t0() {
        // Pending work is stopped before the superclass call.
        onPagePause();
        super.t0();
    }
    

    @Override
    public void u0() {
        // Unlike the other entry points, w() is not null-checked here, so it must be non-null when
        // this runs.
        if(w().getInt("dummy", 0) == 1) {
            return;
        }
        hideFilterViews();
        updateFavoriteButton();
        updateDownloadMarks();
        
        WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity) r();
        activity.refreshFavoriteButton();
        
        // Buttons and download marks are refreshed before onPageResume, which may start loading.
        onPageResume();
        
        super.u0();
    }
    
    
    @Override
    public void s0() {
        super.s0();
    }
    
    @Override
    public void r0() {
        super.r0();
    }
    
    @Override
    public void v0() {
        super.v0();
    }
    
    public void refreshPageState() {
        if(X() == null) {
            return;
        }
        
        updateFavoriteButton();
        updateDownloadMarks();
        
        // Only the current page starts the full image download.
        if(isCurrentPage()) {
            loadDetailImage();
        }
    }
    
    public void refreshCachedPreviewImage() {
        DeviceUtils.logDebug("wallapp", "##refreshCachedPreviewImage");
        if(isCanceled) {
            return;
        }
        // cacheFlag makes this run only once. When the cached file is missing, the flag stays
        // false so a later call can try again.
        if(cacheFlag) {
            return;
        }
        cachedPath = getCachedImagePath();
        if(cachedPath != null) {
            DeviceUtils.logDebug("wallapp", "detail preview - 캐시된 파일 발견 : " + cachedPath);
            File imgFile = new  File(cachedPath);
            if(!imgFile.exists()){
                return;
            }
            Uri imgUri = Uri.fromFile(imgFile);
            applyBitmapLayout(null, cachedPath);
            // The layout is applied even when an image is already set. Only the image itself is
            // left alone once dataLoaded is true.
            if(!dataLoaded) {
                detailImageView.setImageURI(imgUri);
            }
            cacheFlag = true;
        }
    }
    
    void updateFavoriteButton() {
        if(X() == null || detailId == null) {
          return;
        }
        
        // Items with id "-1" are skipped and the button keeps its current background.
        if(detailId.equals("-1")) {
            return;
        }
        
        isFavorite = isFavoriteUrl(detailId);
        ImageView view = (ImageView) X().findViewById(R.id.detailTitleBg);
        if(view != null) {
            // The white selectors are used when detailTitleBg is hidden. If that view is missing,
            // the button is not updated.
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
    

    public void updateDownloadMarks() {
        if(X() == null) {
            return;
        }
        if(recommendItems == null) {
            return;
        }
        int length = recommendItems.size();
        for (int i = 0; i < length; i++) {
            // filterIcons must have at least as many slots as recommendItems. The first null slot
            // stops the loop, and later items keep their old mark.
            ImageView soundView = filterIcons[i];
            
            if(soundView == null){
                break;
            }
            
            if(AppUtil.isDownloaded(r().getApplicationContext(), recommendItems.get(i).getId())) {
                soundView.setVisibility(View.VISIBLE);
            }
            else {
                soundView.setVisibility(View.GONE);
            }
        }
    }
    
    void setPreviewLayoutSize() {
        if(X() == null) {
            return;
        }
        
        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = N();
        if(resources ==null) {
          return;
        }
        // 170dp converted to pixels, e.g. 510 px at density 3.0. The int cast drops any fraction.
        float spValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                resources.getDisplayMetrics());
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) spValue);
        params.topMargin = (int) N().getDimension(R.dimen.magin_0);
        params.leftMargin = (int) N().getDimension(R.dimen.magin_0);
        params.rightMargin = (int) N().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(params);
    }
    
    void setWhitePreviewLayout() {
        View v = X();
        if(v != null) {
            v.setBackgroundColor(android.graphics.Color.WHITE);
        }
        
        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Resources resources = N();
        float spValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                resources.getDisplayMetrics());
        // 100dp converted to pixels, e.g. 200 px at density 2.0.
        float spValue2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
            resources.getDisplayMetrics());
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) spValue);
        // Unlike setPreviewLayoutSize, the top margin is the 100dp value instead of magin_0.
        params.topMargin = (int) spValue2;
        params.leftMargin = (int) N().getDimension(R.dimen.magin_0);
        params.rightMargin = (int) N().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(params);
    }
    
    @Override
    public void p0() {
        super.p0();
        
        if(w() != null) {
            DeviceUtils.logInfo("wallapp", "qq-onDestroy : " + w().getInt("index", 0));
        } else {
            DeviceUtils.logInfo("wallapp", "qq-onDestroy");
        }
        
        // Raised first so that any request or thread callback still in flight returns without
        // touching views being torn down.
        bBreak = true;

        // Each cleanup group has its own try, so a failure in one does not skip the image and
        // drawable cleanup that follows.
        try {
            releaseResources();
            resetDetailState();
            
            if(X() != null) {
                if(defaultGpuImageView != null) {
                    // Runs before blankBitmap is recycled further down, while that bitmap is still
                    // usable.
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
        
        if(X() != null) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) X().findViewById(R.id.swiperefresh);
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

        ViewUnbinder.unbindDrawables(X());

        System.gc();
    }

    void applyModeFromSettings() {
        // Values other than 1, 2 or 3 leave the three flags unchanged.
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
     * Starts the second-pass full image download. Returns true when a request was queued or none
     * is needed any more. Returns false when the data is not ready, the last load failed, a cache
     * hit or equal URLs made the request needless, or building the request threw.
     */
    boolean loadDetailImage() {
        if(isCanceled) {
            isError = true;
            return true;
        }
        // isError works as the "nothing more to fetch" flag. It is set on cancel, on a cache hit,
        // on equal URLs and after a successful response. Once it is set, every later call returns
        // true without a request.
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
        cachedPath = getCachedImagePath();
        if(cachedPath != null) {
            // A cached file stands in for the full image, so the load is marked done instead of
            // fetched.
            isError = true;
            return false;
        }
        // 미리보기와 원본 주소가 같으면 다시 받지 않는다.
        if(getPreviewImageUrl().equals(getFullImageUrl())) {
            // When 2-pass loading is off, getFullImageUrl returns getPreviewImageUrl, so this
            // branch always ends the load here. isError is set so that every later call returns
            // true at once.
            isError = true;
            return false;
        }
        // Set before the request is built so that a second call returns early. Every failure path
        // below and both callbacks clear it again.
        isRequestPending = true;
        
        final String imageUrl = getFullImageUrl();
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) X().findViewById(R.id.swiperefresh);
        if(!swipeRefreshLayout.b()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        try {
            if (imageRequest != null) {
                imageRequest.a();
                imageRequest = null;
            }
            if (requestQueue != null) {
                requestQueue.d();
                requestQueue = null;
            }
            // Always true here because the old queue was just stopped above, so every load gets a
            // fresh queue.
            if (requestQueue == null) {
                requestQueue = t.a(r());
            }
            imageRequest = new l(imageUrl, new p.b_2<Bitmap>() {
                
                @Override
                public void a(Bitmap response) {
                    if (X() == null) {
                        return;
                    }
                    
                    if (activity == null) {
                        return;
                    }
                    
                    imageRequest = null;
              
                    if (X() == null) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    
                    if (wallpapers == null || wallpapers.size() == 0) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    
                    // bBreak is raised by page pause and teardown. It is checked before and after
                    // the bitmap is set, and again before the URL is recorded, so a response that
                    // lands after the page left stops as early as possible.
                    if (bBreak) {
                        isRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    
                    try {
                          detailImageView.setImageBitmap(response);
                          
                          // A successful full image marks the load finished, so loadDetailImage
                          // never requests it again for this page.
                          isError = true;
                          
                          if(w() != null) {
                              DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image : " + w().getInt("index", 0));
                          } else {
                              DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image");
                          }
                    }
                    catch (OutOfMemoryError e) {
                        ((WallpaperDetailNormalPagerActivity)r()).handleOutOfMemory();
                        
                        // Clearing the pending flag after an out-of-memory failure lets a later
                        // call try again.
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
                    // The contains check keeps each URL in loadedUrls only once.
                    if (response != null && !loadedUrls.contains(imageUrl)) {
                        loadedUrls.add(imageUrl);
                    }
                }
            }, 0, 0, detailImageView.getScaleType(), Bitmap.Config.ARGB_8888, new p.a_2() {
                
                @Override
                public void a(u error) {
                    // Only the pending flag is cleared and isError stays false, so the next
                    // loadDetailImage call retries the download.
                    imageRequest = null;
                    isRequestPending = false;
                    if (X() == null) {
                        return;
                    }
                    
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });

            imageRequest.a(false);
            requestQueue.a(imageRequest);
            return true;
        }
        catch (OutOfMemoryError e) {
            isRequestPending = false;
            progressBar.setVisibility(View.GONE);
            ((WallpaperDetailNormalPagerActivity)r()).handleOutOfMemory();
            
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
        if(X() == null) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) X().findViewById(R.id.topLayout);
        layout.setVisibility(View.VISIBLE);
        
        LinearLayout layout2 = (LinearLayout) X().findViewById(R.id.detailBottomLayout);
        layout2.setVisibility(View.VISIBLE);
        layout = (RelativeLayout) X().findViewById(R.id.detailBottomShadow);
        layout.setVisibility(View.VISIBLE);
    }
}
