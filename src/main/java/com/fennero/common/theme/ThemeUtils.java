package com.fennero.common.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.fennero.common.appwall.AppWallPrefs;
import com.fennero.common.customdialog.ColorIds;
import com.fennero.common.customdialog.SkinColorIds;

/**
 * Picks skin resources from the stored skin index. Index 0 and any unknown value fall back to the
 * default resources.
 */
public class ThemeUtils {
    private static SharedPreferences prefs;
    /**
     * backgroundId is the skin index used when "current_skin" was never stored. It is not a
     * resource id.
     */
    public static int getCurrentSkin(Context context, int backgroundId) {
        return getPrefs(context).getInt("current_skin", backgroundId);
    }

    public static void tileBackground(View view) {
        Drawable drawable = view.getBackground();
        if ((null != drawable) && (drawable instanceof BitmapDrawable)) {
            BitmapDrawable renderedBackground = (BitmapDrawable) drawable;
            // Mutated first so the tile mode does not spread to other drawables that share the
            // same bitmap state.
            renderedBackground.mutate();
            renderedBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public static int getBackgroundRes(Context context, int backgroundId) {
        int currentSkin = getCurrentSkin(context, backgroundId);
        switch (currentSkin) {
            case 0:
            default:
                return SkinColorIds.backgroundDefault;
            case 1:
                return SkinColorIds.backgroundSkin1;
            case 2:
                return SkinColorIds.backgroundSkin2;
        }
    }

    /**
     * Returns the list-text colour for the current skin, not a background.
     */
    public static int getBackgroundColor(Context context, int backgroundId) {
        int currentSkin = getCurrentSkin(context, backgroundId);
        int nameId = ColorIds.listTextDefault;
        switch (currentSkin) {
            case 0:
            default:
                nameId = ColorIds.listTextDefault;
                break;
            case 1:
                nameId = ColorIds.listTextSkin1;
                break;
            case 2:
                nameId = ColorIds.listTextSkin2;
                break;
        }
        return context.getResources().getColor(nameId);
    }

    /**
     * Cached on the first call, so later contexts are ignored. It opens the same preferences file
     * as AppWallPrefs, so "current_skin" sits beside that class's keys.
     */
    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(AppWallPrefs.class.getName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }


    public static int getSurfaceRes(Context context, int backgroundId) {
        int currentSkin = getCurrentSkin(context, backgroundId);
        switch (currentSkin) {
            case 0:
            default:
                return SkinColorIds.dividerDefault;
            case 1:
                return SkinColorIds.dividerSkin1;
            case 2:
                return SkinColorIds.dividerSkin2;
        }
    }

    public static int getAccentRes(Context context, int backgroundId) {
        int currentSkin = getCurrentSkin(context, backgroundId);
        switch (currentSkin) {
            case 0:
            default:
                return SkinColorIds.accentDefault;
            case 1:
                return SkinColorIds.accentSkin1;
            case 2:
                return SkinColorIds.accentSkin2;
        }
    }

    public static int getTextColor(Context context, int backgroundId) {
        int currentSkin = getCurrentSkin(context, backgroundId);
        int nameId = ColorIds.titleTextDefault;
        switch (currentSkin) {
            case 0:
            default:
                nameId = ColorIds.titleTextDefault;
                break;
            case 1:
                nameId = ColorIds.titleTextSkin1;
                break;
            case 2:
                nameId = ColorIds.titleTextSkin2;
                break;
        }

        return context.getResources().getColor(nameId);
    }

    /**
     * backgroundId is a view id and viewIdBackgroundId is the default skin index. The background
     * must be set before tiling because tileBackground reads the view's current drawable. Only
     * skin 1 is tiled.
     */
    public static void applySkinBackgrounds(Activity activity, int topChromeId, int backgroundId, int viewIdBackgroundId) {
        activity.findViewById(topChromeId).setBackgroundResource(getAccentRes(activity, viewIdBackgroundId));
        View accentsView = activity.findViewById(backgroundId);
        accentsView.setBackgroundResource(getBackgroundRes(activity, viewIdBackgroundId));

        int currentSkin = getCurrentSkin(activity, viewIdBackgroundId);
        if (currentSkin == 1) {
            tileBackground(accentsView);
        }
    }

    public static void applyTextColor(Activity activity, int contentTextViewId, int backgroundId) {
        TextView textView = activity.findViewById(contentTextViewId);
        textView.setTextColor(getTextColor(activity, backgroundId));
    }
}
