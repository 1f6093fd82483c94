/*
 * Static helpers used across the app for device inspection, toasts, network state, display sizing,
 * bitmap transforms and cache cleanup. Several device checks (Play Services, tablet layout, legacy
 * device, heap limit, low-end, tablet UI) compute once and keep the answer in a static flag pair
 * for the life of the process, so a later configuration change does not update them.
 * pickWallpaperUrl combines isTabletUi, isLowEndDevice and isTabletLayout with a tier string to
 * choose an image URL, while findCachedWallpaper walks tiered disk-cache keys through
 * findDiskCachedImage. The toast helpers share two Toast instances, so a new message replaces the
 * visible text instead of queueing behind it. The four logging methods have empty bodies, so the
 * log calls throughout the class write nothing.
 */
package app.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.Toast;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import com.solrezo.wallpapers.WallpaperApplication;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.hi.wallpaper.R;
import com.utils.FileSizeUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtils {
	/**
	 * Cache pair for hasPlayServices: the checked flag turns true after the first call, and the
	 * availability flag is returned from then on.
	 */
	static boolean playServicesChecked = false;
	static boolean playServicesAvailable = false;
	
	/**
	 * Cache pair for isLegacyDevice, filled on its first call.
	 */
	static boolean legacyChecked = false;
	static boolean legacyDevice = false;

	
	/**
	 * Cache pair for isTabletLayout, filled on its first call and reused by isTabletUi,
	 * isLowEndDevice and pickWallpaperUrl.
	 */
	static boolean tabletLayoutChecked = false;
	static boolean tabletLayout = false;
	
	
	/*												*
	 *												*
	 * 		더블 백 버튼으로 앱 종료					*	
	 * 												*
	 * 												*
	 * 
	 * 
	 * */
	
	
	/**
	 * 더블 백 버튼으로 앱 종료...
	 * 
	 * @param activity
	 */
	private final static int BACK_PRESS_INTERVAL = 2000;
	/**
	 * Starts at 0, so the first press always takes the else branch: 0 + 2000 is far below the
	 * current clock.
	 */
	private static long lastBackPressTime;
	/**
	 * Shared by showLongToast and showShortToast; its duration is fixed by whichever of them
	 * creates it first, and later calls only swap the text.
	 */
	private static Toast longToast;
	/**
	 * Shared by both centered helpers in the same way; gravity and duration are set only when it
	 * is first created.
	 */
	private static Toast centerToast;
	
	/**
	 * Worked timing: a press at t=10000 ms stores that time; a second press at 11500 sees 12000 >
	 * 11500 and exits, while one at 12500 does not and restarts the window from 12500.
	 */
	public static void exitOnDoubleBack(Activity activity){
		if (lastBackPressTime + BACK_PRESS_INTERVAL > System.currentTimeMillis()) {
			
			activity.finish();
			// Killing the process after finish ends every activity and clears all static state in
			// this class, including the cached device checks.
			android.os.Process.killProcess(android.os.Process.myPid());
			
		} else {
			
			lastBackPressTime = System.currentTimeMillis();
			showCenterLongToast(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다");
			
		}
	}
	
	
	/*
	 * 
	 * 
	 * 
	 * Toast
	 * 
	 * */
	/**
	 * 긴 토스터 보내기.
	 *
	 * @param context Context
	 * @param message String 메세지 내용  
	 */
	public static void showLongToast(Context context, String message) {
		// The toast is built once with the first Context passed; later calls keep that object and
		// only change its text, so a visible toast updates instead of a second one stacking behind
		// it.
		if (longToast == null) {
			longToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		} else {
			longToast.setText(message);
		}
		longToast.show();
	}
	
	public static void showCenterLongToast(Context context, String message) {
		if (centerToast == null) {
			centerToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			// Gravity is applied only at creation, and reuse keeps the centered position.
			centerToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			centerToast.setText(message);
		}
		centerToast.show();
	}
	
	public static void showCenterShortToast(Context context, String message) {
		if (centerToast == null) {
			// If showCenterLongToast ran first, this call reuses that toast and keeps its long
			// duration; the short length applies only when this call creates the toast.
			centerToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			centerToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			centerToast.setText(message);
		}
		centerToast.show();
	}
	
	/**
	 * 짧은 토스트 보내기.
	 *
	 * @param context Context
	 * @param message String 메세지 내용  
	 */
	public static void showShortToast(Context context, String message) {
		if (longToast == null) {
			// Same sharing as showLongToast: the first caller decides the duration of longToast.
			longToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			longToast.setText(message);
		}
		longToast.show();
	}

	// 구글 플레이 서비스 설치 여부 점검
	public static String getClientId(Context context) {
		// Reads the ANDROID_ID value from secure settings and returns it unchanged.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Only ConnectionResult.SUCCESS counts as available; any other code, such as a missing or
	 * outdated service, gives false, and that answer is cached, so an install during the same run
	 * is not noticed.
	 */
	public static boolean hasPlayServices(Context context) {
		if (playServicesChecked) return playServicesAvailable;

		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

		if (apiAvailability == null) {

			playServicesAvailable = false;

		} else {

			int check = apiAvailability.isGooglePlayServicesAvailable(context);

			if (check != ConnectionResult.SUCCESS)
				playServicesAvailable = false;
			else
				playServicesAvailable = true;
		}
		
		playServicesChecked = true;
		return playServicesAvailable;
	}
	
	public static boolean isXLargeScreen(Context context) {
		// Masking with SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout; only XLARGE
		// returns true here, whereas isTabletLayout also accepts LARGE.
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}


	// 한국(국가) 점검
	// return true 이면 kr / return false 이면 kr 아님
	public static boolean isKoreaCountry(Context context) {
		// Compares the configuration locale's country code with "KR" exactly, so a Korean-language
		// locale set to another country returns false.
		Locale locale = context.getResources().getConfiguration().locale;  
		String country = locale.getCountry();

		if (country.equals("KR")) {
			return true;
		} else {
			return false;
		}
	}

	// 화면 대각선 크기(인치)
	public static double getScreenDiagonalInches(Context context) {

		Display display = ((android.view.WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Each axis is converted to inches by dividing pixels by that axis's dpi before
		// Pythagoras. Example: 1080x1920 at 440 dpi gives 2.45 and 4.36 inches, a diagonal of
		// about 5.0. getMetrics reports the app area, which can be smaller than the full panel.
		float height = metrics.heightPixels / metrics.ydpi;
		float width = metrics.widthPixels / metrics.xdpi;

		double inches = Math.sqrt((height * height) + (width * width));

		return inches;
	}

	public static boolean isKoreanLanguage(Context context) {
		// Checks the language code instead of the country, so "ko" matches a Korean locale in any
		// region.
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getLanguage();

		if (country.equals("ko")) {
			return true;
		} else {
			return false;
		}
	}
	
	

	/*
	 * 해당 디바이스의 해상도 등급을 가로 픽셀 기준으로 리턴한다
	 * 0. 0~720 = SD급 ("sd_device")
	 * 1. 720~1080 = HD 급 ("hd_device")
	 * 2. 1080~1440 = FULLHD급 ("fullhd_device")
	 * 3. 1440~ = QHD 급 ("qhd_device")
	 * 
	 * */
	@SuppressLint("NewApi") 
	public static String getDeviceResolutionTier(Context context) {
		
		// Reads the size from getRealDisplaySize, which normally holds the app-area size and uses
		// raw panel values only as a fallback.
		Point realSize = getRealDisplaySize(context);
		// Only the width in the current orientation decides the tier. A 1080x1920 screen held in
		// landscape reports 1920 and returns "qhd_device". isTabletUi and isLowEndDevice cache
		// whatever tier they first see.
		int w = realSize.x;
		
		// 0. 0~720 = SD급
		if (w < 720){
			return "sd_device";
		}
		// 1. 720~1080 = HD 급
		else if (w >= 720 && w < 1080){
			return "hd_device";
		}
		// 2. 1080~1440 = FULLHD급
		else if (realSize.x >= 1080 && realSize.x < 1440){
			// Each band includes its lower bound: exactly 720 wide gives hd_device, exactly 1080
			// gives fullhd_device, and exactly 1440 falls through to qhd_device.
			return "fullhd_device";
		}
		// 3. 1440~ = QHD 급
		else{
			return "qhd_device";
		}
	}
	
	
	/* 
	 * getSize 로 구한 크기를 리턴하며, 0 일 경우 실제 디스플레이 크기로 대체한다
	 * */
	@SuppressLint("NewApi") 
	public static Point getRealDisplaySize(Context context) {
		// Two sizes are gathered: getSize fills the returned Point, and the raw panel size is
		// computed by API level into realWidth and realHeight to be used only where getSize
		// produced a zero.
		Display display = ((android.view.WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();

		try{
			display.getSize(size);
		} catch(NoSuchMethodError err){
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		int realWidth = 0, realHeight = 0;
		// From API 17 getRealMetrics reports the whole panel, including areas such as a navigation
		// bar that getSize leaves out.
		if (Build.VERSION.SDK_INT >= 17) {
			// new pleasant way to get real metrics
			DisplayMetrics realMetrics = new DisplayMetrics();
			display.getRealMetrics(realMetrics);
			realWidth = realMetrics.widthPixels;
			realHeight = realMetrics.heightPixels;

		} else if (Build.VERSION.SDK_INT >= 14) {
			// reflection for this weird in-between time
			try {
				// On API 14 to 16 the raw size comes from hidden getRawHeight and getRawWidth
				// through reflection; any failure, whether a missing method, access or invocation
				// error, falls back to getWidth and getHeight.
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				realWidth = (Integer) mGetRawW.invoke(display);
				realHeight = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				realWidth = display.getWidth();
				realHeight = display.getHeight();
			}

		} else {
			// This should be close, as lower API devices should not have
			// window navigation bars
			realWidth = display.getWidth();
			realHeight = display.getHeight();
		}
		
		// A second pass runs when either raw dimension is still zero: reflection first, then the
		// resources' display metrics as a last source.
		if (realWidth == 0 || realHeight == 0){
			
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				realWidth = (Integer) mGetRawW.invoke(display);
				realHeight = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				realWidth = display.getWidth();
				realHeight = display.getHeight();
			}
			
			
			if (realWidth == 0 || realHeight == 0){
				
				try {
					// Width goes into a temporary first, so both dimensions change together only
					// when both reads succeed; if either read throws, realWidth keeps its old
					// value.
					int metricsWidth = context.getResources().getDisplayMetrics().widthPixels;
					realHeight = context.getResources().getDisplayMetrics().heightPixels;
					realWidth = metricsWidth;
				} catch (Exception e) {}
			}
		}
		
		// The Point is replaced only as a pair and only with nonzero raw values. Example: getSize
		// gave 0x1920 and the raw size is 1080x2160, so 1080x2160 is returned.
		if ((size.x == 0 || size.y == 0) && realWidth != 0 && realHeight != 0){
			size.x = realWidth;
			size.y = realHeight;
		}

		return size;

	}
	
	/**
	 * 모바일 데이터 연결 상태 점검.
	 * 
	 * @param context Context
	 * @return 연결(true) 미연결(false)
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMobileDataConnected(Context context) {
		// Only the active network is examined: a connected Wi-Fi link makes this false even when
		// mobile data is also up, and a network that is still connecting also gives false.
		ConnectivityManager manager 
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getActiveNetworkInfo();
		
		if (!(mobile == null)) {
			if (mobile.isConnected()) {
				if (mobile.getTypeName().equalsIgnoreCase("MOBILE")) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * DP 단위로 스크린 높이 가져오기
	 * 
	 * @param context Context
	 * @return Integer
	 */
	public static int getScreenHeightDp(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		Display display = ((android.view.WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		display.getMetrics(dm);
		// Pixels are divided by density and rounded. Example: 1920 px at density 2.625 gives
		// 731.43, which rounds to 731 dp.
		return Math.round(dm.heightPixels / dm.density);
	}
	
	/**
	 * DP 단위로 스크린 넓이 가져오기. 
	 *
	 * @param context Context
	 * @return Integer
	 */
	public static int getScreenWidthDp(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		Display display = ((android.view.WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		display.getMetrics(dm);
		// Same calculation on the width: 1080 px at density 3.0 gives 360 dp.
		return Math.round(dm.widthPixels / dm.density);
	}
	
	
	/**
	 * 와이파이 연결 상태 점검.
	 * 
	 * @param context Context
	 * @return 연결(true) 미연결(false)
	 */
	
	public static boolean isWifiConnected(Context context) {
		// Mirrors isMobileDataConnected but matches the type name "WIFI", case-insensitively, on
		// the active network only.
		ConnectivityManager manager 
				= (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = manager.getActiveNetworkInfo();
		if (!(wifi == null)) {
			if (wifi.isConnected()) {
				if (wifi.getTypeName().equalsIgnoreCase("WIFI")) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	 /**
     * Check network is available.
     * @return Result.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Unlike the two checks above, any transport counts, and a network that is still
        // connecting already returns true.
        ConnectivityManager connManager 
            = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();

        if (netInfo != null) {
            if (netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }

        return false;
    }
	
    
    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it, so the memory cache
     * is cleared right away and the disk cache inside an AsyncTask; it runs only from clearCaches
     * when full is true.
     */
    private static void clearImageCache(Context context) {
    	
        // Runs on UI Thread
    	Glide.get(context.getApplicationContext()).clearMemory();
    	
    	// The five Integer arguments are handed to doInBackground but never read.
    	new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... params) {
                // Runs on the background

            	Glide.get(context.getApplicationContext()).clearDiskCache();
                return null;

            }
        }.execute(1, 2, 3, 4, 5);
    }
    
    public static boolean supportsOpenGlEs2(final Context context){
    	// reqGlEsVersion keeps the major version in its upper 16 bits and the minor version in its
    	// lower 16 bits, so 0x20000 is 2.0; a device reporting 3.0 (0x30000) also passes.
    	return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
    
    public static void hideKeyboard(Activity ctx){
		InputMethodManager inputManager 
				= (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	
		// getCurrentFocus() returns null when nothing has focus; then there is no keyboard to hide.
		View focused = ctx.getCurrentFocus();
		// Flag 0 hides the keyboard without any extra InputMethodManager condition.
		if (focused != null)
			inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}
    
    /**
     * LARGE and XLARGE screen layouts count as tablet, while SMALL, NORMAL and undefined layouts
     * do not; the first answer is cached for the rest of the process.
     */
    public static boolean isTabletLayout(Context context){
    	
    	if (tabletLayoutChecked)
    		return tabletLayout;
    	
    	tabletLayout = false;
    	
    	if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) 
				== Configuration.SCREENLAYOUT_SIZE_LARGE) {
    	
    		tabletLayout = true;
			
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) 
				== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			
			tabletLayout = true;
			
		}
    	
    	tabletLayoutChecked = true;
		return tabletLayout;
    }
    
    
    /**
     * Both values of isexit lead to the same exitApp call; the cast throws ClassCastException if
     * the application object is not a WallpaperApplication.
     */
    public static void notifyWallpaperApp(Activity ctx, boolean isexit){ 

		if (isexit){
			((WallpaperApplication)ctx.getApplication()).exitApp(ctx);
		}else{
			((WallpaperApplication)ctx.getApplication()).exitApp(ctx);
		}
	}
    
    
    public static void showKeyboard(Activity ctx){
    	InputMethodManager inputManager 
				= (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    
		// SHOW_FORCED asks the input method to stay open until it is hidden explicitly, for
		// example by hideKeyboard.
		inputManager.showSoftInput(ctx.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}
    
    /**
     * Null and whitespace-only strings give false: "   " trims to length 0, while " a " trims to
     * "a" and gives true. trim removes only characters up to U+0020.
     */
    public static boolean isNotBlank(String str){
    	if (str == null){
    		return false;
    	}else{
    		return (str.trim().length() != 0);
    	}
    }
    
    
    public static void setFullScreen(Activity activity, boolean value){
    	if (value){
    		// Passing FLAG_FULLSCREEN as both value and mask sets that one flag and leaves the
    		// other window flags untouched.
    		activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}else{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
	}
    
    
    /**
     * Returns the bytes of Java heap currently in use, total minus free, which is different from
     * the maxMemory ceiling the other heap checks compare against; -1 is returned only if the
     * runtime calls throw.
     */
    public static long getUsedHeapMemory(){
    	long usedMemory = -1;

		try {
			final Runtime runtime = Runtime.getRuntime();

			final long freeMemory = runtime.freeMemory();
			final long totalMemory = runtime.totalMemory();

			usedMemory = totalMemory - freeMemory;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		return usedMemory;

	}
    
    
    /**
     * Trace: "<p>a  <b>b</b></p><script>x</script>" loses the script block with its contents, then
     * every tag, leaving "a  b", which the whitespace pass turns into "a b". Script and style
     * blocks must be removed before the generic tag pass, or their inner text would survive.
     */
    public static String stripHtml(String html) {
    	
        // DOTALL lets a block span several lines, and the reluctant .*? stops at the first closing
        // tag, so text between two separate script blocks is kept.
        Pattern pStyles = Pattern.compile("<(no)?script[^>]*>.*?</(no)?script>", Pattern.DOTALL);

        Pattern pStyle = Pattern.compile("<style[^>]*>.*?</style>", Pattern.DOTALL);

        // The quoted-attribute alternatives keep a '>' inside quotes, as in <a title="x>y">,
        // within a single tag match.
        Pattern pTags = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

        Pattern pMineType = Pattern.compile("<\\w+\\s+[^<]*\\s*>");

        Pattern pHtmlChar = Pattern.compile("&[^;]+;");

        Pattern pSpaces = Pattern.compile("\\s\\s+");

        String s;

        s = pStyles.matcher(html).replaceAll("");

        s = pStyle.matcher(s).replaceAll("");

        s = pTags.matcher(s).replaceAll("");

        // Entities are deleted, not decoded, so "&amp;" disappears entirely.
        s = pHtmlChar.matcher(s).replaceAll("");

        // Only runs of two or more whitespace characters collapse, so a lone newline or tab stays
        // as it is.
        s = pSpaces.matcher(s).replaceAll(" ");

        return s;
    }
    
    
    /**
     * Produces form encoding: "a b&c" becomes "a+b%26c", with a space written as "+" instead of
     * %20. UTF-8 is a charset every Java platform must support.
     */
    public static String urlEncode(String s)  {
        try {
            return URLEncoder.encode( s, "utf-8" );
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return null;
    }
    

    /**
     * A null dir means the app cache directory. Recursion empties subdirectories but leaves the
     * directory entries themselves in place, and the boolean returned by delete is not checked.
     */
    public static void clearDirectory(Context context, File dir) {

    	if (dir == null){
    		dir = context.getCacheDir();
    	}
    	
    	if (dir == null){
    		return;
    	}else if (!dir.exists()){
    		return;
    	}

    	// listFiles returns null when dir is not a directory or cannot be read; the loop then
    	// throws a NullPointerException, which the catch reports through logInfo, which does
    	// nothing.
    	File[] files = dir.listFiles();

        try {

        	for (int i = 0; i < files.length; i++) {
        		
        		if (files[i].isDirectory()) {
        			
	        		clearDirectory(context, files[i]);
	
	        	} else {
	        		
	        		files[i].delete();
	
	        	}
        	} 

        } catch (Exception e) {
        	logInfo("", "clearApplicationCache - exception");
        }
    }

    
    /**
     * Do not scale up images if the original dimensions are smaller than the provided max value 
     * 
     * @param sourceImage
     * @param scaledMaxDimens
     * @return new image
     */
    public static Bitmap scaleToFit(Bitmap sourceImage, int scaledMaxDimens) {
        //Get the dimensions of the source bitmap
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();

        //Initialize the final dimensions with the current size of the source
        int finalWidth = sourceWidth;
        int finalHeight = sourceHeight;

        //Generate the final dimensions according to whether it is a landscape or portrait
        if (sourceWidth > sourceHeight) {
            //ImageView View size by WIDTH

            /*Only scale if the source is big enough. This code is to prevent the image from being
             * scaled up.*/ 
            if(scaledMaxDimens < sourceWidth){
                // Landscape example: 4000x3000 with a limit of 1000 gives 1000 wide and 3000 *
                // 0.25 = 750 high.
                finalWidth = scaledMaxDimens;
                finalHeight = (int)((float)sourceHeight *((float)finalWidth/(float)sourceWidth));    
            } 

        } else {
            //ImageView View size by HEIGHT

            /*Only scale if the source is big enough. This code is to prevent the image from being
             * scaled up.*/
            if(scaledMaxDimens < sourceHeight){
                // Square and portrait images take this branch: 1080x1920 with a limit of 960 gives
                // 960 high and 1080 * 0.5 = 540 wide. The int cast truncates any fraction.
                finalHeight = scaledMaxDimens;
                finalWidth = (int)((float)sourceWidth * ((float)finalHeight / (float)sourceHeight));
            }    
        }
        // When no reduction was needed the target equals the source size, so images smaller than
        // the limit are never enlarged; true requests bilinear filtering.
        return Bitmap.createScaledBitmap(sourceImage, finalWidth, finalHeight, true);
    }
    
    
    /**
     * Starts from isTabletLayout and can only raise the answer: a diagonal of at least 5.8 inches,
     * or at least 5.5 inches on an sd or hd tier, gives true. Example: a 5.6-inch screen 720 wide
     * is hd_device and returns true, while the same size at 1440 wide returns the layout answer.
     */
    public static boolean isTabletUi(Context context){

    	if (tabletUiChecked)
    		return tabletUi;

    	boolean result = isTabletLayout(context);

    	double diagonalInches = getScreenDiagonalInches(context);

    	String resolutionType = getDeviceResolutionTier(context);

    	if (diagonalInches >= 5.8f) { 
    		result = true;
    	}

    	if (diagonalInches >= 5.5f && 
    			(resolutionType.equals("sd_device") || resolutionType.equals("hd_device"))) { 
    		result = true;
    	}
    	
    	tabletUiChecked = true;
    	tabletUi = result;
    	
    	return result;
    }
    /**
     * Cache pair for isTabletUi; static fields get their initial values before any method runs,
     * whatever their position in the class.
     */
    private static boolean tabletUiChecked = false;
    private static boolean tabletUi = false;


    public static boolean isSmallHeap() {
    	// Threshold of 256 MiB on the per-app heap ceiling; the product 268435456 still fits in an
    	// int.
    	return 1024 * 1024 * 256 > Runtime.getRuntime().maxMemory();
    }
    
    
    /**
     * The combined result: true only on KitKat (API 19) or later, and only when isHeapBelow128Mb
     * is false.
     */
    public static boolean supportsBlur(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return false;

		if (isHeapBelow128Mb())
			return false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return false;

		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
    

    
    // 높은 화질부터 디스크 캐시를 찾으며, 요청한 화질 등급까지만 내려간다
    public static String findCachedWallpaper(Context context, boolean isVertical, String categoryNo, String resolutionType){
    	
    	// Looks from the highest quality down: on a vertical request the plain center key is tried
    	// first, then 4K, QHD, FHD, HD and SD, each with "_CENTER" added when vertical. After each
    	// miss the walk stops if resolutionType names that tier. Example: "QHD", not vertical,
    	// category "7" checks the 4K and QHD keys for 7, then returns null. The comparisons are
    	// exact and case-sensitive, so an unmatched value checks every tier down to SD.
    	String key = "";
    	String cached = "";
    	
    	if (isVertical){
    		
    		// The only key without a tier label, and it is checked only for vertical requests,
    		// ahead of every tier.
    		key = "SOLREZO_CACHED_WALLPAPERS_" + categoryNo + "_CENTER"; 
    		
    		cached = findDiskCachedImage(context, key);
    		if (cached != null){
    			return cached;
    		}
    	}  
    	
		key = "SOLREZO_CACHED_WALLPAPERS_4K_" + categoryNo;
		
		if (isVertical){
			key += "_CENTER";
		}
		
		cached = findDiskCachedImage(context, key);
		if (cached != null){
			return cached;
		}
    	
		// A 4K request stops here, so lower-quality files are never offered for it.
		if (resolutionType.equals("4K")){
			return null;
		}
		
		key = "SOLREZO_CACHED_WALLPAPERS_QHD_" + categoryNo;
		
		if (isVertical){
			key += "_CENTER";
		}
		
		cached = findDiskCachedImage(context, key);
		if (cached != null){
			return cached;
		}
		
		if (resolutionType.equals("QHD")){
			return null;
		}
		
		key = "SOLREZO_CACHED_WALLPAPERS_FHD_" + categoryNo;
		
		if (isVertical){
			key += "_CENTER";
		}
		
		cached = findDiskCachedImage(context, key);
		if (cached != null){
			return cached;
		}
		
		if (resolutionType.equals("FULLHD")){
			return null;
		}
			
		key = "SOLREZO_CACHED_WALLPAPERS_HD_" + categoryNo;
		
		if (isVertical){
			key += "_CENTER";
		}
		
		cached = findDiskCachedImage(context, key);
		if (cached != null){
			return cached;
		}
		
    	if (resolutionType.equals("HD")){
			return null;
		}
 		
 		key = "SOLREZO_CACHED_WALLPAPERS_SD_" + categoryNo;
 		
 		if (isVertical){
 			key += "_CENTER";
 		}
 		
 		cached = findDiskCachedImage(context, key);
 		if (cached != null){
 			return cached;
 		}
 		
     	if (resolutionType.equals("SD")){
 			return null;
 		}
		
		return null;
    }
    
    
    // 삼성(또는 에뮬레이터), API 23 이상, OpenGL ES 2.0 지원, 최대 힙 500MB 초과 기기인지 점검
    public static boolean isLegacyDevice(Context context){
    	
    	
    	// The flag starts true and every later test can only set it false, so the order of tests
    	// does not change the outcome. Any level below JELLY_BEAN or KITKAT is also below M, so
    	// the M test alone decides the API part.
    	if (legacyChecked){
    		return legacyDevice;
    	}
    	
    	boolean askIsLegacyDevice = true; 

    	//Do a simple test on the GLES version (OpenGl|ES ver 2.0 needed)
    	if(askIsLegacyDevice){
    		askIsLegacyDevice = supportsOpenGlEs2(context);
    	}

    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
    		askIsLegacyDevice = false;
    	}
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
    		askIsLegacyDevice = false;
    	}
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
    		askIsLegacyDevice = false;
    	}
    	
        // 제조사, 모델, 브랜드 확인
        String deviceMaker = Build.MANUFACTURER;
        String deviceName = Build.MODEL;
        String deviceBrand = Build.BRAND;
        
        // Names are upper-cased and then URL-encoded before comparison, so a space turns into "+":
        // a maker "ABC DEF" is compared as "ABC+DEF". If encoding returns null, the upper-case
        // form is kept.
        deviceMaker = deviceMaker.toUpperCase();
		deviceName = deviceName.toUpperCase();
		
		String _devNameE = DeviceUtils.urlEncode(deviceMaker);
		
		if (_devNameE != null){
			deviceMaker = _devNameE;
		}
		
		_devNameE = DeviceUtils.urlEncode(deviceName);
		
		if (_devNameE != null){
			deviceName = _devNameE;
		}
        
        
        logDebug("wallpaper_app", "- device check");
        logDebug("wallpaper_app", "device maker : " + deviceMaker);
        logDebug("wallpaper_app", "device brand : " + deviceBrand);
        logDebug("wallpaper_app", "device name : " + deviceName);
        

        // 삼성을 제외한 디바이스는 제외
        if (!deviceMaker.equals("SAMSUNG")){
        	
        	// This path accepts emulators: the brand must be GENERIC_X86 or ANDROID, compared in
        	// upper case, and the encoded model must begin with "ANDROID". A model like "Android
        	// SDK built for x86" becomes "ANDROID+SDK+BUILT+FOR+X86" and still passes, since the
        	// empty if-block leaves the flag unchanged.
        	if (deviceBrand != null
    		&& (deviceBrand.toUpperCase().equals("GENERIC_X86") 
    		|| deviceBrand.toUpperCase().equals("ANDROID"))) { 
    			
    			if (deviceName.startsWith("ANDROID")){
    			// Android emulator
    			
    			}else{
    				askIsLegacyDevice = false;
    			}
    			
    		}else{
    			askIsLegacyDevice = false;
    		}
        }
        
        
        logDebug("wallpaper_app", "RunTimeMaxMemory : " + Runtime.getRuntime().maxMemory() / 1048576L + " MB");

        // 최대 힙이 500MB 이하인 기기는 제외
        if(askIsLegacyDevice && (1024L * 1024L * 500L) >= Runtime.getRuntime().maxMemory()){ 
    		askIsLegacyDevice = false;
    	}

    	legacyChecked = true;
    	legacyDevice = askIsLegacyDevice;
    	
        return askIsLegacyDevice;
    }
    
    
    /**
     * The path is FileSizeUtil.getCacheDirPath's result followed by the key and ".jpg"; only the
     * file's existence is tested, not its size or content.
     */
    public static String findDiskCachedImage(Context context, String key){
    	
    	
    	String cacheDirPath = FileSizeUtil.getCacheDirPath(context, Integer.valueOf(9), key) + key + ".jpg";
		
		File file = new File(cacheDirPath);
		if (file.exists()){
			
			logDebug("wallpaper_app", "디스크 캐시 발견 : " + cacheDirPath);
			return cacheDirPath;
			
		}
		
		return null;
    }
    

	/**
	 * "+" decodes to a space; a malformed escape such as "%G1" throws IllegalArgumentException,
	 * which this catch does not handle.
	 */
	public static String urlDecode(String s)  {
        try {
            return URLDecoder.decode( s, "utf-8" );
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        return null;
    }

	
	/**
	 * Animates only the drawn alpha from 0 to 1 over duration milliseconds, easing out; it does
	 * not change the view's visibility, so a hidden view stays hidden. A null view is ignored.
	 */
	public static void fadeIn(View v, int duration){
		
		if (v != null){
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
	        alpha.setDuration(duration);
	        alpha.setInterpolator(new DecelerateInterpolator());
	        
	        v.startAnimation(alpha);
		}
	}
	
	
	public static boolean isHeapBelow128Mb(){

		long MemoryRequirement = 1024L * 1024L * 128L;
		// Strict comparison: a ceiling of exactly 128 MiB returns false.
		return (MemoryRequirement > Runtime.getRuntime().maxMemory());
    }
	


    /**
     * Scales by the larger factor so the target is fully covered, then centers, trimming overflow
     * equally from both sides. Example: 400x300 into 200x200 gives factors 0.5 and 0.667, scaled
     * size 266.7x200, left -33.3, so about 33 px are cut from each side.
     */
    public static Bitmap centerCrop(Bitmap source, int newWidth, int newHeight)
    {
        if (source == null) {
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger 
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        try {
        	
        	// The output keeps the source's pixel config; any Exception, for example from zero
        	// target dimensions, is logged and turns into a null return.
        	Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        	Canvas canvas = new Canvas(dest);
        	// A null source rectangle means the whole bitmap; the negative offsets in targetRect
        	// push the overflow outside the canvas, which crops it.
        	canvas.drawBitmap(source, null, targetRect, null);
        	return dest;
        	
		} catch (Exception e) {
			logInfo("wallpaper_app", "err99-etc1");
			
			e.printStackTrace();
			return null;
		}
    }

    
    /**
     * The common cache is always cleared first. full adds the Glide memory and disk caches plus
     * the full cache and data clears; otherwise only the partial variants run. Each call has its
     * own try, so one failure does not skip the rest.
     */
    public static void clearCaches(Context context, boolean full){
		try {
			ActivityHelper.clearCommonCache(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (full) {
			
			clearImageCache(context);
			
			try {
				ActivityHelper.clearFullCache(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				ActivityHelper.clearFullData(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			
			try {
				ActivityHelper.clearPartialCache(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				ActivityHelper.clearPartialData(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
    
    
    public static boolean isHeapLimited(){
    	
    	if (lowMemoryChecked){
    		return lowMemory;
    	}
    	
    	// Heaps under 512 MiB count as limited, and the answer is cached like the other checks.
    	if (1024L * 1024L * 512 > Runtime.getRuntime().maxMemory()) {
    		lowMemoryChecked = true;
    		lowMemory = true;
    		return true;
    	}
    	
    	lowMemoryChecked = true;
		lowMemory = false;
    	
    	return false;
    }
    
    private static boolean lowMemoryChecked = false;
    private static boolean lowMemory = false;

    
    // 태블릿 레이아웃이 아니거나, SD/HD 기기이면서 힙이 512MB 미만이면 true
    public static boolean isLowEndDevice(Context context){
    	
    	if (compactModeChecked){
    		return compactMode;
    	}
    	
    	// Every non-tablet layout already yields true; the tier and heap test can only add tablet
    	// layouts. Example: a large-layout device 800 wide (hd_device) with a 256 MiB heap gives
    	// true, and the same device with 1024 MiB gives false.
    	boolean result = !isTabletLayout(context);
    	
    	String resolutionType = getDeviceResolutionTier(context);
    	
    	if ((resolutionType.equals("sd_device") || resolutionType.equals("hd_device")) && isHeapLimited()) {
    		result = true;
    	}
    	
    	compactModeChecked = true;
    	compactMode = result;
    	
    	return result;
    }
    
    /**
     * Cache pair for isLowEndDevice.
     */
    static boolean compactModeChecked = false;
    static boolean compactMode = false;

    
    /**
     * Returns without scrolling below Honeycomb, for a null grid, or for an index outside 0 to
     * count - 1; targets between the first and last visible rows are left alone because they are
     * already on screen.
     */
    public static void scrollGridTo(GridView gridView, int targetIndex) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		if (gridView == null) {
			return;
		}

		if (targetIndex < 0 || gridView.getCount() <= targetIndex) {
			return;
		}

		int firstVisibleItemPosition = gridView.getFirstVisiblePosition();
		int lastVisibleItemPosition = gridView.getLastVisiblePosition();

		// 1) 현재 보여지는 데이타보다 윗쪽일 경우
		if (targetIndex < firstVisibleItemPosition + gridView.getNumColumns()) {
			// A target above or inside the first visible row is selected directly, which brings
			// its row to the top.
			gridView.setSelection(targetIndex);
		}
		// 2) 현재 보여지는 데이타보다 아랫쪽일 경우
		else if (targetIndex >= 
				(lastVisibleItemPosition - gridView.getNumColumns())) {
			
			// Example with 3 columns, first visible 9, last visible 26: target 30 meets 30 >= 23,
			// gap is 26 - 9 - 3 = 14, realTarget is 30 - 14 + 3 - 1 = 18. Selecting 18 puts its
			// row at the top, so target 30 lands inside the visible range near the bottom; the
			// result is then clamped to the list bounds.
			int gap = lastVisibleItemPosition - firstVisibleItemPosition - gridView.getNumColumns();
			int realTarget = targetIndex - gap  + gridView.getNumColumns() - 1;
			
			if (realTarget < 0) {
				realTarget = 0;
			}
			
			if (realTarget >= gridView.getCount()) {
				realTarget = gridView.getCount() - 1;
			}
			
			
			gridView.setSelection(realTarget);
		}
	}
	

    public static boolean checkImageMemory(long imageWidth, long imageHeight, int bytesPerPixel) {
        // The estimate adds the native heap already allocated to a reserve of the larger of 4 MiB
        // or 10 percent of the Java heap ceiling. Example: 4000x3000 at 4 bytes is about 45.8 MiB;
        // with 50 MiB native and a 256 MiB ceiling, 45.8 + 50 + 25.6 is about 121 MiB, below 256,
        // so true.
        long availableMemory = Debug.getNativeHeapAllocatedSize() + (long) Math.max(1024 * 1024 * 4, Runtime.getRuntime().maxMemory() * 0.10);

        long imageMemQuery = imageWidth * imageHeight * bytesPerPixel + availableMemory;

        logDebug("wallpaper_app", "Image Q Size : " 
        		+ imageMemQuery / 1048576L + " MB, RunTimeMaxMemory : " 
        		+ Runtime.getRuntime().maxMemory() / 1048576L + " MB");
        
        if (imageMemQuery < Runtime.getRuntime().maxMemory()) {
        	return true;
        } else {
        	return false;
        }
    }

    
    // 소소한 딜레이 슬립
    
    public static void sleepSeconds(final int time){
		try {
			// Milliseconds are computed as an int; an interrupt ends the sleep early and the
			// method returns normally.
			Thread.sleep(1000 * time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    
    
    // 기기 해상도 등급과 화면 종류에 맞는 이미지를 고른다
    public static String pickWallpaperUrl(WallpaperItem2 item, String resolutionType, Context context) {
    	// In the tablet-UI branch, which also needs AppConfig.enableUpLargeBigDevice, the URL is
    	// one tier above the device (sd picks HD, hd picks Full HD, fullhd and anything else pick
    	// QHD); otherwise it matches the tier. Later checks overwrite earlier picks, with
    	// isLowEndDevice before isTabletLayout, so the tablet-layout test runs last and wins.
    	// Unrecognized tier strings fall to the QHD choice.
    	String image;
    	
    	if (AppConfig.enableUpLargeBigDevice && isTabletUi(context)) {
    		
    		image = resolutionType.equals("sd_device") ? item.getHdUrl()
    				: resolutionType.equals("hd_device") ? item.getFullHdUrl()
    				: resolutionType.equals("fullhd_device") ? item.getQhdUrl() : item.getQhdUrl();
    		
    		if (isLowEndDevice(context)) {
    			image = resolutionType.equals("sd_device") ? item.getSmallUrl() : item.getSmallUrl();
    		}
    		
    		if (isTabletLayout(context)) {
    			image = item.getSmallUrl();
    		}
    		
    	} else {
    		
    		image = resolutionType.equals("sd_device") ? item.getSdUrl()
    				: resolutionType.equals("hd_device") ? item.getHdUrl()
    				: resolutionType.equals("fullhd_device") ? item.getFullHdUrl() : item.getQhdUrl();
    		
    		if (isLowEndDevice(context)) {
    			image = resolutionType.equals("sd_device") ? item.getSmallSdUrl() : item.getSmallUrl();
    		}
    		
    		if (isTabletLayout(context)) {
    			image = item.getSmallUrl();
    		}
    	}
    	
    	return image;
    }
    
    
    // 로그 출력 (이 빌드에서는 아무 동작도 하지 않음)
    public static void logInfo(String title, String msg) {
	}

	/**
	 * Callers still build their message strings, such as the concatenations in checkImageMemory,
	 * even though nothing is written.
	 */
	public static void logDebug(String title, String msg) {
	}

	public static void logError(String title, String msg) {
	}

	public static void logWarning(String title, String msg) {
	}


	/**
	 * An opaque rounded rectangle is drawn first, then the bitmap is drawn with SRC_IN, so only
	 * source pixels inside that shape survive. The gray color serves only as an alpha mask, pixels
	 * is the corner radius on both axes, and the output is always ARGB_8888.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
		if (bitmap == null) return null;

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final RectF rectF = new RectF(rect);
		final float roundPx = pixels; // 원의 기준.값이 클수록 원이 커집니다.

		paint.setAntiAlias(true);

		// Clears the new canvas to fully transparent, so the cut-off corners end up transparent.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Unlike the other helpers this is an instance method, so a DeviceUtils object is needed to
	 * call it. The kernel puts sharpenValue at the center and -2 on the four edge neighbors, with
	 * 0 at the corners, so its weights sum to sharpenValue - 8, the same value stored in offset;
	 * for example 11 gives a sum of 3.
	 */
	public Bitmap applySharpen(Bitmap srcBitmap, double sharpenValue) {

		double[][] sharpenMatrix = {
				{  0, -2  ,   0 },
				{ -2, sharpenValue, -2 },
				{  0, -2 ,    0 }
		};

		ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);

		convMatrix.setMatrix(sharpenMatrix);

		convMatrix.offset = sharpenValue-8;

		Bitmap dstBitmap = ConvolutionMatrix.convolve(srcBitmap, convMatrix);

		return dstBitmap;
	}


	/**
	 * Counts how many items of height R.dimen.gridHeight fit in the screen height in dp. Example:
	 * 1920 px at density 3 is 640 dp; a 360 px item at 480 dpi is 120 dp; 640 / 120 = 5.33,
	 * truncated to 5. The screen height is truncated to an int before dividing.
	 */
	public static int calculateColumnCount(Activity activity, Context context) {

		// 화면 높이(dp)
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		final float heightDpi = displayMetrics.heightPixels / displayMetrics.density;

		// 아이템 높이(px)
		final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		final int itemHeightPixel = (int) context.getResources().getDimension(R.dimen.gridHeight);

		final float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
		final float itemHeightDpi = itemHeightPixel / density;

		// 화면 높이에 들어가는 아이템 수
		return (int) ((int) heightDpi / itemHeightDpi);
	}
    
}
