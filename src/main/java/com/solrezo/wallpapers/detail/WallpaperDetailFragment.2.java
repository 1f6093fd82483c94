package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.config.AppConfig;
import app.data.WallpaperItem;
import app.data.WallpaperItem2;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import com.utils.WallpaperListParser;
import app.tool.DeviceUtils;
import app.tool.ScrollViewListener;
import app.tool.SlowScrollView;

import java.util.ArrayList;

public class WallpaperDetailFragment extends Fragment {
	Activity activity;
	private String detailId;
	ImageView detailImageView;

	private SlowScrollView scrollView;
	private ImageView fullImage;
	ProgressBar progressBar;
	Dialog loadingDialog;
	private String deviceType;
	private final int maxColumns;
	ArrayList<WallpaperItem2> wallpapers;
	private RelativeLayout detailLayout;
	boolean canLoadMore = true;
	boolean canOpenAd = true;
	private boolean isDataLoaded = false;
	boolean isDataLoaded2;
	boolean bFailedLoad = false;
	private LoadDetailTask loadTask;
	private ImageView backButton2;
	private Button saveButton2;
	private boolean isCanceled;
	private LinearLayout filterLayout;
	private boolean isFavorite = false;
	private boolean atLeast4k;
	private boolean adFreeFlag;
	private ImageView indicatorThree;
	private WallpaperListParser imageCache;
	private int loadedCount;
	private int itemsPerPage;
	private boolean taskRunning;
	private MoreListTask downloadTask;
	private ProgressBar loadMoreProgress;
	private boolean isNoMore;
	SwipeRefreshLayout refreshLayout;
	boolean hasNewItems;
	private Button saveWallpaperButton;
	private Button saveButton;
	private Button applyButton;
	boolean dataReady;
	boolean isPageResumed;
	Bitmap blurredBitmap;
	boolean isDataLoaded3;
	boolean bBreak;
	boolean isFirstLoad;
	private Thread workerThread;
	boolean canPreview;
	boolean isDetached;
	String cachedPath;
	private Button backButton;
	boolean isRequestPending;
	boolean isError;
	private boolean cacheFlag;
	private Button favoriteButton;
	private LinearLayout bottomLayout;
	private ImageView[] recommendImages;

	/**
	 * Expects a non-empty wallpapers list with non-null category, tag and colour lists; an empty
	 * list throws IndexOutOfBoundsException.
	 */
	private void logWallpaperInfo() {
		DeviceUtils.logDebug("wallpaperapp", "id : " + wallpapers.get(0).getId());
		DeviceUtils.logDebug("wallpaperapp", "thumbnail : " + wallpapers.get(0).getThumbnail());
		DeviceUtils.logDebug("wallpaperapp", "title : " + wallpapers.get(0).getTitle());
		DeviceUtils.logDebug("wallpaperapp", "license : " + wallpapers.get(0).getLicenseName() + " / " + wallpapers.get(0).getLicenseUrl());
		DeviceUtils.logDebug("wallpaperapp", "author : " + wallpapers.get(0).getAuthorName() + " / " + wallpapers.get(0).getAuthorUrl() + " / " + wallpapers.get(0).getAuthorTitle() + " / " + wallpapers.get(0).getAuthorId() + " / " + wallpapers.get(0).getAuthorImage());
		DeviceUtils.logDebug("wallpaperapp", "count - used " + wallpapers.get(0).getUsedCount() + " saved " + wallpapers.get(0).getSavedCount() + " shared " + wallpapers.get(0).getSharedCount());
		DeviceUtils.logDebug("wallpaperapp", "createdate : " + wallpapers.get(0).getCreateDate());
		DeviceUtils.logDebug("wallpaperapp", "modifytime : " + wallpapers.get(0).getModifyTime());
		DeviceUtils.logDebug("wallpaperapp", "image size : " + wallpapers.get(0).getImageWidth() + " / " + wallpapers.get(0).getImageHeight());
		DeviceUtils.logDebug("wallpaperapp", "filesize : " + wallpapers.get(0).getFileSize());
		DeviceUtils.logDebug("wallpaperapp", "imageurl : " + wallpapers.get(0).getImageUrl());
		DeviceUtils.logDebug("wallpaperapp", "image1280 : " + wallpapers.get(0).getImage1280Url());
		DeviceUtils.logDebug("wallpaperapp", "image1920 : " + wallpapers.get(0).getImage1920Url());
		DeviceUtils.logDebug("wallpaperapp", "image2560 : " + wallpapers.get(0).getImage2560Url());
		DeviceUtils.logDebug("wallpaperapp", "image3840 : " + wallpapers.get(0).getImage3840Url());
		ArrayList<WallpaperItem2.RelatedWallpaper> categoryIdData = wallpapers.get(0).getCategories();
		ArrayList<WallpaperItem2.RelatedWallpaper> tagIdData = wallpapers.get(0).getTags();
		ArrayList<WallpaperItem2.RelatedWallpaper> colorIdData = wallpapers.get(0).getColors();
		for (int i = 0; i < categoryIdData.size(); i++) {
			DeviceUtils.logDebug("wallpaperapp", "categoryIdData : " + categoryIdData.get(i).getItemId() + " / " + categoryIdData.get(i).getItemName());
		}
		for (int i = 0; i < tagIdData.size(); i++) {
			DeviceUtils.logDebug("wallpaperapp", "tagIdData : " + tagIdData.get(i).getItemId() + " / " + tagIdData.get(i).getItemName());
		}
		for (int i = 0; i < colorIdData.size(); i++) {
			DeviceUtils.logDebug("wallpaperapp", "colorIdData : " + colorIdData.get(i).getItemId() + " / " + colorIdData.get(i).getItemName());
		}
	}

