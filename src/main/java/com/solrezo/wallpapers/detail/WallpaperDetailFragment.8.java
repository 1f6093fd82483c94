package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import c.a.a.o;
import c.a.a.p;
import c.a.a.u;
import common.model.WallpaperItem2;

import com.android.volley.toolbox.l;
import com.android.volley.toolbox.t;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.WallpaperViewActivity;
import com.solrezo.wallpapers.cache.ResultHandler;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import com.utils.WallpaperListParser;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;
import app.config.AppConfig;
import secure.codec.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Detail page for one wallpaper inside the pager. It loads the detail record, shows the preview,
 * license, author, tags and recommendations, and casts its host activity to
 * WallpaperDetailNormalPagerActivity.
 */
public class WallpaperDetailFragment extends Fragment {
    private static WallpaperApplication app;
    private String detailId;
    private Button mWallpaperButton;
    private boolean dataLoaded;
    ImageView detailImageView;
    private RelativeLayout detailInfoLayout;
    private TextView mAuthor;
    private LinearLayout infoLayout;
    private ImageView mCCIcon;
    private ImageView mCCSAIcon;
    private ImageView mDownloadIcon;
    private TextView mAuthorName;
    TextView mAuthorLink;
    private RelativeLayout bottomLayout;
    private LinearLayout recommendListLayout;
    private LinearLayout[] mRowLayouts;
    private ArrayList<WallpaperItem2.RecommendItem> recommendItems;
    private ImageView[] mIndicators;
    private LinearLayout[] mPanelRows;
    private ArrayList<WallpaperItem2.RelatedWallpaper> tagItems;
    private ImageView indicatorOne;
    private ImageView indicatorTwo;
    private ImageView indicatorThree;
    private WallpaperListParser cacheHelper;
    private String pendingUrl2;
    ArrayList<WallpaperItem2> wallpapers;

    Activity m_pActivity;
    Fragment mTargetFragment;

    private Bitmap wallpaperBitmap;

    ProgressBar m_progressBar;
    Dialog m_Dialog;

    o adController = null;
    l imageRequest = null;
    List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

    private boolean dataLoaded2 = false;
    boolean bFailedLoad = false;
    private final int LOAD_FRAGMENT_PREVIEW;

    private boolean atLeastQhd;
    private boolean adFreeFlag;
    private boolean cacheFlag;
    boolean isFirstLoad;
    boolean dataReady;
    boolean isAdEnabled;
    boolean allowWideImage;
    boolean bBreak;
    String cachedPath;
    boolean isResumed;
    boolean isAdLoaded;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DeviceUtils.logDebug("wallapp", "####onActivityResult : " + requestCode + "/" + resultCode);

