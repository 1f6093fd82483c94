/*
 * Shows a paged grid of wallpapers ranked by popularity over a day, a week, a month or all time.
 * ListLoadTask builds the list query from sortType, startIndex and pageCount, downloads the
 * response, decodes it with the application's key and parses it. Its result is appended to the
 * shared wallpapers list, which WallpaperGridAdapter binds into rows while ThumbnailLoadTask sets
 * each row's favorite badge. Scrolling near the end advances startIndex and starts the next page,
 * and the flags loadingMore, bottomLoading and endOfList decide whether a request may start.
 * Changing the sort, pulling to refresh or finding the grid empty resets paging and reloads from
 * the first page. Tapping a row stores copies of the items in the application object and opens the
 * detail pager.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.data.WallpaperViewHolder2;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PopularTabFragment extends Fragment implements WallpaperListView {

    /**
     * Only the "all" category is requested; the value goes into the list URL and into the
     * searchPreURL extra given to the detail pager.
     */
    private final String category = "all";
    /**
     * Server offset of the next page. The scroll listener advances it by pageCount before each
     * load-more, and loadWallpapers resets it to 0.
     */
    private int startIndex = 0;
    /**
     * Items asked for per request. The first page uses 18; the scroll listener then sets 18 on
     * sd/hd tiers and 24 on other tiers or on low-end devices.
     */
    private int pageCount = 18;
    private final int defaultPageCount = 18;
    /**
     * Set when the last row becomes visible and a load-more is taken. It is cleared when a full
     * page arrives, when a request fails, and on reset, so one bottom reach leads to one request.
     */
    private boolean loadingMore = false;
    /**
     * Read only by isRefreshing, which returns its inverse.
     */
    boolean loadDisabled = false;
    /**
     * Set once a page comes back with fewer items than requested. The scroll listener then stops
     * asking for more, and the row click leaves out the "more" extra for the detail pager.
     */
    private boolean endOfList = false;
    /**
     * True while a page request started by scrolling is running. It stops the scroll listener from
     * starting a second request and keeps ListLoadTask.onPreExecute from showing the centre
     * progress bar. Cleared in onPostExecute and by loadWallpapers.
     */
    private boolean bottomLoading = false;
    private Activity hostActivity;
    private Fragment selfFragment;
    private WallpaperApplication appApplication;
    private GridView wallpaperGrid;
    private Button sortButton;
    private ProgressBar progressBar;
    private Dialog loadingDialog;
    private LinearLayout adLayout;
    /**
     * Sort codes. Their values match both the tab index held in selectedTab and the item index of
     * the sort dialog, so either can be copied into sortType directly.
     */
    private final int SORT_POPULAR_DAY = 0;
    private final int SORT_POPULAR_WEEK = 1;
    private final int SORT_POPULAR_MONTH = 2;
    private final int SORT_POPULAR_ALL = 3;
    /**
     * Current sort. ListLoadTask reads it to pick the sort query parameter, and the row click
     * reads it to build searchPreURL.
     */
    private int sortType = 0;
    private Button newTabButton;
    private Button popularTabButton;
    private Button categoryTabButton;
    private Button favoriteTabButton;

    private TextView activePopularText;
    private ImageView activeNewView;
    private ImageView activePopularView;
    private ImageView activeCategoryView;
    private ImageView activeFavoriteView;

    private ImageView newIconView;
    private ImageView popularIconView;
    private ImageView categoryIconView;
    private ImageView favoriteIconView;

    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Shared with ListLoadTask: parse fills it on the background thread, and onPostExecute reads
     * its items on the UI thread.
     */
    private WallpaperListParser responseParser;
    /**
     * Holds the raw response and then its decoded form. It is written only inside
     * ListLoadTask.doInBackground.
     */
    private String responseText;
    private ListLoadTask listTask;
    /**
     * Resolution tier from DeviceUtils. It is compared with "sd_device", "hd_device" and
     * "qhd_device" to choose row height, page size and Glide options.
     */
    private String deviceType;

    /**
     * The list the grid shows. Pages are appended to it, loadWallpapers clears it and
     * setWallpaperList replaces it; the adapter and the tasks read it through the field each time.
     */
    private ArrayList<WallpaperItem2> wallpapers;
    private WallpaperGridAdapter gridAdapter;
    /**
     * Set after a page loads successfully and cleared by reloadData. showEmptyState starts a load
     * only while it is false.
     */
    boolean loaded = false;

    private List<String> pendingWallpapers =
            Collections.synchronizedList(new LinkedList<>());

    /**
     * Index of the highlighted sort tab. It is set equal to sortType whenever a tab or a dialog
     * item changes the sort.
     */
    private int selectedTab = 0;
    private EditText searchInput;
    private Button searchButton;
    private String searchText;
    private ImageView titleImage;
    private View tabLayout;
    private LinearLayout.LayoutParams selectedTabParams;
    private LinearLayout.LayoutParams unselectedTabParams;

    private Button popularAllTabButton;
    private Button popular31TabButton;
    private Button popular7TabButton;
    private Button popular1TabButton;


    /**
     * Request code for the detail pager. It is started through the host activity, so the result
     * goes to that activity and not to this fragment.
     */
    private static final int REQUEST_DETAIL = 2100;

    /**
     * Binds wallpapers into grid rows. Each row's view holder is tagged onto its view for reuse,
     * the thumbnail is loaded with Glide, and a ThumbnailLoadTask sets the favorite badge.
     */
    class WallpaperGridAdapter extends BaseAdapter {

        private int layoutId;
        private LayoutInflater inflater;
        /**
         * A single field reused by every getView call. It holds the holder of the row being bound
         * at that moment, and the Runnable in getView reads it.
         */
        private WallpaperViewHolder2 holder;

        public WallpaperGridAdapter(int layout) {
            this.layoutId = layout;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Zero rows until initViews has created the list.
            return wallpapers != null ? wallpapers.size() : 0;
        }

        /**
         * Rows look up their data by position in wallpapers, so this method returns no item
         * object.
         */
        @Override
        public String getItem(int postion) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int viewPosition = position == 0 ? 0 : position;
            // A new view gets a holder and a fixed height: the gridHeight dimension, replaced by
            // gridHeightQHD on the "qhd_device" tier. A width of -1 is MATCH_PARENT.
            if (convertView == null) {

                convertView = this.inflater.inflate(this.layoutId, parent, false);

                holder = new WallpaperViewHolder2(convertView);
                convertView.setTag(holder);
                convertView.setLayoutParams(
                        new AbsListView.LayoutParams(-1, (int) getResources().getDimension(R.dimen.gridHeight)));
                if (deviceType.equals("qhd_device")) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(-1, (int) PopularTabFragment.this.getResources().getDimension(R.dimen.gridHeightQHD)));
                }

                holder.imageView = (ImageView) convertView.findViewById(R.id.rowImage);
            } else {
                holder = (WallpaperViewHolder2) convertView.getTag();
            }

            // Stamps the holder with the position it now shows. ThumbnailLoadTask compares against
            // this value, so a recycled row ignores a result meant for the item it showed before.
            holder.position = viewPosition;
            // If the list is empty, or shorter than this position, the row is left unbound and a
            // reload from the first page is requested. reloadData does nothing while the progress
            // bar is visible.
            if (wallpapers == null || wallpapers.size() == 0) {
                DeviceUtils.logDebug("solrezo", "error - wallPaperDataList size 0");
                reloadData();
                return convertView;
            }

            if (wallpapers.size() <= viewPosition) {
                DeviceUtils.logDebug("solrezo", "error - wallPaperDataList size err");
                reloadData();
                return convertView;
            }


            // getView runs on the UI thread, so runOnUiThread runs this Runnable at once. The
            // shared holder field therefore still refers to this row.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int holderPosition = holder.position;

                    try {
                        // Favorite lookups run on AsyncTask's executor. If the executor rejects
                        // the task, the catch below checks the favorite state here on the UI
                        // thread and sets the badge the way the task would.
                        new ThumbnailLoadTask((PopularTabFragment) PopularTabFragment.this.selfFragment, holderPosition, holder).execute(holder);
                    } catch (RejectedExecutionException e) {
                        boolean[] array = {false};
                        if (wallpapers != null && wallpapers.size() != 0 && holderPosition < wallpapers.size()) {
                            holder.getImageView();
                            if (AppUtil.isFavorite(PopularTabFragment.this.getActivity().getApplicationContext(), wallpapers.get(holderPosition).getId())) {
                                array[0] = true;
                            }
                        }
                        if (array[0]) {
                            holder.getBadgeView().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadgeView().setVisibility(View.GONE);
                        }
                    } catch (Exception unused) {
                    }

                    // The thumbnail URL for this item and tier comes from DeviceUtils. It is
                    // looked up with getView's position, which equals the holder's position at
                    // this point.
                    String selectedUrl = DeviceUtils.pickWallpaperUrl(wallpapers.get(position), deviceType, getActivity().getApplicationContext());

                    ImageView thumbnailView = holder.imageView;
                    // Three Glide setups. All of them center-crop, use high priority and cache the
                    // transformed resource on disk. Heap-limited devices skip the memory cache and
                    // leave out dontAnimate, sd/hd tiers skip the memory cache, and other tiers
                    // also use it.
                    if (DeviceUtils.isHeapLimited()) {
                        Glide.with((Activity) hostActivity).load(selectedUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH).centerCrop().into(thumbnailView);
                    } else if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                        Glide.with((Activity) hostActivity).load(selectedUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH).centerCrop().dontAnimate().into(thumbnailView);
                    } else {
                        Glide.with((Activity) hostActivity).load(selectedUrl).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH).centerCrop().dontAnimate().into(thumbnailView);
                    }

                    // Every ninth row, warm the cache with up to seven of the following thumbnails
                    if (AppConfig.preloading && position != 0) {
                        // Worked example: position 18 is the first multiple of nine above nine.
                        // The loop scans from 19 onward, skips indices already marked and returns
                        // after the seventh new preload, so the first visit covers 19 to 25.
                        // Preloads use low priority.
                        if (position > 9 && position % 9 == 0 && !DeviceUtils.isHeapLimited()) {
                            int preloaded = 0;
                            for (int i = position + 1; i < wallpapers.size(); i++) {
                                // Each index is marked before it is preloaded, so reaching a later
                                // multiple of nine does not request the same item again.
                                if (preloadedItems.get(i) == null) {
                                    preloadedItems.put(i, new PreloadMarker());
                                    String preloadUrl = DeviceUtils.pickWallpaperUrl(wallpapers.get(i), deviceType, getActivity().getApplicationContext());

                                    if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                        Glide.with((Activity) hostActivity).load(preloadUrl).priority(Priority.LOW).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().preload();
                                    } else {
                                        Glide.with((Activity) hostActivity).load(preloadUrl).priority(Priority.LOW).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().preload();
                                    }

                                    preloaded++;
                                    if (preloaded > 6) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Decides whether a row's loading indicator is visible: visible when AppUtil.isFavorite
     * reports the item as saved, hidden otherwise.
     */
    private static class ThumbnailLoadTask extends AsyncTask<WallpaperViewHolder2, Void, WallpaperViewHolder2> {
        /**
         * A one-element array written in doInBackground and read in onPostExecute. AsyncTask makes
         * field writes in doInBackground visible to onPostExecute.
         */
        boolean[] loadedFlag = new boolean[1];
        /**
         * Held weakly, so a task still queued does not keep a destroyed fragment reachable. Each
         * callback does nothing once the fragment is gone.
         */
        private WeakReference<PopularTabFragment> activityRef;
        /**
         * The adapter position this task was created for. It is checked against
         * itemHolder.position before the badge is changed.
         */
        int position;
        WallpaperViewHolder2 itemHolder;
        /** A copy of the list made on the UI thread, which may clear the list meanwhile. */
        ArrayList<WallpaperItem2> items;

        public ThumbnailLoadTask(PopularTabFragment fragment, int pos, WallpaperViewHolder2 holder) {
            activityRef = new WeakReference<>(fragment);
            position = pos;
            itemHolder = holder;
            items = new ArrayList<>(fragment.wallpapers);
        }

        @Override
        protected WallpaperViewHolder2 doInBackground(WallpaperViewHolder2... params) {
            // Returns early without a lookup when the fragment has been collected or no holder was
            // passed, and loadedFlag stays false.
            PopularTabFragment activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            WallpaperViewHolder2 holder = params[0];
            if (holder == null) {
                return null;
            }
            Context applicationContext = activity.hostActivity.getApplicationContext();
            loadedFlag[0] = false;
            // The lookup uses the copied list. An index past its end, for example position 20 with
            // 18 items, leaves the flag false, so the badge ends up hidden.
            if (items.size() != 0) {
                int index = position;
                if (index < items.size()) {
                    holder.getImageView();
                    if (AppUtil.isFavorite(applicationContext, items.get(index).getId())) {
                        loadedFlag[0] = true;
                    }
                    return holder;
                }
            }
            return holder;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PopularTabFragment activity = activityRef.get();
            // Hides the badge before the lookup, so a reused row does not keep showing the
            // previous item's badge while it waits. This is skipped if the holder has already
            // moved to another position.
            if (activity != null && itemHolder.position == position) {
                itemHolder.getBadgeView().setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(WallpaperViewHolder2 result) {
            super.onPostExecute(result);

            PopularTabFragment activity = activityRef.get();
            // The result is applied only if the holder still shows the same position; otherwise a
            // newer task is responsible for the row.
            if (activity != null && itemHolder.position == position) {
                if (loadedFlag[0]) {
                    itemHolder.getBadgeView().setVisibility(View.VISIBLE);
                } else {
                    itemHolder.getBadgeView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches one page in the background and reports a result string that selects the path taken
     * in onPostExecute: result_ok, network_error, decode_error or JSON_PARSER_ERROR.
     */
    private class ListLoadTask extends AsyncTask<String, Void, String> {
        private ListLoadTask() {
        }

        @Override
        protected String doInBackground(String... arg0) {

            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.serverUrl);
            sb.append("getlist.php");
            // Worked example: sortType 2 with startIndex 0 and pageCount 18 gives serverUrl +
            // "getlist.php?sort=popularmonth&category=all&start=0&count=18".
            if (PopularTabFragment.this.sortType == SORT_POPULAR_ALL) {
                sb.append("?sort=popular");
            } else if (PopularTabFragment.this.sortType == SORT_POPULAR_DAY) {
                sb.append("?sort=popularday");
            } else if (PopularTabFragment.this.sortType == SORT_POPULAR_WEEK) {
                sb.append("?sort=popularweek");
            } else if (PopularTabFragment.this.sortType == SORT_POPULAR_MONTH) {
                sb.append("?sort=popularmonth");
            }

            sb.append("&category=" + category);
            sb.append("&start=" + startIndex);
            sb.append("&count=" + pageCount);
            responseText = HttpUtil.get(sb.toString());

            // Any response text that contains "error" is reported as network_error before decoding
            // is tried.
            if (responseText.contains("error")) {
                return "network_error";
            } else if (responseText.contains("network_error")) {
                return "network_error";
            }
            try {
                // A decoding exception yields decode_error. onPostExecute treats that as a failure
                // but shows no toast.
                responseText = ResponseDecoder.decode(responseText, appApplication.getCryptKey());
            } catch (Exception e) {
                e.printStackTrace();
                return "decode_error";
            }

            // The parser fills its item list, which onPostExecute appends to the grid. A false
            // return becomes JSON_PARSER_ERROR and also fails without a toast.
            if (responseParser.parse(responseText)) {
                return "result_ok";
            } else {
                return "JSON_PARSER_ERROR";
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The centre progress bar is shown only when no scroll-started request is running and
            // the pull-to-refresh spinner is not showing.
            if (!PopularTabFragment.this.bottomLoading) {
                if (!((SwipeRefreshLayout) PopularTabFragment.this.getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            // Column count is 2 on low-end devices and 3 on tablet layouts. The tablet check runs
            // last, so it decides when both hold.
            if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                wallpaperGrid.setNumColumns(2);
            }

            if (DeviceUtils.isTabletLayout(getActivity().getApplicationContext())) {
                wallpaperGrid.setNumColumns(3);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        @Override
        protected void onPostExecute(String result) {
            // The loading dialog is dismissed only while it is showing and the host activity is
            // not finishing.
            if (loadingDialog != null && loadingDialog.isShowing() && !hostActivity.isFinishing()) {
                loadingDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);

            String message;

            if (result.equals("result_ok")) {
                // Warms Glide's disk cache with up to the first 12 items of the new page, at low
                // priority and without putting them in the memory cache.
                if (AppConfig.preloading && !DeviceUtils.isHeapLimited()) {
                    for (int i = 0; i < 12; i++) {
                        if (i >= responseParser.getItems().size()) {
                            break;
                        }

                        String wallpaperUrl = DeviceUtils.pickWallpaperUrl(responseParser.getItems().get(i), deviceType, getActivity().getApplicationContext());
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            Glide.with((Activity) hostActivity).load(wallpaperUrl).priority(Priority.LOW).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().preload();
                        } else {
                            Glide.with((Activity) hostActivity).load(wallpaperUrl).priority(Priority.LOW).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().preload();
                        }
                    }
                }
                // Under preloading2, the same first 12 items are preloaded again on low-end
                // devices that are not small-heap and not on the sd_device tier.
                if (AppConfig.preloading2 && !DeviceUtils.isSmallHeap() && !deviceType.equals("sd_device") && DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                    for (int i2 = 0; i2 < 12; i2++) {
                        if (i2 >= responseParser.getItems().size()) {
                            break;
                        }

                        String wallpaperUrl = DeviceUtils.pickWallpaperUrl(responseParser.getItems().get(i2), deviceType, getActivity().getApplicationContext());

                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            Glide.with((Activity) hostActivity).load(wallpaperUrl).priority(Priority.LOW).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().preload();
                        } else {
                            Glide.with((Activity) hostActivity).load(wallpaperUrl).priority(Priority.LOW).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().preload();
                        }
                    }
                }
                // The page is appended. With 18 items or fewer in total, the grid is invalidated
                // and jumps to the top; above that, only a change is signalled and the scroll
                // position stays. Example: 18 items, then 18 + 24 = 42.
                wallpapers.addAll(responseParser.getItems());
                if (wallpapers.size() > 18) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    gridAdapter.notifyDataSetInvalidated();
                    wallpaperGrid.setSelection(0);
                }

                // set end of list
                if (responseParser.getItems().size() < PopularTabFragment.this.pageCount) {
                    endOfList = true;
                } else {
                    loadingMore = false;
                }
                loaded = true;
            } else {
                // Clearing loadingMore on failure lets the next scroll to the bottom try again.
                // startIndex goes one page back from the items shown, as that scroll adds
                // pageCount first, so the failed page is asked for again.
                loadingMore = false;
                startIndex = wallpapers.size() - pageCount;

                // Only network_error shows a toast: the load-failure text when a connection
                // exists, the network message when it does not.
                if (result.equals("network_error")) {
                    if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        message = getString(R.string.fail_load_msg);
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), message);
                    } else {
                        message = getString(R.string.network_error_msg);
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), message);
                    }
                }
                DeviceUtils.logInfo("solrezo", "에러 발생. " + result);
            }
            // Cleared on every outcome, so the next bottom reach or prefetch can start a request.
            // AsyncTask skips onPostExecute for a cancelled task, so after a cancel it is the
            // replacing task that clears it.
            bottomLoading = false;
            hideRefreshing();
        }
    }

    /**
     * Empty value type for preloadedItems; only whether an entry exists matters.
     */
    private class PreloadMarker {
        PreloadMarker() {
        }
    }

    /**
     * Positions that getView has already preloaded, keyed by adapter position.
     */
    private final SparseArray<PreloadMarker> preloadedItems = new SparseArray<>();

    /**
     * Wires the four sort tabs, the scroll listener that pages and prefetches, the row click that
     * opens the detail pager, and the sort button. It must run after initViews, because it uses
     * the views found there.
     */
    private void setupListeners() {

        final View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab-to-sort mapping: popular1Tab is 0 (day), popular7Tab is 1 (week),
                // popular31Tab is 2 (month) and popularallTab is 3 (all). Tapping the tab that is
                // already selected scrolls to the top instead of reloading.
                switch (view.getId()) {
                    case R.id.popular1Tab: {
                        if (selectedTab == 0) {
                            scrollToTop();
                            return;
                        }
                        DeviceUtils.logInfo("solrezo", "popular1Tab");
                        selectedTab = 0;
                        sortType = selectedTab;
                        loadWallpapers();
                        return;
                    }
                    case R.id.popular31Tab: {
                        if (selectedTab == 2) {
                            scrollToTop();
                            return;
                        }
                        DeviceUtils.logInfo("solrezo", "popular31Tab");
                        selectedTab = 2;
                        sortType = selectedTab;
                        loadWallpapers();
                        return;
                    }
                    case R.id.popular7Tab: {
                        if (selectedTab == 1) {
                            scrollToTop();
                            return;
                        }
                        DeviceUtils.logInfo("solrezo", "popular7Tab");
                        selectedTab = 1;
                        sortType = selectedTab;
                        loadWallpapers();
                        return;
                    }
                    case R.id.popularallTab: {
                        if (selectedTab == 3) {
                            scrollToTop();
                            return;
                        }
                        DeviceUtils.logInfo("solrezo", "popularallTab");
                        selectedTab = 3;
                        sortType = selectedTab;
                        loadWallpapers();
                        return;
                    }
                    default: {
                        return;
                    }
                }

            }
        };

        popular1TabButton.setOnClickListener(tabClickListener);
        popular7TabButton.setOnClickListener(tabClickListener);
        popular31TabButton.setOnClickListener(tabClickListener);
        popularAllTabButton.setOnClickListener(tabClickListener);
        wallpaperGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (endOfList) {
                    return;
                }

                // The bottom counts as reached when the first visible index is within one screen
                // of the end. For example, 36 items with 12 visible triggers at first visible
                // index 24.
                if (firstVisibleItem >= totalItemCount - visibleItemCount
                        && totalItemCount != 0) {
                    if (!PopularTabFragment.this.loadingMore) {
                        loadingMore = true;
                        // A prefetch is already running; only show the progress bar
                        if (bottomLoading) {
                            if (!((SwipeRefreshLayout) PopularTabFragment.this.getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        bottomLoading = true;
                        // startIndex moves by the previous page size before pageCount is set for
                        // the next request. Example on a non-sd/hd tier: first page start 0 count
                        // 18, then start 18 count 24, then start 42.
                        startIndex += pageCount;
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageCount = 18;
                        } else {
                            pageCount = 24;
                        }
                        // Low-end devices use 24 even on the sd/hd tiers.
                        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                            pageCount = 24;
                        }
                        startListTask();
                    }
                }

                // Prefetch the next page before the end of the grid is reached
                if ((firstVisibleItem >= totalItemCount - visibleItemCount - 12 || (totalItemCount >= 100 && firstVisibleItem >= totalItemCount - visibleItemCount - 24)) && totalItemCount != 0) {
                    // Example thresholds: 36 items with 12 visible starts a prefetch at first
                    // visible index 12, twelve items before the end; 120 items start it at 84,
                    // twenty-four before the end. The block above sets bottomLoading first, so one
                    // scroll event starts at most one request.
                    if (!bottomLoading) {
                        bottomLoading = true;
                        startIndex += pageCount;
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageCount = 18;
                        } else {
                            pageCount = 24;
                        }
                        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                            pageCount = 24;
                        }
                        startListTask();
                    }
                }

            }
        });
        // Set click listener for thumbnail items

        wallpaperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Pager path: passes the tapped position and copies of every item through the
                // application object. When more pages exist, it also passes "more" and the sort
                // and category query. The other path passes only the tapped item at position 0.
                if (AppConfig.enableDetailPager != 0 && DeviceUtils.supportsBlur(hostActivity)) {

                    // On small-heap devices the CacheManager cache is cleared before the detail
                    // screen opens.
                    if (DeviceUtils.isSmallHeap()) {
                        CacheManager.getInstance(hostActivity).clear();
                    }
                    Intent wallpaperIntent = new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);
                    wallpaperIntent.putExtra("position", position);
                    if (!PopularTabFragment.this.endOfList) {
                        wallpaperIntent.putExtra("more", 1);
                        StringBuilder builder2 = new StringBuilder();
                        if (PopularTabFragment.this.sortType == SORT_POPULAR_ALL) {
                            builder2.append("?sort=popular");
                        } else if (PopularTabFragment.this.sortType == SORT_POPULAR_DAY) {
                            builder2.append("?sort=popularday");
                        } else if (PopularTabFragment.this.sortType == SORT_POPULAR_WEEK) {
                            builder2.append("?sort=popularweek");
                        } else if (PopularTabFragment.this.sortType == SORT_POPULAR_MONTH) {
                            builder2.append("?sort=popularmonth");
                        }
                        builder2.append("&category=" + category);
                        wallpaperIntent.putExtra("searchPreURL", builder2.toString());
                    }
                    wallpaperIntent.putExtra("tag_detail_id", wallpapers.get(position).getId());
                    wallpaperIntent.putExtra("tag_width", wallpapers.get(position).getWidth());
                    wallpaperIntent.putExtra("tag_height", wallpapers.get(position).getHeight());
                    WallpaperApplication appApplication = (WallpaperApplication) PopularTabFragment.this.getActivity().getApplication();
                    ArrayList<WallpaperItem2> itemsToStore = new ArrayList<WallpaperItem2>();

                    // Each item is copied field by field into a new WallpaperItem2, so the list
                    // stored in the application holds item objects separate from the grid's.
                    for (int i = 0; i < wallpapers.size(); i++) {
                        WallpaperItem2 original = wallpapers.get(i);
                        WallpaperItem2 item = new WallpaperItem2();

                        item.setId(original.getId());
                        item.setWidth(original.getWidth());
                        item.setHeight(original.getHeight());

                        item.setSmallUrl(original.getSmallUrl());
                        item.setSmallSdUrl(original.getSmallSdUrl());
                        item.setMediumThumbnailUrl(original.getMediumThumbnailUrl());
                        item.setLargeThumbnailUrl(original.getLargeThumbnailUrl());
                        item.setLarge480ThumbnailUrl(original.getLarge480ThumbnailUrl());

                        item.setContentType(original.getContentType());

                        item.setAuthor(original.getAuthor());
                        item.setImageName(original.getImageName());
                        item.setOrigin(original.getOrigin());
                        item.setDescription(original.getDescription());

                        itemsToStore.add(item);
                    }
                    appApplication.setWallpaperList(itemsToStore);
                    // Skipped on low-end devices and tablet layouts. The row's current thumbnail
                    // is compressed as JPEG at quality 85 and attached as "bitmapbytes" only if it
                    // is under 204800 bytes. A drawable that is not a BitmapDrawable, or any other
                    // exception, is swallowed, and the intent goes out without it.
                    if (!DeviceUtils.isLowEndDevice(hostActivity.getApplicationContext()) && !DeviceUtils.isTabletLayout(hostActivity.getApplicationContext())) {
                        try {
                            ImageView imageView = (ImageView) view.findViewById(R.id.rowImage);
                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            if (bitmap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                byte[] bytes = stream.toByteArray();
                                if (bytes != null && bytes.length < 204800) {
                                    wallpaperIntent.putExtra("bitmapbytes", bytes);
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                    // Started from the host activity with REQUEST_DETAIL. The enter and exit
                    // animations then replace the default transition.
                    PopularTabFragment.this.getActivity().startActivityForResult(wallpaperIntent, REQUEST_DETAIL);

                    PopularTabFragment.this.getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                } else {
                    // Position 0 is passed because the stored list holds only the tapped item.
                    // This screen is started without a request code.
                    if (DeviceUtils.isSmallHeap()) {
                        CacheManager.getInstance(hostActivity).clear();
                    }
                    Intent wallpaperIntent = new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);
                    wallpaperIntent.putExtra("position", 0);
                    wallpaperIntent.putExtra("tag_detail_id", wallpapers.get(position).getId());
                    wallpaperIntent.putExtra("tag_width", wallpapers.get(position).getWidth());
                    wallpaperIntent.putExtra("tag_height", wallpapers.get(position).getHeight());
                    WallpaperApplication appApplication = (WallpaperApplication) PopularTabFragment.this.getActivity().getApplication();
                    ArrayList<WallpaperItem2> itemsToStore = new ArrayList<WallpaperItem2>();
                    WallpaperItem2 original = wallpapers.get(position);
                    WallpaperItem2 item = new WallpaperItem2();
                    item.setId(original.getId());
                    item.setWidth(original.getWidth());
                    item.setHeight(original.getHeight());
                    item.setSmallUrl(original.getSmallUrl());
                    item.setMediumThumbnailUrl(original.getMediumThumbnailUrl());
                    item.setLargeThumbnailUrl(original.getLargeThumbnailUrl());
                    item.setLarge480ThumbnailUrl(original.getLarge480ThumbnailUrl());

                    item.setContentType(original.getContentType());

                    item.setAuthor(original.getAuthor());
                    item.setImageName(original.getImageName());
                    item.setOrigin(original.getOrigin());
                    item.setDescription(original.getDescription());

                    itemsToStore.add(item);
                    appApplication.setWallpaperList(itemsToStore);
                    if (!DeviceUtils.isLowEndDevice(hostActivity.getApplicationContext()) && !DeviceUtils.isTabletLayout(hostActivity.getApplicationContext())) {
                        try {
                            ImageView imageView = (ImageView) view.findViewById(R.id.rowImage);
                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                            if (bitmap != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                                byte[] bytes = baos.toByteArray();
                                if (bytes != null && bytes.length < 204800) {
                                    wallpaperIntent.putExtra("bitmapbytes", bytes);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    PopularTabFragment.this.getActivity().startActivity(wallpaperIntent);

                    PopularTabFragment.this.getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                }
                // Logs the id of the tapped wallpaper after either path has started the detail
                // screen.
                DeviceUtils.logInfo("solrezo", "wallpaper id : "+wallpapers.get(position).getId() );
            }
        });


        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
    }

    /**
     * A blank or whitespace-only entry shows a toast. Otherwise it opens WallpaperViewActivity
     * with "&keyword=" as the search type and the trimmed text as keyword. In both cases the
     * keyboard is hidden and the box is cleared.
     */
    private void performSearch() {
        searchText = searchInput.getText().toString();

        if (searchText == null || searchText.trim().length() == 0) {
            String message = getString(R.string.input_search_msg);
            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), message);
        } else {
            Intent searchIntent = new Intent(hostActivity,
                    WallpaperViewActivity.class);
            searchIntent.putExtra("tag_search_type", "&keyword=");
            searchIntent.putExtra("tag_search_keyword", searchText.trim());
            startActivity(searchIntent);

            getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        }

        DeviceUtils.hideKeyboard(hostActivity);
        searchInput.setText("");
        searchInput.clearFocus();
    }


    /**
     * Restarts from the first page of the current sort. With no network it only stops the refresh
     * spinner and shows a toast, and the current list stays. Otherwise it highlights selectedTab,
     * resets paging and clears the list before starting, so the first page is not appended to the
     * old items.
     */
    private void loadWallpapers() {
        if (!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            hideRefreshing();

            String errorMessage = getString(R.string.network_error_msg);
            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), errorMessage);
            return;
        }
        updateTabStyles(selectedTab);

        wallpaperGrid.setSelection(0);

        startIndex = 0;
        pageCount = 18;
        loadingMore = false;
        endOfList = false;
        bottomLoading = false;
        wallpapers.clear();
        startListTask();
    }

    /**
     * An AsyncTask instance can run only once, so each request gets a new ListLoadTask. The
     * previous task is cancelled with interruption, so AsyncTask skips its onPostExecute.
     */
    private void startListTask() {
        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }

        listTask = new ListLoadTask();
        listTask.execute();
    }


    /**
     * Returns whether a dialog was shown. Outside Korea by both country and language, or once the
     * rate dialog has been shown, the prompt path is taken; otherwise the rate dialog is shown.
     * The prompt needs prompts enabled and a launch count that is a multiple of 3. Counts of 7 or
     * more are reset and re-read, and 1 or less shows nothing. So 3 or 6 shows the prompt, while 0
     * shows nothing.
     */
    private boolean checkAdPrompt() {
        if ((!DeviceUtils.isKoreaCountry(getActivity().getApplicationContext()) &&
                !DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) ||
                AdManager.isRateShown(getActivity().getApplicationContext())) {
            if (!AdManager.isPromptDisabled(getActivity().getApplicationContext()) &&
                    AdManager.getLaunchCount(getActivity().getApplicationContext()) % 3 == 0) {
                if (AdManager.getLaunchCount(getActivity().getApplicationContext()) >= 7) {
                    AdManager.resetLaunchCount(getActivity().getApplicationContext());
                }
                if (AdManager.getLaunchCount(getActivity().getApplicationContext()) <= 1) {
                    return false;
                }
                AdManager.showPrompt(hostActivity);
                return true;
            }
            return false;
        }
        AdManager.showRateDialog(hostActivity);
        return true;
    }


    /**
     * Used by getView and by the pull-to-refresh thread. It does nothing while the progress bar is
     * visible. loadWallpapers is posted with runOnUiThread because callers may be on a background
     * thread; on the UI thread it runs at once.
     */
    private void reloadData() {

        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        loaded = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadWallpapers();
            }
        });
    }

    private void showRefreshing() {
        // The spinner is turned on only while the layout is enabled.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        if (!refreshLayout.isEnabled()) {
            return;
        }
        refreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        // The spinner is turned off only if it is showing.
        if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
            ((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).setRefreshing(false);
        }
    }

    /**
     * Sets the spinner colours to accent and primary and stores the layout for getRefreshLayout. A
     * pull starts startRefreshThread.
     */
    private void initSwipeRefresh() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeColors(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.accent),
                androidx.core.content.ContextCompat.getColor(getActivity(), R.color.primary));
        swipeRefreshLayout = refreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshThread();
            }
        });
    }

    /**
     * Each pull starts a new thread whose only work is reloadData, which hands loadWallpapers back
     * to the UI thread.
     */
    private void startRefreshThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });
        thread.start();
    }


    public void exitApp() {
        DeviceUtils.notifyWallpaperApp(hostActivity, true);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView. Cancelling the list task stops its onPostExecute from
        // touching views, and loadingDialog is set to null so initLoadingDialog builds a new one
        // for the next view. The CacheManager cache is then cleared and a garbage collection
        // requested.
        if (pendingWallpapers != null) {
            pendingWallpapers.clear();
        }

        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        progressBar.setVisibility(View.GONE);

        if (getView() != null) {
            ((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).setRefreshing(false);
        }

        CacheManager.getInstance(hostActivity).clear();
        System.gc();
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Rebinding the rows on resume runs ThumbnailLoadTask again, so each badge shows the
        // current favorite state.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }


    /**
     * Updates tab styles to show which one is selected.
     */
    private void updateTabStyles(int selectedTabIndex) {
        // Index 0 to 3 maps to popular1, popular7, popular31 and popularAll, in line with the sort
        // codes. The selected tab gets the on size, the on background and light gray text; the
        // others get the off size and background and 0xff666666 text. An index outside 0 to 3
        // leaves all four unselected.
        if (selectedTabIndex == 0) {
            popular1TabButton.setLayoutParams(selectedTabParams);
            popular1TabButton
                    .setBackgroundResource(R.drawable.tab_blank_on_selector);
            popular1TabButton.setTextColor(Color.LTGRAY);
        } else {
            popular1TabButton.setLayoutParams(unselectedTabParams);
            popular1TabButton
                    .setBackgroundResource(R.drawable.tab_blank_off_selector);
            popular1TabButton.setTextColor(0xff666666);
        }
        if (selectedTabIndex == 1) {
            popular7TabButton.setLayoutParams(selectedTabParams);
            popular7TabButton
                    .setBackgroundResource(R.drawable.tab_blank_on_selector);
            popular7TabButton.setTextColor(Color.LTGRAY);
        } else {
            popular7TabButton.setLayoutParams(unselectedTabParams);
            popular7TabButton
                    .setBackgroundResource(R.drawable.tab_blank_off_selector);
            popular7TabButton.setTextColor(0xff666666);
        }
        if (selectedTabIndex == 2) {
            popular31TabButton.setLayoutParams(selectedTabParams);
            popular31TabButton
                    .setBackgroundResource(R.drawable.tab_blank_on_selector);
            popular31TabButton.setTextColor(Color.LTGRAY);
        } else {
            popular31TabButton.setLayoutParams(unselectedTabParams);
            popular31TabButton
                    .setBackgroundResource(R.drawable.tab_blank_off_selector);
            popular31TabButton.setTextColor(0xff666666);
        }
        if (selectedTabIndex == 3) {
            popularAllTabButton.setLayoutParams(selectedTabParams);
            popularAllTabButton
                    .setBackgroundResource(R.drawable.tab_blank_on_selector);
            popularAllTabButton.setTextColor(Color.LTGRAY);
        } else {
            popularAllTabButton.setLayoutParams(unselectedTabParams);
            popularAllTabButton
                    .setBackgroundResource(R.drawable.tab_blank_off_selector);
            popularAllTabButton.setTextColor(0xff666666);
        }

    }


    /**
     * A smoothScrollBy of zero distance ends any fling in progress on the grid; it does nothing
     * else.
     */
    @Override
    public void showLoading() {
        ((GridView) getView().findViewById(R.id.TabGridView)).smoothScrollBy(0, 0);
    }

    @Override
    public void hideLoading() {
        // notifyDataSetChanged is posted to the UI thread, so this may be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showEmptyState() {
        // Starts a first-page load only if the view exists, nothing has loaded, the progress bar
        // is hidden and no pull refresh is running. When data is already loaded it only stops the
        // spinner.
        final String cacheStateTag = "solrezo";

        DeviceUtils.logDebug(cacheStateTag, "reload");
        if (getView() == null) {
            DeviceUtils.logDebug(cacheStateTag, "getView is null");
            return;
        }

        if (loaded) {
            hideRefreshing();
            return;
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }


        if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
            return;
        }

        loadWallpapers();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isRefreshing() {
        // Reports true unless loadDisabled has been set.
        return !loadDisabled;
    }

    @Override
    public void refresh() {
        // Bind the shared tab bar and mark the popular tab as active
        tabLayout = getView().findViewById(R.id.tabLayout);
        newTabButton = (Button) tabLayout.findViewById(R.id.tab_new);
        popularTabButton = (Button) tabLayout.findViewById(R.id.tab_popular);
        categoryTabButton = (Button) tabLayout.findViewById(R.id.tab_category);
        favoriteTabButton = (Button) tabLayout.findViewById(R.id.tab_favorite);

        activePopularText = (TextView) tabLayout.findViewById(R.id.active_text_popular);
        activeNewView = (ImageView) tabLayout.findViewById(R.id.active_new);
        activePopularView = (ImageView) tabLayout.findViewById(R.id.active_popular);
        activeCategoryView = (ImageView) tabLayout.findViewById(R.id.active_category);
        activeFavoriteView = (ImageView) tabLayout.findViewById(R.id.active_favorite);

        newIconView = (ImageView) tabLayout.findViewById(R.id.icon_new);
        popularIconView = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        categoryIconView = (ImageView) tabLayout.findViewById(R.id.icon_category);
        favoriteIconView = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        // With Korean as the language the plain drawables are used; otherwise the _eng drawables.
        if (DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            activeNewView.setBackgroundResource(R.drawable.new_over);
            activePopularView.setBackgroundResource(R.drawable.popular_over);
            activeCategoryView.setBackgroundResource(R.drawable.category_over);
            activeFavoriteView.setBackgroundResource(R.drawable.favorite_over);

            newIconView.setBackgroundResource(R.drawable.new_icon);
            popularIconView.setBackgroundResource(R.drawable.popular_icon);
            categoryIconView.setBackgroundResource(R.drawable.category_icon);
            favoriteIconView.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            activeNewView.setBackgroundResource(R.drawable.new_eng_over);
            activePopularView.setBackgroundResource(R.drawable.popular_eng_over);
            activeCategoryView.setBackgroundResource(R.drawable.category_eng_over);
            activeFavoriteView.setBackgroundResource(R.drawable.favorite_eng_over);

            newIconView.setBackgroundResource(R.drawable.new_eng_icon);
            popularIconView.setBackgroundResource(R.drawable.popular_eng_icon);
            categoryIconView.setBackgroundResource(R.drawable.category_eng_icon);
            favoriteIconView.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        // Set initial active tab
        activePopularText.setVisibility(View.VISIBLE);
        activePopularView.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the first indicator and hides the second. The callers in clearSelection always hide
     * the popular indicator.
     */
    private void setTabActive(ImageView activeImage, ImageView inactiveImage) {
        activeImage.setVisibility(View.VISIBLE);
        inactiveImage.setVisibility(View.GONE);
    }

    private void openTab(Class<?> activityClass) {
    }

    @Override
    public void clearSelection() {
        // Listens on the four bottom tab buttons. New, category and favorite move the active
        // indicator away from popular, and the popular button falls to default and changes
        // nothing. The buttons and views must already be bound by refresh, which onViewCreated
        // calls first.
        final View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.tab_category: {
                        setTabActive(activeCategoryView, activePopularView);
                        openTab(CategoryTabFragment.class);
                        break;
                    }
                    case R.id.tab_favorite: {
                        setTabActive(activeFavoriteView, activePopularView);
                        openTab(FavoriteTabFragment.class);
                        break;
                    }
                    case R.id.tab_new: {
                        setTabActive(activeNewView, activePopularView);
                        openTab(WallpaperTabFragment.class);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        newTabButton.setOnClickListener(tabClickListener);
        popularTabButton.setOnClickListener(tabClickListener);
        categoryTabButton.setOnClickListener(tabClickListener);
        favoriteTabButton.setOnClickListener(tabClickListener);
    }

    @Override
    public void scrollToTop() {
        // After stopping any fling, the grid jumps straight to the top when more than 40 items are
        // above the view, and scrolls smoothly otherwise. For example, 100 jumps and 30 scrolls.
        GridView gridView = (GridView) getView().findViewById(R.id.TabGridView);
        gridView.smoothScrollBy(0, 0);
        if (gridView.getFirstVisiblePosition() > 40) {
            gridView.setSelection(0);
        } else {
            gridView.smoothScrollToPosition(0);
        }
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return this.swipeRefreshLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void scrollToItem(final int position) {
        // The scroll is posted to the grid's queue, so it runs after any pending layout. Any fling
        // is stopped first.
        final GridView wallpaperGrid = (GridView) getView().findViewById(R.id.TabGridView);
        wallpaperGrid.smoothScrollBy(0, 0);
        wallpaperGrid.post(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.scrollGridTo(wallpaperGrid, position);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up in onViewCreated, where getView already
        // returns this layout.
        return inflater.inflate(R.layout.activity_tab_popular, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (AdManager.getLaunchCount(getContext()) < 2) {
            sortType = AppConfig.popularDefault2Sort;
        } else {
            sortType = AppConfig.popularDefaultSort;
        }
        sortType = SORT_POPULAR_MONTH;

        // selectedTab takes sortType, which is SORT_POPULAR_MONTH (2) at this point, so the month
        // tab is styled as selected below.
        selectedTab = sortType;

        // These fields are set before initLoadingDialog and initViews, which use hostActivity,
        // appApplication and deviceType.
        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());
        appApplication = (WallpaperApplication) getActivity().getApplication();
        hostActivity = getActivity();
        selfFragment = (Fragment) this;

        initLoadingDialog();

        // initViews creates the list, adapter, parser and first ListLoadTask, so it must run
        // before setupListeners and before the execute call below.
        initViews();

        setupListeners();

        adLayout.setVisibility(View.GONE);

        AppConfig.loadAdConfig(getActivity().getApplicationContext());
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServerPrefix(getActivity().getApplicationContext());

        // refresh binds the bottom tab bar, which clearSelection needs next.
        refresh();

        clearSelection();

        if (selectedTab != 0) {
            sortType = selectedTab;
            updateTabStyles(sortType);
        }

        // The first load executes the task created in initViews directly, with startIndex 0 and
        // pageCount 18. Without network only a toast appears, and the grid stays empty until a
        // refresh or a tab change.
        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            listTask.execute();
        } else {
            String errorMessage = getString(R.string.network_error_msg);
            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), errorMessage);
        }

        // The prompt check runs only while the application flag is false. Setting the flag
        // afterwards makes later view creations skip it for as long as the flag stays set.
        if (!appApplication.isHasPendingUpdate()) {
            checkAdPrompt();
        }
        appApplication.setHasPendingUpdate(true);
    }

    /**
     * Replaces the list with a copy of the given items; null gives an empty list. startIndex is
     * set one page before the item count, as load-more adds pageCount first, so the next page
     * continues after them, e.g. 36 items gives start 36.
     */
    @Override
    public void setWallpaperList(ArrayList<WallpaperItem2> arrayList) {
        if (this.wallpapers != null) {
            this.wallpapers.clear();
            this.wallpapers = null;
        }
        this.wallpapers = new ArrayList<>();
        this.wallpapers.clear();
        if (arrayList != null) {
            this.wallpapers.addAll(arrayList);
        }
        // A page still on its way belongs to the old list, so it is dropped, and paging
        // goes on after the given items.
        if (listTask != null) {
            listTask.cancel(true);
        }
        loadingMore = false;
        bottomLoading = false;
        // Hiding the progress bar also lets reloadData and showEmptyState start loads again, since
        // both return while it is visible.
        progressBar.setVisibility(View.GONE);
        this.startIndex = this.wallpapers.size() - pageCount;
    }


    private void initViews() {
        // Looks up the views in the inflated layout, so it must run after onCreateView. The
        // selected and unselected tab sizes used by updateTabStyles are read from dimensions here.
        // The title image uses the Korean or the English drawable depending on the language.
        adLayout = (LinearLayout) getView().findViewById(R.id.adLayout);

        progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgress);

        selectedTabParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_popular_on_width),
                (int) getResources().getDimension(R.dimen.tab_on_height), 1.0f);
        unselectedTabParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_popular_off_width),
                (int) getResources().getDimension(R.dimen.tab_off_height), 1.0f);

        popular1TabButton = (Button) getView().findViewById(R.id.popular1Tab);
        popular7TabButton = (Button) getView().findViewById(R.id.popular7Tab);
        popular31TabButton = (Button) getView().findViewById(R.id.popular31Tab);
        popularAllTabButton = (Button) getView().findViewById(R.id.popularallTab);

        responseParser = new WallpaperListParser();
        // This instance is executed by onViewCreated for the first page; later requests go through
        // startListTask.
        listTask = new ListLoadTask();
        wallpapers = new ArrayList<WallpaperItem2>();
        wallpaperGrid = (GridView) getView().findViewById(R.id.TabGridView);

        gridAdapter = new WallpaperGridAdapter(R.layout.row_grid);
        wallpaperGrid.setAdapter(gridAdapter);

        sortButton = (Button) getView().findViewById(R.id.popularSort);
        sortButton.setVisibility(View.VISIBLE);

        titleImage = (ImageView) getView().findViewById(R.id.mainTitleImg);
        if (DeviceUtils.isKoreanLanguage(appApplication)) {
            titleImage.setBackgroundResource(R.drawable.title);
        } else {
            titleImage.setBackgroundResource(R.drawable.title_eng);
        }

        initSwipeRefresh();
    }

    private void initLoadingDialog() {
        // Created once per view. requestWindowFeature is called before setContentView, since
        // Android allows window features to be requested only before content is added. The dialog
        // can be cancelled with back, but not by touching outside it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(hostActivity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    private void showSortDialog() {
        // The option order day, week, month, all matches the sort codes, so which maps directly to
        // sortType. Picking the current sort does nothing. Otherwise selectedTab follows the new
        // sort, the grid returns to the top and loadWallpapers reloads and restyles the tabs.
        String[] options = {getString(R.string.sort_popular_day), getString(R.string.sort_popular_week), getString(R.string.sort_popular_month), getString(R.string.sort_popular)};
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(getString(R.string.sort_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (sortType == which) {
                    return;
                }

                if (which == 0) {
                    sortType = SORT_POPULAR_DAY;
                } else if (which == 1) {
                    sortType = SORT_POPULAR_WEEK;
                } else if (which == 2) {
                    sortType = SORT_POPULAR_MONTH;
                } else if (which == 3) {
                    sortType = SORT_POPULAR_ALL;
                }

                selectedTab = sortType;

                wallpaperGrid.setSelection(0);
                loadWallpapers();
            }
        });
        AlertDialog alert = builder.create();

        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);

        alert.show();
    }
}
