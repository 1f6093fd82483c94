/*
 * Shows a paged grid of wallpapers fetched from the server for one keyword search, category,
 * color, tag or author. When the launching intent asks for solid colors, it shows a fixed grid or
 * list of color swatches from a resource array instead. onCreate reads the intent, then either
 * builds the swatch views or runs WallpaperListTask, which fetches, decodes and parses one page of
 * getlist.php off the UI thread and appends it in onPostExecute. Scrolling near the end,
 * pull-to-refresh and the sort dialog all drive that task through startListTask or reloadList,
 * sharing the start, count, loadingMore, bottomLoading and endReached fields. Tapping an item
 * hands a copy of the list to the detail pager through the application object, and the detail
 * screen can hand a longer list back through onActivityResult. Grid rows load thumbnails with
 * Glide and mark favourites through ThumbnailTask.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.data.WallpaperViewHolder2;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;
import app.tool.ViewRecycler;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hi.wallpaper.R;
import com.utils.AdManager;
import com.utils.AppUtil;
import com.utils.CacheManager;
import com.utils.WallpaperListParser;
import crypto.codec.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class WallpaperViewActivity extends Activity {

	/**
	 * Same object as this. It must be assigned before ensureLoadingDialog, which passes it to the
	 * Dialog constructor, and before any adapter or listener uses it as a context.
	 */
	private Activity activity;
	private WallpaperApplication app;
	private ProgressBar loadingProgress;
	private WallpaperGridAdapter gridAdapter;
	private GridView gridView;
	private Dialog loadingDialog;
	private Button backButton;
	private TextView titleText;
	private List<String> pendingUrls = Collections.synchronizedList(new LinkedList<String>());
	private WallpaperListParser parser;
	private WallpaperListTask loadTask;
	/**
	 * Column count last applied to a grid: 3 by default, 2 on low-end devices, and 3 again on
	 * tablet layouts because the tablet check runs after the low-end one.
	 */
	private int columnCount = 3;

	private ArrayList<WallpaperItem2> wallpapers;

	private LinearLayout adLayout;
	private AdView adView;

	private String deviceType;

	private Button sortButton;

	private String searchId, searchType, searchKeyword, tagName, contentsType;
	/**
	 * Holds the raw HTTP body and then, after decoding, the text handed to the parser; only
	 * WallpaperListTask's background method writes it.
	 */
	private String response;
	/**
	 * start is the offset sent to getlist.php and count the page size sent with it. The first
	 * request uses 0 and 18; each scroll load first adds the previous count to start, so after 18
	 * items the next call asks for start=18 with count 18 on sd and hd devices, or 24 otherwise.
	 */
	private int start = 0;
	private int count = 18;
	private final int initialCount = 18;
	/**
	 * Set when the last row comes on screen and cleared when a full page arrives, when a load
	 * fails, or by reloadList, so the bottom trigger fires once per page.
	 */
	private boolean loadingMore = false;
	private boolean endReached = false; // getlist 가 요청 개수보다 적게 반환하면 true
	/**
	 * True while a scroll-triggered request is in flight. It blocks a second paging request and
	 * tells onPreExecute not to show the centre progress bar; reloadList, onPostExecute and
	 * setWallpapers clear it.
	 */
	private boolean bottomLoading = false;

	// 정렬 방식 (0: 최신순, 99: 일간 인기순, 1: 주간 인기순, 2: 월간 인기순, 3: 인기순, 4: 랜덤)
	private final int sortNewest = 0;
	private final int sortPopularDay = 99;
	private final int sortPopularWeek = 1;
	private final int sortPopularMonth = 2;
	private final int sortPopular = 3;
	private final int sortRandom = 4;
	/**
	 * Current sort code sent to the server. In solid mode setupSolidColors and the view dialog
	 * reuse this field for the view mode instead, 0 for grid and 1 for list.
	 */
	private int sortType = sortPopularWeek;

	// 솔리드 컬러 보기 방식 (0: 그리드, 1: 리스트)
	private final int viewModeGrid = 0;
	private final int viewModeList = 1;

	private RelativeLayout viewLayout;
	private RelativeLayout solid3Layout;

	private RelativeLayout solidLayout;
	private GridView solidGridView;
	private SolidGridAdapter solidGridAdapter;
	private ListView solidListView;
	private SolidListAdapter solidListAdapter;
	private ArrayList<String> solidColors;
	/**
	 * Read once from the tag_solid_color extra; decides whether the server grid or the swatch
	 * views are built and which adapters onResume refreshes.
	 */
	private boolean solidMode;
	private RelativeLayout noDataLayout;
	private TextView noDataText;

	/**
	 * Set from searchType in readIntentExtras: &keyword= sets searchMode, &category= sets both
	 * flags. categoryMode selects which option branch the sort dialog uses.
	 */
	private boolean categoryMode = false;
	private boolean searchMode = false;

	// 스와이프 새로고침 관련 변수
	SwipeRefreshLayout swipeRefresh = null; // 새로고침레이아웃
	boolean solidLoading = false;

	// 상세화면 요청 코드
	private static final int REQUEST_DETAIL = 2100;

	/**
	 * Clears the shared image cache before finishing. overridePendingTransition follows
	 * super.finish so the exit animation applies to this close. The back button and onBackPressed
	 * both come through here.
	 */
	@Override
	public void finish() {
		CacheManager.getInstance(activity).clear();
		System.gc();

		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	/**
	 * Only the pager branch, which uses startActivityForResult, returns here. A non-empty list
	 * left in the application replaces the grid's list, while null or empty keeps the current
	 * items. The application list is then emptied, which the size check treats as nothing new on a
	 * later return, and the grid scrolls to the idx extra, or 0 when it is absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_DETAIL) {
			DeviceUtils.logDebug("wallview", "REQ_CODE_REQUEST_DETAILVIEW_EXIT - 2");

			ArrayList<WallpaperItem2> result = ((WallpaperApplication) getApplication()).getWallpaperList();

			if (result != null) {
				if (result.size() != 0) {
					setWallpapers(result);
				}
			}

			((WallpaperApplication) getApplication()).setWallpaperList(new ArrayList<WallpaperItem2>());

			if (data != null) {
				scrollToPosition(data.getIntExtra("idx", 0));
			}
		}
	}

	/**
	 * Back goes through the overridden finish so the cache clear and exit animation run.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);

		// When ads are ready and enabled for this screen, the banner is requested but left hidden.
		// Otherwise it is hidden and the field set to null, so onPause, onResume and onDestroy
		// skip it.
		if (AppConfig.mobileAdsInitialized && AppConfig.bannerAdListView) {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.GONE);
		} else {
			adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
			adView = null;
		}

		// Resolution tier string, compared later against sd_device, hd_device and qhd_device to
		// choose page size, row height and image URL.
		deviceType = DeviceUtils.getDeviceResolutionTier(getApplicationContext());
		activity = this;
		app = ((WallpaperApplication) getApplication());
		app.addActivity(activity);

		// The order matters. The dialog needs activity. initViews creates the views, the first
		// task and the swipe layout that setupListeners and readIntentExtras use. readIntentExtras
		// sets searchType, which the task's URL needs.
		ensureLoadingDialog();

		initViews();

		setupListeners();

		readIntentExtras();
		// readIntentExtras has already called finish when the type is missing. Returning here
		// keeps the task, whose URL concatenates searchType, from running.
		if (searchType == null)
			return;
		// Server and ad settings are loaded before the first request because doInBackground builds
		// its URL from AppConfig.serverUrl.
		AppConfig.loadAdConfig(getApplicationContext());
		AppConfig.loadServerUrl(getApplicationContext());
		AppConfig.loadDataServerPrefix(getApplicationContext());

		// Solid mode has no server paging, so pull-to-refresh is switched off and only the color
		// views are built. Otherwise the task created in initViews runs for the first page; with
		// no network only a toast appears, and the grid stays empty until a refresh.
		if (solidMode) {
			getSwipeRefresh().setEnabled(false);
			solidLoading = true;
			setupSolidColors();
		} else {
			getSwipeRefresh().setEnabled(true);
			solidLoading = false;
			if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
				loadTask.execute();
			} else {
				DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.network_error_msg));
			}
		}

		DeviceUtils.logInfo("wallview", "init-6");

	}

	/**
	 * Stops the banner and cancels an in-flight page load, so its onPostExecute does not run
	 * against a destroyed screen. Then it dismisses the dialog, clears the image cache and
	 * recycles the view tree before the superclass call.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		if (pendingUrls != null)
			pendingUrls.clear();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingProgress.setVisibility(View.GONE);

		CacheManager.getInstance(activity).clear();

		ViewRecycler.recycle(this.getWindow().getDecorView());

		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	/**
	 * Rows are redrawn on return because each getView re-reads favourite state through
	 * AppUtil.isFavorite, so a favourite changed on another screen shows here.
	 */
	@Override
	protected void onResume() {
		if (adView != null)
			adView.resume();

		if (solidMode) {
			if (solidGridAdapter != null)
				solidGridAdapter.notifyDataSetChanged();
			if (solidListAdapter != null)
				solidListAdapter.notifyDataSetChanged();
		} else {
			if (gridAdapter != null)
				gridAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	/**
	 * A pull starts a background thread that reaches the UI thread only through refreshWallpapers.
	 * The layout is kept in swipeRefresh, which getSwipeRefresh returns to onCreate.
	 */
	private void setupSwipeRefresh() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

		// Scheme colors for animation
		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.accent),
				ContextCompat.getColor(activity, R.color.primary));

		swipeRefresh = swipeRefreshLayout;
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startRefreshThread();
			}
		});
	}

	/**
	 * Solid mode offers two view modes. Otherwise the dialog offers six sort options, and " *" is
	 * appended to the one matching the current sortType.
	 */
	private void showSortDialog() {
		if (solidMode) {
			String[] solidArrays = { getString(R.string.view_normal), getString(R.string.view_solidcolor_list) };

			String[] realWallpaperOptions = new String[solidArrays.length];
			System.arraycopy(solidArrays, 0, realWallpaperOptions, 0, solidArrays.length);

			AlertDialog.Builder alert_dialog = new AlertDialog.Builder(activity);
			alert_dialog.setTitle(getString(R.string.view_title));

			alert_dialog.setItems(realWallpaperOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Picking the mode already shown does nothing. Index 0 and 1 map directly to
					// viewModeGrid and viewModeList, which only swap which swatch layout is
					// visible after both are scrolled back to the top.
					int currentSort = sortType;

					if (which == viewModeGrid) {
						sortType = viewModeGrid;
					} else if (which == viewModeList) {
						sortType = viewModeList;
					}

					if (currentSort == sortType)
						return;

					// 화면 선택 초기화
					solidGridView.setSelection(0);
					solidListView.setSelection(0);

					if (sortType == viewModeGrid) {
						solid3Layout.setVisibility(View.VISIBLE);
						solidLayout.setVisibility(View.GONE);
					} else {
						solid3Layout.setVisibility(View.GONE);
						solidLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			alert_dialog.show();
		} else {
			String[] listArrays = null;

			if (categoryMode) {
				String[] tempWallpaperOptions = {
						getString(R.string.sort_newest) + ((sortType == sortNewest) ? " *" : ""),
						getString(R.string.sort_popular_day) + ((sortType == sortPopularDay) ? " *" : ""),
						getString(R.string.sort_popular_week) + ((sortType == sortPopularWeek) ? " *" : ""),
						getString(R.string.sort_popular_month) + ((sortType == sortPopularMonth) ? " *" : ""),
						getString(R.string.sort_popular) + ((sortType == sortPopular) ? " *" : ""),
						getString(R.string.sort_random) + ((sortType == sortRandom) ? " *" : "") };

				listArrays = new String[tempWallpaperOptions.length];
				System.arraycopy(tempWallpaperOptions, 0, listArrays, 0, tempWallpaperOptions.length);
			} else {
				String[] tempWallpaperOptions = {
						getString(R.string.sort_newest) + ((sortType == sortNewest) ? " *" : ""),
						getString(R.string.sort_popular_day) + ((sortType == sortPopularDay) ? " *" : ""),
						getString(R.string.sort_popular_week) + ((sortType == sortPopularWeek) ? " *" : ""),
						getString(R.string.sort_popular_month) + ((sortType == sortPopularMonth) ? " *" : ""),
						getString(R.string.sort_popular) + ((sortType == sortPopular) ? " *" : ""),
						getString(R.string.sort_random) + ((sortType == sortRandom) ? " *" : "") };

				listArrays = new String[tempWallpaperOptions.length];
				System.arraycopy(tempWallpaperOptions, 0, listArrays, 0, tempWallpaperOptions.length);
			}

			AlertDialog.Builder alert_dialog = new AlertDialog.Builder(activity);
			alert_dialog.setTitle(getString(R.string.sort_title));

			alert_dialog.setItems(listArrays, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Dialog index to sort code: 0 to 0 newest, 1 to 99 daily, 2 to 1 weekly, 3 to
					// 2 monthly, 4 to 3 popular, 5 to 4 random. For example, the third entry sends
					// sort=popularweek. Choosing the sort already active returns without
					// reloading.
					int currentSort = sortType;

					if (categoryMode) {
						if (which == 0) {
							sortType = sortNewest;
						} else if (which == 1) {
							sortType = sortPopularDay;
						} else if (which == 2) {
							sortType = sortPopularWeek;
						} else if (which == 3) {
							sortType = sortPopularMonth;
						} else if (which == 4) {
							sortType = sortPopular;
						} else if (which == 5) {
							sortType = sortRandom;
						}
					} else {
						if (which == 0) {
							sortType = sortNewest;
						} else if (which == 1) {
							sortType = sortPopularDay;
						} else if (which == 2) {
							sortType = sortPopularWeek;
						} else if (which == 3) {
							sortType = sortPopularMonth;
						} else if (which == 4) {
							sortType = sortPopular;
						} else if (which == 5) {
							sortType = sortRandom;
						}
					}

					if (currentSort == sortType)
						return;

					// 그리드 선택 초기화
					gridView.setSelection(0);

					// 재수신
					reloadList();
				}
			});

			// Tapping outside or pressing back dismisses the dialog and leaves the sort unchanged.
			AlertDialog dialog = alert_dialog.create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			dialog.show();

		}
	}

	/**
	 * Hides the pull-to-refresh spinner. It runs at the end of every page task and when a reload
	 * is refused for lack of network.
	 */
	private void stopRefresh() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Creates the first WallpaperListTask, which onCreate executes. Later loads replace it,
	 * because an AsyncTask instance can be executed only once.
	 */
	private void initViews() {
		adLayout = (LinearLayout) findViewById(R.id.adLayout);

		backButton = (Button) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.viewpageTitle);

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

		parser = new WallpaperListParser();
		loadTask = new WallpaperListTask();

		wallpapers = new ArrayList<WallpaperItem2>();

		gridView = (GridView) findViewById(R.id.viewpageGridView);

		gridAdapter = new WallpaperGridAdapter(R.layout.row_grid);
		gridView.setAdapter(gridAdapter);

		sortButton = (Button) findViewById(R.id.viewpageSort);

		viewLayout = (RelativeLayout) findViewById(R.id.viewLayout);

		solid3Layout = (RelativeLayout) findViewById(R.id.solid3Layout);

		solidLayout = (RelativeLayout) findViewById(R.id.solidLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
		noDataText = (TextView) findViewById(R.id.noDataText);

		setupSwipeRefresh();
	}

	/**
	 * Runs on the refresh thread. A visible centre progress bar means a first-page load is
	 * running, so the pull is ignored and the spinner stays until that load's onPostExecute stops
	 * it. Otherwise reloadList is posted to the UI thread because it touches views.
	 */
	private void refreshWallpapers() {
		if (loadingProgress.getVisibility() == View.VISIBLE) {
			return;
		}

		runOnUiThread(new Runnable() {
			public void run() {
				reloadList();

			}
		});
	}

	private void setupListeners() {

		View.OnClickListener clickListener = new View.OnClickListener() {

			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.back) {
					System.gc();
					finish();
				} else if (id == R.id.viewpageSort) {
					showSortDialog();
				}

			}
		};

		backButton.setOnClickListener(clickListener);
		sortButton.setOnClickListener(clickListener);

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Two triggers share the paging state. The first fires when the last row is on
				// screen. The second prefetches earlier, once the first visible item is within
				// visibleItemCount plus 12 of the end, or plus 24 when 100 or more items are
				// loaded. Example: with 36 items and 9 visible, the prefetch fires from first item
				// 15; with 120 items and 9 visible, from 87.
				if (!endReached) {
					// At the bottom, loadingMore stops repeats until the page arrives. If a
					// prefetch is already running, only the progress bar is shown; otherwise this
					// trigger starts the next page itself.
					if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
						// 화면하단, loadingMore 로 중복 작업 예방
						if (loadingMore == false) {
							loadingMore = true;
							if (bottomLoading == true) {
								// 하단 로딩 중이면 진행 표시만 한다.
								loadingProgress.setVisibility(View.VISIBLE);
							} else {
								bottomLoading = true;
								// start advances by the previous page size before the new size is
								// chosen. On a device that is not sd or hd, after the first 18
								// items the request is start=18, count=24. Low-end devices get 24
								// whatever their tier.
								start = start + count;
								// sd, hd 단말은 18개, 그 외는 24개씩 로딩
								if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
									count = initialCount;
								} else {
									count = 24;
								}

								// 로우엔드 단말은 24개
								if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
									count = 24;
								}

								startListTask();
							}
						}
					}

					// 끝에서 12개 이내, 100개 이상일 때는 24개 이내에 오면 미리 다음 목록을 받는다.
					if (firstVisibleItem >= totalItemCount - visibleItemCount - 12 ||
							(totalItemCount >= 100 && firstVisibleItem >= totalItemCount - visibleItemCount
									- 24)) {
						// totalItemCount is 0 before the first page arrives, and then the
						// threshold is negative and would pass; this check keeps an empty grid
						// from paging.
						if (totalItemCount != 0) {
							if (bottomLoading == false) {
								bottomLoading = true;
								start = start + count;
								// sd, hd 단말은 18개, 그 외는 24개씩 로딩
								if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
									count = initialCount;
								} else {
									count = 24;
								}

								// 로우엔드 단말은 24개
								if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
									count = 24;
								}

								startListTask();
							}
						}
					}
				}

			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The pager branch passes the whole list so the detail screen can page through it,
				// plus the query prefix for fetching more. It is started for a result so a longer
				// list can come back through onActivityResult.
				if (AppConfig.enableDetailPager != 0 && DeviceUtils.supportsBlur(activity)) {
					if (DeviceUtils.isSmallHeap()) {
						CacheManager.getInstance(activity).clear();
					}

					Intent detailIntent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);

					detailIntent.putExtra("position", position);

					// 더 받을 목록이 남아 있으면 다음 목록 요청용 주소를 전달한다.
					if (!endReached) {
						detailIntent.putExtra("more", 1);
						// The prefix matches the query doInBackground builds, minus the server
						// address, getlist.php, start and count: for example ?sort=popularweek
						// followed by &category= and the id.
						StringBuilder builder = new StringBuilder();

						if (sortType == sortNewest) {
							builder.append("?sort=newest");
						} else if (sortType == sortPopular) {
							builder.append("?sort=popular");
						} else if (sortType == sortPopularDay) {
							builder.append("?sort=popularday");
						} else if (sortType == sortPopularWeek) {
							builder.append("?sort=popularweek");
						} else if (sortType == sortPopularMonth) {
							builder.append("?sort=popularmonth");
						} else if (sortType == sortRandom) {
							builder.append("?sort=random");
						}

						// Category, color, tag and author requests send the id unchanged. Any
						// other type, such as &keyword=, sends the keyword URL-encoded as UTF-8.
						if (searchType.equals("&category=") || searchType.equals("&color=")
								|| searchType.equals("&tag=") || searchType.equals("&byauthor=")) {
							builder.append(searchType + searchId);
						} else {
							try {
								builder.append(searchType + URLEncoder.encode(searchKeyword, "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						detailIntent.putExtra("searchPreURL", builder.toString());
					}

					detailIntent.putExtra("tag_detail_id", wallpapers.get(position).getId());
					detailIntent.putExtra("tag_width", wallpapers.get(position).getWidth());
					detailIntent.putExtra("tag_height", wallpapers.get(position).getHeight());

					WallpaperApplication app = ((WallpaperApplication) getApplication());
					// Each item is copied field by field into new WallpaperItem2 objects, so the
					// detail screen receives its own objects rather than the ones this grid holds.
					ArrayList<WallpaperItem2> temp = new ArrayList<WallpaperItem2>();
					for (int i = 0; i < wallpapers.size(); i++) {
						WallpaperItem2 old = wallpapers.get(i);
						WallpaperItem2 newItem = new WallpaperItem2();
						newItem.setId(old.getId());
						newItem.setWidth(old.getWidth());
						newItem.setHeight(old.getHeight());
						newItem.setSmallUrl(old.getSmallUrl());
						newItem.setMediumThumbnailUrl(old.getMediumThumbnailUrl());
						newItem.setLargeThumbnailUrl(old.getLargeThumbnailUrl());
						newItem.setSmallSdUrl(old.getSmallSdUrl());
						newItem.setAuthor(old.getAuthor());
						newItem.setContentType(old.getContentType());
						newItem.setImageName(old.getImageName());
						newItem.setCategoryId(old.getCategoryId());
						newItem.setCategoryName(old.getCategoryName());
						temp.add(newItem);
					}

					app.setWallpaperList(temp);

					// On devices that are neither low-end nor tablet layouts, the tapped row's
					// thumbnail is compressed to JPEG at quality 85 and attached as bytes. It is
					// only attached when under 200 * 1024 = 204800 bytes, which bounds the size of
					// the intent's extras.
					if (!DeviceUtils.isLowEndDevice(activity.getApplicationContext())
							&& !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
						ImageView imageView = (ImageView) view.findViewById(R.id.rowImage);
						// 썸네일이 아직 없으면 비트맵을 넘기지 않는다.
						Bitmap bitmap = imageView.getDrawable() instanceof BitmapDrawable
								? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;

						if (bitmap != null) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
							byte[] bitmapBytes = bos.toByteArray();

							if (bitmapBytes != null) {
								if (bitmapBytes.length < 200 * 1024) {
									detailIntent.putExtra("bitmapbytes", bitmapBytes);
								}
							}
						}
					}

					startActivityForResult(detailIntent, REQUEST_DETAIL);
					overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
				} else {
					// Without the pager, only the tapped item is copied to the application, and no
					// more flag or prefix is sent. Because startActivity is used, onActivityResult
					// is not called for this screen.
					if (DeviceUtils.isSmallHeap()) {
						CacheManager.getInstance(activity).clear();
					}

					Intent detailIntent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);

					detailIntent.putExtra("position", position);
					detailIntent.putExtra("tag_detail_id", wallpapers.get(position).getId());
					detailIntent.putExtra("tag_width", wallpapers.get(position).getWidth());
					detailIntent.putExtra("tag_height", wallpapers.get(position).getHeight());

					WallpaperApplication app = ((WallpaperApplication) getApplication());
					ArrayList<WallpaperItem2> temp = new ArrayList<WallpaperItem2>();
					WallpaperItem2 old = wallpapers.get(position);
					WallpaperItem2 newItem = new WallpaperItem2();
					newItem.setId(old.getId());
					newItem.setWidth(old.getWidth());
					newItem.setHeight(old.getHeight());
					newItem.setSmallUrl(old.getSmallUrl());
					newItem.setMediumThumbnailUrl(old.getMediumThumbnailUrl());
					newItem.setLargeThumbnailUrl(old.getLargeThumbnailUrl());
					newItem.setSmallSdUrl(old.getSmallSdUrl());
					newItem.setAuthor(old.getAuthor());
					newItem.setContentType(old.getContentType());
					newItem.setImageName(old.getImageName());
					newItem.setCategoryId(old.getCategoryId());
					newItem.setCategoryName(old.getCategoryName());
					temp.add(newItem);
					app.setWallpaperList(temp);

					if (!DeviceUtils.isLowEndDevice(activity.getApplicationContext())
							&& !DeviceUtils.isTabletLayout(activity.getApplicationContext())) {
						ImageView imageView = (ImageView) view.findViewById(R.id.rowImage);
						// 썸네일이 아직 없으면 비트맵을 넘기지 않는다.
						Bitmap bitmap = imageView.getDrawable() instanceof BitmapDrawable
								? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;

						if (bitmap != null) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
							byte[] bitmapBytes = bos.toByteArray();

							if (bitmapBytes != null) {
								if (bitmapBytes.length < 200 * 1024) {
									detailIntent.putExtra("bitmapbytes", bitmapBytes);
								}
							}
						}
					}

					startActivity(detailIntent);
					overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
				}
			}
		});

	}

	/**
	 * Resets paging to the first page, start 0 and count 18, clears every flag including
	 * endReached, and empties the grid before requesting again. Without network it only stops the
	 * spinner and shows a toast, and the current items stay.
	 */
	private void reloadList() {
		if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {

			gridView.setSelection(0);

			// 재로딩 필요
			start = 0;
			count = initialCount;
			loadingMore = false;
			endReached = false;
			bottomLoading = false;
			wallpapers.clear();
			gridAdapter.notifyDataSetChanged();

			startListTask();

		} else {
			stopRefresh();
			DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.network_error_msg));
		}
	}

	/**
	 * A running task is cancelled before a new one starts, and a cancelled AsyncTask does not
	 * reach onPostExecute, so only the newest request appends items. A fresh instance is needed
	 * because each AsyncTask can execute once.
	 */
	private void startListTask() {
		// Start execute asynctask

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new WallpaperListTask();
		loadTask.execute();
	}

	// onCreate 에서 한 번만 호출된다.
	private void readIntentExtras() {
		searchId = getIntent().getStringExtra("tag_search_id");
		searchType = getIntent().getStringExtra("tag_search_type");
		searchKeyword = getIntent().getStringExtra("tag_search_keyword");
		tagName = getIntent().getStringExtra("tag_name");
		contentsType = getIntent().getStringExtra("tag_contents_type");
		solidMode = getIntent().getBooleanExtra("tag_solid_color", false);

		// finish only schedules the close, so the method returns here and onCreate checks
		// searchType again.
		if (searchType == null) {
			DeviceUtils.logDebug("wallview", "error - searchType is null");
			finish();
			return;
		}

		// 광고 레벨에 따라 기본 정렬 방식 결정
		if (AdManager.getLaunchCount(getApplicationContext()) < 2) {
			if (AppConfig.default1Sort == 1) {
				sortType = sortPopularWeek; // 1
			} else if (AppConfig.default1Sort == 2) {
				sortType = sortPopularDay; // 99
			} else if (AppConfig.default1Sort == 3) {
				sortType = sortNewest; // 0
			} else if (AppConfig.default1Sort == 4) {
				sortType = sortPopularMonth; // 2
			} else if (AppConfig.default1Sort == 5) {
				sortType = sortPopular; // 3
			}
		} else {
			if (AppConfig.default2Sort == 1) {
				sortType = sortPopularWeek; // 1
			} else if (AppConfig.default2Sort == 2) {
				sortType = sortPopularDay; // 99
			} else if (AppConfig.default2Sort == 3) {
				sortType = sortNewest; // 0
			} else if (AppConfig.default2Sort == 4) {
				sortType = sortPopularMonth; // 2
			} else if (AppConfig.default2Sort == 5) {
				sortType = sortPopular; // 3
			}
		}

		// The title is the type's label followed by the keyword for searches, or by tagName for
		// the other types. An unknown type sets no flag and leaves the title as the layout has it.
		if (searchType.equals("&keyword=")) {
			searchMode = true;
			titleText.setText(getString(R.string.view_search) + " " + searchKeyword);
		} else if (searchType.equals("&category=")) {
			searchMode = true;
			categoryMode = true;
			titleText.setText(getString(R.string.view_category) + " " + tagName);
		} else if (searchType.equals("&color=")) {
			titleText.setText(getString(R.string.view_color) + " " + tagName);
		} else if (searchType.equals("&tag=")) {
			titleText.setText(getString(R.string.view_tag) + " " + tagName);
		} else if (searchType.equals("&byauthor=")) {
			titleText.setText(getString(R.string.view_byauthor) + " " + tagName);
		}

	}

	// 솔리드 컬러 윈도우 구성 메소드
	private void setupSolidColors() {
		// sortType now holds the view mode, starting at grid, and the sort button opens the view
		// dialog. The server grid's container is hidden and the column swatch layout is shown
		// first.
		sortType = viewModeGrid;

		sortButton.setVisibility(View.VISIBLE);

		viewLayout.setVisibility(View.GONE);

		// 솔리드 3레이아웃
		solid3Layout.setVisibility(View.VISIBLE);
		solidLayout.setVisibility(View.GONE);

		// Each array entry becomes one swatch and is later passed to Color.parseColor, so entries
		// must be color strings that method accepts, such as #RRGGBB.
		String[] colorArray = this.getResources().getStringArray(R.array.solidcolor_list);
		solidColors = new ArrayList<String>();

		for (String color : colorArray) {
			solidColors.add(color);
		}

		solidGridView = (GridView) findViewById(R.id.viewpageSolidColorGridView);
		solidGridAdapter = new SolidGridAdapter(R.layout.row_solid);
		solidGridView.setAdapter(solidGridAdapter);

		// 기본 3열
		solidGridView.setNumColumns(3);
		columnCount = 3;

		// 로우엔드급은 컬럼 2개로
		if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
			solidGridView.setNumColumns(2);
			columnCount = 2;
		}

		// 테블릿은 3개로
		if (DeviceUtils.isTabletLayout(getApplicationContext())) {
			// A device that is both low-end and a tablet layout ends at 3 columns, because this
			// check runs last.
			solidGridView.setNumColumns(3);
			columnCount = 3;
		}

		solidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				openSolidDetail(position);
			}
		});

		solidListView = (ListView) findViewById(R.id.solidColorListView);
		solidListAdapter = new SolidListAdapter(R.layout.row_solid);
		solidListView.setAdapter(solidListAdapter);

		solidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				openSolidDetail(position);
			}
		});

	}

	private void startRefreshThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				refreshWallpapers();
			}
		}).start();
	}

	/**
	 * Builds the loading dialog once. requestWindowFeature must come before setContentView, or
	 * Android throws. Back cancels the dialog, but touching outside it does not.
	 */
	private void ensureLoadingDialog() {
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
	 * Does nothing while pull-to-refresh is disabled, as it is in solid mode.
	 */
	private void startRefresh() {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		if (!swipeRefreshLayout.isEnabled())
			return;

		// Show the refresh indicator
		swipeRefreshLayout.setRefreshing(true);
	}

	/**
	 * Null until setupSwipeRefresh has run from initViews.
	 */
	public SwipeRefreshLayout getSwipeRefresh() {
		return swipeRefresh;
	}

	/**
	 * Empty marker stored in preloadMarks; only its presence at a position matters.
	 */
	private class PreloadMarker {

	}

	/**
	 * Fetches one page. doInBackground builds the URL, fetches and decodes the body, and lets
	 * parser keep the items, returning a status string. onPostExecute, on the UI thread, either
	 * appends the page or rolls paging back, depending on that string.
	 */
	private class WallpaperListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			DeviceUtils.logInfo("wallview", "doInBackground");

			StringBuilder builder = new StringBuilder();
			// Resulting URL shape: serverUrl, then getlist.php, the sort, the search pair, then
			// &start and &count, for example
			// ...getlist.php?sort=popularweek&category=<id>&start=18&count=24.
			builder.append(AppConfig.serverUrl);
			builder.append("getlist.php");

			if (sortType == sortNewest) {
				builder.append("?sort=newest");
			} else if (sortType == sortPopular) {
				builder.append("?sort=popular");
			} else if (sortType == sortPopularDay) {
				builder.append("?sort=popularday");
			} else if (sortType == sortPopularWeek) {
				builder.append("?sort=popularweek");
			} else if (sortType == sortPopularMonth) {
				builder.append("?sort=popularmonth");
			} else if (sortType == sortRandom) {
				builder.append("?sort=random");
			}

			if (searchType.equals("&category=") || searchType.equals("&color=") || searchType.equals("&tag=")
					|| searchType.equals("&byauthor=")) {
				builder.append(searchType + searchId);
			} else {
				try {
					builder.append(searchType + URLEncoder.encode(searchKeyword, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return "decode_error";
				}
			}

			builder.append("&start=" + start);
			builder.append("&count=" + count);

			DeviceUtils.logWarning("wallview", "url : " + builder.toString());

			// A body that equals error or contains network_error is reported as network_error, so
			// onPostExecute can choose between the load-failed and offline messages.
			response = HttpUtil.get(builder.toString());

			if (response.equals("error")) {
				return "network_error";
			}

			if (response.contains("network_error")) {
				return "network_error";
			}

			// 응답 복호화
			try {
				// The body is decoded with the application's key before parsing. Any exception
				// here becomes decode_error, which onPostExecute treats as a failure without a
				// toast.
				response = ResponseDecoder.decode(response, app.getCryptKey());
			} catch (Exception e) {
				e.printStackTrace();
				return "decode_error";
			}

			// The parser keeps the parsed page, and onPostExecute reads it from
			// parser.getItems() on the UI thread.
			if (parser.parse(response)) {
				return "result_ok";
			} else {
				return "JSON_PARSER_ERROR";
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * The centre progress bar is shown only for loads that are neither scroll-triggered nor
		 * pull refreshes, since those have their own indicators. Column counts are applied here:
		 * low-end devices get 2, tablet layouts 3, and others keep the layout's value.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (bottomLoading == false && !((SwipeRefreshLayout) findViewById(R.id.swiperefresh)).isRefreshing()) {
				loadingProgress.setVisibility(View.VISIBLE);
			}

			System.gc();

			// 로우엔드급은 컬럼 2개로
			if (DeviceUtils.isLowEndDevice(getApplicationContext())) {
				gridView.setNumColumns(2);
				columnCount = 2;
			}

			// 테블릿은 3개로
			if (DeviceUtils.isTabletLayout(getApplicationContext())) {
				gridView.setNumColumns(3);
				columnCount = 3;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
				loadingDialog.dismiss();
			}

			loadingProgress.setVisibility(View.GONE);

			// Success appends the page, and every other result rolls paging back. bottomLoading
			// and the refresh spinner are cleared in both cases.
			if (result.equals("result_ok")) {
				// Up to the first 12 items of the new page are preloaded into Glide's disk cache
				// at low priority, skipping the memory cache. Heap-limited devices skip this pass.
				if (AppConfig.preloading && !DeviceUtils.isHeapLimited()) {
					for (int i = 0; i < 12; i++) {
						if (i >= parser.getItems().size())
							break;

						String url = DeviceUtils.pickWallpaperUrl(parser.getItems().get(i),
								deviceType, getApplicationContext());

						if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
							Glide.with(activity).load(url)
									.priority(Priority.LOW)
									.skipMemoryCache(true)
									.diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate()
									.preload();
						} else {
							Glide.with(activity).load(url)
									.priority(Priority.LOW)
									.skipMemoryCache(true)
									.diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate()
									.preload();
						}
					}
				}

				// A second pass over the same 12 items runs only on low-end devices that are not
				// sd_device and do not have a small heap.
				if (AppConfig.preloading2) {
					// 로우엔드 단말이고 sd 단말이 아닐 때만 추가 프리로딩
					if (!DeviceUtils.isSmallHeap() &&
							!deviceType.equals("sd_device") &&
							DeviceUtils.isLowEndDevice(getApplicationContext())) {
						for (int i = 0; i < 12; i++) {
							if (i >= parser.getItems().size())
								break;

							String url = DeviceUtils.pickWallpaperUrl(parser.getItems().get(i),
									deviceType, getApplicationContext());

							if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
								Glide.with(activity).load(url)
										.priority(Priority.LOW)
										.skipMemoryCache(true)
										.diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate()
										.preload();
							} else {
								Glide.with(activity).load(url)
										.priority(Priority.LOW)
										.skipMemoryCache(true)
										.diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate()
										.preload();
							}
						}
					}
				}

				wallpapers.addAll(parser.getItems());

				// A list of at most initialCount (18) items, as after a first page, invalidates
				// the adapter and returns the grid to the top. A longer list only notifies a
				// change, so the scroll position holds.
				if (wallpapers.size() <= initialCount) {
					gridAdapter.notifyDataSetInvalidated();

					// 선택 위치를 0 번으로 초기화
					gridView.setSelection(0);
				} else {
					gridAdapter.notifyDataSetChanged();
				}

				// A short page ends paging. For example, asking for 24 and getting 10 sets
				// endReached, which disables both scroll triggers and the more flag sent to the
				// detail screen. A full page clears loadingMore so the bottom trigger can fire
				// again.
				if (parser.getItems().size() < count) {
					endReached = true;
				} else {
					loadingMore = false;
				}

				// With nothing loaded, category, color, tag and author lists show the category
				// message, and keyword searches show the search message.
				if (wallpapers.size() == 0) {
					if (searchType.equals("&category=") || searchType.equals("&color=") || searchType.equals("&tag=")
							|| searchType.equals("&byauthor=")) {
						noDataText.setText(getString(R.string.nodata_category));
					} else {
						noDataText.setText(getString(R.string.nodata_search));
					}

					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}

			} else {
				// After a failed load, start goes back by the count it asked for, loadingMore is
				// cleared and endReached is left as it was, so scrolling to the bottom retries the
				// same range.
				start = start - count;
				loadingMore = false;

				// network_error shows the load-failed message when the device is online and the
				// network message when offline. Decode and parse errors show nothing.
				if (result.equals("network_error")) {
					if (DeviceUtils.isNetworkAvailable(getApplicationContext()))
						DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.fail_load_msg));
					else
						DeviceUtils.showCenterLongToast(getApplicationContext(),
								getString(R.string.network_error_msg));
				}

				DeviceUtils.logInfo("wallview", "에러 발생. " + result);
			}

			// Cleared after either outcome so the prefetch trigger can request again.
			bottomLoading = false;
			stopRefresh();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Adapter over the activity's wallpapers field. getItem returns null and item ids are
	 * positions, so the click listener reads items from wallpapers directly. The holder field is
	 * reassigned on every getView call to the row being bound.
	 */
	class WallpaperGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private int resource;
		private WallpaperViewHolder2 holder;

		public WallpaperGridAdapter(int resource) {
			this.resource = resource;
			mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int pos = position != 0 ? position : 0;

			// New rows are inflated at the gridHeight dimension, or gridHeightQHD on qhd devices,
			// and tagged with their holder. Recycled rows reuse that tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(resource, parent, false);
				holder = new WallpaperViewHolder2(convertView);
				convertView.setTag(holder);

				convertView.setLayoutParams(
						new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
								(int) getResources().getDimension(R.dimen.gridHeight)));

				if (deviceType.equals("qhd_device")) {
					convertView.setLayoutParams(
							new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
									(int) getResources().getDimension(R.dimen.gridHeightQHD)));
				}

				holder.imageView = (ImageView) convertView.findViewById(R.id.rowImage);

			} else {
				holder = (WallpaperViewHolder2) convertView.getTag();
			}

			// The holder records which position it now shows. ThumbnailTask compares against this
			// to drop a result meant for a row that has since been recycled.
			holder.position = pos;

			// Binding past the end of the list, or with an empty list, closes the activity.
			if (wallpapers != null && wallpapers.size() != 0) {
				if (wallpapers.size() <= pos) {
					DeviceUtils.logDebug("wallview", "error - wallPaperDataList size err");
					finish();
					return convertView;
				}

				final int position2 = pos;

				activity.runOnUiThread(new Runnable() {
					public void run() {

						int position_ = holder.position;

						// The favourite badge is resolved by ThumbnailTask off the UI thread. If
						// the executor rejects the task, the same check runs here synchronously.
						try {
							new ThumbnailTask(position_, holder).execute(holder);

						} catch (RejectedExecutionException e) {
							boolean[] found = { false };

							if (wallpapers != null && wallpapers.size() != 0) {
								if (position_ < wallpapers.size()) {
									if (AppUtil.isFavorite(getBaseContext(), wallpapers.get(position_).getId())) {
										found[0] = true;
									}
								}
							}

							if (found[0]) {
								holder.getBadgeView().setVisibility(View.VISIBLE);
							} else {
								holder.getBadgeView().setVisibility(View.GONE);
							}

						} catch (Exception e) {

						}

						// The thumbnail URL comes from pickWallpaperUrl for this device tier and
						// loads at high priority, with the decoded resource kept in the disk
						// cache.
						String url = DeviceUtils.pickWallpaperUrl(wallpapers.get(position2), deviceType,
								getApplicationContext());

						ImageView imageView = holder.getImageView();
						if (DeviceUtils.isHeapLimited()) {
							Glide.with(activity).load(url)
									.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
									.priority(Priority.HIGH).centerCrop()
									.into(imageView);
						} else {
							if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
								Glide.with(activity).load(url)
										.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
										.priority(Priority.HIGH).centerCrop().dontAnimate()
										.into(imageView);
							} else {
								Glide.with(activity).load(url)
										.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
										.priority(Priority.HIGH).centerCrop().dontAnimate()
										.into(imageView);
							}
						}

						// Every ninth position from 18 on (18, 27, 36 ...) preloads the following
						// items not yet marked in preloadMarks. The counter breaks once it passes
						// 6, so up to 7 items go per trigger: binding position 18 in a 40-item
						// list preloads 19 to 25.
						if (AppConfig.preloading &&
								position2 != 0 && position2 > 9 && position2 % 9 == 0) {

							// 힙이 부족한 단말은 프리로딩 안함
							if (DeviceUtils.isHeapLimited())
								return;

							int preloadCount = 0;
							for (int i = position2 + 1; i < wallpapers.size(); i++) {
								if (preloadMarks.get(i) != null)
									continue;

								preloadMarks.put(i, new PreloadMarker());

								String url2 = DeviceUtils.pickWallpaperUrl(wallpapers.get(i),
										deviceType, getApplicationContext());

								if (deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
									Glide.with(activity).load(url2)
											.priority(Priority.LOW)
											.skipMemoryCache(false)
											.diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate()
											.preload();
								} else {
									Glide.with(activity).load(url2)
											.priority(Priority.LOW)
											.skipMemoryCache(false)
											.diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate()
											.preload();
								}

								preloadCount++;
								if (preloadCount > 6)
									break;
							}
						}

					}
				});
				return convertView;
			}

			DeviceUtils.logDebug("wallview", "error - wallPaperDataList size 0");
			finish();
			return convertView;
		}

	}

	/**
	 * Redraws the server grid and the swatch grid on the UI thread, so callers on any thread can
	 * use it.
	 */
	public void notifyAdapters() {
		// UI 스레드에서 갱신
		runOnUiThread(new Runnable() {
			public void run() {

				gridAdapter.notifyDataSetChanged();
				solidGridAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Positions already handed to Glide for preloading by the grid adapter, so scrolling back over
	 * a trigger row does not request them again.
	 */
	private final SparseArray<PreloadMarker> preloadMarks = new SparseArray<PreloadMarker>();

	/**
	 * Checks off the UI thread whether one wallpaper is a favourite, and sets the row's badge. The
	 * holder given to the constructor is the one the callbacks update; the one passed to execute
	 * is only checked for null and returned. found is written in the background and read in
	 * onPostExecute.
	 */
	private class ThumbnailTask extends AsyncTask<WallpaperViewHolder2, Void, WallpaperViewHolder2> {
		int position;
		WallpaperViewHolder2 holder;
		boolean found[] = new boolean[1];

		public ThumbnailTask(int pos, WallpaperViewHolder2 holder) {
			position = pos;
			this.holder = holder;
		}

		@Override
		protected WallpaperViewHolder2 doInBackground(WallpaperViewHolder2... arg0) {

			WallpaperViewHolder2 holder = arg0[0];
			if (holder == null) {
				return null;
			}

			Context context;

			context = activity.getApplicationContext();

			found[0] = false;
			if (wallpapers != null) {
				if (wallpapers.size() != 0) {
					if (position < wallpapers.size()) {
						if (AppUtil.isFavorite(context, wallpapers.get(position).getId())) {
							found[0] = true;
						}
					}
				}
			}

			return holder;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		/**
		 * Hides the badge before the check runs, so a recycled row does not keep the previous
		 * item's badge. This step is skipped if the row already shows another position.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (this.holder.position != position)
				return;

			this.holder.getBadgeView().setVisibility(View.GONE);

		}

		@Override
		protected void onPostExecute(WallpaperViewHolder2 response) {
			super.onPostExecute(response);
			if (this.holder.position != position)
				return;

			if (found[0]) {
				this.holder.getBadgeView().setVisibility(View.VISIBLE);
			} else {
				this.holder.getBadgeView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds one swatch per color string. The string is parsed into the background color and, used
	 * as an id, decides the favourite check mark; that check runs on the UI thread for every bind.
	 */
	class SolidGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private int resource;
		private FavoriteRowHolder holder;

		public SolidGridAdapter(int resource) {
			this.resource = resource;
			mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return solidColors != null ? solidColors.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(resource, parent, false);
				holder = new FavoriteRowHolder(convertView);
				convertView.setTag(holder);

				convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.gridHeight)));

				if (deviceType.equals("qhd_device")) {
					convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.gridHeightQHD)));
				}
			} else {
				holder = (FavoriteRowHolder) convertView.getTag();
			}

			holder.getSolidImage().setBackgroundColor(Color.parseColor(solidColors.get(position)));

			if (AppUtil.isFavorite(getApplicationContext(), solidColors.get(position))) {
				holder.getFavoriteCheck().setVisibility(View.VISIBLE);
			} else {
				holder.getFavoriteCheck().setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Binds the same way as SolidGridAdapter, for the list layout, with rows sized by gridHeight2,
	 * or gridHeightQHD2 on qhd devices.
	 */
	class SolidListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private int resource;
		private FavoriteRowHolder holder;

		public SolidListAdapter(int resource) {
			this.resource = resource;
			mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return solidColors != null ? solidColors.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(resource, parent, false);
				holder = new FavoriteRowHolder(convertView);
				convertView.setTag(holder);

				convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.gridHeight2)));

				if (deviceType.equals("qhd_device")) {
					convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.gridHeightQHD2)));
				}
			} else {
				holder = (FavoriteRowHolder) convertView.getTag();
			}

			holder.getSolidImage().setBackgroundColor(Color.parseColor(solidColors.get(position)));

			if (AppUtil.isFavorite(getApplicationContext(), solidColors.get(position))) {
				holder.getFavoriteCheck().setVisibility(View.VISIBLE);
			} else {
				holder.getFavoriteCheck().setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Colors go to the detail screen as WallpaperItem2 entries whose id is the color string and
	 * whose width and height are "0". As with wallpapers, the pager branch sends every color with
	 * more set to 0 and expects a result, while the other branch sends only the tapped color.
	 */
	void openSolidDetail(int position) {
		if (AppConfig.enableDetailPager != 0 && DeviceUtils.supportsBlur(activity)) {
			if (DeviceUtils.isSmallHeap()) {
				CacheManager.getInstance(activity).clear();
			}

			Intent detailIntent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);

			detailIntent.putExtra("position", position);

			// 솔리드 컬러는 더보기 없음
			detailIntent.putExtra("more", 0);

			detailIntent.putExtra("tag_detail_id", solidColors.get(position));

			WallpaperApplication app = ((WallpaperApplication) getApplication());
			ArrayList<WallpaperItem2> temp = new ArrayList<WallpaperItem2>();
			for (int i = 0; i < solidColors.size(); i++) {
				String color = solidColors.get(i);
				WallpaperItem2 newItem = new WallpaperItem2();
				newItem.setId(color);
				newItem.setWidth("0");
				newItem.setHeight("0");
				temp.add(newItem);
			}
			app.setWallpaperList(temp);

			startActivityForResult(detailIntent, REQUEST_DETAIL);
			overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		} else {
			if (DeviceUtils.isSmallHeap()) {
				CacheManager.getInstance(activity).clear();
			}

			Intent detailIntent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);

			detailIntent.putExtra("position", position);
			detailIntent.putExtra("tag_detail_id", solidColors.get(position));

			WallpaperApplication app = ((WallpaperApplication) getApplication());
			ArrayList<WallpaperItem2> temp = new ArrayList<WallpaperItem2>();
			String color = solidColors.get(position);
			WallpaperItem2 newItem = new WallpaperItem2();
			newItem.setId(color);
			newItem.setWidth("0");
			newItem.setHeight("0");
			temp.add(newItem);
			app.setWallpaperList(temp);

			startActivity(detailIntent);
			overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		}
	}

	/**
	 * Called from onActivityResult with the list the detail screen returned. Worked example for
	 * the start reset below: 60 items returned with count 24 gives start 36; the next scroll load
	 * adds 24 and asks for start=60, the first item not yet in the list.
	 */
	public void setWallpapers(ArrayList<WallpaperItem2> wallpapers_) {
		// 솔리드 컬러 모드에서는 동작하지 않음
		if (solidMode)
			return;

		// The field is replaced by a new ArrayList. The adapter reads the field on every call, so
		// it sees the new list from its next redraw.
		if (wallpapers != null) {
			wallpapers.clear();
			wallpapers = null;
		}

		wallpapers = new ArrayList<WallpaperItem2>();

		wallpapers.clear();

		if (wallpapers_ != null) {
			wallpapers.addAll(wallpapers_);
		}

		// A page still on its way belongs to the old list, so it is dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		bottomLoading = false;
		loadingProgress.setVisibility(View.GONE);

		// The returned list replaces the grid's list entirely. start holds the offset of the last
		// request, which the next scroll load advances by count, so it is set one page back from
		// the list's size. In solid mode this does nothing, because the color list is fixed.
		start = wallpapers.size() - count;
	}

	/**
	 * smoothScrollBy(0, 0) stops any fling in progress, and the jump is posted so it runs after
	 * the pending layout. In solid mode both the swatch grid and the list are moved, since either
	 * one may be the visible view.
	 */
	public void scrollToPosition(int position) {

		if (solidMode) {
			final GridView grid = (GridView) findViewById(R.id.viewpageSolidColorGridView);
			final int position2 = position;

			grid.smoothScrollBy(0, 0);

			grid.post(new Runnable() {
				public void run() {
					DeviceUtils.scrollGridTo(grid, position2);
				}
			});

			final ListView listView = (ListView) findViewById(R.id.solidColorListView);

			listView.smoothScrollBy(0, 0);

			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(position2);
				}
			});
		} else {
			final GridView grid = (GridView) findViewById(R.id.viewpageGridView);
			final int position2 = position;

			grid.smoothScrollBy(0, 0);

			grid.post(new Runnable() {
				public void run() {
					DeviceUtils.scrollGridTo(grid, position2);
				}
			});
		}
	}
}
