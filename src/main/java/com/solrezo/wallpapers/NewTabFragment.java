/*
 * Shows wallpapers in a paged grid with a newest tab and a random tab, fetching each page on a
 * WallpaperListTask and appending it to the wallpapers list that WallpaperGridAdapter reads on
 * every call. Loads start from scroll triggers, pull-to-refresh, tab taps, the sort dialog and
 * showEmptyState, each going through startListTask or switchTab, which cancel any running task
 * before starting a new one. The paging fields startOffset, pageSize, isLoading, isLoadingMore and
 * isLastPage are shared by the scroll listener, the task's request and result handling, and the
 * resets in switchTab, the sort dialog and setWallpaperList. Each row loads its thumbnail through
 * Glide and sets its favourite badge through a ThumbnailLoadTask, and a tap copies the list into
 * the application object before opening the detail pager. onViewCreated must run before the rest,
 * since it sets the activity, device tier, views and first task they use.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

/**
 * Implements WallpaperListView so the host can ask it to reload, scroll, report load state and
 * hand it a replacement list; most of those calls read getView(), so they apply only while the
 * view exists.
 */
public class NewTabFragment extends Fragment implements WallpaperListView {

    /**
     * Sized from the tab_on and tab_off dimensions, both with weight 1; updateTabButtons swaps
     * them between the two tab buttons to mark the active one.
     */
    private LinearLayout.LayoutParams onLp;
    private LinearLayout.LayoutParams offLp;
    private View tabLayout;

    private TextView activeNew1;
    private ImageView activeNew2;
    private ImageView activePop;
    private ImageView activeCate;
    private ImageView activeFavor;

    private ImageView newFrameIcon;
    private ImageView popFrameIcon;
    private ImageView cateFrameIcon;
    private ImageView favorFrameIcon;

    /**
     * currentTab holds one of these two indexes; the list task reads it when it builds its
     * request, so it must be set before a task starts.
     */
    final int NEW_TAB_INDEX = 0;
    final int RANDOM_TAB_INDEX = 1;
    int currentTab = NEW_TAB_INDEX;
    LinearLayout adLayout;

    final String defaultFilter = "all";
    String deviceType;
    ProgressBar progressBar;
    /**
     * Paging state. isLoading closes the end-of-list trigger until a page succeeds without being
     * the last, or a failure or reset clears it; isLoadingMore marks a scroll-started request as
     * running; isLastPage stops every scroll-triggered load.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private boolean isLoadingMore = false;
    /**
     * startOffset is the start index sent with the next newest-tab request and pageSize its count;
     * from 0 with 18, the first load-more asks for start 18, then 42 after a 24-item page.
     */
    private int startOffset = 0;
    private int pageSize = 18;
    private final int InitPageSize = 18;
    private final String sort = defaultFilter;
    private final String category = "903";

    /**
     * Hold the last response for each tab, raw at first and then replaced by the decoded text that
     * the parser reads.
     */
    private String newListJson;
    private String randomListJson;

    /**
     * Shared by every WallpaperListTask; onPostExecute reads the page that the same task's
     * doInBackground parsed into it.
     */
    WallpaperListParser wallpaperParser;

    private WallpaperListTask listTask;

    /**
     * Appended to only in WallpaperListTask.onPostExecute on the UI thread. It is cleared by tab
     * switches and the sort dialog, and replaced by setWallpaperList.
     */
    private ArrayList<WallpaperItem2> wallpapers;

    private GridView GridView;
    private Activity activity;
    private Fragment thisFragment;

    /**
     * Passed to the activity's startActivityForResult when the detail pager receives the whole
     * list.
     */
    private static final int DETAIL_REQUEST_CODE = 2100;

    WallpaperApplication mApp;

    Button newTabBtn;
    Button randomTabBtn;
    final int NEW_MODE = 0;
    final int RANDOM_MODE = 1;

    private WallpaperGridAdapter mImageAdapter;

    Button sortBtn;
    /**
     * Index of the chosen sort dialog entry; it starts at 0, the index of the dialog's only entry.
     */
    private int selectedSortIndex = 0;

    Dialog loadingDialog;
    private boolean firstLoad = true;
    /**
     * Set true after a page loads and cleared by reloadOnUiThread; showEmptyState uses it to avoid
     * reloading a grid that already has data, and isLoaded reports it.
     */
    boolean hasLoadedData = false;

    private ImageView titleImage;

    private void startRefreshSpinner() {
        DeviceUtils.logDebug("AppLog", "beginRefresh");
        SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
        if (srl.isEnabled()==false) {
            return;
        }
        srl.setRefreshing(true);
    }

