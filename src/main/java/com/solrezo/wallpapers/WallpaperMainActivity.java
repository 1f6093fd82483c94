/*
 * Hosts the main tabbed wallpaper screen. onCreate picks a layout, sets up the banner ad, builds
 * the pager's tab list from tablet and ad checks, and opens the page given by the launch extra.
 * The currentPage field ties the listeners together: onPageSelected updates it, onTabClicked
 * compares against it to scroll to top, and onActivityResult uses it to give the list stored in
 * WallpaperApplication to the shown page. Every page is cast to WallpaperListView, so each
 * fragment class added to the pager must implement it.
 */
package com.solrezo.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import app.data.WallpaperItem2;

import app.tool.ActivityHelper;
import app.tool.DeviceUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.hi.wallpaper.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.utils.CacheManager;
import com.utils.MainActivityHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class WallpaperMainActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate; launch stores the page index under it as a decimal
     * string, not as an int.
     */
    public final static String EXTRA_LAUNCH_INIT_PAGE = "LaunchInitPage";
    /**
     * Only this request code triggers onActivityResult's list handoff and scroll; every other code
     * falls through to the empty default.
     */
    private static final int REQUEST_CODE_DETAIL_EXIT = 2100;
    private MainActivityHelper helper;

    private ViewPager viewPager;
    /**
     * Index of the selected pager page, or -1 until set; onActivityResult and onPageSelected skip
     * their work on the previous page while it is -1.
     */
    private int currentPage = -1;
    /**
     * Stays null whenever no banner is shown, which is why pause, resume and destroy check it
     * first.
     */
    private AdView adView;
    private FragmentPagerItemAdapter pagerAdapter;

    @Override
    public void finish() {
        // Clears the shared CacheManager and requests a garbage collection before the normal
        // finish.
        DeviceUtils.logDebug("AppLog", "qq-finish-main");
        CacheManager.getInstance(getApplicationContext()).clear();
        System.gc();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        DeviceUtils.logDebug("AppLog", "onActivityResult : " + requestCode);
        switch(requestCode) {
            case REQUEST_CODE_DETAIL_EXIT:
                DeviceUtils.logDebug("AppLog", "REQ_CODE_REQUEST_DETAILVIEW_EXIT");
                if(currentPage != -1) {
                    Fragment f = pagerAdapter.getPage(currentPage);
                    if(f == null) {
                        DeviceUtils.logDebug("AppLog", "f is null");
                    } else {
                        WallpaperListView view = (WallpaperListView)f;

                        // The list is handed to the page only when it is non-empty, and the
                        // application slot is then cleared so a later result cannot reuse it. With
                        // a null or empty list the page keeps its own list and its loading state
                        // is not hidden.
                        ArrayList<WallpaperItem2> wallpaperList = ((WallpaperApplication) getApplication()).getWallpaperList();
                        if (wallpaperList != null && wallpaperList.size() != 0) {
                            view.setWallpaperList(wallpaperList);
                        }
                        ((WallpaperApplication) getApplication()).setWallpaperList(null);
                        if (wallpaperList != null && wallpaperList.size() != 0) {
                            view.hideLoading();
                        }
                        if(intent != null) {
                            // Defaults to 0 when the extra is absent. The value goes straight to
                            // scrollToItem.
                            view.scrollToItem(intent.getIntExtra("idx", 0));
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back does not finish this activity by default; the handling is
        // left to DeviceUtils.notifyWallpaperApp.
        DeviceUtils.notifyWallpaperApp(this,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        helper = new MainActivityHelper(this);
        DeviceUtils.logDebug("AppLog", "main activity - onCreate - pass1");
        // Crashlytics is registered with Fabric before any layout or ad work runs.
        Fabric.with(this, new Crashlytics());
        // API levels below 21 get activity_mainold. Both layouts must contain the adView, toolbar,
        // tab, viewpager and viewpagertab ids used below; nest_scrollview may be absent because it
        // is null-checked.
        if (Build.VERSION.SDK_INT < 21) {
            setContentView(R.layout.activity_mainold);
        } else {
            setContentView(R.layout.activity_mainnew);
        }
        ((WallpaperApplication) getApplication()).addActivity(this);

        // tabletCheck ends up true when native ads are off, when they are on but Play services are
        // missing, or on a tablet layout, and only then is the banner loaded. For example, a phone
        // with nativeAdShown true and Play services present leaves it false, so the banner is
        // hidden and adView set to null.
        boolean tabletCheck = false;
        if(AppConfig.nativeAdShown == false) {
            tabletCheck = true;
        }
        if(AppConfig.nativeAdShown == true) {
            if(DeviceUtils.hasPlayServices(getApplicationContext()) == false) {
                tabletCheck = true;
            }
        }

        if (DeviceUtils.isTabletLayout(getApplicationContext())) {
            // On a tablet layout this also turns nativeAdShown off in the shared AppConfig, and
            // the setAdInTab check below reads that new value.
            AppConfig.nativeAdShown = false;
            tabletCheck = true;
        }

        if(AppConfig.bannerAdMainView == true) {

            adView = (AdView) findViewById(R.id.adView);
            if (tabletCheck == false) {
                adView.setVisibility(View.GONE);
                adView = null;
            } else {
                // Ad SDK setup runs off the UI thread. mobileAdsInitialized guards against repeated
                // initialization. loadAd and the visibility change are posted back with
                // runOnUiThread.
                Thread td = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (AppConfig.mobileAdsInitialized == false) {
                            // Initialize the Mobile Ads SDK.
                            MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
                            AppConfig.mobileAdsInitialized = true;
                        }

                        final AdRequest adRequest = new AdRequest.Builder().build();
                        // loadAd must run on the UI thread, so the request built on the worker
                        // thread is posted back. adView is never set to null on this branch, so
                        // the runnable still finds it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.loadAd(adRequest);
                                adView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                td.start();
            }
            // Hidden until the loaded ad shows it
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } else {
            // With the main-view banner turned off the ad view is hidden and dropped, so the
            // lifecycle methods skip it.
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            adView = null;
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(myToolbar);

        ViewGroup tabroot = (ViewGroup) findViewById(R.id.tab);
        View viewTab;
        // Width in dp chooses the tab bar layout. 720 px at density 2.0 is 360 dp and gets
        // wallpapers_tabmenu, while 640 px at 2.0 is 320 dp and gets wallpapers_tabmenu_mini.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        float density = dm.density;
        float dpWidth = dm.widthPixels / density;
        if(dpWidth < 360) {
            viewTab = LayoutInflater.from(this).inflate(R.layout.wallpapers_tabmenu_mini, tabroot, false);
        } else {
            viewTab = LayoutInflater.from(this).inflate(R.layout.wallpapers_tabmenu, tabroot, false);
        }
        // Inflate was called with attachToRoot false, so the tab bar is attached to tab here.
        tabroot.addView(viewTab);

        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nest_scrollview);
        if (nestedScrollView != null) {
            nestedScrollView.setFillViewport(true);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        SmartTabLayout mainTab = (SmartTabLayout) findViewById(R.id.viewpagertab);

        // setAdInTab comes out the same as tabletCheck above, since both reduce to: native ads
        // off, no Play services, or tablet layout.
        boolean setAdInTab = false;
        if(AppConfig.nativeAdShown == false) {
            setAdInTab = true;
        }
        if(DeviceUtils.hasPlayServices(getApplicationContext()) == false) {
            setAdInTab = true;
        }
        if (DeviceUtils.isTabletLayout(getApplicationContext())) {
            setAdInTab = true;
        }
        // The list order is the pager order and the index space of the launch extra. A tablet with
        // setAdInTab gets popular, new, random, category, color and favorite (six pages); without
        // it the random tab is dropped and new uses WallpaperTabFragment (five pages). Phones have
        // no color tab, so they get five or four pages.
        FragmentPagerItems adapterpostsInit
                = new FragmentPagerItems(this);

        if (DeviceUtils.isTabletLayout(getApplicationContext())) {

            if(setAdInTab == true) {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularTabFragment.class,
                        new Bundler().putString("key", "popular")
                                .get()));
            } else {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularFragment.class,
                        new Bundler().putString("key", "popular")
                                .get()));
            }

            if(setAdInTab == true) {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, NewTabFragment.class,
                        new Bundler().putString("key", "new")
                                .putString("subtab", "hide").get()));
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new3), 1f, NewTabFragment.class,
                        new Bundler().putString("key", "random")
                                .putString("subtab", "hide").get()));
            } else {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, WallpaperTabFragment.class,
                        new Bundler().putString("key", "new")
                                .get()));
            }

            // On tablets both category-type tabs pass subtab "hide", while the phone category tab
            // passes "show".
            adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new4), 1f, CategoryFragment.class,
                    new Bundler().putString("key", "category")
                            .putString("subtab", "hide").get()));

            adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new5), 1f, CategoryFragment.class,
                    new Bundler().putString("key", "color")
                            .putString("subtab", "hide").get()));

            adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new6), 1f, FavoriteTabFragment.class,
                    new Bundler().putString("key", "favorite")
                            .get()));
        } else {
            if(setAdInTab == true) {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularTabFragment.class,
                        new Bundler().putString("key", "popular")
                                .get()));
            } else {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new1), 1f, PopularFragment.class,
                        new Bundler().putString("key", "popular")
                                .get()));
            }
            if(setAdInTab == true) {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, NewTabFragment.class,
                        new Bundler().putString("key", "new")
                                .putString("subtab", "hide").get()));
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new3), 1f, NewTabFragment.class,
                        new Bundler().putString("key", "random")
                                .putString("subtab", "hide").get()));
            } else {
                adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new2), 1f, WallpaperTabFragment.class,
                        new Bundler().putString("key", "new")
                                .get()));
            }

            adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new4), 1f, CategoryFragment.class,
                    new Bundler().putString("key", "category")
                            .putString("subtab", "show").get()));

            adapterpostsInit.add(FragmentPagerItem.of(getString(R.string.tabmenu_new6), 1f, FavoriteTabFragment.class,
                    new Bundler().putString("key", "favorite")
                            .get()));
        }

        FragmentPagerItemAdapter adapter
                = new FragmentPagerItemAdapter(getSupportFragmentManager(), adapterpostsInit);

        pager.setAdapter(adapter);
        // pagerAdapter is kept so the listeners and onActivityResult can look up page fragments
        // with getPage.
        pagerAdapter = adapter;

        viewPager = pager;
        mainTab.setViewPager(pager);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This local currentPage reads the pager directly and hides the field of the same
                // name.
                int currentPage = WallpaperMainActivity.this.viewPager.getCurrentItem();

                DeviceUtils.logDebug("AppLog", "onTouch : " + currentPage);
                Fragment f = pagerAdapter.getPage(currentPage);
                // Returning false on a missing fragment still lets the pager handle the touch.
                if(f == null) {
                    DeviceUtils.logDebug("AppLog", "f is null");
                    return false;
                }

                WallpaperListView fragmentList
                        = (WallpaperListView) f;

                // While the current page is refreshing, its refresh layout is disabled for the
                // gesture and turned back on at ACTION_UP. Returning false leaves the touch to the
                // pager's normal handling.
                if(fragmentList.isRefreshing() == true) {
                    fragmentList.getRefreshLayout().setEnabled(false);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        fragmentList.getRefreshLayout().setEnabled(true);
                    }

                }

                return false;
            }
        });
        mainTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                DeviceUtils.logDebug("AppLog", "onTabClicked : " + position);
                Fragment f = pagerAdapter.getPage(position);
                if(f == null) {
                    DeviceUtils.logDebug("AppLog", "f is null");
                    return;
                }
                final FragmentActivity activity = f.getActivity();
                if(activity == null) return;

                // On small-heap devices the shared image cache is cleared and a garbage collection
                // requested on every tab click and every page change.
                if(DeviceUtils.isSmallHeap() == true) {
                    CacheManager.getInstance(activity).clear();
                    System.gc();
                }

                // A failure in ActivityHelper.onTabChanged is printed and ignored, so the rest of
                // the tab handling still runs.
                try {
                    ActivityHelper.onTabChanged(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WallpaperListView fragmentList
                        = (WallpaperListView) f;

                // A page whose earlier load did not succeed shows its empty state and returns
                // before the scroll-to-top check.
                if(fragmentList.isLoaded() == false) {
                    DeviceUtils.logDebug("AppLog", "이전 로딩이 실패했기에 다시 로드 시도");
                    fragmentList.showEmptyState();
                    return;
                }

                // Clicking the tab of the page already held in currentPage scrolls that page to
                // the top.
                if (position == currentPage) {
                    DeviceUtils.logDebug("AppLog", "동일 인덱스여서 ScrollTop");
                    fragmentList.scrollToTop();
                }

            }
        });

        // 2. Set a PageChangeListener
        mainTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                DeviceUtils.logDebug("AppLog", "setOnPageChangeListener : " + position);

                // The page being left goes back into its loading state before currentPage moves to
                // the new position; the step is skipped while currentPage is -1.
                if (currentPage != -1) {
                    Fragment f = pagerAdapter.getPage(currentPage);
                    if(f == null) {
                        DeviceUtils.logDebug("AppLog", "f is null");
                    } else {
                        WallpaperListView fragmentList
                                = (WallpaperListView) f;
                        fragmentList.showLoading();
                    }
                }
                // currentPage is updated before the null check, so it changes even when the new
                // page's fragment is not found.
                currentPage = position;
                Fragment f = pagerAdapter.getPage(position);
                if(f == null) {
                    DeviceUtils.logDebug("AppLog", "f is null");
                    return;
                }
                final FragmentActivity activity = f.getActivity();
                if(activity == null) return;

                if(DeviceUtils.isSmallHeap() == true) {
                    CacheManager.getInstance(activity).clear();
                    System.gc();
                }

                try {
                    ActivityHelper.onTabChanged(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WallpaperListView fragmentList
                        = (WallpaperListView) f;

                if(fragmentList.isLoaded() == false) {
                    DeviceUtils.logDebug("AppLog", "이전 로딩이 실패했기에 다시 로드 시도");
                    fragmentList.showEmptyState();
                    return;
                }

            }
        });

        // A limit of size minus one keeps every page alive. For example, six tabs give a limit of
        // five, so getPage can find each page's fragment once it has been created.
        pager.setOffscreenPageLimit(adapterpostsInit.size()-1);
        // The extra must be present and hold digits, because parseInt throws on null or
        // non-numeric text; launch always supplies it.
        int LaunchInitPage = Integer.parseInt(getIntent().getStringExtra(EXTRA_LAUNCH_INIT_PAGE));
        pager.setCurrentItem(LaunchInitPage, false);
        // currentPage is set here as well, so clicking the launch tab again scrolls it to the top
        // and onActivityResult targets this page.
        currentPage = LaunchInitPage;

        DeviceUtils.logDebug("AppLog", "main activity - onCreate - pass10");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mainnew, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            // Releases the banner before the activity is torn down.
            adView.destroy();
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only menu_about is handled here, and every item is still passed to super.
        if (id == R.id.menu_about) {
            startActivity(new Intent(this, WallpaperAboutActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner is paused and resumed along with the activity whenever one was kept.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    /**
     * c must be an Activity, since it is cast for overridePendingTransition. Together with
     * FLAG_ACTIVITY_NO_ANIMATION, this opens the screen with no transition. initPage is stored as
     * a string to match the parseInt in onCreate.
     */
    public static void launch(String LOG_TAG, Context c, int initPage) {
        final Intent intent = new Intent(c, WallpaperMainActivity.class);
        intent.putExtra(WallpaperMainActivity.EXTRA_LAUNCH_INIT_PAGE, String.valueOf(initPage));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        c.startActivity(intent);
        ((android.app.Activity) c).overridePendingTransition(0, 0);
    }

}
