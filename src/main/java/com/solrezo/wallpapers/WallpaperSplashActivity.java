/*
 * Runs the startup screen: users whose device reports the Korean country or Korean language are
 * asked for age consent and then privacy consent in dialogs, and everyone else goes straight on.
 * Once consent is settled, launchMain loads cached settings, starts background fetches of the
 * remote config, the server list, the data-server list and a device report, and opens the main
 * screen without waiting for them. proceedAndCountRun then raises the stored launch count, starts
 * ad initialization on its own thread and closes this screen. Server lists and config arrive as
 * encrypted text, are decoded with the application's key, and are parsed from JSON arrays into the
 * nested entry classes. Their results land in static AppConfig fields and SharedPreferences. For
 * server choice, each server marked OK is timed with a test request, the quickest is kept, and a
 * second pass runs when the best time exceeds 350 ms.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.hi.wallpaper.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;
import com.utils.AdManager;
import com.utils.AppUtil;
import crypto.codec.ResponseDecoder;

public class WallpaperSplashActivity extends AppCompatActivity {
    private String pendingText, pendingKey, pendingUrl;
    /**
     * Set in setupToolbar during onCreate; every loader reads the decode key through it, so none
     * of them may run before onCreate has finished.
     */
    private WallpaperApplication wallpaperApp;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Stays false until the first onStart of this activity instance and is never reset, so the
     * consent check runs at most once per instance.
     */
    private boolean consentAsked;
    /**
     * Each start method drops its previous reference and stores a freshly started thread; the old
     * thread is neither stopped nor joined, so calling a start method twice runs two requests side
     * by side.
     */
    private Thread logThread, serverThread, fastServerThread, fastDataServerThread, configThread, adsThread;

    /**
     * Caches the application object for later key lookups, makes the toolbar the action bar so the
     * title is set, then hides it so the splash layout shows without a title bar.
     */
    private void setupToolbar() {
        wallpaperApp = (WallpaperApplication) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // API levels below 21 get a separate splash layout; both layouts must contain
        // R.id.toolbar, because setupToolbar looks it up right after and would fail on a null
        // view.
        if(21 > android.os.Build.VERSION.SDK_INT)
            setContentView(R.layout.activity_splashold);
        else
            setContentView(R.layout.activity_splashnew);
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        // Only a hint to the VM that a collection would be welcome; it has no effect on the
        // lifecycle call that follows.
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true when no dialog is needed, either because the device is outside the Korean
     * country and language check or because consent is already stored. Otherwise it shows the age
     * dialog and returns false, and the flow continues only from the Yes button, which saves
     * consent, runs the privacy check itself and calls proceedAndCountRun if that check also
     * passes.
     */
    private boolean checkAdultConsent() {
        boolean shown = false;
        if(DeviceUtils.isKoreaCountry(getApplicationContext()) || DeviceUtils.isKoreanLanguage(getApplicationContext())) {
            if(!AdManager.hasAdultConsent(getApplicationContext())) {
                // Kept in a final local so the anonymous listeners below can hand the activity to
                // AdManager and to the follow-up dialog builder.
                final Activity activity = this;
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.adult14agree_title));
                builder.setMessage(getString(R.string.adult14agree_msg));
                builder.setPositiveButton(getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissed before the privacy check, so the privacy dialog that
                                // may follow never stacks on top of this one.
                                dialog.dismiss();
                                AdManager.saveAdultConsent(activity);
                                // When the privacy dialog is shown instead, its Agree button makes
                                // the proceedAndCountRun call, so the launch runs exactly once on
                                // either branch.
                                if(checkPrivacyConsent())
                                    proceedAndCountRun();
                            }
                        });
                // Refusing does not close the screen at once: a second dialog shows the refusal
                // message, and both its Close button and a cancel finish the activity without
                // saving anything, so the question returns on the next launch.
                builder.setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                                builder.setMessage(activity.getString(R.string.adult14deny_msg));
                                builder.setPositiveButton(activity.getString(R.string.dialog_close),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        finish();
                                    }
                                });
                                builder.show();
                            }
                        });
                // A back press or outside tap on the age dialog counts as refusal and ends the
                // activity.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }
                });
                builder.show();
                shown = true;
            }
        }
        return !shown;
    }

    /**
     * Same region rule as checkAdultConsent: returns true when no dialog is needed, otherwise
     * shows a dialog whose body is a WebView with the privacy text and returns false, leaving the
     * Agree button to save consent and call proceedAndCountRun.
     */
    private boolean checkPrivacyConsent() {
        boolean shown = false;
        if(DeviceUtils.isKoreaCountry(getApplicationContext()) || DeviceUtils.isKoreanLanguage(getApplicationContext())) {
            if(!AdManager.hasPrivacyConsent(getApplicationContext())) {
                // A blocking spinner covers the page load; the WebView client below hides it when
                // a page finishes or fails and shows it again whenever a new page starts.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading...", true);
                final Activity activity = this;

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.privacyagree_title));

                final WebView webView = new WebView(this);
                WebSettings ws = webView.getSettings();
                // LOAD_NO_CACHE makes every opening fetch the privacy text afresh instead of
                // showing a stored copy.
                ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.setWebChromeClient(new WebChromeClient() {
                    // Progress updates are ignored; only the client callbacks below drive the
                    // spinner.
                    public void onProgressChanged(WebView view, int progress) {
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        // The null check is defensive, since the final local is always assigned;
                        // the isShowing check avoids dismissing a dialog that is already gone.
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // onPageStarted can fire again for redirects or followed links; the
                        // spinner is brought back through runOnUiThread so the dialog is only
                        // touched on the main thread.
                        if(! progressDialog.isShowing())
                            new Thread(new Runnable() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.show();
                                        }
                                    });
                                }
                            }).start();
                    }
                    // On a load error a toast shows the WebView's description, the view's content
                    // is replaced with a short failure text and the spinner closes, while the
                    // Agree button stays usable.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        DeviceUtils.showCenterShortToast(getApplicationContext(), "Err : "+description);
                        // Replacing the content also stops the error page from showing in the
                        // dialog body.
                        webView.loadData("Loading Failed!", "text/html", null);
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                });
                // Shows interim text until the page requested next starts rendering.
                webView.loadData("Loading...", "text/html", null);
                // The page is fetched over plain http; the text loaded just above is replaced once
                // this load begins.
                webView.loadUrl("http://www.wpstudio.example/docs/privacy/wallpapersqhd.php");
                builder.setView(webView);

                // Agree is the only way onward from this dialog; consent is saved before
                // proceedAndCountRun so the next launch skips the dialog.
                builder.setPositiveButton(getString(R.string.dialog_agree),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // savePrivacyConsent gets the activity as its context while the
                                // check above reads through the application context.
                                AdManager.savePrivacyConsent(activity);
                                proceedAndCountRun();
                            }
                        });
                // Disagree and cancel both end the activity without saving, so the dialog appears
                // again on the next launch.
                builder.setNegativeButton(getString(R.string.dialog_disagree),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                progressDialog.show();
                builder.show();
                shown = true;
            }
        }
        return !shown;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The consents are asked once; coming back to the screen keeps the dialog that is open.
        if(consentAsked)
            return;
        consentAsked = true;
        // The && short-circuits, so the privacy dialog is only considered after the age check
        // passes and at most one dialog is raised here; when both return true nothing is asked and
        // the app goes straight on.
        if(checkAdultConsent() && checkPrivacyConsent())
            proceedAndCountRun();
    }

    /**
     * Runs once consent is settled: opens the main screen, stores the launch count plus one,
     * starts ad initialization and closes the splash. launchMain reads the count before it is
     * raised, so on the first run it sees the old value, for example 0, and takes its first-launch
     * branch.
     */
    void proceedAndCountRun() {
        launchMain();

        // AdManager.getLaunchCount supplies the current count; the stored value after this call is
        // that count plus one, e.g. 4 becomes 5.
        int appCount = AdManager.getLaunchCount(getApplicationContext());
        appCount++;

        prefs = getSharedPreferences("pref_app_running" , Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putInt("key_app_running_count", appCount);
        // commit writes synchronously, so the new count is on disk before finish runs.
        prefsEditor.commit();

        initAds();
        // finish runs right after the ads thread starts; that thread keeps going because it only
        // uses the application context.
        finish();
    }

    private void showInitError() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.splash_datainit_error_msg));
        builder.setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Loads the cached ad, server and data-server settings first so the main screen has values
     * even if every network fetch fails, prepares the favorite index and storage path, then starts
     * the refresh thread and opens the main screen without waiting for it.
     */
    void launchMain() {
        DeviceUtils.logDebug("wpstudio", "launchMain");
        // These three loads must come before the refresh thread starts, or a late cache load could
        // overwrite values the thread has just fetched.
        AppConfig.loadAdConfig(getApplicationContext());
        AppConfig.loadServerUrl(getApplicationContext());
        AppConfig.loadDataServerPrefix(getApplicationContext());
        DeviceUtils.logDebug("wpstudio", "loaded cached opt");

        // A failed index setup is only logged; startup continues either way.
        if (AppUtil.ensureFavoriteIndex(getApplicationContext())) {
            // 성공
            DeviceUtils.logDebug("wpstudio", "createIndexFavoriteDB-ok");
        } else {
            // 실패
            DeviceUtils.logDebug("wpstudio", "createIndexFavoriteDB-err");
        }
        // Called after the index step and before the main screen opens, so the path is in place
        // for whatever the main screen does first.
        AppConfig.initStoragePath(getApplicationContext());

        // The outer thread only starts the others; each start method spawns its own thread, so the
        // config, server-list, data-server and report requests run in parallel. The API server
        // timing is not started here but by loadServerList once the list arrives.
        new Thread(new Runnable() {
            public void run() {
                DeviceUtils.logDebug("wpstudio", "check config");

                startConfigLoad();
                startServerLoad();
                startFastDataServerLoad();

                startLogReport();
            }
        }).start();

        int appCount = AdManager.getLaunchCount(getApplicationContext());
        // A count below 2 means a first run: with 0 stored, the main screen opens on page 0
        // whatever the server config says.
        if(2 > appCount) {
            // 첫 실행
            DeviceUtils.logDebug("wpstudio", "first launch");
            // The first-launch branch ignores launchInitPage entirely.
            WallpaperMainActivity.launch("start", this, 0);
        } else {
            DeviceUtils.logDebug("wpstudio", "init page : "+AppConfig.launchInitPage);

            // Maps launchInitPage 1, 2 and 3 to pages 0, 1 and 2; any other value, such as 0 or 7,
            // falls back to page 0. The value is the cached one unless the config thread has
            // already finished, because nothing waits for it.
            int page = 0;
            if(AppConfig.launchInitPage == 1) page = 0;
            else if(AppConfig.launchInitPage == 2) page = 1;
            else if(AppConfig.launchInitPage == 3) page = 2;

            WallpaperMainActivity.launch("start", this, page);
        }
    }

    /**
     * Starts a thread that sends the device report only when a network is available; the returned
     * 0 does not reflect the outcome of the request.
     */
    public int startLogReport() {
        if(logThread != null) {
            logThread = null;
        }

        logThread = new Thread(new Runnable() {
            public void run() {
                // Network state is checked inside the thread, at the moment the request would
                // start.
                if(DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                    //연결된 상태
                    sendLogRequest("https://dev.wpstudio.example/api/wallpapers/log.php");
                }
            }
        });
        logThread.start();

        return 0;
    }

    /**
     * Fetches and applies the remote config on a new thread; with no network it is skipped
     * silently and the cached values loaded in launchMain stay in force. Always returns 0.
     */
    public int startConfigLoad() {
        if(configThread != null) {
            configThread = null;
        }

        configThread = new Thread(new Runnable() {
            public void run() {
                if(DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                    //연결된 상태
                    loadConfig("http://dev.wpstudio.example/api/wallpapers/getconfig.php");
                }
            }
        });
        configThread.start();

        return 0;
    }

    /**
     * Starts the data-server timing on a new thread when a network is available; always returns 0.
     */
    public int startFastDataServerLoad() {
        if(fastDataServerThread != null) {
            fastDataServerThread = null;
        }

        fastDataServerThread = new Thread(new Runnable() {
            public void run() {
                if(DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                    //연결된 상태
                    loadFastDataServer("https://dev.wpstudio.example/api/wallpapers/getfastdataserver.php");
                }
            }
        });
        fastDataServerThread.start();

        return 0;
    }

    /**
     * Called from loadServerList once a new server prefix is stored, so the API server timing runs
     * only after a successful list fetch. Always returns 0.
     */
    public int startFastServerLoad() {
        if(fastServerThread != null) {
            fastServerThread = null;
        }

        fastServerThread = new Thread(new Runnable() {
            public void run() {
                if(DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                    //연결된 상태
                    loadFastServer("https://dev.wpstudio.example/api/wallpapers/getfastserver.php");
                }
            }
        });
        fastServerThread.start();

        return 0;
    }

    /**
     * Starts the server-list fetch on a new thread when online; the fetch result stays inside the
     * thread and the method always returns 0.
     */
    public int startServerLoad() {
        if(serverThread != null) {
            serverThread = null;
        }

        serverThread = new Thread(new Runnable() {
            public void run() {
                if(DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                    //연결된 상태
                    loadServerList("https://dev.wpstudio.example/api/wallpapers/getserver.php");
                }
            }
        });
        serverThread.start();

        return 0;
    }

    /**
     * Initializes MobileAds on a background thread when online and then sets
     * AppConfig.mobileAdsInitialized, so other screens can test that flag before showing ads; when
     * offline the flag is left as it was.
     */
    public int initAds() {
        if(adsThread != null)
            adsThread = null;

        adsThread = new Thread(new Runnable() {
            public void run() {
                if(DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                    //비동기식으로 광고이니셜라이징
                    DeviceUtils.logDebug("wpstudio", "init ads - pass1");
                    MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX"); //광고 설정
                    // Set only after initialize returns, so a true flag always follows a completed
                    // call.
                    AppConfig.mobileAdsInitialized = true;
                    DeviceUtils.logDebug("wpstudio", "init ads - pass2");
                }
            }
        });
        adsThread.start();

        return 0;
    }

    /**
     * Returns -1 on any failure and 1 on success. HttpUtil.get reports trouble through its
     * returned text, so the reply is checked for the exact string error and for any text
     * containing network_error before it is decoded with the application key and handed to
     * chooseFastDataServer.
     */
    public int loadFastDataServer(String url) {
        // ver=1 is sent as the only query parameter, so the url passed in must not already carry a
        // query string.
        String rsp = HttpUtil.get(url+"?ver=1");
        if(rsp.equals("error")) {
            //TODO 파일체크 실패
            return -1;
        }
        if(rsp.contains("network_error")) {
            //TODO API망 연결 실패
            return -1;
        }

        String cipher = "";
        try {
            // Any decode failure, including a wrong key or damaged text, ends the load with -1 and
            // nothing is stored.
            cipher = ResponseDecoder.decode(rsp, wallpaperApp.getCryptKey());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        try {
            // retry true allows one more timing pass and comTime -1 means the first winner is
            // always stored. The -1 that chooseFastDataServer returns for bad JSON is not checked,
            // so this method still returns 1 once decoding succeeded.
            chooseFastDataServer(cipher, true, -1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }

    /**
     * Same text checks and decode as loadFastDataServer, but the list goes to chooseFastServer,
     * which times the API servers and stores the plain server prefix.
     */
    public int loadFastServer(String url) {
        String rsp = HttpUtil.get(url+"?ver=1");
        if(rsp.equals("error")) {
            //TODO 파일체크 실패
            return -1;
        }
        if(rsp.contains("network_error")) {
            //TODO API망 연결 실패
            return -1;
        }

        String cipher = "";
        try {
            cipher = ResponseDecoder.decode(rsp, wallpaperApp.getCryptKey());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        try {
            // As in loadFastDataServer, the result code of the choice is not passed on; 1 here
            // only means the list was fetched and decoded.
            chooseFastServer(cipher, true, -1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }

    /**
     * Unlike the other loaders, this request uses HttpURLConnection directly and stores the body
     * as the server prefix without decoding it; 5 s connect and read timeouts bound the wait.
     * Returns 0 on success and -1 for a non-200 status, an unreadable body or any exception.
     */
    public int loadServerList(String url) {
        String apiUrl = url+"?ver=1";

        try {
            URL urlBuilder = new URL(apiUrl);
            HttpURLConnection con = (HttpURLConnection) urlBuilder.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            // setUseCaches(false) keeps a cached reply from standing in for the current list.
            con.setUseCaches(false);
            int responseCode = con.getResponseCode();

            // Only status 200 is accepted; redirects that HttpURLConnection does not follow on its
            // own and every error status count as failure.
            if(responseCode == 200) {
                InputStream inputStream = con.getInputStream();
                // readStream returns null only if reading throws, so an empty 200 body passes this
                // check and is stored as an empty prefix.
                String cipher = readStream(inputStream);
                if (cipher == null) {
                    //TODO 파일체크 실패
                    con.disconnect();
                    return -1;
                }

                // Saving and then reloading makes AppConfig's server URL use the new prefix at
                // once; the timing started next may then replace it with a quicker host.
                AppConfig.setServerPrefix(getApplicationContext(), cipher);
                AppConfig.loadServerUrl(getApplicationContext());
                startFastServerLoad();
            } else {
                //TODO 파일체크 실패
                con.disconnect();
                return -1;
            }

            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -1;
        } catch (ConnectException e) {
            e.printStackTrace();
            return -1;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Sends the device profile as query parameters on a GET with 3 s connect and read timeouts.
     * The reply body is read but only checked for null, so 0 means the server answered 200 and -1
     * means any failure.
     */
    public int sendLogRequest(String url) {
        String apiUrl = url+"?ver=2";
        //접속테스트는 3초

        try {
            // device info appended to the log request
            String gles = DeviceUtils.supportsOpenGlEs2(getApplicationContext()) ? "1" : "0";
            // maxMemory is in bytes; dividing by 1048576 gives whole MiB, e.g. 268435456 bytes
            // becomes 256. The int cast truncates, so 200.9 MiB reports as 200.
            String heap = Integer.toString((int) (Runtime.getRuntime().maxMemory() / 1048576L));
            Point size = DeviceUtils.getRealDisplaySize(getApplicationContext());
            // Width and height joined with x, e.g. 1080 and 2340 give 1080x2340.
            String res = Integer.toString(size.x) + "x" + Integer.toString(size.y);
            String osApi = Integer.toString(Build.VERSION.SDK_INT);
            String osVer = Build.VERSION.RELEASE;
            // Maker and model are upper-cased before encoding, so the report is case-uniform; when
            // urlEncode returns null the raw upper-cased value is sent instead.
            String maker = Build.MANUFACTURER.toUpperCase();
            String model = Build.MODEL.toUpperCase();
            // a known display name replaces the raw build name when one exists
            String makerName = DeviceUtils.urlEncode(maker);
            if (makerName == null)
                makerName = maker;
            String modelName = DeviceUtils.urlEncode(model);
            if (modelName == null)
                modelName = model;
            // With gles 1, heap 256, res 1080x2340 and osapi 29, the query reads
            // ver=2&appver=2.92&gles=1&heap=256&res=1080x2340&osapi=29 followed by osver, maker
            // and model.
            apiUrl = apiUrl + "&appver=2.92&gles=" + gles + "&heap=" + heap + "&res=" + res + "&osapi=" + osApi + "&osver=" + osVer
                    + "&maker=" + makerName + "&model=" + modelName;

            URL urlBuilder = new URL(apiUrl);
            HttpURLConnection con = (HttpURLConnection) urlBuilder.openConnection();
            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            con.setUseCaches(false);
            int responseCode = con.getResponseCode();

            if(responseCode == 200) {
                InputStream inputStream = con.getInputStream();
                String cipher = readStream(inputStream);
                // The connection is closed before the null check, so both outcomes of a 200 reply
                // release it.
                con.disconnect();
                if (cipher == null) {
                    //TODO 파일체크 실패
                    return -1;
                }
            } else {
                //TODO 파일체크 실패
                con.disconnect();
                return -1;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return -1;
        } catch (ConnectException e) {
            e.printStackTrace();
            return -1;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Picks the API server with the quickest test reply and stores its url as the server prefix.
     * cipher is the decoded JSON array of server objects. retry allows one more full pass, and
     * comTime is the best time of the earlier pass, or -1 on the first call. Returns -1 on a JSON
     * error or when the network drops mid-scan, else 0, also when no server answered.
     */
    public int chooseFastServer(String cipher, boolean retry, long comTime) {
        List<FastServerEntry> fastList = new ArrayList<FastServerEntry>();
        fastList.clear();

        try {
            JSONArray jArray = new JSONArray(cipher);

            for(int i=0; i< jArray.length(); i++){
                JSONObject obj = jArray.getJSONObject(i);
                FastServerEntry entry = new FastServerEntry();
                // Null or absent keys become empty strings, so the later equals and length calls
                // on these fields never meet null.
                entry.setId((obj.isNull("id"))? "" : obj.getString("id"));
                entry.setName((obj.isNull("name"))? "" : obj.getString("name"));
                entry.setUrl((obj.isNull("url"))? "" : obj.getString("url"));
                entry.setStatus((obj.isNull("status"))? "" : obj.getString("status"));
                entry.setArea((obj.isNull("area"))? "" : obj.getString("area"));
                entry.setArea3((obj.isNull("area3"))? "" : obj.getString("area3"));
                fastList.add(entry);
            }

            // An empty fastUrl and a fastTime of -1 together mean no server has passed yet.
            String fastUrl = "";
            long fastTime = -1;
            for(int i=0; i<fastList.size(); i++) {
                FastServerEntry entry = fastList.get(i);

                // Only entries whose status is exactly OK are timed. A lost network aborts the
                // whole scan with -1 instead of failing every remaining server one by one.
                if(entry.getStatus().equals("OK")) {
                    if(!DeviceUtils.isNetworkAvailable(getApplicationContext()))
                        return -1;
                } else continue;

                String apiUrl = "http://"+entry.getUrl()+"/api/wallpapers/testconnect.php?ver=1";
                try {
                    // Timing starts before the connection opens, so the duration covers connect,
                    // response and body read.
                    long startTime = System.currentTimeMillis();

                    URL urlBuilder = new URL(apiUrl);
                    HttpURLConnection con = (HttpURLConnection) urlBuilder.openConnection();
                    // 2 s timeouts cap how long one dead server can delay the scan; a timeout
                    // lands in the IOException catch and that server is skipped.
                    con.setConnectTimeout(2000);
                    con.setReadTimeout(2000);
                    con.setUseCaches(false);
                    int responseCode = con.getResponseCode();

                    String result;
                    if(responseCode == 200) { // 정상연결
                        InputStream inputStream = con.getInputStream();
                        result = readStream(inputStream);
                        if (result == null) {
                            //TODO 파일체크 실패
                            con.disconnect();
                            continue;
                        }
                    } else {
                        //TODO 파일체크 실패
                        con.disconnect();
                        continue;
                    }

                    // A 200 reply counts only when its whole body is exactly OK; any other text,
                    // even with a trailing newline, skips the server with no time recorded.
                    if (!result.equals("OK")) {
                        //TODO 파일체크 실패
                        con.disconnect();
                    } else {
                        long finishTime = System.currentTimeMillis();
                        long duration = (finishTime - startTime);

                        // Keeps the smallest duration, with -1 meaning no winner yet. Times of
                        // 420, 180 and 250 ms leave fastTime 180 and the second server's url; on a
                        // tie the earlier server stays.
                        if(-1 == fastTime || fastTime > duration) {
                            fastTime = duration;
                            fastUrl = entry.getUrl();
                        }

                        con.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    continue;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    continue;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }

            // An empty fastUrl means no server passed, and then nothing is stored, retried or
            // logged.
            if(fastUrl.length() != 0) {
                DeviceUtils.logDebug("wpstudio", "Choice FastServer : "+fastUrl+", time : "+fastTime);
                // On the first pass comTime is -1, so the winner is always saved; on the retry it
                // is saved only if strictly faster. A first pass of 420 ms is saved, a retry of
                // 300 ms replaces it, a retry of 500 ms keeps the first.
                if(-1 == comTime || fastTime < comTime) {
                    SharedPreferences prefs = getSharedPreferences("pref_app_server", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("key_app_server_prefix", fastUrl);
                    prefsEditor.commit();

                    // Reloading makes the stored prefix take effect in AppConfig without waiting
                    // for the next launch.
                    AppConfig.loadServerUrl(getApplicationContext());
                }

                // A best time over 350 ms starts one more pass with retry false, so recursion goes
                // at most two deep and the first result becomes comTime. The timing report is sent
                // only from the pass that does not retry, and only when serverLog1 is on.
                if(fastTime > 350 && retry) {
                    DeviceUtils.logInfo("wpstudio", "checkFastServer retry");
                    chooseFastServer(cipher, false, fastTime);
                } else {
                    if (AppConfig.serverLog1) {
                        String networkState = "MOBILE";
                        if (DeviceUtils.isWifiConnected(getApplicationContext()))
                            networkState = "WIFI";

                        // The time is sent as whole milliseconds, e.g. 180 for 180 ms, and the
                        // network type is WIFI or MOBILE.
                        String apiUrl = "https://dev.wpstudio.example/api/wallpapers/logfastserverapi.php?url=" + fastUrl + "&time=" + String.valueOf((int)fastTime) + "&wifi=" + networkState + "&ver=1";
                        HttpUtil.get(apiUrl);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            DeviceUtils.logInfo("wpstudio", "JSONException");
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Same timing scheme as chooseFastServer, but for data servers: an entry is timed only when
     * its status is OK and its randurl is non-empty, the probe uses the data path, and the
     * winner's randurl rather than its url is stored under the data-server preference. The report
     * depends on serverLog2.
     */
    public int chooseFastDataServer(String cipher, boolean retry, long comTime) {
        List<FastDataServerEntry> list = new ArrayList<FastDataServerEntry>();
        list.clear();

        try {
            JSONArray jArray = new JSONArray(cipher);

            for(int i=0; i< jArray.length(); i++){
                JSONObject obj = jArray.getJSONObject(i);
                FastDataServerEntry entry = new FastDataServerEntry();
                entry.setId((obj.isNull("id"))? "" : obj.getString("id"));
                entry.setName((obj.isNull("name"))? "" : obj.getString("name"));
                entry.setUrl((obj.isNull("url"))? "" : obj.getString("url"));
                entry.setStatus((obj.isNull("status"))? "" : obj.getString("status"));
                entry.setArea((obj.isNull("area"))? "" : obj.getString("area"));
                entry.setArea3((obj.isNull("area3"))? "" : obj.getString("area3"));
                // randurl is the value that becomes the stored data-server prefix when this entry
                // wins.
                entry.setRandUrl((obj.isNull("randurl"))? "" : obj.getString("randurl"));
                list.add(entry);
            }

            String fastUrl = "";
            String randm = "";
            long fastTime = -1;
            for(int i=0; i<list.size(); i++) {
                FastDataServerEntry entry = list.get(i);

                // Requiring a non-empty randurl means randm is non-empty exactly when a winner
                // exists, which the check after the loop relies on.
                if(entry.getStatus().equals("OK") && entry.getRandUrl().length() != 0) {
                    if(!DeviceUtils.isNetworkAvailable(getApplicationContext()))
                        return -1;
                } else continue;

                // The probe path differs from the API server's, so the same host can pass one
                // check and fail the other.
                String apiUrl = "http://"+entry.getUrl()+"/data/wallpapers/testconnect.php?ver=1";

                try {
                    long startTime = System.currentTimeMillis();

                    URL urlBuilder = new URL(apiUrl);
                    HttpURLConnection con = (HttpURLConnection) urlBuilder.openConnection();
                    // Same 2 s limits as the API server probe; a timeout skips the entry.
                    con.setConnectTimeout(2000);
                    con.setReadTimeout(2000);
                    con.setUseCaches(false);
                    int responseCode = con.getResponseCode();

                    String result;
                    if(responseCode == 200) { // 정상연결
                        InputStream inputStream = con.getInputStream();
                        result = readStream(inputStream);
                        if (result == null) {
                            //TODO 파일체크 실패
                            con.disconnect();
                            continue;
                        }
                    } else {
                        //TODO 파일체크 실패
                        con.disconnect();
                        continue;
                    }

                    if (!result.equals("OK")) {
                        //TODO 파일체크 실패
                        con.disconnect();
                    } else {
                        long finishTime = System.currentTimeMillis();
                        long duration = (finishTime - startTime);

                        if(-1 == fastTime || fastTime > duration) {
                            fastTime = duration;
                            fastUrl = entry.getUrl();
                            // url and randurl are taken from the same entry, so the logged host
                            // matches the stored prefix.
                            randm = entry.getRandUrl();
                        }
                        con.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    continue;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    continue;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }

            // Because of the filter above, a non-empty randm is the winner check; fastUrl and
            // fastTime are set together with it.
            if(randm.length() != 0) {
                DeviceUtils.logDebug("wpstudio", "Choice FastServer(data) : "+fastUrl+", time : "+fastTime+", rand : "+randm);
                // Same rule as for API servers: always saved on the first pass, replaced on the
                // retry only by a strictly faster time.
                if(-1 == comTime || fastTime < comTime) {
                    SharedPreferences prefs = getSharedPreferences("pref_app_data_server", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // The randurl value, not the host, is what AppConfig.loadDataServerPrefix
                    // reads back just after.
                    prefsEditor.putString("key_app_data_server_prefix", randm);
                    prefsEditor.commit();

                    AppConfig.loadDataServerPrefix(getApplicationContext());
                }

                // One retry at most, with the first pass's time as the bar to beat.
                if(fastTime > 350 && retry) {
                    DeviceUtils.logInfo("wpstudio", "checkFastServer(data) retry");
                    chooseFastDataServer(cipher, false, fastTime);
                } else {
                    if (AppConfig.serverLog2) {
                        String networkState = "MOBILE";
                        if (DeviceUtils.isWifiConnected(getApplicationContext()))
                            networkState = "WIFI";

                        // randm is sent as the url parameter, so the report names the stored
                        // prefix rather than the probed host.
                        String apiUrl = "https://dev.wpstudio.example/api/wallpapers/logfastserverdata.php?url=" + randm + "&time=" + String.valueOf((int)fastTime) + "&wifi=" + networkState + "&ver=1";
                        HttpUtil.get(apiUrl);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            DeviceUtils.logInfo("wpstudio", "JSONException");
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Parses the decoded config array in two passes: first every object becomes a
     * ServerConfigEntry with its type, ver and value object parsed by type, then each AD, LOG or
     * ETC entry whose ver is 1 overwrites the matching static AppConfig fields. Other types and
     * versions stay in the list but change nothing. Returns 0 on success and -1 on any exception.
     */
    public int applyConfig(String cipher, boolean retry) {
        List<ServerConfigEntry> list = new ArrayList<ServerConfigEntry>();
        list.clear();

        try {
            JSONArray jArray = new JSONArray(cipher);

            for(int i=0; i< jArray.length(); i++){
                JSONObject obj = jArray.getJSONObject(i);
                ServerConfigEntry entry = new ServerConfigEntry();
                entry.setType((obj.isNull("type"))? "" : obj.getString("type"));
                entry.setVersion((obj.isNull("ver"))? "" : obj.getString("ver"));
                DeviceUtils.logInfo("wpstudio", "get server config - type : "+entry.getType()+", ver : "+entry.getVersion());

                // Only these three type strings get their value parsed, and the comparison is
                // case-sensitive, so ad or Ad is treated as an unknown type.
                if (entry.getType().equals("AD")) {
                    if(!obj.isNull("value"))
                        entry.parseAdConfig(obj.getJSONObject("value"));
                } else if (entry.getType().equals("LOG")) {
                    if(!obj.isNull("value"))
                        entry.parseLogConfig(obj.getJSONObject("value"));
                } else if (entry.getType().equals("ETC")) {
                    if(!obj.isNull("value"))
                        entry.parseEtcConfig(obj.getJSONObject("value"));
                }
                // Every entry is kept, so the second pass also walks entries of unknown type,
                // which match no branch there.
                list.add(entry);
            }

            for(int i=0; i<list.size(); i++) {
                ServerConfigEntry entry = list.get(i);

                if(entry.getType().equals("AD")) {
                    // parseInt throws for an empty or non-numeric ver; the outer catch then ends
                    // the pass with -1 and skips saveAdConfig, while fields already set from
                    // earlier entries stay changed in memory.
                    int ver = Integer.parseInt(entry.getVersion());
                    if(ver == 1) {
                        AppConfig.serverAdConfigApplied = true;
                        // Flags are true only for the exact string 1. Counts and sizes go through
                        // parseInt, so an option that was null or absent in the JSON became an
                        // empty string and makes the whole pass fail.
                        AppConfig.showAdOnBack = (entry.adConfig.getOption1().equals("1"));
                        AppConfig.adOnBackCount = Integer.parseInt(entry.adConfig.getOption2());
                        AppConfig.adOnBackCountSecond = Integer.parseInt(entry.adConfig.getOption3());
                        AppConfig.adAfterSaved = (entry.adConfig.getOption4().equals("1"));
                        AppConfig.adAfterSavedCount = Integer.parseInt(entry.adConfig.getOption5());
                        AppConfig.adAfterSavedCountSecond = Integer.parseInt(entry.adConfig.getOption6());
                        AppConfig.nativeAdShown = (entry.adConfig.getOption7().equals("1"));
                        AppConfig.nativeAdSize = Integer.parseInt(entry.adConfig.getOption7_1());
                        AppConfig.nativeAdGap = Integer.parseInt(entry.adConfig.getOption7_2());
                        AppConfig.nativeAdMax = Integer.parseInt(entry.adConfig.getOption7_3());
                        AppConfig.nativeAdFirstPos = Integer.parseInt(entry.adConfig.getOption7_4());
                        AppConfig.nativeAdFirstSize = Integer.parseInt(entry.adConfig.getOption7_5());
                        AppConfig.nativeAdFirstPos2 = Integer.parseInt(entry.adConfig.getOption7_6());
                        AppConfig.nativeAdFirstSize2 = Integer.parseInt(entry.adConfig.getOption7_7());
                        AppConfig.mainBottomBannerAd = (entry.adConfig.getOption8().equals("1"));
                        AppConfig.nativeAdActivityAfterSaved = (entry.adConfig.getOption9().equals("1"));
                        AppConfig.nativeAdActivityAfterSet = (entry.adConfig.getOption10().equals("1"));
                        AppConfig.bannerAdMainView = entry.adConfig.getOption11().equals("1");
                        AppConfig.bannerAdListView = entry.adConfig.getOption12().equals("1");
                        AppConfig.bannerAdDetailView = entry.adConfig.getOption13().equals("1");
                        AppConfig.bannerAdFilterView = entry.adConfig.getOption14().equals("1");
                        // Only the first four ad options are logged; the rest are set silently.
                        DeviceUtils.logDebug("wpstudio", "set config - ad - opt1 : " + AppConfig.showAdOnBack + ", opt2 : " + AppConfig.adOnBackCount + ", opt3 : " + AppConfig.adOnBackCountSecond + ", opt4 : " + AppConfig.adAfterSaved);
                    }
                } else if (entry.getType().equals("LOG")) {
                    // Same version rule as AD: only ver 1 is applied, and a non-numeric ver ends
                    // the pass.
                    int ver = Integer.parseInt(entry.getVersion());
                    if(ver == 1) {
                        AppConfig.serverLogConfigApplied = true;
                        // serverLog1 and serverLog2 gate the timing reports sent by
                        // chooseFastServer and chooseFastDataServer.
                        AppConfig.serverLog1 = entry.logConfig.getOption1().equals("1");
                        AppConfig.serverLog2 = entry.logConfig.getOption2().equals("1");
                        AppConfig.serverLog3 = entry.logConfig.getOption3().equals("1");
                        AppConfig.serverLog4 = entry.logConfig.getOption4().equals("1");
                        AppConfig.serverLog5 = entry.logConfig.getOption5().equals("1");
                        AppConfig.serverLog6 = entry.logConfig.getOption6().equals("1");
                        DeviceUtils.logDebug("wpstudio", "set config - log - opt1 : " + AppConfig.serverLog1);
                    }
                } else if (entry.getType().equals("ETC")) {
                    // Same version rule as AD and LOG.
                    int ver = Integer.parseInt(entry.getVersion());
                    if(ver == 1) {
                        AppConfig.serverEtcConfigApplied = true;
                        // launchInitPage is what launchMain maps to a start page on later runs: 1,
                        // 2 and 3 become pages 0, 1 and 2.
                        AppConfig.launchInitPage = Integer.parseInt(entry.etcConfig.getOption1());
                        AppConfig.preloading = entry.etcConfig.getOption2().equals("1");
                        AppConfig.preloading2 = entry.etcConfig.getOption3().equals("1");
                        AppConfig.popularDefaultSort = Integer.parseInt(entry.etcConfig.getOption4());
                        AppConfig.popularDefault2Sort = Integer.parseInt(entry.etcConfig.getOption4b());
                        AppConfig.modeCropBig = Integer.parseInt(entry.etcConfig.getOption5());
                        AppConfig.enableUpLargeBigDevice = entry.etcConfig.getOption6().equals("1");
                        AppConfig.enableDetailPager = Integer.parseInt(entry.etcConfig.getOption7());
                        AppConfig.default1Sort = Integer.parseInt(entry.etcConfig.getOption8());
                        AppConfig.default2Sort = Integer.parseInt(entry.etcConfig.getOption9());
                        AppConfig.optDetailPreview2PassLoading = entry.etcConfig.getOption10().equals("1");
                        AppConfig.enablePreviewFilterView = entry.etcConfig.getOption11().equals("1");
                        DeviceUtils.logDebug("wpstudio", "set config - etc - opt1 : " + AppConfig.launchInitPage);
                    }
                }
            }

            // Runs only when both passes finished without an exception, so a failed parse leaves
            // the stored copy untouched.
            AppConfig.saveAdConfig(getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
            DeviceUtils.logInfo("wpstudio", "JSONException");
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Same fetch, text checks and decode as loadFastServer, then hands the JSON to applyConfig.
     * Returns 1 once decoding succeeded, whatever applyConfig returns, and -1 on a fetch or decode
     * failure.
     */
    public int loadConfig(String url) {
        String rsp = HttpUtil.get(url+"?ver=1");
        if(rsp.equals("error")) {
            //TODO 파일체크 실패
            return -1;
        }
        if(rsp.contains("network_error")) {
            //TODO API망 연결 실패
            return -1;
        }

        String cipher = "";
        try {
            cipher = ResponseDecoder.decode(rsp, wallpaperApp.getCryptKey());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        try {
            applyConfig(cipher, true);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }

    /**
     * Reads the whole stream in 4096-byte chunks and returns the text. A null stream gives an
     * empty string; null is returned only when a read throws.
     */
    private String readStream(InputStream in) {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        if(in != null) {
            try {
                // read returns -1 at end of stream; a return of 0 would only append nothing and
                // loop again.
                for (int n; (n = in.read(b)) != -1; ) {
                    // Each chunk is turned into text with the platform default charset.
                    out.append(new String(b, 0, n));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return out.toString();
    }

    /**
     * One element of the config array: its type and ver strings plus the three option holders. All
     * holders start as fresh objects with null options, and a parse method replaces only the
     * holder that matches the type, so an AD entry's logConfig and etcConfig keep null options.
     */
    class ServerConfigEntry {
        private String type;
        private String subValue;
        private String version;

        public AdConfig adConfig = new AdConfig();
        public LogConfig logConfig = new LogConfig();
        public EtcConfig etcConfig = new EtcConfig();

        public void setType(String type) {
            this.type = type;
        }

        public void setSubValue(String subValue) {
            this.subValue = subValue;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Reads opt1 to opt6 into a new LogConfig, turning null or absent keys into empty strings.
         * The holder is swapped only after every read succeeded, so a JSONException leaves the
         * previous holder in place and is only logged.
         */
        public void parseLogConfig(JSONObject obj) {
            try {
                String opt1 = (obj.isNull("opt1"))? "" : obj.getString("opt1");
                String opt2 = (obj.isNull("opt2"))? "" : obj.getString("opt2");
                String opt3 = (obj.isNull("opt3"))? "" : obj.getString("opt3");
                String opt4 = (obj.isNull("opt4"))? "" : obj.getString("opt4");
                String opt5 = (obj.isNull("opt5"))? "" : obj.getString("opt5");
                String opt6 = (obj.isNull("opt6"))? "" : obj.getString("opt6");

                LogConfig config = new LogConfig();
                config.option1 = opt1;
                config.option2 = opt2;
                config.option3 = opt3;
                config.option4 = opt4;
                config.option5 = opt5;
                config.option6 = opt6;

                // Replacing the whole object keeps the holder either fully old or fully new, never
                // half filled.
                this.logConfig = config;
            } catch (JSONException e) {
                e.printStackTrace();
                DeviceUtils.logInfo("wpstudio", "JSONException");
            }
        }

        /**
         * Same pattern as parseLogConfig for twelve options; the JSON key opt4_2 fills option4b.
         */
        public void parseEtcConfig(JSONObject obj) {
            try {
                String opt1 = (obj.isNull("opt1"))? "" : obj.getString("opt1");
                String opt2 = (obj.isNull("opt2"))? "" : obj.getString("opt2");
                String opt3 = (obj.isNull("opt3"))? "" : obj.getString("opt3");
                String opt4 = (obj.isNull("opt4"))? "" : obj.getString("opt4");
                String opt4b = (obj.isNull("opt4_2"))? "" : obj.getString("opt4_2");
                String opt5 = (obj.isNull("opt5"))? "" : obj.getString("opt5");
                String opt6 = (obj.isNull("opt6"))? "" : obj.getString("opt6");
                String opt7 = (obj.isNull("opt7"))? "" : obj.getString("opt7");
                String opt8 = (obj.isNull("opt8"))? "" : obj.getString("opt8");
                String opt9 = (obj.isNull("opt9"))? "" : obj.getString("opt9");
                String opt10 = (obj.isNull("opt10"))? "" : obj.getString("opt10");
                String opt11 = (obj.isNull("opt11"))? "" : obj.getString("opt11");

                EtcConfig config = new EtcConfig();
                config.option1 = opt1;
                config.option2 = opt2;
                config.option3 = opt3;
                config.option4 = opt4;
                config.option4b = opt4b;
                config.option5 = opt5;
                config.option6 = opt6;
                config.option7 = opt7;
                config.option8 = opt8;
                config.option9 = opt9;
                config.option10 = opt10;
                config.option11 = opt11;

                this.etcConfig = config;
            } catch (JSONException e) {
                e.printStackTrace();
                DeviceUtils.logInfo("wpstudio", "JSONException");
            }
        }

        /**
         * Same pattern for twenty-one options; the keys opt7_1 to opt7_7 fill the option7_ fields
         * of the same suffix.
         */
        public void parseAdConfig(JSONObject obj) {
            try {
                String opt1 = (obj.isNull("opt1"))? "" : obj.getString("opt1");
                String opt2 = (obj.isNull("opt2"))? "" : obj.getString("opt2");
                String opt3 = (obj.isNull("opt3"))? "" : obj.getString("opt3");
                String opt4 = (obj.isNull("opt4"))? "" : obj.getString("opt4");
                String opt5 = (obj.isNull("opt5"))? "" : obj.getString("opt5");
                String opt6 = (obj.isNull("opt6"))? "" : obj.getString("opt6");
                String opt7 = (obj.isNull("opt7"))? "" : obj.getString("opt7");

                String opt7_1 = (obj.isNull("opt7_1"))? "" : obj.getString("opt7_1");
                String opt7_2 = (obj.isNull("opt7_2"))? "" : obj.getString("opt7_2");
                String opt7_3 = (obj.isNull("opt7_3"))? "" : obj.getString("opt7_3");
                String opt7_4 = (obj.isNull("opt7_4"))? "" : obj.getString("opt7_4");
                String opt7_5 = (obj.isNull("opt7_5"))? "" : obj.getString("opt7_5");
                String opt7_6 = (obj.isNull("opt7_6"))? "" : obj.getString("opt7_6");
                String opt7_7 = (obj.isNull("opt7_7"))? "" : obj.getString("opt7_7");

                String opt8 = (obj.isNull("opt8"))? "" : obj.getString("opt8");
                String opt9 = (obj.isNull("opt9"))? "" : obj.getString("opt9");
                String opt10 = (obj.isNull("opt10"))? "" : obj.getString("opt10");
                String opt11 = (obj.isNull("opt11"))? "" : obj.getString("opt11");
                String opt12 = (obj.isNull("opt12"))? "" : obj.getString("opt12");
                String opt13 = (obj.isNull("opt13"))? "" : obj.getString("opt13");
                String opt14 = (obj.isNull("opt14"))? "" : obj.getString("opt14");

                AdConfig config = new AdConfig();
                config.option1 = opt1;
                config.option2 = opt2;
                config.option3 = opt3;
                config.option4 = opt4;
                config.option5 = opt5;
                config.option6 = opt6;
                config.option7 = opt7;

                config.option7_1 = opt7_1;
                config.option7_2 = opt7_2;
                config.option7_3 = opt7_3;
                config.option7_4 = opt7_4;
                config.option7_5 = opt7_5;
                config.option7_6 = opt7_6;
                config.option7_7 = opt7_7;

                config.option8 = opt8;
                config.option9 = opt9;
                config.option10 = opt10;

                config.option11 = opt11;
                config.option12 = opt12;
                config.option13 = opt13;
                config.option14 = opt14;

                this.adConfig = config;
            } catch (JSONException e) {
                e.printStackTrace();
                DeviceUtils.logInfo("wpstudio", "JSONException");
            }
        }

        public String getType() {
            return type;
        }

        public String getSubValue() {
            return subValue;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Plain string holder. applyConfig reads option1, option4, option7 and option8 to option14
         * as flags equal to 1, and parses option2, option3, option5, option6 and option7_1 to
         * option7_7 as integers.
         */
        class AdConfig {
            String option1;
            String option2;
            String option3;
            String option4;
            String option5;
            String option6;
            String option7;
            String option7_1;
            String option7_2;
            String option7_3;
            String option7_4;
            String option7_5;
            String option7_6;
            String option7_7;
            String option8;
            String option9;
            String option10;
            String option11;
            String option12;
            String option13;
            String option14;

            public String getOption1() {
                return option1;
            }

            public String getOption2() {
                return option2;
            }

            public String getOption3() {
                return option3;
            }

            public String getOption4() {
                return option4;
            }

            public String getOption5() {
                return option5;
            }

            public String getOption6() {
                return option6;
            }

            public String getOption7() {
                return option7;
            }

            public String getOption7_1() {
                return option7_1;
            }

            public String getOption7_2() {
                return option7_2;
            }

            public String getOption7_3() {
                return option7_3;
            }

            public String getOption7_4() {
                return option7_4;
            }

            public String getOption7_5() {
                return option7_5;
            }

            public String getOption7_6() {
                return option7_6;
            }

            public String getOption7_7() {
                return option7_7;
            }

            public String getOption8() {
                return option8;
            }

            public String getOption9() {
                return option9;
            }

            public String getOption10() { return option10; }

            public String getOption11() { return option11; }

            public String getOption12() { return option12; }

            public String getOption13() { return option13; }

            public String getOption14() { return option14; }
        }

        /**
         * applyConfig reads all six options as flags equal to 1.
         */
        class LogConfig {
            String option1;
            String option2;
            String option3;
            String option4;
            String option5;
            String option6;

            public String getOption1() {
                return option1;
            }

            public String getOption2() {
                return option2;
            }

            public String getOption3() {
                return option3;
            }

            public String getOption4() {
                return option4;
            }

            public String getOption5() {
                return option5;
            }

            public String getOption6() {
                return option6;
            }
        }

        /**
         * applyConfig parses option1, option4, option4b, option5, option7, option8 and option9 as
         * integers and reads option2, option3, option6, option10 and option11 as flags equal to 1.
         */
        class EtcConfig {
            String option1;
            String option2;
            String option3;
            String option4;
            String option4b;
            String option5;
            String option6;
            String option7;
            String option8;
            String option9;
            String option10;
            String option11;

            public String getOption1() {
                return option1;
            }

            public String getOption2() {
                return option2;
            }

            public String getOption3() {
                return option3;
            }

            public String getOption4() {
                return option4;
            }

            public String getOption4b() {
                return option4b;
            }

            public String getOption5() {
                return option5;
            }

            public String getOption6() {
                return option6;
            }

            public String getOption7() {
                return option7;
            }

            public String getOption8() {
                return option8;
            }

            public String getOption9() {
                return option9;
            }

            public String getOption10() {
                return option10;
            }

            public String getOption11() {
                return option11;
            }
        }
    }

    /**
     * One data-server row from the JSON list. chooseFastDataServer sets all seven fields, each an
     * empty string when its key was null or absent, and reads only url, status and randUrl during
     * selection.
     */
    class FastDataServerEntry {
        private String id;
        private String name;
        private String url;
        private String status;
        private String area;
        private String area3;
        private String randUrl;

        public void setArea(String area) {
            this.area = area;
        }

        public void setArea3(String area3) {
            this.area3 = area3;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRandUrl(String randUrl) {
            this.randUrl = randUrl;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getArea() {
            return area;
        }

        public String getArea3() {
            return area3;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRandUrl() {
            return randUrl;
        }

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One API-server row; like FastDataServerEntry without randUrl, and chooseFastServer reads
     * only url and status.
     */
    class FastServerEntry {
        private String id;
        private String name;
        private String url;
        private String status;
        private String area;
        private String area3;

        public void setArea(String area) {
            this.area = area;
        }

        public void setArea3(String area3) {
            this.area3 = area3;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        // Getters
        public String getArea() {
            return area;
        }

        public String getArea3() {
            return area3;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }
}
