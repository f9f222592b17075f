/*
 * Stand-in: converts density-independent pixels to pixels for ColorSliderView.
 */
package com.jaredrummler.android.colorpicker;

import android.content.Context;
import android.util.TypedValue;

class e {
    static int a(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
