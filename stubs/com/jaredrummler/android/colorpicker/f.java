/*
 * Stand-in: the padding that ColorSliderView keeps, the colorpicker library's
 * cpv_required_padding.
 */
package com.jaredrummler.android.colorpicker;

class f {
    static final int b = R.dimen.cpv_required_padding;
}
