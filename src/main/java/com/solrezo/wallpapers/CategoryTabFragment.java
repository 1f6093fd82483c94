/*
 * Shows a scrollable list of wallpaper categories or colour themes, with two buttons switching
 * between the two values of mode. onActivityCreated wires the views and listeners, then calls
 * loadTab. loadTab starts a CategoryLoadTask that fetches the list for the current mode with a
 * language suffix, decodes and parses it, and on success copies the parsed items into categories
 * or colors and hands them to CategoryAdapter. Pulling the swipe-refresh layout reaches the same
 * load through reloadList, and after the first successful load stopRefreshing turns swiping off.
 * Tapping a row opens WallpaperViewActivity with extras that describe the chosen category or
 * colour.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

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

public class CategoryTabFragment extends Fragment implements WallpaperListView {

    private ListView categoryListView;
    private CategoryAdapter categoryAdapter;
    /**
     * Each parser keeps the items it last parsed. onPostExecute clones that list into categories
     * or colors, so the adapter's list is a shallow copy separate from the parser's own list.
     */
    private WallpaperListParser categoryData;
    private WallpaperListParser colorData;

    /**
     * These are per-mode caches of the last successful load. doInBackground skips the request when
     * the cache for the current mode is non-empty, and the row click handler indexes into them.
     */
    private ArrayList<WallpaperItem2> categories;
    private ArrayList<WallpaperItem2> colors;

    /**
     * Only one task is kept at a time. loadTab cancels the previous task before creating a new
     * one, and onDestroyView cancels and clears it.
     */
    private CategoryLoadTask loadTask;
    private Dialog loadingDialog;

    private String deviceType;
    private WallpaperApplication app;
    private Activity activity;

    private LinearLayout adLayout;

    /**
     * Each of these holds the raw response and then, after decoding, the decoded text for its
     * mode.
     */
    private String categoryJson;
    private String colorJson;


    private ProgressBar loadingProgress;

    /**
     * The value of mode selects the request URL, the cache, the parser, the row-0 handling in the
     * adapter and the extras sent on a row click.
     */
    private final int categoryMode=0;
    private final int themeMode=1;
    private int mode=categoryMode;

    private Button categoryTab;
    private Button themeTab;

    /**
     * Both parameter sets use weight 1, so the two top buttons share the row; only their fixed
     * sizes differ between selected and unselected.
     */
    private LinearLayout.LayoutParams selectedTabParams;
    private LinearLayout.LayoutParams unselectedTabParams;

    /**
     * loaded becomes true after a successful load and is cleared by reloadList. refreshLocked is
     * set once by stopRefreshing after a load, and nothing shown resets it.
     */
    boolean loaded = false;
    SwipeRefreshLayout refreshLayout = null;
    boolean refreshLocked = false;

    /**
     * These views come from the section tab bar looked up in refresh; clearSelection attaches
     * their click handlers.
     */
    private View tabLayout;
    private Button newTab;
    private Button popularTab;
    private Button categoryMenuTab;
    private Button favoriteTab;
    private TextView  activeTextCategory;
    private ImageView activeNew;
    private ImageView activePopular;
    private ImageView activeCategory;
    private ImageView activeFavorite;
    private ImageView newIcon;
    private ImageView popularIcon;
    private ImageView categoryIcon;
    private ImageView favoriteIcon;
    private ImageView activeTab;

    /**
     * The spinner is shown only while swiping is enabled. Once stopRefreshing has disabled it
     * after a load, a tab switch shows no spinner here, and onPreExecute shows loadingProgress
     * instead.
     */
    private void showRefreshing() {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        if (!swipeLayout.isEnabled()) return;
        swipeLayout.setRefreshing(true);
    }

    /**
     * The dialog is built once and reused. requestWindowFeature is called before setContentView
     * because the window feature must be requested before content is added.
     */
    private void createLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    /**
     * The layout is stored in refreshLayout for getRefreshLayout. A pull gesture starts
     * reloadInBackground.
     */
    private void setupRefreshLayout() {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        int accent = ContextCompat.getColor(getActivity(), R.color.accent);
        int primary = ContextCompat.getColor(getActivity(), R.color.primary);
        swipeLayout.setColorSchemeColors(accent, primary);
        this.refreshLayout = swipeLayout;

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadInBackground();
            }
        });
    }

    /**
     * The spinner is always cleared. Swiping is disabled only once a load has succeeded: a failed
     * first load leaves pull-to-refresh available for a retry, while a successful one locks it.
     */
    private void stopRefreshing() {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }

        if (loaded) {
            refreshLocked = true;
            swipeLayout.setEnabled(false);
        }
    }

    /**
     * Builds one row per item of the current list. A single holder field is reassigned for each
     * row, and row 0 in theme mode is drawn as the solid-colour entry rather than from its image.
     */
    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int layoutRes;
        private ArrayList<WallpaperItem2> items;

        private CategoryRowHolder2 holder;

        public CategoryAdapter(int layoutRes) {
            this.layoutRes = layoutRes;
            inflater = LayoutInflater.from(getActivity());
            items = new ArrayList<WallpaperItem2>();
        }

        /**
         * Only the reference is replaced and the list is not notified; the caller must call
         * notifyDataSetChanged, as onPostExecute does.
         */
        public void setItems(ArrayList<WallpaperItem2> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            // A newly inflated row gets the fixed listHeight height and an image of listImageWidth
            // width. A recycled row keeps those sizes and reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(layoutRes, parent, false);

                holder = new CategoryRowHolder2(convertView);
                convertView.setTag(holder);

                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.listHeight)));
                ImageView rowCategoryImage = (ImageView) convertView.findViewById(R.id.rowCategoryImage);
                rowCategoryImage.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.listImageWidth), ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                holder = (CategoryRowHolder2) convertView.getTag();
            }

            holder.getCategoryTitle().setText(items.get(pos).getName());
            // the first theme row is the solid color entry
            if (mode == themeMode && pos == 0) {
                // The count shown for the solid-colour row is the length of the solidcolor_list
                // resource array, not the server count. For example, an array of 12 entries gives
                // "(12)".
                String[] colorArray = getResources().getStringArray(R.array.solidcolor_list);
                holder.getCategoryCount().setText("(" + colorArray.length + ")");
            } else {
                holder.getCategoryCount().setText("(" + items.get(pos).getWallpaperCount() + ")");
            }

            // A recycled row may have had the solid-colour background set, so the background is
            // cleared before the row is filled again.
            holder.getCategoryImage().setBackgroundResource(0);
            // The solid-colour row gets no URL. On a tablet UI with the AppConfig flag set, the
            // large thumbnail is used; otherwise the image URL is used. Every deviceType branch
            // within each group reads the same getter.
            String downloadUrl = "";
            if (mode == themeMode && pos == 0) {
                downloadUrl = "";
            } else if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(getActivity().getApplicationContext())) {
                // deviceType must be non-null here; onActivityCreated sets it before initViews
                // creates this adapter.
                if (deviceType.equals("sd_device")) {
                    downloadUrl = items.get(pos).getLargeThumbnailUrl();
                } else if (deviceType.equals("hd_device")) {
                    downloadUrl = items.get(pos).getLargeThumbnailUrl();
                } else if (deviceType.equals("fullhd_device")) {
                    downloadUrl = items.get(pos).getLargeThumbnailUrl();
                } else {
                    downloadUrl = items.get(pos).getLargeThumbnailUrl();
                }
            } else {
                if (deviceType.equals("sd_device")) {
                    downloadUrl = items.get(pos).getImageUrl();
                } else if (deviceType.equals("hd_device")) {
                    downloadUrl = items.get(pos).getImageUrl();
                } else if (deviceType.equals("fullhd_device")) {
                    downloadUrl = items.get(pos).getImageUrl();
                } else {
                    downloadUrl = items.get(pos).getImageUrl();
                }
            }

            // The solid-colour row has its bitmap and resource removed and a fixed background
            // colour set.
            if (mode == themeMode && pos == 0) {
                ImageView dImageView = holder.getCategoryImage();
                dImageView.setImageBitmap(null);
                dImageView.setImageResource(0);
                dImageView.setBackgroundColor(Color.parseColor("#fffec0"));
            }

            if (mode == themeMode && pos == 0) {
                ImageView dImageView = holder.getCategoryImage();
                // Clearing the Glide request for this view stops an earlier load for a recycled
                // row from landing in the solid-colour row later.
                Glide.with(activity).clear(dImageView);
                dImageView.setImageBitmap(null);
                dImageView.setImageResource(0);
                dImageView.setBackgroundColor(Color.parseColor("#fffec0"));
            } else {
                ImageView dImageView = holder.getCategoryImage();
                // All image rows cache the transformed resource on disk, load at high priority and
                // are centre-cropped. Only the heap-limited branch keeps Glide's default
                // animation; the other branches call dontAnimate.
                if (DeviceUtils.isHeapLimited()) {
                    Glide.with(activity).load(downloadUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH).centerCrop().into(dImageView);
                } else if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                    Glide.with(activity).load(downloadUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH).centerCrop().dontAnimate().into(dImageView);

                } else {
                    Glide.with(activity).load(downloadUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH).centerCrop().dontAnimate().into(dImageView);

                }
            }

            return convertView;
        }
    }

    /**
     * Each instance can run only once, and the string it returns tells onPostExecute which outcome
     * to handle.
     */
    private class CategoryLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loadingProgress is shown only when the swipe spinner is not already running, so the
            // two indicators do not appear together.
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            if (!swipeLayout.isRefreshing()) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        @Override
        protected String doInBackground(String... params) {
            // The suffix becomes "kor" for Korean, "tr" or "es" for those locales, and "eng"
            // otherwise. For example, a device locale of "de" gives "?lang=eng".
            String languageSuffix= "?lang=";

            if (DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
                languageSuffix=languageSuffix+"kor";
            } else {
                String lang = getActivity().getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                // tr, es, eng
                if (lang.equals("tr")) {
                    languageSuffix=languageSuffix + "tr";
                } else if (lang.equals("es")) {
                    languageSuffix=languageSuffix+ "es";
                } else {
                    languageSuffix=languageSuffix+"eng";
                }
            }
            // A non-empty cache for the current mode returns result_ok without any request.
            // onPostExecute then re-clones the parser's items, which are still those from the last
            // parse.
            if (mode == categoryMode) {
                if (categories != null && categories.size() != 0) {
                    return "result_ok";
                }
            } else {
                if (colors != null && colors.size() != 0) {
                    return "result_ok";
                }
            }
            AdManager.init(getActivity().getApplicationContext());

            if(mode == categoryMode){

                // The steps are: fetch, reject any response containing "error" as a network
                // failure, decode with the application's key (a decoding exception gives
                // decode_error), then parse. Categories are requested sorted by popularmonth and
                // colours by popularweek.
                categoryJson = HttpUtil.get(AppConfig.serverUrl + "getcategorylist.php" + languageSuffix + "&sort=popularmonth");
                if (categoryJson.contains("error")) {
                    return "network_error";
                }
                if (categoryJson.contains("network_error")) {
                    return "network_error";
                }
                try {
                    categoryJson = ResponseDecoder.decode(categoryJson, app.getCryptKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }
                if (categoryData.parse(categoryJson)) {
                    return "result_ok";
                } else {
                    return "JSON_PARSER_ERROR";
                }
            }else{
                colorJson = HttpUtil.get(AppConfig.serverUrl + "getcolorlist.php" + languageSuffix + "&sort=popularweek");
                if (colorJson.contains("error")) {
                    return "network_error";
                }
                if (colorJson.contains("network_error")) {
                    return "network_error";
                }
                try {
                    colorJson = ResponseDecoder.decode(colorJson, app.getCryptKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "decode_error";
                }

                if (colorData.parse(colorJson)) {
                    return "result_ok";
                } else {
                    return "JSON_PARSER_ERROR";
                }
            }
        }

        @Override
        protected void onPostExecute(String resultString) {
            // The dialog is dismissed only if it is showing and the activity is not finishing. The
            // progress bar is hidden on every outcome.
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
            loadingProgress.setVisibility(View.GONE);

            // On success, the fresh copy becomes both the cache and the adapter's list, the list
            // jumps back to row 0, and loaded is set, which lets stopRefreshing below lock the
            // swipe.
            if (resultString.equals("result_ok")) {
                if (mode == categoryMode) {
                    categories = (ArrayList<WallpaperItem2>) categoryData.getItems().clone();
                    categoryAdapter.setItems(categories);
                } else {
                    colors = (ArrayList<WallpaperItem2>) colorData.getItems().clone();
                    categoryAdapter.setItems(colors);
                }
                categoryAdapter.notifyDataSetChanged();
                categoryListView.setSelection(0);
                loaded = true;
            } else {
                // Only network_error shows a toast, chosen by the current connectivity: with a
                // connection the message is fail_load_msg, without one it is network_error_msg.
                // decode_error and JSON_PARSER_ERROR are only logged.
                if (resultString.equals("network_error")) {
                    if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }
                DeviceUtils.logInfo("examplestudio", "에러 발생. " + resultString);
            }
            // This runs on every outcome, so the spinner stops after a failure too, but swiping is
            // disabled only when loaded is true.
            stopRefreshing();
        }
    }


    /**
     * This reads views through getView, so it must run after onCreateView. It creates both
     * parsers, empty caches, the first task and the adapter.
     */
    private void initViews() {
        adLayout = (LinearLayout) getView().findViewById(R.id.adLayout);
        loadingProgress = (ProgressBar) getView().findViewById(R.id.loadingProgress);
        selectedTabParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_on_width),
                (int) getResources().getDimension(R.dimen.tab_on_height), 1f);
        unselectedTabParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tab_off_width),
                (int) getResources().getDimension(R.dimen.tab_off_height), 1f);
        categoryTab =(Button) getView().findViewById(R.id.categoryTab);
        themeTab =(Button) getView().findViewById(R.id.themeTab);
        categoryData = new WallpaperListParser();
        colorData = new WallpaperListParser();
        loadTask = new CategoryLoadTask();

        categories = new ArrayList<>();
        colors = new ArrayList<>();

        categoryListView = (ListView) getView().findViewById(R.id.categoryListView);
        categoryAdapter = new CategoryAdapter(R.layout.row_category);
        categoryListView.setAdapter(categoryAdapter);

        setupRefreshLayout();
    }

    /**
     * The reload is skipped while loadingProgress is visible, because a non-swipe load is then
     * running. Otherwise loaded is cleared and loadTab is posted to the UI thread, since loadTab
     * starts an AsyncTask and touches views.
     */
    private void reloadList() {
        if (loadingProgress.getVisibility() == View.VISIBLE) return;
        loaded = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() { loadTab(mode); }
        });
    }

    private void setupListeners() {

        // Each of the two buttons either scrolls the current list or switches mode; no case exists
        // for other ids.
        View.OnClickListener topTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Tapping the tab that is already active only scrolls to the top. Tapping the
                    // other tab requests the spinner and loads that mode; loadTab switches the
                    // mode.
                    case R.id.categoryTab:
                        if(mode ==categoryMode) {
                            scrollToTop();
                        }else{
                        showRefreshing();
                        loadTab(categoryMode);}
                        break;
                    case R.id.themeTab:
                        if(mode ==themeMode) {
                        scrollToTop();
                        }else{
                            showRefreshing();
                            loadTab(themeMode);}
                        break;


                }
            }
        };

        categoryTab.setOnClickListener(topTabClickListener);
        themeTab.setOnClickListener(topTabClickListener);

        // The list for the current mode must hold the tapped position. For example, with 3 items,
        // position 3 fails the check and triggers a reload instead of opening the viewer.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, WallpaperViewActivity.class);
                if (mode == categoryMode) {
                    if (categories.size() == 0 || categories.size() <= position) {
                        reloadList();
                        return;
                    }
                    // The search type string tells the viewer whether the id is a category or a
                    // colour. Only categories send a content type.
                    intent.putExtra("tag_search_type", "&category=");
                    intent.putExtra("tag_search_id", categories.get(position).getId());
                    intent.putExtra("tag_name",categories.get(position).getName());
                    intent.putExtra("tag_contents_type",categories.get(position).getContentType());
                } else {
                    if (colors.size() == 0 || colors.size() <= position) {
                        reloadList();
                        return;
                    }
                    intent.putExtra("tag_search_type", "&color=");
                    intent.putExtra("tag_search_id", colors.get(position).getId());
                    intent.putExtra("tag_name",colors.get(position).getName());
                    // Colour row 0 is the same solid-colour entry drawn specially by the adapter,
                    // so it is flagged for the viewer.
                    if (position == 0) {
                        intent.putExtra("tag_solid_color", true);
                    }
                }

                startActivity(intent);
                // The custom transition is applied right after startActivity.
                getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
            }
        });
    }

    /**
     * This runs reloadList off the UI thread for the refresh listener; reloadList posts the actual
     * load back with runOnUiThread.
     */
    private void reloadInBackground() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        });
        t.start();
    }


    public void exitApp() {
        DeviceUtils.notifyWallpaperApp(activity, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_category, container, false);
    }

    /**
     * Teardown cancels any pending task and drops the dialog before super. A later loadTab then
     * creates a fresh task, but the dialog is rebuilt only by createLoadingDialog in
     * onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingProgress.setVisibility(View.GONE);
        if (getView() != null) {
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            swipeLayout.setRefreshing(false);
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
        super.onResume();
    }

    /**
     * The selected button gets the on size, background and light text 0xffcccccc, and the other
     * gets the off style. Any value other than the two modes changes nothing.
     */
    private void updateTabStyle(int mode) {
        if(mode ==categoryMode){
            categoryTab.setLayoutParams(selectedTabParams);
            categoryTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            categoryTab.setTextColor(0xffcccccc);
            themeTab.setLayoutParams(unselectedTabParams);
            themeTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            themeTab.setTextColor(0xff666666);
        }else if(mode == themeMode) {
            categoryTab.setLayoutParams(unselectedTabParams);
            categoryTab.setBackgroundResource(R.drawable.tab_blank_off_selector);
            categoryTab.setTextColor(0xff666666);
            themeTab.setLayoutParams(selectedTabParams);
            themeTab.setBackgroundResource(R.drawable.tab_blank_on_selector);
            themeTab.setTextColor(0xffcccccc);
        }
    }

    private void loadTab(int tab) {
        // When there is no connection, the spinner is stopped and no task is created, so neither
        // the mode nor the tab style is changed.
        if (!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            stopRefreshing();
            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            return;
        }

        // The style and mode are set before the task runs because doInBackground and onPostExecute
        // read mode when they execute.
        updateTabStyle(tab);
        mode = tab;

        // A new instance is needed each time because an AsyncTask runs once. Cancelling the old
        // task means its onPostExecute is replaced by onCancelled, so a stale result is not
        // applied after a tab switch.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            loadTask = new CategoryLoadTask();
        } else {
            loadTask = new CategoryLoadTask();
        }
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // deviceType, app and activity are set first because the adapter and the task read them.
        // The server URL settings are loaded before the first request.
        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());
        app = (WallpaperApplication) getActivity().getApplication();
        activity = getActivity();

        createLoadingDialog();
        initViews();

        setupListeners();
        adLayout.setVisibility(View.GONE);
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServerPrefix(getActivity().getApplicationContext());

        // refresh must precede clearSelection, which attaches listeners to the views that refresh
        // looks up.
        refresh();
        clearSelection();

        // The fragment starts in theme mode when its pager position argument is 4; for example,
        // position 4 gives updateTabStyle(themeMode) followed by loadTab(themeMode).
        if (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments()) == 4) {
            mode = themeMode;
            updateTabStyle(mode);
        }
        loadTab(mode);
    }

    @Override
    public void setWallpaperList(ArrayList<WallpaperItem2> wallpapers) {

    }

    /**
     * A zero-distance smooth scroll replaces any scroll in progress, which stops the list where it
     * is.
     */
    @Override
    public void showLoading() {
        ListView list = (ListView) getView().findViewById(R.id.categoryListView);
        list.smoothScrollBy(0, 0);
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Once loaded, this only stops the spinner. Otherwise it starts a load unless loadingProgress
     * or the swipe spinner shows that a load is already running.
     */
    @Override
    public void showEmptyState() {
        if (loaded) {
            stopRefreshing();
            return;
        }

        if (loadingProgress.getVisibility() == View.VISIBLE) return;
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        if (swipeLayout.isRefreshing()) return;
        loadTab(mode);
    }

    @Override
    public boolean isLoaded() { return loaded; }

    /**
     * This returns true until refreshLocked is set, so it reports whether pull-to-refresh is still
     * allowed, not whether the spinner is showing.
     */
    @Override
    public boolean isRefreshing() { return !refreshLocked; }

    /**
     * The running scroll is stopped, then the position is shifted by one and clamped to the last
     * row. For example, position 5 in a 4-row list becomes 6 and is clamped to 3.
     */
    @Override
    public void scrollToItem(int position) {

        ListView list = (ListView) getView().findViewById(R.id.categoryListView);
        list.smoothScrollBy(0, 0);
        ++position;

        if (position >= list.getCount()) {
            position = list.getCount() - 1;
        }

        list.setSelection(position);
    }

    /**
     * This looks up the section tab bar's buttons and indicators and picks Korean or English
     * artwork. It then leaves the category text and indicator visible.
     */
    @Override
    public void refresh() {
        tabLayout = getView().findViewById(R.id.tabLayout);
        newTab = (Button) tabLayout.findViewById(R.id.tab_new);
        popularTab = (Button) tabLayout.findViewById(R.id.tab_popular);
        categoryMenuTab = (Button) tabLayout.findViewById(R.id.tab_category);
        favoriteTab = (Button) tabLayout.findViewById(R.id.tab_favorite);

        activeTextCategory = (TextView) tabLayout.findViewById(R.id.active_text_category);
        activeNew = (ImageView) tabLayout.findViewById(R.id.active_new);
        activePopular = (ImageView) tabLayout.findViewById(R.id.active_popular);
        activeCategory = (ImageView) tabLayout.findViewById(R.id.active_category);
        activeFavorite = (ImageView) tabLayout.findViewById(R.id.active_favorite);

        newIcon = (ImageView) tabLayout.findViewById(R.id.icon_new);
        popularIcon = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        categoryIcon = (ImageView) tabLayout.findViewById(R.id.icon_category);
        favoriteIcon = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        if (DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            activeNew.setBackgroundResource(R.drawable.new_over);
            activePopular.setBackgroundResource(R.drawable.popular_over);
            activeCategory.setBackgroundResource(R.drawable.category_over);
            activeFavorite.setBackgroundResource(R.drawable.favorite_over);
            newIcon.setBackgroundResource(R.drawable.new_icon);
            popularIcon.setBackgroundResource(R.drawable.popular_icon);
            categoryIcon.setBackgroundResource(R.drawable.category_icon);
            favoriteIcon.setBackgroundResource(R.drawable.favorite_icon);

        } else {
            activeNew.setBackgroundResource(R.drawable.new_eng_over);
            activePopular.setBackgroundResource(R.drawable.popular_eng_over);
            activeCategory.setBackgroundResource(R.drawable.category_eng_over);
            activeFavorite.setBackgroundResource(R.drawable.favorite_eng_over);

            newIcon.setBackgroundResource(R.drawable.new_eng_icon);
            popularIcon.setBackgroundResource(R.drawable.popular_eng_icon);
            categoryIcon.setBackgroundResource(R.drawable.category_eng_icon);
            favoriteIcon.setBackgroundResource(R.drawable.favorite_eng_icon);


        }
        activeTextCategory.setVisibility(View.VISIBLE);
        activeCategory.setVisibility(View.VISIBLE);
    }

    /**
     * The first view is shown and the second hidden; callers always pass activeCategory as the one
     * to hide.
     */
    private void showActiveTab(ImageView overTab, ImageView toTab){
        overTab.setVisibility(View.VISIBLE);
        toTab.setVisibility(View.GONE);
    }

    private void openSection(Class cls){
    }

    /**
     * Tapping the new, popular or favourite button shows its indicator and hides the category
     * indicator. The tab_category button matches no case, so a tap on it changes nothing.
     */
    @Override
    public void clearSelection() {
        View.OnClickListener topTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_new:
                        showActiveTab(activeNew, activeCategory);
                        openSection(WallpaperTabFragment.class);
                        break;
                    case R.id.tab_popular:
                        showActiveTab(activePopular, activeCategory);
                        openSection(PopularFragment.class);
                        break;
                    case R.id.tab_favorite:
                        showActiveTab(activeFavorite, activeCategory);
                        openSection(FavoriteTabFragment.class);
                        break;
                }
            }
        };
        newTab.setOnClickListener(topTabClickListener);
        popularTab.setOnClickListener(topTabClickListener);
        categoryMenuTab.setOnClickListener(topTabClickListener);
        favoriteTab.setOnClickListener(topTabClickListener);

    }

    /**
     * The running scroll is stopped first. If the list is more than 40 rows down it jumps to the
     * top at once, otherwise it scrolls there smoothly; for example, first visible row 120 jumps,
     * while row 10 animates.
     */
    @Override
    public void scrollToTop() {

        ListView list = (ListView) getView().findViewById(R.id.categoryListView);
        list.smoothScrollBy(0, 0);

        if (list.getFirstVisiblePosition() > 40) {
            list.setSelection(0);
        } else {
            list.smoothScrollToPosition(0);
        }

    }

    /**
     * This returns the layout stored by setupRefreshLayout, which is null until initViews has run.
     */
    @Override
    public SwipeRefreshLayout getRefreshLayout() { return refreshLayout; }

}
