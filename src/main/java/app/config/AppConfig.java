/*
 * Keeps the app's settings in static members: fixed hosts, URL query fragments, key and column
 * names, preference file names, and mutable ad, logging and behavior switches shared by the whole
 * process. The methods move the mutable values between those statics and SharedPreferences.
 * setServerPrefix and setDataServerPrefix check a host string and store it. loadServerUrl and
 * loadDataServerPrefix read it back into serverUrl and dataServerPrefix, so a stored host takes
 * effect only after the matching load call. saveAdConfig writes every ad, log and ETC switch and
 * then calls loadAdConfig to read them back, while initStoragePath and loadLastFullAdTime refresh
 * storagePath and lastFullAdTime.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.hi.wallpaper.R;

import app.tool.DeviceUtils;

public class AppConfig {

    /**
     * Fixed development hosts; devApiHost is also the fallback host that loadServerUrl uses
     * whenever no acceptable server prefix is stored.
     */
    public static final String devApiHost = "devapi0.wallhost.example";
    public static final String devDataHost = "devdata0.wallhost.example";
    public static final String devWallpapersUrl = "http://dev.wallhost.example/api/wallpapers/";
    /**
     * Same path as devWallpapersUrl, but over https. The mutable serverUrl just below starts out
     * equal to what loadServerUrl builds from devApiHost, and it keeps that value until
     * loadServerUrl replaces it.
     */
    public static final String devWallpapersSecureUrl = "https://dev.wallhost.example/api/wallpapers/";

    // 개발서버
    public static String serverUrl = "http://devapi0.wallhost.example/api/wallpapers/";

    /**
     * Compile-time network limits. retryLimit2 further down holds the same count of 18 but is
     * declared separately, so changing one leaves the other as it is.
     */
    public static final int timeoutSeconds = 24;
    public static final int readTimeoutSeconds = 24;
    public static final int retryLimit = 18;

    /**
     * Constant key strings; no method in this class reads them.
     */
    public static final String appKey = "YOUR_API_KEY";
    public static final String hashKey = "YOUR_APP_ID";

    public static final int pageLimit = 3;

    /**
     * playStoreSource and appConfigKey hold identical text, so a comparison against either one
     * matches the same input.
     */
    public static final String playStoreSource = "PLAY_STORE";
    public static final String appConfigKey = "PLAY_STORE";

    // 정렬
    public static final int sortLimit = 7;
    /**
     * Sort mode values as lowercase strings without separators, such as popularday. sortLimit
     * above is a separate integer and is not computed from them.
     */
    public static final String sortNewest = "newest";
    public static final String sortRandom = "random";
    public static final String sortPopular = "popular";
    public static final String sortPopularDay = "popularday";
    public static final String sortPopularWeek = "popularweek";
    public static final String sortPopularMonth = "popularmonth";

    public static final String googlePlayKey = "googleplay";

    // 파라미터
    public static final String typeQueryParam = "?type=";
    /**
     * Only typeQueryParam just above and sortQueryParam open with '?', and every other fragment
     * here opens with '&'. A query string therefore has to start with one of those two before the
     * others are appended, as in sortQueryParam + sortNewest + countQueryParam followed by a
     * count.
     */
    public static final String countQueryParam = "&count=";
    public static final String sortQueryParam = "?sort=";
    public static final String categoryQueryParam = "&category=";
    public static final String tagQueryParam = "&tag=";
    public static final String keywordQueryParam = "&keyword=";
    public static final String authorQueryParam = "&author=";
    public static final String byAuthorQueryParam = "&byauthor=";
    public static final String colorQueryParam = "&color=";
    public static final String idQueryParam = "&id=";
    public static final String startQueryParam = "&start=";

    /**
     * Key names as lowercase strings. Several values recur elsewhere in this class, for example
     * typeKey and wallpaperTypeKey are both "type", so editing one constant does not change the
     * other.
     */
    public static final String typeKey = "type";
    public static final String nameKey = "name";
    public static final String pass1Key = "pass1";
    public static final String pass2Key = "pass2";
    public static final String countKey = "count";
    public static final String totalCountKey = "totalcount";
    /**
     * Same text as wallpaperIdKey further down.
     */
    public static final String idKey = "id";
    public static final String savedCountKey = "savedcount";
    public static final String usedCountKey = "usedcount";
    public static final String sharedCountKey = "sharedcount";
    public static final String screenshotsKey = "screenshots";
    public static final String categoryIdKey = "categoryid";
    public static final String tagIdKey = "tagid";
    public static final String colorIdKey = "colorid";
    public static final String savedKey = "saved";
    public static final String usedKey = "used";
    public static final String sharedKey = "shared";
    public static final String copyrightKey = "copyright";
    public static final String thumbnailKey = "thumbnail";
    public static final String imageKey = "image";
    public static final String webPageUrlKey = "webpageurl";
    public static final String packageSizeKey = "packagesize";
    public static final String imageFileSizeKey = "imagefilesize";
    public static final String licenseKey = "license";
    public static final String priceKey = "price";
    public static final String imageSizeKey = "imagesize";
    public static final String widthKey = "width";
    public static final String heightKey = "height";
    public static final String languageKey = "language";
    public static final String createDateKey = "createdate";
    public static final String modifyTimestampKey = "modifytimestamp";
    public static final String sourceUpdateDateKey = "sourceupdatedate";
    public static final String locationKey = "location";
    public static final String jobKey = "job";
    public static final String sourceLinkUrlKey = "sourcelinkurl";
    public static final String editorChoiceKey = "editorchoice";
    public static final String recommendKey = "recommend";
    public static final String titleKey = "title";
    public static final String titleKorKey = "titlekor";
    public static final String descriptionKey = "description";
    public static final String descriptionKorKey = "descriptionkor";
    public static final String authorKey = "author";
    public static final String authorEmailKey = "authoremail";
    public static final String rateKey = "rate";

    /**
     * Each pair names a SharedPreferences file and the key read or written in it. Of these pairs,
     * only the lastFullAd, dataServer and server ones are used by methods in this class.
     */
    public static final String eventReviewPrefsName = "pref_event_review";
    public static final String eventReviewKey = "key_event_review";

    public static final String lastFullAdPrefsName = "pref_app_ad_lastfullad";
    public static final String lastFullAdKey = "key_app_ad_lastfullad_prefix";

    public static final String reviewChkPrefsName = "pref_review_chk";
    public static final String reviewChkKey = "key_review_chk";

    public static final String accessPermissionPrefsName = "pref_accesspermission_chk";
    public static final String accessPermissionKey = "key_accesspermission_chk";

    public static final String privacyAgreePrefsName = "pref_privacyagree_chk";
    public static final String privacyAgreeKey = "key_privacyagree_chk";

    public static final String adult14AgreePrefsName = "pref_adult14agree_chk";
    public static final String adult14AgreeKey = "key_adult14agree_chk";

    /**
     * File and key used by setDataServerPrefix and loadDataServerPrefix. setDataServerPrefix
     * writes only a string that passed its checks or an empty one, and loadDataServerPrefix checks
     * it again when reading.
     */
    public static final String dataServerPrefsName = "pref_app_data_server";
    public static final String dataServerPrefixKey = "key_app_data_server_prefix";
    /**
     * Starts empty and is set only by loadDataServerPrefix. It stays empty unless the stored value
     * is at most 100 characters long and contains ".wallhost.example".
     */
    public static String dataServerPrefix = "";

    /**
     * File and key used by setServerPrefix and loadServerUrl. The stored string is the host part
     * that loadServerUrl wraps into serverUrl.
     */
    public static final String serverPrefsName = "pref_app_server";
    public static final String serverPrefixKey = "key_app_server_prefix";

    public static final String sdDeviceKey = "sd_device";
    public static final String hdDeviceKey = "hd_device";
    public static final String fullHdDeviceKey = "fullhd_device";
    public static final String qhdDeviceKey = "qhd_device";

    // files
    public static final String wallpapersDbFile = "wallpapers.sqlite";
    /**
     * Database file names; wallpapersDbFile sits just above this one.
     */
    public static final String countHistoryDbFile = "counthistory.sqlite";
    /**
     * Mutable. loadLastFullAdTime overwrites it with the stored value, or with its own fixed
     * default when nothing is stored or the stored value is empty.
     */
    public static String lastFullAdTime = "2016-01-01";

    /**
     * Computed when the class loads, from the external storage root and without checking the mount
     * state. initStoragePath recomputes it with fallbacks.
     */
    public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Derived once at class load from the initial storagePath. Any later change to storagePath
     * needs this recomputed as well, which initStoragePath does.
     */
    public static String storagePathSlash = storagePath + "/";
    /**
     * Prefixes for each resolution tier. Each ends in an underscore so the rest of a name can
     * follow directly.
     */
    public static final String sdPrefix = "SD_";
    public static final String hdPrefix = "HD_";
    public static final String fhdPrefix = "FHD_";
    public static final String qhdPrefix = "QHD_";
    public static final String fourKPrefix = "4K_";

    /**
     * Name prefixes that also end in an underscore. The cached prefix differs from
     * wallpapersPrefix only by its CACHED_ part.
     */
    public static final String cachedWallpapersPrefix = "WALLHOST_CACHED_WALLPAPERS_";
    public static final String wallpapersPrefix = "WALLHOST_WALLPAPERS_";

    // table
    public static final String wallpaperIdColumn = "wallpaper_id";
    /**
     * Same text as typeKey, so both constants stand for the same key.
     */
    public static final String wallpaperTypeKey = "type";

    /**
     * Thumbnail URL names in snake_case, unlike the run-together URL keys near the end of the
     * class.
     */
    public static final String smallThumbnailUrlKey = "small_thumbnail_url";
    public static final String mediumThumbnailUrlKey = "medium_thumbnail_url";
    public static final String largeThumbnailUrlKey = "large_thumbnail_url";
    public static final String large480ThumbnailUrlKey = "large_480_thumbnail_url";
    public static final String large1080ThumbnailUrlKey = "large_1080_thumbnail_url";
    public static final String crop240ThumbnailUrlKey = "crop240_thumbnail_url";
    public static final String crop360ThumbnailUrlKey = "crop360_thumbnail_url";
    public static final String crop480ThumbnailUrlKey = "crop480_thumbnail_url";

    /**
     * Image column names share the image_ prefix; imageUrl below does not follow it.
     */
    public static final String imageIdColumn = "image_id";
    public static final String imageTypeColumn = "image_type";
    public static final String imageWidthColumn = "image_width";
    public static final String imageHeightColumn = "image_height";
    public static final String imageDownloadColumn = "image_download";
    public static final String imageDetailPreviewColumn = "image_detailpreview";
    public static final String imageUrl = "imageurl";
    /**
     * Both cache sizes are 500 and are independent constants.
     */
    public static final int imageCacheSize = 500;
    public static final int imageCacheSize2 = 500;

    public static final String favoriteWallpaperTable = "favoritewallpaper";
    public static final String countHistoryTable = "counthistory";

    /**
     * categoryNameKey, tagNameKey and nameKey all hold "name".
     */
    public static final String categoryNameKey = "name";
    public static final String tagNameKey = "name";
    /**
     * Tag strings all begin with "tag_". Several, such as tag_savedfilepath, run words together
     * without a separator.
     */
    public static final String tagSearchId = "tag_search_id";
    public static final String tagSearchType = "tag_search_type";
    public static final String tagSearchKeyword = "tag_search_keyword";
    public static final String tagImageWorkType = "tag_imageworktype";
    public static final String tagWidth = "tag_width";
    public static final String tagHeight = "tag_height";
    public static final String tagSolidColor = "tag_solid_color";
    public static final String tagContentsType = "tag_contents_type";
    public static final String tagSavedFilePath = "tag_savedfilepath";
    public static final String tagDetailId = "tag_detail_id";
    public static final String tagDetailType = "tag_detail_type";
    public static final String tagDetailCropBigMode = "tag_detail_cropbigmode";
    public static final String tagName = "tag_name";
    public static final String tagBackViewCount = "tag_backviewcount";

    /**
     * Content type names share the CONTENTTYPE_ prefix followed by a lowercase kind.
     */
    public static final String contentTypeWallpaper = "CONTENTTYPE_wallpaper";
    public static final String contentTypeSolid = "CONTENTTYPE_solid";
    public static final String contentTypeLiveWallpaper = "CONTENTTYPE_live_wallpaper";

    /**
     * Both hold the one-character text "0", not the integer zero.
     */
    public static final String zeroValue = "0";
    public static final String zeroText = "0";

    // 앱설정 pref
    public static final String appConfigPrefsName = "pref_app_config";

    /**
     * Ad switches start at these defaults. loadAdConfig replaces each one with its stored value
     * when that value exists, and saveAdConfig stores them as "1"/"0" or as decimal text. The
     * back-press group holds one flag and two counts.
     */
    public static boolean showAdOnBack = false;
    public static int adOnBackCount = 10;
    public static int adOnBackCountSecond = 30;

    public static boolean adAfterSaved = true;
    public static int adAfterSavedCount = 1;
    public static int adAfterSavedCountSecond = 2;

    /**
     * Native ad settings: one flag plus seven integers. Each is persisted under a key beginning
     * with AD_v1_ADServerShowNativeAD.
     */
    public static boolean nativeAdShown = false;
    public static int nativeAdSize = 1;
    public static int nativeAdGap = 8;
    public static int nativeAdMax = 2;
    public static int nativeAdFirstPos = 2;
    public static int nativeAdFirstSize = 1;
    public static int nativeAdFirstPos2 = 2;
    public static int nativeAdFirstSize2 = 1;

    public static boolean nativeAdActivityAfterSaved = false;
    public static boolean nativeAdActivityAfterSet = false;

    /**
     * Banner switches; only mainBottomBannerAd, bannerAdListView and bannerAdDetailView start
     * enabled.
     */
    public static boolean mainBottomBannerAd = true;
    public static boolean bannerAdMainView = false;
    public static boolean bannerAdListView = true;
    public static boolean bannerAdDetailView = true;
    public static boolean bannerAdFilterView = false;

    /**
     * Six logging switches, all on by default, persisted under LOG_v1_ServerLog1 through
     * LOG_v1_ServerLog6.
     */
    public static boolean serverLog1 = true;
    public static boolean serverLog2 = true;
    public static boolean serverLog3 = true;
    public static boolean serverLog4 = true;
    public static boolean serverLog5 = true;
    public static boolean serverLog6 = true;

    /**
     * Behavior settings persisted under ETC_v1_ keys. The sort settings are integers, not the sort
     * strings declared above.
     */
    public static int launchInitPage = 1;
    public static boolean preloading = false;
    public static boolean preloading2 = false;
    public static int popularDefaultSort = 1;
    public static int popularDefault2Sort = 2;
    public static int modeCropBig = 1;
    public static boolean enableUpLargeBigDevice = true;
    public static int enableDetailPager = 1;
    public static int default1Sort = 4;
    public static int default2Sort = 3;
    public static boolean optDetailPreview2PassLoading = true;

    /**
     * Equal to retryLimit but declared separately.
     */
    public static final int retryLimit2 = 18;
    public static boolean enablePreviewFilterView = true;

    /**
     * Preference file and key for a running count, plus a script path. None of them is used by the
     * methods below.
     */
    public static final String appRunningPrefsName = "pref_app_running";
    public static final String appRunningCountKey = "key_app_running_count";
    public static final String countPhpPath = "count.php";

    /**
     * A mutable array shared by reference, so any holder can replace its entries. saveAdConfig
     * does not persist it.
     */
    public static String[] filterKeywords = new String[]{"demo", "trial", "평가", "트라이얼"};

    /**
     * Runtime flags and counters. saveAdConfig does not write them and loadAdConfig does not read
     * them, so each process start begins from these values.
     */
    public static boolean serverLogConfigApplied = false;
    public static boolean serverEtcConfigApplied = false;
    public static int detailOpenCount = 0;
    public static int saveCount = 0;
    public static boolean mobileAdsInitialized = false;
    public static boolean serverAdConfigApplied = false;

    /**
     * Language suffixes all begin with '?', so each has to start a query string rather than follow
     * another parameter.
     */
    public static final String langEngSuffix = "?lang=eng";
    public static final String langKorSuffix = "?lang=kor";
    public static final String langEsSuffix = "?lang=es";
    public static final String langTrSuffix = "?lang=tr";

    /**
     * Compile-time boolean defaults; no method in this class reads them.
     */
    public static final boolean defaultFlagA = false;
    public static final boolean defaultFlagB = true;
    public static final boolean defaultFlagC = true;
    public static final boolean defaultFlagD = false;
    public static final boolean defaultFlagE = false;
    public static final boolean defaultFlagH = false;
    public static final boolean defaultFlagK = true;
    public static final boolean defaultFlagL = true;

    public static final String getCategoryListPath = "getcategorylist.php";
    public static final String getColorListPath = "getcolorlist.php";
    public static final String getTagListPath = "gettaglist.php";
    public static final String getListPath = "getlist.php";
    public static final String getDetailPath = "getdetail.php";

    public static final String pexelsSource = "pexels";

    /**
     * URL key names run words together with no separator, unlike the snake_case thumbnail names
     * above.
     */
    public static final String crop180Url = "crop180url";
    public static final String crop240Url = "crop240url";
    public static final String crop360Url = "crop360url";
    public static final String crop480Url = "crop480url";
    public static final String smallUrl = "smallurl";
    public static final String mediumUrl = "mediumurl";
    public static final String largeUrl = "largeurl";
    public static final String large480Url = "large480url";
    public static final String large1080Url = "large1080url";

    public static final String detail480CropUrl = "detail480cropurl";
    public static final String detail720CropUrl = "detail720cropurl";
    public static final String detail1080CropUrl = "detail1080cropurl";
    public static final String detail1280CropUrl = "detail1280cropurl";
    public static final String image960Url = "image960url";
    public static final String image1280Url = "image1280url";
    public static final String image1920Url = "image1920url";
    public static final String image2560Url = "image2560url";
    public static final String image3840Url = "image3840url";
    public static final String detail960Url = "detail960url";
    public static final String detail1280Url = "detail1280url";
    public static final String detail1920Url = "detail1920url";
    public static final String detail2560Url = "detail2560url";
    public static final String detail3840Url = "detail3840url";
    public static final String image960CropUrl = "image960cropurl";
    public static final String image1280CropUrl = "image1280cropurl";
    public static final String image1920CropUrl = "image1920cropurl";
    public static final String image2560CropUrl = "image2560cropurl";
    public static final String image3840CropUrl = "image3840cropurl";
    public static final String detail960CropUrl = "detail960cropurl";
    /**
     * Holds the same text as detail1280CropUrl above, so the two are interchangeable as keys.
     */
    public static final String eventDetail1280CropUrl = "detail1280cropurl";
    public static final String detail1920CropUrl = "detail1920cropurl";
    public static final String detail2560CropUrl = "detail2560cropurl";
    public static final String detail3840CropUrl = "detail3840cropurl";

    /**
     * License names as lowercase strings.
     */
    public static final String ccLicense = "cc";
    public static final String ccSaLicense = "cc-sa";
    public static final String publicLicense = "public";
    public static final String cc0License = "cc0";

    /**
     * Same text as idKey.
     */
    public static final String wallpaperIdKey = "id";
    public static final String packageNameKey = "packagename";
    public static final String youtubeLinkKey = "youtubelink";
    public static final String iconLinkKey = "iconlink";
    public static final String linkKey = "link";

    /**
     * Checks a data server host string and stores it. A string over 100 characters, or one without
     * ".wallhost.example", is replaced by an empty string. That empty string is still stored, so a
     * rejected value clears any earlier one. For example, "devdata0.wallhost.example" (25
     * characters) is stored as given, while "other.example.org" stores "". dataServerPrefix is not
     * touched here, so loadDataServerPrefix has to run to pick up the new value.
     */
    public static void setDataServerPrefix(Context context, String str) {
        if (str.length() > 100) {
            str = "";
        }
        if (!str.contains(".wallhost.example")) {
            str = "";
        }

        // Mode 0 is the private mode. commit finishes the write before returning; its success flag
        // is ignored here.
        SharedPreferences.Editor editor = context.getSharedPreferences(dataServerPrefsName, 0).edit();
        editor.putString(dataServerPrefixKey, str);
        editor.commit();
    }

    /**
     * Applies the same two checks as setDataServerPrefix but stores into the server preference
     * file. serverUrl changes only after loadServerUrl runs.
     */
    public static void setServerPrefix(Context context, String str) {
        if (str.length() > 100) {
            str = "";
        }
        if (!str.contains(".wallhost.example")) {
            str = "";
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(serverPrefsName, 0).edit();
        editor.putString(serverPrefixKey, str);
        editor.commit();
    }

    /**
     * Reads the stored data server string into dataServerPrefix and applies the same checks again,
     * so the field only ever gets an empty string or a value that passes them. A missing, empty,
     * over-long or off-domain value leaves dataServerPrefix as "".
     */
    public static void loadDataServerPrefix(Context context) {
        String string = context.getSharedPreferences(dataServerPrefsName, 0).getString(dataServerPrefixKey, "");
        // The empty case needs no special value, because "" fails the domain check below anyway.
        if (string == null || string.length() == 0) {
            string = "";
        }
        if (string.length() > 100) {
            string = "";
        }
        if (!string.contains(".wallhost.example")) {
            string = "";
        }
        dataServerPrefix = string;
    }

    public static void loadServerUrl(Context context) {
        String string = context.getSharedPreferences(serverPrefsName, 0).getString(serverPrefixKey, "");
        // A missing or empty stored value goes straight to devApiHost.
        if (string == null || string.length() == 0) {
            string = devApiHost;
        }
        if (string.length() > 100) {
            string = devApiHost;
        }
        // Any host without the domain suffix is rejected; for example, a stored "example.org"
        // becomes devApiHost.
        if (!string.contains(".wallhost.example")) {
            string = devApiHost;
        }
        serverUrl = "http://" + string + "/api/wallpapers/";
    }

    /**
     * Persists every ad, log and ETC switch, then reloads them, so the stored and in-memory values
     * match afterwards. Each field maps to one key, and the same key strings appear in
     * loadAdConfig. A key renamed in only one of the two methods would make that setting fall back
     * to its in-memory value on load.
     */
    public static void saveAdConfig(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(appConfigPrefsName, 0).edit();

        // Booleans are stored as "1" or "0" text and integers as decimal text via
        // Integer.toString, because loadAdConfig reads every entry with getString.
        editor.putString("AD_v1_ADServerShowADOnBack", showAdOnBack ? "1" : "0");
        editor.putString("AD_v1_ADServerShowADOnBackCond", Integer.toString(adOnBackCount));
        editor.putString("AD_v1_ADServerShowADOnBackCond2", Integer.toString(adOnBackCountSecond));

        editor.putString("AD_v1_ADServerShowADAfterSaved", adAfterSaved ? "1" : "0");
        editor.putString("AD_v1_ADServerShowADAfterSavedCond", Integer.toString(adAfterSavedCount));
        editor.putString("AD_v1_ADServerShowADAfterSavedCond2", Integer.toString(adAfterSavedCountSecond));

        editor.putString("AD_v1_ADServerShowNativeAD", nativeAdShown ? "1" : "0");
        editor.putString("AD_v1_ADServerShowNativeADSize", Integer.toString(nativeAdSize));
        editor.putString("AD_v1_ADServerShowNativeADGap", Integer.toString(nativeAdGap));
        editor.putString("AD_v1_ADServerShowNativeADMax", Integer.toString(nativeAdMax));
        editor.putString("AD_v1_ADServerShowNativeADFirstPos", Integer.toString(nativeAdFirstPos));
        editor.putString("AD_v1_ADServerShowNativeADFirstSize", Integer.toString(nativeAdFirstSize));
        editor.putString("AD_v1_ADServerShowNativeADFirstPos2", Integer.toString(nativeAdFirstPos2));
        editor.putString("AD_v1_ADServerShowNativeADFirstSize2", Integer.toString(nativeAdFirstSize2));

        editor.putString("AD_v1_ADServerShowMainBottomBannerAD", mainBottomBannerAd ? "1" : "0");

        editor.putString("AD_v1_ADServerShowNativeADActivityAfterSaved", nativeAdActivityAfterSaved ? "1" : "0");
        editor.putString("AD_v1_ADServerShowNativeADActivityAfterSet", nativeAdActivityAfterSet ? "1" : "0");

        editor.putString("AD_v1_ADServerShowBannerADMainView", bannerAdMainView ? "1" : "0");
        editor.putString("AD_v1_ADServerShowBannerADListView", bannerAdListView ? "1" : "0");
        editor.putString("AD_v1_ADServerShowBannerADDetailView", bannerAdDetailView ? "1" : "0");
        editor.putString("AD_v1_ADServerShowBannerADFilterView", bannerAdFilterView ? "1" : "0");
        // Log and ETC switches share the preference file with the ad switches and are told apart
        // by their LOG_v1_ and ETC_v1_ key prefixes.
        editor.putString("LOG_v1_ServerLog1", serverLog1 ? "1" : "0");
        editor.putString("LOG_v1_ServerLog2", serverLog2 ? "1" : "0");
        editor.putString("LOG_v1_ServerLog3", serverLog3 ? "1" : "0");
        editor.putString("LOG_v1_ServerLog4", serverLog4 ? "1" : "0");
        editor.putString("LOG_v1_ServerLog5", serverLog5 ? "1" : "0");
        editor.putString("LOG_v1_ServerLog6", serverLog6 ? "1" : "0");
        editor.putString("ETC_v1_LaunchInitPage", Integer.toString(launchInitPage));
        editor.putString("ETC_v1_Preloading", preloading ? "1" : "0");
        editor.putString("ETC_v1_Preloading2", preloading2 ? "1" : "0");
        editor.putString("ETC_v1_PopularDefaultSort", Integer.toString(popularDefaultSort));
        editor.putString("ETC_v1_PopularDefault2Sort", Integer.toString(popularDefault2Sort));
        editor.putString("ETC_v1_ModeCropBig", Integer.toString(modeCropBig));

        editor.putString("ETC_v1_EnableUpLargeBigDevice", enableUpLargeBigDevice ? "1" : "0");
        editor.putString("ETC_v1_EnableDetailPager", Integer.toString(enableDetailPager));
        editor.putString("ETC_v1_Default1Sort", Integer.toString(default1Sort));
        editor.putString("ETC_v1_Default2Sort", Integer.toString(default2Sort));
        editor.putString("ETC_v1_OptDetailPreview2PassLoading", optDetailPreview2PassLoading ? "1" : "0");
        editor.putString("ETC_v1_enablePreviewFilterView", enablePreviewFilterView ? "1" : "0");
        // commit finishes before returning, so the reload below reads the values just written.
        editor.commit();

        // Reading back after the write leaves each field equal to what was stored. For example,
        // adOnBackCount 10 is written as "10" and parsed back to 10.
        loadAdConfig(context);
    }

    /**
     * Chooses the root directory for saved files. It uses the external storage root when that is
     * mounted, otherwise the app's external cache directory, or the internal cache directory if
     * that one is null. Run it before code reads storagePath or storagePathSlash, since their
     * class-load values skip these checks.
     */
    public static void initStoragePath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else {
            // getExternalCacheDir returns null when external storage is unavailable, so the
            // internal cache is the last choice.
            if (context.getExternalCacheDir() != null) {
                storagePath = context.getExternalCacheDir().getAbsolutePath();
            }
            else {
                storagePath = context.getCacheDir().getAbsolutePath();
            }
            // The toast appears only on the fallback paths and uses the application context.
            DeviceUtils.showCenterShortToast(context.getApplicationContext(), context.getString(R.string.needSDcard));
        }
        // Recomputed on every path, so storagePathSlash always equals the chosen storagePath plus
        // '/'.
        storagePathSlash = storagePath + "/";
    }

    /**
     * Restores lastFullAdTime from preferences, using a fixed default when nothing is stored, and
     * logs the value it read.
     */
    public static void loadLastFullAdTime(Context context) {
        String value = context.getSharedPreferences(AppConfig.lastFullAdPrefsName, 0).getString(AppConfig.lastFullAdKey, "2016-01-01 00:00");

        // Covers a stored empty string, which getString returns as is instead of the default.
        if (value == null || value.length() == 0)
            value = "2016-01-01 00:00";

        DeviceUtils.logDebug("wallhost", "lastfulladValue : " + value);
        AppConfig.lastFullAdTime = value;
    }

    /**
     * Loads every ad, log and ETC switch from the app config file. Each field's current value is
     * passed as the default, so a missing key leaves that field unchanged. On a first run with
     * nothing stored, every field keeps its declared default.
     */
    public static void loadAdConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.appConfigPrefsName, 0);

        // A boolean is true only when the stored text is exactly "1"; "0", "true" or any other
        // text gives false.
        AppConfig.showAdOnBack = prefs.getString("AD_v1_ADServerShowADOnBack", AppConfig.showAdOnBack ? "1" : "0").equals("1");
        // Integers are parsed with Integer.parseInt, so a stored "12" gives 12. Text that is not a
        // decimal integer throws NumberFormatException out of this method, and the fields after it
        // stay at their previous values.
        AppConfig.adOnBackCount = Integer.parseInt(prefs.getString("AD_v1_ADServerShowADOnBackCond", Integer.toString(AppConfig.adOnBackCount)));
        AppConfig.adOnBackCountSecond = Integer.parseInt(prefs.getString("AD_v1_ADServerShowADOnBackCond2", Integer.toString(AppConfig.adOnBackCountSecond)));
        AppConfig.adAfterSaved = prefs.getString("AD_v1_ADServerShowADAfterSaved", AppConfig.adAfterSaved ? "1" : "0").equals("1");
        AppConfig.adAfterSavedCount = Integer.parseInt(prefs.getString("AD_v1_ADServerShowADAfterSavedCond", Integer.toString(AppConfig.adAfterSavedCount)));
        AppConfig.adAfterSavedCountSecond = Integer.parseInt(prefs.getString("AD_v1_ADServerShowADAfterSavedCond2", Integer.toString(AppConfig.adAfterSavedCountSecond)));
        AppConfig.nativeAdShown = prefs.getString("AD_v1_ADServerShowNativeAD", AppConfig.nativeAdShown ? "1" : "0").equals("1");
        AppConfig.nativeAdSize = Integer.parseInt(prefs.getString("AD_v1_ADServerShowNativeADSize", Integer.toString(AppConfig.nativeAdSize)));
        AppConfig.nativeAdGap = Integer.parseInt(prefs.getString("AD_v1_ADServerShowNativeADGap", Integer.toString(AppConfig.nativeAdGap)));
        AppConfig.nativeAdMax = Integer.parseInt(prefs.getString("AD_v1_ADServerShowNativeADMax", Integer.toString(AppConfig.nativeAdMax)));
        AppConfig.nativeAdFirstPos = Integer.parseInt(prefs.getString("AD_v1_ADServerShowNativeADFirstPos", Integer.toString(AppConfig.nativeAdFirstPos)));
        AppConfig.nativeAdFirstSize = Integer.parseInt(prefs.getString("AD_v1_ADServerShowNativeADFirstSize", Integer.toString(AppConfig.nativeAdFirstSize)));
        AppConfig.nativeAdFirstPos2 = Integer.parseInt(prefs.getString("AD_v1_ADServerShowNativeADFirstPos2", Integer.toString(AppConfig.nativeAdFirstPos2)));
        AppConfig.nativeAdFirstSize2 = Integer.parseInt(prefs.getString("AD_v1_ADServerShowNativeADFirstSize2", Integer.toString(AppConfig.nativeAdFirstSize2)));

        // Same "1" rule as the flags above.
        AppConfig.mainBottomBannerAd = prefs.getString("AD_v1_ADServerShowMainBottomBannerAD", AppConfig.mainBottomBannerAd ? "1" : "0").equals("1");

        AppConfig.nativeAdActivityAfterSaved = prefs.getString("AD_v1_ADServerShowNativeADActivityAfterSaved", AppConfig.nativeAdActivityAfterSaved ? "1" : "0").equals("1");
        AppConfig.nativeAdActivityAfterSet = prefs.getString("AD_v1_ADServerShowNativeADActivityAfterSet", AppConfig.nativeAdActivityAfterSet ? "1" : "0").equals("1");

        AppConfig.bannerAdMainView = prefs.getString("AD_v1_ADServerShowBannerADMainView", AppConfig.bannerAdMainView ? "1" : "0").equals("1");
        AppConfig.bannerAdListView = prefs.getString("AD_v1_ADServerShowBannerADListView", AppConfig.bannerAdListView ? "1" : "0").equals("1");
        AppConfig.bannerAdDetailView = prefs.getString("AD_v1_ADServerShowBannerADDetailView", AppConfig.bannerAdDetailView ? "1" : "0").equals("1");
        AppConfig.bannerAdFilterView = prefs.getString("AD_v1_ADServerShowBannerADFilterView", AppConfig.bannerAdFilterView ? "1" : "0").equals("1");

        // Log switches follow the same "1" rule; a stored "0" turns the matching log off.
        AppConfig.serverLog1 = prefs.getString("LOG_v1_ServerLog1", AppConfig.serverLog1 ? "1" : "0").equals("1");
        AppConfig.serverLog2 = prefs.getString("LOG_v1_ServerLog2", AppConfig.serverLog2 ? "1" : "0").equals("1");
        AppConfig.serverLog3 = prefs.getString("LOG_v1_ServerLog3", AppConfig.serverLog3 ? "1" : "0").equals("1");
        AppConfig.serverLog4 = prefs.getString("LOG_v1_ServerLog4", AppConfig.serverLog4 ? "1" : "0").equals("1");
        AppConfig.serverLog5 = prefs.getString("LOG_v1_ServerLog5", AppConfig.serverLog5 ? "1" : "0").equals("1");
        AppConfig.serverLog6 = prefs.getString("LOG_v1_ServerLog6", AppConfig.serverLog6 ? "1" : "0").equals("1");
        // ETC integers follow the same parse rule; for example, a stored "2" sets launchInitPage
        // to 2.
        AppConfig.launchInitPage = Integer.parseInt(prefs.getString("ETC_v1_LaunchInitPage", Integer.toString(AppConfig.launchInitPage)));
        AppConfig.preloading = prefs.getString("ETC_v1_Preloading", AppConfig.preloading ? "1" : "0").equals("1");
        AppConfig.preloading2 = prefs.getString("ETC_v1_Preloading2", AppConfig.preloading2 ? "1" : "0").equals("1");
        AppConfig.popularDefaultSort = Integer.parseInt(prefs.getString("ETC_v1_PopularDefaultSort", Integer.toString(AppConfig.popularDefaultSort)));
        AppConfig.popularDefault2Sort = Integer.parseInt(prefs.getString("ETC_v1_PopularDefault2Sort", Integer.toString(AppConfig.popularDefault2Sort)));
        AppConfig.modeCropBig = Integer.parseInt(prefs.getString("ETC_v1_ModeCropBig", Integer.toString(AppConfig.modeCropBig)));

        AppConfig.enableUpLargeBigDevice = prefs.getString("ETC_v1_EnableUpLargeBigDevice", AppConfig.enableUpLargeBigDevice ? "1" : "0").equals("1");
        AppConfig.enableDetailPager = Integer.parseInt(prefs.getString("ETC_v1_EnableDetailPager", Integer.toString(AppConfig.enableDetailPager)));
        AppConfig.default1Sort = Integer.parseInt(prefs.getString("ETC_v1_Default1Sort", Integer.toString(AppConfig.default1Sort)));
        AppConfig.default2Sort = Integer.parseInt(prefs.getString("ETC_v1_Default2Sort", Integer.toString(AppConfig.default2Sort)));
        AppConfig.optDetailPreview2PassLoading = prefs.getString("ETC_v1_OptDetailPreview2PassLoading", AppConfig.optDetailPreview2PassLoading ? "1" : "0").equals("1");
        AppConfig.enablePreviewFilterView = prefs.getString("ETC_v1_enablePreviewFilterView", AppConfig.enablePreviewFilterView ? "1" : "0").equals("1");
    }
}
