/*
 * Shows wallpaper thumbnails from the server in a two- or three-column grid, in either newest or
 * random order. WallpaperListTask builds a getlist.php request from currentMode, listOffset and
 * pageSize, then decodes the body with the application's crypt key and parses it. onPostExecute
 * appends the parsed items to wallpaperItems and notifies WallpaperGridAdapter. The adapter turns
 * each grid row into columnCount items, loads their images with Glide and checks favorites in
 * ThumbnailCheckTask; a tap copies the list into the application object and opens the detail
 * pager. The scroll listener and the task share the paging flags, and onActivityCreated sets up
 * config, views and listeners before the first fetch.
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
import android.graphics.drawable.Drawable;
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

import app.tool.DeviceUtils;
import app.tool.HttpUtil;

import crypto.codec.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements the list-view callbacks that other screens call on this tab: scrolling, refresh,
 * empty-state reload and replacing the list.
 */
public class WallpaperTabFragment extends Fragment implements WallpaperListView {

    /**
     * Request code for the detail pager when it is opened with startActivityForResult; the result
     * goes to the host activity.
     */
    private static final int REQUEST_DETAIL = 2100;

    /**
     * Values of currentMode. In newest mode pages are asked for by offset; in random mode every
     * request leaves out the offset and appends another batch.
     */
    private final int newMode = 0;
    private final int randomMode = 1;
    /**
     * Size of the first page after each reset. The scroll listener may later change pageSize to
     * 24.
     */
    private final int initialPageSize = 18;

    private WallpaperApplication app;
    private WallpaperListTask listTask;
    WallpaperGridAdapter gridAdapter;
    private ProgressBar progressBar;
    private Activity hostActivity;
    private Dialog loadingDialog;

    /**
     * A synchronized list; this class only clears it, in onDestroyView.
     */
    private List<String> pendingItems = Collections.synchronizedList(new LinkedList<String>());

    private View tabLayout;
    private Button newTabButton, tabPopularButton, tabCategoryButton, tabNewButton;

    private Button randomTabButton, tabFavoriteButton;
    private TextView activeNewLabel;

    private ImageView activeNewIcon, activePopularIcon, activeCategoryIcon, activeFavoriteIcon, mainTitleImage;
    private ImageView iconNew, iconPopular, iconCategory, iconFavorite;
    /**
     * Sizes and weight 1 for the selected and unselected top tab buttons; updateTabStyles swaps
     * them between the two buttons.
     */
    private LinearLayout.LayoutParams activeLayoutParams, inactiveLayoutParams;

    private WallpaperListParser wallpaperParser;
    private GridView gridView;
    /**
     * Flat backing list of the grid, where row r shows items r*columnCount onward. Pages are
     * appended to it, loadTab and showKindDialog clear it, and setWallpaperList replaces it.
     */
    private ArrayList<WallpaperItem2> wallpaperItems;

    private Button popularSortButton;

    /**
     * Body of the last request in each mode, first raw and then replaced by its decoded form in
     * doInBackground.
     */
    private String randomResponse;
    private String listResponse;

    /**
     * Resolution tier from DeviceUtils. The values "sd_device", "hd_device" and "qhd_device" pick
     * the page size, the Glide options and the row layout.
     */
    private String deviceType;
    /**
     * Starts as newMode; onActivityCreated switches it to randomMode when the "key" argument is
     * "random".
     */
    private int currentMode = 0;
    /**
     * Items per grid row. onPreExecute sets 2 on low-end devices and 3 on tablet layouts, and the
     * tablet check comes second, so it wins.
     */
    private int columnCount = 2;
    /**
     * Start index sent as &start= in newest mode; the end and prefetch triggers advance it by the
     * old pageSize.
     */
    private int listOffset = 0;
    private int pageSize = 18;
    /**
     * Set when the end of the grid is reached, so repeated scroll callbacks do not fire again. It
     * is cleared by a full page, by a failure or by a reset.
     */
    private boolean isLoadingTop = false;
    /**
     * Set when a page comes back shorter than pageSize; it stops all scroll paging until loadTab
     * or showKindDialog resets it.
     */
    private boolean reachedEnd = false;
    /**
     * True while a request started by scrolling is running. onPostExecute clears it on every
     * outcome, and onPreExecute reads it to keep the centre spinner hidden.
     */
    private boolean isLoadingBottom = false;
    private int selectedKind = 0;

