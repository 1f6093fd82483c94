package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.a.a.o;
import app.config.AppConfig;
import app.model.WallpaperItem;

import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.cache.NativeAdCache;
import com.solrezo.wallpapers.cache.ResultHandler;
import com.hi.wallpaper.R;
import com.utils.AdManager;
import com.utils.AppUtil;
import com.utils.FileSizeUtil;
import app.tool.ActivityHelper;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mobi.ifunny.view.DeterminateCircleProgress;

public class WallpaperDetailFragment extends Fragment {

	private static boolean adsEnabled;
	private static int adFirstShowCount = 1;
	private static int adShowInterval = 3;
	private static WallpaperApplication app;

	private String detailId;
	ImageView detailImageView;
	ProgressBar progressBar;
	ArrayList<WallpaperItem> wallpapers;
	Activity activity;
	o adController = null;
	boolean isFirstLoad;

	public DeterminateCircleProgress downloadProgress;
	private LinearLayout downloadingLayout;

	private ImageView backButton;
	private ImageView fullImage;

	private Button saveWallpaperButton;
	private Button actionButton;

	private Bitmap wallpaperBitmap;

	private final int initialType;
	private boolean isCanceled;
	private boolean isDownloading;

	private boolean atLeastFullHd;
	private boolean atLeastQhd;
	private boolean adFreeFlag, atLeast4k;

	boolean canLoadMore = true;
	boolean canRefresh = true;

	boolean allowWideImage;

	private boolean isAdLoaded;

	SwipeRefreshLayout refreshLayout;

	private Handler progressHandler;
	private Handler fileHandler;
	private Handler saveHandler;
	private Handler setHandler;

	String pendingUrl;
	long pendingStartTime;

	boolean isCached;

	/**
	 * True only when canLoadMore is set, both size tags exist, the width is strictly greater than
	 * the height (a square image gives false), and either pLandScape or allowWideImage holds. The
	 * tags must parse as numbers, or parseFloat throws.
	 */
	private boolean shouldScaleToWidth(boolean pLandScape) {
		if (!canLoadMore) {
			return false;
		}

		if (w().getString("tag_width") == null
				|| w().getString("tag_height") == null) {
			return false;
		}

		float width = Float.parseFloat(w().getString("tag_width"));
		float height = Float.parseFloat(w().getString("tag_height"));
		if (width <= height) {
			return false;
		}
		if (pLandScape) {
			return true;
		}
		if (!allowWideImage) {
			return false;
		}
		return true;
	}

