package com.fennero.common.customdialog;

import com.fennero.bluelightfilter.R;

/**
 * Icons of the app wall's packages.
 */
public class AppIds {
    public static final int iconVoiceChanger = R.drawable.ic_app_voice_changer;
    public static final int iconBlueLightFilter = R.drawable.ic_app_blue_light_filter;
    public static final int iconQrScanner = R.drawable.ic_app_qr_scanner;
    public static final int iconCallBlocker = R.drawable.ic_app_call_blocker;
    public static final int iconShakeFlashlight = R.drawable.ic_app_shake_flashlight;
    public static final int iconTaskKiller = R.drawable.ic_app_task_killer;
}
