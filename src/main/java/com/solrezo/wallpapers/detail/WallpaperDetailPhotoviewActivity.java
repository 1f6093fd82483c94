/*
 * Shows one wallpaper full screen, chosen by the id in the launching intent. An id containing "#"
 * is parsed as a colour and painted into a screen-sized bitmap with no network access; any other
 * id is fetched from the server by DetailLoadTask, decoded and parsed into wallpaperItems.
 * startImageDownload then picks an image size from the screen-height flags set by
 * computeScreenSizeFlags, reuses a cached file or downloads one on a worker thread, and hands the
 * path to resultHandler, which shows it in the zoomable PhotoView. progressHandler and
 * resultHandler run on the main thread and carry the worker's progress and result back to the
 * views. Taps toggle the top bar, and finish reports success or fail to the caller.
 */
package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import app.data.WallpaperItem;

import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.cache.CropImageCache;
import com.hi.wallpaper.R;
import com.utils.AppUtil;
import com.utils.CacheManager;
import com.utils.FileSizeUtil;
import com.utils.WallpaperListParser;

import app.tool.ActivityHelper;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;
import app.tool.ViewRecycler;

import crypto.codec.ResponseDecoder;

import java.io.File;
import java.util.ArrayList;

import mobi.ifunny.view.DeterminateCircleProgress;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class WallpaperDetailPhotoviewActivity extends Activity {
    private static final String HASH_SEPARATOR = "#";
    private ImageView detailImageTop;
    private ArrayList<WallpaperItem> wallpaperItems;
    private Button backButton;
    private WallpaperListParser wallpaperListParser;
    private DetailLoadTask detailLoadTask;
    private String detailId;
    private String responseJson;
    private Button setButton, lockButton, bothButton, cancelButton;
    private ImageView previewImage, overlayImage;
    private ImageView solidColorImage;
    
    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;
    private Bitmap imageBitmap;
    private String imagePath;
    
    private Bitmap solidBitmap;
    
    private ProgressBar loadingProgress;
    private DeterminateCircleProgress downloadingProgress;
    
    private LinearLayout downloadingProgressLayout;
    
    private Dialog loadingDialog;
    
    private String deviceKey;
    
    private boolean loadStarted = false;
    private boolean loadFinished = false;
    
    private boolean isDataLoaded = false;
    
    private boolean isSetting = false;
    
    private final String typeExtraKey = "SET_TYPE";
    private final int typeSet = 0;
    private final int typeLock = 1;
    private final int typeBoth = 2;
    private final int typeNone = 3;
    private final int requestCodeSet = 1001;
    private final int requestCodeLock = 1005;
    
    private boolean hashDetailMode = false;
    
    private Activity activity;
    private WallpaperApplication application;
    
    /**
     * Cancels the load task and clears the shared cache before building the result, so the caller
     * always gets result code 11 and reads the outcome only from the "result" extra.
     */
    public void finish() {
    	cancelDetailTask();
    	CacheManager.getInstance(activity).clear();
    	
    	System.gc();
    	
    	Intent intent = new Intent();
    	
		// The result is "success" only when resultFail was cleared, which happens when an image,
		// cached or freshly downloaded, is shown.
		if(resultFail==true){
			intent.putExtra("result", "fail");
		}else{
			intent.putExtra("result", "success");
		}
    	
    	setResult(11, intent);
        super.finish();
    }
 
    /**
     * @see android.app.Activity#onBackPressed()
     */
    public void onBackPressed(){
    	// The call inside finish repeats this cancel harmlessly, because cancelDetailTask nulls
    	// the task after the first call.
    	cancelDetailTask();
    	
    	finish();
    }
    
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photoview);
    	
        DeviceUtils.setFullScreen(this, true);
        
    	System.gc();
    	
        // The resolution tier is read once here and kept in deviceKey.
        deviceKey = DeviceUtils.getDeviceResolutionTier(getApplicationContext());
        
    	// Must be set before showLoadingDialog, which builds its Dialog on this Activity.
    	activity = this;
    	
        showLoadingDialog();
        
    	// initViews creates the views and the DetailLoadTask that the listeners and the execute
    	// call below depend on, so it must run first.
    	initViews();
    	setupClickListeners();    
    	
		// Both settings are loaded before the task runs, because doInBackground builds its request
		// from AppConfig.serverUrl.
		AppConfig.loadServerUrl(getApplicationContext());
		
		AppConfig.loadDataServerPrefix(getApplicationContext());
		
		//화면id 가져오기
		detailId = getDetailIdFromIntent();
  		  	
		//화면 정보를 불러올수 없으면 종료
    	if(detailId==null){
    		finish();
    	}
    	
    	else{
    		//#id#로 넘어온경우만 단색화면 모드 구성(로딩하지 않음)
    		if(detailId.contains(HASH_SEPARATOR)){
    			// Color.parseColor in setupSolidColorMode reads the whole id as the colour, e.g.
    			// "#FF0000" gives solid red.
    			hashDetailMode = true;
    			setupSolidColorMode();
    		}
    		// 아니면 정상적으로 초기화 시작
    		else{
    			// The screen flags must be set before the download, whose size choice reads them;
    			// colour mode skips both.
    			computeScreenSizeFlags();
    			DeviceUtils.logInfo("solrezo", "setWallpaperID : " + detailId);
        		detailLoadTask.execute();
        	}
    	}
    	
    	// topLayoutVisible starts true, so this first call hides the top bar; each later tap on
    	// the layout, the colour image or the photo flips it again.
    	toggleTopLayout();
    	
    	((ViewGroup)findViewById(R.id.detailLayoutLL)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleTopLayout();
			}
		});
    	
    	solidColorImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleTopLayout();
			}
		});

    	// The attacher is created after execute, but onPostExecute and any image display run later
    	// on the main thread, so the attacher exists by the time applyImageFile calls update.
    	photoViewAttacher = new PhotoViewAttacher(photoView);
    	photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

  			  @Override
  			  public void onViewTap(View view, float x, float y) {
  				  toggleTopLayout();
  			  }
  		  });
    }

    protected void onDestroy() {
    	// Recycles both bitmaps and dismisses the dialog, which is still showing if the load never
    	// finished, before the window goes away.
    	cancelDetailTask();
    	
		if(imageBitmap!=null){
  	  		imageBitmap.recycle();
  	  		imageBitmap = null;
		}
		
		if(solidBitmap!=null){
			solidBitmap.recycle();
			solidBitmap = null;
		}
		
		if(loadingDialog!=null){
	    	loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		loadingProgress.setVisibility(View.GONE);
	  	downloadingProgress.setVisibility(View.GONE);
	  	downloadingProgressLayout.setVisibility(View.GONE);
        
        ViewRecycler.recycle(getWindow().getDecorView());
        
		System.gc();
		
		super.onDestroy();
    }
 
    protected void onPause() 
    {
 
        super.onPause();
 
    }
 
    @Override
    protected void onResume() 
    {
 
        super.onResume();
   
    }
    
    /**
     * Reuses the one dialog across calls. Touching outside does not close it, but cancelling it
     * with back finishes the whole activity. requestWindowFeature has to come before
     * setContentView, as Android rejects window features once content is set.
     */
    private void showLoadingDialog(){
		if(loadingDialog==null){
			loadingDialog = new Dialog(activity);
    		loadingDialog.getWindow().setGravity(Gravity.CENTER);
    		loadingDialog.setCanceledOnTouchOutside(false);
    		loadingDialog.setCancelable(true);
    		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		loadingDialog.setContentView(R.layout.loadingdialog);  		
    		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
		loadingDialog.show();
    }
    
    /**
     * Returns null when the launcher did not put "tag_detail_id", which makes onCreate finish.
     */
    private String getDetailIdFromIntent() {
    	return getIntent().getStringExtra("tag_detail_id");
	}
 
    private void initViews ()
	{
        // Registers this activity with the application object.
        application = (WallpaperApplication) getApplication();
        application.addActivity(activity);
        
        downloadingProgressLayout = ((LinearLayout)findViewById(R.id.downloadingProgressLayout));
    	downloadingProgress = (DeterminateCircleProgress)findViewById(R.id.downloadingProgress);
    	loadingProgress = (ProgressBar)findViewById(R.id.loadingProgress);
    	backButton = (Button)findViewById(R.id.back);
    	solidColorImage = (ImageView) findViewById(R.id.detailSolidImage);
    	
    	photoView = (PhotoView)findViewById(R.id.iv_photo);
    	
        wallpaperItems = new ArrayList<WallpaperItem>();
        wallpaperListParser = new WallpaperListParser();
       
        // An AsyncTask can run only once, so this instance covers the single detail load done in
        // onCreate.
        detailLoadTask = new DetailLoadTask(); 
        
	}
    
    /**
     * Called when the server returns no item for the id. It first removes the id from favourites,
     * then shows a dialog that cannot be dismissed except by OK, which finishes.
     */
    private void showDeleteDialog() {
    	AppUtil.removeFavorite(getApplicationContext(), detailId);	
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.detail_delete_imageinfo));
		builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});	
		builder.setCancelable(false);
		builder.show();
	}

    
	private void setupClickListeners() 
	{
		//버튼영역으로 배경클릭 방지
		((ViewGroup)findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		
		View.OnClickListener listener = new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Only the back button is wired to this listener.
				switch(v.getId())
				{
				case R.id.back:
					finish();
					break;
				}
			}
		};
		
		backButton.setOnClickListener(listener);
		
	}
	
	private boolean isFhdOrLarger = false;
	private boolean isQhdOrLarger = false;
	private boolean isQhdPlusOrLarger = false;
	private boolean isXxhdOrLarger = false;
	
	/**
	 * Uses only the real display height. The flags are cumulative, e.g. a height of 2560 sets Fhd,
	 * Qhd and QhdPlus but not Xxhd (3640 and up).
	 */
	private void computeScreenSizeFlags()
	{
		Point size = DeviceUtils.getRealDisplaySize(getApplicationContext());

		int screenWidth = size.x;
		float screenHeight = (float)size.y;
		
		if(screenHeight>=1080)
			isFhdOrLarger = true;
		else
			isFhdOrLarger = false;
		
	   if(screenHeight>=1720)
			isQhdOrLarger = true;
		else
			isQhdOrLarger = false;
	   
	   if(screenHeight>=2360)
			isQhdPlusOrLarger = true;
		else
			isQhdPlusOrLarger = false;
	   
	   if(screenHeight>=3640)
			isXxhdOrLarger = true;
		else
			isXxhdOrLarger = false;
	}
	
	private void setupSolidColorMode() {
		isDataLoaded = true;
		
		photoView.setVisibility(View.GONE);
		solidColorImage.setVisibility(View.VISIBLE);
		
		Resources r = getResources();
		// Each inset is 0 dp, so totalHeight is 0 and the bitmap matches the full real display
		// size.
		float topLayoutHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
        float detailListHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
        float buttonLayoutHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
        
        float totalHeight = topLayoutHeight + 
        		detailListHeight + buttonLayoutHeight;
        
        Point size = DeviceUtils.getRealDisplaySize(getApplicationContext());
        
		// RGB_565 suffices because the bitmap holds a single opaque colour and uses half the
		// memory of ARGB_8888.
		solidBitmap = Bitmap.createBitmap(size.x, size.y - (int)totalHeight, Bitmap.Config.RGB_565);	
		
		// Color.parseColor throws IllegalArgumentException for a string it cannot read as a
		// colour.
		solidBitmap.eraseColor(Color.parseColor(detailId));
		
		solidColorImage.setImageBitmap(solidBitmap);		
		
		DeviceUtils.logInfo("solrezo", "단색모드 - " + detailId);
	}
	
	/**
	 * Runs the detail request off the main thread and returns one of the status strings
	 * "result_ok", "network_error", "decode_error" or "JSON_PARSER_ERROR" for onPostExecute to act
	 * on.
	 */
	private class DetailLoadTask extends AsyncTask<String, Void, String>
	{
		@Override
	  	protected String doInBackground(String... string) {
			DeviceUtils.logInfo("solrezo", "doInBackground");
			
			isDataLoaded = false;
			
			StringBuilder params = new StringBuilder();
			
			// Builds e.g. serverUrl + "getdetail.php?lang=eng&id=123&maxcntrecommend=0", with lang
			// chosen by the device language.
			params.append(AppConfig.serverUrl);
			params.append("getdetail.php");
		    if(DeviceUtils.isKoreanLanguage(getApplicationContext()))
				params.append("?lang=kor");
			else
				params.append("?lang=eng");
			params.append("&id=" + detailId);
			params.append("&maxcntrecommend=" + 0);	      
		    
	        // HttpUtil.get reports failure through its returned text, checked below, rather than
	        // by throwing.
	        responseJson = HttpUtil.get(params.toString());
			
			if(responseJson.equals("error"))
				return "network_error";
			
			if(responseJson.contains("network_error"))
				return "network_error";
			
			try
			{
				// The body is decoded with the application's key before parsing; any exception
				// becomes "decode_error".
				responseJson = ResponseDecoder.decode(responseJson, application.getCryptKey());
			}
			
			catch (Exception e) 
			{
				e.printStackTrace();
				return "decode_error";
			}
			
			// The parser keeps its items for onPostExecute to read on the main thread.
			if(wallpaperListParser.parse(responseJson))
				return "result_ok";
			else
				return "JSON_PARSER_ERROR";
	  	}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loadingProgress.setVisibility(View.VISIBLE);

		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}
		
		@Override
		protected void onPostExecute(String result) 
		{					
			// Dismissing is skipped while the activity is finishing, when onDestroy dismisses the
			// dialog itself.
			if(loadingDialog!=null&&loadingDialog.isShowing()&&(!activity.isFinishing()))
			  	loadingDialog.dismiss();
					  	
			loadingProgress.setVisibility(View.GONE);
			
			if(result.equals("result_ok"))
			{
				// clone copies the list, not the WallpaperItem objects in it.
				wallpaperItems = (ArrayList<WallpaperItem>) wallpaperListParser.getItems().clone();
								
				// An empty list means the id no longer exists on the server.
				if(wallpaperItems.size()==0)
				{
					showDeleteDialog();
				}
				
				else
				{
					// The download is the only source of the shown image; without a network only a
					// toast appears and the screen stays empty.
					if(DeviceUtils.isNetworkAvailable(getApplicationContext()))
		        		startImageDownload(typeBoth);
		        	else
		        		DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.network_error_msg));
		        	
					isDataLoaded = true;
				}
			}
			
			else
			{
				// A network_error reports a server failure when the device is online, and a
				// connection problem otherwise.
				if(result.equals("network_error"))
			  	{
			  		if(DeviceUtils.isNetworkAvailable(getApplicationContext()))
			  			DeviceUtils.showCenterLongToast(getApplicationContext(),
			  					getString(R.string.fail_load_msg));
			  		else 
			  			DeviceUtils.showCenterLongToast(getApplicationContext(),
			  					getString(R.string.network_error_msg));	  		
			  		
			  		finish();
			  	}
			  	
			  	else
			  	{
			  		// decode_error and JSON_PARSER_ERROR share this message.
			  		DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.json_error_msg));
			  		finish();
			  	}			
			
				DeviceUtils.logInfo("solrezo", "에러 발생 - " + result);
				
				isDataLoaded = false;
			}
		}
	}
	
	boolean topLayoutVisible = true;
	
	
	/**
	 * Finishes the activity if the top layout cannot be found.
	 */
	void toggleTopLayout() {
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.topLayout);
		if(layout==null){
			finish();
			return;
		}
		if(topLayoutVisible) {
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
		}
		
		topLayoutVisible = !topLayoutVisible;
	}
	
	/**
	 * Stays true unless an image path reaches showImageFromPath.
	 */
	private boolean resultFail = true;
	
	/**
	 * Created on the main thread, so handleMessage updates the progress view there; the percent
	 * travels in msg.what.
	 */
	private Handler progressHandler = new Handler() {
	    public void handleMessage(Message msg) {
	       downloadingProgress.setPercent(msg.what);
	    }
	};
	
	
	/**
	 * Returns at once while a download's progress view is showing, so a second request cannot
	 * start a parallel download.
	 */
	private void startImageDownload(int command) {
		if(downloadingProgress.getVisibility()==View.VISIBLE)return;
		loadingProgress.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				  // Only the first item is used. On tablet UIs, when AppConfig allows it, sizes go
				  // one step up: e.g. a height of 1920 sets isQhdOrLarger and picks QHD on a
				  // tablet but FHD on a phone, and below 1720 a tablet gets FHD where a phone gets
				  // HD.
				  String id=null;
				  String downloadUrl = null;
				  String sizeState = null;
				  
				  //큰기기 예외처리 활성화 && 큰기기확인
				  if(AppConfig.enableUpLargeBigDevice&&DeviceUtils.isTabletUi(getApplicationContext())){	
					  
					  if(isXxhdOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlQhd();
						
					  } else if(isQhdPlusOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlQhd();
						
					  } else if(isQhdOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlQhd();						  
						  
					  } else if(isFhdOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlFhd();
						  
					  } else {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlFhd();	
					 
					  }
					  
				  } else {

					  if(isXxhdOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlQhd();
						
					  } else if(isQhdPlusOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_QHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlQhd();
						
					  } else if(isQhdOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_FHD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlFhd();						  
						  
					  } else if(isFhdOrLarger) {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlHd();
						  
					  } else {
						  
						  id = "SOLREZO_CACHED_WALLPAPERS_HD_" + wallpaperItems.get(0).getId();
						  downloadUrl = wallpaperItems.get(0).getUrlHd();
					 
					  }
				  }
				  
				  //큰기기 예외처리 활성화 && 큰기기확인
				  if(AppConfig.enableUpLargeBigDevice&&DeviceUtils.isTabletUi(getApplicationContext())){	
					  
					  // sizeState uses the same branches as the URL choice above, so the cache
					  // lookup asks for the same size tier that would be downloaded.
					  if(isXxhdOrLarger) {
						  
						  sizeState = "QHD";
						
					  } else if(isQhdPlusOrLarger) {
						  
						  sizeState = "QHD";
						
					  } else if(isQhdOrLarger) {
						  
						  sizeState = "QHD";						  
						  
					  } else if(isFhdOrLarger) {
						  
						  sizeState = "FULLHD";
	    					
					  } else {
						  
						  sizeState = "FULLHD";
	    					
					  }
					  
				  } else {

					  if(isXxhdOrLarger) {
						  
						  sizeState = "QHD";
						
					  } else if(isQhdPlusOrLarger) {
						  
						  sizeState = "QHD";
						
					  } else if(isQhdOrLarger) {
						  
						  sizeState = "FULLHD";						  
						  
					  } else if(isFhdOrLarger) {
						  
						  sizeState = "HD";
	    					
					  } else {
						  
						  sizeState = "HD";
					 
					  }
				  }
				  
				  String path = null;
				  // Without storage permission the cache lookup is skipped and path stays null,
				  // so the download below runs anyway.
				  if(ActivityHelper.hasStoragePermission(activity))
					 path = DeviceUtils.findCachedWallpaper(getApplicationContext(),
							 false, wallpaperItems.get(0).getId(), sizeState);
				  
				  // A cached file is passed straight to resultHandler and no progress UI is shown.
				  if(path!=null) {
					  DeviceUtils.logDebug("solrezo", "캐시된 파일 발견 : " + path);
				  }
				  
				  else {
					  
					  // View changes must run on the UI thread, so the switch from the spinner to
					  // the percent display is posted there before the blocking download starts.
					  activity.runOnUiThread(new Runnable() {
				    		  public void run() {
				    			  loadingProgress.setVisibility(View.GONE);
				    			  downloadingProgress.setPercent(0);
						    	  downloadingProgress.setVisibility(View.VISIBLE);
						    	  downloadingProgressLayout.setVisibility(View.VISIBLE);
				    		  }
				      }); 
					  
					 // Runs on this worker thread and blocks until done, sending percent updates
					 // through progressHandler. A null return is treated as failure by
					 // resultHandler.
					 path = FileSizeUtil.download(getApplicationContext(), downloadUrl, 
				    		  9, id, progressHandler, downloadingProgress);
				  }
				  
				  // The path, or null, is handed to the main thread, where all view work for the
				  // result takes place.
				  Message returnMsg = resultHandler.obtainMessage();
				  returnMsg.obj = path;
				  resultHandler.sendMessage(returnMsg);
					
			}
		}).start();

	}
	
	/**
	 * Ignores the result if the activity is already finishing.
	 */
	private Handler resultHandler = new Handler()
	{
		  @Override
		  public void handleMessage(Message msg) 
		  {
		        // this is where you do your work in the UI thread
		        // your worker thread will send a message to this method when its done
			  	
			  	if(!activity.isFinishing())
			  	{
			  		String path = (String)msg.obj;
			  		if(path != null)
			  		{
			  			// The "already saved" value skips crop-cache generation, while any other
			  			// path gets a crop cache built from the file.
			  			if(path.equals("already saved")){
			  			}
				  		else if(path!=null) {
				  			CropImageCache.generateCropBigCache(activity, path);
				  		}
			  		}
			  		
			  		// Hides every progress indicator whether or not the download succeeded.
			  		if(loadingDialog!=null&&loadingDialog.isShowing()&&(!activity.isFinishing()))
					  	loadingDialog.dismiss();
			  		
			  		loadingProgress.setVisibility(View.GONE);
			  		downloadingProgress.setVisibility(View.GONE);
			  		downloadingProgressLayout.setVisibility(View.GONE);
			  		
			  		// On failure only a toast appears and resultFail stays true, so finish reports
			  		// "fail".
			  		if(path != null)
					{
						showImageFromPath(path);
					}
		        
					else
						DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.error_dataloading));
				  	}
				}
		};
		
	private int selectedType = 0;
	
	/**
	 * Records the path and marks the result as a success before displaying the image.
	 */
	private void showImageFromPath(String path)
	{
		imagePath = path;
		resultFail = false;
		applyImageFile(path, false);
	}
	
	/**
	 * Any earlier bitmap is recycled before the new image is set.
	 */
	private void applyImageFile(String imageFilePath, boolean isReload)
	{
		
		if(imageFilePath != null){

			if(imageBitmap!=null){
	  	  		imageBitmap.recycle();
	  	  		imageBitmap = null;
			}
	    	
	    	// A plain file path parsed this way has no scheme, and ImageView then loads it as a
	    	// file path.
	    	Uri uri = Uri.parse(new File(imageFilePath).toString());
	    	
	    	if(uri!=null){
    		  	photoView.setImageURI(uri);
    		  	// update recomputes the zoom and scale state for the new drawable; without it the
    		  	// attacher would keep the old image's state.
    		  	photoViewAttacher.update();
	    	}
		}
		
		// The photo view is made visible even when the path is null.
		photoView.setVisibility(View.VISIBLE); 
	}
	
	/**
	 * cancel(true) may interrupt doInBackground, and onPostExecute is not called for a cancelled
	 * task; nulling the field makes repeat calls no-ops.
	 */
	void cancelDetailTask() {
		if(detailLoadTask!=null){
			detailLoadTask.cancel(true);
			detailLoadTask = null;
		}
	}
}
