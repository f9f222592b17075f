/*
 * Owns at most one tint view in the window manager. show creates and adds it, hide removes it, and
 * applyColor recolours it with the opacity and dim level read fresh from FilterPrefs on each call.
 * The view field doubles as the showing flag, so repeated show or hide calls do nothing, and
 * applyColor does nothing while the view is hidden.
 */
package com.fennero.bluelightfilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The full-screen view that tints the screen. It takes no touch and no focus, so everything
 * beneath it stays usable.
 */
public class FilterOverlay {
    private final Context context;
    private final WindowManager windowManager;
    private View view;

    public FilterOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShowing() {
        return view != null;
    }

    public void show() {
        if (view != null) {
            return;
        }
        // Before Android O the application overlay type does not exist, so the older system
        // overlay type is used there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // view is assigned before applyColor, whose null check would otherwise skip the tint, so
        // the view is already coloured when it is added.
        view = new View(context);
        applyColor(FilterPrefs.getFilterColor(context));
        windowManager.addView(view, params);
    }

    public void hide() {
        if (view == null) {
            return;
        }
        windowManager.removeView(view);
        view = null;
    }

    /**
     * Tints with the colour at the stored opacity, its channels scaled down by the stored dim
     * level.
     */
    public void applyColor(int color) {
        if (view == null) {
            return;
        }
        // Example: opacity 30 gives alpha 30*255/100 = 76 after integer division. Dim 40 keeps 60
        // percent, so amber 0xFF9900 becomes red 153, green 91 and blue 0.
        int alpha = FilterPrefs.getFilterOpacity(context) * 255 / 100;
        int keep = 100 - FilterPrefs.getDimScreen(context);
        view.setBackgroundColor(Color.argb(alpha, Color.red(color) * keep / 100,
                Color.green(color) * keep / 100, Color.blue(color) * keep / 100));
    }
}
