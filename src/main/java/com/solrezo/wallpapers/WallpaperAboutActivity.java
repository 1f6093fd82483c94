/*
 * Builds the About screen at runtime. onCreate creates AboutPage elements for the app version,
 * cache clearing, the privacy page and sharing, adds email and Play Store entries, and inserts the
 * built view into the aboutpage layout. Each click handler is set on its element before the page
 * is created, and the back button finishes the activity.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.tool.DeviceUtils;

import com.hi.wallpaper.R;
import com.thefinestartist.finestwebview.FinestWebView;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class WallpaperAboutActivity extends Activity {

    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // backButton is found first, but its listener is attached only at the end of onCreate.
        backButton = (Button) findViewById(R.id.back);

        // Privacy
        Element privacy_button
                = new Element();
        privacy_button.setTitle(getString(R.string.menu_privacy));
        privacy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the privacy page in FinestWebView with toolbar scroll flags cleared and
                // the refresh, find, share, copy-link, open-with, swipe-refresh and icon menus all
                // turned off, so the page can only be read.
                new FinestWebView.Builder
                        (WallpaperAboutActivity.this.getBaseContext())
                        .toolbarScrollFlags(0)
                        .titleDefault(getString(R.string.menu_privacy))
                        .showMenuRefresh(false)
                        .showMenuFind(false)
                        .showMenuShareVia(false)
                        .showMenuCopyLink(false)
                        .showMenuOpenWith(false)
                        .showSwipeRefreshLayout(false)
                        .showIconMenu(false)
                        .show("http://www.studio.example/docs/privacy/wallpapersqhd.php");
            }
        });

        // Version 텍스트 변경
        String version = "";
        // If the package lookup fails, the exception is swallowed and version stays empty, so the
        // entry reads "Version : " with nothing after it.
        try {
            PackageInfo pInfo
                    = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        Element version_button
                = new Element();
        version_button.setTitle("Version : " + version);

        // Clear Caches
        Element clearcache_button
                = new Element();
        clearcache_button.setTitle(getString(R.string.menu_clearcache));
        clearcache_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes true to DeviceUtils.clearCaches, where WallpaperApplication.exitApp
                // passes false; the toast is shown right after the call returns.
                DeviceUtils.clearCaches(getApplicationContext(), true);
                DeviceUtils.showCenterShortToast(getApplicationContext(),getString(R.string.clearcache));
            }
        });

        Element sharefriends_button
                = new Element();
        sharefriends_button.setTitle(getString(R.string.menu_share));
        sharefriends_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The share text has three lines: the sharemsg string, the app name and a short
                // link. Any exception while building the intent or starting the chooser is caught
                // and dropped, so a failed share leaves the screen unchanged.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    String sharemsg = WallpaperAboutActivity.this.getString(R.string.menu_sharemsg) + "\n";
                    sharemsg = sharemsg + WallpaperAboutActivity.this.getBaseContext().getString(R.string.app_name) + "\n";
                    sharemsg = sharemsg + "http://short.example/wallpapers";

                    intent.putExtra(android.content.Intent.EXTRA_TEXT, sharemsg);
                    startActivity(Intent.createChooser(intent, getString(R.string.menu_sharevia)));
                } catch (Exception e) {
                }

            }
        });

        // Items appear in the order they are added: version, clear cache, privacy, email, Play
        // Store, share. isRTL(false) keeps the page laid out left to right.
        View aboutpage = new AboutPage
                (this)
                .isRTL(false)
                .setImage(R.drawable.icon_256)
                .setDescription(getBaseContext().getString(R.string.app_name))
                .addItem(version_button)
                .addItem(clearcache_button)
                .addItem(privacy_button)
                .addEmail("admin@studio.example")
                .addPlayStore("com.solrezo.wallpapers")
                .addItem(sharefriends_button)
                .create();

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.aboutpage); // Initiating the layout
        // The generated page becomes a child of the aboutpage container, and the light gray
        // background is set on that container rather than on the page.
        mainLayout.addView(aboutpage);
        mainLayout.setBackgroundColor(Color.rgb(238, 238, 238));

        // Switches on the clicked view's id, and only the back id leads to finish; the listener is
        // attached to backButton alone.
        View.OnClickListener customButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;
                }
            }
        };

        backButton.setOnClickListener(customButtonListener);

    }

}
