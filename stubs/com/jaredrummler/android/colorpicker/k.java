/*
 * Stand-in: the styled attributes that ColorSliderView reads, taken from the colorpicker
 * library's ColorPickerView styleable.
 */
package com.jaredrummler.android.colorpicker;

class k {
    static final int[] u = R.styleable.ColorPickerView;
    static final int v = R.styleable.ColorPickerView_cpv_borderColor;
    static final int w = R.styleable.ColorPickerView_cpv_sliderColor;
}
