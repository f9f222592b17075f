package com.fennero.common.customdialog;

import com.fennero.bluelightfilter.R;

/**
 * List and title text colours of skins 0, 1 and 2.
 */
public class ColorIds {
    public static final int listTextDefault = R.color.skin_list_text_default;
    public static final int listTextSkin1 = R.color.skin_list_text_1;
    public static final int listTextSkin2 = R.color.skin_list_text_2;
    public static final int titleTextDefault = R.color.skin_title_text_default;
    public static final int titleTextSkin1 = R.color.skin_title_text_1;
    public static final int titleTextSkin2 = R.color.skin_title_text_2;
}
