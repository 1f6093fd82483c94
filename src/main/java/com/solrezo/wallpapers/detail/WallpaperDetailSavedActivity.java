/*
 * Shows a wallpaper after it has been saved or set, together with recommended wallpapers. The id
 * comes from the intent. An id containing "#" is drawn as a solid colour with no network work. Any
 * other id starts DetailLoadTask, which fetches, decodes and parses the detail JSON on a
 * background thread, then on the UI thread fills the recommendation boxes through Glide and shows
 * the main image from a passed saved file, a locally cached file or a Volley ImageRequest. The
 * flags isDataLoaded, isReady, isPageReady and isActivityDone are shared by the task, the
 * listeners and the lifecycle methods: bottom-menu clicks wait for the first three, and the task's
 * and Volley's callbacks return early once isActivityDone is set. onCreate builds the dialog,
 * views and listeners before calling loadDetail, and onPause cancels pending loads and marks them
 * so that onResume can run loadDetail again.
 */
package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrezo.wallpapers.WallpaperApplication;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import com.utils.CacheManager;
import com.utils.WallpaperListParser;

import app.config.AppConfig;
import app.data.WallpaperItem;
import app.data.WallpaperItem2;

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

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.ifunny.view.DeterminateCircleProgress;

public class WallpaperDetailSavedActivity extends Activity {

    private static final int defaultPadding = 16;

    /**
     * Static, so every new instance of this activity overwrites it in onCreate. goBack calls
     * finishExtraActivities on it.
     */
    private static WallpaperApplication app;

    // 단색 배경은 id 대신 "#"으로 시작하는 색상 코드가 넘어옴
    private static final String idSeparator = "#";

    /**
     * Main image. setImageHeight, applyImageSize and loadPreview size it, and a Glide load or a
     * Volley ImageRequest fills it.
     */
    ImageView detailImageView;	//자세히 이미지

    private RelativeLayout detailInfoLayout; //자세히 정보 레이아웃
    private TextView nameText;
    private TextView licenseText;
    private TextView sizeText;
    private LinearLayout licenseLayout;
    private ImageView ccIcon;
    private ImageView ccSaIcon;
    private ImageView publicDomainIcon;
    private TextView authorNameText;
    TextView authorLinkText;

    private RelativeLayout recommendTotalLayout;
    private LinearLayout recommendListLayout;
    /**
     * Holds a single row, looked up by the resource name "recommendLayout1". createRecommendList
     * adds every recommendation box to element 0.
     */
    private LinearLayout[] recommendLayouts;
    /**
     * Filled by showDetail from the parsed detail. initViews replaces it with a new empty list on
     * each load, so recommendations from an earlier load never pile up.
     */
    private ArrayList<WallpaperItem2.RecommendItem> recommendItems;
    private ImageView[] recommendImages;	//추천 컨텐츠 이미지
    /**
     * Parallel to recommendImages: the heart in slot i sits on the thumbnail in slot i. Slots past
     * the boxes that were built stay null.
     */
    private ImageView[] recommendHearts;

    private LinearLayout tagListLayout; //태그 목록
    private LinearLayout[] tagLayouts;
    private RelativeLayout tagTitleLayout; //태그 타이틀 레이아웃
    private ArrayList<WallpaperItem2.RelatedWallpaper> tagItems;//태그정보

    private Button setWallpaperButton;
    private Button setContactsButton;
    private Button saveWallpaperButton;

    private ImageView setWallpaperIcon1;
    private ImageView setWallpaperIcon2;
    private ImageView setWallpaperIcon3;

    private SlowScrollView scrollView;
    private ImageView solidImage;

    /**
     * initViews recreates this on every load. An AsyncTask instance can be executed only once.
     */
    private DetailLoadTask detailLoadTask;
    /**
     * Kept across reloads. onPostExecute clones its items, so the list in details does not follow
     * later parses.
     */
    private WallpaperListParser detailParser;
    /**
     * Written on the task's background thread, first with the raw HTTP body and then with the
     * decoded JSON.
     */
    private String responseJson;
    /**
     * After a successful parse, element 0 is the wallpaper shown. An empty list means the server
     * returned no entry for the id.
     */
    ArrayList<WallpaperItem2> details;

    Activity activity;
    private Fragment fragment;
    private WallpaperDetailSavedActivity self;
    public DeterminateCircleProgress progressCircle;		// 프로그레스 객체
    ProgressBar loadingProgress; //로딩 프로그레스
    private Bitmap thumbBitmap;
    /**
     * cancelPendingLoads and cleanup dismiss it and set it to null. ensureLoadingDialog builds a
     * new one on the next loadDetail.
     */
    Dialog loadingDialog;
    private String detailId;
    private ImageView topImage;
    private Button backButton;
    private Button shareButton;
    /**
     * Resolution tier from DeviceUtils. The code compares it with "sd_device", "hd_device" and
     * "fullhd_device", and treats any other value as the highest tier when picking URLs.
     */
    private String deviceType;
    private Button favoriteButton;
    /**
     * Set to false in onCreate. While true, the Glide loads of saved or cached files and the
     * Volley main-image request are skipped.
     */
    private boolean skipGlide;

    /**
     * At most one queue and one request are kept. Both are stopped and replaced before a new
     * main-image request, and released on pause and destroy.
     */
    RequestQueue imageLoader = null;
    ImageRequest imageRequest = null;
    /**
     * resetFlags sets this to false in onCreate. While it is false, isWideImage, and therefore
     * isLandscape, return false.
     */
    boolean recommendEnabled = true;
    boolean allowLoad = true;
    boolean editMode = false;
    /**
     * URLs of main images that have been shown. The list is synchronized, each add is guarded by a
     * contains check so no URL is stored twice, and clearImages empties it.
     */
    List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    /**
     * True once onPostExecute has handled a successful parse, or at once for solid colours.
     * onBottomMenuClick refuses to act until it is set.
     */
    private boolean isDataLoaded = false;
    /**
     * Set when the detail or the main image fails to load. The detail image's click handler then
     * ignores taps.
     */
    boolean loadFailed = false;
    private boolean isFavorite = false;
    private final String setTypeKey = "SET_TYPE";
    private final int typeNone = 0;
    private final int typeWallpaper = 1;
    private final int typeSolid = 2;
    private final int typeSaved = 3;
    private final int requestGallery = 1001;
    private final int requestCrop = 1005;
    /**
     * True when the id contains "#". Solid mode skips recommendations, the network load, and the
     * loading checks in onBottomMenuClick.
     */
    private boolean isSolidMode = false;
    /**
     * These four flags are recomputed by applyImageSize from the real screen height.
     */
    private boolean isHdHeight = false;
    private boolean isFullHdHeight = false;
    private boolean isQhdHeight = false;
    private boolean is4kHeight = false;
    /**
     * Set by onBottomMenuClick: 1 for set wallpaper, 2 for save, 0 for contacts or share.
     */
    private int selectMode = 0;
    /**
     * A 1x1 ALPHA_8 bitmap that clearImages hands to gpuDetailView in place of a real image. It is
     * recycled in onDestroy.
     */
    Bitmap blankBitmap = null;
    boolean scrollMarginEnabled = true;
    boolean isWideLayout = false;
    /**
     * True when the parsed detail has a non-empty getPreviewSmallUrl. isWideImage(false) needs it,
     * so it changes which thumbnail URLs isLandscape selects.
     */
    boolean hasExtraInfo = false;
    int gpuMode = 1;
    int gpuState = 1;
    GPUImageView gpuPreviewView = null;
    GPUImageView gpuDetailView = null;
    Bitmap previewBitmap = null;
    /**
     * Once true, onPostExecute and ImageLoadListener.onResponse return without touching the views.
     * onPageShow sets it back to false.
     */
    boolean isActivityDone = false;
    private Thread loaderThread = null;
    /**
     * cancelPendingLoads treats a false value as a load still in progress. cleanup and clearImages
     * set it back to true.
     */
    boolean isReady = true;
    /**
     * Set by onPageShow only when isDataLoaded and isReady are both true. onBottomMenuClick needs
     * it for non-solid wallpapers.
     */
    boolean isPageReady = false;
    /**
     * Set by cancelPendingLoads when a running task or a pending image request is stopped.
     * onPageResume consumes it to restart loadDetail.
     */
    boolean loadCancelled = false;
    Bitmap loadedBitmap = null;
    /**
     * Path of a locally cached copy found by DeviceUtils.findCachedWallpaper. Only looked up when
     * storage permission is granted.
     */
    String cachedFilePath = null;
    boolean isRecommendReady = false;
    private final String imageMimeType = "image/*";

    /**
     * Looks up every view and resets the state of a single load. loadDetail calls it again on each
     * reload, so it must leave the activity ready for a fresh load.
     */
    private void initViews() {
        this.progressCircle = (DeterminateCircleProgress) findViewById(R.id.downloadingProgress);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
        this.backButton = (Button) findViewById(R.id.back);
        this.shareButton = (Button) findViewById(R.id.detailShare);//공유
        this.favoriteButton = (Button) findViewById(R.id.detailFavorite); //즐겨 찾기

        this.detailImageView = (ImageView) findViewById(R.id.detailImage);

        this.detailInfoLayout = (RelativeLayout) findViewById(R.id.detailInfoLayout);

        nameText = (TextView) findViewById(R.id.wallpaperName);
        this.licenseText = (TextView) findViewById(R.id.wallpaperLicense);
        this.sizeText = (TextView) findViewById(R.id.wallpaperSize);
        this.licenseLayout = (LinearLayout) findViewById(R.id.licenseLayout);
        this.ccIcon = (ImageView) findViewById(R.id.cc);
        this.ccSaIcon = (ImageView) findViewById(R.id.cc_sa);
        this.publicDomainIcon = (ImageView) findViewById(R.id.publicdomain);
        this.authorNameText = (TextView) findViewById(R.id.wallpaperAuthorName);
        this.authorLinkText = (TextView) findViewById(R.id.wallpaperAuthorLink);

        //추천컨텐츠 관련 뷰
        recommendTotalLayout = (RelativeLayout) findViewById(R.id.recommendTotalLayout); // 추천 컨텐츠 레이아웃
        recommendListLayout = (LinearLayout) findViewById(R.id.recommendListLayout);
        recommendLayouts = new LinearLayout[1];
        for (int i = 0 ; i < 1 ; i++){
            // The row is found by resource name, so the layout must define recommendLayout1.
            recommendLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("recommendLayout"  + (i+1) , "id", getPackageName()));
        }
        this.recommendItems = new ArrayList<WallpaperItem2.RecommendItem>();

