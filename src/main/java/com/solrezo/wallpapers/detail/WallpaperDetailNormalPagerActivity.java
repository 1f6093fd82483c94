/*
 * Shows a swipeable pager of wallpaper detail pages for the list the application object hands
 * over, with one extra trailing "more" page while hasMore is true. The adapter builds each
 * WallpaperDetailFragment from an argument bundle and records it in fragmentMap, where getFragment
 * later finds it by its "index" argument. The page-change listener shifts each page's dummyLayout
 * margins while a drag is under way, then clears them and pauses the old page and resumes the new
 * one once a page is selected or settles. The offscreen page limit starts from available memory
 * and rises one step per selection toward computePageLimit. The limit drops in onPause and comes
 * back in onResume, while an interstitial ad may be loaded on open and shown on back.
 */
package com.solrezo.wallpapers.detail;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import app.data.WallpaperItem2;

import com.antonyt.infiniteviewpager.CustomViewPager;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.cache.ResultHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hi.wallpaper.R;
import com.utils.AdManager;
import com.utils.AppUtil;
import com.utils.CacheManager;

import app.tool.ActivityHelper;
import app.tool.DeviceUtils;

import java.util.ArrayList;

/**
 * Owns the pager, the shared top and bottom bars and the favorite button, and coordinates the
 * per-page fragments through the methods on WallpaperDetailFragment.
 */
public class WallpaperDetailNormalPagerActivity extends FragmentActivity {

	/**
	 * Id of the wallpaper on the page last selected or settled. Each page change rewrites it, and
	 * favorites and result handling read it. A '#' inside it marks a solid entry.
	 */
	String detailId = null;
	private WallpaperPagerAdapter pagerAdapter;

	/**
	 * Page shown first. Only its fragment gets firstload 1 and the thumbnail preview, and finish
	 * sets a result only when the final page differs from it.
	 */
	int startPosition = 0;
	/**
	 * When true, getCount and getPageCount add one page past the list, which becomes the "more"
	 * page.
	 */
	boolean hasMore = true;

	/**
	 * A private copy of the list. setWallpaperList always replaces it with a new ArrayList rather
	 * than keeping the caller's list.
	 */
	private ArrayList<WallpaperItem2> wallpaperList;

	public CustomViewPager viewPager = null;

	private LinearLayout bottomLayout = null;

	private AdView adView = null; // banner ad
	private InterstitialAd interstitialAd = null;

	/**
	 * Snapshot of the list size that the page count is built from. Only onCreate and onDataChanged
	 * refresh it, so items appended by addWallpaperList stay invisible until onDataChanged runs.
	 */
	int wallpaperCount = 0;

	private static final String idSeparator = "#";

	/**
	 * Limits the interstitial to one display per activity instance.
	 */
	private boolean adShown = false;
	/**
	 * These static fields keep the last server-applied ad settings across instances. Until
	 * AppConfig.serverAdConfigApplied is true, the defaults 5 and 25 are used.
	 */
	private static boolean adEnabled = false;
	private static int adFirstCount = 5;
	private static int adInterval = 25;

	private String clientId = null;

	private boolean isSolid = false;

	private Button backButton = null;
	private Button favoriteButton = null;
	private Button setWallpaperButton = null;
	private Button setContactsButton = null;
	private Button saveWallpaperButton = null;
	private Button extraButton = null;

	/**
	 * Lets the anonymous page-change listener look up the activity's views.
	 */
	private WallpaperDetailNormalPagerActivity self = null;

	/**
	 * Gates the margin shifting in onPageScrolled and the neighbor reset after a scroll settles.
	 */
	boolean scrollLayoutEnabled = true;

	/**
	 * Set by addWallpaperList. finish hands the grown list back to the application only when this
	 * is true.
	 */
	boolean listAppended = false;

