package com.fennero.common.customdialog;

import com.fennero.bluelightfilter.R;

/**
 * Views of the app wall's layouts.
 */
public class ViewIds {
    public static final int titleBar = R.id.title_bar;
    public static final int rootLayout = R.id.root_layout;
    public static final int titleText = R.id.title_text;
    public static final int appList = R.id.app_list;
    public static final int appIcon = R.id.app_icon;
    public static final int appName = R.id.app_name;
    public static final int appDescription = R.id.app_description;
}