        if (requestCode == 11) {
            if (data == null) return;

            String result = data.getStringExtra("result");
            if (result.equals("fail")) return;

            cacheFlag = false;
            refreshCachedPreviewImage();

        } else if (requestCode == 12) {
            if (data == null) return;

            String result = data.getStringExtra("result");
            if (result.equals("fail")) return;

            cacheFlag = false;
            refreshCachedPreviewImage();
        }
    }

    /**
     * The fragment must be attached, because getActivity() is used directly.
     */
    private boolean isFavoriteUrl(String url) {
        Context context = getActivity().getApplicationContext();
        return AppUtil.isFavoriteUrl(context, url);
    }

    /**
     * The pager's fragments are paused and the target and title are stored on the activity before
     * ResultHandler runs, so those values are already set when it uses them.
     */
    private void setWallpaper(String target, int setKind, String Title ) {
        DeviceUtils.logInfo("wallapp", "setWallpaper " + "filePath : " + target);
        WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity)getActivity();
        activity.pauseAllFragments();
        activity.resultParamA = target;
        activity.resultParamB = Title;
        ResultHandler.setWallpaper(target, setKind, Title, getActivity());
    }

    /**
     * Hides the info views, then shows only what the item supplies. recommendItems and tagItems
     * are appended to, not cleared, so each call adds to what they already hold.
     */
    private void showWallpaperDetail(final WallpaperItem2 item) {
        hideInfoViews();

        // An unrecognised license leaves this text empty, but the license row is still shown.
        String licenseText = "";

        detailInfoLayout.setVisibility(View.VISIBLE);
        if (isNotBlank(item.getLicense())) {
            if (item.getLicense().equals("cc")) {
                licenseText =  getString(R.string.license_cc);
                mCCIcon.setVisibility(View.VISIBLE);
            } else if (item.getLicense().equals("cc-sa")) {
                licenseText =  getString(R.string.license_cc_sa);
                mCCIcon.setVisibility(View.VISIBLE);
                mCCSAIcon.setVisibility(View.VISIBLE);
            } else if (item.getLicense().equals("public")) {
                licenseText =  getString(R.string.license_public_domain);
                mDownloadIcon.setVisibility(View.VISIBLE);
            } else if (item.getLicense().equals("cc0")) {
                licenseText =  getString(R.string.license_cc0);
            } else if (item.getLicense().equals("pexels")) {
                licenseText =  getString(R.string.license_pexels);
            } else if (item.getLicense().equals("copyright")) {
                licenseText =  getString(R.string.license_copyright);
            }

            infoLayout.setVisibility(View.VISIBLE);
            mAuthor.setVisibility(View.VISIBLE);
            mAuthor.setText(licenseText);

            if (isNotBlank(item.getLicenseUrl())) {
                final String url = item.getLicenseUrl();
                mAuthor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
        }
        if (isNotBlank(item.getAuthorName())) {
            mAuthorName.setVisibility(View.VISIBLE);
            mAuthorName.setText(item.getAuthorName());
            if (isNotBlank(item.getAuthorLink())) {
                // The author link only decides whether a click is bound. The search itself passes
                // the item id and the author name.
                mAuthorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.gc();
                        Intent in = new Intent(m_pActivity, WallpaperViewActivity.class);
                        in.putExtra("tag_search_type", "&byauthor=");
                        in.putExtra("tag_search_id", item.getId());
                        in.putExtra("tag_name", item.getAuthorName());
                        startActivity(in);
                        m_pActivity.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                    }
                });
            }
        }
        if (isNotBlank(item.getAuthorLink())) {
            mAuthorLink.setVisibility(View.VISIBLE);
            mAuthorLink.setText(item.getAuthorLink());
            // The author link is shown but disabled until a cached preview path is confirmed after
            // loading.
            mAuthorLink.setEnabled(false);
        }


        // For cc0 and pexels, the license text and the author link are hidden even if they were
        // shown above.
        if (item.getLicense().equals("cc0") || item.getLicense().equals("pexels")) {
            mAuthor.setVisibility(View.GONE);
            mAuthorLink.setVisibility(View.GONE);
        }

        if (item.getRecommendItems() != null) {
            recommendItems.addAll(item.getRecommendItems());
        }

        bottomLayout.setVisibility(View.GONE);

        if (item.getTags() != null) {
            tagItems.addAll(item.getTags());
        }

        if (item.getCategoryTags() != null) {
            tagItems.addAll(item.getCategoryTags());
        }

        // Related tags are only added when no tag with the same id is present yet.
        if (item.getRelatedTags() != null) {
            // Only related tags are checked against ids already in tagItems; tags and category
            // tags are added unchecked. The check also sees related tags added earlier in this
            // loop. Example: tagItems holds ids 1 and 2, related tags are 2, 3, 3, so only one 3
            // is added.
            for(WallpaperItem2.RelatedWallpaper relatedItem : item.getRelatedTags()) {
                boolean bFound = false;
                for(WallpaperItem2.RelatedWallpaper addedItem : tagItems) {
                    if(addedItem.getId().equals(relatedItem.getId())) {
                        bFound = true;
                        break;
                    }
                }
                if(!bFound) {
                    tagItems.add(relatedItem);
                }
            }
        }

        populateTags();
    }

    /**
     * This page and every fragment in the pager are paused before the tag search activity starts.
     */
    private void bindTagLink(TextView tv, final String id, final String tagName, final String type) {
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.gc();
                onPagePause();
                WallpaperDetailNormalPagerActivity activity = (WallpaperDetailNormalPagerActivity)getActivity();
                activity.pauseAllFragments();
                Intent in = new Intent(m_pActivity, WallpaperViewActivity.class);
                in.putExtra("tag_search_type", type);
                in.putExtra("tag_search_id", id);
                in.putExtra("tag_name", tagName);
                getActivity().startActivity(in);
                getActivity().overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
            }
        });
    }

    /**
     * Inserts the bitmap into the MediaStore images collection under the title "Title" and returns
     * the URI path it reports.
     */
    public Uri saveBitmapToMedia(Bitmap inputImage) {
        ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();

        inputImage.compress(Bitmap.CompressFormat.JPEG, 95, outputBytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inputImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Decodes the image at imageUri and re-encodes it as JPEG at quality 95. Returns null if the
     * URI cannot be opened.
     */
    public byte[] readBitmapBytes(Uri imageUri) {
        Bitmap inputImage;
        byte[] inputData = null;
        try {
            inputImage = BitmapFactory.decodeStream(getActivity().getBaseContext().getContentResolver().openInputStream(imageUri));

            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            inputImage.compress(Bitmap.CompressFormat.JPEG, 95, outputBytes);
            inputData = outputBytes.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return inputData;
    }

    public void onDataChanged(String newState, String oldState) {
    }

    /**
     * Loads one wallpaper's detail from the server. onPreExecute shows a preview first,
     * doInBackground returns a status string, and onPostExecute acts on that status.
     */
    class LoadDetailTask extends AsyncTask<String, Void, String> {
        private LoadDetailTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar is shown only when the swipe-refresh spinner is not already
            // showing, so two spinners never appear.
            SwipeRefreshLayout swipeRefreshView = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            if(!swipeRefreshView.isRefreshing()) {
                m_progressBar.setVisibility(View.VISIBLE);
            }

            // Show the bitmap handed over in the arguments until the detail image is loaded.
            if(!isResumed) {
                Bitmap loadBitmap = null;
                try {
                    byte[] bitmapBytes = getArguments().getByteArray("bitmapbytes");
                    if (bitmapBytes != null) {
                        loadBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                    }

                    if (loadBitmap != null) {
                        DeviceUtils.logDebug("wallapp", "###pp-p28-bitmap");
                        detailImageView.setImageBitmap(loadBitmap);
                        DeviceUtils.fadeIn(detailImageView, 500);
                    }

                    // isResumed is set only after the handed-over bitmap is shown without
                    // throwing. If decoding throws, it stays false and the next run of the task
                    // tries again.
                    isResumed = true;
                } catch (Exception e) {
                }
            }

            // A cached image is shown before the network call starts, and it allows the wide image
            // until the response decides.
            cachedPath = getCachedImagePath();
            if(cachedPath != null) {
                allowWideImage = true;
                refreshCachedPreviewImage();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Cleared at the start of each run; it becomes true only after a load succeeds.
            dataLoaded2 = false;
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.serverUrl);
            sb.append("getdetail.php");

            // Example request: getdetail.php?lang=eng&id=42&maxcntrecommend=6. Compact screens ask
            // for 4 recommendations instead of 6.
            if(DeviceUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
                sb.append("?lang=kor");
            }else {
                sb.append("?lang=eng");
            }

            sb.append("&id=" + detailId);
            if(DeviceUtils.isTabletLayout(m_pActivity)){
                sb.append("&maxcntrecommend=" + 4);
            }else {
                sb.append("&maxcntrecommend=" + 6);
            }

            // HttpUtil failures are matched two ways: "error" must match exactly, while
            // "network_error" may appear anywhere in the response.
            pendingUrl2 = HttpUtil.get(sb.toString());
            if (pendingUrl2.equals("error")) {
                return "error";
            } else if (pendingUrl2.contains("network_error")) {
                return "network_error";
            }

            try {
                // The response is decrypted with the app key before parsing. A decode failure
                // returns "decode_error", which gets the same toast as a parse error.
                pendingUrl2 = ResponseDecoder.decode(pendingUrl2, app.getCryptKey());
            } catch(Exception e) {
                e.printStackTrace();
                return "decode_error";
            }

            // parse() fills cacheHelper; onPostExecute reads the result through getItems().
            if (!cacheHelper.parse(pendingUrl2)) {
                return "JSON_PARSER_ERROR";
            }

            return "result_ok";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // After the task is stopped or the view is gone, only the loading state is cleared;
            // touching views here would fail.
            if (bBreak) {
                hideLoading();
                return;
            }

            if(getView() == null) {
                hideLoading();
                return;
            }

            if (result.equals("result_ok")) {
                // The list is cloned so a later parse into cacheHelper does not change this list.
                // The clone is shallow, so the WallpaperItem2 objects are still shared.
                wallpapers = (ArrayList<WallpaperItem2>)cacheHelper.getItems().clone();
                // An empty result counts as a failed load, but the page still opens the wallpaper
                // URL instead of showing the error layout.
                if (wallpapers.size() == 0) {
                    bFailedLoad = true;
                    setPreviewLayoutSize();
                    openWallpaperUrl();

                    if (m_Dialog != null && m_Dialog.isShowing() && !m_pActivity.isFinishing())
                        m_Dialog.dismiss();
                    m_progressBar.setVisibility(View.GONE);
                    hideLoading();

                    return;
                }

                updateFavoriteButton();
                mWallpaperButton.setVisibility(View.VISIBLE);
                showWallpaperDetail(wallpapers.get(0));

                // A wide image is allowed only when the first item has a non-empty wide URL.
                String wideUrl = wallpapers.get(0).getWideUrl();
                if (wideUrl == null || wideUrl.length() == 0)
                    allowWideImage = false;
                else
                    allowWideImage = true;

                String thumbUrl = getThumbUrl();

                // The cached path is read again because a cached image may have appeared since
                // onPreExecute. A cached image skips the network fetch entirely.
                cachedPath = getCachedImagePath();
                if (cachedPath != null) {
                    refreshCachedPreviewImage();

                    // bBreak and getView() are checked again after each call that leaves this
                    // fragment. A page that was stopped or detached in the meantime then returns
                    // with the dialog, progress bar and loading state cleared, before any view is
                    // touched.
                    if (bBreak || getView() == null) {
                        if (m_Dialog != null && m_Dialog.isShowing() && !m_pActivity.isFinishing())
                            m_Dialog.dismiss();
                        m_progressBar.setVisibility(View.GONE);
                        hideLoading();
                        return;
                    }

                    mAuthorLink.setEnabled(true);
                    createRecommendLayout();
                    bFailedLoad = false;

                    dataReady = true;
                    if(getArguments() != null) {
                        DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image : " + getArguments().getInt("index", 0));
                    }else {
                        DeviceUtils.logInfo("wallapp", "set true - isDataLoaded25Image");
                    }

                    if (bBreak || getView() == null) {
                        if (m_Dialog != null && m_Dialog.isShowing() && !m_pActivity.isFinishing())
                            m_Dialog.dismiss();
                        m_progressBar.setVisibility(View.GONE);
                        hideLoading();
                        return;
                    }

                    WallpaperDetailNormalPagerActivity pActivity =
                            (WallpaperDetailNormalPagerActivity)getActivity();

                    pActivity.updatePageState();
                    if (bBreak || getView() == null) {
                        if (m_Dialog != null && m_Dialog.isShowing() && !m_pActivity.isFinishing())
                            m_Dialog.dismiss();
                        m_progressBar.setVisibility(View.GONE);
                        hideLoading();
                        return;
                    }

                    // The select-mode image is loaded right away when ads are off, or when this
                    // page is the current one.
                    if (!isAdEnabled || pActivity.isCurrentFragment(mTargetFragment))
                        loadSelectModeImage((Bitmap) null, cachedPath);

                    if (!loadedUrls.contains(thumbUrl)) {
                        loadedUrls.add(thumbUrl);
                    }

                    if (m_Dialog != null && m_Dialog.isShowing() && !m_pActivity.isFinishing())
                        m_Dialog.dismiss();
                    m_progressBar.setVisibility(View.GONE);
                    hideLoading();

                    // The activity is told last, after every loading indicator is hidden.
                    pActivity.onFragmentLoaded(mTargetFragment);
                } else {
                    DeviceUtils.logDebug("wallapp", "detail preview - thumbUrl : " + thumbUrl);
                    if (!dataLoaded) {
                        long currentTime = System.currentTimeMillis();
                        SwipeRefreshLayout swipeRefreshView = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

                        if(!swipeRefreshView.isRefreshing()) {
                            m_progressBar.setVisibility(View.VISIBLE);
                        }

                        try {
                            // Any earlier imageRequest and adController are dropped and replaced,
                            // so this fragment holds at most one of each.
                            if(imageRequest != null) {
                                imageRequest.a();
                                imageRequest = null;
                            }

                            if(adController != null) {
                                adController.d();
                                adController = null;
                            }

                            // Always true here, because the block above has just set adController
                            // to null.
                            if (adController == null) {
                                adController = t.a(getActivity());
                            }

                            imageRequest = new l(thumbUrl, new DetailImageLoadListener(this, thumbUrl, currentTime, thumbUrl), 0, 0,
                                    detailImageView.getScaleType(), Bitmap.Config.ARGB_8888,
                                    new p.a_2() {
                                        @Override
                                        public void a(u err) {
                                            // If the image fails, the page shows the empty
                                            // thumbnail but still builds the recommendation
                                            // layout, so it stays usable.
                                            imageRequest = null;
                                            hideLoading();

                                            if (getView() == null)
                                                return;

                                            detailImageView.setImageResource(R.drawable.thumb_empty);
                                            bFailedLoad = true;

                                            setPreviewLayoutSize();
                                            if (m_Dialog != null && m_Dialog.isShowing() && !m_pActivity.isFinishing())
                                                m_Dialog.dismiss();
                                            m_progressBar.setVisibility(View.GONE);

                                            createRecommendLayout();

                                            if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                                                // The error report runs later on its own thread, so
                                                // it checks the view and the wallpapers list again.
                                                // It only sends when AppConfig.serverLog5 is set.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getView() == null)
                                                            return;

                                                        if (wallpapers == null || wallpapers.size() == 0)
                                                            return;

                                                        String imageId = wallpapers.get(0).getId();
                                                        if (AppConfig.serverLog5) {
                                                            String sb = "https://dev.wallpapers-app.example/api/wallpapers/logerrdata.php?" +
                                                                    "url=" + AppConfig.dataServerPrefix +
                                                                    "&image=" + imageId +
                                                                    "&errtype=detail" +
                                                                    "&errno=2" +
                                                                    "&wifi=" + (DeviceUtils.isWifiConnected(getActivity().getApplicationContext()) ? "WIFI" : "MOBILE") +
                                                                    "&ver=1";
                                                            HttpUtil.get(sb);
                                                        }
                                                    }
                                                }).start();
                                            }

                                            // Only the page currently shown raises a toast, so
                                            // pages loading off-screen stay silent.
                                            if (isCurrentPage()) {
                                                if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                                                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.error_dataloading));
                                                } else {
                                                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                                                }
                                            }
                                        }
                                    });

                            imageRequest.a(false);
                            adController.a(imageRequest);
                        }catch (OutOfMemoryError e) {
                            hideLoading();

                            ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                            DeviceUtils.logInfo("wallapp", "err xxp1-1");
                            e.printStackTrace();

                            return;
                        }catch(Exception e) {
                            hideLoading();
                            DeviceUtils.logInfo("wallapp", "err xxp1-2");
                            e.printStackTrace();

                            return;
                        }
                    }

                    //여기까지 dataLoading 성공
                }

                // Both the cached path and the started network request reach here, so dataLoaded2
                // becomes true while the network image may still be loading. Every early return
                // above skips this, leaving dataLoaded2 false.
                updateFavoriteButton();
                dataLoaded2 = true;

                if(getArguments() != null) {
                    DeviceUtils.logInfo("wallapp", "set true - isDataLoaded : " + getArguments().getInt("index", 0));
                }else {
                    DeviceUtils.logInfo("wallapp", "set true - isDataLoaded");
                }
            } else {
                if (getView() == null)
                    return;

                if (m_Dialog != null && m_Dialog.isShowing() && !m_pActivity.isFinishing())
                    {m_Dialog.dismiss();}
                m_progressBar.setVisibility(View.GONE);
                hideLoading();

                // On failure the empty thumbnail and the error layout replace whatever preview was
                // showing.
                detailImageView.setImageResource(R.drawable.thumb_empty);
                bFailedLoad = true;

                showErrorLayout();
                // Only "network_error" tells offline apart from a server failure. "error",
                // "decode_error" and "JSON_PARSER_ERROR" all get the JSON error message.
                if (result.equals("network_error")) {
                    if (isCurrentPage()) {
                        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext()))
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                        else
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                } else {
                    if (isCurrentPage())
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.json_error_msg));
                }

                DeviceUtils.logDebug("wallapp", "에러 발생 - " + result);

                dataLoaded2 = false;
            }
        }
    }

}
