/*
 * Static helpers shared across the screens. Their only state is the last-shown time that
 * showMoreApps records through AppWallPrefs. The dialog helpers build and show an AlertDialog at
 * once, and either pass its answers to a DialogCallback or act on the Activity directly. The store
 * helpers try a market-scheme intent first and fall back to the web address built by storeWebPage.
 */
package com.fennero.common.commonutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.fennero.bluelightfilter.R;
import com.fennero.common.appwall.AppWallActivity;
import com.fennero.common.appwall.AppWallPrefs;
import com.fennero.common.customdialog.DialogCallback;
import com.google.android.gms.ads.AdRequest;

/**
 * Version checks, store links and the small dialogs shared by the screens.
 */
public class CommonUtilities {
    /**
     * The request code that showReviewDialog hands to the callback when the user agrees.
     */
    public static final int REVIEW_REQUEST_CODE = 269519241;

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Strictly greater than O, so it is false on Oreo itself, unlike isOreoOrLater.
     */
    public static boolean isAboveOreo() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns the builder unchanged, so each request carries only the settings the caller put in.
     */
    public static AdRequest.Builder configureAdRequest(AdRequest.Builder builder) {
        return builder;
    }

    /**
     * The dialog shows immediately, and both buttons hand REVIEW_REQUEST_CODE to the callback. A
     * callback shared with other dialogs therefore has to check the code, and onPositiveClick
     * versus onNegativeClick is what tells agreement from postponement.
     */
    public static void showReviewDialog(final Activity activity, final DialogCallback callback) {
        String appName = activity.getString(R.string.app_name);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.review_title, appName))
                .setMessage(R.string.review_message)
                .setPositiveButton(R.string.review_now, (dialog, which) -> callback.onPositiveClick(REVIEW_REQUEST_CODE))
                .setNegativeButton(R.string.later, (dialog, which) -> callback.onNegativeClick(REVIEW_REQUEST_CODE))
                .show();
    }

    /**
     * Opens this app's own store page, in the same way as rateApp.
     */
    public static void openMarketReview(Activity activity) {
        openAppPage(activity, activity.getPackageName());
    }

    public static void rateApp(Activity activity) {
        openAppPage(activity, activity.getPackageName());
    }

    /**
     * Opens the package's page in the store app, or its web page where no store app takes it.
     */
    public static void openAppPage(Activity activity, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity checks first for a handler of the market scheme, so a device without a
        // store app gets the web page instead of an ActivityNotFoundException.
        if (market.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(market);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebPage(packageName))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    static String storeWebPage(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void showMoreApps(Activity activity, int appNameRes, int iconRes) {
        activity.startActivity(new Intent(activity, AppWallActivity.class));
        // The current time is stored on every opening of the wall, right after the launch is
        // requested.
        AppWallPrefs.setLastShown(activity, System.currentTimeMillis());
    }

    /**
     * OK closes this activity and those below it in the task that share its affinity. Cancel
     * passes a null listener, so it only dismisses the dialog.
     */
    public static void showQuitDialog(final Activity activity, int appNameRes) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.quit_message, activity.getString(appNameRes)))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finishAffinity())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void shareApk(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is filled with the app name and the store web page for this package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,
                activity.getString(R.string.app_name), storeWebPage(activity.getPackageName())));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void showAbout(Activity activity) {
        // version stays empty if the lookup fails, so the about message still shows, just without
        // a version.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(activity.getString(R.string.about_message, activity.getString(R.string.app_name), version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package it cannot find, and the catch
        // turns that into false. Flag 0 requests no extra details.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
