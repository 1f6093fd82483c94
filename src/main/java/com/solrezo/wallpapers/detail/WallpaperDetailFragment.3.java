package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.a.a.o;

import com.android.volley.toolbox.l;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.cache.CropImageCache;
import com.google.android.gms.ads.InterstitialAd;
import com.hi.wallpaper.R;
import com.utils.AdManager;
import app.tool.ViewRecycler;
import app.tool.DeviceUtils;
import app.tool.ActivityHelper;
import app.config.AppConfig;
import app.model.WallpaperItem2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Detail page for one wallpaper inside WallpaperDetailNormalPagerActivity, with recommendation
 * tiles, tag rows, an interstitial ad and lookup of cached wallpaper files.
 */
public class WallpaperDetailFragment extends Fragment {

    Activity activity;
    ArrayList<WallpaperItem2> wallpapers;
    boolean allowWideImage = false;
    boolean isLandscape = false;
    Bitmap blankBitmap;
    private Bitmap wallpaperBitmap;
    private boolean dataLoaded2 = false;
    private int recentCount = 0;
    private ImageView backButton2;
    ImageView detailImageView;
    GPUImageView blurImageView;
    private ImageView indicatorTwo;
    boolean dataReady = false;
    Bitmap blurredBitmap = null;
    Bitmap croppedBitmap = null;
    boolean dataLoaded3 = false;
    boolean canPreview;
    private RelativeLayout detailLayout, detailInfoLayout;
    private ImageView fullImage;
    private TextView titleView;
    private TextView authorView;
    private TextView dateView;
    private LinearLayout infoLayout;
    private ImageView ccIcon;
    private ImageView ccSaIcon;
    private ImageView downloadIcon;
    private TextView authorNameView;
    TextView authorLinkView;
    private LinearLayout bottomLayout;
    private boolean cacheFlag = false;
    boolean isDetached = false;
    private String deviceType;

    private boolean taskRunning = false;
    private final int initialType;
    private final int maxColumns;
    private boolean isCanceled = false;
    private MoreListTask downloadTask;
    private ImageView[] recommendImages;
    private ImageView[] filterIcons;
    private LinearLayout[] mPanelRows;
    private LinearLayout[] mRowLayouts;
    private RelativeLayout mTagsLayout;
    private ArrayList<WallpaperItem2.RecommendItem> recommendItems;
    private ArrayList<WallpaperItem2.RelatedWallpaper> tagItems;
    private InterstitialAd interstitialAd;
    private boolean adShown = false;
    private String detailId;

    private Thread workerThread;
    SwipeRefreshLayout refreshLayout;

    o adController = null;
    l imageRequest = null;

    boolean bBreak;

    private boolean atLeastFullHd;
    private boolean atLeastQhd;
    private boolean atLeast4k;

    private boolean adFreeFlag;

    Fragment mTargetFragment;

    private WallpaperDetailNormalPagerActivity pagerActivity;
    boolean isAdLoaded = false;
    boolean isDetached2;
    Dialog loadingDialog;

    private LoadDetailTask loadTask;
    List<String> loadedUrls;
    private String pendingUrl2;

    {
        // The synchronized wrapper makes single calls such as add and clear atomic. Iterating the
        // list still needs a lock on it.
        loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    }