	/**
	 * The tiers are cumulative and the thresholds are inclusive. A screen 2400 px high sets full
	 * HD, QHD and 4K but not adFreeFlag. The image view is then sized.
	 */
	private void updateImageLayout(boolean pLandScape) {
		Context context = r().getApplicationContext();
		Point screenSize = DeviceUtils.getRealDisplaySize(context);
		float screenWidth = screenSize.x;
		float screenHeight = screenSize.y;

		// Resolution tiers derived from the screen height
		if (screenHeight >= 1080.0f) {
			atLeastFullHd = true;
		} else {
			atLeastFullHd = false;
		}
		if (screenHeight >= 1720.0f) {
			atLeastQhd = true;
		} else {
			atLeastQhd = false;
		}
		if (screenHeight >= 2360.0f) {
			atLeast4k = true;
		} else {
			atLeast4k = false;
		}
		if (screenHeight >= 3640.0f) {
			adFreeFlag = true;
		} else {
			adFreeFlag = false;
		}

		if (pLandScape && shouldScaleToWidth(true)) {
			// -1 is MATCH_PARENT. The height is 1.3 times the screen width, so a 1080-wide screen
			// gives 1404 px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (float) (screenWidth * 1.3));
			layoutParams.topMargin = (int) N().getDimension(R.dimen.magin_0);
			layoutParams.leftMargin = (int) N().getDimension(R.dimen.magin_0);
			layoutParams.rightMargin = (int) N().getDimension(R.dimen.magin_0);
			detailImageView.setLayoutParams(layoutParams);
		} else {
			// The tier flags are already set before this early return, so loadWallpaper sees them
			// even when the size tags are missing.
			if (w().getString("tag_width") == null
					|| w().getString("tag_height") == null) {
				return;
			}
			float width = Float.parseFloat(w().getString("tag_width"));
			float height = Float.parseFloat(w().getString("tag_height"));

			// Both branches keep the aspect ratio at full width. A 720x1280 image on a 1080-wide
			// screen gets 1080 / 720 * 1280 = 1920 px. FIT_CENTER is set only when the screen is
			// wider than the image.
			if (screenWidth > width) {
				detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				height = (screenWidth / width) * height;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) height);
				layoutParams.topMargin = (int) N().getDimension(R.dimen.magin_0);
				layoutParams.leftMargin = (int) N().getDimension(R.dimen.magin_0);
				layoutParams.rightMargin = (int) N().getDimension(R.dimen.magin_0);
				detailImageView.setLayoutParams(layoutParams);
			} else {
				height = (screenWidth / width) * height;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) height);
				layoutParams.topMargin = (int) N().getDimension(R.dimen.magin_0);
				layoutParams.leftMargin = (int) N().getDimension(R.dimen.magin_0);
				layoutParams.rightMargin = (int) N().getDimension(R.dimen.magin_0);
				detailImageView.setLayoutParams(layoutParams);
			}
		}
	}

	public boolean isIdle() {
		return isFirstLoad == false;
	}

	public SwipeRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}

	private boolean isNotBlank(String s) {
		return s != null && s.trim().length() != 0;
	}

	/**
	 * The count is sent at most once per id. The record is saved as soon as the request thread
	 * starts, not when the request succeeds, so a failed request is not sent again. The response
	 * is only logged.
	 */
	private void incrementViewCount(final String type) {
		if (X() == null) {
			return;
		}
		if (isCanceled) {
			return;
		}
		if (AppUtil.hasCountRecord(r().getApplicationContext(), detailId)) {
			DeviceUtils.logInfo("wallapp", "이미 증가시킨 기록있음.");
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				String countParam = "?type=" + type;
				String idParam = "&id=" + detailId;
				String url = "http://dev.wallapp.example/api/wallpapers/count.php" + countParam + idParam;
				String countApiResult = HttpUtil.get(url);
				DeviceUtils.logDebug("wallapp", "countApiResult :" + countApiResult);

			}

		}).start();
		AppUtil.saveCountRecord(app, detailId);
	}

	/**
	 * Finds or downloads the file on a background thread and reports it through the handler that
	 * matches the type. wallpapers must hold at least one item, and only the first is used.
	 */
	private void loadWallpaper(final int type) {
		hideFilterGroup();
		// While the percentage progress is showing, a new request is ignored rather than started
		// in parallel.
		if (downloadProgress.getVisibility() == View.VISIBLE) {
			return;
		}
		System.gc();

		// The counter lives in AppConfig, so it is shared by every detail screen. With a first
		// count of 1 and an interval of 3, an interstitial is tried on saves 1, 3, 6, 9 and so on,
		// and only when AdManager allows it.
		if (type == 1 && !isCanceled && adsEnabled) {
			AppConfig.spareCountW++;
			int spareCount = AppConfig.spareCountW;
			if (spareCount == adFirstShowCount
					|| spareCount % adShowInterval == 0) {
				if (AdManager.canShowAd(r().getApplicationContext())) {
					loadInterstitialAd();
				}
			}
		}
		isDownloading = false;
		progressBar.setVisibility(View.VISIBLE);
		if (!isCanceled) {
			// The hosting activity must be a WallpaperDetailNormalPagerActivity, or this cast
			// throws.
			WallpaperDetailNormalPagerActivity galleryActivity = (WallpaperDetailNormalPagerActivity) r();
			galleryActivity.onDbUpdated(false);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				String cachedFile = null;

				if (!isCanceled) {
					if (type == 2 || type == 3) {
						String key;
						String url;
						if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(r().getApplicationContext())) {
							// On large screens with the flag on, tiers map straight to files (4K,
							// QHD, FHD, HD). On other devices each tier takes the file one step
							// smaller, and only adFreeFlag reaches 4K. A screen 2400 px high gets
							// the 4K file here and the QHD file in the branch below.
							if (adFreeFlag) {
								key = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrl4k();
							} else if (atLeast4k) {
								key = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrl4k();
							} else if (atLeastQhd) {
								key = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastFullHd) {
								key = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlFhd();
							} else {
								key = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlHd();
							}
							// The center-cropped variant gets a "_CENTER" key, so it is stored
							// apart from the full image.
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrl4kCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrl4kCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else {
									url = wallpapers.get(0).getUrlHdCenter();
								}
								key = key + "_CENTER";
							}
						} else {
							if (adFreeFlag) {
								key = "SOLREZO_CACHED_WALLPAPERS_4K_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrl4k();
							} else if (atLeast4k) {
								key = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastQhd) {
								key = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlFhd();
							} else if (atLeastFullHd) {
								key = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlHd();
							} else {
								key = "SOLREZO_CACHED_WALLPAPERS_SD_" + wallpapers.get(0).getId();
								url = wallpapers.get(0).getUrlSd();
							}
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrl4kCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlHdCenter();
								} else {
									url = wallpapers.get(0).getUrlSdCenter();
								}
								key = key + "_CENTER";
							}
						}

						// Quality label of the cached copy to look for
						String quality = "HD";
						// This label table must name the same tier the key table above chose, so a
						// cached copy is matched at the resolution that would otherwise be
						// downloaded. Change both tables together.
						if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(r().getApplicationContext())) {
							if (adFreeFlag || atLeast4k) {
								quality = "4K";
							} else if (atLeastQhd) {
								quality = "QHD";
							} else if (atLeastFullHd) {
								quality = "FULLHD";
							}
						} else {
							if (adFreeFlag) {
								quality = "4K";
							} else if (atLeast4k) {
								quality = "QHD";
							} else if (atLeastQhd) {
								quality = "FULLHD";
							} else if (!atLeastFullHd) {
								quality = "SD";
							}
						}

						// Without storage permission the cache is not searched, and the file is
						// always downloaded.
						if (ActivityHelper.hasStoragePermission(activity)) {
							cachedFile = DeviceUtils.findCachedWallpaper(r().getApplicationContext(), !canRefresh && isSaveFlow(),
									wallpapers.get(0).getId(), quality);
						}
						if (cachedFile != null) {
							DeviceUtils.logDebug("wallapp", "캐시된 파일 발견 : " + cachedFile);
							// 캐시된
							// 파일이
							// 확인되었음.
						} else {
							// Views may only be touched on the UI thread. This background thread
							// posts the switch from the spinner to the percentage progress before
							// the blocking download.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									downloadProgress.setPercent(0);
									downloadProgress.setVisibility(View.VISIBLE);
									downloadingLayout.setVisibility(View.VISIBLE);
								}
							});

							cachedFile = FileSizeUtil.download(r().getApplicationContext(), url, 1, key,
									progressHandler, downloadProgress);
						}
					} else if (type == 1) {
						// Saved files are keyed by id only, not by tier, and the download is
						// capped at QHD.
						String key = "SOLREZO_WALLPAPERS_" + wallpapers.get(0).getId();
						String url;
						if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(r().getApplicationContext())) {
							if (adFreeFlag) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeast4k) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastQhd) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastFullHd) {
								url = wallpapers.get(0).getUrlFhd();
							} else {
								url = wallpapers.get(0).getUrlFhd();
							}
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else {
									url = wallpapers.get(0).getUrlFhdCenter();
								}
								key = key + "_CENTER";
							}
						} else {
							if (adFreeFlag) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeast4k) {
								url = wallpapers.get(0).getUrlQhd();
							} else if (atLeastQhd) {
								url = wallpapers.get(0).getUrlFhd();
							} else if (atLeastFullHd) {
								url = wallpapers.get(0).getUrlFhd();
							} else {
								url = wallpapers.get(0).getUrlHd();
							}
							if (!canRefresh && isSaveFlow()) {
								if (adFreeFlag) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeast4k) {
									url = wallpapers.get(0).getUrlQhdCenter();
								} else if (atLeastQhd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else if (atLeastFullHd) {
									url = wallpapers.get(0).getUrlFhdCenter();
								} else {
									url = wallpapers.get(0).getUrlHdCenter();
								}
								key = key + "_CENTER";
							}
						}
						String filePath = FileSizeUtil.getSaveDirectory(r().getApplicationContext(), 2, key)
								+ key + ".jpg";
						File saveFile = new File(filePath);
						// An existing saved file yields the marker string "already saved" instead
						// of a path, and fileHandler receives that string.
						if (saveFile.exists()) {
							cachedFile = "already saved";
						} else {
							// These labels follow the URL tiers chosen above: QHD, FULLHD or HD on
							// normal screens, and QHD or FULLHD on large ones.
							String quality = "QHD";
							if (AppConfig.enableUpLargeBigDevice && DeviceUtils.isTabletUi(r().getApplicationContext())) {
								if (!adFreeFlag && !atLeast4k && !atLeastQhd) {
									quality = "FULLHD";
								}
							} else {
								if (adFreeFlag || atLeast4k) {
									quality = "QHD";
								} else if (atLeastQhd || atLeastFullHd) {
									quality = "FULLHD";
								} else {
									quality = "HD";
								}
							}
							String cachedPath;
							if (ActivityHelper.hasStoragePermission(activity)) {
								cachedPath = DeviceUtils.findCachedWallpaper(r().getApplicationContext(), !canRefresh && isSaveFlow(),
										wallpapers.get(0).getId(), quality);
							} else {
								cachedPath = null;
							}
							// A cached copy from an earlier view is copied to the save path
							// instead of being downloaded again. If the copy throws, cachedFile
							// stays null and fileHandler gets null.
							if (cachedPath != null) {
								if (AppConfig.nativeAdActivityAfterSaved) {
									NativeAdCache.show(r().getApplicationContext(), activity, true);
								}
								DeviceUtils.logDebug("wallapp", "캐시된 파일 발견 : " + cachedPath);
								try {
									DeviceUtils.logDebug("wallapp",
											"복사 - 캐시된 파일 -> 저장 파일 : " + cachedPath + " to " + filePath);
									File file = new File(cachedPath);
									File file2 = new File(filePath);
									ActivityHelper.copyFile(file, file2);
									cachedFile = filePath;
								} catch (IOException e) {
									e.printStackTrace();
									DeviceUtils.logDebug("wallapp", "fail save file");
								}
							} else {
								// isDownloading becomes true only here, when a save has to go to
								// the network. It was reset to false before this thread started.
								isDownloading = true;

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										downloadProgress.setPercent(0);
										downloadProgress.setVisibility(View.VISIBLE);
										downloadingLayout.setVisibility(View.VISIBLE);
									}
								});

								// pendingUrl and pendingStartTime are set only on this path, just
								// before the download starts.
								pendingUrl = url;
								pendingStartTime = System.currentTimeMillis();
								cachedFile = FileSizeUtil.download(r().getApplicationContext(), url, 2, key,
										progressHandler, downloadProgress);
							}
						}
					} else {
						// Any type other than 1, 2 or 3 always uses the QHD file.
						String key = "SOLREZO_WALLPAPERS_" + wallpapers.get(0).getId();
						String url = wallpapers.get(0).getUrlQhd();
						if (!canRefresh && isSaveFlow()) {
							url = wallpapers.get(0).getUrlQhdCenter();
							key = key + "_CENTER";
						}

						if (ActivityHelper.hasStoragePermission(activity)) {
							cachedFile = DeviceUtils.findCachedWallpaper(r().getApplicationContext(), !canRefresh && isSaveFlow(),
									wallpapers.get(0).getId(), "QHD");
						}
						if (cachedFile != null) {
							DeviceUtils.logDebug("wallapp", "캐시된 파일 발견 : " + cachedFile);
							// 캐시된
							// 파일이
							// 확인되었음.
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									downloadProgress.setPercent(0);
									downloadProgress.setVisibility(View.VISIBLE);
									downloadingLayout.setVisibility(View.VISIBLE);
								}
							});

							cachedFile = FileSizeUtil.download(r().getApplicationContext(), url, 3, key,
									progressHandler, downloadProgress);
						}
					}
				} else {
					// A canceled screen reads the stored result instead of fetching. Type 1 reads
					// the saved path and the others read the cached path. The "FILE_SAVE_ERROR"
					// marker leaves cachedFile null.
					String savedFile;
					if (type == 1) {
						savedFile = ResultHandler.getSavedPath(y(), detailId);
					} else {
						savedFile = ResultHandler.getCachedPath(y(), detailId);
					}
					if (savedFile.equals("FILE_SAVE_ERROR")) {
						DeviceUtils.logInfo("wallapp", "파일 저장 에러");
					} else {
						cachedFile = savedFile;
					}
				}
				// Type 1 goes to fileHandler, type 0 to saveHandler, and every other type to
				// setHandler. setHandler gets the type under "SET_TYPE" so it can tell 2 from 3.
				// msg.obj is null when no file was found or the copy failed.
				if (type == 1) {
					Message msg = fileHandler.obtainMessage();
					msg.obj = cachedFile;
					fileHandler.sendMessage(msg);
				} else if (type == 0) {
					Message msg = saveHandler.obtainMessage();
					msg.obj = cachedFile;
					saveHandler.sendMessage(msg);
				} else {
					Message msg = setHandler.obtainMessage();
					msg.obj = cachedFile;
					Bundle b = new Bundle();
					b.putInt("SET_TYPE", type);
					msg.setData(b);
					setHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * The network check is skipped once canceled, since that path only reads stored results.
	 */
	private void loadWallpaperIfOnline(int pType) {
		if (isCanceled == false) {
			if (!DeviceUtils.isNetworkAvailable(r().getApplicationContext())) {
				DeviceUtils.showCenterLongToast(r().getApplicationContext(), b(R.string.network_error_msg));
				return;
			}
		}
		loadWallpaper(pType);
	}

}