	private void logFavorites() {
		// A null list shows a toast; every entry is cast to WallpaperItem.
		ArrayList favoriteList = AppUtil.getFavorites(getActivity().getApplicationContext());
		if (favoriteList == null) {
			DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), "Favorite \ubaa9\ub85d \uc870\ud68c \uc2e4\ud328");
		} else {
			for (int i = 0; i < favoriteList.size(); i++) {
				DeviceUtils.logInfo("wallpaperapp", "id : " + ((WallpaperItem) favoriteList.get(i)).getId());
			}
		}
	}

	final void processGpuPreview() {
		DeviceUtils.logDebug("wallpaperapp", "processGPUImagePreview");
		if (!canPreview) return;
		if (isDataLoaded3) return;
		boolean legacyDevice = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());
		if (AppConfig.enablePreviewFilterView && legacyDevice) {
			if (getView() == null) return;
			if (bBreak) return;
			if (wallpapers != null && wallpapers.size() != 0) {
				if (!isDataLoaded) return;
				// Any earlier worker thread is interrupted before a new preview starts, so only
				// one works on the image.
				if (workerThread != null) {
					workerThread.interrupt();
					workerThread = null;
				}
				// A solid colour page has no bitmap to filter, so it is marked done and later
				// calls return at the isDataLoaded3 guard.
				if (isCanceled) {
					isDataLoaded3 = true;
					DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded3");
					return;
				}
				if (!dataReady) return;

				if (cachedPath != null) {
					if (getArguments() != null) {
						DeviceUtils.logDebug("wallpaperapp", "GPU \ud504\ub9ac\ubdf0 \uc0dd\uc131 - \uce90\uc2dc\uc9c0\ub9cc wallpaperImage \uc0ac\uc6a9 : " + getArguments().getInt("index", 0));
					} else {
						DeviceUtils.logDebug("wallpaperapp", "GPU \ud504\ub9ac\ubdf0 \uc0dd\uc131 - \uce90\uc2dc\uc9c0\ub9cc wallpaperImage \uc0ac\uc6a9");
					}
					try {
						// The cast assumes the image view holds a BitmapDrawable; any other
						// drawable throws and lands in the Exception branch.
						BitmapDrawable bitmapDrawable = (BitmapDrawable) detailImageView.getDrawable();
						if (bitmapDrawable == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp1-12");
							return;
						}
						Bitmap bitmap = bitmapDrawable.getBitmap();
						if (bitmap == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp1-2");
							return;
						}
						loadSelectModeImage(bitmap, null);
					} catch (OutOfMemoryError e) {
						((WallpaperDetailNormalPagerActivity) getActivity()).handleOutOfMemory();
						DeviceUtils.logInfo("wallpaperapp", "err xxp1-3");
						e.printStackTrace();
					} catch (Exception e) {
						DeviceUtils.logInfo("wallpaperapp", "err xxp1-4");
						e.printStackTrace();
					}
				} else {
					DeviceUtils.logDebug("wallpaperapp", "GPU \ud504\ub9ac\ubdf0 \uc0dd\uc131 - wallpaperImage \uc0ac\uc6a9");
					try {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) detailImageView.getDrawable();
						if (bitmapDrawable == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp2-12");
							return;
						}
						Bitmap bitmap = bitmapDrawable.getBitmap();
						if (bitmap == null) {
							DeviceUtils.logInfo("wallpaperapp", "err xxp2-2");
							return;
						}
						loadSelectModeImage(bitmap, null);
					} catch (OutOfMemoryError e) {
						((WallpaperDetailNormalPagerActivity) getActivity()).handleOutOfMemory();
						DeviceUtils.logInfo("wallpaperapp", "err xxp1-3");
						e.printStackTrace();
					} catch (Exception e) {
						DeviceUtils.logInfo("wallpaperapp", "err xxp2-4");
						e.printStackTrace();
					}
				}
			}
			// With the filter preview on a legacy device, this path never falls through to the
			// recommendation load below.
			return;
		}

		// no GPU preview on this device: load the recommendations instead
		if (!isDetached) {
			downloadRecommendImages();
		}
		// Marking both flags makes repeated calls return early instead of loading recommendations
		// again.
		canPreview = true;
		isDataLoaded3 = true;
	}

	private void loadDetail() {
		if (getView() == null) {
			hideLoading();
			return;
		}

		ensureLoadingDialog();
		bindViews();
		bindClickListeners();

		View view = getView();
		if (view != null) {
			// Background and image are cleared before the new load so the previous wallpaper does
			// not stay on screen.
			view.setBackgroundColor(0);
			detailImageView.setImageResource(android.R.color.transparent);
		}
		// With "more" set to 1 and no new items yet, the next page is fetched first; otherwise the
		// page is reset and loaded.
		if (getArguments().getInt("more", 0) == 1 && !hasNewItems) {
			runLoadMore();
		} else {
			isDataLoaded = false;
			dataReady = false;
			canPreview = true;
			isDataLoaded3 = false;
			isDetached = false;
			cacheFlag = false;
			isRequestPending = false;
			isError = false;

			detailId = getTagDetailId();
			// Without an id there is nothing to show, so the activity is closed.
			if (detailId == null) {
				DeviceUtils.logDebug("wallpaperapp", "detailWallpaperID is null");
				hideLoading();
				finishActivity();
			} else {
				// an id containing '#' is a solid colour code
				if (detailId.contains("#")) {
					getRefreshLayout().setEnabled(false);
					isFirstLoad = true;
					isCanceled = true;

					showSolidColor();
					hideLoading();
				}
				else {
					getRefreshLayout().setEnabled(true);
					isFirstLoad = false;
					// With the detail pager off or blur unsupported, pull-to-refresh stays
					// disabled.
					if (AppConfig.enableDetailPager == 0 || !DeviceUtils.supportsBlur((Context) activity)) {
						getRefreshLayout().setEnabled(false);
						isFirstLoad = true;
					}
					isCanceled = false;
					updateImageLayout(true);
					DeviceUtils.logDebug("wallpaperapp", "Fragment - detailWallpaperID : " + detailId);
					// The detail request starts only for the visible page or one already resumed;
					// marking it resumed lets a later reload of this page start the request too.
					if (isCurrentPage() || isPageResumed) {
						loadTask.execute(new String[0]);
						isPageResumed = true;
					}
				}
			}
		}
	}

	private void reloadOnUiThread() {
		if (getView() == null) {
			hideLoading();
			return;
		}
		// getView is checked on the calling thread; the pause and reload then run on the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPagePauseCore();
				loadDetail();
			}
		});
	}

	private void bindClickListeners() {
		(getView().findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		View.OnClickListener bottomMenuClick = new View.OnClickListener() {
			public void onClick(View view) {
				if (view.getId() == R.id.back) {
					finishActivity();
				} else {
					if (view.getId() == R.id.detailFavorite) {
						// Flips the favourite state and passes the new value to toggleSaved.
						if (isFavorite) {
							isFavorite = false;
						} else {
							isFavorite = true;
						}
						toggleSaved(isFavorite);
					} else {
						processBottomMenuEvent(view.getId());
					}
				}
			}
		};


		applyButton.setOnClickListener(bottomMenuClick);
		saveButton.setOnClickListener(bottomMenuClick);
		favoriteButton.setOnClickListener(bottomMenuClick);

		saveButton2.setOnClickListener(bottomMenuClick);
		backButton.setOnClickListener(bottomMenuClick);

		saveWallpaperButton.setOnClickListener(bottomMenuClick);

		View setwallpaperImage1 = getView().findViewById(R.id.setwallpaperImage1);
		setwallpaperImage1.setOnClickListener(bottomMenuClick);
		setwallpaperImage1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				DeviceUtils.logDebug("wallpaperapp", "asdafasdfsdfdsf");
				ImageView imageView = (ImageView) view;
				if (imageView.getDrawable() == null) {
					return false;
				}
				DeviceUtils.logDebug("wallpaperapp", "asdafasdfsdfdsf2");
				// Action 0 is ACTION_DOWN: the icon is tinted while pressed.
				if (motionEvent.getAction() == 0) {
					imageView.getDrawable().setColorFilter(-8978432, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
					return false;
				}
				// Only ACTION_UP (1) or ACTION_CANCEL (3) clears the tint; moves keep it.
				// Returning false lets the click listener still fire.
				if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
					return false;
				}
				imageView.getDrawable().clearColorFilter();
				imageView.invalidate();
				return false;
			}
		});
		View setwallpaperImage2 = getView().findViewById(R.id.setwallpaperImage2);
		setwallpaperImage2.setOnClickListener(bottomMenuClick);
		setwallpaperImage2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ImageView imageView = (ImageView) view;
				if (imageView.getDrawable() == null) {
					return false;
				}
				if (motionEvent.getAction() == 0) {
					imageView.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
					return false;
				}
				if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
					return false;
				}
				imageView.getDrawable().clearColorFilter();
				imageView.invalidate();
				return false;
			}
		});
		View setwallpaperImage3 = getView().findViewById(R.id.setwallpaperImage3);
		setwallpaperImage3.setOnClickListener(bottomMenuClick);
		setwallpaperImage3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ImageView imageView = (ImageView) view;
				if (imageView.getDrawable() == null) {
					return false;
				}
				if (motionEvent.getAction() == 0) {
					imageView.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
					return false;
				}
				if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
					return false;
				}
				imageView.getDrawable().clearColorFilter();
				imageView.invalidate();
				return false;
			}
		});

		scrollView.setOverScrollMode(SlowScrollView.OVER_SCROLL_NEVER);
		scrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(SlowScrollView ms, int t, int y, int oldt, int oldy) {
				if (y >= 0) updateTopBar(false, y);
			}
		});
		// The top bar is set to its initial state before any scroll event arrives.
		updateTopBar(true, 0);

		if (canOpenAd) {
			getView().findViewById(R.id.detailInfoLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { }
			});
			getView().findViewById(R.id.detailSelectModeNormalFilter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { }
			});
			fullImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full image acts only in solid colour mode, the detail image only outside
					// it, so a tap never triggers both.
					if (!isCanceled) {
						return;
					}
					requestActionWithPermission(4, 0);
				}
			});
			detailImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCanceled) {
						return;
					}
					// Taps are ignored while refreshing, while loading, or after a failed load.
					if (((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh)).isRefreshing()) {
						return;
					}
					if (progressBar.getVisibility() == View.VISIBLE) {
						return;
					}
					if (bFailedLoad) {
						return;
					}
					// The action runs only once data, image and preview are all ready; otherwise
					// the toast says whether to wait or check the network.
					if (isDataLoaded && dataReady && canPreview) {
						requestActionWithPermission(4, 0);
						return;
					}

					if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
						DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
					} else {
						DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
					}
				}
			});
		}
	}

	private void runLoadMore() {
		DeviceUtils.logDebug("wallpaperapp", "runLoadMore");
		if (hasNewItems) {
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p1");
			hideLoading();
			return;
		}
		if (!isNoMore) {
			if (taskRunning) {
				DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p3");
				return;
			}
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p11");
			taskRunning = true;

			if (imageCache == null) {
				imageCache = new WallpaperListParser();
			}

			// The "index" argument gives the start offset of the page, fetched 18 items at a time.
			loadedCount = getArguments().getInt("index", 0);
			itemsPerPage = 18;
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-startCount:" + loadedCount);

			if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p12");
				// The pending task is cancelled before a new one is made, so at most one
				// MoreListTask runs; taskRunning above drops calls made while one is active.
				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
					downloadTask = new MoreListTask();
				} else {
					downloadTask = new MoreListTask();
				}
				downloadTask.execute(new String[0]);
				return;
			}
			DeviceUtils.logInfo("wallpaperapp", "runLoadMore-p13");
			// The flag is cleared on the offline path so a later call can retry.
			taskRunning = false;
			hideLoading();
			DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
			onLoadMoreFailed();
		} else {
			DeviceUtils.logDebug("wallpaperapp", "runLoadMore-p2");
			hideLoading();
		}
	}



	private void showFilterPanel() {
		ViewGroup detailInfoLayout = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilter);
		// The fade-in runs only on API 22 and later; older devices show the panel at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			detailInfoLayout.setAlpha(0f);
			detailInfoLayout.animate().alpha(1.0f).setDuration(300);
		}
		detailInfoLayout.setVisibility(View.VISIBLE);

		ViewGroup detailSelectModeNormalFilterBlackTouch = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			detailSelectModeNormalFilterBlackTouch.setAlpha(0f);
			detailSelectModeNormalFilterBlackTouch.animate().alpha(1.0f).setDuration(300);
		}
		detailSelectModeNormalFilterBlackTouch.setVisibility(View.VISIBLE);
	}

	private void showBlackTouch() {
		ViewGroup detailSelectModeNormalFilterBlackTouch = (ViewGroup) getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			detailSelectModeNormalFilterBlackTouch.setAlpha(0f);
			detailSelectModeNormalFilterBlackTouch.animate().alpha(1.0f).setDuration(300);
		}
		detailSelectModeNormalFilterBlackTouch.setVisibility(View.VISIBLE);
	}

	private void showSolidColor() {
		scrollView.setVisibility(View.GONE);

		updateFavoriteButton();
		favoriteButton.setVisibility(View.VISIBLE);

		// Color.parseColor throws IllegalArgumentException for an id it cannot parse, so a '#' id
		// must be a colour string such as "#RRGGBB".
		fullImage.setBackgroundColor(Color.parseColor(detailId));

		DeviceUtils.logInfo("wallpaperapp", "\ub2e8\uc0c9\ubaa8\ub4dc - " + detailId);
		isDataLoaded = true;
		DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded");
		dataReady = true;
		DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded25Image");
		canPreview = true;
		isDataLoaded3 = true;
		DeviceUtils.logInfo("wallpaperapp", "set true - isDataLoaded3");
		// Setting isDetached here keeps processGpuPreview from loading recommendations for a solid
		// colour, and the other flags make every load guard treat the page as loaded.
		isDetached = true;
	}

	private void successLoadMore() {
		DeviceUtils.logDebug("wallpaperapp", "successLoadMore");
		loadDetail();
	}

	/**
	 * The thread only posts the reload back to the UI thread through reloadOnUiThread.
	 */
	private void startLoadThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				reloadOnUiThread();
			}
		}).start();
	}

	private boolean isOffline() {
		return !DeviceUtils.isTabletLayout(getActivity().getApplicationContext());
	}

	private void ensureLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this.activity);
			loadingDialog.getWindow().setGravity(Gravity.CENTER);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			// requestWindowFeature must come before setContentView, or the platform throws.
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loadingdialog);
			// Back cancels the dialog (cancelable) but an outside touch does not, and cancelling
			// closes the whole activity.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					finishActivity();
				}
			});
		}
	}
}
