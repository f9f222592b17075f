package com.fennero.common.customdialog;

import com.fennero.bluelightfilter.R;

/**
 * Backgrounds, dividers and accents of skins 0, 1 and 2, and the remaining app wall icons.
 */
public class SkinColorIds {
    public static final int backgroundDefault = R.color.skin_background_default;
    public static final int backgroundSkin1 = R.color.skin_background_1;
    public static final int backgroundSkin2 = R.color.skin_background_2;
    public static final int dividerDefault = R.color.skin_divider_default;
    public static final int dividerSkin1 = R.color.skin_divider_1;
    public static final int dividerSkin2 = R.color.skin_divider_2;
    public static final int accentDefault = R.color.skin_accent_default;
    public static final int accentSkin1 = R.color.skin_accent_1;
    public static final int accentSkin2 = R.color.skin_accent_2;

    public static final int iconPhoneCleaner = R.drawable.ic_app_phone_cleaner;
    public static final int iconAudioCutter = R.drawable.ic_app_audio_cutter;
    public static final int iconVoiceCallRecorder = R.drawable.ic_app_voice_call_recorder;
    public static final int iconEasyVolumeControl = R.drawable.ic_app_easy_volume_control;
    public static final int iconScreenshot = R.drawable.ic_app_screenshot;
    public static final int iconAppsLocker = R.drawable.ic_app_apps_locker;
    public static final int iconVoiceRecorder = R.drawable.ic_app_voice_recorder;
}
