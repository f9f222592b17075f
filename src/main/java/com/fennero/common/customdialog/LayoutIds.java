package com.fennero.common.customdialog;

import com.fennero.bluelightfilter.R;

/**
 * Layouts of the app wall.
 */
public class LayoutIds {
    public static final int activityAppWall = R.layout.activity_app_wall;
    public static final int appWallItem = R.layout.item_app_wall;
}
