/*
 * Shows the popular wallpapers for one period (day, week, month or all time) in a grid that loads
 * from the server page by page. onActivityCreated reads ad and server settings from AppConfig,
 * builds the views and the row adapter, and starts a WallpaperListTask. That task requests a page
 * off the UI thread, decodes and parses it, and appends the items to wallpaperList. The scroll
 * listener, the task and reloadList share the paging state: listOffset, pageCount, and the
 * loadingMore, bottomLoading and noMoreItems flags. Tapping a thumbnail copies items into the
 * application object and opens the detail pager.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.data.WallpaperViewHolder;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.google.android.gms.ads.NativeExpressAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hi.wallpaper.R;
import com.utils.AdManager;
import com.utils.AppUtil;
import com.utils.CacheManager;
import com.utils.WallpaperListParser;
import crypto.codec.ResponseDecoder;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PopularFragment extends Fragment implements WallpaperListView {
    /**
     * Passed to the activity's startActivityForResult when a tap opens the detail pager in its
     * paging mode.
     */
    private static final int REQUEST_CODE_DETAIL = 2100;

    /**
     * Cast from the activity's application in onActivityCreated. It supplies the key that
     * WallpaperListTask decodes responses with, and it receives the item copies that the detail
     * screen reads.
     */
    private WallpaperApplication application;
    /**
     * Assigned in onActivityCreated. The adapter, the list task, the dialogs and the click
     * handlers all use it as their context, so none of them may run before that method.
     */
    private Activity activity;

    private LinearLayout adLayout;
    private LinearLayout.LayoutParams onTabLayoutParams;
    private LinearLayout.LayoutParams offTabLayoutParams;

    private Button popular1TabButton;
    private Button popular7TabButton;
    private Button popular31TabButton;
    private Button popularAllTabButton;
    /**
     * Each grid item is one row of thumbnails, so grid positions, firstVisibleItem and
     * totalItemCount all count rows, not wallpaper indexes.
     */
    private GridView gridView;
    /**
     * Package-private so that PopularAdListener can redraw the grid. It stays null until
     * onActivityCreated creates it, which is why the listener checks for null first.
     */
    PopularGridAdapter gridAdapter;
    private EditText searchEditText;
    private Button searchButton;
    private Button sortButton;
    private ProgressBar loadingProgress;
    /**
     * One parser is reused by every WallpaperListTask. It keeps the items of the last parsed page,
     * and onPostExecute reads them from the parser rather than from the task result.
     */
    private WallpaperListParser wallpaperParser;
    /**
     * The running or last page request. startListTask cancels it and replaces it, setWallpaperList
     * cancels it, and onDestroyView cancels it and sets it to null.
     */
    private WallpaperListTask listTask;
    /**
     * Items shown by the grid, in the order the pages arrived. A successful task appends a page,
     * reloadList clears the list, and setWallpaperList replaces the list object.
     */
    private ArrayList<WallpaperItem2> wallpaperList;
    /**
     * Raw response of the last request. On the task's background thread it is overwritten by its
     * decoded form before parsing.
     */
    private String responseJson;
    /**
     * Thumbnails per grid row, 2 or 3. WallpaperListTask.onPreExecute sets it from the device
     * class and then calls computeLayout. getCount, getView, the scroll thresholds, scrollToTop
     * and scrollToItem all multiply or divide by it.
     */
    private int columnCount = 2;
    private ImageView mainTitleImage;

    private View tabLayout;
    private Button newTabButton;
    private Button popularTabButton;
    private Button categoryTabButton;
    private Button favoriteTabButton;
    private TextView activePopularText;
    private ImageView iconNewImage;
    private ImageView iconPopularImage;
    private ImageView iconCategoryImage;
    private ImageView iconFavoriteImage;
    private ImageView activeNewView;
    private ImageView activePopularView;
    private ImageView activeCategoryView;
    private ImageView activeFavoriteView;

    private String searchKeyword;
    /**
     * Every access goes through the synchronized wrapper's lock. Cleared in onDestroyView.
     */
    private List<String> pendingIds;

    /**
     * The period whose button is highlighted. It uses the same values as sortType, SORT_DAY to
     * SORT_ALL. Tapping the button of the current period scrolls to the top instead of reloading.
     */
    private int currentTab;

    /**
     * Sent as the category parameter in every list request and in the URL prefix handed to the
     * detail pager.
     */
    private final String category = "all";
    /**
     * Index of the first item the next WallpaperListTask asks for, sent as start. Load-more adds
     * pageCount to it before starting the task, reloadList resets it to 0, and a failed request
     * moves it back.
     */
    private int listOffset = 0;
    /**
     * Items asked for per request, sent as count. It starts at 18 and reloadList resets it to 18.
     * Load-more raises it to 24 for devices outside the sd and hd tiers and for low-end devices. A
     * page shorter than this value ends paging.
     */
    private int pageCount = 18;
    private final int defaultPageCount = 18;
    /**
     * Set by the end-of-list trigger in onScroll so that it fires once per page. It is cleared
     * again when a full page arrives, when a request fails, or by reloadList and setWallpaperList.
     */
    private boolean loadingMore = false;
    /**
     * Set once a page returns fewer than pageCount items. It stops both load-more triggers in
     * onScroll and keeps the "more" extra out of the detail intent until reloadList clears it.
     */
    private boolean noMoreItems = false;
    private Dialog loadingDialog;
    /**
     * Resolution tier name from DeviceUtils. It is compared with "sd_device", "hd_device" and
     * "qhd_device" to choose Glide request options, thumbnail URLs and the load-more page size.
     */
    private String deviceType = null;
    /**
     * True while a load-more request runs. Both triggers in onScroll check it so that a page is
     * requested only once, and onPostExecute clears it whatever the outcome.
     */
    private boolean bottomLoading = false;

    /**
     * Ranking period of the list: 0 day, 1 week, 2 month, 3 all. These match the SORT_ constants
     * and the order of the sort dialog items, so a dialog index is stored here as is.
     */
    private int sortType = 0;
    private final int SORT_DAY = 0;
    private final int SORT_WEEK = 1;
    private final int SORT_MONTH = 2;
    private final int SORT_ALL = 3;

    public PopularFragment()
    {
        pendingIds = Collections.synchronizedList(new LinkedList<String>());
        currentTab = 0;
    }

    /**
     * Adapter whose items are grid rows, not wallpapers. Row p shows items from columnCount * p
     * onward in up to three slots. getItem returns null, so the click and bind code reads
     * wallpaperList directly.
     */
    class PopularGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int layoutRes;

        public PopularGridAdapter(int layoutResource) {
            layoutRes = layoutResource;
            inflater = LayoutInflater.from(activity);

            computeLayout();
        }

        /**
         * Derives each slot's width from the real screen width. On a 1080 px screen at density 3,
         * two columns give (1080 - 3) / 2 = 538 px. Three columns also subtract the 1 dp gutter,
         * giving (1080 - 6) / 3 = 358 px. Any other columnCount leaves itemWidth at 0. It must run
         * again after columnCount changes.
         */
        public void computeLayout() {
            appContext = activity.getApplicationContext();

            Resources resources = getResources();

            float padding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 0,
                    resources.getDisplayMetrics());

            float divider = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1,
                    resources.getDisplayMetrics());

            float gutter = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1,
                    resources.getDisplayMetrics());

            float adLength = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 0,
                    resources.getDisplayMetrics());

            Point point = DeviceUtils.getRealDisplaySize(appContext);
            itemWidth = 0;

            if(columnCount == 2) {
                itemWidth = (point.x
                        - (int) (padding + divider + adLength)) / columnCount;
            } else if(columnCount == 3) {
                itemWidth = (point.x
                        - (int) (padding + divider + gutter + adLength)) / columnCount;
            }

            ratio = 1.77;

            if(DeviceUtils.isLowEndDevice(appContext)) {
                ratio = 1.0;
            }

            // One dp in pixels, used as the right margin after a slot when a new row is built.
            gap = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1,
                    resources.getDisplayMetrics());
        }

        @Override
        public int getCount() {
            // Counts rows, not items. For example, 36 items in 2 columns give 18 rows, and 37
            // give 19, the last holding one item.
            if(wallpaperList != null) {
                return (wallpaperList.size() + columnCount - 1) / columnCount;
            }

            return 0;
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every getView call overwrites this shared field with the holder of the row being bound.
         * The bind Runnable and ThumbnailCheckTask read it from here.
         */
        private WallpaperViewHolder holder;
        Context appContext = null;

        double ratio;
        int itemWidth;
        float gap;

        int spareValue = 0;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // index of the first wallpaper shown in this row
            int itemPosition;

            // Row 0 starts at item 0 and row p at columnCount * p. With three columns, row 4 shows
            // items 12, 13 and 14. With two columns, row 4 shows items 8 and 9.
            if(position != 0) {
                itemPosition = columnCount * position;
            } else {
                itemPosition = 0;
            }

            // A row view is inflated, sized and wired only when the grid has none to recycle. A
            // recycled row keeps its holder in the tag, its slot widths from the itemWidth of its
            // creation, and its listeners.
            if(row == null) {
                row = inflater.inflate(layoutRes, parent, false);

                holder = new WallpaperViewHolder(row);

                // Cache the views.
                row.setTag(holder);

                // Rows span the grid cell's width and take the height of their content.
                row.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

                // onActivityCreated sets deviceType before the adapter exists. It must never be null
                // here, because equals is called on it.
                if(deviceType.equals("qhd_device")) {
                    row.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                }

                holder.getLayout1().setLayoutParams(new LinearLayout.LayoutParams(
                        itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                if(deviceType.equals("qhd_device")) {
                    holder.getLayout1().setLayoutParams(new LinearLayout.LayoutParams(
                            itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                holder.getLayout2().setLayoutParams(new LinearLayout.LayoutParams(
                        itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                if(deviceType.equals("qhd_device")) {
                    holder.getLayout2().setLayoutParams(new LinearLayout.LayoutParams(
                            itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                holder.getLayout3().setLayoutParams(new LinearLayout.LayoutParams(
                        itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                if(deviceType.equals("qhd_device")) {
                    holder.getLayout3().setLayoutParams(new LinearLayout.LayoutParams(
                            itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                {
                    // The first slot gets a right margin of gap to separate it from the second.
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder
                            .getLayout1().getLayoutParams();

                    layoutParams1.rightMargin = ((int) gap);

                    holder.getLayout1().setLayoutParams(
                            layoutParams1);
                }

                {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder
                            .getLayout2().getLayoutParams();

                    layoutParams1.rightMargin = ((int) gap);

                    holder.getLayout1().setLayoutParams(
                            layoutParams1);
                }

                holder.getLayout1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.getLayout2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.getLayout3().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.getImageView1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.getImageView2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.getImageView3().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // These replace the empty listeners set just above on the three image views, so a
                // tap on a thumbnail reaches the handler built by bindItemClicks.
                bindItemClicks(holder.getImageView1());
                bindItemClicks(holder.getImageView2());
                bindItemClicks(holder.getImageView3());
            } else {
                holder = (WallpaperViewHolder) row.getTag();
            }

            // Stored in the holder so the bind code and ThumbnailCheckTask can tell whether this
            // row view has since been bound to another row.
            holder.position = itemPosition;

            // When the list is empty, or this row starts past its end, the row is returned
            // unfilled and refreshFromBackground is asked to reload. That call does nothing while
            // the progress bar is visible.
            if(wallpaperList == null || wallpaperList.size() == 0) {
                DeviceUtils.logDebug("solrezo",
                        "error - wallPaperDataList size 0");

                refreshFromBackground();

                return row;
            } else if(wallpaperList.size() <= itemPosition) {
                DeviceUtils.logDebug("solrezo",
                        "error - wallPaperDataList size err");

                refreshFromBackground();

                return row;
            }

            // getView runs on the UI thread, and there runOnUiThread runs the Runnable at once. So
            // the whole binding below finishes before getView returns the row.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // position1 to position3 are the item indexes of the three slots. A slot past
                    // the end of the list has its image disabled here and its layout hidden
                    // further down.
                    int position1 = holder.position;

                    ImageView thumbnail1 = holder.getImageView1();

                    if(position1 < wallpaperList.size()) {
                        thumbnail1.setEnabled(true);
                    } else {
                        thumbnail1.setEnabled(false);
                    }

                    ImageView thumbnail2 = holder.getImageView2();
                    int position2 = position1 + 1;

                    if(position2 < wallpaperList.size()) {
                        thumbnail2.setEnabled(true);
                    } else {
                        thumbnail2.setEnabled(false);
                    }

                    ImageView thumbnail3 = holder.getImageView3();
                    int position3 = position1 + 2;

                    if(position3 < wallpaperList.size()) {
                        thumbnail3.setEnabled(true);
                    } else {
                        thumbnail3.setEnabled(false);
                    }

                    // Two-column rows hide the third slot, and any other column count shows it.
                    // Visibility is changed only when it differs.
                    if(columnCount == 2) {
                        if(holder.getLayout3().getVisibility() != View.GONE) {
                            holder.getLayout3().setVisibility(View.GONE);
                        }
                    } else if(holder.getLayout3().getVisibility() != View.VISIBLE) {
                        holder.getLayout3().setVisibility(View.VISIBLE);
                    }

                    // ad part: rows at the ad positions detach the native ads
                    if(position != 0 && (position == firstAdPosition
                            || (adRepeatInterval != 0 && (position - firstAdPosition) % adRepeatInterval == 0))) {
                        // This branch runs for ad rows. With firstAdPosition 2 and
                        // adRepeatInterval 5, those are rows 2, 7, 12 and so on. Row 0 never
                        // qualifies, and an interval of 0 leaves only firstAdPosition. Either way
                        // the row's ad container ends up GONE and its admob_native holder empty.
                        if(holder.getAdContainer().getVisibility() != View.GONE) {
                            holder.getAdContainer().setVisibility(View.GONE);
                        }

                        LinearLayout admobContainer = (LinearLayout) holder
                                .getAdContainer().findViewById(R.id.admob_native);

                        if(admobContainer.getChildCount() > 0) {
                            admobContainer.removeAllViews();
                        }

                        // A view can have only one parent, so each native ad is removed from
                        // whichever container holds it. Null entries are skipped.
                        for(int i = 0; i < nativeAds.length; i++) {
                            if(nativeAds[i] != null
                                    && nativeAds[i].getParent() != null) {
                                ((ViewGroup) nativeAds[i].getParent())
                                        .removeView(nativeAds[i]);
                            }
                        }

                        if(holder.getAdContainer().getVisibility() != View.GONE) {
                            holder.getAdContainer().setVisibility(View.GONE);
                        }
                    } else {
                        if(holder.getAdContainer().getVisibility() != View.GONE) {
                            holder.getAdContainer().setVisibility(View.GONE);
                        }

                        LinearLayout admobContainer = (LinearLayout) holder
                                .getAdContainer().findViewById(R.id.admob_native);

                        if(admobContainer.getChildCount() > 0) {
                            admobContainer.removeAllViews();
                        }
                    }

                    LinearLayout itemLayout1 = holder.getLayout1();
                    LinearLayout itemLayout2 = holder.getLayout2();
                    LinearLayout itemLayout3 = holder.getLayout3();

                    // Each filled slot stores its item index as a string tag on the image's
                    // RelativeLayout parent. bindItemClicks parses that tag back on a tap, so the
                    // image's parent must stay a RelativeLayout.
                    if(position1 < wallpaperList.size()) {
                        ((RelativeLayout) holder.getImageView1()
                                .getParent()).setTag(String
                                .valueOf(position1));

                        String url_thumb = DeviceUtils.pickWallpaperUrl(
                                wallpaperList.get(position1),
                                deviceType, appContext);

                        ImageView image1 = holder.getImageView1();

                        // Low-end devices take the shorter request chain. Otherwise the two chains
                        // differ only in skipMemoryCache's flag: sd and hd devices pass true, all
                        // others pass false.
                        if(DeviceUtils.isHeapLimited()) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity).load(url_thumb)
                                    .skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).into(image1);
                        } else if(!deviceType.equals("sd_device") && !deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(image1);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(image1);
                        }

                        // Each index from 18 on that is a multiple of 9 starts a low-priority
                        // preload of later items into Glide's caches. With two columns that is 18,
                        // 36, 54 and so on; with three, 18, 27, 36. This happens only with
                        // preloading on and a heap that is not limited.
                        if(AppConfig.preloading && position1 != 0 && position1 > 9
                                && position1 % 9 == 0 && !DeviceUtils.isHeapLimited()) {
                            int count = 0;

                            for(int i = position2; i < wallpaperList.size(); i++) {
                                // Each index is preloaded at most once, because it is marked in
                                // preloadedItems before its request starts.
                                if(preloadedItems.get(i) != null) {
                                    continue;
                                }

                                preloadedItems.put(i, new PreloadMarker());

                                String url_thumb2 = DeviceUtils.pickWallpaperUrl(
                                        wallpaperList.get(i),
                                        deviceType, appContext);

                                if(!deviceType.equals("sd_device") && !deviceType.equals("hd_device")) {
                                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                            .load(url_thumb2).priority(Priority.LOW)).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                            .centerCrop()).dontAnimate()).preload();
                                } else {
                                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                            .load(url_thumb2).priority(Priority.LOW)).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                            .centerCrop()).dontAnimate()).preload();
                                }

                                // count rises after each preload that starts, and the loop stops
                                // once it passes 6. So at most seven requests start per trigger.
                                // Indexes already marked are skipped without counting.
                                if(++count > 6) {
                                    break;
                                }
                            }
                        }

                        if(itemLayout1.getVisibility() != View.VISIBLE) {
                            itemLayout1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A slot with no item is hidden, so the last row of an odd list shows one
                        // thumbnail.
                        itemLayout1.setVisibility(View.GONE);
                    }

                    if(position2 < wallpaperList.size()) {
                        ((RelativeLayout) holder.getImageView2()
                                .getParent()).setTag(String
                                .valueOf(position2));

                        String url_thumb = DeviceUtils.pickWallpaperUrl(
                                wallpaperList.get(position2),
                                deviceType, appContext);

                        ImageView image1 = holder.getImageView2();

                        if(DeviceUtils.isHeapLimited()) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity).load(url_thumb)
                                    .skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).into(image1);
                        } else if(!deviceType.equals("sd_device") && !deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(image1);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(image1);
                        }

                        if(itemLayout2.getVisibility() != View.VISIBLE) {
                            itemLayout2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        itemLayout2.setVisibility(View.GONE);
                    }

                    // The third slot is filled only in three-column mode. With two columns its
                    // items belong to the next row, so the slot stays hidden.
                    if(columnCount == 3 && position3 < wallpaperList.size()) {
                        ((RelativeLayout) holder.getImageView3()
                                .getParent()).setTag(String
                                .valueOf(position3));

                        String url_thumb = DeviceUtils.pickWallpaperUrl(
                                wallpaperList.get(position3),
                                deviceType, appContext);

                        ImageView image1 = holder.getImageView3();

                        if(DeviceUtils.isHeapLimited()) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity).load(url_thumb)
                                    .skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).into(image1);
                        } else if(!deviceType.equals("sd_device") && !deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(image1);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(image1);
                        }

                        if(itemLayout3.getVisibility() != View.VISIBLE) {
                            itemLayout3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        itemLayout3.setVisibility(View.GONE);
                    }

                    // Favorite badges are set by an AsyncTask. If the executor rejects it, the
                    // same AppUtil.isFavorite checks run right here and set the badges at once.
                    // Any other exception from starting the task is ignored.
                    try {
                        new ThumbnailCheckTask(position1, holder).execute(holder);
                    } catch(RejectedExecutionException e) {
                        // Entries 0, 1 and 2 decide the visibility of badges 1, 2 and 3.
                        boolean[] result = new boolean[] {
                                false, false, false
                        };

                        if(position1 < wallpaperList.size()) {
                            holder.getImageView1();

                            if(AppUtil.isFavorite(appContext,
                                    wallpaperList.get(position1).getId())) {
                                result[0] = true;
                            }
                        }

                        if(position2 < wallpaperList.size()) {
                            holder.getImageView2();

                            if(AppUtil.isFavorite(appContext,
                                    wallpaperList.get(position2).getId())) {
                                result[1] = true;
                            }
                        }

                        if(columnCount == 3
                                && position3 < wallpaperList.size()) {
                            holder.getImageView3();

                            if(AppUtil.isFavorite(appContext,
                                    wallpaperList.get(position3).getId())) {
                                result[2] = true;
                            }
                        }

                        if(result[0]) {
                            holder.getBadge1().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadge1().setVisibility(View.GONE);
                        }

                        if(result[1]) {
                            holder.getBadge2().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadge2().setVisibility(View.GONE);
                        }

                        if(result[2]) {
                            holder.getBadge3().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadge3().setVisibility(View.GONE);
                        }
                    } catch(Exception e) {
                    }
                }
            });

            return row;
        }

        /**
         * Sets the tap and touch handlers of one thumbnail. A tap reads the item index from the
         * tag on the image's parent, which getView sets for each filled slot. If that index is no
         * longer inside wallpaperList, the list is reloaded instead of opening the detail screen.
         */
        void bindItemClicks(ImageView imageView) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt((String) ((RelativeLayout) v.getParent()).getTag());

                    if(wallpaperList != null && wallpaperList.size() != 0
                            && wallpaperList.size() > position) {
                        // With the detail pager enabled and blur supported, the whole list is
                        // copied so the pager can move through it. Unless noMoreItems is set, the
                        // pager also gets the sort URL prefix to fetch more. Otherwise only the
                        // tapped item is copied and the position is 0.
                        int enableDetailPager = AppConfig.enableDetailPager;

                        if(enableDetailPager != 0 && DeviceUtils.supportsBlur(activity)) {
                            if(DeviceUtils.isSmallHeap()) {
                                CacheManager.getInstance(activity).clear();
                            }

                            Intent intent = new Intent(activity,
                                    WallpaperDetailNormalPagerActivity.class);

                            intent.putExtra("position", position);

                            if(!noMoreItems) {
                                intent.putExtra("more", 1);

                                // The prefix repeats the sort and category parameters of
                                // WallpaperListTask, without server URL, start or count. For the
                                // month ranking it is "?sort=popularmonth&category=all".
                                StringBuilder url = new StringBuilder();

                                if(sortType == SORT_ALL) {
                                    url.append("?sort=popular");
                                } else if(sortType == SORT_DAY) {
                                    url.append("?sort=popularday");
                                } else if(sortType == SORT_WEEK) {
                                    url.append("?sort=popularweek");
                                } else if(sortType == SORT_MONTH) {
                                    url.append("?sort=popularmonth");
                                }

                                intent.putExtra("searchPreURL",
                                        url.append("&category=" + category).toString());
                            }

                            intent.putExtra("tag_detail_id", wallpaperList.get(position).getId());
                            intent.putExtra("tag_width", wallpaperList.get(position).getWidth());
                            intent.putExtra("tag_height", wallpaperList.get(position).getHeight());

                            WallpaperApplication application = (WallpaperApplication) getActivity().getApplication();

                            // Each item is rebuilt field by field in a new WallpaperItem2. So the
                            // list handed to the application is a separate list of separate
                            // objects from wallpaperList, which reloads clear.
                            ArrayList<WallpaperItem2> itemList = new ArrayList<WallpaperItem2>();

                            for(int i = 0; i < wallpaperList.size(); i++) {
                                WallpaperItem2 item = wallpaperList.get(i);
                                WallpaperItem2 copy_item = new WallpaperItem2();

                                copy_item.setId(item.getId());
                                copy_item.setWidth(item.getWidth());
                                copy_item.setHeight(item.getHeight());
                                copy_item.setSmallUrl(item.getSmallUrl());
                                copy_item.setSmallSdUrl(item.getSmallSdUrl());
                                copy_item.setMediumThumbnailUrl(item.getMediumThumbnailUrl());
                                copy_item.setLargeThumbnailUrl(item.getLargeThumbnailUrl());
                                copy_item.setLarge480ThumbnailUrl(item.getLarge480ThumbnailUrl());
                                copy_item.setContentType(item.getContentType());
                                copy_item.setAuthor(item.getAuthor());
                                copy_item.setSdUrl(item.getSdUrl());
                                copy_item.setFullHdUrl(item.getFullHdUrl());
                                copy_item.setHdUrl(item.getHdUrl());

                                itemList.add(copy_item);
                            }

                            application.setWallpaperList(itemList);

                            // On devices that are neither low-end nor in tablet layout, the tapped
                            // thumbnail is sent along as JPEG bytes at quality 85. It is sent only
                            // when smaller than 200 * 1024 = 204800 bytes. A drawable that is not
                            // a BitmapDrawable, or any other exception, just leaves the extra out.
                            if(!DeviceUtils.isLowEndDevice(activity.getApplicationContext())
                                    && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                                try {
                                    Bitmap bitmapFromRef = ((BitmapDrawable) ((ImageView) v)
                                            .getDrawable()).getBitmap();

                                    if(bitmapFromRef != null) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                        bitmapFromRef.compress(Bitmap.CompressFormat.JPEG, 85, baos);

                                        byte[] bytes = baos.toByteArray();

                                        if(bytes != null && bytes.length < (200 * 1024)) {
                                            intent.putExtra("bitmapbytes", bytes);
                                        }
                                    }
                                } catch(Exception e) {
                                }
                            }

                            // Started through the hosting activity, so the result with
                            // REQUEST_CODE_DETAIL is delivered to that activity's
                            // onActivityResult.
                            getActivity().startActivityForResult(intent, REQUEST_CODE_DETAIL);
                            getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                        } else {
                            if(DeviceUtils.isSmallHeap()) {
                                CacheManager.getInstance(activity).clear();
                            }

                            Intent intent = new Intent(activity,
                                    WallpaperDetailNormalPagerActivity.class);

                            intent.putExtra("position", 0);

                            intent.putExtra("tag_detail_id", wallpaperList.get(position).getId());
                            intent.putExtra("tag_width", wallpaperList.get(position).getWidth());
                            intent.putExtra("tag_height", wallpaperList.get(position).getHeight());

                            WallpaperApplication application = (WallpaperApplication) getActivity().getApplication();

                            ArrayList<WallpaperItem2> itemList = new ArrayList<WallpaperItem2>();

                            WallpaperItem2 item = wallpaperList.get(position);
                            WallpaperItem2 copy_item = new WallpaperItem2();

                            copy_item.setId(item.getId());
                            copy_item.setWidth(item.getWidth());
                            copy_item.setHeight(item.getHeight());
                            copy_item.setSmallUrl(item.getSmallUrl());
                            copy_item.setMediumThumbnailUrl(item.getMediumThumbnailUrl());
                            copy_item.setLargeThumbnailUrl(item.getLargeThumbnailUrl());
                            copy_item.setLarge480ThumbnailUrl(item.getLarge480ThumbnailUrl());
                            copy_item.setContentType(item.getContentType());
                            copy_item.setAuthor(item.getAuthor());
                            copy_item.setSdUrl(item.getSdUrl());
                            copy_item.setFullHdUrl(item.getFullHdUrl());
                            copy_item.setHdUrl(item.getHdUrl());

                            itemList.add(copy_item);

                            application.setWallpaperList(itemList);

                            if(!DeviceUtils.isLowEndDevice(activity.getApplicationContext())
                                    && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                                try {
                                    Bitmap bitmapFromRef = ((BitmapDrawable) ((ImageView) v)
                                            .getDrawable()).getBitmap();

                                    if(bitmapFromRef != null) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                        bitmapFromRef.compress(Bitmap.CompressFormat.JPEG, 85, baos);

                                        byte[] bytes = baos.toByteArray();

                                        if(bytes != null && bytes.length < (200 * 1024)) {
                                            intent.putExtra("bitmapbytes", bytes);
                                        }
                                    }
                                } catch(Exception e) {
                                }
                            }

                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                        }

                        DeviceUtils.logInfo("solrezo",
                                "wallpaper id : " + wallpaperList.get(position).getId()
                                        + "__" + wallpaperList.get(position).getWidth());

                        return;
                    }

                    // Reached when the tapped index is outside the current list, for example after
                    // a reload emptied it.
                    refreshFromBackground();
                }
            });

            // Darkens the thumbnail while pressed and removes the tint on release or cancel.
            // Returning false lets the click listener still receive the tap.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;

                    // An empty slot has no drawable to tint, so it gets no overlay.
                    if(view.getDrawable() == null) {
                        return false;
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        // overlay is black with transparency of 0x77
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if(event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                    }

                    return false;
                }
            });
        }
    }

    /**
     * A marker with no state. Its presence in preloadedItems records that an index has already been
     * preloaded.
     */
    private class PreloadMarker {
        PreloadMarker() {
        }
    }

    // Checks in the background which wallpapers of a row are already downloaded
    private class ThumbnailCheckTask extends AsyncTask<WallpaperViewHolder, Void, WallpaperViewHolder> {
        /**
         * Entry i is set when item position + i is a favorite according to AppUtil.isFavorite. It
         * is written in doInBackground and read in onPostExecute to show badge i + 1.
         */
        boolean[] result = new boolean[3];
        int position;
        WallpaperViewHolder holder;
        /** A copy of the list made on the UI thread, which may clear the list meanwhile. */
        ArrayList<WallpaperItem2> items = new ArrayList<WallpaperItem2>(wallpaperList);

        /**
         * position is the row's first item index and holder the row's holder when the task is
         * created. Both are compared again before the badges are touched.
         */
        public ThumbnailCheckTask(int position, WallpaperViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected WallpaperViewHolder doInBackground(WallpaperViewHolder... params) {
            // getView passes the same holder that the constructor stored, so params[0] and
            // this.holder are the same object.
            WallpaperViewHolder holder = params[0];

            if(holder == null) {
                return null;
            }

            Context context = activity.getApplicationContext();

            result[0] = false;
            result[1] = false;
            result[2] = false;

            // Bounds are checked against the copied list. If a reload emptied wallpaperList
            // meanwhile, the checks still index a valid list, and items past its end keep their
            // false results.
            if(position < items.size()) {
                holder.getImageView1();

                if(AppUtil.isFavorite(context, items.get(position).getId())) {
                    result[0] = true;
                }
            }

            if(position + 1 < items.size()) {
                holder.getImageView2();

                if(AppUtil.isFavorite(context, items.get(position + 1).getId())) {
                    result[1] = true;
                }
            }

            if(columnCount == 3 && position + 2 < items.size()) {
                holder.getImageView3();

                if(AppUtil.isFavorite(context, items.get(position + 2).getId())) {
                    result[2] = true;
                }
            }

            return holder;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The badges are hidden while the check runs, but only if the holder still shows this
            // task's row.
            if(holder.position == position) {
                holder.getBadge1().setVisibility(View.GONE);
                holder.getBadge2().setVisibility(View.GONE);
                holder.getBadge3().setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(WallpaperViewHolder result) {
            super.onPostExecute(result);

            // If the holder was bound to another row meanwhile, this task's results are dropped
            // and the newer binding's task sets the badges.
            if(holder.position == position) {
                WallpaperViewHolder cur_holder = holder;

                if(this.result[0]) {
                    cur_holder.getBadge1().setVisibility(View.VISIBLE);
                } else {
                    cur_holder.getBadge1().setVisibility(View.GONE);
                }

                if(this.result[1]) {
                    cur_holder.getBadge2().setVisibility(View.VISIBLE);
                } else {
                    cur_holder.getBadge2().setVisibility(View.GONE);
                }

                if(this.result[2]) {
                    cur_holder.getBadge3().setVisibility(View.VISIBLE);
                } else {
                    cur_holder.getBadge3().setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Keyed by wallpaperList index. The preload loop in getView skips marked indexes and marks
     * each one before it starts that index's request.
     */
    private final SparseArray<PreloadMarker> preloadedItems = new SparseArray<PreloadMarker>();

    /**
     * Finds the bottom tab bar and sets up its views. clearSelection uses the buttons found here,
     * so refresh has to run first, as onActivityCreated does.
     */
    @Override
    public void refresh() {
        tabLayout = getView().findViewById(R.id.tabLayout);

        initNavTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_popular3, container,
                false);
    }

    /**
     * Builds the whole screen in an order the later steps depend on. deviceType and activity are
     * set before the adapter is created, since its constructor and rows use both. The views are
     * found before bindListeners and setupSwipeRefresh wire them, and refresh runs before
     * clearSelection. It ends by requesting the first page if the network is available.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ad, server URL and data prefix settings are loaded before anything below reads
        // AppConfig.
        AppConfig.loadAdConfig(getActivity().getApplicationContext());
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServerPrefix(getActivity().getApplicationContext());

        int launchCount = AdManager.getLaunchCount(getContext());

        if(launchCount < 2) {
            sortType = AppConfig.popularDefault2Sort;
        } else {
            sortType = AppConfig.popularDefaultSort;
        }

        sortType = SORT_MONTH;

        currentTab = sortType;

        // With native ads turned off, adsDisabled and adFailed are both set. adFailed is the same
        // flag PopularAdListener sets when an ad fails to load.
        if(!AppConfig.nativeAdShown) {
            adsDisabled = true;
            adFailed = true;
        }

        adRatio = AppConfig.nativeAdSize;

        // Only phone layouts take the repeat interval from AppConfig. Tablets keep the field's
        // default of 5.
        if(!DeviceUtils.isTabletLayout(getContext())) {
            adRepeatInterval = AppConfig.nativeAdGap;
        }

        adSlots = AppConfig.nativeAdMax;

        // A launch count below 2 selects the first-launch ad position and size settings. On
        // tablets a nonzero first ad row is then moved down by one, so 2 becomes 3.
        if(launchCount < 2) {
            firstAdPosition = AppConfig.nativeAdFirstPos;
            adOffset = AppConfig.nativeAdFirstSize;
        } else {
            firstAdPosition = AppConfig.nativeAdFirstPos2;
            adOffset = AppConfig.nativeAdFirstSize2;
        }

        if(DeviceUtils.isTabletLayout(getContext())) {
            if(firstAdPosition != 0) {
                firstAdPosition++;
            }
        }

        // A nonzero interval smaller than the count from calculateColumnCount is raised to that
        // count plus one. With a count of 4 and an interval of 3, ads repeat every 5 rows.
        if(adRepeatInterval != 0) {
            int rowCount = DeviceUtils.calculateColumnCount(getActivity(), getContext());

            if(adRepeatInterval < rowCount) {
                adRepeatInterval = rowCount + 1;
            }
        }

        maybeRefresh(false);

        // Must be set before the adapter is created below, because new rows call equals on it.
        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());

        application = (WallpaperApplication) getActivity()
                .getApplication();

        activity = getActivity();

        // The dialog is built once and kept until onDestroyView dismisses it and clears the field.
        if(loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            Window w = loadingDialog.getWindow();
            w.setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
        }

        adLayout = (LinearLayout) getView().findViewById(R.id.adLayout);
        loadingProgress = (ProgressBar) getView().findViewById(R.id.loadingProgress);

        // Selected and unselected period buttons use different widths and heights. selectTab swaps
        // these two LayoutParams objects onto the four buttons.
        onTabLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_popular_on_width),
                (int) getResources().getDimension(R.dimen.tab_on_height), 1.0f);
        offTabLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_popular_off_width),
                (int) getResources().getDimension(R.dimen.tab_off_height), 1.0f);

        popular1TabButton = (Button) getView().findViewById(R.id.popular1Tab);
        popular7TabButton = (Button) getView().findViewById(R.id.popular7Tab);
        popular31TabButton = (Button) getView().findViewById(R.id.popular31Tab);
        popularAllTabButton = (Button) getView().findViewById(R.id.popularallTab);

        wallpaperParser = new WallpaperListParser();

        // A first task is created here for the first page. An AsyncTask can be executed only once,
        // so startListTask creates a new one for each later request.
        listTask = new WallpaperListTask();
        wallpaperList = new ArrayList<WallpaperItem2>();

        gridView = (GridView) getView().findViewById(
                R.id.TabGridView);

        // Created after deviceType and activity are set, because its constructor inflates with
        // activity and computeLayout reads the screen through it.
        gridAdapter = new PopularGridAdapter(R.layout.row_grid3);
        gridView.setAdapter(gridAdapter);

        sortButton = (Button) getView().findViewById(R.id.popularSort);
        sortButton.setVisibility(View.VISIBLE);

        mainTitleImage = (ImageView) getView().findViewById(R.id.mainTitleImg);

        if(DeviceUtils.isKoreanLanguage(application)) {
            mainTitleImage.setBackgroundResource(R.drawable.title);
        } else {
            mainTitleImage.setBackgroundResource(R.drawable.title_eng);
        }

        setupSwipeRefresh();

        bindListeners();

        adLayout.setVisibility(View.GONE);

        // refresh must come before clearSelection, which sets listeners on the tab buttons that
        // refresh looks up.
        refresh();
        clearSelection();

        // The local copy shadows the field. Any period other than SORT_DAY (0) is highlighted here
        // and becomes the sort type.
        int currentTab = this.currentTab;

        if(currentTab != 0) {
            sortType = currentTab;

            selectTab(currentTab);
        }

        // Without a network no first page is requested, and the grid stays empty until a
        // pull-to-refresh or a period change reloads it.
        if(DeviceUtils.isNetworkAvailable(
                getActivity().getApplicationContext())) {
            listTask.execute();
        } else {
            DeviceUtils
                    .showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
        }

        // The rate or prompt dialog is considered only while the application's pending-update flag
        // is off. The flag is set right after, so later creations of this fragment skip the
        // dialog.
        if(!application.isHasPendingUpdate()) {
            showRateOrAd();
        }

        application.setHasPendingUpdate(true);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    public void onPause() {
        // Native ads are paused alongside the fragment. onResume resumes them.
        for(int i = 0; i < nativeAds.length; i++) {
            if(nativeAds[i] != null) {
                nativeAds[i].pause();
            }
        }

        super.onPause();
    }

    public void checkAds() {
        if(adsDisabled) {

        }
    }

    /**
     * Resumes the native ads paused in onPause and redraws the grid. Every visible row is then
     * bound again, and its favorite badges are checked again.
     */
    @Override
    public void onResume() {
        for(int i = 0; i < nativeAds.length; i++) {
            if(nativeAds[i] != null) {
                nativeAds[i].resume();
            }
        }

        if(gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    /**
     * Releases what the view owned. Native ads are detached and then destroyed, the list task is
     * cancelled and dropped, and the loading dialog is dismissed and cleared, so the next
     * onActivityCreated builds a new one.
     */
    @Override
    public void onDestroyView() {
        if(pendingIds != null) {
            pendingIds.clear();
        }

        for(int i = 0; i < nativeAds.length; i++) {
            if(nativeAds[i] != null && nativeAds[i].getParent() != null) {
                ((ViewGroup) nativeAds[i].getParent())
                        .removeView(nativeAds[i]);
            }
        }

        for(int i = 0; i < nativeAds.length; i++) {
            if(nativeAds[i] != null) {
                nativeAds[i].destroy();
            }
        }

        // A cancelled AsyncTask does not run onPostExecute, so a page that arrives after this
        // point is not appended to the list or drawn.
        if(listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }

        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // loadingProgress is assigned in onActivityCreated, so this assumes it has run.
        loadingProgress.setVisibility(View.GONE);

        // The swipe spinner is stopped only while the fragment still has its view.
        if(getView() != null) {
            ((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).setRefreshing(false);
        }

        CacheManager.getInstance(activity).clear();

        System.gc();

        super.onDestroyView();
    }

    /**
     * Returns whether a dialog was shown. In Korea or with Korean language, the rate dialog shows
     * until AdManager reports it shown. Otherwise the prompt shows when it is not disabled and the
     * launch count is a multiple of 3 above 1, as with 3 or 6. At 0 nothing shows. At 9 or more
     * the count is reset first and read again before that check.
     */
    private boolean showRateOrAd() {
        if(!DeviceUtils.isKoreaCountry(getActivity().getApplicationContext())
                && !DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())
                || AdManager.isRateShown(getActivity().getApplicationContext())) {
            if(!AdManager.isPromptDisabled(getActivity().getApplicationContext())
                    && AdManager.getLaunchCount(getActivity().getApplicationContext()) % 3 == 0) {
                if(AdManager.getLaunchCount(getActivity().getApplicationContext()) >= 7) {
                    AdManager.resetLaunchCount(getActivity().getApplicationContext());
                }

                if(AdManager.getLaunchCount(getActivity().getApplicationContext()) <= 1) {
                    return false;
                }

                AdManager.showPrompt(activity);

                return true;
            }

            return false;
        }

        AdManager.showRateDialog(activity);

        return true;
    }

    public void maybeRefresh(boolean ignoreAppState) {
        if(adsDisabled) {

        }
    }

    public void exitApp() {
        DeviceUtils.notifyWallpaperApp(activity, true);
    }

    private void showActiveTab(ImageView showImageView, ImageView hideImageView) {
        showImageView.setVisibility(View.VISIBLE);
        hideImageView.setVisibility(View.GONE);
    }

    private void launchTab(Class tabClass) {
    }

    /**
     * Finds the bottom tab bar's buttons, highlight images and icons inside tabLayout. It picks
     * the Korean or English artwork for them and marks the popular tab as active.
     */
    private void initNavTabs() {
        newTabButton = (Button) tabLayout.findViewById(R.id.tab_new);
        popularTabButton = (Button) tabLayout.findViewById(R.id.tab_popular);
        categoryTabButton = (Button) tabLayout.findViewById(R.id.tab_category);
        favoriteTabButton = (Button) tabLayout.findViewById(R.id.tab_favorite);

        activePopularText = (TextView) tabLayout.findViewById(R.id.active_text_popular);
        activeNewView = (ImageView) tabLayout.findViewById(R.id.active_new);
        activePopularView = (ImageView) tabLayout.findViewById(R.id.active_popular);
        activeCategoryView = (ImageView) tabLayout.findViewById(R.id.active_category);
        activeFavoriteView = (ImageView) tabLayout.findViewById(R.id.active_favorite);

        iconNewImage = (ImageView) tabLayout.findViewById(R.id.icon_new);
        iconPopularImage = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        iconCategoryImage = (ImageView) tabLayout.findViewById(R.id.icon_category);
        iconFavoriteImage = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        if(DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            activeNewView.setBackgroundResource(R.drawable.new_over);
            activePopularView.setBackgroundResource(R.drawable.popular_over);
            activeCategoryView.setBackgroundResource(R.drawable.category_over);
            activeFavoriteView.setBackgroundResource(R.drawable.favorite_over);

            iconNewImage.setBackgroundResource(R.drawable.new_icon);
            iconPopularImage.setBackgroundResource(R.drawable.popular_icon);
            iconCategoryImage.setBackgroundResource(R.drawable.category_icon);
            iconFavoriteImage.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            activeNewView.setBackgroundResource(R.drawable.new_eng_over);
            activePopularView.setBackgroundResource(R.drawable.popular_eng_over);
            activeCategoryView.setBackgroundResource(R.drawable.category_eng_over);
            activeFavoriteView.setBackgroundResource(R.drawable.favorite_eng_over);

            iconNewImage.setBackgroundResource(R.drawable.new_eng_icon);
            iconPopularImage.setBackgroundResource(R.drawable.popular_eng_icon);
            iconCategoryImage.setBackgroundResource(R.drawable.category_eng_icon);
            iconFavoriteImage.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        activePopularText.setVisibility(View.VISIBLE);
        activePopularView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets one listener on all four bottom tabs. Tapping new, category or favorite moves the
     * highlight from the popular tab to the tapped one and passes the matching fragment class to
     * launchTab. The popular tab falls to the default case and changes nothing.
     */
    @Override
    public void clearSelection() {
        View.OnClickListener sideTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.tab_category: {
                        showActiveTab(activeCategoryView, activePopularView);

                        launchTab(CategoryTabFragment.class);

                        break;
                    }

                    case R.id.tab_favorite: {
                        showActiveTab(activeFavoriteView, activePopularView);

                        launchTab(FavoriteTabFragment.class);

                        break;
                    }

                    case R.id.tab_new: {
                        showActiveTab(activeNewView, activePopularView);

                        launchTab(WallpaperTabFragment.class);

                        break;
                    }

                    default:
                        break;
                }
            }
        };

        newTabButton.setOnClickListener(sideTabListener);
        popularTabButton.setOnClickListener(sideTabListener);
        categoryTabButton.setOnClickListener(sideTabListener);
        favoriteTabButton.setOnClickListener(sideTabListener);
    }

    /**
     * Colors the pull-to-refresh spinner and keeps the layout in swipeRefresh for
     * getRefreshLayout. A pull starts refreshInBackground.
     */
    private void setupSwipeRefresh() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary));

        swipeRefresh = refreshLayout;

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshInBackground();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public boolean isRefreshing() {
        return !loadBlocked;
    }

    SwipeRefreshLayout swipeRefresh = null;

    /**
     * Set by a successful page and cleared by refreshFromBackground. While it is true,
     * showEmptyState only stops the spinner instead of reloading.
     */
    boolean loaded = false;
    boolean loadBlocked = false;
    boolean adsDisabled = false;
    /**
     * Ad placement counted in grid rows. onActivityCreated replaces these defaults from AppConfig,
     * and getView tests rows against firstAdPosition and adRepeatInterval.
     */
    int firstAdPosition = 2;
    int adOffset = 1;
    int adRepeatInterval = 5;
    int adRatio = 2;
    int adCount = 1;
    int adSlots = 3;
    /**
     * Sized from adCount (1) when the fragment is constructed. Every loop over it skips null
     * entries.
     */
    NativeExpressAdView[] nativeAds = new NativeExpressAdView[adCount];
    /**
     * Set by PopularAdListener when an ad fails to load, and by onActivityCreated when native ads
     * are turned off.
     */
    boolean adFailed = false;

    private void showSwipeRefresh() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        if(!refreshLayout.isEnabled()) {
            return;
        }

        refreshLayout.setRefreshing(true);
    }

    /**
     * Starts refreshFromBackground on a new thread. That method only reads the progress bar and
     * clears loaded before handing reloadList to the UI thread.
     */
    private void refreshInBackground() {
        checkAds();

        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshFromBackground();
            }
        }).start();
    }

    private void hideSwipeRefresh() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        if(!refreshLayout.isRefreshing()) {
            return;
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing while the progress bar is visible, which marks a request already running.
     * Otherwise it marks the list as not loaded and runs reloadList on the UI thread. getView also
     * calls it directly from the UI thread.
     */
    private void refreshFromBackground() {
        if(loadingProgress.getVisibility() == View.VISIBLE) {
            return;
        }

        loaded = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        });
    }

    @Override
    public void showLoading() {
        GridView gridView = (GridView) getView().findViewById(R.id.TabGridView);
        gridView.smoothScrollBy(0, 0);
    }

    /**
     * May be called from any thread, because the redraw is posted to the UI thread.
     */
    @Override
    public void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads only when the view exists, nothing has loaded, and neither the progress bar nor the
     * swipe spinner shows a request in flight. When a page has already loaded it just stops the
     * spinner.
     */
    @Override
    public void showEmptyState() {
        DeviceUtils.logDebug("solrezo", "reload");

        if(getView() == null) {
            DeviceUtils.logDebug("solrezo", "getView is null");
            return;
        }

        if(loaded) {
            hideSwipeRefresh();
            return;
        }

        if(loadingProgress.getVisibility() == View.VISIBLE) {
            return;
        }

        if(((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
            return;
        }

        reloadList();
    }

    /**
     * Replaces the whole list. Load-more adds pageCount first, so the next page starts after it: 36 items give start=36.
     */
    @Override
    public void setWallpaperList(ArrayList<WallpaperItem2> wallpapers) {
        if(wallpaperList != null) {
            wallpaperList.clear();
            wallpaperList = null;
        }

        wallpaperList = new ArrayList<>();
        wallpaperList.clear();

        if(wallpapers != null) {
            wallpaperList.addAll(wallpapers);
        }

        // A page still on its way belongs to the old list, so it is dropped, and paging
        // goes on after the given items.
        if(listTask != null) {
            listTask.cancel(true);
        }

        // The flags are cleared so that the next scroll near the end can start a request for the
        // page after the given items.
        loadingMore = false;
        bottomLoading = false;
        loadingProgress.setVisibility(View.GONE);
        listOffset = wallpaperList.size() - pageCount;
    }

    /**
     * Requests one page. It must be started on the UI thread: onPreExecute touches views and
     * recomputes the column layout, doInBackground only builds the URL and fetches, decodes and
     * parses, and onPostExecute appends to wallpaperList. doInBackground returns one of the four
     * result constants at the end of the class, and a cancelled task skips onPostExecute.
     */
    private class WallpaperListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar shows only for a first or reloaded page when no pull-to-refresh
            // spinner is running. Load-more pages are handled by onScroll instead.
            if(!bottomLoading) {
                if(!((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            }

            System.gc();

            // Tablet layout is checked last, so on a device that is both low-end and a tablet it
            // gives 3. Other devices keep the current columnCount, which starts at 2.
            // computeLayout then recomputes the slot widths for that count.
            if(DeviceUtils.isLowEndDevice(activity.getApplicationContext())) {
                columnCount = 2;
            }

            if(DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                columnCount = 3;
            }

            gridAdapter.computeLayout();
        }

        @Override
        protected String doInBackground(String... arg0) {
            final StringBuilder url = new StringBuilder();

            url.append(AppConfig.serverUrl);
            url.append("getlist.php");

            if(sortType == SORT_ALL) {
                url.append("?sort=popular");
            } else if(sortType == SORT_DAY) {
                url.append("?sort=popularday");
            } else if(sortType == SORT_WEEK) {
                url.append("?sort=popularweek");
            } else if(sortType == SORT_MONTH) {
                url.append("?sort=popularmonth");
            }

            // With the month ranking, offset 18 and count 24, the server URL plus getlist.php is
            // followed by ?sort=popularmonth&category=all&start=18&count=24.
            url.append("&category=" + category).append("&start=" + listOffset).append("&count=" + pageCount);

            // A raw response containing the text "error" or "network_error" gives
            // ERROR_RESPONSE_NETWORK before any decoding is tried.
            responseJson = HttpUtil.get(url.toString());

            if(responseJson.contains("error")) {
                return ERROR_RESPONSE_NETWORK;
            }

            if(responseJson
                    .contains(ERROR_RESPONSE_NETWORK)) {
                return ERROR_RESPONSE_NETWORK;
            }

            // The response is decoded with the application's key, and any exception gives
            // ERROR_DECODING. A parse that returns false gives JSON_PARSER_ERROR.
            try {
                responseJson = ResponseDecoder.decode(
                        responseJson, application.getCryptKey());
            } catch(Exception e) {
                e.printStackTrace();

                return ERROR_DECODING;
            }

            if(wallpaperParser.parse(responseJson)) {
                return WALLPAPER_PARSER_RESULT_OK;
            }

            return JSON_PARSER_ERROR;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading dialog is dismissed only while it shows and the activity is not
            // finishing.
            if(loadingDialog != null && loadingDialog.isShowing()
                    && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }

            loadingProgress.setVisibility(View.GONE);

            if(result.equals(WALLPAPER_PARSER_RESULT_OK)) {
                // With preloading on and a heap that is not limited, the first 12 items of the new
                // page are preloaded at low priority without memory caching. The second block does
                // the same on low-end devices outside the sd tier when preloading2 is on and the
                // heap is not small.
                if(AppConfig.preloading && !DeviceUtils.isHeapLimited()) {
                    for(int i = 0; i < 12 && i < wallpaperParser.getItems().size(); i++) {
                        String url_thumb = DeviceUtils.pickWallpaperUrl((WallpaperItem2) wallpaperParser.getItems().get(i),
                                deviceType, getActivity().getApplicationContext());

                        if(!deviceType.equals("sd_device") && !deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        }
                    }
                }

                if(AppConfig.preloading2 && !DeviceUtils.isSmallHeap()
                        && !deviceType.equals("sd_device")
                        && DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                    for(int i = 0; i < 12 && i < wallpaperParser.getItems().size(); i++) {
                        String url_thumb = DeviceUtils.pickWallpaperUrl((WallpaperItem2) wallpaperParser.getItems().get(i),
                                deviceType, getActivity().getApplicationContext());

                        if(!deviceType.equals("sd_device") && !deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                    .load(url_thumb).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        }
                    }
                }

                wallpaperList.addAll(wallpaperParser.getItems());

                // At 18 items or fewer, as with a first page, the grid is invalidated and scrolled
                // to the top. Longer lists keep their scroll position while the new rows are
                // added.
                if(wallpaperList.size() <= 18) {
                    gridAdapter.notifyDataSetInvalidated();
                    gridView.setSelection(0);
                } else {
                    gridAdapter.notifyDataSetChanged();
                }

                // A full page clears loadingMore so that the next scroll can request again. A
                // short page, such as 10 items when 24 were asked for, sets noMoreItems, which
                // stops onScroll before loadingMore is checked.
                if(wallpaperParser.getItems().size() < pageCount) {
                    noMoreItems = true;
                } else {
                    loadingMore = false;
                }

                loaded = true;
            } else {
                // Failure clears loadingMore so that scrolling can trigger another attempt, and
                // moves the offset one page back from the items shown, as load-more adds pageCount
                // first, so that attempt asks for the failed page again.
                loadingMore = false;
                listOffset = wallpaperList.size() - pageCount;

                // Only network errors produce a toast, worded by whether the device is online.
                // Decode and parse errors are only logged.
                if(result.equals(ERROR_RESPONSE_NETWORK)) {
                    if(DeviceUtils.isNetworkAvailable(
                            getActivity().getApplicationContext())) {
                        DeviceUtils.showCenterLongToast(getActivity()
                                .getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity()
                                .getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }

                DeviceUtils.logInfo("solrezo",
                        "에러 발생. " + result);
            }

            // Both outcomes end by clearing bottomLoading and stopping the pull-to-refresh
            // spinner.
            bottomLoading = false;

            hideSwipeRefresh();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Wires the four period buttons, the grid's load-more scroll listener and the sort button. A
     * period button sets currentTab and sortType to its SORT_ value and reloads, or scrolls to the
     * top if that period is already current.
     */
    private void bindListeners() {
        View.OnClickListener tabButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch(arg0.getId()) {
                    case R.id.popular1Tab: {
                        if(currentTab == SORT_DAY) {
                            scrollToTop();
                        } else {
                            DeviceUtils.logInfo(
                                    "solrezo", "popular1Tab");

                            currentTab = SORT_DAY;
                            sortType = currentTab;

                            reloadList();
                        }

                        break;
                    }

                    case R.id.popular31Tab: {
                        if(currentTab == SORT_MONTH) {
                            scrollToTop();
                        } else {
                            DeviceUtils.logInfo(
                                    "solrezo", "popular31Tab");

                            currentTab = SORT_MONTH;
                            sortType = currentTab;

                            reloadList();
                        }

                        break;
                    }

                    case R.id.popular7Tab: {
                        if(currentTab == SORT_WEEK) {
                            scrollToTop();
                        } else {
                            DeviceUtils.logInfo(
                                    "solrezo", "popular7Tab");

                            currentTab = SORT_WEEK;
                            sortType = currentTab;

                            reloadList();
                        }

                        break;
                    }

                    case R.id.popularallTab: {
                        if(currentTab == SORT_ALL) {
                            scrollToTop();
                        } else {
                            DeviceUtils.logInfo(
                                    "solrezo", "popularallTab");

                            currentTab = SORT_ALL;
                            sortType = currentTab;

                            reloadList();
                        }

                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        };

        popular1TabButton.setOnClickListener(tabButtonListener);
        popular7TabButton.setOnClickListener(tabButtonListener);
        popular31TabButton.setOnClickListener(tabButtonListener);
        popularAllTabButton.setOnClickListener(tabButtonListener);

        gridView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    // Two triggers can start the next page. The first fires when the last rows are
                    // in view and is guarded by loadingMore. The second fires earlier, 12 /
                    // columnCount rows before the end, or 24 / columnCount rows once the grid has
                    // 100 / columnCount rows, and is guarded by bottomLoading. Whichever fires
                    // first sets bottomLoading, so the other does not request the same page again.
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if(!noMoreItems) {
                            // With 18 rows and 6 visible, a firstVisibleItem of 12 or more means
                            // the last row is showing.
                            if(firstVisibleItem >= totalItemCount - visibleItemCount
                                    && totalItemCount != 0 && !loadingMore) {
                                loadingMore = true;

                                // A request is already running, started by the earlier trigger, so
                                // this only shows the progress bar, unless the pull-to-refresh
                                // spinner is active.
                                if(bottomLoading) {
                                    if(!((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh))
                                            .isRefreshing()) {
                                        loadingProgress.setVisibility(View.VISIBLE);
                                    }

                                    return;
                                }

                                bottomLoading = true;
                                // The offset advances by the page size of the previous request
                                // before pageCount changes. After a first page of 18, start
                                // becomes 18 and, outside the sd and hd tiers, count becomes 24.
                                // The page after that then starts at 42.
                                listOffset += pageCount;

                                if(!deviceType.equals("sd_device")
                                        && !deviceType.equals("hd_device")) {
                                    pageCount = 24;
                                } else {
                                    pageCount = defaultPageCount;
                                }

                                if(DeviceUtils
                                        .isLowEndDevice(getActivity()
                                                .getApplicationContext())) {
                                    pageCount = 24;
                                }

                                startListTask();
                            }

                            // With two columns, 30 rows and 8 visible, a firstVisibleItem of 16
                            // (30 - 8 - 6) or more triggers. From 50 rows on, the margin grows to
                            // 12 rows. With three columns the margins are 4 and 8 rows, and the
                            // larger one applies from 33 rows.
                            if((firstVisibleItem >= totalItemCount - visibleItemCount
                                    - (12 / columnCount)
                                    || (totalItemCount >= (100 / columnCount)
                                    && firstVisibleItem >= totalItemCount
                                    - visibleItemCount - (24 / columnCount)))
                                    && totalItemCount != 0
                                    && !bottomLoading) {
                                bottomLoading = true;

                                listOffset += pageCount;

                                if(!deviceType.equals("sd_device")
                                        && !deviceType.equals("hd_device")) {
                                    pageCount = 24;
                                } else {
                                    pageCount = defaultPageCount;
                                }

                                if(DeviceUtils
                                        .isLowEndDevice(getActivity()
                                                .getApplicationContext())) {
                                    pageCount = 24;
                                }

                                startListTask();
                            }
                        }
                    }
                });

        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSortDialog();
            }
        });
    }

    /**
     * The dialog lists the periods in the order of the SORT_ values, so the tapped index becomes
     * sortType directly. Choosing the current period does nothing. Any other choice scrolls to the
     * top and reloads.
     */
    private  void showSortDialog()
    {
        String[] items;

        items = new String[] {
                getString(R.string.sort_popular_day),
                getString(R.string.sort_popular_week),
                getString(R.string.sort_popular_month),
                getString(R.string.sort_popular)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(getString(R.string.sort_title));

        builder.setItems(items, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(sortType == which) {
                    return;
                }

                if(which == 0) {
                    sortType = 0;
                } else if(which == 1) {
                    sortType = 1;
                } else if(which == 2) {
                    sortType = 2;
                } else if(which == 3) {
                    sortType = 3;
                }

                currentTab = sortType;

                gridView.setSelection(0);

                reloadList();
            }
        });

        AlertDialog alert = builder.create();

        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);

        alert.show();
    }

    /**
     * Each request needs a new AsyncTask because a task runs only once. The previous task is
     * cancelled first so that its onPostExecute does not run, and only the newest request appends
     * to the list.
     */
    private void startListTask() {
        WallpaperListTask listTaskToCancel = listTask;

        if(listTaskToCancel != null) {
            listTaskToCancel.cancel(true);

            listTask = null;
        }

        listTask = new WallpaperListTask();

        listTask.execute();
    }

    private void initResultLayout() {
    }

    /**
     * Starts over from the first page of the current sortType. It resets the offset, the page size
     * and all paging flags, and empties the list before the request, so the page is appended to an
     * empty list. Without a network the list is left as it is, the spinner stops and a toast
     * shows.
     */
    private void reloadList() {
        if(DeviceUtils
                .isNetworkAvailable(activity
                        .getApplicationContext())) {
            selectTab(currentTab);

            gridView.setSelection(0);

            listOffset = 0;
            pageCount = defaultPageCount;
            loadingMore = false;
            noMoreItems = false;
            bottomLoading = false;

            wallpaperList.clear();

            checkAds();

            startListTask();
        } else {
            hideSwipeRefresh();

            DeviceUtils
                    .showCenterLongToast(activity
                            .getApplicationContext(), getString(R.string.network_error_msg));
        }
    }

    private void onSearch() {
        searchKeyword = searchEditText.getText().toString();

        if(searchKeyword == null || searchKeyword.trim().length() == 0) {
            DeviceUtils.showCenterLongToast(getActivity()
                    .getApplicationContext(), getString(R.string.input_search_msg));
        } else {
            Intent i = new Intent(activity, WallpaperViewActivity.class);
            i.putExtra("tag_search_type", "&keyword=");
            i.putExtra("tag_search_keyword", searchKeyword.trim());
            startActivity(i);
            getActivity()
                    .overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        }

        DeviceUtils.hideKeyboard(activity);

        searchEditText.setText("");
        searchEditText.clearFocus();
    }

    /**
     * The button matching index gets the selected size, background and light gray text, and the
     * other three get the unselected look. An index outside 0 to 3 leaves all four unselected.
     */
    private void selectTab(int index) {
        if(index == SORT_DAY) {
            popular1TabButton.setLayoutParams(onTabLayoutParams);
            popular1TabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popular1TabButton.setTextColor(Color.LTGRAY);
        } else {
            popular1TabButton.setLayoutParams(offTabLayoutParams);
            popular1TabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popular1TabButton.setTextColor(0xFF666666);
        }

        if(index == SORT_WEEK) {
            popular7TabButton.setLayoutParams(onTabLayoutParams);
            popular7TabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popular7TabButton.setTextColor(Color.LTGRAY);
        } else {
            popular7TabButton.setLayoutParams(offTabLayoutParams);
            popular7TabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popular7TabButton.setTextColor(0xFF666666);
        }

        if(index == SORT_MONTH) {
            popular31TabButton.setLayoutParams(onTabLayoutParams);
            popular31TabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popular31TabButton.setTextColor(Color.LTGRAY);
        } else {
            popular31TabButton.setLayoutParams(offTabLayoutParams);
            popular31TabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popular31TabButton.setTextColor(0xFF666666);
        }

        if(index == SORT_ALL) {
            popularAllTabButton.setLayoutParams(onTabLayoutParams);
            popularAllTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            popularAllTabButton.setTextColor(Color.LTGRAY);
        } else {
            popularAllTabButton.setLayoutParams(offTabLayoutParams);
            popularAllTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            popularAllTabButton.setTextColor(0xFF666666);
        }
    }

    /**
     * Beyond 40 / columnCount rows (20 with two columns) it jumps straight to the top, and closer
     * than that it scrolls smoothly. smoothScrollBy(0, 0) first stops any running fling, so the
     * fling does not continue over the jump.
     */
    @Override
    public void scrollToTop() {
        GridView grid = (GridView) getView().findViewById(R.id.TabGridView);

        grid.smoothScrollBy(0, 0);

        if(grid.getFirstVisiblePosition() > (40 / columnCount)) {
            grid.setSelection(0);
        } else {
            grid.smoothScrollToPosition(0);
        }
    }

    /**
     * Takes an item index and scrolls to the row that holds it, so item 7 with three columns goes
     * to row 2. The scroll is posted to the grid's queue, so it runs after the current UI work.
     */
    @Override
    public void scrollToItem(int position) {
        final GridView grid = (GridView) getView().findViewById(R.id.TabGridView);

        grid.smoothScrollBy(0, 0);

        final int row = position / columnCount;

        grid.post(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.scrollGridTo(grid, row);
            }
        });
    }

    /**
     * Result strings of WallpaperListTask, which onPostExecute compares with equals. The text of
     * ERROR_RESPONSE_NETWORK is also searched for in raw responses.
     */
    private static final String WALLPAPER_PARSER_RESULT_OK = "result_ok";
    private static final String JSON_PARSER_ERROR = "JSON_PARSER_ERROR";
    private static final String ERROR_RESPONSE_NETWORK = "network_error";
    private static final String ERROR_DECODING = "decode_error";
}
