/*
 * Wraps one private preferences file with a getter and a setter for each setting, and each getter
 * supplies the default used until a value is stored. setFilterColor alone uses commit, for callers
 * that need the colour on disk before going on. Every other setter uses apply, which returns
 * before the disk write.
 */
package com.fennero.bluelightfilter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The filter's stored settings.
 */
public class FilterPrefs {
    /**
     * Amber: red and green only, so the colour slider's gradient holds it.
     */
    static final int DEFAULT_COLOR = 0xFFFF9900;

    /**
     * Uses the application context, like AlarmScheduler, but a separate file, so the filter
     * settings and the schedules never share keys.
     */
    static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("filter_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isFilterOn(Context context) {
        // Reads false until setFilterOn stores a value.
        return getPrefs(context).getBoolean("filter_on", false);
    }

    public static void setFilterOn(Context context, boolean on) {
        getPrefs(context).edit().putBoolean("filter_on", on).apply();
    }

    public static int getFilterColor(Context context) {
        return getPrefs(context).getInt("filter_color", DEFAULT_COLOR);
    }

    /**
     * Writes the colour to storage before returning.
     */
    public static void setFilterColor(Context context, int color) {
        getPrefs(context).edit().putInt("filter_color", color).commit();
    }

    /**
     * Writes the colour to storage in the background.
     */
    public static void setFilterColorDeferred(Context context, int color) {
        getPrefs(context).edit().putInt("filter_color", color).apply();
    }

    /**
     * The filter's opacity in percent.
     */
    public static int getFilterOpacity(Context context) {
        // Default 30. FilterOverlay maps this 0 to 100 percent onto alpha 0 to 255.
        return getPrefs(context).getInt("filter_opacity", 30);
    }

    public static void setFilterOpacity(Context context, int opacity) {
        getPrefs(context).edit().putInt("filter_opacity", opacity).apply();
    }

    /**
     * How far the filter darkens the screen, 0 to 100.
     */
    public static int getDimScreen(Context context) {
        // Default 0. FilterOverlay keeps 100 minus this percentage of each colour channel, so 0
        // leaves the colour as chosen and 100 turns it black.
        return getPrefs(context).getInt("dim_screen", 0);
    }

    public static void setDimScreen(Context context, int dim) {
        getPrefs(context).edit().putInt("dim_screen", dim).apply();
    }

    /**
     * 0 always shows the notification, 1 shows it while the filter is on, 2 hides it.
     */
    public static int getFilterNotification(Context context) {
        // Default 1. AlarmScheduler.refresh checks for this mode to skip the notification refresh
        // on Oreo or later when the filter is off and nothing is scheduled.
        return getPrefs(context).getInt("filter_notification", 1);
    }

    public static void setFilterNotification(Context context, int mode) {
        getPrefs(context).edit().putInt("filter_notification", mode).apply();
    }

    public static boolean isPromptReview(Context context) {
        // Defaults to true, so the rating prompt stays allowed until it is switched off.
        return getPrefs(context).getBoolean("prompt_review", true);
    }

    public static void setPromptReview(Context context, boolean prompt) {
        getPrefs(context).edit().putBoolean("prompt_review", prompt).apply();
    }

    public static int getActionCount(Context context) {
        // Starts at 0. There is no increment helper, so callers read the count, add to it and
        // store it back.
        return getPrefs(context).getInt("action_count", 0);
    }

    public static void setActionCount(Context context, int count) {
        getPrefs(context).edit().putInt("action_count", count).apply();
    }
}