    /**
     * Rebuilds the recommendation tiles in mPanelRows from recommendItems and starts their image
     * download only when an ad has loaded. Returns early when the view is gone or loading was
     * canceled.
     */
    final void createRecommendLayout() {
        if (getView() == null)
            return;

        DeviceUtils.logDebug("solrezo", "createRecommendlistLayout");

        if (isCanceled) {
            return;
        }

        if (recommendItems.size() == 0) {
            mTagsLayout.setVisibility(View.GONE);
        } else {
            mTagsLayout.setVisibility(View.VISIBLE);
        }

        // Both clearing loops touch slots 0 to 7, so recommendImages and filterIcons need at least
        // 8 slots. The tile loop below also fills slot i for each tile, so getTileCount() must not
        // exceed their length.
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

        // Clearing isDetached lets downloadRecommendImages run again for the tiles built below.
        isDetached = false;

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

        int numColumn = getColumnCount();
        int cntRecommendTag = getTileCount();

        // The second row is shown only offline, matching where tiles are placed below.
        if (isOffline()) {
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
        Context context = r().getApplicationContext();
        Point size = DeviceUtils.getRealDisplaySize(context);
        // Subtracts 40dp of margins before splitting by column. At density 3 on a 1080 px wide
        // screen: 1080 - 120 = 960. With 3 columns box_width is 320, and the default height is 320
        // * 1.77 = 566.
        int widthPixels = size.x - (int) (left_margin + column_margin + between_margin + right_margin);
        int box_width = widthPixels / numColumn;
        // Height-to-width ratio of each tile: 1.77 by default and 1 (square) on low-end devices.
        // Landscape is checked last, so 4 wins over the low-end value.
        double imageHeightRatio = 1.77;
        boolean lowEndDevice = DeviceUtils.isLowEndDevice(r().getApplicationContext());
        if (lowEndDevice) {
            imageHeightRatio = 1;
        }
        if (isLandscape) {
            imageHeightRatio = 4;
        }

        for (int i = 0; i < cntRecommendTag; i++) {

            ImageView btn = new ImageView(r());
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
            // The index is captured and recommendItems is read at click time, so the list must
            // still hold this entry when the tile is tapped.
            final int TAG_ID = i;

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    System.gc();
                    onPagePause();
                    ((WallpaperDetailNormalPagerActivity) r()).pauseAllFragments();

                    if (AppConfig.enableDetailPager != 0 && DeviceUtils.supportsBlur(activity)) {
                        Intent gotoDetail = new Intent(activity,
                                WallpaperDetailNormalPagerActivity.class);

                        // The pager is started on a one-item list holding only the tapped
                        // recommendation, so position is always 0.
                        gotoDetail.putExtra("position", 0);
                        gotoDetail.putExtra("more", 0);
                        gotoDetail.putExtra("tag_detail_id", recommendItems.get(TAG_ID).getDetailId());
                        gotoDetail.putExtra("tag_width", recommendItems.get(TAG_ID).getWidth());
                        gotoDetail.putExtra("tag_height", recommendItems.get(TAG_ID).getHeight());

                        WallpaperApplication wallpaperApplication = (WallpaperApplication)
                                r().getApplication();
                        int size = recommendItems.size();
                        ArrayList<WallpaperItem2> tempList = new ArrayList<WallpaperItem2>();
                        WallpaperItem2.RecommendItem item = recommendItems.get(TAG_ID);
                        WallpaperItem2 wallpaperItem = new WallpaperItem2();
                        wallpaperItem.setDetailId(item.getDetailId());
                        wallpaperItem.setWidth(item.getWidth());
                        wallpaperItem.setHeight(item.getHeight());
                        tempList.add(wallpaperItem);
                        // Replaces the application-wide wallpaper list with that single entry.
                        wallpaperApplication.setWallpaperList(tempList);

                        if (!DeviceUtils.isLowEndDevice(activity.getApplicationContext()) && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                            // A missing drawable or one that is not a BitmapDrawable throws here.
                            // The catch just leaves out the preview bytes.
                            try {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) v).getDrawable();

                                Bitmap b = bitmapDrawable.getBitmap();

                                if (b != null) {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // Encoded as JPEG at quality 85. If the result reaches 200 KB
                                    // (204800 bytes), no preview extra is attached and the launch
                                    // still proceeds.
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
                        r().startActivity(gotoDetail);
                        r().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

                    } else {

                        Intent gotoDetail = new Intent(activity,
                                WallpaperDetailNormalPagerActivity.class);

                        gotoDetail.putExtra("position", 0);
                        gotoDetail.putExtra("more", 0);
                        gotoDetail.putExtra("tag_detail_id", recommendItems.get(TAG_ID).getDetailId());
                        gotoDetail.putExtra("tag_width", recommendItems.get(TAG_ID).getWidth());
                        gotoDetail.putExtra("tag_height", recommendItems.get(TAG_ID).getHeight());

                        WallpaperApplication wallpaperApplication = (WallpaperApplication)
                                r().getApplication();
                        ArrayList<WallpaperItem2> tempList = new ArrayList<WallpaperItem2>();
                        WallpaperItem2.RecommendItem item = recommendItems.get(TAG_ID);
                        WallpaperItem2 wallpaperItem = new WallpaperItem2();
                        wallpaperItem.setDetailId(item.getDetailId());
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
                        r().startActivity(gotoDetail);
                        r().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }
                }
            });

            btn.setOnTouchListener((new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;

                    // Before the thumbnail arrives there is no drawable to tint, so the touch
                    // passes through untouched.
                    if (view.getDrawable() == null) {
                        return false;
                    }
                    // While pressed, the thumbnail is darkened with a translucent black (alpha
                    // 0x77) drawn over its own pixels. UP or CANCEL removes the tint.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }

                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires after the press tint.
                    return false;
                }
            }));


            LinearLayout recommendLayoutEach = new LinearLayout(r());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(box_width,
                    (int) height);
            if (deviceType.equals("qhd_device")) {
                llp = new LinearLayout.LayoutParams(box_width,
                        (int) height);
            }

            llp.rightMargin = (int) getResources().getDimension(R.dimen.recommendbox_margin);

            recommendLayoutEach.setLayoutParams(llp);

            RelativeLayout recommendLayoutForReal = new RelativeLayout(r());

            RelativeLayout.LayoutParams rplp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


            recommendImages[i] = btn;

            recommendLayoutForReal.addView(btn);

            ImageView filterMask = new ImageView(r());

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
            // The heart overlay starts hidden. updateDownloadMarks runs only after every tile
            // exists.
            filterMask.setVisibility(View.GONE);
            filterIcons[i] = filterMask;

            recommendLayoutForReal.addView(filterMask);

            recommendLayoutEach.addView(recommendLayoutForReal, rplp);

            // Offline, the first numColumn tiles fill the top row and the rest go to the second
            // row. For example, 3 columns and 6 tiles gives 0-2 above and 3-5 below. Online, every
            // tile goes to the top row, whose sibling was hidden above.
            if (isOffline()) {
                if (i < numColumn) {
                    mPanelRows[0].addView(recommendLayoutEach);
                } else {
                    mPanelRows[1].addView(recommendLayoutEach);
                }
            } else {
                mPanelRows[0].addView(recommendLayoutEach);
            }
        }

        updateDownloadMarks();

        // Without a loaded ad, the tiles keep the grey 0xFF666666 background and no images are
        // requested.
        if(isAdLoaded)
            downloadRecommendImages();
    }

    /**
     * Requires the fragment view to exist. A pull to refresh calls startLoadThread.
     */
    private void setupRefreshLayout() {
        SwipeRefreshLayout sr = (SwipeRefreshLayout) getView()
                .findViewById(R.id.swiperefresh);

        sr.setColorSchemeColors(ContextCompat.getColor(r(), R.color.accent),
                ContextCompat.getColor(r(), R.color.primary));

        refreshLayout = sr;

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startLoadThread();
            }
        });
    }

    /**
     * Lays out the tag labels over three rows and binds each to its tag through bindTagLink.
     */
    private void populateTags() {
        if (getView() == null)
            return;

        // With no tags, the tag header and detailLayout are hidden and the rows are left
        // untouched.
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
            // Three tags per row, four when the UI language is Korean, and two more on a tablet
            // layout, e.g. 6 for Korean on a tablet.
            int numColumn = 3;

            boolean koreaFlag = r().getApplicationContext().getResources().getConfiguration().locale.getLanguage().equals("ko");
            if (koreaFlag) {
                numColumn = 4;
            }

            if (DeviceUtils.isTabletLayout(activity)) {
                numColumn = numColumn + 2;
            }

            // Tags fill rows of numColumn. With 3 columns, tags 0-2 go to the first row, 3-5 to
            // the second, and every tag from 6 on to the third, which has no limit.
            if (i < numColumn) {

                mRowLayouts[0].addView(view);

            } else if (i >= numColumn && i < numColumn * 2) {
                mRowLayouts[1].addView(view);

            } else {
                mRowLayouts[2].addView(view);
            }

            bindTagLink(view, tagItems.get(i).getTagId(), tagItems.get(i).getName(),
                    tagItems.get(i).getTagType());
        }
    }

    /**
     * Loads each tile's image into its ImageView, choosing the URL size from the device type.
     * Skips when the view is gone, loading was canceled, tiles are already loaded, or there are no
     * recommendations.
     */
    private void downloadRecommendImages() {
        if (getView() == null)
            return;

        DeviceUtils.logDebug("solrezo", "downloadRecommendImage");

        if (isCanceled) {
            return;
        }

        // isDetached is true once a download pass has finished, so this returns until the flag is
        // cleared.
        if (isDetached) {
            return;
        }

        if (recommendItems.size() == 0) {
            return;
        }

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

        // Reads recommendItems.get(i) for every tile, so the list must hold at least
        // getTileCount() entries.
        for (int i = 0; i < numColumns; i++) {
            if (WallpaperDetailFragment.this.recommendImages[i] == null) {
                DeviceUtils.logInfo("catpl", "recommendBtnBB[i] == null");
            } else {
                String recommend_url = null;

                // Low-end devices get the small variants, with the small SD one only for
                // sd_device. Otherwise the URL follows the device type, and any type not listed
                // falls through to the QHD URL.
                boolean ultraLowResDevice = DeviceUtils.isLowEndDevice(r().getApplicationContext());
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

                c.b.a.f_2
                        .a(activity)
                        .a(recommend_url)
                        .b(true)
                        .a(com.bumptech.glide.load.o.j_2.d)
                        .a(c.b.a.l.NORMAL)
                        .g()
                        .h()
                        .a(view);
            }
        }

        // Marks the tiles as loaded. The guard at the top then skips further calls until
        // createRecommendLayout or resetDetailState clears isDetached.
        isDetached = true;
    }

    /**
     * Set a initial state.
     */
    public void resetDetailState() {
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

                if (blurImageView != null) {
                    // The blur view is given blankBitmap before blurredBitmap and croppedBitmap
                    // are recycled below, since drawing a recycled bitmap throws.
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

                isDetached = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.loadedUrls != null)
            this.loadedUrls.clear();

        // detailImageView was emptied above, before this bitmap is recycled.
        if (this.wallpaperBitmap != null) {
            this.wallpaperBitmap.recycle();
            this.wallpaperBitmap = null;
        }

        detailImageView.setImageResource(R.drawable.thumb_empty);

        // These resets sit outside the try and the view checks, so the flags are cleared even with
        // no view or after an exception.
        this.bBreak = true;
        this.dataLoaded2 = false;
        this.dataReady = false;
        this.canPreview = true;
        this.dataLoaded3 = false;
        isDetached = false;
        this.cacheFlag = false;

    }

    /**
     * Cancels running tasks and requests and releases resources.
     */
    public void releaseResources() {
        if (getArguments() != null) {
            DeviceUtils.logInfo("solrezo", "qq-XXDestroy : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("solrezo", "qq-XXDestroy");
        }

        // bBreak is raised before anything is canceled.
        this.bBreak = true;

        hideLoading();

        // Each handle is canceled and then nulled, so calling this again skips work already done.
        // taskRunning is cleared together with the task it tracked.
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
            imageRequest.a();
            imageRequest = null;
        }

        if (adController != null) {
            adController.d();
            adController = null;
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
     * position is not compared, only the n0() check on mTargetFragment.
     */
    boolean isCurrentPage() {
        WallpaperDetailNormalPagerActivity fragment = (WallpaperDetailNormalPagerActivity) r();

        if (fragment.getWallpaperList().size() == 1 && this.mTargetFragment.n0()) {
            return true;
        }
        int targetPage = fragment.viewPager.getCurrentItem();
        // A fragment without an index argument counts as page 0.
        int myPage = WallpaperDetailFragment.this.mTargetFragment.getArguments().getInt("index", 0);
        return this.mTargetFragment.n0() && targetPage == myPage;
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
        // Emptying tagItems makes a later populateTags hide the tag section.
        tagItems.clear();
    }

    /**
     * Shows the interstitial ad once, if it is loaded.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null) {
            return;
        }

        if(adShown){
            return;
        }

        if (interstitialAd.isLoaded()) {
            AdManager.markInterstitialShown(r().getApplicationContext());
            interstitialAd.show();
            adShown = true;
        }
    }

    /**
     * bBreak is raised before the host activity finishes.
     */
    public void finishActivity() {
        DeviceUtils.logDebug("solrezo", "qq-fragment finish");
        bBreak = true;
        ((WallpaperDetailNormalPagerActivity) r()).finish();
    }

    /**
     * Returns the path of a cached wallpaper file for the resolution this device uses, or null.
     */
    String getCachedImagePath() {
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

        // The first entry of wallpapers takes precedence over detailId. wallpapers must not be
        // null.
        if (wallpapers.size() != 0) {
            wallpaperId = wallpapers.get(0).getDetailId();
        }

        // Stays null when the cache may not be used or no file is found, including when generating
        // the save-mode copy fails.
        String cachedImagePath = null;
        if (ActivityHelper.canUseCache(activity)) {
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
}
