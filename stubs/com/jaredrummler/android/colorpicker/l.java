package com.jaredrummler.android.colorpicker;

import android.util.Log;

/**
 * Stand-in: ColorSliderView's debug log.
 */
class l {
    static void a(String message) {
        Log.d("ColorSliderView", message);
    }
}
