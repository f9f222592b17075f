/*
 * Stand-in: ColorSliderView's debug log.
 */
package com.jaredrummler.android.colorpicker;

import android.util.Log;

class l {
    static void a(String message) {
        Log.d("ColorSliderView", message);
    }
}
