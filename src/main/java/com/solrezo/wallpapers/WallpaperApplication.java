/*
 * Keeps process-wide state: a list of open activities filled by addActivity, and values such as
 * the search keyword, category, sort order and a wallpaper list that screens pass to each other.
 * onCreate creates the activity list, so it must run before any addActivity call. The finish
 * helpers remove entries from the end of that list, so the most recently added activity is closed
 * first.
 */
package com.solrezo.wallpapers;

import a.b.c.N;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import app.data.WallpaperItem2;

import app.tool.DeviceUtils;

import java.util.ArrayList;

public class WallpaperApplication extends MultiDexApplication {

    /**
     * Returned unchanged by getCryptKey; nothing in this class modifies it.
     */
    private String cryptKey = "YOUR_32_CHARACTER_CRYPT_KEY_HERE";

    private String keyword;
    private String category;
    private String sortOrder;
    /**
     * Handoff slot between screens: WallpaperMainActivity.onActivityResult reads it and then sets
     * it back to null.
     */
    private ArrayList<WallpaperItem2> wallpaperList;

    private boolean hasPendingUpdate = false;
    private ArrayList<Activity> activities;

    public void addActivity(Activity a) {
        this.activities.add(a);
    }

    /**
     * Finishes every registered activity from newest to oldest and ignores any exception from
     * finish. It then clears caches with the false flag, finishes the given activity's task
     * affinity and ends the process last.
     */
    public void exitApp(Activity activity) {
        while (activities.size() != 0) {
            int index = activities.size() - 1;
            try {
                activities.get(index).finish();
            } catch (Exception e) {

            }
            activities.remove(index);
        }
        DeviceUtils.clearCaches(getApplicationContext(),false);
        ActivityCompat.finishAffinity(activity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getCryptKey() {
        return cryptKey;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public ArrayList<WallpaperItem2> getWallpaperList() {
        return this.wallpaperList;
    }

    public boolean isHasPendingUpdate() {
        return hasPendingUpdate;
    }

    /**
     * Closes at most two activities from the end of the list and stops early once one entry
     * remains. For example, with five registered activities, three are left.
     */
    public void finishExtraActivities() {
        int count = 0;
        while (activities.size() != 1) {
            int index = activities.size() - 1;
            try {
                activities.get(index).finish();
            } catch (Exception e) {

            }
            activities.remove(index);
            if (++count >= 2) {
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        N.exec(this);

        warmUpAsyncTask(getApplicationContext());

        activities = new ArrayList<Activity>();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Unlike finishExtraActivities it has no cap: it finishes from the newest entry until only the
     * first one added remains.
     */
    public void finishActivitiesToRoot() {
        while (activities.size() != 1) {
            int index = activities.size() - 1;
            try {
                activities.get(index).finish();
            } catch (Exception e) {

            }
            activities.remove(index);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Class.forName with a class name loads and initializes AsyncTask, so its static setup runs on
     * the calling thread, which is the main thread when called from onCreate.
     */
    public static void warmUpAsyncTask(Context context) {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setHasPendingUpdate(boolean hasPendingUpdate) {
        this.hasPendingUpdate = hasPendingUpdate;
    }

    public void setWallpaperList(ArrayList<WallpaperItem2> wallpaperList) {
        this.wallpaperList = wallpaperList;
    }

}
