package com.solrezo.wallpapers.detail;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import app.config.AppConfig;
import app.model.WallpaperItem2;
import com.solrezo.wallpapers.WallpaperApplication;
import com.hi.wallpaper.R;
import com.utils.WallpaperListParser;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;
import secure.codec.ResponseDecoder;
import java.util.ArrayList;

public class WallpaperDetailFragment extends Fragment  {

    private final int initialType;
    private int itemsPerPage;
    private static WallpaperApplication app;
    private boolean isNoMore;
    private String deviceType;
    private Button favoriteButton;
    private ImageView backButton2;
    private boolean adFreeFlag;
    private WallpaperListParser imageCache;
    private int loadedCount;
    private LinearLayout filterLayout;
    private ProgressBar loadMoreProgress;
    boolean                 bBreak;
    private boolean taskRunning;
    boolean                 hasNewItems;
    ArrayList<WallpaperItem2> wallpapers;
    boolean isAdEnabled;
    boolean isAdLoaded;

	/**
	 * Fetches the next page of wallpapers in the background. doInBackground reports a status
	 * string ("result_ok", "network_error", "decode_error", "JSON_PARSER_ERROR"), and
	 * onPostExecute branches on it.
	 */
	private class MoreListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

            DeviceUtils.logDebug("applog", "more-doInBackground");

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(AppConfig.serverUrl);
            urlBuilder.append("getlist.php");
            urlBuilder.append(getArguments().getString("searchPreURL"));
            // Paging window: with loadedCount 40 and itemsPerPage 20, the request asks for items
            // 40 through 59.
            urlBuilder.append("&start="+loadedCount);
            urlBuilder.append("&count="+itemsPerPage);

			DeviceUtils.logWarning("applog", "more url : " + urlBuilder.toString());

            String str = HttpUtil.get(urlBuilder.toString());

            // Any body containing "error" anywhere is reported as a network failure before
            // decoding is tried.
            if (str.contains("error")) {
                return "network_error";
            }

            if (str.contains("network_error")) {
                return "network_error";
            }

            String json;
            try {
                json = ResponseDecoder.decode(str, app.getCryptKey());
            } catch (Exception e){
                e.printStackTrace();
                return "decode_error";
            }

            // parse fills imageCache, and onPostExecute reads its items from there.
            if(imageCache.parse(json)) {
                return "result_ok";
            }else {
                return "JSON_PARSER_ERROR";
            }
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
            DeviceUtils.logDebug("applog", "more-onPreExecute");
			super.onPreExecute();
            filterLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
            DeviceUtils.logDebug("applog", "more-onPostExecute");
            // Progress views are hidden before the early returns, so they never stay visible.
            loadMoreProgress.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);

            // On these exits the task only clears taskRunning, leaving the arguments and the lists
            // untouched.
            if(bBreak) {
                hideLoading();
                taskRunning = false;
                return;
            }

            if(X() == null) {
                hideLoading();
                taskRunning = false;
                return;
            }
			String error_msg = "";
            
			if (result.equals("result_ok")) {
                DeviceUtils.logDebug("applog", "more-ok");

				// A successfully parsed but empty page counts as a failed load.
				if(imageCache.getItems().size() == 0) {
                    taskRunning = false;
                    if (result.equals("network_error")) {
                        if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                        } else {
                            DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                        }
                    }

                    error_msg = "에러 발생. " + result;
                    DeviceUtils.logInfo("applog", error_msg);
                    onLoadMoreFailed();
                    hideLoading();
                    return;
                }

                // After a successful page the stored query is cleared, so a later run builds its
                // URL with an empty search part.
                getArguments().putInt("more", 0);
                getArguments().putString("searchPreURL", "");

                String tag_detail_id = imageCache.getItems().get(0).getDetailId();
                String tag_width = imageCache.getItems().get(0).getWidth();
                String tag_height = imageCache.getItems().get(0).getHeight();

                getArguments().putString("tag_detail_id", tag_detail_id);
                getArguments().putString("tag_width", tag_width);
                getArguments().putString("tag_height", tag_height);

                // The fragment keeps only the first item of the page, and its id and size are also
                // saved into the arguments.
                wallpapers.clear();
                wallpapers.add(imageCache.getItems().get(0));
                
                // The host must be a WallpaperDetailNormalPagerActivity, or this cast throws
                // ClassCastException.
                WallpaperDetailNormalPagerActivity parentActivity = (WallpaperDetailNormalPagerActivity)getActivity();
                
                parentActivity.addWallpaperList(imageCache.getItems());

                // fewer items than requested means the last page was reached
                if(imageCache.getItems().size() < itemsPerPage){
                    isNoMore = true;
                }
                else {
                    taskRunning = false;
                }
                parentActivity.onDataChanged(!isNoMore);
                // This clear must stay after the first-item reads and addWallpaperList above,
                // which all read this list.
                imageCache.getItems().clear();
                hasNewItems = true;
                successLoadMore();

                hideLoading();

			} else {
                taskRunning = false;
                if (result.equals("network_error")) {
                    if (DeviceUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.fail_load_msg));
                    } else {
                        DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.network_error_msg));
                    }
                }

                error_msg = "에러 발생. " + result;
                DeviceUtils.logInfo("applog", error_msg);
                onLoadMoreFailed();
                hideLoading();
            }
		}
	}

}