        // Four slots, the most boxes createRecommendList builds (maxRec 4 on tablets). They stay
        // null until boxes exist.
        recommendImages = new ImageView[4];
        for (int i = 0 ; i < 4 ; i++){
            recommendImages[i] = null;
        }
        this.recommendHearts = new ImageView[4]; //하트 추가
        for (int i = 0 ; i < 4 ; i++){
            recommendHearts[i] = null;
        }

        this.tagTitleLayout = (RelativeLayout) findViewById(R.id.tagTitleLayout);
        this.tagListLayout  = (LinearLayout) findViewById(R.id.tagListLayout); //태그 목록 레이아웃
        this.tagLayouts = new LinearLayout[4];
        for (int i = 0 ; i < 4 ; i++){
            // tagLayout1 to tagLayout4 are also found by name.
            this.tagLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("tagLayout"+(i+1) , "id", getPackageName()));
        }
        this.tagItems = new ArrayList<WallpaperItem2.RelatedWallpaper>();

        this.setWallpaperButton = (Button) findViewById(R.id.detailSetWallpaper);
        this.setContactsButton = (Button) findViewById(R.id.detailSetContacts);
        this.saveWallpaperButton = (Button) findViewById(R.id.detailSaveWallpaper);

        this.setWallpaperIcon1 = (ImageView) findViewById(R.id.setwallpaperIcon1);
        this.setWallpaperIcon2 =  (ImageView) findViewById(R.id.setwallpaperIcon2);
        this.setWallpaperIcon3 =  (ImageView) findViewById(R.id.setwallpaperIcon3);

        this.scrollView = (SlowScrollView) findViewById(R.id.detailScrollView);

        solidImage = (ImageView) findViewById(R.id.detailSolidImage);

        this.favoriteButton.setVisibility(View.GONE);
        // The id is read before updateFavoriteButton, because that method returns early on a null
        // id.
        detailId = getDetailId();
        updateFavoriteButton(); //즐겨찾기 버튼 업데이트

        // 새로운 컨텐츠 아이디를 읽어오기 위해 디테일 파서, 디테일 아이템, 디테일 로드 초기화
        if(this.details != null){
            this.details.clear();
            this.details = null;
        }
        this.details = new ArrayList<WallpaperItem2>();
        if(this.detailParser == null){
            this.detailParser = new WallpaperListParser();
        }
        // A still-running task is cancelled before it is replaced, so that the old one cannot
        // deliver into the new load's state.
        if(this.detailLoadTask != null){
            this.detailLoadTask.cancel(true);
            this.detailLoadTask = null;
        }
        this.detailLoadTask = new DetailLoadTask();
    }

    /**
     * No ad is shown on this screen: hideAdLayout hides the ad container and shows the blank
     * spacer instead.
     */
    private void initAdLayout()
    {
        LinearLayout ad2Layout = (LinearLayout) findViewById(R.id.ad2Layout);
        LinearLayout adBlankLayout = (LinearLayout) findViewById(R.id.adBlankLayout);
        hideAdLayout();
    }

    /**
     * Used when the server returns no detail for this id, so the stale favorite entry goes away.
     */
    private void removeFromFavorites() {
        AppUtil.removeFavorite(this.getApplicationContext(), detailId);
    }

    /**
     * Requires details to hold at least one item. get(0) throws IndexOutOfBoundsException on an
     * empty list.
     */
    private void logDetailInfo() {
        DeviceUtils.logDebug("wpdetail", "id : " + this.details.get(0).getId());
        DeviceUtils.logDebug("wpdetail", "thumbnail : " + this.details.get(0).getThumbnailUrl());
        DeviceUtils.logDebug("wpdetail", "title : " + this.details.get(0).getTitle());
        DeviceUtils.logDebug("wpdetail", "license : " + this.details.get(0).getLicense() + " / " + this.details.get(0).getLicenseUrl());
        DeviceUtils.logDebug("wpdetail", "author : " + this.details.get(0).getAuthor() + " / " + this.details.get(0).getAuthorLink() + " / " + this.details.get(0).getAuthorBlog() + " / " + this.details.get(0).getAuthorSite() + " / " + this.details.get(0).getAuthorEmail());
        DeviceUtils.logDebug("wpdetail", "count - used " + this.details.get(0).getUsedCount() + " saved " + this.details.get(0).getDownloadCount() + " shared " + this.details.get(0).getSharedCount());
        DeviceUtils.logDebug("wpdetail", "createdate : " + this.details.get(0).getRegDate());
        DeviceUtils.logDebug("wpdetail", "modifytime : " + this.details.get(0).getModifyTime());
        DeviceUtils.logDebug("wpdetail", "image size : " + this.details.get(0).getWidth() + " / " + this.details.get(0).getHeight());
        DeviceUtils.logDebug("wpdetail", "filesize : " + this.details.get(0).getFileSize());
        DeviceUtils.logDebug("wpdetail", "imageurl : " + this.details.get(0).getImageUrl());
        DeviceUtils.logDebug("wpdetail", "image1280 : " + this.details.get(0).getUrlHd());
        DeviceUtils.logDebug("wpdetail", "image1920 : " + this.details.get(0).getUrlFhd());
        DeviceUtils.logDebug("wpdetail", "image2560 : " + this.details.get(0).getUrlQhd());
        DeviceUtils.logDebug("wpdetail", "image3840 : " + this.details.get(0).getUrl4k());
        ArrayList<WallpaperItem2.RelatedWallpaper> categoryIdData = this.details.get(0).getCategoryItems();
        ArrayList<WallpaperItem2.RelatedWallpaper> tagIdData = this.details.get(0).getTagItems();
        ArrayList<WallpaperItem2.RelatedWallpaper> colorIdData = this.details.get(0).getColorItems();
        for (int i = 0 ; i < categoryIdData.size() ; i ++){
            DeviceUtils.logDebug("wpdetail", "categoryIdData : " + categoryIdData.get(i).getId() + " / " + categoryIdData.get(i).getName());
        }
        for (int i = 0 ; i < tagIdData.size() ; i ++){
            DeviceUtils.logDebug("wpdetail", "tagIdData : " + tagIdData.get(i).getId() + " / " + tagIdData.get(i).getName());
        }
        for (int i = 0 ; i < colorIdData.size() ; i ++){
            DeviceUtils.logDebug("wpdetail", "colorIdData : " + colorIdData.get(i).getId() + " / " + colorIdData.get(i).getName());
        }
    }

    /**
     * A null result from AppUtil.getFavorites is reported with a toast instead of a log.
     */
    private void logFavorites() {
        ArrayList<WallpaperItem> favorites = AppUtil.getFavorites(this.getApplicationContext());
        if(favorites == null){
            DeviceUtils.showCenterLongToast(this.getApplicationContext(), "Favorite 목록 조회 실패");
        }else{
            for (int i = 0 ; i < favorites.size() ; i ++){
                DeviceUtils.logInfo("wpdetail", "id : " + favorites.get(i).getId() );
            }
        }
    }

    /**
     * Entry point for every load: onCreate calls it first, and onPageResume calls it again after a
     * cancelled load. It rebuilds the views, clears the flags, and picks either the solid path or
     * the network path.
     */
    private void loadDetail() {
        ensureLoadingDialog();
        initViews();
        bindListeners();

        // Clears the previous image so that a reload does not show the old wallpaper while the new
        // one arrives.
        detailImageView.setImageResource(android.R.color.transparent);
        isDataLoaded = false;
        isReady = true;
        isPageReady = false;
        isRecommendReady = false;
        detailId = getDetailId(); // 인텐트에서 id 가져옴

        // Without an id there is nothing to show, so the screen closes.
        if(detailId == null){
            DeviceUtils.logDebug("wpdetail" , "detailWallpaperID is null");
            this.goBack();
        }else{
            // applyLayoutSizes reads detailId, so it must run after the null check.
            applyLayoutSizes();
            if(detailId.contains(idSeparator)){
                isSolidMode = true;

                initAdLayout();
                showSolidDetail();
            }else {
                isSolidMode = false;

                // Right after initViews, recommendItems is empty, so this only clears the previous
                // boxes. showDetail builds them again once data has arrived.
                createRecommendList();

                // force is true, so a wide image gets the fixed 1.3 x width height before any
                // pixels are known.
                applyImageSize(true);

                initAdLayout();

                scrollToImageCenter();

                DeviceUtils.logDebug("wpdetail", "setWallpaperID : " + detailId);
                boolean isLoadSampleOrCache = false;
                // The caller passes the path of the file it has just saved, so that the image can
                // be shown without a network fetch.
                if (getIntent().getStringExtra("tag_savedfilepath") != null)
                {
                    String cacheFilePath = null;
                    // Without storage permission the path is ignored, and the branch below runs
                    // the task normally, which then fetches the main image.
                    if (ActivityHelper.hasStoragePermission(activity)) {
                        cacheFilePath = getIntent().getStringExtra("tag_savedfilepath");
                    }

                    if (cacheFilePath != null) { // 저장된 파일이 있으면 그 파일로 미리보기를 먼저 보여줌
                        isLoadSampleOrCache = true;

                        Uri fileUri;
                        // On API 24 and later the file is addressed through a content Uri from the
                        // FileProvider. Earlier versions use a plain file Uri.
                        if(Build.VERSION.SDK_INT >= 24) {
                            fileUri = FileProvider.getUriForFile(activity.getBaseContext(), "com.hi.wallpaper.fileprovider", new File(cacheFilePath));
                        }else
                            fileUri = Uri.fromFile(new File(cacheFilePath));

                        // Sizes the image view from the file's bounds before Glide delivers the
                        // pixels, so the scroll position computed next already uses the right
                        // height.
                        loadPreview(null, cacheFilePath);
                        scrollToImageCenter();
                        if(!skipGlide) {
                            // Loaded with no memory or disk cache and centre-cropped. The top
                            // shadow is shown only when the bitmap is ready.
                            Glide.with(activity).asBitmap().load(fileUri).priority(Priority.HIGH).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().dontAnimate().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    ((ImageView)findViewById(R.id.topShadow48)).setVisibility(View.VISIBLE);
                                    detailImageView.setImageBitmap(resource);
                                }
                            });
                        }
                        // The task still runs, to fetch the recommendations. onPostExecute sees
                        // the same extra and permission and does not fetch the main image again.
                        detailLoadTask.execute(new String[0]);
                    }
                }
                if (!isLoadSampleOrCache) {
                    detailLoadTask.execute(new String[0]);
                }
            }
        }
    }

    /**
     * Gives the image an initial height of 0.3 x screen width (1080 px wide gives 324) and sets
     * the titles. Both read "save complete" unless tag_imageworktype is "set", in which case they
     * read "setting complete".
     */
    private void applyLayoutSizes() {
        Point mSize = DeviceUtils.getRealDisplaySize(getApplicationContext());
        float screenWidth = mSize.x;
        int screenHeight = mSize.y;
        float px1 = (float) (screenWidth * 0.3);
        setImageHeight(px1);
        solidImage.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        detailInfoLayout.setVisibility(View.VISIBLE);
        authorNameText.setVisibility(View.VISIBLE);
        authorNameText.setText(R.string.save_complete);
        TextView topText = (TextView) findViewById(R.id.detailTitleText);
        topText.setText(R.string.save_complete);
        if ((getIntent().getStringExtra("tag_imageworktype") != null && getIntent().getStringExtra("tag_imageworktype").equals("set"))){
            // 배경화면 설정 후 들어온 경우 설정 완료 문구를 보여줌
            authorNameText.setText(R.string.setting_complete);
            topText.setText(R.string.setting_complete);
        }
        if(detailId.contains(idSeparator)) { // 단색인 경우 추천컨텐츠가 없으므로 숨김
            this.recommendTotalLayout.setVisibility(View.GONE);
        }else{
            this.recommendTotalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires every click, touch and scroll handler. It is called from onCreate and again from each
     * loadDetail, because initViews looks the views up anew.
     */
    private void bindListeners()
    {
        // 투명한 부분 클릭했을 때 종료되지 않게 하기 위함
        ((ViewGroup)findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Shared by the top and bottom buttons: back closes the screen, favorite toggles, and
        // every other id goes to onBottomMenuClick.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.back) {
                    goBack();
                    return;
                }
                // The toggle is optimistic. setFavorite writes the change and then
                // updateFavoriteButton reads the stored state back into isFavorite.
                if(v.getId() == R.id.detailFavorite){
                    if(isFavorite){
                        isFavorite = false;
                    }else{
                        isFavorite = true;
                    }
                    setFavorite(isFavorite);
                    return;
                }
                onBottomMenuClick(v.getId());
            }
        };

        backButton.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
        favoriteButton.setOnClickListener(listener);
        setWallpaperButton.setOnClickListener(listener);
        setContactsButton.setOnClickListener(listener);
        saveWallpaperButton.setOnClickListener(listener);

        View setwallpaperImage1 = findViewById(R.id.setwallpaperImage1);
        setwallpaperImage1.setOnClickListener(listener);
        // Tints the icon while it is pressed and clears the tint on up or cancel. Returning false
        // lets the click listener still receive the tap.
        setwallpaperImage1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceUtils.logDebug("wpdetail" , "asdafasdfsdfdsf");
                ImageView icon = (ImageView) v;
                if (icon.getDrawable() == null)
                    return false;
                DeviceUtils.logDebug("wpdetail" , "asdafasdfsdfdsf2");
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    icon.getDrawable().setColorFilter(-8978432, PorterDuff.Mode.SRC_ATOP);
                    icon.invalidate();
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    icon.getDrawable().clearColorFilter();
                    icon.invalidate();
                }
                return false;
            }
        });

        View setwallpaperImage2 = findViewById(R.id.setwallpaperImage2);
        setwallpaperImage2.setOnClickListener(listener);
        setwallpaperImage2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView icon = (ImageView) v;
                if (icon.getDrawable() == null)
                    return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    icon.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                    icon.invalidate();
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    icon.getDrawable().clearColorFilter();
                    icon.invalidate();
                }
                return false;
            }
        });

        View setwallpaperImage3 = findViewById(R.id.setwallpaperImage3);
        setwallpaperImage3.setOnClickListener(listener);
        setwallpaperImage3.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView icon = (ImageView) v;
                if (icon.getDrawable() == null)
                    return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    icon.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                    icon.invalidate();
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    icon.getDrawable().clearColorFilter();
                    icon.invalidate();
                }
                return false;
            }
        });
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 리스트 당기면 나오는 푸른 색을 지움
        // Negative y values come from overscroll and are ignored, so the top bar only reacts to
        // real scrolling.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(SlowScrollView view, int x, int y, int oldx, int oldy) {
                if(y < 0){
                    return;
                }
                updateTopBar(false, y);
            }
        });
        // The forced call shows the transparent 66 dp bar whatever the image height, which is the
        // state before any scroll.
        updateTopBar(true, 0);

        // resetFlags sets editMode to false in onCreate, so these handlers are only wired if
        // something sets it to true.
        if(editMode)
        {
            ViewGroup view = (ViewGroup)findViewById(R.id.detailInfoLayout);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
            ViewGroup previewLayout = (ViewGroup)findViewById(R.id.detailSelectModeNormalFilter);
            previewLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });

            solidImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!isSolidMode) {
                    }
                }
            });

            this.detailImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // A tap shows a toast only for a non-solid image whose data is still loading.
                    // The toast text depends on whether the network is available.
                    if (isSolidMode) {
                        return;
                    }
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (loadFailed) return;
                    if ((!isDataLoaded) || (!isReady)) {
                        if (DeviceUtils.isNetworkAvailable(getApplicationContext()))
                            DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.wait_dataloading));
                        else
                            DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }
            });
        }

        // A tap on the info backdrop closes the screen just like the back button.
        ViewGroup infoBackView = (ViewGroup)findViewById(R.id.detailInfoBackLayout);
        infoBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Draws a solid colour instead of a wallpaper. Color.parseColor needs the id to be a colour
     * string such as "#FF0000", and throws IllegalArgumentException when "#" sits anywhere else.
     */
    private void showSolidDetail() {
        scrollView.setVisibility(View.GONE);
        updateFavoriteButton();
        solidImage.setBackgroundColor(Color.parseColor(detailId));
        solidImage.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        detailInfoLayout.setVisibility(View.VISIBLE);
        authorNameText.setVisibility(View.VISIBLE);
        authorNameText.setText(R.string.save_complete);
        TextView topText = (TextView) findViewById(R.id.detailTitleText);
        topText.setText(R.string.save_complete);
        if ((getIntent().getStringExtra("tag_imageworktype") != null && getIntent().getStringExtra("tag_imageworktype").equals("set"))){
            authorNameText.setText(R.string.setting_complete);
            topText.setText(R.string.setting_complete);
        }
        this.recommendTotalLayout.setVisibility(View.GONE);
        // 이전에 보여주던 이미지를 비우고 단색으로 채움
        detailImageView.setImageBitmap(null);
        detailImageView.setImageResource(android.R.color.transparent);
        detailImageView.setImageDrawable(null);
        detailImageView.destroyDrawingCache();
        detailImageView.setBackgroundColor(Color.parseColor(detailId));
        Point mSize = DeviceUtils.getRealDisplaySize(getApplicationContext());
        float screenWidth = mSize.x;
        int screenHeight = mSize.y;

        // The solid block is taller than a normal preview: 1.3 x width, so 1080 px wide gives
        // 1404.
        float px1 = (float) (screenWidth * 1.3);

        setImageHeight(px1);
        scrollToImageCenter();
        DeviceUtils.logInfo("wpdetail", "단색모드 - " + detailId);
        // No data has to be fetched, so every ready flag is set at once and the bottom menu works
        // without a network connection.
        isDataLoaded = true;
        DeviceUtils.logInfo("wpdetail", "set true - isDataLoaded" );
        isReady = true;
        isPageReady = true;
        DeviceUtils.logInfo("wpdetail", "set true - isDataLoaded3" );
        isRecommendReady = true;
    }

    /**
     * Builds the dialog once and reuses it. cancelPendingLoads and cleanup set it to null, so it
     * is rebuilt on the next load.
     */
    private void ensureLoadingDialog(){
        if (loadingDialog == null)
        {
            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Back cancels the dialog, and the cancel listener closes the screen. Touches outside
            // it are ignored.
            loadingDialog.setCancelable(true);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                }
            });
        }
    }

    /**
     * Rebuilds the recommendation boxes from recommendItems. The old image views and hearts are
     * released first, then each new box gets a thumbnail with click and touch handlers and a
     * hidden heart.
     */
    private void createRecommendList() {
        DeviceUtils.logDebug("wpdetail", "createRecommendlistLayout");

        if(isSolidMode) return;

        // Clears the drawables of the previous thumbnails and drops their references before new
        // views replace them.
        if(this.recommendImages != null) {
            for (int i = 0 ;i<4; i++){
                if(recommendImages[i] != null) {
                    recommendImages[i].setImageBitmap(null);
                    recommendImages[i].setImageResource(android.R.color.transparent);
                    recommendImages[i].setImageDrawable(null);
                    recommendImages[i].destroyDrawingCache();
                    recommendImages[i] = null;
                }
            }
        }
        isRecommendReady = false;
        if(this.recommendHearts != null) {
            for (int i = 0 ;i<4; i++){
                if(recommendHearts[i] != null) {
                    recommendHearts[i].setImageBitmap(null);
                    recommendHearts[i].setImageResource(android.R.color.transparent);
                    recommendHearts[i].setImageDrawable(null);
                    recommendHearts[i].destroyDrawingCache();
                    recommendHearts[i] = null;
                }
            }
        }
        // Recycles and then removes the old boxes, so the row holds only the boxes built below.
        ViewRecycler.recycle(this.recommendLayouts[0]);
        this.recommendLayouts[0].removeAllViews();

        // Phones show 3 boxes and tablets 4. The low-end check runs last, so a low-end tablet also
        // gets 2.
        int maxRec = 3;
        if(DeviceUtils.isTabletLayout(this.getBaseContext())){
            maxRec = 4;
        }
        if (DeviceUtils.isLowEndDevice(getBaseContext())) {
            maxRec = 2;
        }

        int recommendMax = this.recommendItems.size();
        if (DeviceUtils.isLowEndDevice(getBaseContext())) {
            if(recommendMax>=2) {
                recommendMax = 2;
            }
        }

        // recommendMax is the number of boxes built, capped at maxRec. Six items on a phone still
        // give three boxes.
        if (recommendMax > maxRec) recommendMax = maxRec;

        Resources r = this.getResources();
        float paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, r.getDisplayMetrics());
        float paddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, r.getDisplayMetrics());
        float paddingRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, r.getDisplayMetrics());
        float paddingBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, r.getDisplayMetrics());

        // The width is always divided by maxRec, even when fewer items exist. With 40 dp of
        // padding at density 3 on a 1080 px screen: (1080 - 120) / 3 = 320 px per box.
        int boxWidth = (DeviceUtils.getRealDisplaySize(getBaseContext()).x - (int) (paddingLeft + paddingTop + paddingRight + paddingBottom)) / maxRec;

        double boxWidthScale = DeviceUtils.isLowEndDevice(getBaseContext()) ? 1.0 : 1.77;
        if(isWideLayout){ // 넓은 화면일 경우 4배 높이
            boxWidthScale = 4.0;
        }
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.recommendLayout1);
        // With the 1.77 scale a 320 px box is 566 px tall. Low-end devices use square boxes, and
        // the wide layout uses four times the width.
        int imageHeight = (int) ((double) boxWidth * boxWidthScale);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
        for (int i = 0; i < recommendMax; i++) {
            ImageView thumbImage = new ImageView(this);
            thumbImage.setLayoutParams(new LinearLayout.LayoutParams(boxWidth, imageHeight));
            if(deviceType.equals("qhd_device")) {
                thumbImage.setLayoutParams(new LinearLayout.LayoutParams(boxWidth, imageHeight));
            }
            thumbImage.setLayoutParams((LinearLayout.LayoutParams) thumbImage.getLayoutParams());
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setBackgroundColor(0xFF666666);
            final int no = i;
            thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels this screen's own loads before the next detail screen opens.
                    System.gc();
                    onPagePause();

                    // Both branches start the pager activity at position 0 with a one-item list,
                    // built from the tapped recommendation and handed over through the application
                    // object.
                    if (AppConfig.enableDetailPager != 0 && DeviceUtils.supportsBlur((Context)activity)) {
                        Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("more", 0);
                        intent.putExtra("tag_detail_id", recommendItems.get(no).getId());
                        intent.putExtra("tag_width", recommendItems.get(no).getWidth());
                        intent.putExtra("tag_height", recommendItems.get(no).getHeight());

                        WallpaperApplication app = (WallpaperApplication) getApplication();
                        recommendItems.size();
                        if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
                        }

                        ArrayList<WallpaperItem2> currentListItem = new ArrayList<WallpaperItem2>();
                        WallpaperItem2.RecommendItem recommendItem = recommendItems.get(no);
                        WallpaperItem2 currentItem = new WallpaperItem2();
                        currentItem.setId(recommendItem.getId());
                        currentItem.setWidth(recommendItem.getWidth());
                        currentItem.setHeight(recommendItem.getHeight());
                        currentListItem.add(currentItem);

                        app.setWallpaperList(currentListItem);
                        // 보이는 썸네일을 200KB 미만일 때만 함께 넘겨줌
                        if(!DeviceUtils.isLowEndDevice((Context)activity.getApplicationContext())
                                && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                            try {
                                // A drawable that is not a BitmapDrawable throws
                                // ClassCastException here, which the catch swallows, so the intent
                                // simply goes without thumbnail bytes.
                                Bitmap bitmap = ((BitmapDrawable)((ImageView)v).getDrawable()).getBitmap();
                                if (bitmap != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                    byte[] b = stream.toByteArray();
                                    // JPEG at quality 85. The bytes are attached only below
                                    // 204800, so a larger thumbnail is left for the next screen to
                                    // load itself.
                                    if ((b != null) && (b.length < 204800)) {
                                        intent.putExtra("bitmapbytes", b);
                                    }
                                }
                            }catch (Exception e){
                            }
                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }else
                    {
                        Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("more", 0);
                        intent.putExtra("tag_detail_id", recommendItems.get(no).getId());
                        intent.putExtra("tag_width", recommendItems.get(no).getWidth());
                        intent.putExtra("tag_height", recommendItems.get(no).getHeight());

                        WallpaperApplication app = (WallpaperApplication) getApplication();

                        ArrayList<WallpaperItem2> currentListItem = new ArrayList<WallpaperItem2>();
                        WallpaperItem2.RecommendItem recommendItem = recommendItems.get(no);
                        WallpaperItem2 currentItem = new WallpaperItem2();
                        currentItem.setId(recommendItem.getId());
                        currentItem.setWidth(recommendItem.getWidth());
                        currentItem.setHeight(recommendItem.getHeight());
                        currentListItem.add(currentItem);

                        app.setWallpaperList(currentListItem);

                        if (!DeviceUtils.isLowEndDevice((Context)activity.getApplicationContext()) && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                            try
                            {
                                Bitmap bitmap = ((BitmapDrawable)((ImageView)v).getDrawable()).getBitmap();
                                if (bitmap != null)
                                {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);

                                    byte[] b = stream.toByteArray();
                                    if ((b != null) && (b.length < 204800)) {
                                        intent.putExtra("bitmapbytes", b);
                                    }
                                }
                            }
                            catch (Exception e) {}
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }
                }
            });
            // Same pressed tint as the bottom icons. Returning false keeps the click listener
            // working.
            thumbImage.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    ImageView icon = (ImageView)v;
                    if (icon.getDrawable() == null) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        icon.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                        icon.invalidate();
                    }
                    else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                    {
                        icon.getDrawable().clearColorFilter();
                        icon.invalidate();
                    }
                    return false;
                }
            });
            // Each box gets the recommendbox_margin on its right, and the thumbnail fills it
            // completely.
            LinearLayout boxLayout = new LinearLayout(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(boxWidth, imageHeight);
            if(deviceType.equals("qhd_device")) {
                param = new LinearLayout.LayoutParams(boxWidth, imageHeight);
            }
            param.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);
            boxLayout.setLayoutParams(param);
            RelativeLayout recommendBoxBg = new RelativeLayout(this);
            RelativeLayout.LayoutParams recommentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.recommendImages[i] = thumbImage;
            recommendBoxBg.addView(thumbImage);
            // A 20 dp heart pinned to the top-right corner with 5 dp margins. It starts hidden,
            // and updateRecommendFavorites shows it for favorites.
            ImageView recommendHeart = new ImageView(this);
            float px1heart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, r.getDisplayMetrics());
            float px2heart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, r.getDisplayMetrics());
            float marginHeart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, r.getDisplayMetrics());
            recommendHeart.setLayoutParams(new RelativeLayout.LayoutParams((int) px1heart, (int) px2heart));
            RelativeLayout.LayoutParams mparamsHeart = (RelativeLayout.LayoutParams) recommendHeart.getLayoutParams();
            mparamsHeart.rightMargin = mparamsHeart.topMargin = (int) marginHeart;
            mparamsHeart.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            recommendHeart.setLayoutParams(mparamsHeart);
            recommendHeart.setScaleType(ImageView.ScaleType.CENTER_CROP);
            recommendHeart.setBackgroundResource(R.drawable.heart);
            recommendHeart.setVisibility(View.GONE); // 시작할 때 안보이게 해준다
            this.recommendHearts[i] = recommendHeart;
            recommendBoxBg.addView(recommendHeart);

            boxLayout.addView(recommendBoxBg, recommentParam);
            this.recommendLayouts[0].addView(boxLayout);
        }
        // Applies the stored favorite state to the hearts just built.
        updateRecommendFavorites();
    }

    /**
     * Hides the tag header and its spacer when no tags were collected.
     */
    private void hideTagsIfEmpty(){
        if(tagItems.size() == 0 ){
            findViewById(R.id.tagPre).setVisibility(View.GONE);
            tagTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a thumbnail into each box built by createRecommendList. URLs are chosen by deviceType,
     * and low-end devices get small variants. isRecommendReady is set at the end.
     */
    private void loadRecommendImages() {
        DeviceUtils.logDebug("wpdetail" , "downloadRecommendImage");
        if (isSolidMode) return;

        // With no items there is nothing to load, and isRecommendReady keeps its earlier value.
        if(this.recommendItems.size() == 0){
            return;
        }

        if(this.recommendImages != null) {
            for (int i = 0 ;i<4; i++){
                if(recommendImages[i] != null) {
                    recommendImages[i].setImageBitmap(null);
                    recommendImages[i].setImageResource(android.R.color.transparent);
                    recommendImages[i].setImageDrawable(null);
                    recommendImages[i].destroyDrawingCache();
                }
            }
        }

        int recommendMax = this.recommendItems.size();
        if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
            if(recommendMax>=2) {
                recommendMax = 2;
            }
        }

        // Bounded by both the item count and the array length. Null slots, which are boxes never
        // built, are skipped.
        for (int i = 0 ; i < recommendMax && i < recommendImages.length ; i++){
            if(recommendImages[i] == null){
                DeviceUtils.logInfo("wpdetai","recommendBtnBB[i] == null");
                continue;
            }
            String thumbUrl;
            // sd_device uses the SD URL, hd_device the HD one, fullhd_device the full-HD one, and
            // any other tier the QHD one.
            if(deviceType.equals("sd_device")){
                thumbUrl = this.recommendItems.get(i).getSdUrl();
            }else if(deviceType.equals("hd_device")){
                thumbUrl = this.recommendItems.get(i).getHdUrl();
            }else if(deviceType.equals("fullhd_device")){
                thumbUrl = this.recommendItems.get(i).getFullHdUrl();
            }else{
                thumbUrl = this.recommendItems.get(i).getQhdUrl();
            }
            if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
                if(deviceType.equals("sd_device")){
                    thumbUrl = this.recommendItems.get(i).getSmallSdUrl();
                }else{
                    thumbUrl = this.recommendItems.get(i).getSmallUrl();
                }
            }

            DeviceUtils.logDebug("wpdetail", "recommend thumbUrl : " +  thumbUrl);
            ImageView recommendImage = recommendImages[i];

            // Loaded with no memory or disk cache into the box's view, centre-cropped.
            Glide.with(activity).load(thumbUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.NORMAL).centerCrop().dontAnimate().into(recommendImage);
        }
        isRecommendReady = true;
    }

    /**
     * Same as isWideImage(false): a wider-than-tall image counts as landscape only when
     * hasExtraInfo is true.
     */
    private boolean isLandscape()
    {
        return isWideImage(false);
    }

    /**
     * Marks the activity done so late callbacks do nothing, and clears the shared CacheManager
     * before finishing.
     */
    @Override
    public void finish()
    {
        DeviceUtils.logDebug("wpdetail", "qq-finish");
        isActivityDone = true;
        CacheManager.getInstance(activity).clear();
        System.gc();
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        goBack();
    }

    /**
     * Order matters: the server URLs and deviceType must be ready before loadDetail starts the
     * task, and the dialog must exist before anything dismisses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_saved);
        System.gc();
        skipGlide = false;
        // Sets recommendEnabled to false, which turns isWideImage off for this screen.
        resetFlags();
        deviceType = DeviceUtils.getDeviceResolutionTier(getApplicationContext());
        app = (WallpaperApplication)getApplication();
        activity = this;
        AppConfig.loadServerUrl(this.getApplicationContext());
        AppConfig.loadDataServerPrefix(this.getApplicationContext());
        // Replaces any earlier placeholder with a new 1x1 bitmap, recycling the old one first.
        if(blankBitmap!=null) {
            blankBitmap.recycle(); blankBitmap = null;
        }
        blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

        activity = this;
        app = (WallpaperApplication)getApplication();
        // Registers this activity with the application object, whose finishExtraActivities goBack
        // may call.
        app.addActivity(activity);

        ensureLoadingDialog();

        initViews();

        bindListeners();

        // The preview-filter handlers are wired only when the config enables that view and the
        // device counts as legacy.
        boolean legacyDevice = DeviceUtils.isLegacyDevice(getApplicationContext());
        if (AppConfig.enablePreviewFilterView && legacyDevice) {
            findViewById(R.id.detailSelectModeNormalFilterBlackTouch).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Taps are ignored while the download progress circle is showing.
                    if (progressCircle.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }
            });
            View previewOne = findViewById(R.id.detail_selectmode_image1);
            previewOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressCircle.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }
            });
            previewOne.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView icon = (ImageView) v;
                    if (icon.getDrawable() == null)
                        return false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Pressed tint for the preview thumbnails, cleared on up or cancel.
                        icon.getDrawable().setColorFilter(1157627903, PorterDuff.Mode.SRC_ATOP);
                        icon.invalidate();
                    } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        icon.getDrawable().clearColorFilter();
                        icon.invalidate();
                    }
                    return false;
                }
            });

            View previewTwo = findViewById(R.id.detail_selectmode_image2);
            previewTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressCircle.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }
            });
            previewTwo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView icon = (ImageView) v;
                    if (icon.getDrawable() == null)
                        return false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        icon.getDrawable().setColorFilter(1157627903, PorterDuff.Mode.SRC_ATOP);
                        icon.invalidate();
                    } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        icon.getDrawable().clearColorFilter();
                        icon.invalidate();
                    }
                    return false;
                }
            });

            // Adds a 1x1 GPUImageView to topLayout2 only when gpuMode is 2, gpuState is 1 and no
            // such view exists yet.
            if (gpuMode == 2 && gpuState == 1 && gpuPreviewView == null)
            {
                gpuPreviewView = new GPUImageView(this);
                gpuPreviewView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                gpuPreviewView.setClickable(false);
                ((RelativeLayout)findViewById(R.id.topLayout2)).addView(gpuPreviewView);
            }
        }

        // loadDetail runs initViews and bindListeners once more before it starts loading.
        loadDetail();
    }

    /**
     * The ad view is destroyed first. cleanup then stops every request and sets isActivityDone, so
     * callbacks cannot reach the bitmaps that clearImages recycles next.
     */
    @Override
    public void onDestroy() {
        DeviceUtils.logInfo("wpdetail", "qq-onDestroy");
        NativeExpressAdView nb = (NativeExpressAdView) findViewById(R.id.ad2View);
        if (nb != null) nb.destroy();
        isActivityDone = true;
        cleanup();
        clearImages();
        if(gpuDetailView!=null) gpuDetailView = null;
        if(gpuPreviewView!=null) gpuPreviewView = null;

        if(blankBitmap!=null){
            blankBitmap.recycle();
            blankBitmap = null;
        }
        System.gc();

        super.onDestroy();
    }

    /**
     * Pauses the ad, then cancels loads through onPagePause, which marks them for onResume.
     */
    @Override
    public void onPause() {
        NativeExpressAdView nb = (NativeExpressAdView) findViewById(R.id.ad2View);
        if (nb != null) {
            nb.pause();
        }
        onPagePause();
        super.onPause();
    }

    /**
     * Reads the stored favorite state into the button and the hearts, then restarts any load that
     * the pause cut short.
     */
    @Override
    public void onResume() {
        NativeExpressAdView nb = (NativeExpressAdView) findViewById(R.id.ad2View);
        if (nb != null) {
            nb.resume();
        }
        updateFavoriteButton();
        updateRecommendFavorites();
        onPageResume();
        super.onResume();
    }

    /**
     * May return null. loadDetail then closes the screen.
     */
    public String getDetailId(){
        return this.getIntent().getStringExtra("tag_detail_id");
    }

    /**
     * Hides the ad container and shows the blank spacer that keeps its space.
     */
    void hideAdLayout(){
        LinearLayout ad2Layout = (LinearLayout) findViewById(R.id.ad2Layout);
        LinearLayout adBlankLayout = (LinearLayout) findViewById(R.id.adBlankLayout);
        ad2Layout.setVisibility(View.GONE);
        adBlankLayout.setVisibility(View.VISIBLE);
    }

    public void hideTopAndBottom(){
        final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        final LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.detailBottomLayout);
        final RelativeLayout detailBottomShadowLayout = (RelativeLayout) findViewById(R.id.detailBottomShadow);
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        detailBottomShadowLayout.setVisibility(View.GONE);
    }

    /**
     * True while the download progress circle is shown.
     */
    public boolean isProgressVisible()
    {
        return progressCircle.getVisibility() == View.VISIBLE;
    }

    public void onPagePause()
    {
        DeviceUtils.logDebug("wpdetail", "qq-fragment onPagePause");
        cancelPendingLoads();
    }

    /**
     * Stops every pending load. The dialog is dismissed and set to null here; ensureLoadingDialog
     * recreates it on the next loadDetail. isActivityDone is set only when loading was still in
     * progress or a loader thread existed. A load cut short here is marked for onPageResume to
     * start again.
     */
    public void cancelPendingLoads()
    {
        DeviceUtils.logDebug("wpdetail", "qq-fragment onPagePauseCore");
        // A load still in progress means its callbacks must now be dropped.
        if (!isReady) isActivityDone = true;

        if (detailLoadTask != null)
        {
            // True only if the task was RUNNING. A task that had already finished leaves this
            // false unless an image request is still pending below.
            loadCancelled = detailLoadTask.getStatus() == AsyncTask.Status.RUNNING;
            detailLoadTask.cancel(true);
            detailLoadTask = null;
        }

        if (imageRequest != null)
        {
            // A pending image request means the main image has not arrived yet, so the load counts
            // as cut short.
            loadCancelled = true;
            imageRequest.cancel();
            imageRequest = null;
        }

        if (imageLoader != null)
        {
            imageLoader.stop();
            imageLoader = null;
        }
        if (loaderThread != null)
        {
            isActivityDone = true;
            loaderThread.interrupt();
            loaderThread = null;
        }
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs a complete reload only when cancelPendingLoads stopped something. A page that had
     * already finished loading stays as it is.
     */
    public void onPageResume() {
        DeviceUtils.logInfo("wpdetail", "qq-fragment onPageResume");
        if (loadCancelled) {
            loadCancelled = false;
            loadDetail();
        }
    }

    /**
     * Lets callbacks apply again after a pause, since onResume does not clear isActivityDone
     * itself, and opens the bottom menu once the detail has loaded.
     */
    public void onPageShow()
    {
        DeviceUtils.logDebug("wpdetail", "qq-fragment onPageShow");
        isActivityDone = false;
        // isPageReady needs both a loaded detail and no load in progress.
        if ((isDataLoaded) && (isReady)) {
            isPageReady = true;
        }
    }

    /**
     * Scrolls so that a tall image starts near its middle. screenY 1920 gives third 640, and an
     * image 1404 px high gives (1404 - 640) / 2 = 382. An image of 640 px or less stays at 0. The
     * work is posted, so it runs after the current work on the UI thread, once the new height can
     * take effect.
     */
    void scrollToImageCenter()
    {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                float screenY = DeviceUtils.getRealDisplaySize(getBaseContext()).y;
                int imageHeight = detailImageView.getLayoutParams().height;
                getResources();

                int third = (int)(screenY / 3.0F);
                // 이미지가 화면 1/3보다 크면 그 차이의 절반만큼 스크롤
                int pos;
                if (imageHeight > third) {
                    pos = (imageHeight - third) / 2;
                } else {
                    pos = 0;
                }
                pos = (pos < 0) ? 0 : pos;

                scrollView.scrollTo(0, pos);
            }
        });
    }

    /**
     * Public way to read the stored favorite state back into the button and the hearts.
     */
    public void refreshState() {
        updateFavoriteButton();
        updateRecommendFavorites();
    }

    /**
     * Reads the stored state into isFavorite and picks a background that matches the top bar. Ids
     * that are null or "-1" are left alone.
     */
    void updateFavoriteButton() {
        if(detailId == null) return;
        if(detailId.equals("-1")) return;
        isFavorite = isFavoriteId(detailId);

        ImageView titleBg = (ImageView) findViewById(R.id.detailTitleBg);
        if(titleBg!=null) {
            // A hidden title background means the bar is transparent over the image, so the white
            // selectors are used.
            if (titleBg.getVisibility() == View.GONE) {
                if (isFavorite) {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_selector);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_off_selector);
                }
            }
            else {
                if (isFavorite) {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
                }
            }
        }
    }

    /**
     * Shows the heart of every recommendation stored as a favorite. Low-end devices check only the
     * first two items.
     */
    public void updateRecommendFavorites(){

        if(this.recommendItems == null) return;

        int recommendMax = this.recommendItems.size();
        if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
            if(recommendMax >= 2) {
                recommendMax = 2;
            }
        }

        for (int i = 0 ; i < recommendMax ;i++){
            ImageView reCommendHeart = recommendHearts[i];
            // Stops at the first empty slot, which is the first box that was never built.
            if(reCommendHeart == null) break;
            if(AppUtil.isFavorite(this.getApplicationContext() , this.recommendItems.get(i).getId())){
                reCommendHeart.setVisibility(View.VISIBLE);
            }else{
                reCommendHeart.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Error layout: a 170 dp high, fit-centred image with magin_0 margins. It is used when the
     * detail is empty or the main image fails.
     */
    void showFitCenterLayoutTopOld()
    {
        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Resources r = this.getResources();
        if(r == null) return;
        float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.0F, r.getDisplayMetrics());
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px1);
        lpImage.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
        lpImage.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        lpImage.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(lpImage);
    }

    /**
     * Like showFitCenterLayoutTopOld, but with a 100 dp top margin. onPostExecute uses it when the
     * detail request fails.
     */
    void showFitCenterLayoutTop()
    {
        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Resources r = this.getResources();
        float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.0F, r.getDisplayMetrics());
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px1);
        lpImage.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, r.getDisplayMetrics());
        lpImage.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        lpImage.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(lpImage);
    }

    /**
     * Flags that onCreate resets before any load. editMode false leaves the edit-only click
     * handlers unwired.
     */
    void resetFlags()
    {
        recommendEnabled = false;
        allowLoad = true;
        editMode = false;
    }

    public void showTopAndBottom(){
        ((RelativeLayout) findViewById(R.id.topLayout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.detailBottomLayout)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.detailBottomShadow)).setVisibility(View.VISIBLE);
    }

    /**
     * Records the screen-height tiers, then sets the image height. Wide images get 1.3 x width
     * when force is true. Otherwise the height comes from the tag_width and tag_height extras,
     * which must hold numeric strings or Float.parseFloat throws.
     */
    private void applyImageSize(boolean force){
        Point mSize = DeviceUtils.getRealDisplaySize(getApplicationContext());
        float screenX = mSize.x;
        float screenY = mSize.y;

        // A 1920 px tall screen sets the HD and full-HD flags and clears the QHD and 4K flags.
        if(screenY >= 1080.0F)
        {
            isHdHeight = true;
        } else {
            isHdHeight = false;
        }
        if(screenY >= 1720.0F)
        {
            isFullHdHeight = true;
        } else {
            isFullHdHeight = false;
        }
        if(screenY >= 2360.0F)
        {
            isQhdHeight = true;
        } else {
            isQhdHeight = false;
        }
        if(screenY >= 3640.0F)
        {
            is4kHeight = true;
        } else {
            is4kHeight = false;
        }

        // Wide images get a fixed height: 1080 px of width gives 1404.
        if(force && isWideImage(true)) { // 가로 이미지
            int px1 = (int) (float) (screenX * 1.3);
            LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px1);
            lpImage.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
            lpImage.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
            lpImage.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
            detailImageView.setLayoutParams(lpImage);
            onImageSized();
            return;
        }
        if(getIntent().getStringExtra("tag_width")!=null && getIntent().getStringExtra("tag_height")!=null) {
            float map_width = Float.parseFloat(getIntent().getStringExtra("tag_width"));
            float map_height = Float.parseFloat(getIntent().getStringExtra("tag_height"));

            if(screenX <= map_width){
                // The height scales with the width: on a 1080 px screen a 1440 x 2560 image gets
                // 2560 x 0.75 = 1920.
                float px1 = map_height * (screenX/map_width); // 화면 폭에 맞춘 이미지 높이
                LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px1);
                lpImage.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
                lpImage.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
                lpImage.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
                detailImageView.setLayoutParams(lpImage);
            }else{
                // An image narrower than the screen gets the same scaled-up height, but is drawn
                // fit-centred.
                detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                float px1 = map_height * (screenX/map_width);
                LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px1);
                lpImage.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
                lpImage.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
                lpImage.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
                detailImageView.setLayoutParams(lpImage);
            }
        }
        onImageSized();
    }

    /**
     * Writes the favorite change through AppUtil and shows a toast when the write fails. Either
     * way the button is then refreshed from storage.
     */
    private void setFavorite(boolean favorite) {
        if (favorite) {
            boolean added;
            if (isSolidMode) {
                // A solid colour is stored under CONTENTTYPE_solid with its colour string as the
                // id and empty fields.
                added = AppUtil.addFavorite(getApplicationContext(), "CONTENTTYPE_solid", detailId, "", "", "", "", "", "", "", "", "", "");
            } else {
                // A wallpaper can only be added once the detail has loaded, because its fields
                // come from details.get(0).
                if (details == null || details.size() == 0) {
                    DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_waitloaded_db_add));
                    return;
                }
                added = AppUtil.addFavorite(getApplicationContext(), "CONTENTTYPE_wallpaper", details.get(0).getId(), details.get(0).getTitle(),
                        details.get(0).getThumbnailUrl(), details.get(0).getLargeThumbnailUrl(), details.get(0).getImageUrl(),
                        details.get(0).getCategoryId(), details.get(0).getWidth(), details.get(0).getHeight(), details.get(0).getColorId(),
                        details.get(0).getSmallUrl(), details.get(0).getMediumThumbnailUrl());
            }
            if (!added) {
                DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_db_add));
            }
            updateFavoriteButton();
        } else {
            if (!AppUtil.removeFavorite(getApplicationContext(), detailId)) {
                DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_db_delete));
            }
            updateFavoriteButton();
        }
        updateFavoriteButton();
    }

    /**
     * With tag_backviewcount "2" the application object closes its extra activities. Otherwise
     * only this screen finishes.
     */
    public void goBack()
    {
        if ((getIntent().getStringExtra("tag_backviewcount") != null) && (getIntent().getStringExtra("tag_backviewcount").equals("2"))) {
            app.finishExtraActivities();
        } else
            finish();
    }

    /**
     * Sets the image height in pixels, truncating the float, with magin_0 on the top, left and
     * right.
     */
    private void setImageHeight(float v){
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)v);
        lpImage.topMargin = (int)getResources().getDimension(R.dimen.magin_0);
        lpImage.leftMargin = (int)getResources().getDimension(R.dimen.magin_0);
        lpImage.rightMargin = (int)getResources().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(lpImage);
    }

    /**
     * Sizes the image view from the preview's real dimensions. When the intent carries tag_width
     * and tag_height and the image is not landscape, the size was already set and the method
     * returns early.
     */
    void loadPreview(Bitmap bitmap, String path){
        Point mSize = DeviceUtils.getRealDisplaySize(getApplicationContext());
        float screenX = mSize.x;
        int screenY = mSize.y;

        if(!isLandscape()) {
            if(isWideImage(true)) {
                applyImageSize(false);
            }
            // 가로/세로 크기가 인텐트로 주어졌으면 이미 크기가 정해져 있음
            if (getIntent().getStringExtra("tag_width") != null && getIntent().getStringExtra("tag_height") != null) {
                return;
            }
        }
        float map_width;
        int map_height;
        if (bitmap != null) {
            map_width = bitmap.getWidth();
            map_height = bitmap.getHeight();
        } else { // 비트맵이 없으면 파일에서 크기만 읽어옴
            // Only the bounds are decoded, so the file's pixels are never loaded just to measure
            // them.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            map_width = options.outWidth;
            map_height = options.outHeight;
        }
        float imageHeight = map_height;
        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view is full width, with height = height x screen width / width: a 1080 x 1920 file
        // on a 1080 px screen gets 1920.
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (imageHeight * (screenX / map_width)));
        lpImage.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
        lpImage.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
        lpImage.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
        detailImageView.setLayoutParams(lpImage);
        onImageSized();
    }

    /**
     * Hides every info field and empties tagItems. showDetail then makes the layout and the status
     * line visible again.
     */
    public void hideInfo(){
        detailInfoLayout.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        licenseText.setVisibility(View.GONE);
        sizeText.setVisibility(View.GONE);
        licenseLayout.setVisibility(View.GONE);
        ccIcon.setVisibility(View.GONE);
        ccSaIcon.setVisibility(View.GONE);
        publicDomainIcon.setVisibility(View.GONE);
        authorNameText.setVisibility(View.GONE);
        authorLinkText.setVisibility(View.GONE);
        tagItems.clear();
    }

    /**
     * Switches the top bar between a transparent 66 dp overlay and an opaque 48 dp black bar as
     * the image scrolls under it. It ends by refreshing the favorite icon, whose style depends on
     * the bar.
     */
    void updateTopBar(boolean forced , int scrollY) {
        Resources r = getResources();
        float headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, r.getDisplayMetrics());
        float px1 = detailImageView.getHeight();
        DeviceUtils.logDebug("wpdetail", "scroll Y : " + scrollY + " / headerHeight : " + headerHeight + " + px1 : " + px1);
        // Shrinks the image's bottom margin by scrollY, so the content below moves up while the
        // scroll continues.
        if(scrollMarginEnabled){
            LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px1);
            lpImage.topMargin = (int) getResources().getDimension(R.dimen.magin_0);
            lpImage.leftMargin = (int) getResources().getDimension(R.dimen.magin_0);
            lpImage.rightMargin = (int) getResources().getDimension(R.dimen.magin_0);
            lpImage.bottomMargin = (int)getResources().getDimension(R.dimen.magin_0)-scrollY;
            detailImageView.setLayoutParams(lpImage);
        }

        RelativeLayout top = (RelativeLayout) findViewById(R.id.topLayout);
        ImageView top_bg = (ImageView) findViewById(R.id.detailTitleBg);
        TextView top_text = (TextView) findViewById(R.id.detailTitleText);
        Button back_btn = (Button) findViewById(R.id.back);

        // 이미지가 상단 바 아래로 스크롤되었는지 확인
        boolean toMargin;
        if(scrollMarginEnabled) {
            // With the margin shrinking, scrollY counts twice. A 324 px image under a 144 px
            // header goes opaque at scrollY 90.
            toMargin = px1 <= headerHeight + scrollY + scrollY;
        }
        else{
            toMargin = px1 <= headerHeight + scrollY;
        }
        if(!forced && toMargin){
            DeviceUtils.logDebug("wpdetail", "show 불투명 TopBar");
            top.getLayoutParams().height = (int)headerHeight;
            top.requestLayout();
            top.setBackgroundColor(Color.BLACK);
            back_btn.setBackgroundResource(R.drawable.btn_back48_selector);
            top_bg.setVisibility(View.VISIBLE);
            top_text.setVisibility(View.VISIBLE);
        }else{
            DeviceUtils.logDebug("wpdetail", "hide 투명 TopBar");
            // The transparent bar is taller, 66 dp, and has no background.
            headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66.0F, r.getDisplayMetrics());
            top.getLayoutParams().height =(int)headerHeight;
            top.requestLayout();
            top.setBackgroundResource(0);
            back_btn.setBackgroundResource(R.drawable.btn_back48_white_selector);
            top_bg.setVisibility(View.GONE);
            top_text.setVisibility(View.GONE);
        }
        updateFavoriteButton();
    }

    /**
     * False for null or whitespace-only text: "  " gives false, " a " gives true.
     */
    private boolean isNotBlank(String str) {
        if (str == null) return false;
        return str.trim().length() != 0;
    }

    /**
     * Like cancelPendingLoads, but always sets isActivityDone and never sets loadCancelled, so
     * nothing restarts afterwards.
     */
    public void cleanup() {
        DeviceUtils.logDebug("wpdetail", "qq-XXDestroy");
        isActivityDone = true;
        if (detailLoadTask != null)
        {
            detailLoadTask.cancel(true);
            detailLoadTask = null;
        }
        if (imageRequest != null)
        {
            imageRequest.cancel();
            imageRequest = null;
        }
        if (imageLoader != null)
        {
            imageLoader.stop();
            imageLoader = null;
        }
        if (loaderThread != null)
        {
            DeviceUtils.logDebug("wpdetail", "qq-interrupt");
            loaderThread.interrupt();
            loaderThread = null;
        }
        isReady = true;
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void shareImage(String imageFilePath) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFilePath)));
        sharingIntent.setType(imageMimeType);

        startActivity(sharingIntent);
    }

    /**
     * Non-solid wallpapers must be loaded, idle and page-ready before any bottom action runs.
     * Otherwise a toast asks the user to wait or reports that there is no network.
     */
    public void onBottomMenuClick(int viewId) {
        DeviceUtils.logDebug("wpdetail", "processBottomMenuEvent");
        if (!isSolidMode && (!isDataLoaded || !isReady || !isPageReady)) {
            if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.wait_dataloading));
            } else {
                DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.network_error_msg));
            }
            return;
        }
        boolean legacyDevice = DeviceUtils.isLegacyDevice(getApplicationContext());
        // The mode is recorded only when the preview filter is enabled on a legacy device and its
        // layout is hidden.
        if (!isSolidMode && AppConfig.enablePreviewFilterView && legacyDevice
                && ((ViewGroup) findViewById(R.id.detailSelectModeNormalFilter)).getVisibility() == View.GONE) {
            TextView titleText = (TextView) findViewById(R.id.detailSelectModeTitleText);
            if (viewId == R.id.detailSetWallpaper || viewId == R.id.setwallpaperImage1) {
                selectMode = 1;
                titleText.setText(getString(R.string.detail_selectmode_title_1));
            } else if (viewId == R.id.detailSetContacts || viewId == R.id.setwallpaperImage2) {
                selectMode = 0;
                titleText.setText("");
            } else if (viewId == R.id.detailSaveWallpaper || viewId == R.id.setwallpaperImage3) {
                selectMode = 2;
                titleText.setText(getString(R.string.detail_selectmode_title_2));
            } else if (viewId == R.id.detailShare) {
                selectMode = 0;
                titleText.setText("");
            }
        }
    }

    private boolean isFavoriteId(String id) {
        return AppUtil.isFavorite(getApplicationContext(), id);
    }

    /**
     * Returns true only when recommendEnabled is set, both size extras are present and the width
     * exceeds the height. isBottom then decides, and hasExtraInfo is needed when isBottom is
     * false. For 1920 x 1080 with isBottom false and no extra info, the result is false.
     */
    private boolean isWideImage(boolean isBottom)
    {
        if(!recommendEnabled) return false;
        if ((getIntent().getStringExtra("tag_width") != null) && (getIntent().getStringExtra("tag_height") != null))
        {
            if (Float.parseFloat(getIntent().getStringExtra("tag_width"))
                    <= Float.parseFloat(getIntent().getStringExtra("tag_height"))) {
                return false;
            }
            if (isBottom) return true;
            if (!hasExtraInfo) return false;
            return true;
        }
        return false;
    }

    /**
     * Fills the info area from a parsed detail, then rebuilds the recommendation boxes and loads
     * their thumbnails. The recommendation area is hidden when the detail has none.
     */
    private void showDetail(WallpaperItem2 detail) {
        hideInfo();
        detailInfoLayout.setVisibility(View.VISIBLE);
        authorNameText.setVisibility(View.VISIBLE);
        authorNameText.setText(R.string.save_complete);
        TextView topText = (TextView) findViewById(R.id.detailTitleText);
        topText.setText(R.string.save_complete);
        if ((getIntent().getStringExtra("tag_imageworktype") != null && getIntent().getStringExtra("tag_imageworktype").equals("set"))){
            authorNameText.setText(R.string.setting_complete);
            topText.setText(R.string.setting_complete);
        }
        if (detail.getRecommendItems() != null) {
            recommendItems.addAll(detail.getRecommendItems());
        }
        if (recommendItems.size() == 0) {
            recommendTotalLayout.setVisibility(View.GONE);
        } else {
            recommendTotalLayout.setVisibility(View.VISIBLE);
        }
        createRecommendList();
        loadRecommendImages();
    }

    /**
     * Inserts the bitmap into the media store with the title "Title" and returns the Uri that
     * insertImage reports.
     */
    public Uri getImageUri(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null));
    }

    /**
     * Decodes the content at the Uri and re-encodes it as JPEG at quality 95. The stream is closed
     * by try-with-resources, and the result is null on IOException.
     */
    public byte[] readImageBytes(Uri uri) {
        byte[] bytes;
        try (InputStream in = getBaseContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            bytes = stream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    /**
     * Releases every image and resets all load flags. The view work sits in a try, so a failure
     * there is logged while the list, thumbBitmap and flag resets below still run.
     */
    public void clearImages(){
        if (loaderThread != null)
        {
            DeviceUtils.logDebug("wpdetail", "qq-interrupt");
            loaderThread.interrupt();
            loaderThread = null;
        }
        isReady = true;
        try {
            ImageView previewOne = (ImageView) findViewById(R.id.detail_selectmode_image1);
            previewOne.setImageBitmap(null);
            previewOne.setImageResource(android.R.color.transparent);
            previewOne.setImageDrawable(null);
            previewOne.destroyDrawingCache();

            ImageView previewTwo = (ImageView) findViewById(R.id.detail_selectmode_image2);
            previewTwo.setImageBitmap(null);
            previewTwo.setImageResource(android.R.color.transparent);
            previewTwo.setImageDrawable(null);
            previewTwo.destroyDrawingCache();

            // GPUImageView is given the 1x1 placeholder instead of its previous image.
            if(gpuDetailView!=null){
                gpuDetailView.setImage(blankBitmap);
            }

            DeviceUtils.logDebug("wpdetail", "ttt1");
            if (previewBitmap != null) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
            DeviceUtils.logDebug("wpdetail", "ttt2");
            if ((loadedBitmap!=null)) {
                loadedBitmap.recycle();
                loadedBitmap = null;
            }
            DeviceUtils.logDebug("wpdetail", "ttt3");
            isPageReady = false;

            //메인 디테일 이미지 초기화
            this.detailImageView.setImageBitmap(null);
            this.detailImageView.setImageResource(android.R.color.transparent);
            this.detailImageView.setImageDrawable(null);
            this.detailImageView.destroyDrawingCache();
            this.isDataLoaded = false;

            // recommend 리스트 이미지도 지워줌
            if(recommendImages != null) {
                for (int i = 0 ;i<4; i++){
                    if(recommendImages[i] != null) {
                        recommendImages[i].setImageBitmap(null);
                        recommendImages[i].setImageResource(android.R.color.transparent);
                        recommendImages[i].setImageDrawable(null);
                        recommendImages[i].destroyDrawingCache();
                    }
                }
            }
            isRecommendReady = false;

        }catch (Exception e){
            e.printStackTrace();
        }
        // Emptying the list lets a later load record its URLs again.
        if(loadedUrls != null){
            loadedUrls.clear();
        }
        if(thumbBitmap != null )
        {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        // The empty placeholder is left in the view after all images are released.
        detailImageView.setImageResource(R.drawable.thumb_empty);
        isActivityDone = true;
        isDataLoaded = false;
        isReady = true;
        isPageReady = false;
        isRecommendReady = false;
    }

    private void onImageSized() {
    }

    public void onPreviewResult(String filePath, String mimeType)
    {
    }

    /**
     * Loads the detail JSON for detailId. doInBackground fetches, decodes and parses it and
     * returns a result code. onPostExecute runs on the UI thread and, for "result_ok", shows the
     * detail and starts the main image.
     */
    class DetailLoadTask extends AsyncTask<String, Void, String> {

        private DetailLoadTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner stays up until a success or failure path in onPostExecute hides it.
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg) {

            isDataLoaded = false;

            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.serverUrl);
            sb.append("getdetail.php");

            if (DeviceUtils.isKoreanLanguage(getApplicationContext())) {
                sb.append("?lang=kor");
            } else {
                sb.append("?lang=eng");
            }

            // The id is URL-encoded so that characters such as "&" cannot end the parameter.
            sb.append("&id=" + Uri.encode(detailId));

            if(DeviceUtils.isTabletLayout(activity)){
                sb.append("&maxcntrecommend=4");
            }
            sb.append("&editorchoice=1");

            responseJson = HttpUtil.get(sb.toString());

            // HttpUtil signals a failed request with the literal body "error" or with a body
            // containing "network_error".
            if (responseJson.equals("error")) {
                return "network_error";
            }

            if (responseJson.contains("network_error")) {
                return "network_error";
            }

            try {
                // The response is decoded with the application's key before parsing. Any exception
                // becomes "decode_error".
                responseJson = ResponseDecoder.decode(responseJson, app.getCryptKey());
            } catch (Exception e) {
                e.printStackTrace();
                return "decode_error";
            }

            if (detailParser.parse(responseJson)) {
                return "result_ok";
            }
            return "JSON_PARSER_ERROR";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            if (isActivityDone){
                return;
            }

            if (result.equals("result_ok")) {  // JSON parsing 완료되면
                // A cloned list keeps details unchanged when the parser is reused by a later load.
                details = (ArrayList<WallpaperItem2>) detailParser.getItems().clone();

                // A successful parse with no items means the server has no such wallpaper. The
                // failure layout is shown and the id is removed from favorites.
                if (details.size() == 0) {
                    loadFailed = true;
                    showFitCenterLayoutTopOld();
                    removeFromFavorites();
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                    loadingProgress.setVisibility(View.GONE);
                    return;
                }

                updateFavoriteButton(); // 파싱이 완료될 때 즐겨찾기 버튼 업데이트
                showDetail(details.get(0));

                // hasExtraInfo must be set before the isLandscape calls below, because it decides
                // whether a wide image counts as landscape.
                String wideSdUrl = details.get(0).getPreviewSmallUrl();
                if(wideSdUrl != null && wideSdUrl.length() != 0){
                    hasExtraInfo = true;
                }else{
                    hasExtraInfo = false;
                }

                // When a saved file path was passed and storage may be read, loadDetail has
                // already shown that file. Only the progress UI is cleared here, and no main image
                // is fetched.
                if ((getIntent().getStringExtra("tag_savedfilepath") != null) && ActivityHelper.hasStoragePermission(activity)) {
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                    loadingProgress.setVisibility(View.GONE);
                    authorLinkText.setEnabled(true);
                    loadFailed = false;
                } else {
                    // On tablets with the large-device option the thumbnail is one tier larger
                    // than on phones. Landscape images switch to the small landscape variants.
                    String thumb;
                    if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getApplicationContext())) {
                        if(deviceType.equals("sd_device")){
                            thumb = details.get(0).getThumbnailUrl();
                        }else if(deviceType.equals("hd_device")){
                            thumb = details.get(0).getHdUrl();
                        }else if(deviceType.equals("fullhd_device")){
                            thumb = details.get(0).getUrlHd();
                        }else{
                            thumb = details.get(0).getUrlHd();
                        }
                        if(isLandscape()){ // 가로형 이미지는 가로용 썸네일을 사용
                            if(deviceType.equals("sd_device")){
                                thumb = details.get(0).getSmallSdUrl();
                            }else if(deviceType.equals("hd_device")){
                                thumb = details.get(0).getSmallUrl();
                            }else if(deviceType.equals("fullhd_device")){
                                thumb = details.get(0).getFullHdSmallUrl();
                            }else{
                                thumb = details.get(0).getFullHdSmallUrl();
                            }
                        }
                    }
                    else {
                        if(deviceType.equals("sd_device")){
                            thumb = details.get(0).getSdUrl();
                        }else if(deviceType.equals("hd_device")){
                            thumb = details.get(0).getThumbnailUrl();
                        }else if(deviceType.equals("fullhd_device")){
                            thumb = details.get(0).getHdUrl();
                        }else{
                            thumb = details.get(0).getHdUrl();
                        }
                        if(isLandscape()){
                            if(deviceType.equals("sd_device")){
                                thumb = details.get(0).getPreviewSmallUrl();
                            }else if(deviceType.equals("hd_device")){
                                thumb = details.get(0).getSmallSdUrl();
                            }else if(deviceType.equals("fullhd_device")){
                                thumb = details.get(0).getSmallUrl();
                            }else{
                                thumb = details.get(0).getSmallUrl();
                            }
                        }
                    }
                    // Names the tier for the cache lookup. Phones map sd to SD, hd to HD, fullhd
                    // to FULLHD and others to QHD. Tablets with the option go one step up: HD,
                    // FULLHD, QHD and 4K.
                    String deviceTypeStr = "FULLHD";
                    if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getApplicationContext())) {
                        if(!deviceType.equals("sd_device")){
                            if(!deviceType.equals("hd_device")){
                                if(deviceType.equals("fullhd_device")){
                                    deviceTypeStr = "QHD";
                                }else{
                                    deviceTypeStr = "4K";
                                }
                            }
                        }else{
                            deviceTypeStr = "HD";
                        }
                    }else if(deviceType.equals("sd_device")){
                        deviceTypeStr = "SD";
                    }else if(!deviceType.equals("hd_device")){
                        if(!deviceType.equals("fullhd_device")){
                            deviceTypeStr = "QHD";
                        }
                    }else{
                        deviceTypeStr = "HD";
                    }
                    // The cache is only searched when storage can be read. Otherwise
                    // cachedFilePath keeps its earlier value.
                    if (ActivityHelper.hasStoragePermission(activity)) {
                        cachedFilePath = DeviceUtils.findCachedWallpaper(getApplicationContext(), isLandscape(), details.get(0).getId(), deviceTypeStr);
                    }
                    if(cachedFilePath != null){
                        DeviceUtils.logDebug("wpdetail", "detail preview - 캐시된 파일 발견 : " + cachedFilePath);

                        Uri fileUri;
                        if(Build.VERSION.SDK_INT >= 24) {
                            fileUri = FileProvider.getUriForFile(activity.getBaseContext(), "com.hi.wallpaper.fileprovider", new File(cachedFilePath));
                        }else
                            fileUri = Uri.fromFile(new File(cachedFilePath));

                        loadPreview(null, cachedFilePath);

                        if(!skipGlide) {
                            Glide.with(activity).asBitmap().load(fileUri).priority(Priority.HIGH).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().dontAnimate().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    ((ImageView)findViewById(R.id.topShadow48)).setVisibility(View.VISIBLE);
                                    detailImageView.setImageBitmap(resource);
                                }
                            });
                        }

                        if (isActivityDone){
                            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                            loadingProgress.setVisibility(View.GONE);
                            return;
                        }
                        authorLinkText.setEnabled(true);
                        loadFailed = false;
                        DeviceUtils.logInfo("wpdetail", "set true - isDataLoaded25Image" );
                        if (isActivityDone) {
                            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                            loadingProgress.setVisibility(View.GONE);
                            return;
                        }

                        if (isActivityDone) {
                            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                            loadingProgress.setVisibility(View.GONE);
                            return;
                        }

                        // The thumbnail URL is recorded as shown even though the pixels came from
                        // the cached file.
                        if (!loadedUrls.contains(thumb)) {
                            loadedUrls.add(thumb);
                        }

                        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                        loadingProgress.setVisibility(View.GONE);
                    } else {
                        DeviceUtils.logDebug("wpdetail", "detail preview - thumbUrl : " + thumb);

                        if(!skipGlide) {
                            long startTime = System.currentTimeMillis();
                            loadingProgress.setVisibility(View.VISIBLE);
                            try {
                                // Any earlier request and queue are stopped first, so only one
                                // main-image request is ever in flight.
                                if (imageRequest != null)
                                {
                                    imageRequest.cancel();
                                    imageRequest = null;
                                }
                                if (imageLoader != null)
                                {
                                    imageLoader.stop();
                                    imageLoader = null;
                                }

                                if (imageLoader == null)
                                {
                                    imageLoader = Volley.newRequestQueue(getBaseContext());
                                }

                                // A maximum width and height of 0 asks Volley for the decoded
                                // image at full size. The result goes to ImageLoadListener, and
                                // errors go to the handler below.
                                imageRequest = new ImageRequest(thumb, new ImageLoadListener(thumb, startTime, thumb),
                                        0, 0, detailImageView.getScaleType(), Bitmap.Config.ARGB_8888, new Response.ErrorListener()
                                {
                                    @Override
                                    public void onErrorResponse(VolleyError error)
                                    {
                                        // Shows the empty placeholder and the failure layout, then
                                        // reports the error with a toast that depends on network
                                        // availability.
                                        imageRequest = null;
                                        detailImageView.setImageResource(R.drawable.thumb_empty);
                                        loadFailed = true;
                                        showFitCenterLayoutTopOld();
                                        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                                        loadingProgress.setVisibility(View.GONE);

                                        if(DeviceUtils.isNetworkAvailable(getApplicationContext())){
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (details != null && details.size() != 0) {
                                                        details.get(0).getId();
                                                    }
                                                }
                                            }).start();
                                        }

                                        if(DeviceUtils.isNetworkAvailable(getApplicationContext())){
                                            DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.error_dataloading));
                                        }else{
                                            DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.network_error_msg));
                                        }
                                    }
                                });

                                // Not stored in Volley's cache, so each visit downloads the image
                                // again.
                                imageRequest.setShouldCache(false);
                                imageLoader.add(imageRequest);

                            } catch (OutOfMemoryError oom) {
                                DeviceUtils.logInfo("wpdetail", "err xxp1-1");
                                oom.printStackTrace();
                                return;
                            }
                            catch (Exception ex) {
                                DeviceUtils.logInfo("wpdetail", "err xxp1-2");
                                ex.printStackTrace();
                                return;
                            }
                        }
                    }
                }
                // Reached after the saved-file, cached-file and request paths alike. The data
                // counts as loaded even while the Volley request is still pending.
                updateFavoriteButton();
                isDataLoaded = true;
                DeviceUtils.logInfo("wpdetail", "set true - isDataLoaded");
                // Clears isActivityDone and, with isReady true, sets isPageReady so the bottom
                // menu works.
                onPageShow();
            }
            else {
                // Failure path: hides the progress UI, shows the placeholder in the failure
                // layout, and picks a toast that depends on the result code and the network.
                if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                loadingProgress.setVisibility(View.GONE);
                detailImageView.setImageResource(R.drawable.thumb_empty);
                loadFailed = true;
                showFitCenterLayoutTop();

                if (result.equals("network_error")) {
                    if(DeviceUtils.isNetworkAvailable(getApplicationContext())){
                        DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_load_msg));
                    }else{
                        DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.network_error_msg));
                    }
                } else {
                    DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.json_error_msg));
                }

                DeviceUtils.logDebug("wpdetail", "에러 발생 - " + result);

                isDataLoaded = false;
            }
        }

        // 메인 이미지 로딩 완료 시 호출됨
        class ImageLoadListener implements Response.Listener<Bitmap>
        {
            /**
             * Keeps the URL that the request was built with, so the URL recorded in loadedUrls
             * matches the bitmap that arrives.
             */
            private final String url;
            private final long startTime;
            private final String thumbUrl;

            ImageLoadListener(String url, long startTime, String thumbUrl){
                this.url = url;
                this.startTime = startTime;
                this.thumbUrl = thumbUrl;
            }

            @Override
            public void onResponse(Bitmap loaded)
            {
                // Cleared first, so a later pause does not count a finished request as a load cut
                // short.
                imageRequest = null;
                // A done activity or a null bitmap only hides the progress UI. No bitmap is set on
                // views that may already be released.
                if (isActivityDone || loaded == null) {
                    if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                    loadingProgress.setVisibility(View.GONE);
                    return;
                }
                ((ImageView)findViewById(R.id.topShadow48)).setVisibility(View.VISIBLE);
                // Volley delivers on the main thread, so the view can be updated here directly.
                detailImageView.setImageBitmap(loaded);
                authorLinkText.setEnabled(true);
                loadFailed = false;
                if (!loadedUrls.contains(thumbUrl)) {
                    loadedUrls.add(thumbUrl);
                }
                if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();
                loadingProgress.setVisibility(View.GONE);
            }
        }
    }
}
