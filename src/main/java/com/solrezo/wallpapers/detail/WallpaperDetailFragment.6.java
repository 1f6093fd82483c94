package com.solrezo.wallpapers.detail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.data.WallpaperItem;
import app.media.loader.ImageMemoryCache;
import app.tool.DeviceUtils;

import com.solrezo.wallpapers.WallpaperApplication;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import mobi.ifunny.view.DeterminateCircleProgress;

/**
 * Detail screen fragment for a single wallpaper page.
 */
public class WallpaperDetailFragment extends Fragment {
    private static boolean adsEnabled;
    private static int adFirstShowCount = 1;
    private static int adShowInterval = 3;
    private static WallpaperApplication app;
    private String detailId;
    private String deviceType;
    private boolean dataLoaded;
    ImageView detailImageView;
    private RelativeLayout contentLayout;
    private ArrayList<WallpaperItem.Entry> wallpaperEntries;
    private Button actionButton;
    private ImageView iconView;
    private ImageView secondIconView;
    ArrayList<WallpaperItem> wallpapers;
    Activity activity;
    Fragment mTargetFragment;
    private WallpaperDetailNormalPagerActivity pagerActivity;
    public DeterminateCircleProgress downloadProgress;
    boolean firstShow = true;
    boolean canRefresh = true;
    private boolean dataLoaded2 = false;
    private boolean loadStarted = false;
    private boolean isCanceled;
    private boolean layoutApplied;
    private boolean expanded;
    private int recentCount;
    Bitmap blankBitmap;
    SwipeRefreshLayout refreshLayout;
    private int currentPosition;
    private boolean filterShown;
    private boolean touchBlocked;
    boolean dataReady;
    boolean fixedHeader;
    int pendingAction;
    int errorCount;
    int imageMode;
    GPUImageView defaultGpuImageView;
    boolean canPreview;
    boolean dataLoaded3;

