/*
 * Turns the skin index stored under "current_skin" into colour resources for backgrounds,
 * dividers, accents, and title and list text, and applies some of them to an activity's views.
 * Every lookup reads the index through getCurrentSkin, where the caller supplies the fallback
 * skin. Each lookup then switches on the index: 1 and 2 pick numbered resources, and 0 or any
 * other value picks the default set. The preferences file is the one AppWallPrefs opens, because
 * both name it after AppWallPrefs.
 */
package com.fennero.common.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.fennero.bluelightfilter.R;
import com.fennero.common.appwall.AppWallPrefs;

public class ThemeUtils {
    /**
     * Set on the first getPrefs call and reused for every later read.
     */
    private static SharedPreferences prefs;
    /**
     * defaultSkin is the skin index used when "current_skin" was never stored.
     */
    public static int getCurrentSkin(Context context, int defaultSkin) {
        return getPrefs(context).getInt("current_skin", defaultSkin);
    }

    public static void tileBackground(View view) {
        // Only a BitmapDrawable background is changed; a view with any other background, or none,
        // is left untouched.
        Drawable drawable = view.getBackground();
        if ((null != drawable) && (drawable instanceof BitmapDrawable)) {
            BitmapDrawable renderedBackground = (BitmapDrawable) drawable;
            // mutate gives this view its own drawable state, so changing the tile mode does not
            // alter other users of the same loaded drawable.
            renderedBackground.mutate();
            renderedBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /**
     * Returns a resource id, not a colour; for example, a stored skin of 5 falls through to the
     * default background.
     */
    public static int getBackgroundRes(Context context, int defaultSkin) {
        int currentSkin = getCurrentSkin(context, defaultSkin);
        switch (currentSkin) {
            case 0:
            default:
                return R.color.skin_background_default;
            case 1:
                return R.color.skin_background_1;
            case 2:
                return R.color.skin_background_2;
        }
    }

    /**
     * Unlike the methods ending in Res, this returns the resolved colour value, ready to pass to
     * setTextColor.
     */
    public static int getListTextColor(Context context, int defaultSkin) {
        int currentSkin = getCurrentSkin(context, defaultSkin);
        int colorId = R.color.skin_list_text_default;
        switch (currentSkin) {
            case 0:
            default:
                colorId = R.color.skin_list_text_default;
                break;
            case 1:
                colorId = R.color.skin_list_text_1;
                break;
            case 2:
                colorId = R.color.skin_list_text_2;
                break;
        }
        return context.getResources().getColor(colorId);
    }

    /**
     * Opens the same file name as AppWallPrefs.getPrefs but caches it in this class's own field.
     */
    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(AppWallPrefs.class.getName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }


    public static int getDividerRes(Context context, int defaultSkin) {
        int currentSkin = getCurrentSkin(context, defaultSkin);
        switch (currentSkin) {
            case 0:
            default:
                return R.color.skin_divider_default;
            case 1:
                return R.color.skin_divider_1;
            case 2:
                return R.color.skin_divider_2;
        }
    }

    public static int getAccentRes(Context context, int defaultSkin) {
        int currentSkin = getCurrentSkin(context, defaultSkin);
        switch (currentSkin) {
            case 0:
            default:
                return R.color.skin_accent_default;
            case 1:
                return R.color.skin_accent_1;
            case 2:
                return R.color.skin_accent_2;
        }
    }

    /**
     * Returns a resolved colour, as getListTextColor does, but from the title-text set.
     */
    public static int getTextColor(Context context, int defaultSkin) {
        int currentSkin = getCurrentSkin(context, defaultSkin);
        int colorId = R.color.skin_title_text_default;
        switch (currentSkin) {
            case 0:
            default:
                colorId = R.color.skin_title_text_default;
                break;
            case 1:
                colorId = R.color.skin_title_text_1;
                break;
            case 2:
                colorId = R.color.skin_title_text_2;
                break;
        }

        return context.getResources().getColor(colorId);
    }

    /**
     * The background must be set before tiling because tileBackground reads the view's current
     * drawable. Only skin 1 is tiled.
     */
    public static void applySkinBackgrounds(Activity activity, int topChromeId, int backgroundViewId, int defaultSkin) {
        // The accent colour goes on the top chrome view and the skin background on the background
        // view.
        activity.findViewById(topChromeId).setBackgroundResource(getAccentRes(activity, defaultSkin));
        View backgroundView = activity.findViewById(backgroundViewId);
        backgroundView.setBackgroundResource(getBackgroundRes(activity, defaultSkin));

        int currentSkin = getCurrentSkin(activity, defaultSkin);
        if (currentSkin == 1) {
            tileBackground(backgroundView);
        }
    }

    /**
     * The view named by contentTextViewId must exist in the activity's layout, because
     * setTextColor is called on the result without a null check.
     */
    public static void applyTextColor(Activity activity, int contentTextViewId, int defaultSkin) {
        TextView textView = activity.findViewById(contentTextViewId);
        textView.setTextColor(getTextColor(activity, defaultSkin));
    }
}