    /**
     * Single-choice dialog for the wallpaper kind. Picking a kind other than the current one
     * resets paging and fetches from the start.
     */
    private void showKindDialog() {
        final String selections[] = {getString(R.string.normal_wallpaper)};

        AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
        alert.setTitle(getString(R.string.kind));

        alert.setItems(selections, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Connectivity is checked before any reset, so choosing a kind offline leaves the
                // grid as it is.
                if (!DeviceUtils.isNetworkAvailable(hostActivity.getApplicationContext())) {
                    DeviceUtils.showCenterLongToast(hostActivity.getApplicationContext(),
                            getString(R.string.network_error_msg));
                    return;
                }

                if (selectedKind == which) {
                    return;
                }

                if (which == 0) {
                    selectedKind = 0;
                }
                // Same reset as in loadTab: back to row 0, offset 0, first page size and cleared
                // flags. The list is emptied before the new request starts.
                gridView.setSelection(0);
                listOffset = 0;
                pageSize = initialPageSize;
                isLoadingTop = false;
                reachedEnd = false;
                isLoadingBottom = false;
                wallpaperItems.clear();
                startListTask();
            }
        });

        alert.show();
    }

    /**
     * Needs getView() and hostActivity to be set: the adapter constructor uses hostActivity for
     * its inflater and for initSizes.
     */
    private void initViews() {
        adContainer = (LinearLayout) getView().findViewById(R.id.adLayout);
        progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgress);

        // getDimension returns pixels as a float; the cast truncates them for the layout params.
        int popularWidth = (int) getResources().getDimension(R.dimen.tab_on_width);
        int popularHeight = (int) getResources().getDimension(R.dimen.tab_on_height);
        activeLayoutParams = new LinearLayout.LayoutParams(popularWidth, popularHeight, 1);
        int unpopularWidth = (int) getResources().getDimension(R.dimen.tab_off_width);
        int unpopularHeight = (int) getResources().getDimension(R.dimen.tab_off_height);
        inactiveLayoutParams = new LinearLayout.LayoutParams(unpopularWidth, unpopularHeight, 1);

        newTabButton = (Button) getView().findViewById(R.id.newTab);
        randomTabButton = (Button) getView().findViewById(R.id.randomTab);

        wallpaperParser = new WallpaperListParser();
        listTask = new WallpaperListTask();
        wallpaperItems = new ArrayList<WallpaperItem2>();
        gridView = (GridView) getView().findViewById(R.id.TabGridView);

        // row_grid3 holds three cells. getView hides the third one when columnCount is 2.
        gridAdapter = new WallpaperGridAdapter(R.layout.row_grid3);

        gridView.setAdapter(gridAdapter);

        mainTitleImage = (ImageView) getView().findViewById(R.id.mainTitleImg);
        // The title image is picked by language: one drawable for Korean and an English one
        // otherwise.
        if (DeviceUtils.isKoreanLanguage(app)) {
            mainTitleImage.setBackgroundResource(R.drawable.title);
        } else {
            mainTitleImage.setBackgroundResource(R.drawable.title_eng);
        }

        popularSortButton = (Button) getView().findViewById(R.id.popularSort);
        popularSortButton.setVisibility(View.VISIBLE);
        popularSortButton.setVisibility(View.GONE);

        // Also stores the layout in swipeLayout, which getRefreshLayout returns.
        setupSwipeRefresh();
    }

    /**
     * Called from the swipe-refresh worker thread and from getView. It returns while the centre
     * spinner shows, so an active load is not restarted, and it posts loadTab to the UI thread
     * because loadTab touches views.
     */
    private void reloadFromServer() {
        DeviceUtils.logDebug("solrezo", "refresh");
        if (progressBar.getVisibility() == View.VISIBLE) // a load is already running
            return;
        // Cleared so that showEmptyState does not treat the list as loaded while the reload runs.
        dataLoaded = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // reload the currently selected tab
                loadTab(currentMode);
            }
        });
    }

    private void setupListeners() {
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the newest tab while it is already shown only scrolls to the top. The
                // random tab reloads on every tap, which gives a new random set each time.
                switch (view.getId()) {
                    case R.id.newTab:
                        if (currentMode == newMode) {
                            scrollToTop();
                        } else {
                            DeviceUtils.logInfo("solrezo", "newMenu");
                            currentMode = newMode;
                            loadTab(currentMode);
                        }
                        break;
                    case R.id.randomTab:
                        if (currentMode == newMode) {
                            DeviceUtils.logInfo("solrezo", "randomTab");
                            currentMode = randomMode;
                            loadTab(currentMode);
                        } else {
                            DeviceUtils.logInfo("solrezo", "randomTab");
                            currentMode = randomMode;
                            loadTab(currentMode);
                        }
                        break;
                }
            }
        };
        newTabButton.setOnClickListener(tabClickListener);
        randomTabButton.setOnClickListener(tabClickListener);

        // The scroll counts are in grid rows, not items, because getCount returns rows.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Newest mode has two triggers, one at the very end and one that prefetches ahead.
                // The end trigger sets isLoadingBottom before it starts its request, so one
                // callback never starts two requests.
                if (currentMode == newMode) {
                    if (reachedEnd) {
                        return;
                    }

                    // scrolled to the very end
                    if (firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0 && !isLoadingTop) {
                        isLoadingTop = true;
                        // If a prefetch is already running, this only shows the spinner (unless
                        // the swipe indicator is up) and waits. isLoadingTop stays true until that
                        // load finishes.
                        if (isLoadingBottom) {
                            boolean swLoading = ((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing();
                            if (!swLoading)
                                progressBar.setVisibility(View.VISIBLE);
                            return;
                        }

                        isLoadingBottom = true;
                        // The offset grows by the old page size before pageSize is recomputed. A
                        // first page of 18 gives offset 18; with a page size of 24 after that, the
                        // next offset is 42.
                        listOffset += pageSize;

                        // Pages are 18 items on sd and hd tiers and 24 otherwise. Low-end devices
                        // always get 24.
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageSize = 18;
                        } else {
                            pageSize = 24;
                        }
                        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                            pageSize = 24;
                        }
                        startListTask();
                    }

                    // close to the end: load the next page ahead of time
                    if ((firstVisibleItem >= (totalItemCount - visibleItemCount) - (12 / columnCount)
                            || ((totalItemCount >= 100 / columnCount) && firstVisibleItem >= (totalItemCount - visibleItemCount)
                            - (24 / columnCount))) && totalItemCount != 0 && !isLoadingBottom) {
                        // Prefetch: fires when the first visible row is within 12/columnCount rows
                        // of the last full screen, or within 24/columnCount rows once the grid has
                        // at least 100/columnCount rows. With 2 columns, 30 rows and 5 visible, it
                        // fires at row 19; at 50 or more rows the window grows to 12 rows.
                        isLoadingBottom = true;

                        listOffset += pageSize;

                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageSize = 18;
                        } else {
                            pageSize = 24;
                        }

                        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                            pageSize = 24;
                        }
                        startListTask();

                    }
                } else {
                    // Random mode uses the same triggers, but the offset stays 0 because the
                    // random request sends no start. The prefetch window here does not grow with
                    // the grid size.
                    if (reachedEnd) {
                        return;
                    }

                    // scrolled to the very end
                    if (firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0 && !isLoadingTop) {
                        isLoadingTop = true;
                        if (isLoadingBottom) {
                            boolean swLoading = ((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing();
                            if (!swLoading)
                                progressBar.setVisibility(View.VISIBLE);
                            return;
                        }
                        listOffset = 0;
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageSize = 18;
                        } else {
                            pageSize = 24;
                        }
                        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                            pageSize = 24;
                        }
                        startListTask();
                    }

                    // close to the end: load more random items ahead of time
                    if (firstVisibleItem >= (totalItemCount - visibleItemCount) - (12 / columnCount) && totalItemCount != 0 && !isLoadingBottom) {
                        isLoadingBottom = true;

                        listOffset = 0;

                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            pageSize = 18;
                        } else {
                            pageSize = 24;
                        }

                        if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                            pageSize = 24;
                        }
                        startListTask();

                    }
                }
            }
        });


        // The sort button opens the kind dialog; initViews leaves the button GONE.
        popularSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKindDialog();
            }
        });
    }

    /**
     * AsyncTask instances run only once, so a new task is made each time. Cancelling the old one
     * with cancel(true) means onCancelled runs for it instead of onPostExecute, so its page is not
     * appended.
     */
    private void startListTask () {
        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }
        listTask = new WallpaperListTask();
        listTask.execute();
    }

    /**
     * Returns true when it showed a dialog. Korean country or language without a prior rate dialog
     * gets the rate dialog. Otherwise, unless prompts are disabled, it needs a launch count that
     * is a multiple of 3. Counts of 7 or more are reset first, and the count read afterwards must
     * still exceed 1. For example, a count of 3 or 6 shows the prompt; a count of 9 resets, then
     * depends on the new count.
     */
    private boolean maybeShowPrompt() {
        boolean needsConsent = (DeviceUtils.isKoreaCountry(getActivity().getApplicationContext())
                || DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext()))
                && !AdManager.isRateShown(getActivity().getApplicationContext());

        if (needsConsent) {
            AdManager.showRateDialog(hostActivity);
            return true;
        }

        if (AdManager.isPromptDisabled(getActivity().getApplicationContext())) {
            return false;
        }

        int count = AdManager.getLaunchCount(getActivity().getApplicationContext());
        if (count % 3 != 0) {
            return false;
        }

        if (count >= 7) {
            AdManager.resetLaunchCount(getActivity().getApplicationContext());
        }

        if (AdManager.getLaunchCount(getActivity().getApplicationContext()) <= 1) {
            return false;
        }

        AdManager.showPrompt(hostActivity);
        return true;
    }

    /** Swipe refresh */
    private void onSwipeRefresh() {
        onBeforeReload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadFromServer();
            }
        }).start();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters. AppConfig is loaded before its ad fields are read, hostActivity is set
     * before the dialog and the adapter, views come before listeners, and the bottom tab bar is
     * bound before its click listeners are attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppConfig.loadAdConfig(getActivity().getApplicationContext());
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServerPrefix(getActivity().getApplicationContext());
        // With native ads turned off in the config, both ad flags are set up front.
        if (!AppConfig.nativeAdShown) {
            adsDisabled = true;
            adFailed = true;
        }

        adPlacement = AppConfig.nativeAdSize;
        // Only phone layouts take the ad interval from config; tablets keep the field's default of
        // 5.
        if (!DeviceUtils.isTabletLayout(getContext())) {
            adRepeatInterval = AppConfig.nativeAdGap;
        }
        adSlotCount = AppConfig.nativeAdMax;
        // The first ad row differs for the first launches, while the launch count is below 2, and
        // for later ones.
        if (AdManager.getLaunchCount(getContext()) < 2) {
            adStartPosition = AppConfig.nativeAdFirstPos;
            adOffset = AppConfig.nativeAdFirstSize;
        } else {
            adStartPosition = AppConfig.nativeAdFirstPos2;
            adOffset = AppConfig.nativeAdFirstSize2;
        }
        // On tablets a non-zero first ad row moves down by one row.
        if (DeviceUtils.isTabletLayout(getContext())) {
            if (adStartPosition != 0) adStartPosition++;
        }
        // The interval is raised above the column count. For example, an interval of 2 with 3
        // columns becomes 4.
        if (adRepeatInterval != 0) {
            int colCount = DeviceUtils.calculateColumnCount(getActivity(), getContext());
            if (adRepeatInterval < colCount) adRepeatInterval = colCount + 1;
        }
        onLoadStateChanged(false);

        // Set before the adapter and scroll listener can read it in getView and onScroll.
        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());

        app = (WallpaperApplication) getActivity().getApplication();

        hostActivity = getActivity();
        createLoadingDialog();

        initViews();
        setupListeners();

        adContainer.setVisibility(View.GONE);

        // refresh binds the bottom tab buttons that clearSelection then attaches listeners to, so
        // it must come first.
        refresh();

        clearSelection();

        // The fragment must be created with a "key" argument. A value of "random" starts in random
        // mode and styles the tabs to match.
        String title = this.getArguments().getString("key");
        if (title.equals("random")) {
            currentMode = randomMode;
            updateTabStyles(currentMode);
        }

        // The first fetch runs the task created in initViews. Offline, only a toast is shown and
        // the grid stays empty until a refresh or a tab tap.
        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            listTask.execute();
        } else {
            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(),
                    getString(R.string.network_error_msg));
        }

        // The pending-update flag is set right after, so later calls on the same application
        // object skip the prompt unless something clears the flag.
        if (!app.isHasPendingUpdate()) {
            maybeShowPrompt();

        }
        app.setHasPendingUpdate(true);

    }

    /**
     * smoothScrollBy(0,0) stops a running fling first. If the first visible row is past
     * 40/columnCount (row 20 with 2 columns), the grid jumps to the top; otherwise it scrolls
     * there smoothly.
     */
    @Override
    public void scrollToTop() {
        GridView gridView = (GridView) getView().findViewById(R.id.TabGridView);
        gridView.smoothScrollBy(0,0);
        int positionToScroll = 40;

        if (gridView.getFirstVisiblePosition() > positionToScroll / columnCount) {
            gridView.setSelection(0);
        } else {
            gridView.smoothScrollToPosition(0);
        }
    }

    /**
     * Returns the layout stored by setupSwipeRefresh; it is null until initViews has run.
     */
    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return swipeLayout;
    }

    /**
     * Gives the active tab the larger params, the "on" background and light gray text, and the
     * other tab the smaller params and gray text. Values other than the two modes change nothing.
     */
    private void updateTabStyles(int kind) {

        if (kind == newMode) {
            newTabButton.setLayoutParams(activeLayoutParams);
            newTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            newTabButton.setTextColor(Color.LTGRAY);
            randomTabButton.setLayoutParams(inactiveLayoutParams);
            randomTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            randomTabButton.setTextColor(0xFF666666);
        } else if (kind == randomMode) {
            newTabButton.setLayoutParams(inactiveLayoutParams);
            newTabButton.setBackgroundResource(R.drawable.tab_blank_off_selector);
            newTabButton.setTextColor(0xFF666666);
            randomTabButton.setLayoutParams(activeLayoutParams);
            randomTabButton.setBackgroundResource(R.drawable.tab_blank_on_selector);
            randomTabButton.setTextColor(Color.LTGRAY);
        }
    }

    @Override
    public boolean isLoaded() {
        return this.dataLoaded;
    }

    @Override
    public boolean isRefreshing() {
        return !loadBlocked;
    }

    /**
     * Binds the bottom tab bar and picks Korean or English drawables. In the array, the first four
     * entries are the active markers and the last four the inactive icons. The newest tab's marker
     * and label are left visible.
     */
    @Override
    public void refresh() {
        tabLayout = getView().findViewById(R.id.tabLayout);
        tabNewButton = (Button) tabLayout.findViewById(R.id.tab_new);
        tabPopularButton = (Button) tabLayout.findViewById(R.id.tab_popular);
        tabCategoryButton = (Button) tabLayout.findViewById(R.id.tab_category);
        tabFavoriteButton = (Button) tabLayout.findViewById(R.id.tab_favorite);

        // views marking the selected tab
        activeNewLabel = (TextView) tabLayout.findViewById(R.id.active_text_new);
        activeNewIcon = (ImageView) tabLayout.findViewById(R.id.active_new);
        activePopularIcon = (ImageView) tabLayout.findViewById(R.id.active_popular);
        activeCategoryIcon = (ImageView) tabLayout.findViewById(R.id.active_category);
        activeFavoriteIcon = (ImageView) tabLayout.findViewById(R.id.active_favorite);

        // views of the unselected tabs
        iconNew = (ImageView) tabLayout.findViewById(R.id.icon_new);
        iconPopular = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        iconCategory = (ImageView) tabLayout.findViewById(R.id.icon_category);
        iconFavorite = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        int[] targetLayouts = null;

        if (DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            targetLayouts = new int[]{
                    R.drawable.new_over, R.drawable.popular_over, R.drawable.category_over, R.drawable.favorite_over,
                    R.drawable.new_icon, R.drawable.popular_icon, R.drawable.category_icon, R.drawable.favorite_icon
            };
        } else {
            targetLayouts = new int[]{
                    R.drawable.new_eng_over, R.drawable.popular_eng_over, R.drawable.category_eng_over, R.drawable.favorite_eng_over,
                    R.drawable.new_eng_icon, R.drawable.popular_eng_icon, R.drawable.category_eng_icon, R.drawable.favorite_eng_icon
            };
        }

        activeNewIcon.setBackgroundResource(targetLayouts[0]);
        activePopularIcon.setBackgroundResource(targetLayouts[1]);
        activeCategoryIcon.setBackgroundResource(targetLayouts[2]);
        activeFavoriteIcon.setBackgroundResource(targetLayouts[3]);
        iconNew.setBackgroundResource(targetLayouts[4]);
        iconPopular.setBackgroundResource(targetLayouts[5]);
        iconCategory.setBackgroundResource(targetLayouts[6]);
        iconFavorite.setBackgroundResource(targetLayouts[7]);

        activeNewLabel.setVisibility(View.VISIBLE);
        activeNewIcon.setVisibility(View.VISIBLE);
    }

    /**
     * One listener serves all four bottom tab buttons. tab_new matches no case, so its taps fall
     * through the switch.
     */
    @Override
    public void clearSelection() {
        View.OnClickListener selectionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tab_popular:
                        switchActiveIcon(activePopularIcon, activeNewIcon);
                        openTabFragment(PopularFragment.class);
                        break;
                    case R.id.tab_category:
                        switchActiveIcon(activeCategoryIcon, activeNewIcon);
                        openTabFragment(CategoryTabFragment.class);
                        break;


                    case R.id.tab_favorite:
                        switchActiveIcon(activeFavoriteIcon, activeNewIcon);
                        openTabFragment(FavoriteTabFragment.class);
                        break;
                }

            }
        };

        tabNewButton.setOnClickListener(selectionClickListener);
        tabPopularButton.setOnClickListener(selectionClickListener);
        tabCategoryButton.setOnClickListener(selectionClickListener);
        tabFavoriteButton.setOnClickListener(selectionClickListener);
    }

    /**
     * Shows one marker and hides the newest tab's marker; the other markers keep their state.
     */
    private void switchActiveIcon(ImageView activeIcon, ImageView inactiveIcon) {
        activeIcon.setVisibility(View.VISIBLE);
        inactiveIcon.setVisibility(View.GONE);
    }

    private void openTabFragment(Class<?> fragmentClass) {

    }

    /**
     * Replaces the list with a copy of data (null gives an empty list), cancels any running page
     * and clears both loading flags. reachedEnd keeps its value.
     */
    @Override
    public void setWallpaperList(ArrayList<WallpaperItem2> data) {
        if (wallpaperItems != null) {
            wallpaperItems.clear();
            wallpaperItems = null;
        }
        wallpaperItems = new ArrayList<WallpaperItem2>();
        wallpaperItems.clear();
        if (data != null ) {
            wallpaperItems.addAll(data);
        }
        // A page still on its way belongs to the old list, so it is dropped, and paging
        // goes on after the given items.
        if (listTask != null) {
            listTask.cancel(true);
        }
        isLoadingTop = false;
        isLoadingBottom = false;
        progressBar.setVisibility(View.GONE);
        // For example, 40 items with a pageSize of 24 give offset 16; the next load-more adds 24
        // and asks from item 40.
        listOffset = wallpaperItems.size() - pageSize;
    }

    /** WallpaperGridAdapter */
    class WallpaperGridAdapter extends BaseAdapter {
        private int layoutRes;
        private LayoutInflater layoutInflater;
        /**
         * Holder of the row most recently bound by getView; the runnable posted there reads this
         * field when it runs.
         */
        private WallpaperViewHolder holder;

        /**
         * Cell width in pixels, set by initSizes from the screen width and columnCount.
         */
        int itemWidth;
        Context appContext = null;

        int padding = 0;

        double spec_goldenRatio;
        float spec_margin;

        public WallpaperGridAdapter(int layout) {
            layoutRes = layout;
            layoutInflater = LayoutInflater.from(hostActivity);
            initSizes();
        }

        @Override
        public int getCount() {
            // A trailing partial row counts. For example, 37 items in 2 columns give 19 rows, the
            // last holding item 36 alone.
            return (wallpaperItems != null) ? (wallpaperItems.size() + columnCount - 1) / columnCount : 0;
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
         * Row position times columnCount gives the first item of the row. For example, row 5 with
         * 3 columns starts at item 15.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int index = (position != 0) ? position * columnCount : 0;

            // New row views are sized and wired once here. Recycled views reuse the holder kept in
            // their tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(layoutRes, parent, false);

                holder = new WallpaperViewHolder(convertView);
                convertView.setTag(holder);

                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                if (deviceType.equals("qhd_device")) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }


                holder.getLayout1().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
                if (deviceType.equals("qhd_device")) {
                    holder.getLayout1().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
                }

                holder.getLayout2().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
                if (deviceType.equals("qhd_device")) {
                    holder.getLayout2().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
                }

                holder.getLayout3().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
                if (deviceType.equals("qhd_device")) {
                    holder.getLayout3().setLayoutParams(new LinearLayout.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
                }


                // Each cell gets a right margin of spec_margin, the 1dp gap between columns.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getLayout1().getLayoutParams();
                int margin = (int) spec_margin;
                params.rightMargin = margin;
                holder.getLayout1().setLayoutParams(params);

                params = (LinearLayout.LayoutParams) holder.getLayout2().getLayoutParams();
                params.rightMargin = margin;
                holder.getLayout1().setLayoutParams(params);


                holder.getLayout1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                holder.getLayout2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                holder.getLayout3().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                holder.getImageView1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                holder.getImageView2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                holder.getImageView3().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // attachItemClicks sets the image click listeners again, replacing the empty ones
                // set above, since a view keeps only one click listener.
                attachItemClicks(holder.getImageView1());
                attachItemClicks(holder.getImageView2());
                attachItemClicks(holder.getImageView3());

            } else {
                holder = (WallpaperViewHolder) convertView.getTag();
            }

            // The first item index this view now shows. ThumbnailCheckTask compares it with its
            // own index to drop results for a recycled view.
            holder.position = index;

            // An empty list or a row past the list triggers a reload and returns the view unbound;
            // reloadFromServer itself returns if the spinner is showing.
            if (wallpaperItems == null || wallpaperItems.size() == 0) {
                DeviceUtils.logDebug("solrezo", "error - wallPaperDataList size 0");
                reloadFromServer();
                return convertView;
            } else if (wallpaperItems.size() <= index) {
                DeviceUtils.logDebug("solrezo", "error - wallPaperDataList size err");
                reloadFromServer();
                return convertView;
            }

            // getView runs on the UI thread, so runOnUiThread runs this block at once rather than
            // queuing it.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int pos = holder.position;
                    ImageView imgView1 = holder.getImageView1();
                    // Each image is enabled only when its item exists. For example, with 37 items
                    // and 2 columns, the last row has pos 36, so only image 1 is enabled.
                    if (pos < wallpaperItems.size()) imgView1.setEnabled(true);
                    else imgView1.setEnabled(false);
                    ImageView imgView2 = holder.getImageView2();
                    if (pos + 1 < wallpaperItems.size()) imgView2.setEnabled(true);
                    else imgView2.setEnabled(false);
                    ImageView imgView3 = holder.getImageView3();
                    if (pos + 2 < wallpaperItems.size()) imgView3.setEnabled(true);
                    else imgView3.setEnabled(false);

                    if (columnCount == 2) {
                        if (holder.getLayout3().getVisibility() != View.GONE) {
                            holder.getLayout3().setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.getLayout3().getVisibility() != View.VISIBLE) {
                            holder.getLayout3().setVisibility(View.VISIBLE);
                        }
                    }


                    // rows where a native ad would be placed
                    if (position != 0 && (position == adStartPosition
                            || (position != 0 && adRepeatInterval != 0 &&
                            (position - adStartPosition) % adRepeatInterval == 0))) {

                        // Ad rows are row adStartPosition and every adRepeatInterval rows after
                        // it, never row 0. With start 2 and interval 5 that is rows 2, 7 and 12.
                        // Both branches hide the ad container and empty admob_native; ad rows also
                        // detach every ad view from its parent.
                        if (holder.getAdContainer().getVisibility() != View.GONE) {
                            holder.getAdContainer().setVisibility(View.GONE);
                        }

                        LinearLayout adLayout = (LinearLayout) holder.getAdContainer().findViewById(R.id.admob_native);

                        if (adLayout.getChildCount() > 0) {
                            adLayout.removeAllViews();
                        }

                        for (int i = 0; i < adViews.length; i++) {
                            if (adViews[i] != null && (ViewGroup) adViews[i].getParent() != null) {
                                ((ViewGroup) adViews[i].getParent()).removeView(adViews[i]);
                            }
                        }

                        if (holder.getAdContainer().getVisibility() != View.GONE) {
                            holder.getAdContainer().setVisibility(View.GONE);
                        }

                    } else {
                        if (holder.getAdContainer().getVisibility() != View.GONE) {
                            holder.getAdContainer().setVisibility(View.GONE);
                        }

                        LinearLayout adLayout = (LinearLayout) holder.getAdContainer().findViewById(R.id.admob_native);

                        if (adLayout.getChildCount() > 0) {
                            adLayout.removeAllViews();
                        }
                    }

                    LinearLayout layout1 = holder.getLayout1();
                    LinearLayout layout2 = holder.getLayout2();
                    LinearLayout layout3 = holder.getLayout3();

                    // The cell's parent carries the item index as a string tag, which the click
                    // handler parses to find the tapped item.
                    if (pos < wallpaperItems.size()) {

                        ((RelativeLayout) holder.getImageView1().getParent()).setTag(String
                                .valueOf(pos));

                        String downLoadURL = DeviceUtils.pickWallpaperUrl(wallpaperItems.get(pos), deviceType, appContext);
                        ImageView tempView1 = holder.getImageView1();

                        // First-cell options by tier. Heap-limited devices skip the memory cache
                        // and keep the animation; sd and hd tiers skip the memory cache without
                        // animation; others use the memory cache. Every tier caches the decoded
                        // resource on disk.
                        if (DeviceUtils.isHeapLimited()) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity).load(downLoadURL)
                                    .skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).into(tempView1);
                        } else if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(tempView1);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(tempView1);
                        }

                        // Preloading runs on rows whose first item is a multiple of 9 above 9:
                        // items 18, 36, 54 with 2 columns, or 18, 27, 36 with 3. preloadedItems is
                        // not cleared in this class, so each index is preloaded at most once per
                        // fragment.
                        if (AppConfig.preloading && pos != 0 && (pos > 9) && ((pos % 9) == 0)
                                && (!DeviceUtils.isHeapLimited())) {
                            int maxPreloadedItems = 6;

                            // preload the following items that were not requested yet
                            int count = 0;
                            // Items already in preloadedItems are skipped and not counted. The
                            // check after the increment lets up to seven requests through per
                            // trigger.
                            for (int i = pos + 1; i < wallpaperItems.size(); i++) {
                                if (preloadedItems.get(i) == null) {
                                    preloadedItems.put(i, new PreloadMarker());
                                    final String preload_url = DeviceUtils.pickWallpaperUrl(wallpaperItems.get(i), deviceType, appContext);

                                    if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                                .load(preload_url).priority(Priority.LOW)).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                                .centerCrop()).dontAnimate()).preload();
                                    } else {
                                        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                                .load(preload_url).priority(Priority.LOW)).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                                .centerCrop()).dontAnimate()).preload();
                                    }

                                    count++;
                                    if (count > maxPreloadedItems) {
                                        break;
                                    }
                                }
                            }
                        }

                        // Visibility is only set when it differs, which avoids needless layout
                        // requests on recycled rows.
                        if (layout1.getVisibility() != View.VISIBLE)
                            layout1.setVisibility(View.VISIBLE);
                    } else {
                        layout1.setVisibility(View.GONE);
                    }

                    // The second and third cells use the default memory caching on every tier,
                    // unlike the first cell.
                    if (pos + 1 < wallpaperItems.size()) {
                        ((RelativeLayout) holder.getImageView2().getParent()).setTag(String
                                .valueOf(pos + 1));

                        String downLoadURL = DeviceUtils.pickWallpaperUrl(wallpaperItems.get(pos+1), deviceType, appContext);
                        ImageView tempView2 = holder.getImageView2();

                        if (DeviceUtils.isHeapLimited()) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity).load(downLoadURL)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).into(tempView2);
                        } else if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity).load(downLoadURL)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate()).into(tempView2);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(tempView2);
                        }

                        if (layout2.getVisibility() != View.VISIBLE)
                            layout2.setVisibility(View.VISIBLE);
                    } else {
                        layout2.setVisibility(View.GONE);
                    }

                    // The third cell is filled only in three-column mode; otherwise it is hidden.
                    if (columnCount == 3 && pos + 2 < wallpaperItems.size()) {
                        ((RelativeLayout) holder.getImageView3().getParent()).setTag(String
                                .valueOf(pos + 2));
                        String downLoadURL = DeviceUtils.pickWallpaperUrl(wallpaperItems.get(pos + 2), deviceType, appContext);
                        ImageView tempView3 = holder.getImageView3();

                        if (DeviceUtils.isHeapLimited()) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity).load(downLoadURL)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).into(tempView3);
                        } else if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity).load(downLoadURL)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate()).into(tempView3);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).skipMemoryCache(false)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).priority(Priority.HIGH)).centerCrop()).dontAnimate())
                                    .into(tempView3);
                        }

                        if (layout3.getVisibility() != View.VISIBLE)
                            layout3.setVisibility(View.VISIBLE);
                    } else {
                        layout3.setVisibility(View.GONE);
                    }

                    // show the favorite badges
                    try {

                        // Favorite lookups run off the UI thread. If the executor rejects the
                        // task, the same lookups run inline here and set the badges directly.
                        new ThumbnailCheckTask(pos, holder).execute(holder);
                    } catch (RejectedExecutionException e) {

                        boolean[] result = new boolean[]{false, false, false};
                        if (pos < wallpaperItems.size()) {
                            ImageView tempView1 = holder.getImageView1();
                            if (AppUtil.isFavorite(appContext, wallpaperItems.get(pos).getId())) {
                                result[0] = true;
                            }
                        }
                        if (pos + 1 < wallpaperItems.size()) {
                            ImageView tempView2 = holder.getImageView2();
                            if (AppUtil.isFavorite(appContext, wallpaperItems.get(pos + 1)
                                    .getId())) {
                                result[1] = true;
                            }
                        }
                        if (columnCount == 3 && pos + 2 < wallpaperItems.size()) {
                            ImageView tempView3 = holder.getImageView3();
                            if (AppUtil.isFavorite(appContext, wallpaperItems.get(pos + 2)
                                    .getId())) {
                                result[2] = true;
                            }
                        }

                        if (result[0]) {
                            holder.getBadge1().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadge1().setVisibility(View.GONE);
                        }
                        if (result[1]) {
                            holder.getBadge2().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadge2().setVisibility(View.GONE);
                        }
                        if (result[2]) {
                            holder.getBadge3().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadge3().setVisibility(View.GONE);
                        }


                    } catch (Exception e) {

                    }
                }
            });
            return convertView;
        }

        /**
         * Needs hostActivity. onPreExecute calls it again because columnCount may have changed.
         * For example, on a 1080 px screen at density 3, the border is 3 px: 2 columns give
         * (1080-3)/2 = 538 and 3 columns give (1080-6)/3 = 358.
         */
        public void initSizes() {
            appContext = hostActivity.getApplicationContext();
            Resources r = getResources();
            float spec_GridSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());

            float spec_border_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
            float spec_side_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            float spec_border_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

            Point size = DeviceUtils.getRealDisplaySize(appContext);
            itemWidth = 0;
            if (columnCount == 2) {
                itemWidth = (size.x - (int) (spec_GridSpace + spec_border_width + spec_side_margin)) / columnCount;
            } else if (columnCount == 3) {
                itemWidth = (size.x - (int) (spec_GridSpace + spec_border_height + spec_border_width + spec_side_margin)) / columnCount;
            }
            spec_goldenRatio = 1.77;

            // Low-end devices use a ratio of 1 instead of 1.77.
            if (DeviceUtils.isLowEndDevice(appContext)) {
                spec_goldenRatio = 1; // square
            }

            // 1dp gap between the columns
            spec_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        }

        /**
         * Wires one thumbnail: a tap opens the detail screen, and a press darkens the image.
         */
        void attachItemClicks(ImageView imageView) {

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // open the detail screen for the tapped wallpaper
                    final int currentPosition = (Integer.parseInt((String) ((RelativeLayout) view.getParent()).getTag()));
                    // Pager path: used when the config enables the pager and the device supports
                    // blur. It passes the tapped position, the sort query for loading more unless
                    // the end was reached, and a copy of the whole list. The other path sends a
                    // one-item list at position 0.
                    if (AppConfig.enableDetailPager != 0 && DeviceUtils.supportsBlur(hostActivity)) {
                        // On devices with a small heap the image cache is cleared before the
                        // detail screen opens.
                        if (DeviceUtils.isSmallHeap()) {
                            CacheManager.getInstance(hostActivity).clear();
                        }

                        Intent wallpaperIntent = new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);

                        wallpaperIntent.putExtra("position", currentPosition);
                        if (!reachedEnd) {
                            wallpaperIntent.putExtra("more", 1);
                            StringBuilder sb = new StringBuilder();
                            if (currentMode == newMode) {
                                sb.append("?sort=newest");
                            } else {
                                sb.append("?sort=random");
                            }
                            wallpaperIntent.putExtra("searchPreURL", sb.toString());
                        }
                        wallpaperIntent.putExtra("tag_detail_id", wallpaperItems.get(currentPosition).getId());
                        wallpaperIntent.putExtra("tag_width", wallpaperItems.get(currentPosition).getWidth());
                        wallpaperIntent.putExtra("tag_height", wallpaperItems.get(currentPosition).getHeight());
                        final WallpaperApplication wallpaperApp = (WallpaperApplication) getActivity().getApplication();

                        // Items are copied field by field, so the detail screen gets its own
                        // objects. This path also copies smallSdUrl, which the single-item path
                        // leaves out.
                        ArrayList<WallpaperItem2> allItems = new ArrayList<WallpaperItem2>();
                        for (int i = 0; i < wallpaperItems.size(); i++) {
                            WallpaperItem2 item = wallpaperItems.get(i);
                            WallpaperItem2 wallpaperItem = new WallpaperItem2();
                            wallpaperItem.setId(item.getId());
                            wallpaperItem.setWidth(item.getWidth());
                            wallpaperItem.setHeight(item.getHeight());
                            wallpaperItem.setSmallUrl(item.getSmallUrl());
                            wallpaperItem.setSmallSdUrl(item.getSmallSdUrl());
                            wallpaperItem.setMediumThumbnailUrl(item.getMediumThumbnailUrl());
                            wallpaperItem.setLargeThumbnailUrl(item.getLargeThumbnailUrl());
                            wallpaperItem.setLarge480ThumbnailUrl(item.getLarge480ThumbnailUrl());
                            wallpaperItem.setAuthor(item.getAuthor());
                            wallpaperItem.setCategoryName(item.getCategoryName());
                            wallpaperItem.setColorName(item.getColorName());
                            wallpaperItem.setTags(item.getTags());
                            wallpaperItem.setTagCode(item.getTagCode());
                            allItems.add(wallpaperItem);
                        }

                        // The list goes to the detail screen through the application object, not
                        // through intent extras.
                        wallpaperApp.setWallpaperList(allItems);

                        // pass the grid thumbnail along as a preview
                        if (!DeviceUtils.isLowEndDevice(hostActivity.getApplicationContext()) && !DeviceUtils.isTabletLayout(hostActivity.getApplicationContext())) {
                            try {
                                Drawable dr = ((ImageView) view).getDrawable();
                                Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                                if (bitmap != null) {
                                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bs);
                                    byte[] byteBmp = bs.toByteArray();
                                    if (byteBmp != null && byteBmp.length < 200 * 1024) {
                                        wallpaperIntent.putExtra("bitmapbytes", byteBmp);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }



                        // Started from the activity, so the REQUEST_DETAIL result is delivered to
                        // the host activity.
                        getActivity().startActivityForResult(wallpaperIntent, REQUEST_DETAIL);
                        getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    } else {
                        if (DeviceUtils.isSmallHeap()) {
                            CacheManager.getInstance(hostActivity).clear();
                        }

                        Intent wallpaperIntent = new Intent(hostActivity, WallpaperDetailNormalPagerActivity.class);

                        wallpaperIntent.putExtra("position", 0);
                        wallpaperIntent.putExtra("tag_detail_id", wallpaperItems.get(currentPosition).getId());
                        wallpaperIntent.putExtra("tag_width", wallpaperItems.get(currentPosition).getWidth());
                        wallpaperIntent.putExtra("tag_height", wallpaperItems.get(currentPosition).getHeight());

                        final WallpaperApplication wallpaperApp = (WallpaperApplication) getActivity().getApplication();

                        ArrayList<WallpaperItem2> allItems = new ArrayList<WallpaperItem2>();
                        WallpaperItem2 item1 = wallpaperItems.get(currentPosition);
                        WallpaperItem2 wallpaperItem = new WallpaperItem2();

                        wallpaperItem.setId(item1.getId());
                        wallpaperItem.setWidth(item1.getWidth());
                        wallpaperItem.setHeight(item1.getHeight());
                        wallpaperItem.setSmallUrl(item1.getSmallUrl());
                        wallpaperItem.setMediumThumbnailUrl(item1.getMediumThumbnailUrl());
                        wallpaperItem.setLargeThumbnailUrl(item1.getLargeThumbnailUrl());
                        wallpaperItem.setLarge480ThumbnailUrl(item1.getLarge480ThumbnailUrl());
                        wallpaperItem.setAuthor(item1.getAuthor());
                        wallpaperItem.setCategoryName(item1.getCategoryName());
                        wallpaperItem.setColorName(item1.getColorName());
                        wallpaperItem.setTags(item1.getTags());
                        wallpaperItem.setTagCode(item1.getTagCode());
                        allItems.add(wallpaperItem);

                        wallpaperApp.setWallpaperList(allItems);

                        // pass the grid thumbnail along as a preview
                        if (!DeviceUtils.isLowEndDevice(hostActivity.getApplicationContext()) && !DeviceUtils.isTabletLayout(hostActivity.getApplicationContext())) {
                            try {
                                Drawable dr = ((ImageView) view).getDrawable();
                                Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                                if (bitmap != null) {
                                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bs);
                                    byte[] byteBmp = bs.toByteArray();
                                    if (byteBmp != null && byteBmp.length < 200 * 1024) {
                                        wallpaperIntent.putExtra("bitmapbytes", byteBmp);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        getActivity().startActivity(wallpaperIntent);
                        getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }

                    DeviceUtils.logInfo("solrezo", "wallpaper id : " + wallpaperItems.get(currentPosition).getId() + "__"
                            + wallpaperItems.get(currentPosition).getWidth());
                }
            });

            // darken the thumbnail while it is pressed
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageView view = (ImageView) v;
                    // Before its image is loaded, the view gets no darkening.
                    if (view.getDrawable() == null)
                        return false;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.getDrawable().clearColorFilter();
                        view.invalidate();

                    }

                    // returning true would block the parent's click handling
                    return false;
                }
            });

        }
    }

    /** WallpaperListTask */
    private class WallpaperListTask extends AsyncTask<String, Void, String> {
        /**
         * Runs off the UI thread and reads currentMode, listOffset and pageSize as they are when
         * it runs. It returns a status string that onPostExecute switches on; the parsed items
         * stay in wallpaperParser.
         */
        @Override
        protected String doInBackground(String... strings) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(AppConfig.serverUrl);
            strBuilder.append("getlist.php");
            if (currentMode == newMode) {
                strBuilder.append("?sort=newest").append("&start=" + listOffset)
                        .append("&count=" + pageSize);
                listResponse = HttpUtil.get(strBuilder.toString());
                // This is a substring match, so any body containing "error" counts as a network
                // failure.
                if (listResponse.contains("error")) {
                    return "network_error";
                }

                if (listResponse.contains("network_error")) {
                    return "network_error";
                }
                try {
                    // A decode failure is reported as decode_error and the parser is not called.
                    listResponse = ResponseDecoder.decode(listResponse, app.getCryptKey());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return "decode_error";
                }
                // The parser is shared by all tasks, and onPostExecute reads its getItems for this
                // page.
                boolean success = wallpaperParser.parse(listResponse);
                if (success) {
                    return "result_ok";
                }
                return "JSON_PARSER_ERROR";
            } else {
                // The random request sends rank=onlytop and a count, but no start offset.
                strBuilder.append("?sort=random").append("&rank=onlytop")
                        .append("&count=" + pageSize);
                randomResponse = HttpUtil.get(strBuilder.toString());
                if (randomResponse.contains("error")) {
                    return "network_error";
                }
                if (randomResponse.contains("network_error")) {
                    return "network_error";
                }
                try {
                    randomResponse = ResponseDecoder.decode(randomResponse, app.getCryptKey());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return "decode_error";
                }

                boolean success = wallpaperParser.parse(randomResponse);
                if (success) {
                    return "result_ok";
                }
                return "JSON_PARSER_ERROR";
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Shows the centre spinner unless a scroll-started load or the swipe indicator is already
         * showing. It then fixes columnCount for the device and resizes the cells before the
         * results arrive.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isLoadingBottom
                    && !((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            System.gc();

            if (DeviceUtils.isLowEndDevice(hostActivity.getApplicationContext())) {
                columnCount = 2;
            }
            if (DeviceUtils.isTabletLayout(hostActivity.getApplicationContext())) {
                columnCount = 3;
            }

            // recompute the grid item sizes for the column count
            gridAdapter.initSizes();
        }

        /**
         * Runs on the UI thread after a request that was not cancelled. It hides the dialog and
         * spinner, appends the page on success or rolls back the offset on failure, and then
         * clears isLoadingBottom and the swipe indicator.
         */
        @Override
        protected void onPostExecute(String resultStatus) {

            if (loadingDialog != null && loadingDialog.isShowing() && !hostActivity.isFinishing()) {
                loadingDialog.dismiss();
            }

            progressBar.setVisibility(View.GONE);

            if (resultStatus.equals("result_ok")) {
                // preload the first images of the new page
                if (AppConfig.preloading && !DeviceUtils.isHeapLimited()) {
                    int maxPreloadedItems = 12;
                    for (int i = 0; i < maxPreloadedItems; i++) {
                        if (i >= wallpaperParser.getItems().size()) break;
                        final String downLoadURL = DeviceUtils.pickWallpaperUrl(wallpaperParser.getItems().get(i), deviceType, hostActivity.getApplicationContext());
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        }
                    }
                }
                // A second 12-image preload runs only on low-end devices that are not on the sd
                // tier and do not have a small heap.
                if (AppConfig.preloading2 && !DeviceUtils.isSmallHeap() && !deviceType.equals("sd_device") && DeviceUtils.isLowEndDevice(hostActivity.getApplicationContext())) {
                    int maxPreloadedItems = 12;
                    for (int i = 0; i < maxPreloadedItems; i++) {
                        if (i >= wallpaperParser.getItems().size()) break;
                        final String downLoadURL = DeviceUtils.pickWallpaperUrl(wallpaperParser.getItems().get(i), deviceType, hostActivity.getApplicationContext());
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with((Activity) hostActivity)
                                    .load(downLoadURL).priority(Priority.LOW)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).centerCrop()).dontAnimate()).preload();
                        }
                    }
                }

                if (currentMode == newMode) {
                    wallpaperItems.addAll(wallpaperParser.getItems());

                    // A list of at most 18 items is a fresh first page, so the grid is invalidated
                    // and jumps to the top; larger lists only notify, so the scroll position is
                    // kept.
                    if (wallpaperItems.size() <= 18) {
                        gridAdapter.notifyDataSetInvalidated();
                        gridView.setSelection(0);
                    } else {
                        gridAdapter.notifyDataSetChanged();
                    }

                } else {
                    wallpaperItems.addAll(wallpaperParser.getItems());
                    if (wallpaperItems.size() <= 18) {
                        gridAdapter.notifyDataSetInvalidated();
                        gridView.setSelection(0);
                    } else {
                        gridAdapter.notifyDataSetChanged();
                    }
                }

                // A short page ends paging. For example, 10 items against a pageSize of 24 set
                // reachedEnd; a full page re-arms the end trigger.
                if (wallpaperParser.getItems().size() < pageSize) {
                    reachedEnd = true;
                } else {
                    isLoadingTop = false;
                }

                // Once set, showEmptyState only hides the swipe indicator.
                dataLoaded = true;
            }
            else {
                // A failure re-arms the end trigger. Only network_error shows a toast, worded by
                // current connectivity; decode and parse errors are only logged. The offset goes
                // one page back from the items shown, as load-more adds pageSize first, so the
                // retry asks for the failed page again.
                isLoadingTop = false;
                listOffset = wallpaperItems.size() - pageSize;
                if (resultStatus.equals("network_error")) {
                    if (DeviceUtils.isNetworkAvailable(hostActivity.getApplicationContext())) {
                        DeviceUtils.showCenterLongToast(hostActivity.getApplicationContext(),
                                getString(R.string.fail_load_msg));
                    } else {
                        DeviceUtils.showCenterLongToast(hostActivity.getApplicationContext(),
                                getString(R.string.network_error_msg));
                    }
                }
                DeviceUtils.logInfo("solrezo", "\uc5d0\ub7ec \ubc1c\uc0dd. " + resultStatus);
            }

            // Cleared on every outcome so the prefetch trigger can fire again.
            isLoadingBottom = false;

            hideRefreshIndicator();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Only starts the swipe indicator when the layout is enabled.
     */
    private void showRefreshIndicator() {
        DeviceUtils.logDebug("solrezo", "beginRefresh");
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        if (!swipeRefreshLayout.isEnabled()) {
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Creates the dialog once. requestWindowFeature must come before setContentView, as the
     * platform requires.
     */
    private void createLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(hostActivity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }


    /**
     * Set by a successful page and cleared by reloadFromServer.
     */
    boolean dataLoaded = false; // the list was loaded
    SwipeRefreshLayout swipeLayout;
    boolean loadBlocked = false;
    boolean adsDisabled = false; // set when ads are turned off in the config
    /**
     * Ad placement fields; onActivityCreated overwrites most of them from AppConfig.
     */
    int adStartPosition = 2; // row of the first native ad
    int adOffset = 1;
    int adRepeatInterval = 5; // rows between native ads
    int adPlacement = 2;
    int adViewCount = 1;
    int adSlotCount = 3;
    private LinearLayout adContainer;
    /**
     * Sized from adViewCount when the fragment is constructed. The loops in getView, onPause,
     * onResume and onDestroyView skip null entries.
     */
    NativeExpressAdView[] adViews = new NativeExpressAdView[adViewCount];
    boolean adFailed = false; // an ad failed to load

    /**
     * Keyed by item index; getView adds a marker before it requests each preload.
     */
    private final SparseArray<PreloadMarker> preloadedItems = new SparseArray<PreloadMarker>();

    /** Looks up the favorite state of the items in one grid row. */
    private class ThumbnailCheckTask extends AsyncTask<WallpaperViewHolder, Void, WallpaperViewHolder> {

        /**
         * Index of the row's first item. onPreExecute and onPostExecute act only while
         * holder.position still equals it.
         */
        int position;
        WallpaperViewHolder holder;
        boolean[] loadedFlags = new boolean[3];
        /** A copy of the list made on the UI thread, which may clear the list meanwhile. */
        ArrayList<WallpaperItem2> items = new ArrayList<WallpaperItem2>(wallpaperItems);

        public ThumbnailCheckTask(int pos, WallpaperViewHolder vh) {
            this.position = pos;
            this.holder = vh;
        }

        @Override
        protected WallpaperViewHolder doInBackground(WallpaperViewHolder... args) {
            // getView passes the same holder as the constructor argument, so args[0] and holder
            // are the same object.
            final WallpaperViewHolder currentHolder = args[0];

            if (currentHolder == null) {
                return null;
            }

            final Context mContext = hostActivity.getApplicationContext();

            loadedFlags[0] = false;
            loadedFlags[1] = false;
            loadedFlags[2] = false;
            if (position < items.size()) {
                ImageView storedThumb = currentHolder.getImageView1();
                if (AppUtil.isFavorite(mContext, items.get(position).getId())) {
                    loadedFlags[0] = true;
                }
            }
            if (position + 1 < items.size()) {
                ImageView storedThumb = currentHolder.getImageView2();
                if (AppUtil.isFavorite(mContext, items.get(position + 1).getId())) {
                    loadedFlags[1] = true;
                }
            }
            // Reads columnCount from the worker thread; the third slot is checked only in
            // three-column mode.
            if (columnCount == 3 && position + 2 < items.size()) {
                ImageView storedThumb = currentHolder.getImageView3();
                if (AppUtil.isFavorite(mContext, items.get(position + 2).getId())) {
                    loadedFlags[2] = true;
                }
            }
            return currentHolder;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (holder.position == position) {
                holder.getBadge1().setVisibility(View.GONE);
                holder.getBadge2().setVisibility(View.GONE);
                holder.getBadge3().setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(WallpaperViewHolder result) {
            super.onPostExecute(result);
            if (holder.position == position) {
                if (loadedFlags[0]) {
                    holder.getBadge1().setVisibility(View.VISIBLE);
                } else {
                    holder.getBadge1().setVisibility(View.GONE);
                }
                if (loadedFlags[1]) {
                    holder.getBadge2().setVisibility(View.VISIBLE);
                } else {
                    holder.getBadge2().setVisibility(View.GONE);
                }
                if (loadedFlags[2]) {
                    holder.getBadge3().setVisibility(View.VISIBLE);
                } else {
                    holder.getBadge3().setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /** Marks an item whose image was already preloaded. */
    private class PreloadMarker {

    }

    /**
     * Reloads the newest or random tab from the start.
     */
    private void loadTab(int mode) {

        if (DeviceUtils.isNetworkAvailable(hostActivity.getApplicationContext())) {
            updateTabStyles(mode);

            // Resets the paging state before the request, so the new task asks for the first page.
            gridView.setSelection(0);
            listOffset = 0;
            pageSize = initialPageSize;
            isLoadingTop = false;
            reachedEnd = false;
            isLoadingBottom = false;
            wallpaperItems.clear();

            onBeforeReload();

            // Same cancel-and-recreate step as startListTask; the cancelled task's page is not
            // appended.
            if (listTask != null) {
                listTask.cancel(true);
                listTask = null;
            }
            listTask = new WallpaperListTask();
            listTask.execute();
        } else {
            hideRefreshIndicator();
            DeviceUtils.showCenterLongToast(hostActivity.getApplicationContext(),
                    getString(R.string.network_error_msg));
        }
    }

    /**
     * smoothScrollBy(0, 0) stops any fling in progress.
     */
    @Override
    public void showLoading() {
        GridView gridViewContainer = (GridView) getView().findViewById(R.id.TabGridView);
        gridViewContainer.smoothScrollBy(0, 0);
    }

    /**
     * Posts the redraw, so it can be called from any thread.
     */
    @Override
    public void hideLoading() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the current tab only when the view exists, nothing is loaded yet, and neither the
     * spinner nor the swipe indicator shows a load in progress.
     */
    @Override
    public void showEmptyState() {
        DeviceUtils.logDebug("solrezo", "reload");
        if (getView() == null) {
            DeviceUtils.logDebug("solrezo", "getView is null");
            return;
        }

        if (dataLoaded) {
            // already loaded: just stop the refresh indicator
            hideRefreshIndicator();
            return;
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        boolean swLoading = ((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing();
        if (swLoading) {
            return;
        }

        loadTab(currentMode);
    }

    public void exitApp() {
        DeviceUtils.notifyWallpaperApp(hostActivity, true);
    }

    /**
     * Both hooks have empty bodies whatever adsDisabled is.
     */
    public void onLoadStateChanged(boolean loading) {
        if (adsDisabled) {
        }
    }

    public void onBeforeReload() {
        if (adsDisabled) {
        }
    }

    /**
     * The item index is turned into a row: item 25 with 2 columns scrolls to
     * row 12. The scroll is posted so it runs after layout.
     */
    @Override
    public void scrollToItem(int position) {
        final GridView gridView = (GridView) getView().findViewById(R.id.TabGridView);
        gridView.smoothScrollBy(0, 0);

        final int row = position / columnCount;
        gridView.post(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.scrollGridTo(gridView, row);
            }
        });
    }

    /**
     * Colors the indicator and routes a pull-down to onSwipeRefresh.
     */
    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary));

        swipeLayout = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    /**
     * Stops the swipe indicator; called after every finished request and when loadTab finds no
     * network.
     */
    private void hideRefreshIndicator() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Detaches and then destroys the ad views, cancels the running task so its onPostExecute does
     * not touch dead views, dismisses the dialog and clears the image cache before calling super.
     */
    @Override
    public void onDestroyView() {
        if (pendingItems != null) {
            pendingItems.clear();
        }

        int count = 0;
        for (count = 0; count < adViews.length; count++) {
            if (adViews[count] != null && (ViewGroup) adViews[count].getParent() != null) {
                ((ViewGroup) adViews[count].getParent()).removeView(adViews[count]);
            }
        }

        for (count = 0; count < adViews.length; count++) {
            if (adViews[count] != null) {
                adViews[count].destroy();
            }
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

        CacheManager.getInstance((Context) hostActivity).clear();

        System.gc();

        super.onDestroyView();
    }

    /**
     * Pauses ad views with the fragment.
     */
    @Override
    public void onPause() {
        for (int i = 0; i < adViews.length; i++) {
            if (adViews[i] != null) {
                adViews[i].pause();
            }
        }
        super.onPause();
    }

    /**
     * Resumes ad views and rebinds the grid; rebinding reruns the favorite lookups, so badges
     * follow changes made while paused.
     */
    @Override
    public void onResume() {
        for (int i = 0; i < adViews.length; i++) {
            if (adViews[i] != null) {
                adViews[i].resume();
            }
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();

        }

        super.onResume();

    }


    /**
     * Inflates the layout that initViews, refresh and setupSwipeRefresh look views up in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_new4, parent, false);
    }

}
