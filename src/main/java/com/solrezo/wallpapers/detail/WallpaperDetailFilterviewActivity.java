/*
 * Shows one wallpaper with the Brannan filter and, on apply, writes the filtered bitmap as a JPEG
 * for the chosen action. onCreate starts a background thread that takes the cached QHD file, or
 * downloads it on a miss. The thread decodes and filters the file, then posts back to the UI
 * thread to show the picture or a loading error. apply does nothing until that bitmap exists.
 * finish reports result to the caller on every exit.
 */
package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.config.AppConfig;
import app.data.WallpaperItem2;
import app.tool.DeviceUtils;
import app.tool.HttpUtil;

import com.hi.wallpaper.R;
import com.solrezo.wallpapers.WallpaperApplication;
import com.solrezo.wallpapers.cache.ResultHandler;
import com.utils.FileSizeUtil;
import com.utils.WallpaperListParser;

import crypto.codec.ResponseDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The filter view of one wallpaper: its file with the filter of the page's preview goes to the
 * action the page chose (tag_detail_type 1 save, 2 set as wallpaper, 3 set as), and the page
 * hears "success" or "fail".
 */
public class WallpaperDetailFilterviewActivity extends Activity {

    private String detailId;
    private boolean cropBig;
    private String key;
    /**
     * Written by the loader thread. It is null until decoding and filtering succeed, and apply
     * returns at once while it is null.
     */
    private Bitmap filtered;
    /**
     * Stays "fail" when the user leaves with back, when there is no bitmap, or when the write
     * fails. Only a completed write in apply sets it to "success".
     */
    private String result = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_filterview);
        detailId = getIntent().getStringExtra("tag_detail_id");
        cropBig = "true".equals(getIntent().getStringExtra("tag_detail_cropbigmode"));
        // key names the files. For example, id 123 in crop-big mode gives "123_CENTER", so the
        // centre crop and the full image never share a cache or save file.
        key = detailId + (cropBig ? "_CENTER" : "");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.filterApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache is checked first, with the same crop mode and QHD size. The network is
                // used only on a miss, and this work stays off the main thread.
                String path = DeviceUtils.findCachedWallpaper(getApplicationContext(), cropBig, detailId, "QHD");
                if (path == null) {
                    path = download();
                }
                // A failed download or an undecodable file leaves source null. filtered then stays
                // null, and the UI shows the loading error.
                Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
                if (source != null) {
                    GPUImage gpuImage = new GPUImage(getApplicationContext());
                    gpuImage.setFilter(GPUImageFilterTools.createFilterForType(getApplicationContext(),
                            GPUImageFilterTools.FilterType.I_BRANNAN));
                    filtered = gpuImage.getBitmapWithFilterApplied(source);
                }
                // Views may only be touched on the UI thread, so the result is posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                        if (filtered != null) {
                            ((ImageView) findViewById(R.id.filterImage)).setImageBitmap(filtered);
                        } else {
                            DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.error_dataloading));
                        }
                    }
                });
            }
        }).start();
    }

    /** The QHD file of the wallpaper, as the page downloads it, or null. */
    private String download() {
        // Requests the detail endpoint with zero recommendations. The answer is decoded with the
        // application's crypt key and parsed, and the first item is taken as this wallpaper.
        String body = HttpUtil.get(AppConfig.serverUrl + "getdetail.php?lang=eng&id=" + detailId + "&maxcntrecommend=0");
        WallpaperListParser parser = new WallpaperListParser();
        try {
            if (!parser.parse(ResponseDecoder.decode(body, ((WallpaperApplication) getApplication()).getCryptKey()))
                    || parser.getItems().size() == 0) {
                return null;
            }
        } catch (Exception e) {
            // Any decoding or parsing exception counts as no file.
            return null;
        }
        WallpaperItem2 item = parser.getItems().get(0);
        // With type 1 the file lands in the cache9 folder as "SOLREZO_CACHED_WALLPAPERS_QHD_" +
        // key + ".jpg". apply builds exactly this path for every type other than 1, so those
        // actions overwrite the downloaded original with the filtered image.
        return FileSizeUtil.download(getApplicationContext(), cropBig ? item.getUrlQhdCenter() : item.getUrlQhd(), 1,
                "SOLREZO_CACHED_WALLPAPERS_QHD_" + key, null, null);
    }

    private void apply() {
        if (filtered == null) {
            return;
        }
        // When the page sent no type, the default is 1 (save).
        int type = getIntent().getIntExtra("tag_detail_type", 1);
        // Type 1 writes into the pictures folder under a save name. Every other type writes over
        // the cached QHD file that download produces.
        String name = type == 1 ? "SOLREZO_WALLPAPERS_" + key : "SOLREZO_CACHED_WALLPAPERS_QHD_" + key;
        String path = (type == 1 ? FileSizeUtil.getSaveDirectory(this, 2, name) : FileSizeUtil.getCacheDirPath(this, 9, name))
                + name + ".jpg";
        // The bitmap is written as JPEG at quality 95. try-with-resources closes the stream even
        // when writing throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            filtered.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.save_fail));
            return;
        }
        result = "success";
        if (type == 1) {
            // The media-scanner broadcast makes the new picture show up in gallery apps.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
            DeviceUtils.showCenterLongToast(getApplicationContext(), getString(R.string.save_complete));
        } else {
            // The written path and the type are passed on. result was already set to "success" and
            // does not change with what this call does.
            ResultHandler.setWallpaper(path, type, "1", this);
        }
        finish();
    }

    /**
     * The back button and apply both leave through here, so the caller always gets RESULT_OK with
     * a "result" extra.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        super.finish();
    }
}
