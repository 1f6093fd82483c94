/*
 * Shows the user's saved favorite wallpapers in a grid and lets them open a detail screen or
 * remove entries. onActivityCreated builds the views, the tab bar and the adapter, and onResume
 * starts a LoadWallpapersTask that reads the favorites store off the UI thread. The long-press
 * remove dialog starts the same task in a remove mode, which deletes one entry or every entry from
 * the store. onPostExecute swaps in the new list, pads it with placeholder rows, shows or hides
 * the no-data view and turns pull-to-refresh off after a successful load. FavoriteAdapter reads
 * the shared wallpapers list to bind each cell, picks a thumbnail URL, loads it with Glide and
 * wires click and long-click handlers. The state the parts share is wallpapers, selectedPosition,
 * dataLoaded, refreshLocked and the progress bar's visibility, which marks a load in flight.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.config.AppConfig;
import app.data.WallpaperItem;
import app.data.WallpaperItem2;
import app.data.WallpaperViewHolder2;
import app.tool.DeviceUtils;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import com.utils.CacheManager;

public class FavoriteTabFragment extends Fragment implements WallpaperListView {

    /**
     * Mode strings passed to loadData and read as params[0] in doInBackground; any string other
     * than the two remove modes falls into the read branch.
     */
    private static final String ACTION_GET_DATA = "getData";
    private static final String ACTION_REMOVE_DATA = "removeData";
    private static final String ACTION_REMOVE_ALL = "removeData_all";

    /**
     * Request code used only when RowClickListener starts the detail pager with
     * startActivityForResult.
     */
    private static final int REQUEST_DETAIL = 2100;

    private static final int STATE_IDLE    = 0;
    private static final int STATE_RUNNING = 1;

    private FavoriteAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Its column count is set again in each task's onPreExecute, and divNum must match it because
     * the padding math multiplies by divNum.
     */
    private GridView favoriteGrid;

    /**
     * At most one task is tracked: loadData cancels the one held here before it creates and runs a
     * new one.
     */
    private LoadWallpapersTask loadTask;
    private NestedScrollView noDataScroll;
    private RelativeLayout noDataLayout;

    private Button tabNew;
    private Button tabPopular;
    private Button tabCategory;
    private Button tabFavorite;
    private ImageView activeNewImage;
    private ImageView activePopularImage;
    private ImageView activeCategoryImage;

    private ImageView activeFavoriteImage,mainTitleImage;
    private TextView activeFavoriteText;

    private ImageView iconNew;
    private ImageView iconPopular;
    private ImageView iconCategory;
    private ImageView iconFavorite;

    private WallpaperApplication app;

    private View tabLayout;
    Activity activity;

    private Dialog loadingDialog;


    /**
     * The list the adapter reads directly; onPostExecute replaces it as a whole. Placeholder items
     * with id "-1" may follow the real entries. It becomes null after a failed read, which
     * getCount treats as zero rows.
     */
    ArrayList<WallpaperItem> wallpapers;

    /**
     * Resolution tier from DeviceUtils, compared against "sd_device", "hd_device", "fullhd_device"
     * and "qhd_device" in the adapter. It is set in onActivityCreated before initViews creates the
     * adapter, and getView depends on it being non-null.
     */
    String deviceType;
    /**
     * Synchronized because it can be touched off the UI thread. It is cleared in onDestroyView.
     */
    private List<String> queue = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Grid column count, also the multiplier for placeholder padding: 2 by default and 3 when the
     * tablet-layout check passes in onPreExecute.
     */
    private int divNum = 2;
    /**
     * Index of the row to delete in ACTION_REMOVE_DATA mode. The remove dialog sets it before
     * calling loadData, and doInBackground reads it on the worker thread.
     */
    private int selectedPosition = 0;

    private LinearLayout adLayout;

    /**
     * Set true only by a load that returns "result_ok", and reset by reloadIfIdle. showEmptyState
     * and stopRefreshing both read it.
     */
    boolean dataLoaded = false;

    SwipeRefreshLayout refreshLayout = null;


    /**
     * activity is assigned in onActivityCreated, so this call needs that to have run first.
     */
    public void exitApp(){
        DeviceUtils.notifyWallpaperApp(activity, true);
    }

    @Override
    public void onDestroyView() {
        if (queue != null)
            queue.clear();

        // Cancelling the task means AsyncTask calls onCancelled instead of onPostExecute, so a
        // stale result never reaches views that are being torn down.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Dismissed here so the dialog window does not outlive the fragment's view; the field is
        // nulled so createLoadingDialog would build a new one.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Hiding the bar clears the busy marker that reloadIfIdle and showEmptyState check.
        progressBar.setVisibility(View.GONE);

        if(getView() != null) {
            // Looked up from the view rather than the refreshLayout field, and only when the view
            // still exists.
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            refreshLayout.setRefreshing(false);
        }

        System.gc();
        super.onDestroyView();

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        // Runs on every resume, so the grid is re-read from the favorites store each time the
        // fragment returns to the foreground. loadData cancels any load already running.
        loadData(ACTION_GET_DATA);
        super.onResume();
    }

    /**
     * An AsyncTask instance can be executed only once, so each call builds a new task. It must be
     * called on the UI thread, which is why reloadIfIdle posts it there.
     */
    private void loadData(String loadMode) {
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadWallpapersTask();
        loadTask.execute(loadMode);
    }

    private void startRefreshing() {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.getView().findViewById(R.id.swiperefresh);
        // Once stopRefreshing has disabled the layout after a successful load, this returns
        // without showing the spinner.
        if (!swipeRefresh.isEnabled()) {
            return;
        }
        swipeRefresh.setRefreshing(true);
    }

    /**
     * The dialog is built only once per fragment view. requestWindowFeature has to come before
     * setContentView, or Android throws.
     */
    private void createLoadingDialog() {
        if(loadingDialog == null) {
            loadingDialog = new Dialog(activity);

            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.getView().findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(this.getActivity(), R.color.accent),
                ContextCompat.getColor(this.getActivity(), R.color.primary));
        refreshLayout = swipeRefresh;
        // A pull gesture goes through reloadInBackground, which ends in reloadIfIdle and so does
        // nothing while a load is running.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadInBackground();
            }
        });
    }

    /**
     * reloadIfIdle is run on a new plain thread; that method posts the actual loadData back to the
     * UI thread.
     */
    private void reloadInBackground() {
        new Thread(new Runnable() {
            public void run() {
                reloadIfIdle();
            }
        }).start();
    }

    /**
     * Called at the end of every onPostExecute. The spinner always stops, but the swipe gesture is
     * disabled only after a successful load.
     */
    private void stopRefreshing() {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.getView().findViewById(R.id.swiperefresh);
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // once the list has been loaded, pull-to-refresh is switched off
        if(dataLoaded){
            // This makes isRefreshing return false from here on. Example: before the first load it
            // returns true; after a "result_ok" load it returns false.
            refreshLocked = true;
            swipeRefresh.setEnabled(false);
        }
    }

    private void setupGridItemClicks() {
        // Row taps are handled instead by the listeners that BindRowRunnable sets on each holder's
        // click area.
        favoriteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }


    /**
     * Must run after onCreateView, since every lookup uses getView(), and after activity is set,
     * since the adapter's constructor builds its inflater from it.
     */
    private void initViews() {
        adLayout = (LinearLayout)this.getView().findViewById(R.id.adLayout);
        progressBar = (ProgressBar) this.getView().findViewById(R.id.loadingProgress);

        wallpapers = new ArrayList<>();
        favoriteGrid = (GridView) this.getView().findViewById(R.id.favoriteTabGrid);
        adapter = new FavoriteAdapter(R.layout.row_grid);
        favoriteGrid.setAdapter(adapter);

        // This task is only held; it is never executed here, and the next loadData cancels and
        // replaces it.
        loadTask = new LoadWallpapersTask();

        noDataScroll = (NestedScrollView) this.getView().findViewById(R.id.noDataScrollLayout);
        noDataLayout = (RelativeLayout) this.getView().findViewById(R.id.noDataLayout);

        mainTitleImage = (ImageView) this.getView().findViewById(R.id.mainTitleImg);
        // The title artwork is chosen by device language: one drawable for Korean and another for
        // everything else.
        if(DeviceUtils.isKoreanLanguage(app)){
            mainTitleImage.setBackgroundResource(R.drawable.title);
        }else{
            mainTitleImage.setBackgroundResource(R.drawable.title_eng);
        }

        setupSwipeRefresh();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)   {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.activity_tab_favorite, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. deviceType and activity are set before createLoadingDialog and initViews
     * read them. refresh() looks up the tab buttons before clearSelection() sets listeners on
     * them, and reversing those two calls would dereference null buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        deviceType = DeviceUtils.getDeviceResolutionTier(this.getActivity().getApplicationContext());

        app = (WallpaperApplication) this.getActivity().getApplication();

        activity = this.getActivity();

        createLoadingDialog();
        initViews();
        setupGridItemClicks();



        // The ad container stays hidden in this tab.
        adLayout.setVisibility(View.GONE);


        // Loads ad config, server URL and data-server prefix into AppConfig using the application
        // context.
        AppConfig.loadAdConfig(this.getActivity().getApplicationContext());
        AppConfig.loadServerUrl(this.getActivity().getApplicationContext());
        AppConfig.loadDataServerPrefix(this.getActivity().getApplicationContext());

        refresh();
        clearSelection();

    }

    @Override
    public void setWallpaperList(ArrayList<WallpaperItem2> wallpapers) {
    }

    /**
     * smoothScrollBy(0, 0) stops any scroll in progress. The jump is posted so it runs after
     * pending layout and is not overridden by a fling.
     */
    @Override
    public void scrollToItem(final int position) {

        final GridView grid = (GridView) this.getView().findViewById(R.id.favoriteTabGrid);
        grid.smoothScrollBy(0, 0);
        grid.post(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.scrollGridTo(grid, position);
            }
        });
    }


    private void openTab(Class cls){


    }

    /**
     * Shows the first highlight image and hides the second one.
     */
    private void activateTab(ImageView tabLit, ImageView tabOff){
        tabLit.setVisibility(View.VISIBLE);
        tabOff.setVisibility(View.GONE);
    }


    boolean refreshLocked = false;

    @Override
    public boolean isLoaded() {
        return dataLoaded;
    }

    /**
     * Returns true while pull-to-refresh is still allowed, which is until stopRefreshing locks it
     * after the first successful load.
     */
    @Override
    public boolean isRefreshing() {
        return !refreshLocked;
    }

    /**
     * Binds the shared tab bar, picks Korean or English highlight and icon drawables by device
     * language, and marks the favorite tab active. It must run before clearSelection, which uses
     * the buttons looked up here.
     */
    @Override
    public void refresh() {
        tabLayout = this.getView().findViewById(R.id.tabLayout);
        tabNew =(Button) tabLayout.findViewById(R.id.tab_new);
        tabPopular = (Button) tabLayout.findViewById(R.id.tab_popular);
        tabCategory = (Button) tabLayout.findViewById(R.id.tab_category);
        tabFavorite = (Button) tabLayout.findViewById(R.id.tab_favorite);

        activeFavoriteText = (TextView)tabLayout.findViewById(R.id.active_text_favorite);

        activeNewImage = (ImageView) tabLayout.findViewById(R.id.active_new);
        activePopularImage = (ImageView) tabLayout.findViewById(R.id.active_popular);
        activeCategoryImage = (ImageView) tabLayout.findViewById(R.id.active_category);
        activeFavoriteImage = (ImageView) tabLayout.findViewById(R.id.active_favorite);

        iconNew = (ImageView) tabLayout.findViewById(R.id.icon_new);
        iconPopular = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        iconCategory = (ImageView) tabLayout.findViewById(R.id.icon_category);
        iconFavorite = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        if(DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            activeNewImage.setBackgroundResource(R.drawable.new_over);
            activePopularImage.setBackgroundResource(R.drawable.popular_over);
            activeCategoryImage.setBackgroundResource(R.drawable.category_over);
            activeFavoriteImage.setBackgroundResource(R.drawable.favorite_over);

            iconNew.setBackgroundResource(R.drawable.new_icon);
            iconPopular.setBackgroundResource(R.drawable.popular_icon);
            iconCategory.setBackgroundResource(R.drawable.category_icon);
            iconFavorite.setBackgroundResource(R.drawable.favorite_icon);

        } else{
            activeNewImage.setBackgroundResource(R.drawable.new_eng_over);
            activePopularImage.setBackgroundResource(R.drawable.popular_eng_over);
            activeCategoryImage.setBackgroundResource(R.drawable.category_eng_over);
            activeFavoriteImage.setBackgroundResource(R.drawable.favorite_eng_over);

            iconNew.setBackgroundResource(R.drawable.new_eng_icon);
            iconPopular.setBackgroundResource(R.drawable.popular_eng_icon);
            iconCategory.setBackgroundResource(R.drawable.category_eng_icon);
            iconFavorite.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        activeFavoriteText.setVisibility(View.VISIBLE);
        activeFavoriteImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearSelection() {
        // One listener serves all four buttons and switches on the view id. A tap on tab_favorite
        // matches no case, so it changes nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_new:
                        // The tapped tab's highlight is shown and the favorite highlight is
                        // hidden.
                        activateTab(activeNewImage, activeFavoriteImage);
                        openTab(WallpaperTabFragment.class);
                        break;
                    case R.id.tab_popular:
                        activateTab(activePopularImage, activeFavoriteImage);
                        openTab(PopularFragment.class);
                        break;
                    case R.id.tab_category:
                        activateTab(activeCategoryImage, activeFavoriteImage);
                        openTab(CategoryTabFragment.class);
                        break;
                }
            }
        };

        tabNew.setOnClickListener(clickListener);
        tabPopular.setOnClickListener(clickListener);
        tabCategory.setOnClickListener(clickListener);
        tabFavorite.setOnClickListener(clickListener);
    }

    @Override
    public void scrollToTop() {
        GridView gridView = (GridView) this.getView().findViewById(R.id.favoriteTabGrid);
        gridView.smoothScrollBy(0, 0);
        // Example: with row 120 at the top, the grid jumps straight to 0; with row 10 at the top,
        // it animates there. The cutoff of 40 avoids a long smooth scroll.
        if (gridView.getFirstVisiblePosition() > 40) {
            gridView.setSelection(0);
        } else {
            gridView.smoothScrollToPosition(0);
        }

    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Index 0 of the list removes the long-pressed entry right away. Index 1 opens a second
     * confirmation dialog, and only its positive button removes everything.
     */
    private void showRemoveDialog(final int selPosition) {
        final String[] items = new String[2];

        items[0] = getString(R.string.favorite_remove);
        items[1] = getString(R.string.favorite_remove_all);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.favorite));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Set before loadData so the worker reads the index this dialog was opened for.
                selectedPosition = selPosition;
                if (which == 0) {
                    loadData(ACTION_REMOVE_DATA);

                } else if(which == 1) {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);

                    alert_confirm.setTitle(activity.getString(R.string.favorite));
                    alert_confirm.setMessage(activity.getString(R.string.favorite_remove_all_msg));

                    alert_confirm.setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadData(ACTION_REMOVE_ALL);
                        }
                    });

                    alert_confirm.setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alert_confirm.show();
                }
            }
        });

        AlertDialog optionDialog = builder.create();
        optionDialog.setCancelable(true);
        optionDialog.setCanceledOnTouchOutside(true);
        optionDialog.show();
    }

    /**
     * Called from doInBackground on a worker thread. Success or failure of the store delete is
     * only logged, and the caller builds its result list either way.
     */
    private void removeFavorite(String id) {
        if (AppUtil.removeFavorite(getActivity().getApplicationContext(), id)) {

            DeviceUtils.logInfo("solrezo",getString(R.string.success_db_delete));
        } else {
            DeviceUtils.logInfo("solrezo",getString(R.string.fail_db_delete));
        }
    }

    /**
     * Runs one of three modes on a worker thread and stores the resulting list in result. The
     * returned string is only a status, "result_ok" or "DB_ERROR", which onPostExecute checks.
     */
    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {
        // The list this task ends with; onPostExecute puts it in wallpapers on the UI thread.
        ArrayList<WallpaperItem> result;

        @Override
        protected String doInBackground(String... params) {

            String mode = params[0];
            DeviceUtils.logInfo("solrezo","doInBackground "+mode);

            // Example: the list [A, B, C, P, P] (P for placeholder) with selectedPosition 1
            // deletes B from the store and gives result [A, C, P, P]; onPostExecute then pads it
            // again as needed.
            if (mode.equals(ACTION_REMOVE_DATA)) {
                removeFavorite(wallpapers.get(selectedPosition).getId());
                result = new ArrayList<>(wallpapers);
                result.remove(selectedPosition);
            } else if (mode.equals(ACTION_REMOVE_ALL)) {
                // Each entry in the current list is passed to removeFavorite, and the result is an
                // empty list, which shows the no-data view.
                for (int i = 0; i < wallpapers.size(); i++) {
                    removeFavorite(wallpapers.get(i).getId()) ;
                }
                result = new ArrayList<>();
            } else {

                // A null return means the read failed: result stays null and the task reports
                // "DB_ERROR". On success the list is reversed, so the store's last entry shows
                // first.
                result = AppUtil.getFavorites(activity.getApplicationContext());
                if(result == null){
                    return "DB_ERROR";
                }
                Collections.reverse(result);

            }
            return "result_ok";
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The visible bar is the busy marker that reloadIfIdle and showEmptyState check, and
            // it is set on the UI thread before the worker starts.
            progressBar.setVisibility(View.VISIBLE);

            System.gc();

            // The low-end check runs first and the tablet-layout check last, so a device matching
            // both ends with 3 columns.
            if(DeviceUtils.isLowEndDevice(activity.getApplicationContext())){
                divNum = 2;
                favoriteGrid.setNumColumns(2);
            }

            if(DeviceUtils.isTabletLayout(activity.getApplicationContext())){
                divNum = 3;
                favoriteGrid.setNumColumns(3);
            }

        }

        @Override
        protected void onPostExecute(String resultString) {
            // The swap happens on the UI thread, so the adapter never reads a list the worker is
            // still building.
            wallpapers = result;

            if(Build.VERSION.SDK_INT >= 21){

                // The value from calculateColumnCount is multiplied by divNum below to get the
                // minimum cell count.
                int rowCount  = DeviceUtils.calculateColumnCount(activity,getContext());

                // pad the list with placeholder items so the grid fills the screen
                if(wallpapers != null && wallpapers.size() != 0){
                    // Example: 4 rows from calculateColumnCount and divNum 2 give needCnt 8, so
                    // 3 favorites get 5 placeholders with id "-1". An empty list is never padded,
                    // so the no-data layout can still show. Padding happens only on API 21 and
                    // above.
                    int needCnt = (rowCount * divNum);

                    if(wallpapers.size() < needCnt){

                        for(int i = wallpapers.size() ; i <needCnt; i++){
                            WallpaperItem item = new WallpaperItem();
                            item.setId("-1");
                            wallpapers.add(item);
                        }
                    }
                }
            }

            // Dismissed only when showing and while the activity is not finishing, since
            // dismissing into a finishing window can fail.
            if(loadingDialog != null){
                if(loadingDialog.isShowing() &&
                        !activity.isFinishing()){
                    loadingDialog.dismiss();
                }
            }

            progressBar.setVisibility(View.GONE);

            // On "DB_ERROR" the error is logged and the no-data views are left as they were;
            // wallpapers is null then, so the grid shows no rows.
            if(resultString.equals("result_ok")){

                if(wallpapers.size() == 0){
                    noDataScroll.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    noDataScroll.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();


                // Only a successful load sets this, so stopRefreshing locks pull-to-refresh only
                // after real data or a real empty result.
                dataLoaded = true;

            }else{
                DeviceUtils.logInfo("solrezo", "에러 발생 - "+resultString);
            }

            // Runs for both outcomes, so the spinner stops even when the read fails.
            stopRefreshing();
        }
    }


    /**
     * Reads the outer wallpapers list directly rather than keeping its own copy. getItem returns
     * null, so all binding goes by position.
     */
    class FavoriteAdapter extends BaseAdapter {
        private int layout;
        private LayoutInflater inflater;

        public FavoriteAdapter(int layout) {
            this.layout = layout;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which covers the state after a failed read.
            return wallpapers != null ? wallpapers.size() : 0;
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
         * One field shared across all cells. It holds the holder of the cell most recently passed
         * through getView, and BindRowRunnable reads it when it runs.
         */
        WallpaperViewHolder2 holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells get a fixed height from gridHeight, or gridHeightQHD when deviceType is
            // "qhd_device"; recycled cells reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
                holder = new WallpaperViewHolder2(convertView);
                convertView.setTag(holder);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.gridHeight));

                convertView.setLayoutParams(params);

                if(deviceType.equals("qhd_device")){
                    params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.gridHeightQHD));
                    convertView.setLayoutParams(params);
                }

                holder.imageView = (ImageView) convertView.findViewById(R.id.rowImage);
            } else {
                holder = (WallpaperViewHolder2) convertView.getTag();
            }

            // With no data, the cell is returned unbound and a reload is asked for; reloadIfIdle
            // ignores the request while a load is running.
            if(wallpapers == null || wallpapers.size() == 0){
                reloadIfIdle();
            }else{
                // A position past the end of the list is logged, triggers a reload, and returns
                // the cell unbound.
                if(wallpapers.size() <= position){
                    DeviceUtils.logDebug("solrezo","error - wallPaperDataList size err");
                    reloadIfIdle();
                    return convertView;
                }else{
                    // placeholder cell: cleared and not clickable
                    if(wallpapers.get(position).getId().equals("-1")){
                        holder.getImageView().setVisibility(ImageView.VISIBLE);
                        holder.getImageView().setEnabled(true);
                        holder.getClickArea().setEnabled(true);
                        holder.getContainerView().setVisibility(View.GONE);
                        holder.getImageView().setVisibility(View.GONE);

                        ImageView iv = holder.getImageView();
                        iv.setImageBitmap(null);
                        iv.setImageResource(0);
                        iv.setBackgroundColor(0);
                        iv.setBackgroundResource(0);

                        // Disabled and given no-op listeners so a recycled cell that held a real
                        // wallpaper cannot open or remove anything through its old handlers.
                        holder.getImageView().setEnabled(false);
                        holder.getClickArea().setEnabled(false);

                        holder.getClickArea().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        holder.getClickArea().setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });

                        return convertView;
                    }
                }

                // runOnUiThread runs the runnable at once when called on the UI thread, which
                // getView is, so it binds the holder this call just set.
                activity.runOnUiThread(new BindRowRunnable(this,position));
            }

            return convertView;
        }

        /**
         * Binds one real wallpaper into the holder that is current when run: it resets the cell,
         * picks a thumbnail URL, loads it with Glide and installs listeners that capture this
         * position.
         */
        class BindRowRunnable implements Runnable {
            final FavoriteAdapter adapter;
            final int position;
            BindRowRunnable(FavoriteAdapter adapter, final int position) {
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            public void run() {
                // Restores visibility and enabled state, since the recycled cell may last have
                // been a placeholder.
                adapter.holder.getImageView().setVisibility(ImageView.VISIBLE);
                adapter.holder.getImageView().setEnabled(true);
                adapter.holder.getClickArea().setEnabled(true);
                adapter.holder.getContainerView().setVisibility(View.VISIBLE);
                adapter.holder.getImageView().setBackgroundResource(0);

                // Later checks overwrite earlier ones. Example: outside the tablet-UI branch, an
                // "hd_device" picks the standard thumbnail, becomes medium if low-end, and stays
                // medium if the tablet layout also applies.
                String imgUrl = "";

                // When AppConfig.enableUpLargeBigDevice is set on a tablet UI, every tier starts
                // from the large thumbnail, and low-end or tablet-layout devices are moved down to
                // medium.
                if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(activity.getApplicationContext())){
                    if(deviceType.equals("sd_device")){
                        imgUrl = wallpapers.get(position).getLargeThumbnailUrl();
                    }else if(deviceType.equals("hd_device")){
                        imgUrl = wallpapers.get(position).getLargeThumbnailUrl();
                    }else if(deviceType.equals("fullhd_device") ){
                        imgUrl = wallpapers.get(position).getLargeThumbnailUrl();
                    }else{
                        imgUrl = wallpapers.get(position).getLargeThumbnailUrl();
                    }

                    if(DeviceUtils.isLowEndDevice(activity.getApplicationContext())) {
                        if (deviceType.equals("sd_device")) {
                            imgUrl = wallpapers.get(position).getMediumThumbnailUrl();
                        } else {
                            imgUrl = wallpapers.get(position).getMediumThumbnailUrl();
                        }
                    }

                    if(DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                        imgUrl = wallpapers.get(position).getMediumThumbnailUrl();

                    }
                }
                else{
                    // Otherwise "sd_device" and "hd_device" start from the standard thumbnail and
                    // other tiers from the large one. Low-end "sd_device" gets the small URL and
                    // other low-end tiers get medium.
                    if(deviceType.equals("sd_device")){
                        imgUrl = wallpapers.get(position).getThumbnailUrl();
                    }else if(deviceType.equals("hd_device")){
                        imgUrl = wallpapers.get(position).getThumbnailUrl();
                    }else if(deviceType.equals("fullhd_device") ){
                        imgUrl = wallpapers.get(position).getLargeThumbnailUrl();
                    }else{
                        imgUrl = wallpapers.get(position).getLargeThumbnailUrl();
                    }

                    if(DeviceUtils.isLowEndDevice(activity.getApplicationContext())) {
                        if (deviceType.equals("sd_device")) {
                            imgUrl = wallpapers.get(position).getSmallUrl();
                        } else {
                            imgUrl = wallpapers.get(position).getMediumThumbnailUrl();
                        }
                    }

                    if(DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
                        imgUrl = wallpapers.get(position).getMediumThumbnailUrl();

                    }

                }

                // ids containing '#' are colour entries
                if(wallpapers.get(position).getId().contains("#")) {
                    ImageView iv = adapter.holder.getImageView();
                    iv.setImageBitmap(null);
                    iv.setImageResource(0);
                    // The id itself is parsed as the colour. The Glide load below still targets
                    // the same view with imgUrl.
                    iv.setBackgroundColor(Color.parseColor(wallpapers.get(position).getId()));
                }

                ImageView imageView = adapter.holder.getImageView();
                // Every path uses RESOURCE disk caching, high priority and centerCrop.
                // Heap-limited devices and the "sd_device" and "hd_device" tiers skip the memory
                // cache, and only the heap-limited path keeps Glide's default animation.
                if (DeviceUtils.isHeapLimited()) {
                    Glide
                            .with(activity)
                            .load(imgUrl)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .into(imageView);
                }else{
                    if(deviceType.equals("sd_device") || deviceType.equals("hd_device")){

                        Glide
                                .with(activity)
                                .load(imgUrl)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .dontAnimate()
                                .into(imageView);
                    }else{
                        Glide
                                .with(activity)
                                .load(imgUrl)
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .dontAnimate()
                                .into(imageView);
                    }
                }

                // Both listeners hold this runnable, so they act on its position rather than
                // whatever holder is current later.
                adapter.holder.getClickArea().setOnClickListener(new RowClickListener(this));
                adapter.holder.getClickArea().setOnLongClickListener(new RowLongClickListener(this));

            }

            /**
             * Opens the detail activity in one of two ways, chosen by AppConfig.enableDetailPager
             * and DeviceUtils.supportsBlur.
             */
            class RowClickListener implements View.OnClickListener {
                final BindRowRunnable runnable;

                RowClickListener(BindRowRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onClick(View v) {
                    // Single-item path: the pager receives a one-entry list with only id and size,
                    // starts at index 0, and is launched with plain startActivity.
                    if(AppConfig.enableDetailPager == 0 || !DeviceUtils.supportsBlur(activity)){

                        CacheManager.getInstance(activity).clear();

                        Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("tag_detail_id",wallpapers.get(runnable.position).getId());
                        intent.putExtra("tag_width",wallpapers.get(runnable.position).getWidth());
                        intent.putExtra("tag_height",wallpapers.get(runnable.position).getHeight());

                        // The list goes to the detail screen through the application object rather
                        // than as intent extras.
                        WallpaperApplication application = (WallpaperApplication) getActivity().getApplication();
                        ArrayList<WallpaperItem2> array = new ArrayList<>();
                        WallpaperItem2 item2 = new WallpaperItem2();
                        WallpaperItem item= wallpapers.get(runnable.position);

                        item2.setId(item.getId());
                        item2.setWidth(item.getWidth());
                        item2.setHeight(item.getHeight());
                        array.add(item2);

                        application.setWallpaperList(array);

                        // The displayed thumbnail is passed along as JPEG at quality 85, only on
                        // devices that are neither low-end nor tablet-layout, and only under 200 *
                        // 1024 = 204800 bytes. A 150 KB result is attached and a 250 KB one is
                        // not.
                        if (!DeviceUtils.isLowEndDevice(getActivity().getApplicationContext()) &&
                                !DeviceUtils.isTabletLayout(getActivity().getApplicationContext())) {
                            try {
                                ImageView imageView = (ImageView) ((View) v.getParent()).findViewById(R.id.rowImage);
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                Bitmap bitmap = bitmapDrawable.getBitmap();

                                if (bitmap != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG , 85 , stream);
                                    byte[] bitmapbytes = stream.toByteArray();

                                    if (bitmapbytes != null && !(bitmapbytes.length >= 200 * 1024)) {
                                        intent.putExtra("bitmapbytes", bitmapbytes);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }else{
                        // Pager path: placeholders are only ever appended after the real entries,
                        // so the tapped position is also the right index into the filtered list
                        // built below.
                        CacheManager.getInstance(activity).clear();

                        Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                        intent.putExtra("position", runnable.position);
                        intent.putExtra("more", 0);
                        intent.putExtra("tag_detail_id",wallpapers.get(runnable.position).getId());
                        intent.putExtra("tag_width",wallpapers.get(runnable.position).getWidth());
                        intent.putExtra("tag_height",wallpapers.get(runnable.position).getHeight());

                        WallpaperApplication application = (WallpaperApplication) getActivity().getApplication();
                        ArrayList<WallpaperItem2> array = new ArrayList<>();
                        // copy every real item (placeholders skipped) for the detail pager
                        for (int i = 0; i < wallpapers.size(); i++) {
                            WallpaperItem item = wallpapers.get(i);
                            if (!item.getId().equals("-1")) {
                                WallpaperItem2 item2 = new WallpaperItem2();
                                item2.setId(item.getId());
                                item2.setWidth(item.getWidth());
                                item2.setHeight(item.getHeight());
                                item2.setThumbnailUrl(item.getThumbnailUrl());
                                item2.setLargeThumbnailUrl(item.getLargeThumbnailUrl());
                                item2.setImageUrl(item.getImageUrl());
                                item2.setSmallUrl(item.getSmallUrl());
                                item2.setMediumThumbnailUrl(item.getMediumThumbnailUrl());
                                item2.setDetailInfo(item.getDetailInfo());
                                item2.setDetailLabel(item.getDetailLabel());
                                item2.setDetailValue(item.getDetailValue());
                                array.add(item2);
                            }
                        }
                        application.setWallpaperList(array);

                        if(!DeviceUtils.isLowEndDevice(getActivity().getApplicationContext()) &&
                                !DeviceUtils.isTabletLayout(getActivity().getApplicationContext())){
                            try{
                                ImageView imageView = (ImageView) ((View) v.getParent()).findViewById(R.id.rowImage);
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                Bitmap bitmap = bitmapDrawable.getBitmap();

                                if(bitmap != null){
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG , 85 , stream);
                                    byte[] bitmapbytes = stream.toByteArray();

                                    if(bitmapbytes != null && !(bitmapbytes.length >= 200*1024)){
                                        intent.putExtra("bitmapbytes", bitmapbytes);
                                    }
                                }
                            }catch (Exception e){}
                        }

                        // Started for a result with REQUEST_DETAIL, on the activity rather than
                        // the fragment.
                        getActivity().startActivityForResult(intent,REQUEST_DETAIL);
                        getActivity().overridePendingTransition(R.anim.start_enter,R.anim.start_exit);
                    }
                }

            }

            class RowLongClickListener implements View.OnLongClickListener {

                final BindRowRunnable runnable;

                RowLongClickListener(BindRowRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click fires after the dialog
                    // opens.
                    showRemoveDialog(runnable.position);
                    return true;
                }
            }
        }
    }


    /**
     * A visible progress bar marks a load in flight. It is shown in onPreExecute and hidden in
     * onPostExecute and onDestroyView, so a second load is not started while it shows.
     */
    private void reloadIfIdle() {
        if (progressBar.getVisibility() == View.VISIBLE) return;

        // Cleared before the reload so showEmptyState may start one again if this reload does not
        // succeed.
        dataLoaded = false;


        // loadData starts an AsyncTask, which must be executed on the UI thread. This method is
        // also reached from the worker thread started in reloadInBackground.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadData(ACTION_GET_DATA);
            }
        });

    }

    @Override
    public void showEmptyState() {
        // Starts a read-mode load only when the view exists, no successful load has happened since
        // the last reset, and no load is running; each failed check returns early.
        DeviceUtils.logDebug("solrezo", "reload");

        if(getView() == null){
            DeviceUtils.logDebug("solrezo", "getView is null");
            return;
        }

        if(dataLoaded)  return;

        if (progressBar.getVisibility() == View.VISIBLE) return;

        loadData(ACTION_GET_DATA);
    }

    @Override
    public void showLoading() {
        // Only stops any scroll in progress on the grid.
        GridView gridView = (GridView) this.getView().findViewById(R.id.favoriteTabGrid);
        gridView.smoothScrollBy(0, 0);
    }

    @Override
    public void hideLoading() {
        // Posted to the UI thread so it can be called from any thread, because adapter changes
        // must be announced there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
