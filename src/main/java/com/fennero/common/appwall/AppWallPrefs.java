/*
 * Opens a private SharedPreferences file named after this class on first use, caches it in a
 * static field, and stores the time the app wall was last shown under one key.
 */
package com.fennero.common.appwall;

import android.content.Context;
import android.content.SharedPreferences;

public class AppWallPrefs {

    private static SharedPreferences prefs;

    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(AppWallPrefs.class.getName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setLastShown(Context context, long timestamp) {
        getPrefs(context).edit().putLong("last_app_wall_shown", timestamp).apply();
    }
}
