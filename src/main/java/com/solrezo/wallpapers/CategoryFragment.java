/*
 * Shows a grid of wallpaper categories or colors fetched from the server, with two sub-tabs that
 * switch between the category list and the color list. onActivityCreated wires the views and
 * listeners, reads the "subtab" and "key" arguments and calls loadTab. loadTab starts a LoadTask,
 * which downloads, decodes and parses a list on a worker thread; onPostExecute then hands a copy
 * of the parsed items to the single CategoryAdapter. currentTab is state shared by the task, the
 * adapter and the click handlers, so it decides which URL is fetched, how cells are drawn and
 * which extras a tapped cell sends.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.data.WallpaperItem2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hi.wallpaper.R;
import com.utils.AdManager;
import com.utils.WallpaperListParser;

import crypto.codec.ResponseDecoder;

import app.tool.DeviceUtils;
import app.tool.HttpUtil;

import java.util.ArrayList;

public class CategoryFragment extends Fragment implements WallpaperListView
{
    /**
     * Selected and unselected sizes for the two sub-tab buttons, built from dimension resources in
     * initViews and swapped by updateTabs.
     */
    private LinearLayout.LayoutParams tabOnParams;
    private LinearLayout.LayoutParams tabOffParams;

    private Button categoryTab;
    private Button themeTab;

    private GridView categoryGridView;

    /**
     * The loader currently in flight; loadTab cancels and replaces it, and onDestroyView cancels
     * it so no result lands after the view is gone.
     */
    private LoadTask loadTask;

    /**
     * One parser per list, so each tab's last parse stays available for onPostExecute to copy.
     */
    private WallpaperListParser categoryParser;
    private WallpaperListParser colorParser;

    /**
     * The lists the adapter shows. LoadTask returns early when the matching list is non-empty, so
     * a tab is fetched from the server only while it has no data.
     */
    private ArrayList<WallpaperItem2> colors;
    private ArrayList<WallpaperItem2> categories;

    private CategoryAdapter categoryAdapter;

    /**
     * Hold the raw response body of the last fetch for each list, then its decoded form.
     */
    private String categoryJson;
    private String colorJson;

    /**
     * Resolution tier string from DeviceUtils, set in onActivityCreated before initViews; the
     * adapter compares it against "sd_device", "hd_device" and "fullhd_device".
     */
    private String deviceType;

    private ProgressBar progressBar;

    private WallpaperApplication app;
    private Activity activity;
    private Dialog loadingDialog;
    private LinearLayout adLayout;

    private View tabLayout;
    private Button tabNew, tabPopular, tabCategory, tabFavorite;
    private TextView activeTextCategory;
    private ImageView activeNew, activePopular, activeCategory, activeFavorite;
    private ImageView iconNew, iconPopular, iconCategory, iconFavorite;


    /**
     * Sub-tab ids compared against currentTab; the color list uses TAB_THEME.
     */
    private final int TAB_CATEGORY = 0;
    private final int TAB_THEME = 1;
    private int currentTab = TAB_CATEGORY;

    /**
     * Set by a successful onPostExecute and cleared by reloadTab; showEmptyState and
     * stopRefreshing branch on it.
     */
    boolean hasLoaded = false;

    /**
     * refreshLayout is cached by setupSwipeRefresh for getRefreshLayout. refreshDisabled becomes
     * true once stopRefreshing turns pull-to-refresh off after a load, and isRefreshing reports
     * its inverse.
     */
    SwipeRefreshLayout refreshLayout = null;
    boolean refreshDisabled = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The layout is inflated without attaching it. Every later lookup goes through getView(),
        // so those lookups work only between onCreateView and onDestroyView.
        return inflater.inflate(R.layout.activity_tab_category2, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onPostExecute from touching views that are being torn down.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // progressBar is assigned in initViews, so this step relies on onActivityCreated having
        // run.
        progressBar.setVisibility(View.GONE);

        // This lookup is skipped when getView() returns null; the other lookups in this class do not
        // check.
        if (getView() != null) {
            ((SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh)).setRefreshing(false);
        }

        System.gc();
        super.onDestroyView();
    }

    private void startRefreshing() {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh);

        // After the first successful load the layout is disabled, so from then on a tab switch
        // shows only the progress bar from onPreExecute and not the swipe spinner.
        if(!swipeRefresh.isEnabled()) {
            return;
        }

        swipeRefresh.setRefreshing(true);
    }

    private void createLoadingDialog() {
        // The dialog is built once and reused. It needs activity, so onActivityCreated assigns
        // that field before calling this method.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    public void exitApp()
    {
        DeviceUtils.notifyWallpaperApp(activity, true);
    }

    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh);

        // The spinner cycles between the accent and primary colors.
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary));

        refreshLayout = swipeRefresh;

        // A pull runs reloadInBackground, which starts a worker thread that calls reloadTab;
        // reloadTab then posts the actual load back to the UI thread.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadInBackground();
                    }
                }
        );
    }

    private void stopRefreshing() {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh);

        if(swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // Once data is loaded, pull-to-refresh is turned off for good.
        if(hasLoaded) {
            refreshDisabled = true;
            swipeRefresh.setEnabled(false);
        }
    }

    private void initViews()
    {

        // Every lookup here needs a non-null getView(), so this method must run after
        // onCreateView; onActivityCreated calls it.
        adLayout = (LinearLayout)getView().findViewById(R.id.adLayout);
        progressBar = (ProgressBar)getView().findViewById(R.id.loadingProgress);

        // The third argument is a weight of 1, so the two tabs share the row's width.
        tabOnParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.tab_on_width), (int)getResources().getDimension(R.dimen.tab_on_height), 1);
        tabOffParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.tab_off_width), (int)getResources().getDimension(R.dimen.tab_off_height), 1);

        categoryTab = (Button)getView().findViewById(R.id.categoryTab);
        themeTab = (Button)getView().findViewById(R.id.themeTab);

        categoryParser = new WallpaperListParser();
        colorParser = new WallpaperListParser();

        // loadTab cancels this instance and executes a fresh one, so the task that actually runs
        // is always new.
        loadTask = new LoadTask();

        categories = new ArrayList<WallpaperItem2>();
        colors = new ArrayList<WallpaperItem2>();

        categoryGridView = (GridView)getView().findViewById(R.id.categoryGridView);
        // One adapter serves both sub-tabs; onPostExecute swaps in the list for the current tab.
        categoryAdapter = new CategoryAdapter(R.layout.row_category2);
        categoryGridView.setAdapter(categoryAdapter);

        setupSwipeRefresh();
    }

    private void setupListeners()
    {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active sub-tab only scrolls to the top. Tapping the other one shows
                // the swipe spinner, if enabled, and loads that tab.
                switch (v.getId()) {
                    case R.id.categoryTab:
                        if(currentTab == TAB_CATEGORY) {
                            scrollToTop();
                            break;
                        }

                        startRefreshing();

                        loadTab(TAB_CATEGORY);
                        break;

                    case R.id.themeTab:
                        if(currentTab == TAB_THEME) {
                            scrollToTop();
                            break;
                        }

                        startRefreshing();

                        loadTab(TAB_THEME);
                        break;
                }
            }
        };

        categoryTab.setOnClickListener(clickListener);
        themeTab.setOnClickListener(clickListener);

        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(activity, WallpaperViewActivity.class);

                // A tap past the end of the data means the grid and the list disagree, so the tab
                // is reloaded instead of opening the viewer. For example, with 3 categories a tap
                // at position 3 triggers reloadTab.
                if(currentTab == TAB_CATEGORY) {
                    if (categories.size() == 0 || categories.size() <= position) {
                        reloadTab();
                        return;
                    }

                    // The extras tell WallpaperViewActivity which kind of list and which id to
                    // search; only category entries carry a content type.
                    i.putExtra("tag_search_type", "&category=");

                    i.putExtra("tag_search_id", categories.get(position).getId());
                    i.putExtra("tag_name", categories.get(position).getName());
                    i.putExtra("tag_contents_type", categories.get(position).getContentType());
                } else {
                    if (colors.size() == 0 || colors.size() <= position) {
                        reloadTab();
                        return;
                    }

                    i.putExtra("tag_search_type", "&color=");

                    i.putExtra("tag_search_id", colors.get(position).getId());
                    i.putExtra("tag_name", colors.get(position).getName());

                    // Position 0 of the color list is the solid-color entry, which is also drawn
                    // specially in getView, and it is flagged with tag_solid_color.
                    if(position == 0) {
                        i.putExtra("tag_solid_color", true);
                    }
                }

                startActivity(i);

                // The custom transition must follow startActivity to apply to that launch.
                getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
            }
        });
    }

    /**
     * The list callback has no effect here; this fragment gets its data only through LoadTask.
     */
    @Override
    public void setWallpaperList(ArrayList<WallpaperItem2> wallpapers) {

    }

    /**
     * Draws cells for both sub-tabs and reads currentTab at bind time. Its cells are therefore
     * right only after the list for the current tab is set and notifyDataSetChanged runs, which
     * onPostExecute does in that order.
     */
    class CategoryAdapter extends BaseAdapter {
        private ArrayList<WallpaperItem2> items;
        private LayoutInflater inflater;
        private int layoutResId;
        /**
         * A single holder field is overwritten on every getView call and is used only within that
         * call.
         */
        private CategoryRowHolder holder;

        public CategoryAdapter(int layoutResourceId) {
            layoutResId = layoutResourceId;
            inflater = LayoutInflater.from(getActivity());
            items = new ArrayList<WallpaperItem2>();
        }

        /**
         * Keeps the reference as given. onPostExecute passes a clone of the parser's list, so a
         * later parse cannot change the list being shown.
         */
        public void setItems(ArrayList<WallpaperItem2> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells.
            if(items != null) {
                return items.size();
            } else return 0;
        }

        @Override
        public String getItem(int location) { return null; }

        @Override
        public long getItemId(int location) {
            return location;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            // New rows are inflated, tagged with a holder and given the fixed categoryGridHeight;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                v = inflater.inflate(layoutResId, parent, false);

                holder = new CategoryRowHolder(v);

                v.setTag(holder);

                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.categoryGridHeight)));
            } else {
                v = convertView;
                holder = (CategoryRowHolder) v.getTag();
            }

            holder.getTitle().setText(items.get(position).getName());
            // The first entry of the color tab stands for the solid colors.
            if(currentTab == TAB_THEME && position == 0) {
                String[] colorArray = getResources().getStringArray(R.array.solidcolor_list);

                // The count shown is the number of entries in the solidcolor_list resource; with
                // 12 entries the cell reads "(12)".
                holder.getCount().setText("(" + colorArray.length + ")");
            } else
                holder.getCount().setText("(" + items.get(position).getWallpaperCount() + ")");

            // Clears a background left over when this view was recycled from the solid-color cell.
            holder.getImage().setBackgroundResource(0);

            String imageURL = "";

            // The solid-color cell has no image to load, so its URL stays empty.
            if(currentTab == TAB_THEME && position == 0) {
                imageURL = "";
            } else if(AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
                if (deviceType.equals("sd_device")) {
                    imageURL = items.get(position).getImageUrl();
                } else if (deviceType.equals("hd_device")) {
                    imageURL = items.get(position).getImageUrl();
                } else if (deviceType.equals("fullhd_device")) {
                    imageURL = items.get(position).getImageUrl();
                } else {
                    imageURL = items.get(position).getImageUrl();
                }
            } else {
                if (deviceType.equals("sd_device")) {
                    imageURL = items.get(position).getImageUrl();
                } else if (deviceType.equals("hd_device")) {
                    imageURL = items.get(position).getImageUrl();
                } else if (deviceType.equals("fullhd_device")) {
                    imageURL = items.get(position).getImageUrl();
                } else {
                    imageURL = items.get(position).getImageUrl();
                }
            }

            // The solid-color cell is painted with a fixed color instead of an image.
            if(currentTab == TAB_THEME && position == 0) {
                ImageView image  = (ImageView)holder.getImage();
                image.setImageBitmap(null);
                image.setImageResource(0);
                image.setBackgroundColor(Color.parseColor("#ff6347"));
            }

            if(currentTab == TAB_THEME && position == 0) {
                ImageView image  = (ImageView)holder.getImage();
                // Clearing Glide's request for this recycled view stops an earlier image load from
                // landing on top of the fixed color.
                Glide.with(activity).clear(image);
                image.setImageBitmap(null);
                image.setImageResource(0);
                image.setBackgroundColor(Color.parseColor("#ff6347"));
            } else {
                ImageView image  = (ImageView)holder.getImage();

                // On heap-limited devices the request leaves out the dontAnimate() that every other
                // path adds.
                if (DeviceUtils.isHeapLimited()) {
                    Glide.with(activity)
                            .load(imageURL)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .into(image);
                } else {

                    // Every image request caches the transformed resource on disk, runs at HIGH
                    // priority and is center-cropped into the cell.
                    if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                        Glide.with(activity)
                                .load(imageURL)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .dontAnimate()
                                .into(image);
                    } else {
                        Glide.with(activity)
                                .load(imageURL)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .dontAnimate()
                                .into(image);
                    }
                }

            }
            return v;
        }
    }

    @Override
    public void showLoading() {
        // A zero-distance smooth scroll halts any fling in progress.
        GridView gridview = (GridView)getView().findViewById(R.id.categoryGridView);
        gridview.smoothScrollBy(0, 0);

    }

    @Override
    public void hideLoading() {
    }

    /**
     * After a load it only stops refreshing. Otherwise it starts a load, unless the progress bar
     * is visible or swipeRefresh.isRefreshing() returns true.
     */
    @Override
    public void showEmptyState() {
        if (hasLoaded) {
            stopRefreshing();
            return;
        }

        // A visible progress bar or a running swipe spinner both count as a load already underway.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh);
        if (swipeRefresh.isRefreshing()) {
            return;
        }

        loadTab(currentTab);
    }

    @Override
    public boolean isLoaded() {
        return hasLoaded;
    }

    @Override
    public boolean isRefreshing() {
        // Returns true until stopRefreshing disables pull-to-refresh after a successful load.
        return !refreshDisabled;
    }

    @Override
    public void refresh() {
        // Binds the bottom tab bar, which must be part of this fragment's view, and keeps its
        // views in fields that clearSelection then uses, so refresh has to run first.
        tabLayout = getView().findViewById(R.id.tabLayout);

        tabNew = (Button)tabLayout.findViewById(R.id.tab_new);
        tabPopular = (Button)tabLayout.findViewById(R.id.tab_popular);
        tabCategory = (Button)tabLayout.findViewById(R.id.tab_category);
        tabFavorite = (Button)tabLayout.findViewById(R.id.tab_favorite);

        activeTextCategory = (TextView)tabLayout.findViewById(R.id.active_text_category);

        activeNew = (ImageView)tabLayout.findViewById(R.id.active_new);
        activePopular = (ImageView)tabLayout.findViewById(R.id.active_popular);
        activeCategory = (ImageView)tabLayout.findViewById(R.id.active_category);
        activeFavorite = (ImageView)tabLayout.findViewById(R.id.active_favorite);

        iconNew = (ImageView)tabLayout.findViewById(R.id.icon_new);
        iconPopular = (ImageView)tabLayout.findViewById(R.id.icon_popular);
        iconCategory = (ImageView)tabLayout.findViewById(R.id.icon_category);
        iconFavorite = (ImageView)tabLayout.findViewById(R.id.icon_favorite);

        // Korean devices get the Korean marker and icon drawables; every other language gets the
        // English set.
        if(DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            activeNew.setBackgroundResource(R.drawable.new_over);
            activePopular.setBackgroundResource(R.drawable.popular_over);
            activeCategory.setBackgroundResource(R.drawable.category_over);
            activeFavorite.setBackgroundResource(R.drawable.favorite_over);

            iconNew.setBackgroundResource(R.drawable.new_icon);
            iconPopular.setBackgroundResource(R.drawable.popular_icon);
            iconCategory.setBackgroundResource(R.drawable.category_icon);
            iconFavorite.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            activeNew.setBackgroundResource(R.drawable.new_eng_over);
            activePopular.setBackgroundResource(R.drawable.popular_eng_over);
            activeCategory.setBackgroundResource(R.drawable.category_eng_over);
            activeFavorite.setBackgroundResource(R.drawable.favorite_eng_over);

            iconNew.setBackgroundResource(R.drawable.new_eng_icon);
            iconPopular.setBackgroundResource(R.drawable.popular_eng_icon);
            iconCategory.setBackgroundResource(R.drawable.category_eng_icon);
            iconFavorite.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        // Category is this fragment's own tab, so its marker and label are shown as active.
        activeTextCategory.setVisibility(View.VISIBLE);
        activeCategory.setVisibility(View.VISIBLE);
    }

    private void highlightTab(ImageView tabLit, ImageView tabOff)	{
        // Shows the marker of the tapped tab and hides the marker of this fragment's tab.
        tabLit.setVisibility(View.VISIBLE);
        tabOff.setVisibility(View.GONE);
    }

    private void openPage(Class pageClass) {
    }

    @Override
    public void clearSelection()    {


        // Clicking another bottom tab moves the highlight away from the category marker; clicking
        // the category tab does nothing.
        View.OnClickListener mTabClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                switch(v.getId())
                {
                    case R.id.tab_new:
                        highlightTab(activeNew,activeCategory);
                        openPage(WallpaperTabFragment.class);
                        break;
                    case R.id.tab_popular:
                        highlightTab(activePopular,activeCategory);
                        openPage(PopularFragment.class);
                        break;
                    case R.id.tab_category:
                        break;
                    case R.id.tab_favorite:
                        highlightTab(activeFavorite,activeCategory);
                        openPage(FavoriteTabFragment.class);
                        break;
                }
            }
        };
        tabNew.setOnClickListener(mTabClickListener);
        tabPopular.setOnClickListener(mTabClickListener);
        tabCategory.setOnClickListener(mTabClickListener);
        tabFavorite.setOnClickListener(mTabClickListener);
    }

    @Override
    public void scrollToTop() {
        GridView gridview = (GridView)getView().findViewById(R.id.categoryGridView);
        gridview.smoothScrollBy(0, 0);
        // Far from the top the grid jumps instead of animating. For example, a first visible
        // position of 100 calls setSelection(0), while 20 smooth-scrolls to 0.
        if(gridview.getFirstVisiblePosition() > 40){
            gridview.setSelection(0);
        } else {
            gridview.smoothScrollToPosition(0);
        }
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter reads deviceType when it binds cells, so it is set before initViews.
        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());

        app = (WallpaperApplication)getActivity().getApplication();
        activity = getActivity();

        // The order matters: activity must be set before createLoadingDialog, and initViews must
        // run before setupListeners, whose listeners attach to the views it finds.
        createLoadingDialog();

        initViews();

        setupListeners();


        adLayout.setVisibility(View.GONE);

        // These loads run before loadTab, since LoadTask builds its URLs from AppConfig.serverUrl.
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServerPrefix(getActivity().getApplicationContext());

        refresh();
        clearSelection();

        // The arguments must hold both "subtab" and "key", because equals is called on each value.
        Bundle param = getArguments();

        if(param.getString("subtab").equals("show"))
            ((LinearLayout) getView().findViewById(R.id.categoryTabLayout)).setVisibility(View.VISIBLE);
        else
            ((LinearLayout) getView().findViewById(R.id.categoryTabLayout)).setVisibility(View.GONE);

        // Only "color" selects the color tab; any other value keeps the category tab.
        if( param.getString("key").equals("color") ) {
            currentTab = TAB_THEME;
            updateTabs(currentTab);
        }

        loadTab(currentTab);
    }

    private class LoadTask extends AsyncTask<String, Void, String>
    {
        /**
         * Runs on a worker thread and reads currentTab to decide which list to fetch. It returns
         * one of "result_ok", "network_error", "decode_error" or "JSON_PARSER_ERROR".
         */
        protected String doInBackground(String... theParams)
        {

            // A Korean device gets "?lang=kor"; otherwise the locale language picks tr or es, and
            // any other language, German for example, gets "?lang=eng". The suffix starts the
            // query string, so the "&sort=popularweek" that follows is a valid parameter.
            String languageSuffix = "";

            if(DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
                languageSuffix = "?lang=kor";
            } else {
                String language = getActivity().getApplicationContext().getResources().getConfiguration().locale.getLanguage();

                if(language.equals("tr")) {
                    languageSuffix = "?lang=tr";
                } else if(language.equals("es")) {
                    languageSuffix = "?lang=es";
                } else {
                    languageSuffix = "?lang=eng";
                }
            }

            String result = "";

            if(currentTab == TAB_CATEGORY ) {
                // A list that already has data skips the fetch, and onPostExecute copies the
                // parser's existing items again.
                if(categories != null && categories.size() != 0) {
                    return "result_ok";
                }

                AdManager.init(getActivity().getApplicationContext());

                categoryJson = HttpUtil.get(AppConfig.serverUrl + "getcategorylist.php" + languageSuffix + "&sort=popularweek");


                // A body containing the text "error" anywhere counts as a network error. Otherwise
                // it is decoded with the app's crypt key and then parsed, and a decode exception
                // ends the task with "decode_error".
                if (categoryJson.contains("error"))
                {
                    result = "network_error";
                } else if (categoryJson.contains("network_error")) {
                    result = "network_error";
                } else {
                    try {
                        categoryJson = ResponseDecoder.decode(categoryJson, app.getCryptKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "decode_error";
                    }

                    // A false result from parse is reported as "JSON_PARSER_ERROR", which
                    // onPostExecute only logs.
                    if (categoryParser.parse(categoryJson)) {
                        result = "result_ok";
                    } else {
                        result = "JSON_PARSER_ERROR";
                    }
                }

            } else {
                // Same steps as the category branch, using the color endpoint, colorJson and
                // colorParser.
                if(colors != null && colors.size() != 0) {
                    return "result_ok";
                }


                AdManager.init(getActivity().getApplicationContext());

                colorJson = HttpUtil.get(AppConfig.serverUrl + "getcolorlist.php" + languageSuffix + "&sort=popularweek");


                if (colorJson.contains("error"))
                {
                    result = "network_error";
                } else if (colorJson.contains("network_error")) {
                    result = "network_error";
                } else {
                    try {
                        colorJson = ResponseDecoder.decode(colorJson, app.getCryptKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "decode_error";
                    }

                    if (colorParser.parse(colorJson)) {
                        result = "result_ok";
                    } else {
                        result = "JSON_PARSER_ERROR";
                    }
                }
            }

            return result;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
        /**
         * While this progress bar is visible, reloadTab and showEmptyState treat a load as running.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When the swipe spinner is already running, the progress bar stays hidden, so only
            // one indicator shows at a time.
            if (!((SwipeRefreshLayout)getView().findViewById(R.id.swiperefresh)).isRefreshing())
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
        @Override
        protected void onPostExecute(String resultString)	{

            if(loadingDialog != null) {
                // The dialog is dismissed only while it is showing and the activity is not
                // finishing.
                if(loadingDialog.isShowing() && !activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

            progressBar.setVisibility(View.GONE);

            if(resultString.equals("result_ok")) {
                if(currentTab == TAB_CATEGORY) {
                    // ArrayList.clone is shallow: the adapter gets its own list, but the
                    // WallpaperItem2 objects are shared with the parser.
                    categories = (ArrayList)categoryParser.getItems().clone();
                    categoryAdapter.setItems(categories);
                } else {
                    colors = (ArrayList)colorParser.getItems().clone();
                    categoryAdapter.setItems(colors);
                }

                categoryAdapter.notifyDataSetChanged();
                // Resets the grid to the top for the new list.
                categoryGridView.setSelection(0);

                hasLoaded = true;
            } else {
                if (resultString.equals("network_error")) {
                    // Only a network error shows a toast: a load-failure message while the device
                    // is online, a network message when it is offline. Decode and parse errors are
                    // only logged.
                    if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }

                }
                DeviceUtils.logInfo("solrezo", "\uc5d0\ub7ec \ubc1c\uc0dd. " + resultString);
            }

            // Runs after success and failure alike; after a success it also disables
            // pull-to-refresh for good.
            stopRefreshing();
        }
    }

    private void updateTabs(int tab) {
        // The selected tab gets the "on" size, selector and light text 0xFFCCCCCC, and the other
        // gets the "off" set; any other value changes nothing.
        if(tab == TAB_CATEGORY) {
            categoryTab.setLayoutParams(tabOnParams);
            categoryTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            categoryTab.setTextColor(0xFFCCCCCC);

            themeTab.setLayoutParams(tabOffParams);
            themeTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            themeTab.setTextColor(0xFF666666);

        } else if(tab == TAB_THEME) {
            categoryTab.setLayoutParams(tabOffParams);
            categoryTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            categoryTab.setTextColor(0xFF666666);

            themeTab.setLayoutParams(tabOnParams);
            themeTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            themeTab.setTextColor(0xFFCCCCCC);
        }
    }

    /**
     * A fresh LoadTask is created on every call because an AsyncTask instance can be executed only
     * once. Cancelling the previous task first means only the newest request delivers results,
     * since a cancelled AsyncTask never reaches onPostExecute. When offline, currentTab and the tab
     * styling are left unchanged and only the refresh indicator is stopped and a toast shown.
     */
    private void loadTab(int tab) {
        if(DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            updateTabs(tab);
            currentTab = tab;

            if(loadTask != null)  {
                loadTask.cancel(true);
                loadTask = null;
                loadTask = new LoadTask();
            } else loadTask = new LoadTask();

            loadTask.execute();
        } else {
            stopRefreshing();

            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
        }
    }

    private void reloadTab() {
        // A visible progress bar means a load is running, so the call is dropped.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // Clearing hasLoaded means showEmptyState starts a load, instead of only stopping the
        // spinner, until this reload succeeds.
        hasLoaded = false;

        // reloadTab can be entered from reloadInBackground's worker thread, and loadTab touches
        // views and starts an AsyncTask, so that work is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTab(currentTab);
            }
        });
    }

    private void reloadInBackground() {
        // The worker thread only calls reloadTab, which posts the actual load back to the UI
        // thread.
        new Thread(new Runnable() {
            public void run() {
                reloadTab();
            }
        }).start();
    }

    @Override
    public void scrollToItem(int position) {
        GridView gridview = (GridView)getView().findViewById(R.id.categoryGridView);
        gridview.smoothScrollBy(0, 0);

        // Selects the item after position, clamped to the last item: with 10 items, position 3
        // selects 4, and position 9 gives 10, which is clamped to 9.
        int nextPosition = position + 1;
        gridview.setSelection(nextPosition >= gridview.getCount() ? gridview.getCount() - 1 : nextPosition);
    }
}
