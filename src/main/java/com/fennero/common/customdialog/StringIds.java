package com.fennero.common.customdialog;

import com.fennero.bluelightfilter.R;

/**
 * Names and descriptions of the app wall's packages.
 */
public class StringIds {
    public static final int phoneCleanerName = R.string.app_wall_phone_cleaner;
    public static final int phoneCleanerDescription = R.string.app_wall_phone_cleaner_description;
    public static final int qrScannerName = R.string.app_wall_qr_scanner;
    public static final int qrScannerDescription = R.string.app_wall_qr_scanner_description;
    public static final int voiceCallRecorderName = R.string.app_wall_voice_call_recorder;
    public static final int voiceCallRecorderDescription = R.string.app_wall_voice_call_recorder_description;
    public static final int voiceRecorderName = R.string.app_wall_voice_recorder;
    public static final int voiceRecorderDescription = R.string.app_wall_voice_recorder_description;
    public static final int appsLockerName = R.string.app_wall_apps_locker;
    public static final int appsLockerDescription = R.string.app_wall_apps_locker_description;
    public static final int screenshotName = R.string.app_wall_screenshot;
    public static final int screenshotDescription = R.string.app_wall_screenshot_description;
    public static final int audioCutterName = R.string.app_wall_audio_cutter;
    public static final int audioCutterDescription = R.string.app_wall_audio_cutter_description;
    public static final int voiceChangerName = R.string.app_wall_voice_changer;
    public static final int voiceChangerDescription = R.string.app_wall_voice_changer_description;
    public static final int callBlockerName = R.string.app_wall_call_blocker;
    public static final int callBlockerDescription = R.string.app_wall_call_blocker_description;
    public static final int blueLightFilterName = R.string.app_wall_blue_light_filter;
    public static final int blueLightFilterDescription = R.string.app_wall_blue_light_filter_description;
    public static final int easyVolumeControlName = R.string.app_wall_easy_volume_control;
    public static final int easyVolumeControlDescription = R.string.app_wall_easy_volume_control_description;
    public static final int shakeFlashlightName = R.string.app_wall_shake_flashlight;
    public static final int shakeFlashlightDescription = R.string.app_wall_shake_flashlight_description;
    public static final int taskKillerName = R.string.app_wall_task_killer;
    public static final int taskKillerDescription = R.string.app_wall_task_killer_description;
}
