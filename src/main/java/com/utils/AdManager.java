/*
 * Wraps the app's preference flags and the once-a-day interstitial limit in static helpers. Each
 * flag sits in its own SharedPreferences file named by AppConfig and is written with commit, so it
 * is on disk when the call returns. The one-time and periodic review prompts share one dialog and
 * differ only in when their flag is set. canShowAd reloads the last interstitial time before
 * comparing it with today's date. markInterstitialShown stores the new time both in preferences
 * and in AppConfig's in-memory copy.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.config.AppConfig;
import com.hi.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The settings kept for the splash and the list screens: the consents (age 14+, privacy), the run
 * count that the splash raises on every start, the review prompts, and the last time an
 * interstitial was shown.
 */
public class AdManager {

    /**
     * MODE_PRIVATE keeps each file readable by this app only. Every distinct name is a separate
     * preferences file.
     */
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Flags are only ever set to true here. No method in this class clears them.
     */
    private static void putFlag(Context context, String name, String key) {
        prefs(context, name).edit().putBoolean(key, true).commit();
    }

    /**
     * Answers false until saveAdultConsent has run, because the default is false.
     */
    public static boolean hasAdultConsent(Context context) {
        return prefs(context, AppConfig.adult14AgreePrefsName).getBoolean(AppConfig.adult14AgreeKey, false);
    }

    public static void saveAdultConsent(Activity activity) {
        putFlag(activity, AppConfig.adult14AgreePrefsName, AppConfig.adult14AgreeKey);
    }

    public static boolean hasPrivacyConsent(Context context) {
        return prefs(context, AppConfig.privacyAgreePrefsName).getBoolean(AppConfig.privacyAgreeKey, false);
    }

    public static void savePrivacyConsent(Activity activity) {
        putFlag(activity, AppConfig.privacyAgreePrefsName, AppConfig.privacyAgreeKey);
    }

    /** The number of starts, written by the splash as an int. */
    public static int getLaunchCount(Context context) {
        return prefs(context, AppConfig.appRunningPrefsName).getInt(AppConfig.appRunningCountKey, 0);
    }

    /**
     * Puts the start count back to zero, so getLaunchCount answers 0 until the next start raises
     * it.
     */
    public static void resetLaunchCount(Context context) {
        prefs(context, AppConfig.appRunningPrefsName).edit().putInt(AppConfig.appRunningCountKey, 0).commit();
    }

    /** True once the one-time review dialog has been shown. */
    public static boolean isRateShown(Context context) {
        return prefs(context, AppConfig.eventReviewPrefsName).getBoolean(AppConfig.eventReviewKey, false);
    }

    /** True once the user has answered the periodic review prompt. */
    public static boolean isPromptDisabled(Context context) {
        return prefs(context, AppConfig.reviewChkPrefsName).getBoolean(AppConfig.reviewChkKey, false);
    }

    /** The one-time review dialog; it counts as shown as soon as it opens. */
    public static void showRateDialog(final Activity activity) {
        // The flag is set before the dialog opens, so dismissing it without an answer still counts
        // as shown.
        putFlag(activity, AppConfig.eventReviewPrefsName, AppConfig.eventReviewKey);
        showReviewDialog(activity, null);
    }

    /** The periodic review prompt; either answer stops it. */
    public static void showPrompt(final Activity activity) {
        // The flag is written only from a button. Cancelling the dialog any other way, such as
        // with back or a tap outside it, leaves the prompt active.
        showReviewDialog(activity, new Runnable() {
            public void run() {
                putFlag(activity, AppConfig.reviewChkPrefsName, AppConfig.reviewChkKey);
            }
        });
    }

    private static void showReviewDialog(final Activity activity, final Runnable onAnswer) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.review_msg))
                .setPositiveButton(activity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs before the store is opened, so the answer is recorded even if
                        // opening the store fails.
                        if (onAnswer != null) onAnswer.run();
                        // startActivity throws when no app handles the market: URI. The exception
                        // is swallowed and the dialog simply closes.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (onAnswer != null) onAnswer.run();
                    }
                })
                .show();
    }

    /** Reads the time of the last interstitial; the list screens call it before each fetch. */
    public static void init(Context context) {
        AppConfig.loadLastFullAdTime(context);
    }

    /** An interstitial is allowed once a day. */
    public static boolean canShowAd(Context context) {
        init(context);
        // Compares by prefix. The stored value has the form yyyy-MM-dd HH:mm, so if its first ten
        // characters equal today's yyyy-MM-dd, no further ad is allowed until the local date
        // changes.
        return !AppConfig.lastFullAdTime.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }

    public static void markInterstitialShown(Context context) {
        // Uses the same date pattern that canShowAd checks, with the time appended. Locale.US
        // keeps ASCII digits on both sides of the comparison.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        prefs(context, AppConfig.lastFullAdPrefsName).edit().putString(AppConfig.lastFullAdKey, now).commit();
        // Updating the static copy keeps it in step for readers that do not call init first.
        AppConfig.lastFullAdTime = now;
    }
}