    /**
     * Builds the loading dialog once per view; onDestroyView dismisses it and sets it to null, so
     * the next view builds a fresh one.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);

            loadingDialog.setCancelable(true); // dismiss by back key
            loadingDialog.setCanceledOnTouchOutside(false); // no dismiss by outside touch

            // requestWindowFeature must come before setContentView, as Android rejects window
            // features once content is added; dropping the title leaves only the loading layout.
            loadingDialog.requestWindowFeature((Window.FEATURE_NO_TITLE));
            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    SwipeRefreshLayout swipeRefresh = null;
    boolean pullDisabled = false;

    /**
     * Stores the layout in swipeRefresh for getRefreshLayout and routes a pull through
     * refreshInBackground, whose reload is skipped while the progress bar shows a load under way.
     */
    private void setupSwipeRefresh(){
        SwipeRefreshLayout srl =  getView().findViewById(R.id.swiperefresh);
        srl.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary));

        swipeRefresh = srl;

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshInBackground();
            }
        });
    }

    /**
     * Offers a single category entry. Offline, picking it only shows the network toast; online,
     * picking the index already chosen returns at once, and any other index resets paging as
     * switchTab does before starting a new list task.
     */
    private void showSortDialog() {
        String[] list = new String[1];
        list[0] = getString(R.string.normal_wallpaper);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.kind));
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    if (selectedSortIndex == which) {
                        return;
                    }
                    if (which == 0) {
                        selectedSortIndex = 0;
                    }
                    // Jumps to the top first, since the list is cleared below and the new task
                    // refills it from offset 0.
                    GridView.setSelection(0);
                    startOffset = 0;
                    pageSize = InitPageSize;
                    isLoading = false;
                    isLastPage = false;
                    isLoadingMore = false;
                    wallpapers.clear();
                    startListTask();
                } else {
                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                }
            }
        });
        builder.show();
    }

    /**
     * Calls setRefreshing(false) only while the spinner shows, so it can be called after every
     * load, success or failure.
     */
    private void stopRefreshSpinner() {
        SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    /**
     * Creates the parser, the first list task (executed later in onViewCreated) and the empty list
     * before the adapter, whose getCount reads that list.
     */
    private void initViews() {
        adLayout = getView().findViewById(R.id.adLayout);
        progressBar = getView().findViewById(R.id.loadingProgress);
        // Both states keep weight 1, so the two buttons still share the row while their sizes
        // differ.
        onLp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_on_width), (int) getResources().getDimension(R.dimen.tab_on_height), 1);
        offLp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_off_width), (int) getResources().getDimension(R.dimen.tab_off_height), 1);
        newTabBtn = (Button) getView().findViewById(R.id.newTab);
        randomTabBtn = (Button) getView().findViewById(R.id.randomTab);

        wallpaperParser = new WallpaperListParser();
        listTask = new WallpaperListTask();
        wallpapers = new ArrayList<>();

        GridView = (GridView) getView().findViewById(R.id.TabGridView);
        mImageAdapter = new WallpaperGridAdapter(R.layout.row_grid);
        GridView.setAdapter(mImageAdapter);

        titleImage = getView().findViewById(R.id.mainTitleImg);
        // Title art follows the device language: the Korean image for Korean, the English one for
        // any other language.
        if (DeviceUtils.isKoreanLanguage(mApp)) {
            titleImage.setBackgroundResource(R.drawable.title);
        } else {
            titleImage.setBackgroundResource(R.drawable.title_eng);
        }

        sortBtn = getView().findViewById(R.id.popularSort);
        sortBtn.setVisibility(View.VISIBLE);

        sortBtn.setVisibility(View.GONE);

        setupSwipeRefresh();
    }

    /**
     * Called from the pull-to-refresh thread and from getView. A visible progress bar means a load
     * is under way, so the call returns; otherwise it clears hasLoadedData and posts switchTab to
     * the UI thread, where views may be touched.
     */
    private void reloadOnUiThread() {
        DeviceUtils.logDebug("AppLog", "refresh");

        if (progressBar.getVisibility()==View.VISIBLE) {
            return;
        }

        hasLoadedData = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchTab(currentTab);
            }
        });
    }

    private void setupClickListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.newTab:
                        // Tapping the active newest tab scrolls to the top instead of reloading;
                        // the random tab reloads on every tap, active or not, so each tap brings a
                        // fresh random batch.
                        if (currentTab == NEW_TAB_INDEX) {
                            scrollToTop();
                        } else {
                            DeviceUtils.logInfo("AppLog", "newMenu");
                            currentTab = NEW_TAB_INDEX;
                            switchTab(currentTab);
                        }
                        break;
                    case R.id.randomTab:
                        if (currentTab == NEW_TAB_INDEX) {
                            DeviceUtils.logInfo("AppLog", "randomTab");
                            currentTab = RANDOM_TAB_INDEX;
                            switchTab(currentTab);
                        } else {
                            DeviceUtils.logInfo("AppLog", "randomTab");
                            currentTab = RANDOM_TAB_INDEX;
                            switchTab(currentTab);
                        }
                        break;
                }
            }
        };

        newTabBtn.setOnClickListener(onClickListener);
        randomTabBtn.setOnClickListener(onClickListener);

        // Loads the next page once the grid scrolls near its end.
        GridView.setOnScrollListener(new AbsListView.OnScrollListener(){

            // Runs on each scroll step, so both triggers guard against a second request: isLoading
            // for the end-of-list check and isLoadingMore for the near-end check.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (currentTab == NEW_TAB_INDEX) {
                    if (isLastPage == false) {
                        // End-of-list trigger: fires when the last item is visible and the list is
                        // not empty. If a near-end request is already running, it only shows the
                        // progress bar (unless the swipe spinner shows) and returns, leaving
                        // isLoading set until that request ends.
                        if (!(firstVisibleItem < totalItemCount - visibleItemCount || totalItemCount == 0) && isLoading==false) {
                            isLoading = true;
                            if (isLoadingMore) {
                                SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
                                if (srl.isRefreshing()==false) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                            isLoadingMore = true;
                            // Adds the size of the page just requested before choosing the next
                            // size, so the offset always moves past the items already asked for.
                            startOffset += pageSize;
                            // The sd and hd tiers use 18 items a page and other tiers 24; a
                            // low-end device gets 24 whatever its tier.
                            if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                pageSize = InitPageSize;
                            } else {
                                pageSize = 24;
                            }
                            if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                                pageSize = 24;
                            }
                            startListTask();
                        }
                        // Near-end trigger: starts the next page while the first visible item is
                        // within 12 of the last screenful, or within 24 once the grid holds 100 or
                        // more. With 120 items and 12 visible it fires from position 84.
                        if ( (firstVisibleItem  >= totalItemCount - visibleItemCount - 12) || ( totalItemCount >= 100 && firstVisibleItem >= totalItemCount - visibleItemCount - 24) ) {
                            if (totalItemCount == 0 || isLoadingMore ) {
                            } else {
                                isLoadingMore  = true;
                                startOffset += pageSize;
                                if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                    pageSize = InitPageSize;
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
                } else {
                    // Random tab: the same two triggers, without the wider window for 100 or more
                    // items.
                    if (isLastPage == false) {
                        if (firstVisibleItem < totalItemCount - visibleItemCount || totalItemCount == 0 || isLoading) {
                        } else {
                            isLoading = true;
                            if (isLoadingMore) {
                                SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
                                if (srl.isRefreshing()==false) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                            // The random request sends no start parameter, so each trigger appends
                            // another random batch of pageSize items while the offset stays at 0.
                            startOffset = 0;
                            if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                pageSize = InitPageSize;
                            } else {
                                pageSize = 24;
                            }
                            if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                                pageSize = 24;
                            }
                            startListTask();
                        }
                        if ( (firstVisibleItem  >= totalItemCount - visibleItemCount - 12)) {
                            if (totalItemCount == 0 || isLoadingMore) {
                            } else {
                                isLoadingMore  = true;
                                startOffset = 0;
                                if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                    pageSize = InitPageSize;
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
                }
            }
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });

        // Two paths. Without the detail pager, or without blur support, the detail screen gets
        // only the tapped item at position 0; otherwise it gets a copy of the whole list, the
        // tapped position and, unless the last page is loaded, a more flag with the sort query so
        // it can fetch further pages.
        GridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (AppConfig.enableDetailPager == 0 || !DeviceUtils.supportsBlur(activity)) {
                    // On small-heap devices the image cache is cleared before the detail screen
                    // opens.
                    if (DeviceUtils.isSmallHeap()) {
                        CacheManager.getInstance(activity).clear();
                    }
                    Intent i = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                    i.putExtra("position", 0);
                    i.putExtra("tag_detail_id", wallpapers.get(position).getId());
                    i.putExtra("tag_width", wallpapers.get(position).getWidth());
                    i.putExtra("tag_height", wallpapers.get(position).getHeight());

                    WallpaperApplication app = (WallpaperApplication) getActivity().getApplication();
                    // The detail screen reads its list from the application object; this is a
                    // separate ArrayList of new items, so clearing or appending to wallpapers
                    // later leaves it as it was.
                    ArrayList<WallpaperItem2> sharedList = new ArrayList<WallpaperItem2>();
                    WallpaperItem2 item = wallpapers.get(position);
                    WallpaperItem2 newItem = new WallpaperItem2();
                    newItem.setId(item.getId());
                    newItem.setWidth(item.getWidth());
                    newItem.setHeight(item.getHeight());
                    newItem.setThumbnailUrl(item.getThumbnailUrl());
                    newItem.setSdUrl(item.getSdUrl());
                    newItem.setHdUrl(item.getHdUrl());
                    newItem.setQhdUrl(item.getQhdUrl());

                    newItem.setCategoryId(item.getCategoryId());
                    newItem.setTags(item.getTags());
                    newItem.setDownloadCount(item.getDownloadCount());

                    newItem.setLikeCount(item.getLikeCount());
                    newItem.setRegDate(item.getRegDate());

                    sharedList.add(newItem);
                    app.setWallpaperList(sharedList);

                    // On phones that are not low-end, the row's thumbnail goes along as a preview:
                    // JPEG at quality 85, attached only if under 200 * 1024 = 204,800 bytes so the
                    // Intent extras stay small. Any failure, such as a drawable that is not a
                    // BitmapDrawable, is swallowed and the screen opens without it.
                    if (!DeviceUtils.isLowEndDevice(activity.getApplicationContext()) && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                        try {
                            ImageView imgRow = (ImageView) v.findViewById(R.id.rowImage);
                            Bitmap bm = ((BitmapDrawable) imgRow.getDrawable()).getBitmap();
                            if (bm != null) {
                                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                bm.compress(Bitmap.CompressFormat.JPEG, 85, bs);
                                byte[] temp = bs.toByteArray();
                                if (temp != null) {
                                    if (temp.length < 200 * 1024) {
                                        i.putExtra("bitmapbytes", temp);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                } else {
                    if (DeviceUtils.isSmallHeap()) {
                        CacheManager.getInstance(activity).clear();
                    }
                    Intent i = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                    i.putExtra("position", position);
                    // With pages left, the detail screen gets more=1 and the sort query,
                    // ?sort=newest or ?sort=random, matching the current tab.
                    if (!isLastPage) {
                        i.putExtra("more", 1);
                        StringBuilder searchUrl = new StringBuilder();
                        if (currentTab == NEW_TAB_INDEX) {
                            searchUrl.append("?sort=newest");
                        } else {
                            searchUrl.append("?sort=random");
                        }
                        i.putExtra("searchPreURL", searchUrl.toString());
                    }
                    i.putExtra("tag_detail_id", wallpapers.get(position).getId());
                    i.putExtra("tag_width", wallpapers.get(position).getWidth());
                    i.putExtra("tag_height", wallpapers.get(position).getHeight());

                    WallpaperApplication app = (WallpaperApplication) getActivity().getApplication();
                    ArrayList<WallpaperItem2> sharedList = new ArrayList<WallpaperItem2>();
                    for (int i1 = 0; i1 < wallpapers.size(); i1++) {
                        WallpaperItem2 item = wallpapers.get(i1);
                        WallpaperItem2 newItem = new WallpaperItem2();
                        newItem.setId(item.getId());
                        newItem.setWidth(item.getWidth());
                        newItem.setHeight(item.getHeight());
                        newItem.setThumbnailUrl(item.getThumbnailUrl());
                        newItem.setSmallUrl(item.getSmallUrl());
                        newItem.setSmallSdUrl(item.getSmallSdUrl());
                        newItem.setSdUrl(item.getSdUrl());
                        newItem.setHdUrl(item.getHdUrl());
                        newItem.setQhdUrl(item.getQhdUrl());

                        newItem.setCategoryId(item.getCategoryId());
                        newItem.setTags(item.getTags());
                        newItem.setDownloadCount(item.getDownloadCount());

                        newItem.setLikeCount(item.getLikeCount());
                        newItem.setRegDate(item.getRegDate());

                        sharedList.add(newItem);
                    }
                    app.setWallpaperList(sharedList);

                    if (!DeviceUtils.isLowEndDevice(activity.getApplicationContext()) && !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                        try {
                            ImageView imgRow = v.findViewById(R.id.rowImage);
                            Bitmap bm = ((BitmapDrawable) imgRow.getDrawable()).getBitmap();
                            if (bm != null) {
                                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                bm.compress(Bitmap.CompressFormat.JPEG, 85, bs);
                                byte[] temp = bs.toByteArray();
                                if (temp != null) {
                                    if (temp.length < 200 * 1024) {
                                        i.putExtra("bitmapbytes", temp);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Started through the activity, so the result for DETAIL_REQUEST_CODE arrives
                    // in the activity's onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(i, DETAIL_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                }

                DeviceUtils.logInfo("AppLog", "wallpaper id : " + wallpapers.get(position).getId() + "__" + wallpapers.get(position).getWidth());

            }
        });

        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
    }

    /**
     * An AsyncTask instance runs only once, so each load needs a new task. The old one is
     * cancelled with interruption first; a cancelled task reports to onCancelled instead of
     * onPostExecute, so its page is never appended.
     */
    private void startListTask() {
        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }
        listTask = new WallpaperListTask();
        listTask.execute();
    }

    /**
     * Returns true when it shows a dialog. Korean country or language users who have not seen the
     * rate dialog get it first. Otherwise, with prompts enabled and a launch count that is a
     * multiple of 3, a count of 0 returns false, 3 and 6 show the prompt, and 9 or more reset the
     * count, then show it only if the count read back is above 1.
     */
    private boolean maybeShowAd() {

        if (DeviceUtils.isKoreaCountry(getActivity().getApplicationContext()) || DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext()))  {
            if (AdManager.isRateShown(getActivity().getApplicationContext())==false) {
                AdManager.showRateDialog(activity);
                return true;
            }
        }
        if (AdManager.isPromptDisabled(getActivity().getApplicationContext()) == false) {
            if ((AdManager.getLaunchCount(getActivity().getApplicationContext()) % 3 == 0)) {
                if (AdManager.getLaunchCount(getActivity().getApplicationContext()) >= 7) {
                    AdManager.resetLaunchCount(getActivity().getApplicationContext());
                }
                if (AdManager.getLaunchCount(getActivity().getApplicationContext()) <= 1) {
                    return false;
                }
                AdManager.showPrompt(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Pull-to-refresh lands here; reloadOnUiThread then posts the reload itself back to the UI
     * thread.
     */
    private void refreshInBackground() {
        Thread th = new Thread(new Runnable() {
            public void run() {
                reloadOnUiThread();
            }
        });
        th.start();
    }

    public void exitApp() {
        DeviceUtils.notifyWallpaperApp(activity, true);
    }

    /**
     * Tears down what belongs to this view before super.onDestroyView: the running list task, the
     * dialog, the progress bar and spinner, then the image cache.
     */
    @Override
    public void onDestroyView() {

        if( pendingItems != null ) {
            pendingItems.clear();
        }

        // Cancelling keeps a late page from reaching onPostExecute, which would touch views this
        // fragment is losing.
        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        progressBar.setVisibility(View.GONE);

        // Checked before touching the SwipeRefreshLayout, since getView() may be null by this time.
        if (getView()!=null) {
            SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
            srl.setRefreshing(false);
        }

        // The image cache is cleared and a collection requested as the grid and its thumbnails go
        // away.
        CacheManager.getInstance(activity).clear();
        System.gc();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Redrawing the rows reruns getView, which starts a ThumbnailLoadTask per visible row and
        // so picks up favourites changed while the fragment was paused.
        if (mImageAdapter != null) {
            mImageAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Swaps layout params, background selectors and text colours, giving the active tab the tab_on
     * size and the lighter text.
     */
    private void updateTabButtons(int tab) {
        if (tab == NEW_TAB_INDEX) {
            newTabBtn.setLayoutParams(onLp);
            newTabBtn.setBackgroundResource(R.drawable.tab_blank_on_selector);
            newTabBtn.setTextColor(0xFFcccccc);
            randomTabBtn.setLayoutParams(offLp);
            randomTabBtn.setBackgroundResource(R.drawable.tab_blank_off_selector);
            randomTabBtn.setTextColor(0xFF666666);
        } else if (tab == RANDOM_TAB_INDEX) {
            newTabBtn.setLayoutParams(offLp);
            newTabBtn.setBackgroundResource(R.drawable.tab_blank_off_selector);
            newTabBtn.setTextColor(0xFF666666);
            randomTabBtn.setLayoutParams(onLp);
            randomTabBtn.setBackgroundResource(R.drawable.tab_blank_on_selector);
            randomTabBtn.setTextColor(0xFFcccccc);
        }
    }

    /**
     * Reset path shared by tab taps, reloads and showEmptyState. Online, it restyles the tabs,
     * clears the list and paging state and starts a new task from offset 0 with 18 items; offline,
     * it stops the spinner and shows the network toast, leaving the list as it was.
     */
    private void switchTab(int tab) {
        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            updateTabButtons(tab);
            GridView.setSelection(0);
            startOffset = 0;
            pageSize = InitPageSize;
            isLoading = false;
            isLastPage = false;
            isLoadingMore = false;
            // Cleared before the new task starts, so its page is appended to an empty list and
            // takes the first-page path in onPostExecute.
            wallpapers.clear();
            if (listTask != null) {
                listTask.cancel(true);
                listTask = null;
            }

            listTask = new WallpaperListTask();
            listTask.execute();

        } else {
            stopRefreshSpinner();
            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
        }
    }

    @Override
    public void showLoading() {
        // smoothScrollBy(0, 0) stops any fling in progress.
        GridView grid = getView().findViewById(R.id.TabGridView);
        grid.smoothScrollBy(0, 0);
    }

    @Override
    public void hideLoading() {
        // Posted to the UI thread, so a caller on any thread can have the grid redrawn.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads only when the view exists, no page has loaded yet and neither the progress bar nor
     * the spinner shows a load; with data already loaded it just stops the spinner.
     */
    @Override
    public void showEmptyState() {
        DeviceUtils.logDebug("AppLog", "reload");

        if (getView()==null) {
            DeviceUtils.logDebug("AppLog", "getView is null");
            return;
        }

        if(hasLoadedData) {
            stopRefreshSpinner();
            return;
        }

        if (progressBar.getVisibility()==View.VISIBLE) {
            return;
        }

        SwipeRefreshLayout srl =  getView().findViewById(R.id.swiperefresh);
        if (srl.isRefreshing()) {
            return;
        }

        switchTab(currentTab);
    }
    @Override
    public boolean isLoaded() {
        return hasLoadedData;
    }
    @Override
    public boolean isRefreshing() {
        return !pullDisabled;
    }

    Button newbtn, populars, categorys, favbtn;

    /**
     * Looks up the bottom tab bar, picks Korean or English art for it and shows the newest tab's
     * active indicators. clearSelection attaches listeners to the buttons found here, so this must
     * run first, as onViewCreated does.
     */
    @Override
    public void refresh() {
        tabLayout = getView().findViewById(R.id.tabLayout);
        newbtn = (Button) tabLayout.findViewById(R.id.tab_new);
        populars = (Button) tabLayout.findViewById(R.id.tab_popular);
        categorys = (Button) tabLayout.findViewById(R.id.tab_category);
        favbtn = (Button) tabLayout.findViewById(R.id.tab_favorite);

        activeNew1 = (TextView) tabLayout.findViewById(R.id.active_text_new);
        activeNew2 = (ImageView) tabLayout.findViewById(R.id.active_new);
        activePop = (ImageView) tabLayout.findViewById(R.id.active_popular);
        activeCate = (ImageView) tabLayout.findViewById(R.id.active_category);
        activeFavor = (ImageView) tabLayout.findViewById(R.id.active_favorite);

        newFrameIcon = (ImageView) tabLayout.findViewById(R.id.icon_new);
        popFrameIcon = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        cateFrameIcon = (ImageView) tabLayout.findViewById(R.id.icon_category);
        favorFrameIcon = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        if (DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            activeNew2.setBackgroundResource(R.drawable.new_over);
            activePop.setBackgroundResource(R.drawable.popular_over);
            activeCate.setBackgroundResource(R.drawable.category_over);
            activeFavor.setBackgroundResource(R.drawable.favorite_over);
            newFrameIcon.setBackgroundResource(R.drawable.new_icon);
            popFrameIcon.setBackgroundResource(R.drawable.popular_icon);
            cateFrameIcon.setBackgroundResource(R.drawable.category_icon);
            favorFrameIcon.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            activeNew2.setBackgroundResource(R.drawable.new_eng_over);
            activePop.setBackgroundResource(R.drawable.popular_eng_over);
            activeCate.setBackgroundResource(R.drawable.category_eng_over);
            activeFavor.setBackgroundResource(R.drawable.favorite_eng_over);
            newFrameIcon.setBackgroundResource(R.drawable.new_eng_icon);
            popFrameIcon.setBackgroundResource(R.drawable.popular_eng_icon);
            cateFrameIcon.setBackgroundResource(R.drawable.category_eng_icon);
            favorFrameIcon.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        activeNew1.setVisibility(View.VISIBLE);
        activeNew2.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the tapped tab's active art and hides the newest tab's.
     */
    private void showActiveIcon(ImageView imageActive, ImageView imageDeactive) {
        imageActive.setVisibility(View.VISIBLE);
        imageDeactive.setVisibility(View.GONE);
    }

    /**
     * Category, favourite and popular taps each swap the active art and pass their fragment class
     * to openTabClass; the newest button falls to the default case and changes nothing.
     */
    @Override
    public void clearSelection() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.tab_category:
                        showActiveIcon(activeCate,activeNew2);
                        openTabClass(CategoryTabFragment.class);
                        break;

                    case R.id.tab_favorite:
                        showActiveIcon(activeFavor,activeNew2);
                        openTabClass(FavoriteTabFragment.class);
                        break;

                    case R.id.tab_popular:
                        showActiveIcon(activePop,activeNew2);
                        openTabClass(PopularFragment.class);
                        break;

                    default:
                        break;
                }

            }
        };
        newbtn.setOnClickListener(clickListener);
        populars.setOnClickListener(clickListener);
        categorys.setOnClickListener(clickListener);
        favbtn.setOnClickListener(clickListener);
    }

    private void openTabClass(Class clazz){
        // Intentionally does nothing.
    }

    @Override
    public void scrollToTop() {
        GridView grid = getView().findViewById(R.id.TabGridView);
        grid.smoothScrollBy(0, 0);
        if( grid.getFirstVisiblePosition() > 40 ) {
            grid.setSelection(0);
        } else {
            grid.smoothScrollToPosition(0);
        }
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keyed by grid position, it marks positions already passed to the prefetch loop in getView so
     * later calls skip them; PreloadMarker serves only as the non-null value.
     */
    private final SparseArray<PreloadMarker> preloadedItems = new SparseArray<PreloadMarker>();

    private class PreloadMarker {
    }

    /**
     * Decides one row's favourite badge. The favourite lookup runs in the background, and
     * onPreExecute and onPostExecute touch the badge only while the holder still shows this task's
     * position, since a recycled row may show another item by then. Being static with a weak
     * reference, a pending task does not keep the fragment reachable.
     */
    private static class ThumbnailLoadTask extends AsyncTask<WallpaperViewHolder2, Void, WallpaperViewHolder2> {
        private WeakReference<NewTabFragment> ownerRef;
        int position;
        WallpaperViewHolder2 holder;
        /**
         * Written by doInBackground and read by onPostExecute; AsyncTask makes the background
         * write visible to onPostExecute.
         */
        boolean[] foundFlag = new boolean[1];
        /** A copy of the list made on the UI thread, which may clear the list meanwhile. */
        ArrayList<WallpaperItem2> items;

        public ThumbnailLoadTask(NewTabFragment owner, int pos, WallpaperViewHolder2 holder) {
            this.ownerRef = new WeakReference<NewTabFragment>(owner);
            this.position = pos;
            this.holder = holder;
            this.items = new ArrayList<WallpaperItem2>(owner.wallpapers);
        }

        @Override
        protected WallpaperViewHolder2 doInBackground(WallpaperViewHolder2 ...params) {
            NewTabFragment owner = ownerRef.get();
            if (owner == null) {
                return null;
            }
            WallpaperViewHolder2 loader = params[0];
            if (loader == null) {
                return null;
            }

            Context context = owner.activity.getApplicationContext();
            foundFlag[0] = false;
            // An empty copy or a position past its end leaves the flag false, so the badge stays
            // hidden.
            if (items.size() == 0 || position >= items.size()) {
            } else {
                int task_position = this.position;
                loader.getImageView();
                if( AppUtil.isFavorite(context, items.get(task_position).getId()) ) {
                    foundFlag[0] = true;
                }
            }

            return loader;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NewTabFragment owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            if (holder.position == this.position) {
                holder.getBadgeView().setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(WallpaperViewHolder2 loader) {
            super.onPostExecute(loader);

            NewTabFragment owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            if (holder.position == this.position) {
                if (foundFlag[0] == true) {
                    holder.getBadgeView().setVisibility(View.VISIBLE);
                } else {
                    holder.getBadgeView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the wallpapers field directly on each call, so appending to or replacing that list is
     * seen after the next notify.
     */
    class WallpaperGridAdapter extends BaseAdapter {

        private WallpaperViewHolder2 holder;
        private int itemLayout;
        private LayoutInflater mInflater;

        public WallpaperGridAdapter(int layout) {
            super();
            itemLayout = layout;
            mInflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            if (wallpapers != null) {
                return wallpapers.size();
            } else {
                return 0;
            }
        }

        public String getItem(int index) {
            return null;
        }

        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            int thepos = position;
            if (position != 0) {
                thepos = position;
            } else {
                thepos = 0;
            }

            // New rows get a fixed height from gridHeight, or gridHeightQHD on the qhd tier, and
            // keep their holder as the tag for reuse.
            if (v == null) {
                v = mInflater.inflate(itemLayout, parent, false);
                holder = new WallpaperViewHolder2(v);
                v.setTag(holder);
                v.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.gridHeight)));

                if (deviceType.equals("qhd_device")) {
                    v.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.gridHeightQHD)));
                }

                holder.imageView = v.findViewById(R.id.rowImage);
            } else {
                holder = (WallpaperViewHolder2) v.getTag();
            }
            // ThumbnailLoadTask compares against this value to ignore a result meant for an
            // earlier use of the row.
            holder.position = thepos;

            if(wallpapers==null || wallpapers.size() == 0) {
                DeviceUtils.logDebug("AppLog", "error - wallPaperDataList size 0");
                reloadOnUiThread();
                return v;
            }

            if(wallpapers.size() <= thepos) {
                DeviceUtils.logDebug("AppLog", "error - wallPaperDataList size err");
                reloadOnUiThread();
                return v;
            }

            // getView runs on the UI thread, where runOnUiThread runs the code at once, so the
            // shared holder field still refers to this row's holder inside it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currentpos = holder.position;
                    try {
                        ThumbnailLoadTask thumbTask = new ThumbnailLoadTask((NewTabFragment)thisFragment, currentpos, holder);
                        thumbTask.execute(holder);
                    } catch(RejectedExecutionException rejection) {
                        boolean[] foundarr = new boolean[1];

                        foundarr[0] = false;
                        if( wallpapers != null && wallpapers.size() != 0 && currentpos < wallpapers.size() ) {
                            int task_position = currentpos;
                            holder.getImageView();
                            if(AppUtil.isFavorite(getActivity().getApplicationContext(), wallpapers.get(task_position).getId())) {
                                foundarr[0] = true;
                            }
                        }

                        if(foundarr[0]) {
                            holder.getBadgeView().setVisibility(View.VISIBLE);
                        } else {
                            holder.getBadgeView().setVisibility(View.GONE);
                        }
                    } catch(Exception excep) {
                    }

                    // Picks the URL for the device tier. The heap-limited and sd/hd variants skip
                    // Glide's memory cache, the sd/hd and other variants drop the fade animation,
                    // and all keep the transformed image on disk, at high priority with center
                    // crop.
                    String ThumbnailUrl = DeviceUtils.pickWallpaperUrl(wallpapers.get(position), deviceType, getActivity().getApplicationContext());
                    ImageView imgView = holder.getImageView();

                    if (DeviceUtils.isHeapLimited()) {
                        Glide.with((Activity) activity)
                                .load(ThumbnailUrl)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .into(imgView);
                    } else if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                        Glide.with((Activity) activity)
                                .load(ThumbnailUrl)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .dontAnimate()
                                .into(imgView);
                    } else {
                        Glide.with((Activity) activity)
                                .load(ThumbnailUrl)
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .dontAnimate()
                                .into(imgView);
                    }

                    // Positions 18, 27, 36 and so on (multiples of 9 above 9) each prefetch up to
                    // 7 later items not yet in preloadedItems. At position 18 with 40 items, that
                    // is positions 19 to 25.
                    if (AppConfig.preloading && position != 0 && position > 9) {
                        if (position % 9 == 0 && !DeviceUtils.isHeapLimited()) {
                            int preloadCount = 0;
                            for (int prePos = position + 1; prePos < wallpapers.size(); prePos++) {
                                // Marked before loading, so each position is prefetched at most
                                // once however many triggers reach it.
                                if (preloadedItems.get(prePos) == null) {
                                    preloadedItems.put(prePos, new PreloadMarker());
                                    String preloadUrl = DeviceUtils.pickWallpaperUrl(wallpapers.get(prePos), deviceType, getActivity().getApplicationContext());
                                    if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                        Glide.with((Activity) activity)
                                                .load(preloadUrl)
                                                .priority(Priority.LOW)
                                                .skipMemoryCache(false)
                                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                .centerCrop()
                                                .dontAnimate()
                                                .preload();
                                    } else {
                                        Glide.with((Activity) activity)
                                                .load(preloadUrl)
                                                .priority(Priority.LOW)
                                                .skipMemoryCache(false)
                                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                .centerCrop()
                                                .dontAnimate()
                                                .preload();
                                    }
                                    preloadCount += 1;
                                    if (preloadCount > 6) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return v;
        }
    }

    List<String> pendingItems = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Fetches one page for the current tab. doInBackground reads currentTab, startOffset and
     * pageSize when it runs and returns a status string; onPostExecute, on the UI thread, appends
     * the parsed items and updates paging and the spinners.
     */
    private class WallpaperListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            StringBuilder queryBuilder = new StringBuilder();

            // With startOffset 18 and pageSize 24, the newest query is the server URL followed by
            // getlist.php?sort=newest&start=18&count=24.
            queryBuilder.append(AppConfig.serverUrl).append("getlist.php");
            if (currentTab == NEW_TAB_INDEX) {
                queryBuilder.append("?sort=").append("newest");
                queryBuilder.append("&start=" + startOffset).append("&count=" + pageSize);

                newListJson = HttpUtil.get(queryBuilder.toString());
                // Any response containing the text error counts as a network failure before
                // decoding is tried.
                if (newListJson.contains("error")) {
                    return "network_error";
                } else {
                    if (newListJson.contains("network_error")) {
                        return "network_error";
                    }
                }
                try {
                    // The body is decoded with the application's key; a failure returns
                    // decode_error before the parser is touched.
                    newListJson = ResponseDecoder.decode(newListJson, mApp.getCryptKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }
                // parse fills wallpaperParser, whose items onPostExecute appends; a false result
                // becomes JSON_PARSER_ERROR.
                boolean parsedResult = wallpaperParser.parse(newListJson);
                if (parsedResult == true) {
                    return "result_ok";
                } else {
                    return "JSON_PARSER_ERROR";
                }
            } else {
                // The random query asks for top-ranked items and sends only a count, no start.
                queryBuilder.append("?sort=").append("random");
                queryBuilder.append("&rank=").append("onlytop");
                queryBuilder.append("&count=" + pageSize);

                randomListJson = HttpUtil.get(queryBuilder.toString());
                if (randomListJson.contains("error")) {
                    return "network_error";
                } else {
                    if (randomListJson.contains("network_error")) {
                        return "network_error";
                    }
                }
                try {
                    randomListJson = ResponseDecoder.decode(randomListJson, mApp.getCryptKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }
                boolean parsedResult = wallpaperParser.parse(randomListJson);
                if (parsedResult == true) {
                    return "result_ok";
                } else {
                    return "JSON_PARSER_ERROR";
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only a fresh load shows the progress bar, and not while the swipe spinner shows;
            // load-more requests run without it.
            if (!isLoadingMore) {
                SwipeRefreshLayout srl = getView().findViewById(R.id.swiperefresh);
                if (srl.isRefreshing() == false) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            // A tablet layout gets 3 columns even on a low-end device, since that call comes
            // second.
            if (DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                GridView.setNumColumns(2);
            }
            if (DeviceUtils.isTabletLayout(getActivity().getApplicationContext())) {
                GridView.setNumColumns(3);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed only while the activity is not finishing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                if (!activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
            progressBar.setVisibility(View.GONE);

            if (result.equals("result_ok")) {
                // Warms Glide's disk cache with up to the first 12 items of the new page at low
                // priority, skipping the memory cache.
                if (AppConfig.preloading && !DeviceUtils.isHeapLimited()) {
                    int preloadOffset = 0;
                    for (int prePos = preloadOffset; prePos < 12 && prePos < wallpaperParser.getItems().size(); prePos++) {
                        int position = prePos;
                        String preloadUrl = DeviceUtils.pickWallpaperUrl(wallpaperParser.getItems().get(position), deviceType, getActivity().getApplicationContext());
                        if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                            Glide.with((Activity) activity)
                                    .load(preloadUrl)
                                    .priority(Priority.LOW)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .centerCrop()
                                    .dontAnimate()
                                    .preload();
                        } else {
                            Glide.with((Activity) activity)
                                    .load(preloadUrl)
                                    .priority(Priority.LOW)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .centerCrop()
                                    .dontAnimate()
                                    .preload();
                        }
                    }
                }

                // A second warm-up of the page's first 12 items, for low-end devices outside the
                // sd tier when the heap is not small.
                if (AppConfig.preloading2 && !DeviceUtils.isSmallHeap()) {
                    if (!deviceType.equals("sd_device") && DeviceUtils.isLowEndDevice(getActivity().getApplicationContext())) {
                        int preloadOffset = 0;
                        for (int prePos = preloadOffset; prePos < 12 && prePos < wallpaperParser.getItems().size(); prePos++) {
                            int position = prePos;
                            String preloadUrl = DeviceUtils.pickWallpaperUrl(wallpaperParser.getItems().get(position), deviceType, getActivity().getApplicationContext());
                            if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                                Glide.with((Activity) activity)
                                        .load(preloadUrl)
                                        .priority(Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .centerCrop()
                                        .dontAnimate()
                                        .preload();
                            } else {
                                Glide.with((Activity) activity)
                                        .load(preloadUrl)
                                        .priority(Priority.LOW)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .centerCrop()
                                        .dontAnimate()
                                        .preload();
                            }
                        }
                    }
                }

                if (currentTab == NEW_TAB_INDEX) {
                    wallpapers.addAll(wallpaperParser.getItems());
                    // A total of 18 or fewer takes the first-page path: the grid is invalidated
                    // and moved to the top. Later pages use notifyDataSetChanged, which keeps the
                    // scroll position; 18 items invalidate, and a further 24 making 42 only
                    // notify.
                    if (wallpapers.size() <= InitPageSize) {
                        mImageAdapter.notifyDataSetInvalidated();
                        GridView.setSelection(0);
                    } else {
                        mImageAdapter.notifyDataSetChanged();
                    }
                } else {
                    wallpapers.addAll(wallpaperParser.getItems());
                    if (wallpapers.size() <= InitPageSize) {
                        mImageAdapter.notifyDataSetInvalidated();
                        GridView.setSelection(0);
                    } else {
                        mImageAdapter.notifyDataSetChanged();
                    }
                }

                // A page shorter than requested ends paging: asking for 24 and getting 10 sets
                // isLastPage, which stops the scroll triggers until switchTab or the sort dialog
                // clears it. Otherwise isLoading is cleared to reopen the end-of-list trigger.
                if (wallpaperParser.getItems().size() < pageSize) {
                    isLastPage = true;
                } else {
                    isLoading = false;
                }
                hasLoadedData = true;
            } else {
                // Failures clear isLoading so the next scroll can retry. Only network errors show
                // a toast, worded by whether the device is online; decode and parse errors are
                // only logged. The offset goes back one page before the items shown, as load-more
                // adds pageSize first, so the retry asks for the failed page again.
                isLoading = false;
                // With 18 items shown and a failed 24-item page this gives -6, and the next
                // load-more adds 24 to ask for offset 18 again.
                startOffset = wallpapers.size() - pageSize;
                if (result.equals("network_error")) {
                    if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext()) == false) {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                    }
                }
                DeviceUtils.logInfo("AppLog", "에러 발생. " + result);
            }
            // Cleared after every result, so the near-end trigger can start the next request.
            isLoadingMore = false;
            stopRefreshSpinner();
            return;
        }
    }

    /**
     * Stops any fling, then posts the scroll so it runs after layout work already queued on the
     * grid.
     */
    @Override
    public void scrollToItem(final int position) {
        final GridView grid = getView().findViewById(R.id.TabGridView);
        grid.smoothScrollBy(0, 0);
        grid.post(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.scrollGridTo(grid, position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());
        mApp = (WallpaperApplication) getActivity().getApplication();
        activity = getActivity();
        thisFragment = this;

        initLoadingDialog();
        initViews();
        setupClickListeners();

        adLayout.setVisibility(View.GONE);
        AppConfig.loadAdConfig(getActivity().getApplicationContext());
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServerPrefix(getActivity().getApplicationContext());

        // refresh must come before clearSelection, which attaches listeners to the buttons refresh
        // looks up.
        refresh();
        clearSelection();
        // Arguments: subtab set to show shows the sub tab row and any other value hides it, and
        // key set to random opens the random tab; pager position 2 also selects the random tab.
        Bundle b = getArguments();
        if(b != null) {
            if(b.getString("subtab").equals("show")) {
                ((LinearLayout) getView().findViewById(R.id.newTabLayout)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) getView().findViewById(R.id.newTabLayout)).setVisibility(View.GONE);
            }
            if(b.getString("key").equals("random")) {
                currentTab = RANDOM_TAB_INDEX;
                updateTabButtons(currentTab);
            }
        }

        if (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments()) == 2) {
            currentTab = RANDOM_TAB_INDEX;
            updateTabButtons(currentTab);
        }

        // The first page uses the task made in initViews, which has not run yet; currentTab is
        // already set, so the request matches the chosen tab. Offline, only the toast shows.
        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            listTask.execute();
        } else {
            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
        }

        // The ad check runs only while the application reports no pending update, and the flag is
        // set right after.
        if (!mApp.isHasPendingUpdate()) {
            maybeShowAd();
        }
        mApp.setHasPendingUpdate(true);
    }

    /**
     * Replaces the list with a copy of the given items, or an empty list if null. The adapter
     * reads the field on each call, so it sees the new list. startOffset is set one page back, as load-more adds pageSize first, so it continues after the
     * copied items, so the next new-tab page starts at their count.
     */
    @Override
    public void setWallpaperList(ArrayList<WallpaperItem2> wallpapers) {
        // A ThumbnailLoadTask built from the old list holds its own copy, so clearing it here
        // leaves running badge checks unaffected.
        if( this.wallpapers != null ) {
            this.wallpapers.clear();
            this.wallpapers = null;
        }

        this.wallpapers = new ArrayList<WallpaperItem2>();
        this.wallpapers.clear();
        if( wallpapers != null ) {
            this.wallpapers.addAll(wallpapers);
        }
        // A page still on its way belongs to the old list, so it is dropped, and paging
        // goes on after the given items.
        if (listTask != null) {
            listTask.cancel(true);
        }
        isLoading = false;
        isLoadingMore = false;
        progressBar.setVisibility(View.GONE);
        // With 30 items and pageSize 18 this gives 12, so the next newest load-more adds 18 and
        // asks for start 30.
        startOffset = this.wallpapers.size() - pageSize;
    }
}