    private void toggleSaved(boolean saved) {
        if(getView() == null) return;
        if(saved) {
            boolean temp = false;
            if(isCanceled) {
                // The isCanceled mode stores only detailId under the solid content type and leaves
                // every other field empty. The other mode copies the full metadata of the first
                // loaded wallpaper.
                temp = AppUtil.addFavorite(getActivity().getApplicationContext(), "CONTENTTYPE_solid", detailId, "", "", "", "", "", "", "", "", "", "");
            } else {
                // A favorite can only be added once the wallpaper list has loaded. Otherwise the
                // user gets a message and nothing is stored.
                if(wallpapers == null || wallpapers.size() == 0) {
                    // 데이터 로딩완료 안되엇을경우
                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_waitloaded_db_add));
                    return;
                }
                temp = AppUtil.addFavorite(getActivity().getApplicationContext()
                        , "CONTENTTYPE_wallpaper"
                        , wallpapers.get(0).getId()
                        , wallpapers.get(0).getTitle()
                        , wallpapers.get(0).getThumbnailUrl()
                        , wallpapers.get(0).getPreviewUrl()
                        , wallpapers.get(0).getImageUrl()
                        , wallpapers.get(0).getCategoryId()
                        , wallpapers.get(0).getWidth()
                        , wallpapers.get(0).getHeight()
                        , wallpapers.get(0).getColor()
                        , wallpapers.get(0).getTags()
                        , wallpapers.get(0).getCreatedAt());

            }
            if(!temp) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_db_add));
            }
            updateFavoriteButton();
        } else {
            boolean temp = false;
            // Removal is keyed only on detailId in both modes.
            if(isCanceled) {
                temp = AppUtil.removeFavorite(getActivity().getApplicationContext(), detailId);
            } else {
                temp = AppUtil.removeFavorite(getActivity().getApplicationContext(), detailId);
            }
            if(!temp) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_db_delete));
            }
            updateFavoriteButton();
        }

        // The cast assumes the host is WallpaperDetailNormalPagerActivity and throws
        // ClassCastException under any other host. This refreshes the activity's own favorite
        // button as well.
        WallpaperDetailNormalPagerActivity normalPagerActivity = (WallpaperDetailNormalPagerActivity)getActivity();
        normalPagerActivity.updateFavoriteButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void processBottomMenuEvent(int reourceId) {
        DeviceUtils.logDebug("solrezo", "processBottomMenuEvent");

        // A page opened with the "more" argument equal to 1 never runs a menu action, whatever its
        // load state.
        if(getArguments().getInt("more", 0) == 1) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                // 데이터 로딩중.. Dialog
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            }
            return;
        }

        // Unless isCanceled is set, all four load flags must be true before any menu action runs.
        // Otherwise the user only sees a network or loading message.
        if(!isCanceled && (!dataLoaded2 || !dataReady || !canPreview || !dataLoaded3)) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                // 데이터 로딩중.. Dialog
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.wait_dataloading));
            }
            return;
        }

        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());

        // On legacy devices with the preview filter enabled, the first tap only opens the
        // selection panel. recentCount remembers the pending action: 1 sets the wallpaper, 2
        // saves, 0 has no follow-up. The panel's two images then resend that action.
        if(!isCanceled && AppConfig.enablePreviewFilterView && legacy
                && ((ViewGroup)getView().findViewById(R.id.detailSelectModeNormalFilter)).getVisibility() == View.GONE) {
            TextView titleText = (TextView)getView().findViewById(R.id.detailSelectModeTitleText);

            if(reourceId == R.id.detailSetWallpaper || reourceId == R.id.setwallpaperImage1) {
                recentCount = 1;
                titleText.setText(getString(R.string.detail_selectmode_title_1));
            } else if(reourceId == R.id.detailSetContacts || reourceId == R.id.setwallpaperImage2) {
                recentCount = 0;
                titleText.setText("");
            } else if(reourceId == R.id.detailSaveWallpaper || reourceId == R.id.setwallpaperImage3) {
                recentCount = 2;
                titleText.setText(getString(R.string.detail_selectmode_title_2));
            } else if(reourceId == R.id.detailShare) {
                recentCount = 0;
                titleText.setText("");
            }

            showFilterPanel();

            return;
        }

        showBlackTouch();

        // Menu ids map to action codes: 3 saves, 2 sets a contact, 1 sets the wallpaper. Selection
        // source 0 means the device's own legacy check decides the path.
        if(reourceId == R.id.detailSaveWallpaper || reourceId == R.id.setwallpaperImage3) {
            requestActionWithPermission(3, 0);
        } else if(reourceId == R.id.detailSetContacts || reourceId == R.id.setwallpaperImage2) {
            requestActionWithPermission(2, 0);
        } else if(reourceId == R.id.detailSetWallpaper || reourceId == R.id.setwallpaperImage1) {
            requestActionWithPermission(1, 0);
        } else if(reourceId == R.id.detailShare) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                // 카운터 업데이트 - Share
                incrementViewCount("sharedcount");

                loadWallpaper(0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments() != null) {
            DeviceUtils.logInfo("solrezo", "onViewCreated : " + getArguments().getInt("index", 0));
        } else {
            DeviceUtils.logDebug("solrezo", "onViewCreated");
        }
        dataLoaded = false;

        // The ad settings are static, so they are shared by every page. They are overridden from
        // the config only when spareFlagY is set.
        if(AppConfig.spareFlagY) {
            adsEnabled = AppConfig.adAfterSaved;
            adFirstShowCount = AppConfig.adAfterSavedCount;
            adShowInterval = AppConfig.adAfterSavedCountSecond;
        }

        applyModeFromSettings();

        deviceType = DeviceUtils.getDeviceResolutionTier(getActivity().getApplicationContext());

        app = (WallpaperApplication)getActivity().getApplication();

        activity = getActivity();

        mTargetFragment = this;

        pagerActivity = (WallpaperDetailNormalPagerActivity)getActivity();

        // onActivityCreated can run again on the same instance, so the previous placeholder is
        // recycled before it is replaced.
        if(blankBitmap != null) {
            blankBitmap.recycle();
            blankBitmap = null;
        }
        // A 1x1 ALPHA_8 bitmap holds a single byte of pixel data, the smallest possible
        // placeholder.
        blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

        ensureLoadingDialog();

        bindViews();
        bindClickListeners();

        getView().findViewById(R.id.detailSelectModeNormalFilterBlackTouch).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the dark overlay are ignored while a download is in progress, so the
                // panel cannot be closed mid-download.
                if(downloadProgress.getVisibility() == View.VISIBLE) {
                    return;
                }

                hideFilterViews();
            }
        });
        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());
        if(AppConfig.enablePreviewFilterView && legacy) {
            View selectItem1 = getView().findViewById(R.id.detail_selectmode_image1);
            selectItem1.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(downloadProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (recentCount == 1) {
                        // setwallpaper
                        requestActionWithPermission(1, 1);
                    } else if (recentCount == 2) {
                        // save
                        requestActionWithPermission(3, 1);
                    }
                }
            });
            selectItem1.setOnTouchListener(new ImageView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView item = (ImageView)v;
                    if(item.getDrawable() == null) {
                        return false;
                    }
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        // SRC_ATOP with 0x44ffffff tints only the drawable's opaque pixels with a
                        // translucent white as press feedback.
                        item.getDrawable().setColorFilter(0x44ffffff, PorterDuff.Mode.SRC_ATOP);
                        item.invalidate();
                    } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        item.getDrawable().clearColorFilter();
                        item.invalidate();
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });

            View selectItem2 = getView().findViewById(R.id.detail_selectmode_image2);
            selectItem2.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(downloadProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (recentCount == 1) {
                        requestActionWithPermission(1, 2);
                    } else if (recentCount == 2) {
                        requestActionWithPermission(3, 2);
                    }
                }
            });
            selectItem2.setOnTouchListener(new ImageView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView item = (ImageView)v;
                    if(item.getDrawable() == null) {
                        return false;
                    }
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        item.getDrawable().setColorFilter(0x44ffffff, PorterDuff.Mode.SRC_ATOP);
                        item.invalidate();
                    } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        item.getDrawable().clearColorFilter();
                        item.invalidate();
                    }
                    return false;
                }
            });

            // A hidden 1x1 GPUImageView is added once, only when errorCount is 2 and imageMode is
            // 1. The null check prevents a second copy.
            if(errorCount == 2 && imageMode == 1 && defaultGpuImageView == null) {
                defaultGpuImageView = new GPUImageView(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 1);
                defaultGpuImageView.setLayoutParams(lp);
                defaultGpuImageView.setClickable(false);
                RelativeLayout topLayout = (RelativeLayout)getView().findViewById(R.id.topLayout2);
                topLayout.addView(defaultGpuImageView);
            }
        }

        setupRefreshLayout();

        // Dummy pages stop here, after the refresh layout is set up.
        if(getArguments().getInt("dummy", 0) == 1) {
            return;
        }

        if(getArguments().getInt("firstload", 0) == 0) {
        }

    }

    void performMenuAction(int selectedResource, int selectType) {
        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());

        // Source 0 keeps the device check, source 1 forces the direct path and source 2 forces the
        // filter screen. Sources 1 and 2 come from the selection panel's two images.
        if(selectType == 0) {

        } else if(selectType == 1) {
            legacy = false;
        } else if(selectType == 2) {
            legacy = true;
        }

        if((selectedResource == 1 || selectedResource == 2 || selectedResource == 3) && !isCanceled) {
            boolean filterEnabled = AppConfig.enablePreviewFilterView;
        }

        if(selectedResource == 1) {
            // The direct path is taken when isCanceled is set, when the filter view is off, or
            // when legacy is false. Only the remaining case opens the filter screen.
            if(isCanceled || !AppConfig.enablePreviewFilterView || !legacy) {
                incrementViewCount("usedcount");

                loadWallpaperIfOnline(2);
            } else {
                // Before the filter screen opens, the in-memory image cache is emptied and every
                // page is paused. This frees heap for the image the next screen loads.
                ImageMemoryCache.get(getActivity().getApplicationContext()).clearMemory();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailFilterviewActivity.class);
                // The crop mode travels as the string "true" or "false", not a boolean. It is
                // "true" only when canRefresh is false and the save flow is active.
                if(canRefresh) {
                    i.putExtra("tag_detail_cropbigmode", "false");
                } else {
                    if (isSaveFlow()) {
                        i.putExtra("tag_detail_cropbigmode", "true");
                    } else {
                        i.putExtra("tag_detail_cropbigmode", "false");
                    }
                }
                // The detail type sent differs from the action code: action 1 sends 2, action 2
                // sends 3 and action 3 sends 1.
                i.putExtra("tag_detail_type", 2);
                i.putExtra("tag_detail_id", getTagDetailId());

                // This reads the first loaded wallpaper, so wallpapers must hold at least one
                // entry when the filter path is taken.
                i.putExtra("tag_width", wallpapers.get(0).getWidth());
                i.putExtra("tag_height", wallpapers.get(0).getHeight());

                // Request code 12 marks a return from the filter screen. Code 11 below marks a
                // return from the photo viewer.
                startActivityForResult(i, 12);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        } else if(selectedResource == 2) {
            if(isCanceled || !AppConfig.enablePreviewFilterView || !legacy) {
                loadWallpaperIfOnline(3);
            } else {
                ImageMemoryCache.get(getActivity().getApplicationContext()).clearMemory();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailFilterviewActivity.class);
                if(canRefresh) {
                    i.putExtra("tag_detail_cropbigmode", "false");
                } else {
                    if (isSaveFlow()) {
                        i.putExtra("tag_detail_cropbigmode", "true");
                    } else {
                        i.putExtra("tag_detail_cropbigmode", "false");
                    }
                }
                i.putExtra("tag_detail_type", 3);
                i.putExtra("tag_detail_id", getTagDetailId());

                i.putExtra("tag_width", wallpapers.get(0).getWidth());
                i.putExtra("tag_height", wallpapers.get(0).getHeight());

                startActivityForResult(i, 12);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        } else if(selectedResource == 3) {
            if(isCanceled || !AppConfig.enablePreviewFilterView || !legacy) {
                // Only the isCanceled mode saves without a network check, and it skips the save
                // counter.
                if (!isCanceled)
                {
                    if(DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        // 카운터 업데이트 - Save
                        incrementViewCount("savedcount");

                        loadWallpaper(1);
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }
                else
                {
                    loadWallpaper(1);
                }
            } else {
                ImageMemoryCache.get(getActivity().getApplicationContext()).clearMemory();
                System.gc();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailFilterviewActivity.class);
                if(canRefresh) {
                    i.putExtra("tag_detail_cropbigmode", "false");
                } else {
                    if (isSaveFlow()) {
                        i.putExtra("tag_detail_cropbigmode", "true");
                    } else {
                        i.putExtra("tag_detail_cropbigmode", "false");
                    }
                }
                i.putExtra("tag_detail_type", 1);
                i.putExtra("tag_detail_id", getTagDetailId());

                i.putExtra("tag_width", wallpapers.get(0).getWidth());
                i.putExtra("tag_height", wallpapers.get(0).getHeight());

                startActivityForResult(i, 12);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        } else if(selectedResource == 4) {
            if(!DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
            } else {
                onPagePause();
                ((WallpaperDetailNormalPagerActivity) getActivity()).pauseAllFragments();
                Intent i = new Intent(activity, WallpaperDetailPhotoviewActivity.class);
                i.putExtra("tag_detail_id", getTagDetailId());

                startActivityForResult(i, 11);
                DeviceUtils.logDebug("solrezo", "wallpaper id : " + getTagDetailId());
            }
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
    }
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            // If inflation throws, the exception is logged and null is returned. Methods here that
            // check getView() then return early.
            view = inflater.inflate(R.layout.activity_detail_normal_pagerfragment,
                    container, false);
        } catch(Exception e) {
            e.printStackTrace();
            DeviceUtils.logDebug("solrezo", "onCreateView - failed");
        }

        return view;
    }

    void applyBitmapLayout(Bitmap bm, String filePath) {
        if(getView() == null) {
            return;
        }

        final Point size = DeviceUtils.getRealDisplaySize(getActivity().getApplicationContext());
        float scrWidth = size.x;
        int scrHeight = size.y;

        // Outside the save flow, the layout changes only when shouldScaleToWidth(true) agrees.
        if(!isSaveFlow()) {
            if(shouldScaleToWidth(true)) {
                updateImageLayout(false);
            }
        } else {
            float imgWidth = 0.0f;
            float imgHeight = 0.0f;
            if(bm != null) {
                imgWidth = bm.getWidth();
                imgHeight = bm.getHeight();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding with inJustDecodeBounds reads only the image dimensions from the file
                // and allocates no pixel memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                imgWidth = options.outWidth;
                imgHeight = options.outHeight;
            }

            detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The height keeps the image's aspect ratio at full screen width. For example, a
            // 1000x2000 image on a 1080-pixel-wide screen gets 2000 * 1.08 = 2160.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(imgHeight * (scrWidth / imgWidth)));

            lp.topMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.leftMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.rightMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            detailImageView.setLayoutParams(lp);
        }
    }

    void updateTopBar(boolean useTransparent, int e) {
        if(getView() == null) {
            return;
        }

        Resources r = getResources();
        float headerHeightPx = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        r.getDisplayMetrics());

        // This is the laid-out height, which is 0 before the first layout pass.
        float px1 = detailImageView.getHeight();

        DeviceUtils.logDebug("solrezo", "scroll Y : " + e + " / headerHeight : " + headerHeightPx + " + px1 : " + px1);

        if(fixedHeader) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(px1));
            lp.topMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.leftMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            lp.rightMargin = (int)(getResources().getDimension(R.dimen.magin_0));
            // The bottom margin shrinks by the scroll offset e, so content below moves up as the
            // page scrolls.
            lp.bottomMargin = (int)(getResources().getDimension(R.dimen.magin_0)) - e;
            detailImageView.setLayoutParams(lp);
        }

        RelativeLayout top = (RelativeLayout) getView().findViewById(R.id.topLayout);
        ImageView titleBg = (ImageView) getView().findViewById(R.id.detailTitleBg);
        TextView title = (TextView) getView().findViewById(R.id.detailTitleText);

        Button b1 = (Button) getView().findViewById(R.id.back);

        boolean apply = false;
        if(fixedHeader) {
            // The bar turns opaque once the image has scrolled under the 48dp header. For example,
            // at density 3 the header is 144px, so a 1000px image turns it opaque at e = 856. With
            // a fixed header e is added twice, matching the margin shift above.
            apply = (px1 <= (e + headerHeightPx + e));
        } else {
            apply = (px1 <= (e + headerHeightPx));
        }

        if(useTransparent || !apply) {
            DeviceUtils.logDebug("solrezo", "hide 투명 TopBar");
            // The transparent bar is 66dp tall and the opaque one 48dp, so the height changes with
            // each switch.
            float tempHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, r.getDisplayMetrics());
            top.getLayoutParams().height =  (int)tempHeight;
            top.requestLayout();
            top.setBackgroundResource(0);
            b1.setBackgroundResource(R.drawable.btn_back48_white_selector);
            titleBg.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            DeviceUtils.logDebug("solrezo", "show 불투명 TopBar");
            top.getLayoutParams().height =  (int)headerHeightPx;
            top.requestLayout();
            top.setBackgroundColor(0xff000000);
            b1.setBackgroundResource(R.drawable.btn_back48_selector);
            titleBg.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        }

        updateFavoriteButton();
    }

    private void shareFile(String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		
		Uri uri = Uri.fromFile(new File(filePath));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		startActivity(intent);
	}

    void requestActionWithPermission(int selectedResource, int selectType) {
        if(getView() == null) {
            return;
        }

        // The selection source is stored before any permission request because the permission
        // answer comes back later and asynchronously. By then only this field still holds it.
        pendingAction = selectType;
        // Below API 23, storage permissions are granted at install time, so the action runs at
        // once with no runtime check.
        if (Build.VERSION.SDK_INT < 23) {
            //If the OS version is below 6.0, call a function that needs permission immediately.
            //6.0 이하 버전인 경우, 권한이 필요한 함수를 즉시 호출

            performMenuAction(selectedResource, selectType);
        } else {
            //If the OS version is 6.0 or later, check that the user has allowed permission.
            //OS버전이 6.0이상일 경우, 사용자가 권한을 허가했는지 체크
            if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //The authorization has already been completed, the function that requires permission can be called immediately
                //권한이 부여되어있는 경우 즉시 권한이 필요한 함수 호출
                performMenuAction(selectedResource, selectType);
            } else {
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorage));

                    // The request code carries both the action and which branch asked. With the
                    // rationale shown it is the action plus 16; for example, save (3) gives 19.
                    // Subtracting the matching base recovers the action.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, selectedResource + 16);
                } else {
                    // Without a rationale the base is 0xf010, so save (3) gives 0xf013. This keeps
                    // the two request-code ranges apart for actions 1 to 3.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, selectedResource + 0xf010);
                }
            }
        }
    }

    public void showSettingsDialog(final Context context, final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.requestPermissionStorageSystemSetting)).setCancelable(false).setNegativeButton(getString(R.string.dialog_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.setPositiveButton(getString(R.string.dialog_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // If the app details screen is missing, the general applications
                            // settings screen is opened instead. Either way the result goes to the
                            // activity with code 2099, not to this fragment.
                            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                            getActivity().startActivityForResult(myAppSettings, 2099);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Intent myAppSettings = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            getActivity().startActivityForResult(myAppSettings, 2099);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