	/**
	 * Must run after the button fields are assigned, as onCreate does. One shared click listener
	 * serves every bottom button, but only the back and favorite ids lead to an action.
	 */
	private void setupListeners() {
		// 화면 터치 이벤트 막기.
		ViewGroup layout = (ViewGroup) findViewById(R.id.backLayout);

		// The empty handler consumes clicks on this layout, so they do not pass through to views
		// underneath it.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back_PAGER) {
					DeviceUtils.logDebug("wpapp", "pager-back Click");
					// The ad is shown only if one has already finished loading, and the activity
					// finishes either way.
					if(adEnabled) {
						showInterstitialAd();
					}
					finish();
				} else if (v.getId() == R.id.detailFavorite_PAGER) {
					final int select = viewPager.getCurrentItem();
					// The id comes from the current fragment's own arguments rather than detailId,
					// so the toggle matches the page on screen.
					final String wallpaperID = ((WallpaperDetailFragment) getFragment(select)).getTagDetailId();

					// A wallpaper that is not yet a favorite gets insert true and is added; one
					// that is already a favorite gets removed.
					updateFavoriteDb(!isFavorite(wallpaperID));
				} else {
					DeviceUtils.logDebug("wpapp", "qqqqqq-pager-bottom menu");
				}

			}
		};

		backButton.setOnClickListener(l);
		favoriteButton.setOnClickListener(l);
		setWallpaperButton.setOnClickListener(l);
		setContactsButton.setOnClickListener(l);
		saveWallpaperButton.setOnClickListener(l);

		View setwallpaperImage1 = findViewById(R.id.setwallpaperImage1);
		setwallpaperImage1.setOnClickListener(l);
		// Tints the image while a finger is down and clears the tint on UP or CANCEL. It returns
		// false so the click listener above still receives the click. This first image uses a
		// different tint constant from the other two.
		setwallpaperImage1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DeviceUtils.logDebug("wpapp", "asdafasdfsdfdsf");
				ImageView v2 = (ImageView) v;
				if (v2.getDrawable() != null) {
					DeviceUtils.logDebug("wpapp", "asdafasdfsdfdsf2");
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v2.getDrawable().setColorFilter(0xFF770000, PorterDuff.Mode.SRC_ATOP);
						v2.invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						v2.getDrawable().clearColorFilter();
						v2.invalidate();
					}
				}
				return false;
			}
		});

		View setwallpaperImage2 = findViewById(R.id.setwallpaperImage2);
		setwallpaperImage2.setOnClickListener(l);
		setwallpaperImage2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView v2 = (ImageView) v;
				if (v2.getDrawable() != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v2.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v2.invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						v2.getDrawable().clearColorFilter();
						v2.invalidate();
					}
				}
				return false;
			}
		});

		View setwallpaperImage3 = findViewById(R.id.setwallpaperImage3);
		setwallpaperImage3.setOnClickListener(l);
		setwallpaperImage3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView v2 = (ImageView) v;
				if (v2.getDrawable() != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v2.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v2.invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						v2.getDrawable().clearColorFilter();
						v2.invalidate();
					}
				}
				return false;
			}
		});
	}

	// --------------------------
	// page listener
	// --------------------------
	private int previousIndex = -1;
	/**
	 * Both indexes stay -1 until onCreate sets them to startPosition. onPageSelected moves
	 * currentIndex into previousIndex, and the settle path in onPageScrolled resets margins around
	 * previousIndex.
	 */
	private int currentIndex = -1;
	/**
	 * Set at the first non-zero scroll offset, so the block that shows the bars runs once per
	 * drag. It is cleared when the offset returns to 0 or a page is selected.
	 */
	private boolean pageSettling = false;

	// onActivityResult
	String resultFilePath = null;
	/**
	 * onActivityResult copies these into a ResultHandler together with detailId.
	 */
	String resultTitle = null;


	/**
	 * Picks one of four backgrounds. The white variants are used when the title background is GONE
	 * and the normal ones otherwise, each in an on or off state from the favorites store. If the
	 * layout has no title background view, the button is left unchanged.
	 */
	void updateFavoriteButton() {
		final String wallpaperID = detailId;
		boolean isFavoriteWallpaper = isFavorite(wallpaperID);

		ImageView topBackground = (ImageView) findViewById(R.id.detailTitleBg);
		if(topBackground != null) {
			if (topBackground.getVisibility() == View.GONE) {
				if (isFavoriteWallpaper) {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_selector);
				} else {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_white_off_selector);
				}
			} else {
				if (isFavoriteWallpaper) {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
				} else {
					favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off_selector);
				}
			}
		}
	}

	void refreshFavoriteButton() {
		updateFavoriteButton();
	}

	/**
	 * These fields memoize computePageLimit for the rest of the instance; the first computation
	 * fixes the value.
	 */
	boolean pageLimitComputed = false;
	int cachedPageLimit = 1;
	/**
	 * Becomes true once incrementPageLimit reaches its target, and nothing in this class clears it
	 * again.
	 */
	boolean slowIncDone = false;


	// called on resume..
	boolean pageLimitSet = false;

	/**
	 * Applies the memoized target in a single step instead of one page at a time. onResume clears
	 * pageLimitSet before calling it, so every resume after the first one reapplies the target
	 * that onPause lowered.
	 */
	void updatePageLimit() {
		if(pageLimitSet)
			return;

		if(wallpaperList.size() <= 1) {
			viewPager.setOffscreenPageLimit(1);
			return;
		}
		int newPageLimit = computePageLimit();
		viewPager.setOffscreenPageLimit(newPageLimit);
		DeviceUtils.logInfo("wpapp", "qq-pageLimit change : " + newPageLimit);
		pageLimitSet = true;
	}

	/**
	 * Sets the limit before the adapter is attached, so the first layout builds only that many
	 * neighbors. For example, 600 MB available gives 2 and 300 MB gives 1. Any of the three heap
	 * checks forces 1.
	 */
	void setPageLimitByMemory() {
		if(wallpaperList.size() <= 1) {
			viewPager.setOffscreenPageLimit(1);
			return;
		}

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		// availMem is a long, so both divisions truncate before the value is widened to double;
		// 1536.9 MB becomes 1536.
		double availableMegs = mi.availMem / 1024 / 1024;

		int newPageLimit = 1;

		if(availableMegs >= 1024) {
			newPageLimit = 2;
		} else if (availableMegs >= 512) {
			newPageLimit = 2;
		} else if (availableMegs > 256) {
			newPageLimit = 1;
		}

		if(DeviceUtils.isHeapLimited()) {
			newPageLimit = 1;
		}
		if(DeviceUtils.isSmallHeap()) {
			newPageLimit = 1;
		}
		if(DeviceUtils.isHeapBelow128Mb()) {
			newPageLimit = 1;
		}

		viewPager.setOffscreenPageLimit(newPageLimit);
		DeviceUtils.logInfo("wpapp", "qq-pageLimit change : " + newPageLimit);

	}

	// called on scroll settling..
	void incrementPageLimit() {
		// Raises the limit by one per call and stops once the target is met. Trace with target 3:
		// a limit of 1 becomes 2, and a later call makes it 3 and sets slowIncDone. With target 1
		// and a limit of 1, nothing is set, but 1 <= 2 marks the work done.
		if(slowIncDone)
			return;

		if(wallpaperList.size() <= 1) {
			viewPager.setOffscreenPageLimit(1);
			return;
		}

		int newPageLimit = computePageLimit();
		int nowLimit = viewPager.getOffscreenPageLimit();
		DeviceUtils.logInfo("wpapp", "qq-pageLimit - now : " + nowLimit + " / target : " + newPageLimit);

		nowLimit = nowLimit + 1;

		if(newPageLimit > (nowLimit-1)) {
			viewPager.setOffscreenPageLimit(nowLimit);
		}

		DeviceUtils.logInfo("wpapp", "qq-pageLimit slow inc : " + nowLimit);
		if(newPageLimit <= nowLimit) {
			slowIncDone = true;
		}
	}

	/**
	 * Keeps only the immediate neighbors alive. onPause calls this to lower memory use while the
	 * activity is in the background.
	 */
	void resetPageLimit() {
		viewPager.setOffscreenPageLimit(1);
		DeviceUtils.logInfo("wpapp", "qq-pageLimit change to 0");
	}

	/**
	 * Last state reported to onPageScrollStateChanged.
	 */
	int scrollState = ViewPager.SCROLL_STATE_IDLE;

	/**
	 * Loops over list indexes only, so the trailing "more" page at index wallpaperCount is never
	 * resumed or paused here. Pages without an instantiated fragment are skipped.
	 */
	public void resumeAllFragments() {
		for (int i=0; i< wallpaperList.size(); i++) {
			WallpaperDetailFragment f = (WallpaperDetailFragment)getFragment(i);
			if (f != null) {
				f.onPageResume();
			}
		}
	}

	public void pauseAllFragments() {
		for (int i=0; i< wallpaperList.size(); i++) {
			WallpaperDetailFragment f = (WallpaperDetailFragment)getFragment(i);
			if (f != null) {
				f.onPagePause();
			}
		}
	}

	/**
	 * Does nothing if no ad was created, one was already shown, or loading has not finished.
	 * AdManager records the display before show is called.
	 */
	public void showInterstitialAd() {
		if ( interstitialAd == null ) {
			return;
		}

		if(adShown )
			return;

		if (interstitialAd.isLoaded()) {
			AdManager.markInterstitialShown(getApplicationContext());
			interstitialAd.show();
			adShown = true;

		}
	}

	@Override
	public void finish() {
		DeviceUtils.logDebug("wpapp", "pager-finish");

		// The application's list is otherwise null here, so the caller's list goes back only when
		// more items were loaded during this visit.
		if(listAppended) {
			((WallpaperApplication)getApplication()).setWallpaperList(getWallpaperList());
		} else {
			((WallpaperApplication)getApplication()).setWallpaperList((ArrayList)null);
		}

		// Every fragment except the current one frees its resources, so the page the user ends on
		// keeps its cache.
		for(int i=0; i<wallpaperList.size(); i++) {
			WallpaperDetailFragment f = (WallpaperDetailFragment)getFragment(i);
			if(f != null && currentIndex != i) {
				f.releaseResources();
			}
		}

		// Hands back the final page as the "idx" extra, on the launching intent, only if the user
		// moved away from startPosition.
		if(currentIndex != startPosition) {
			final Intent intent = getIntent();
			intent.putExtra("idx", currentIndex);
			setResult(RESULT_OK, intent);
		}

		if (DeviceUtils.isSmallHeap()) {
			CacheManager.getInstance(getApplicationContext()).clear();

			System.gc();
		}

		// The transition override must follow super.finish to replace the default exit animation.
		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Hands the result to ResultHandler along with the file path, title and current detailId.
		ResultHandler resultHandler = new ResultHandler();
		resultHandler.filePath = resultFilePath;
		resultHandler.title = resultTitle;
		resultHandler.handleResult(requestCode, resultCode, data, this, detailId);
	}

	@Override
	public void onBackPressed() {
		DeviceUtils.logDebug("wpapp", "pager-onBackPressed");

		final WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentIndex);

		// While a download progress bar is visible, back is swallowed. An open filter list is
		// closed first, and only a further back press leaves the activity.
		if (currentIndex != -1 && f != null && f.getView() != null) {
			if(f.downloadProgress.getVisibility() == View.VISIBLE) {
				return;
			}

			ViewGroup filterNormalLayout = (ViewGroup) f.getView().findViewById(R.id.detailSelectModeNormalFilter);

			if(filterNormalLayout != null) {
				if (filterNormalLayout.getVisibility() == View.VISIBLE) {
					// hide filter list.
					f.hideFilterViews();
					return;
				}
			}
		}

		if(adEnabled) {
			showInterstitialAd();
		}

		finish();
	}

	/**
	 * A state-saving adapter whose count comes from wallpaperCount and hasMore, so the two must be
	 * updated before notifyDataSetChanged.
	 */
	public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {
		public WallpaperPagerAdapter() {
			super(WallpaperDetailNormalPagerActivity.this.getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			if (hasMore)
				return wallpaperCount + 1;
			else
				return wallpaperCount;
		}

		@Override
		public Fragment getItem(int position) {
			DeviceUtils.logDebug("wpapp", "pager - getItem : " + position);
			// Creates a fresh fragment only when the adapter has no saved state for that position.
			return createFragment(position, 1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DeviceUtils.logDebug("wpapp", "pager - instantiateItem : " + position);
			// The fragment may be a new one or one restored from saved state. Recording it here is
			// what lets getFragment find it later.
			Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
			fragmentMap.put(position, createdFragment);
			return createdFragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			DeviceUtils.logDebug("wpapp", "pager - destroyItem : " + position);
			// The entry is dropped before the base class removes the fragment, so getFragment
			// stops returning a page that is being torn down.
			fragmentMap.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Builds the argument bundle. A real item gets more 0 plus its id, width and height. A
		 * position past the list becomes the "more" page, with id "-1", zero sizes and the
		 * intent's searchPreURL. For example, with 20 items and hasMore, the count is 21 and
		 * position 20 is the "more" page.
		 */
		Fragment createFragment(int position, int count) {
			boolean preview = false;

			Fragment f = new WallpaperDetailFragment();

			Bundle args = new Bundle();
			args.putInt("dummy", 0);

			if(position == startPosition) {
				// first load.
				args.putInt("firstload", 1);
			} else {
				args.putInt("firstload", 0);
			}

			// index
			args.putInt("index", position);

			// The single-item branch produces the same arguments as the general branch for every
			// position.
			if(wallpaperList.size() == 1) {
				if(position == 0) {
					args.putInt("more", 0);
					args.putString("tag_detail_id", wallpaperList.get(0).getId());
					args.putString("tag_width", wallpaperList.get(0).getWidth());
					args.putString("tag_height", wallpaperList.get(0).getHeight());
				} else {
					if (position < wallpaperList.size()) {
						args.putInt("more", 0);
						args.putString("tag_detail_id", wallpaperList.get(position).getId());
						args.putString("tag_width", wallpaperList.get(position).getWidth());
						args.putString("tag_height", wallpaperList.get(position).getHeight());
					} else {
						args.putInt("more", 1);

						args.putString("searchPreURL", getIntent().getStringExtra("searchPreURL"));

						args.putString("tag_detail_id", "-1");
						args.putString("tag_width", "" + 0);
						args.putString("tag_height", "" + 0);
					}
				}
			} else {
				if (position < wallpaperList.size()) {
					args.putInt("more", 0);
					args.putString("tag_detail_id", wallpaperList.get(position).getId());
					args.putString("tag_width", wallpaperList.get(position).getWidth());
					args.putString("tag_height", wallpaperList.get(position).getHeight());
				} else {
					args.putInt("more", 1);

					args.putString("searchPreURL", getIntent().getStringExtra("searchPreURL"));

					args.putString("tag_detail_id", "-1");
					args.putString("tag_width", "" + 0);
					args.putString("tag_height", "" + 0);
				}
			}


			// thumbnail image show on start
			if(position == startPosition) {
				preview = true;
			}

			// With only one item, every page receives the thumbnail preview and not just the start
			// page.
			if(wallpaperList.size() == 1) {
				preview = true;
			}

			if(preview) {
				// thumb preview mode.
				DeviceUtils.logDebug("wpapp", "###pp-p22-thumb preview");
				// If reading the byte extra throws, the fragment is still created, just without a
				// preview.
				try {
					byte[] bmpbytes = getIntent().getByteArrayExtra("bitmapbytes");
					if (bmpbytes != null) {
						args.putByteArray("bitmapbytes", bmpbytes);
					}
				} catch (Exception e) {
				}
			}

			f.setArguments(args);

			return f;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returns the stored index, so after notifyDataSetChanged the existing fragments keep
			// their positions and are not recreated. POSITION_NONE is returned only for a negative
			// index.
			int index = ((Fragment)object).getArguments().getInt("index", 0);
			if (index >= 0) {
				return index;
			} else {
				return POSITION_NONE;
			}
		}
	}

	/**
	 * Keyed by adapter position and filled by instantiateItem and destroyItem. getFragment scans
	 * its values by the "index" argument instead of looking up the key directly.
	 */
	private final SparseArray<Fragment> fragmentMap = new SparseArray<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DeviceUtils.logDebug("wpapp", "NormalPagerActivity - onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_normal_pager);
		((WallpaperApplication)getApplication()).addActivity(this);

		// Clears the image cache before any page is built when the heap is small.
		if (DeviceUtils.isSmallHeap()) {
			CacheManager.getInstance(getApplicationContext()).clear();

			System.gc();
		}

		try {
			ActivityHelper.adjustLayout(this);
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Server-supplied ad settings replace the static defaults once they are available.
		if (AppConfig.serverAdConfigApplied) {
			adEnabled = AppConfig.showAdOnBack;
			adFirstCount = AppConfig.adOnBackCount;
			adInterval = AppConfig.adOnBackCountSecond;
		}

		// The banner loads but stays GONE. Otherwise it is hidden and the field set to null, so
		// onPause, onResume and onDestroy skip it.
		if (AppConfig.mobileAdsInitialized && AppConfig.bannerAdDetailView) {
			// ad loading...
			adView = (AdView)findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.GONE);

		} else {
			adView = (AdView)findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
			adView = null;
		}

		self = this;

		// client id
		clientId = DeviceUtils.getClientId(getApplicationContext());

		// bottom menu
		backButton = (Button)findViewById(R.id.back_PAGER);
		favoriteButton = (Button)findViewById(R.id.detailFavorite_PAGER);
		setWallpaperButton = (Button)findViewById(R.id.detailSetWallpaper);
		setContactsButton = (Button)findViewById(R.id.detailSetContacts);
		saveWallpaperButton = (Button)findViewById(R.id.detailSaveWallpaper);

		setupListeners();

		AppConfig.loadServerUrl(getApplicationContext());
		AppConfig.loadDataServerPrefix(getApplicationContext());

		Intent intent = getIntent();
		// An id containing '#' switches favorites to the solid content type and stops the
		// interstitial count from advancing.
		detailId = intent.getStringExtra("tag_detail_id");
		if(detailId == null) {
			finish();
		}
		if(detailId.contains(idSeparator)){
			isSolid = true;
		}
		DeviceUtils.logDebug("wpapp", "Pager - detailWallpaperID : " + detailId);

		startPosition = getIntent().getIntExtra("position", 0);
		// Only the value 1 enables the trailing "more" page.
		hasMore = getIntent().getIntExtra("more", 0) == 1;

		// Copies the application's list into this activity. The application then holds an empty
		// list until finish sets it again.
		setWallpaperList(((WallpaperApplication)getApplication()).getWallpaperList());

		((WallpaperApplication)getApplication()).setWallpaperList(new ArrayList<WallpaperItem2>());

		wallpaperCount = wallpaperList.size();

		if(wallpaperList == null || wallpaperList.size() == 0) {
			DeviceUtils.logInfo("wpapp", "ee-wallPaperDataList is null");
			finish();
		}

		if (adEnabled) {
			// just increase..
			if(!isSolid) {
				AppConfig.detailOpenCount = AppConfig.detailOpenCount + 1;

				// Counts detail opens across activity instances because detailOpenCount lives in
				// AppConfig. With adFirstCount 5 and adInterval 25, a load starts on the 5th,
				// 25th, 50th… open. adInterval must not be zero, since it is used as a modulus.
				if (AppConfig.detailOpenCount == adFirstCount
						|| (AppConfig.detailOpenCount % adInterval == 0)) {
					if (AdManager.canShowAd(getApplicationContext())) {
						loadInterstitialAd();
					}
				}
			}
		}

		pagerAdapter = new WallpaperPagerAdapter();
		viewPager = (CustomViewPager) findViewById(R.id.pager);

		// Must run before setAdapter so the first population uses the memory-based limit.
		setPageLimitByMemory();

		viewPager.setAdapter(pagerAdapter);

		// While the current fragment is idle, its refresh layout is disabled during the touch and
		// enabled again on ACTION_UP, so a horizontal swipe is not taken as a pull-to-refresh. The
		// listener returns false so the pager still handles the swipe.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {

				final int currentPage = viewPager.getCurrentItem();

				WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentPage);
				if (f == null) {
					DeviceUtils.logDebug("wpapp", "f is null");
					return false;
				}

				if(f.isIdle()) {
					f.getRefreshLayout().setEnabled(false);

					final int action = ev.getAction();
					if (action == MotionEvent.ACTION_UP) {
						f.getRefreshLayout().setEnabled(true);
					}
				}
				return false;
			}
		});

		final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

				scrollState = state;

				final int currentPage = viewPager.getCurrentItem();

				// When a fling starts settling, the target page's margins are cleared so it lands
				// unshifted.
				if(state == ViewPager.SCROLL_STATE_SETTLING) {
					DeviceUtils.logDebug("wpapp", "SCROLL_STATE_SETTLING : " + currentIndex + " : " + currentPage);
					resetMargins(currentPage);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the left page, arg1 is the fraction and arg2 is the pixel offset. When
				// arg0 equals the current page, the drag goes toward the next page; otherwise it
				// goes toward the previous one.
				if(arg1 != 0) {
					if(scrollLayoutEnabled && arg2 > 0) {
						final int currentPage = getCurrentPage();

						if (arg0 == currentPage) {
							// current page.
							// arg2 is base width.
							WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentPage);

							LinearLayout ll = ((LinearLayout) f.getView().findViewById(R.id.dummyLayout));
							getResources();
							float px;

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							int scrollX = arg2;

							if (arg2 < 0) {
								scrollX = 0;
							}

							ScrollView scrollview = (ScrollView) f.getView().findViewById(R.id.detailScrollView);
							float scrollViewWidth = scrollview.getWidth();
							if (arg2 > scrollViewWidth) {
								arg2 = (int) scrollViewWidth;
								scrollX = arg2;
							}

							// The current page slides its content by the full offset. At width
							// 1080 and offset 300, rightMargin is -300.
							px = -scrollX;
							params.rightMargin = (int)px;

							ll.setLayoutParams(params);

							// next page.

							if (arg0 + 1 < getPageCount()) {
								final int nextPage = arg0 + 1;

								WallpaperDetailFragment f3 = (WallpaperDetailFragment) getFragment(nextPage);
								ScrollView sv = (ScrollView) f3.getView().findViewById(R.id.detailScrollView);
								float scrollWidth = sv.getWidth();

								LinearLayout ll2 = ((LinearLayout) f3.getView().findViewById(R.id.dummyLayout));

								LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								// The next page moves at half the rate. At width 1080 and offset
								// 300, leftMargin is -(540 - 150) = -390, which reaches 0 at full
								// offset. arg2 / 2 is integer division.
								float pxStart = scrollWidth / 2.0f - arg2 / 2;
								if (pxStart < 0) pxStart = 0;
								params2.leftMargin = -(int) pxStart;

								ll2.setLayoutParams(params2);
							}
						} else {
							WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentPage);
							ScrollView sv = (ScrollView) f.getView().findViewById(R.id.detailScrollView);
							float scrollWidth = sv.getWidth();

							LinearLayout ll = ((LinearLayout) f.getView().findViewById(R.id.dummyLayout));
							getResources();

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							// On a drag toward the previous page, arg2 is the left page's offset.
							// At width 1080 and arg2 780, the current page's leftMargin is -300,
							// clamped to the range 0 to the width.
							float pxStart = scrollWidth - arg2;
							if(pxStart < 0) pxStart = 0;
							if(pxStart > scrollWidth) pxStart = (int) scrollWidth;

							params.leftMargin = -(int) pxStart;
							ll.setLayoutParams(params);

							if (currentPage != 0) {
								// prev page.
								final int prevPage = currentPage - 1;
								WallpaperDetailFragment f2 = (WallpaperDetailFragment) getFragment(prevPage);
								ScrollView sv2 = (ScrollView) f2.getView().findViewById(R.id.detailScrollView);
								float scrollWidth2 = sv2.getWidth();

								LinearLayout ll2 = ((LinearLayout) f2.getView().findViewById(R.id.dummyLayout));

								LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								// The previous page also moves at half the rate. With width 1080
								// and arg2 780, pxStart2 = 540 - 150 = 390, giving rightMargin
								// -390.
								float pxStart2 = scrollWidth2 / 2.0f - (scrollWidth2 - arg2) / 2.0f;
								if (pxStart2 < 0) pxStart2 = 0;
								params2.rightMargin = -(int) pxStart2;

								ll2.setLayoutParams(params2);
							}

						}
					}

					// Before onPageSelected onPageScrolled is called.
					if(pageSettling == true) {
						return;
					}
					// Everything below runs once per drag: the activity's own bars are shown, and
					// the bottom bars of the current page and both neighbors are hidden.
					pageSettling = true;

					final int currentPage = getCurrentPage();


					RelativeLayout topLayout = (RelativeLayout) self.findViewById(R.id.topLayout_PAGER);
					topLayout.setVisibility(View.VISIBLE);
					LinearLayout bottomViewPager = (LinearLayout) self.findViewById(R.id.detailBottomLayout_PAGER);
					bottomViewPager.setVisibility(View.VISIBLE);
					RelativeLayout bottomShadow = (RelativeLayout) self.findViewById(R.id.detailBottomShadow_PAGER);
					bottomShadow.setVisibility(View.VISIBLE);


					WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentPage);
					f.hideBottomBar();

					if(currentPage != 0) {
						final int prevPage = currentPage-1;
						WallpaperDetailFragment f2 = (WallpaperDetailFragment) getFragment(prevPage);
						if(f2 != null) {
							f2.hideBottomBar();
						}
					}

					if(currentPage + 1 < getPageCount()) {
						final int nextPage = currentPage+1;
						WallpaperDetailFragment f2 = (WallpaperDetailFragment) getFragment(nextPage);
						if(f2 != null) {
							f2.hideBottomBar();
						}
					}
				} else {
					// Scroll is settled in the last position when arg1 is 0.
					pageSettling = false;

					if (scrollLayoutEnabled) {
						int previousPage = previousIndex;
						DeviceUtils.logDebug("wpapp", "\uc2a4\ud06c\ub864 \uc644\ub8cc.. : " + previousPage);
						// Clears any shift left on the page last recorded as previous and on that
						// page's neighbors.
						resetNeighbors(previousPage);
					}

					WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(arg0);
					f.refreshPageState();
					f.showBottomBar();

					DeviceUtils.logInfo("wpapp", "# qqqq3-1");

					// A page already recorded as current is not shown and resumed a second time.
					if(currentIndex == -1 || arg0 != currentIndex) {
						DeviceUtils.logInfo("wpapp", "# qqqq3-2(resume) : " + arg0);
						f.onPageShow();
						f.onPageResume();
					}
					detailId = f.getTagDetailId();

					updateFavoriteButton();

					// The activity's overlay bars are hidden again once a page is settled, leaving
					// only the page's own bar.
					RelativeLayout topLayout = (RelativeLayout) self.findViewById(R.id.topLayout_PAGER);
					topLayout.setVisibility(View.GONE);
					LinearLayout bottomViewPager = (LinearLayout) self.findViewById(R.id.detailBottomLayout_PAGER);
					bottomViewPager.setVisibility(View.GONE);
					RelativeLayout bottomShadow = (RelativeLayout) self.findViewById(R.id.detailBottomShadow_PAGER);
					bottomShadow.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(final int index) {
				DeviceUtils.logInfo("wpapp", "# onPageSelected : " + index);
				final int select = index;

				pageSettling = false;

				// Selecting the trailing "more" page returns here, so currentIndex, detailId and
				// the page limit stay as they were.
				if(wallpaperList.size() <= select)
					return;

				// The outgoing page is paused and its bottom bar and filter list are closed before
				// the new page is shown.
				if(currentIndex != -1) {
					WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(currentIndex);
					if(f != null) {
						f.onPagePause();
						f.hideBottomBar();
						f.hideFilterViews();
					}
				}

				resetNeighbors(select);

				WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(select);
				if (f != null) {
					f.refreshPageState();
					f.showBottomBar();

					DeviceUtils.logInfo("wpapp", "# qqqq2-1");

					if(currentIndex == -1 || currentIndex != select) {
						DeviceUtils.logInfo("wpapp", "# qqqq2-2(resume) : " + select);
						f.onPageShow();
						f.onPageResume();
					}
					detailId = f.getTagDetailId();
				}

				updateFavoriteButton();

				RelativeLayout topLayout = (RelativeLayout) self.findViewById(R.id.topLayout_PAGER);
				topLayout.setVisibility(View.GONE);
				LinearLayout bottomViewPager = (LinearLayout) self.findViewById(R.id.detailBottomLayout_PAGER);
				bottomViewPager.setVisibility(View.GONE);
				RelativeLayout bottomShadow = (RelativeLayout) self.findViewById(R.id.detailBottomShadow_PAGER);
				bottomShadow.setVisibility(View.GONE);

				// The old index is kept so the settle path in onPageScrolled can reset margins
				// around it.
				previousIndex = currentIndex;
				currentIndex = select;

				System.gc();

				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);

				// These memory figures are only logged.
				double availableMegs = mi.availMem / 1024 / 1024;
				double usedMemorySize = DeviceUtils.getUsedHeapMemory() / 1024L / 1024L;

				DeviceUtils.logInfo("wpapp", "memory - getUsedMemorySize : " + usedMemorySize + " / availableMegs : " + availableMegs);

				if(select != startPosition) {
					// do not increase even offscreen limit when pager is scrolled at first time.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							incrementPageLimit();
						}
					});
				}
			}

			// Clears margins on the page and whichever neighbors exist, staying within 0 and
			// getPageCount.
			void resetNeighbors(int index) {
				resetMargins(index);

				if (index != 0) {
					resetMargins(index-1);
				}

				if(index + 1 < getPageCount()) {
					resetMargins(index+1);
				}
			}

			// Pages without an instantiated fragment are skipped.
			void resetMargins(int index) {
				WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(index);
				if (f != null) {
					LinearLayout ll = ((LinearLayout) f.getView().findViewById(R.id.dummyLayout));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 0;
					params.rightMargin = 0;
					ll.setLayoutParams(params);
				}
			}
		};

		viewPager.addOnPageChangeListener(pageChangeListener);


		int start = startPosition;

		// The indexes are set to the start page so the first later selection pauses the start
		// fragment.
		viewPager.setCurrentItem(start);
		previousIndex = start;
		currentIndex = start;
	}

	@Override
	protected void onDestroy() {
		DeviceUtils.logDebug("wpapp", "pager-onDestroy");

		super.onDestroy();

		if (adView != null) {
			adView.destroy();
			adView = null;
		}


		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requests the smallest offscreen limit on the pager being torn down.
				viewPager.setOffscreenPageLimit(0);
			}
		});

		// Every instantiated page is paused, and all except the current one free their resources,
		// before the list is cleared.
		for(int i=0; i<wallpaperList.size(); i++) {

			WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
			if (f != null) {
				f.onPagePause();

				// remain current page's cache..
				if(currentIndex != i) {
					f.releaseResources();
				}
			}
		}

		wallpaperList.clear();
	}

	@Override
	protected void onPause() {
		DeviceUtils.logDebug("wpapp", "pager-onPause");
		if (adView != null) {
			adView.pause();
		}

		// Dropping the limit to 1 frees distant pages while the activity is in the background.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetPageLimit();
			}
		});

		// The current page is paused but keeps its resources so it can reappear quickly on resume.
		for(int i=0; i<wallpaperList.size(); i++) {
			WallpaperDetailFragment f = (WallpaperDetailFragment) getFragment(i);
			if (f != null) {
				f.onPagePause();

				if(currentIndex != i) {
					f.releaseResources();
				}
			}
		}

		System.gc();

		super.onPause();
	}


	boolean firstImageShow = false;
	/**
	 * Guard for pauseOthersOnce. It is set on the first call and never reset in this class.
	 */
	boolean notifyDone = false;
	/**
	 * onCreate has already set the page limit and adjusted the layout, so only resumes after the
	 * first one redo that work.
	 */
	boolean firstResume = true;

	@Override
	protected void onResume() {
		DeviceUtils.logDebug("wpapp", "pager-onResume");
		if (adView != null) {
			adView.resume();
		}

		updateFavoriteButton();

		// Restores the limit that onPause lowered and reapplies the layout adjustment.
		if(!firstResume) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// called on resume..
					pageLimitSet = false;
					updatePageLimit();
				}
			});

			try {
				ActivityHelper.adjustLayout(this);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		firstResume = false;

		super.onResume();
	}

	private boolean isFavorite(String wallpaperId) {
		return AppUtil.isFavorite(getApplicationContext(), wallpaperId);
	}

	public void loadInterstitialAd() {
		// At most one interstitial is created per instance, and none at all until mobile ads are
		// initialized. showInterstitialAd displays it later.
		if(interstitialAd != null) {
			return;
		}
		if(!AppConfig.mobileAdsInitialized) {
			return;
		}

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public void handleOutOfMemory() {
		DeviceUtils.logDebug("wpapp", "qq-outOfMemory!!");

		// The toast is posted to the UI thread so this method can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.outofmemory_msg));
			}
		});

		// Relaunches the app's launcher activity with CLEAR_TOP, clears the image cache and
		// finishes the tracked activities. If anything throws here, such as a missing launch
		// intent, only this activity finishes.
		try {
			final Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			CacheManager.getInstance(getApplicationContext()).clear();

			((WallpaperApplication)getApplication()).finishActivitiesToRoot();

			System.gc();
		} catch(Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	Fragment getFragment(int index) {
		// A linear scan over the instantiated fragments. It returns null for any index outside the
		// offscreen window and for the "more" page until that page has been instantiated.
		for (int i = 0; i < fragmentMap.size(); i++) {
			int key = fragmentMap.keyAt(i);
			WallpaperDetailFragment fragment = (WallpaperDetailFragment)fragmentMap.get(key);
			if (fragment != null && fragment.getArguments().getInt("index") == index) {
				return fragment;
			}
		}
		return null;
	}

	int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	int getPageCount() {
		// Must match the adapter's getCount, since the listener uses it to bound neighbor lookups.
		if (hasMore) {
			return wallpaperCount+1;
		} else {
			return wallpaperCount;
		}
	}

	/////////////////////////////
	// compute value variables - start
	/////////////////////////////

	int computePageLimit() {
		// Memoized after the first full computation. A list of one item or fewer returns 1 without
		// setting the flag.
		if(pageLimitComputed) {
			return cachedPageLimit;
		}

		if(wallpaperList.size() <= 1) {
			cachedPageLimit = 1;
			return 1;
		}

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		double availableMegs = mi.availMem / 1024 / 1024;

		DeviceUtils.logInfo("wpapp", "memory - availableMegs : " + availableMegs + " MB");

		int newPageLimit = 0;

		// For example, 700 MB available gives 2 and 1200 MB gives 3. The heap checks then
		// override: a limited heap gives 2, and a small heap or one under 128 MB gives 1.
		if(availableMegs >= 1024) {
			newPageLimit = 3;
		} else if(availableMegs >= 512) {
			newPageLimit = 2;
		} else if(availableMegs >= 256) {
			newPageLimit = 2;
		} else {
			newPageLimit = 1;
		}

		// The runtime's maximum heap is only logged and does not affect the limit.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1048576L;
		DeviceUtils.logInfo("wpapp", "memory - RunTimeMaxMemory : " + maxMemory + " MB");

		if(DeviceUtils.isHeapLimited()) {
			newPageLimit = 2;
		}
		if(DeviceUtils.isSmallHeap()) {
			newPageLimit = 1;
		}
		if(DeviceUtils.isHeapBelow128Mb()) {
			newPageLimit = 1;
		}

		// A tablet UI takes one off the result, so 2 becomes 1 and 1 becomes 0. Because
		// incrementPageLimit treats a target at or below the current limit as done, it will never
		// lower the limit.
		if(DeviceUtils.isTabletUi(getApplicationContext())) {
			newPageLimit = newPageLimit - 1;
		}

		pageLimitComputed = true;
		cachedPageLimit = newPageLimit;
		return newPageLimit;
	}

	/////////////////////////////
	// compute value variables - end
	/////////////////////////////

	boolean isSelectedFragment(final Fragment fragment) {
		// A fragment counts as selected when its "index" argument equals the pager's current item.
		final int currentPage = getCurrentPage();
		DeviceUtils.logDebug("wpapp", "isSelectedFragment : " + currentPage + " / " + fragment.getArguments().getInt("index"));

		if(fragment.getArguments().getInt("index") == currentPage) {
			return true;
		} else {
			return false;
		}
	}

	public ArrayList<WallpaperItem2> getWallpaperList() {
		// Returns the live list, not a copy. finish hands this same object to the application.
		return wallpaperList;
	}

	/**
	 * A null argument leaves an empty list. The old list is cleared before being dropped, so
	 * anyone still holding it sees it empty.
	 */
	public void setWallpaperList(ArrayList<WallpaperItem2> wallpaperDatas) {
		if(wallpaperDatas == null) {
			DeviceUtils.logDebug("wpapp", "setWallPaperDataList - null");
		} else {
			DeviceUtils.logDebug("wpapp", "setWallPaperDataList - " + wallpaperDatas.size());
		}
		if(wallpaperList != null) {
			wallpaperList.clear();
			wallpaperList = null;
		}
		wallpaperList = new ArrayList<WallpaperItem2>();
		wallpaperList.clear();
		if(wallpaperDatas != null) {
			wallpaperList.addAll(wallpaperDatas);
		}
	}

	/**
	 * Appends items without changing wallpaperCount. onDataChanged must follow before the pager
	 * shows the new pages.
	 */
	void addWallpaperList(ArrayList<WallpaperItem2> wallpaperDatas) {
		if(wallpaperDatas == null) {
			DeviceUtils.logDebug("wpapp", "addWallpaperDataList - null");
		} else {
			DeviceUtils.logDebug("wpapp", "addWallpaperDataList - " + wallpaperDatas.size());
			wallpaperList.addAll(wallpaperDatas);
			listAppended = true;
		}
	}

	/**
	 * Runs only on its first call per instance. It calls onPageResume on every instantiated list
	 * page except the given fragment and the selected page.
	 */
	public void pauseOthersOnce(final Fragment fragment) {
		if(notifyDone) {
			return;
		} else {
			notifyDone = true;
		}

		for (int i=0; i< wallpaperList.size(); i++) {
			WallpaperDetailFragment f = (WallpaperDetailFragment)getFragment(i);
			if (f != null && f.getArguments().getInt("index") != fragment.getArguments().getInt("index")) {
				if(isSelectedFragment(f)) {
					// selected page.. do not unload.
				} else {
					// not current page.
					f.onPageResume();
				}
			}
		}
	}

	/**
	 * wallpaperCount must be refreshed before the adapter is told of the change, because the
	 * adapter's count reads it. done is false once the last list page came in, and then the
	 * trailing "more" page goes.
	 */
	public void onDataChanged(boolean done) {
		hasMore = done;
		// For example, a list that grows from 20 to 40 items with done true gives 41 pages. With
		// done false it gives 40, and the "more" page goes away.
		wallpaperCount = wallpaperList.size();
		pagerAdapter.notifyDataSetChanged();
	}

	void onDbUpdated(boolean done) {

	}

	/**
	 * A "more" page could not fetch the next list page.
	 */
	void showLoadMoreError() {
		DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_load_msg));
	}

	public void onAdFailed() {

	}

	public void onAdClosed() {

	}

	/**
	 * Same loop as pauseOthersOnce but without the one-time guard, so it runs on every call.
	 */
	public void pauseOtherFragments(Fragment fragment) {
		for (int i=0; i< wallpaperList.size(); i++) {
			WallpaperDetailFragment f = (WallpaperDetailFragment)getFragment(i);
			if (f != null && f.getArguments().getInt("index") != fragment.getArguments().getInt("index")) {
				if(isSelectedFragment(f)) {
					// selected page.. do not unload.
				} else {
					// not current page.
					f.onPageResume();
				}
			}
		}
	}

	/**
	 * The insert flag comes from the favorite button as the negation of the current state. A
	 * failed add or delete shows a toast, and the button is redrawn in both cases.
	 */
	private void updateFavoriteDb(boolean insert) {
		// The current page's item, the one the button state was read for.
		final WallpaperItem2 item = wallpaperList.get(getCurrentPage());
		if(insert) {
			// add
			boolean addedDb = false;

			// A solid entry stores only its id under the solid content type, with every other
			// field empty.
			if(isSolid) {
				addedDb = AppUtil.addFavorite(getApplicationContext(), "CONTENTTYPE_solid",
						detailId, "", "", "", "",
						"", "", "", "",
						"", "");
				if(!addedDb) {
					DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_db_add));
				}
			} else {
				// A wallpaper stores all of the item's fields so the favorites list can show it
				// without another fetch.
				addedDb = AppUtil.addFavorite(getApplicationContext(), "CONTENTTYPE_wallpaper",
						item.getId(), item.getTitle(), item.getThumbnailUrl(), item.getLargeThumbnailUrl(), item.getImageUrl(),
						item.getCategoryId(), item.getWidth(), item.getHeight(),
						item.getColorId(), item.getSmallUrl(), item.getMediumThumbnailUrl());

				if(!addedDb) {
					DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_db_add));
				}
			}
			updateFavoriteButton();
		} else {
			// delete
			boolean removedDb = true;

			if(isSolid) {
				// A solid entry is removed by detailId, while a wallpaper is removed by the
				// current item's id.
				removedDb = AppUtil.removeFavorite(getApplicationContext(), detailId);

				if (!removedDb) {
					DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_db_delete));
				}
			} else {
				removedDb = AppUtil.removeFavorite(getApplicationContext(), item.getId());

				if (!removedDb) {
					DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_db_delete));
				}

			}
			updateFavoriteButton();
		}
	}

}
