/*
 * Runs the main screen, where each control writes a FilterPrefs value and then sends a numbered
 * command to BlueLightFilterService. updateViews redraws the screen from FilterPrefs; it runs on
 * resume, after each local action and whenever the service sends the UPDATE_SETTINGS broadcast.
 * Turning the filter on first needs the overlay permission, requested through a dialog and a
 * settings screen whose result returns under request code 1. A launch carrying the "bundle" extra
 * built by createToggleIntent replays turnOn or turnOff. A banner ad sized to the screen width is
 * also hosted here.
 */
package com.fennero.bluelightfilter;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennero.common.commonutils.CommonUtilities;
import com.fennero.common.customdialog.DialogCallback;
import com.fennero.common.seekbar.BubbleConfigBuilder;
import com.fennero.common.seekbar.BubbleSeekBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorSliderView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
        , DialogCallback {
    ColorPanelView colorPanel;
    ColorSliderView colorSlider;
    AdView adView;
    ViewGroup adContainer;
    /**
     * Registered in onCreate and unregistered in onDestroy. The service sends this broadcast after
     * a command 4 toggle so the screen picks up the changed flag.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateViews();
        }
    };

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner takes its width in dp, so pixels are divided by density. For
        // example, 1080 px at density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity.this, adWidth);
    }

    public static PendingIntent createToggleIntent(Context context, boolean turnOn) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        // NEW_TASK is needed because the activity may be started from outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        if (turnOn) {
            // The two actions make the on and off PendingIntents differ, since extras do not count
            // when matching PendingIntents and both use request code 0. onCreate reads only the
            // "alarm_action" value inside the bundle.
            intent.setAction("action on");
            bundle.putBoolean("alarm_action", true);
            intent.putExtra("alarm_action", true);
        } else {
            intent.putExtra("alarm_action", false);
            bundle.putBoolean("alarm_action", false);
            intent.setAction("action off");
        }
        intent.putExtra("bundle", bundle);


        return PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // A missing PowerManager counts as not ignoring, which leads onCreate to ask again.
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 the overlay permission comes with the install, so nothing needs to be
        // checked.
        if (Build.VERSION.SDK_INT < 23) return true;
        return Settings.canDrawOverlays(context);
    }

    private void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();

        final AdRequest adRequest = CommonUtilities.configureAdRequest(builder).build();


        // Shows a short toast when the request treats this device as a test device.
        if (adRequest.isTestDevice(this)) {
            Toast.makeText(MainActivity.this, "is test", Toast.LENGTH_SHORT).show();
        }
        final AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        // Reserves the banner's height in the container before the ad has loaded.
        adContainer.setMinimumHeight(adSize.getHeightInPixels(this));

    }

    private void initAdView() {
        adContainer = findViewById(R.id.adView);
        // The view is created in code and added to the adView container before loadAd sets its
        // size and requests an ad.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(adView);
        loadAd();
    }

    private void showModeDialog() {
        // Oreo and later shows a different list of option labels. The tapped index is saved
        // directly as the notification mode.
        String[] modes = CommonUtilities.isOreoOrLater() ? getResources().getStringArray(R.array.notification_mode_options_action)
                : getResources().getStringArray(R.array.notification_mode_options);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.notificaiton_prompt))
                .setItems(modes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FilterPrefs.setFilterNotification(MainActivity.this, which);
                        updateViews();
                        // With mode 1 on Oreo or later and the filter off, the service is stopped.
                        // Otherwise command 1 makes it re-evaluate its notification under the new
                        // mode.
                        if ((which == 1) && CommonUtilities.isOreoOrLater() && !FilterPrefs.isFilterOn(MainActivity.this)) {
                            stopService(new Intent(MainActivity.this, BlueLightFilterService.class));
                        } else {
                            BlueLightFilterService.sendCommand(MainActivity.this, 1, true);
                        }
                    }
                }).create();
        dialog.show();
    }

    private void toggleFilter() {
        if (FilterPrefs.isFilterOn(this)) {
            turnOff();
        } else {
            turnOn();
        }
    }

    private void turnOff() {
        // The flag is cleared before the command so that command 2 in the service reads "off" and
        // hides the overlay.
        FilterPrefs.setFilterOn(MainActivity.this, false);
        // The service is stopped only when there is no next schedule, the device runs Oreo or
        // later and the mode is 1. That is the same case in which the service's own toggle stops
        // itself.
        if (!(AlarmScheduler.getNextSchedule(this) == null && (CommonUtilities.isOreoOrLater() && FilterPrefs.getFilterNotification(this) == 1))) {
            BlueLightFilterService.sendCommand(MainActivity.this, 2, true);
        } else {
            stopService(new Intent(MainActivity.this, BlueLightFilterService.class));
        }

        updateViews();

    }

    private void turnOn() {
        // Without overlay permission the permission dialog is shown and the stored flag stays off.
        if (!canDrawOverlays(this)) {
            showPermissionDialog();
            return;
        }
        FilterPrefs.setFilterOn(MainActivity.this, true);
        BlueLightFilterService.sendCommand(MainActivity.this, 2, true);
        updateViews();
    }

    private void updateViews() {
        // Update Filter Toggle
        final AppCompatImageView toggleImage = findViewById(R.id.toggle_image);
        toggleImage.setImageResource(FilterPrefs.isFilterOn(this) ? R.drawable.ic_eye_on : R.drawable.ic_eye_off);

        // Update Opacity Slider
        final TextView opacityLabel = findViewById(R.id.filter_opacity_label);
        final BubbleSeekBar opacitySlider = findViewById(R.id.seekbar);

        int opacityFilterValue = FilterPrefs.getFilterOpacity(this);

        opacityLabel.setText(getResources().getString(R.string.opacity_label, opacityFilterValue));
        opacitySlider.setProgress(opacityFilterValue);

        // Dim Slider
        ((BubbleSeekBar) findViewById(R.id.dim_screen_seekbar)).setProgress(FilterPrefs.getDimScreen(this));


        final TextView modeLabel = findViewById(R.id.notification_mode_label);
        int mode = FilterPrefs.getFilterNotification(this);
        // Modes outside 0 to 2 fall back to index 0, so the array lookup cannot go out of range.
        if (mode < 0 || mode > 2) {
            mode = 0;
        }
        String modeString = getResources().getStringArray(R.array.notification_mode_options)[mode];
        modeLabel.setText(modeString);
        if (FilterPrefs.isFilterOn(this)) {
            // While the filter is on, every redraw also sends command 3 so the service reapplies
            // the stored color.
            BlueLightFilterService.sendCommand(this, 3, true);
        }

        // update color view
        colorPanel.setColor(FilterPrefs.getFilterColor(this));

    }

    @Override
    public void onNegativeClick(int requestCode) {
    }

    @Override
    public void onPositiveClick(int requestCode) {
        switch (requestCode) {
            // Code 1 is the request code that showPermissionDialog passes to the dialog.
            case 1:
                try {
                    requestOverlayPermission();
                } catch (Exception e) {
                }
                break;
            // Choosing to review turns off later review prompts before the store page opens.
            case CommonUtilities.REVIEW_REQUEST_CODE:
                FilterPrefs.setPromptReview(MainActivity.this, false);
                CommonUtilities.openMarketReview(this);
                break;

        }
    }


    /**
     * To adapt different devices' permission UI
     */
    String getPermissionMessage() {
        String format = getResources().getString(R.string.permission_message_format);
        String deviceText;
        // The manufacturer prefix check comes first, before the version check, so a matching
        // device gets its own text on any Android version.
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().startsWith("samsung")) {
            deviceText = getResources().getString(R.string.permission_message_format_4samsung);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceText = getResources().getString(R.string.permission_message_format_4Orio);
        } else {
            deviceText = getResources().getString(R.string.permission_message_format_4_less_than_oreo);
        }
        // The format receives two arguments: the device-specific text first, then the app name.
        return String.format(format, deviceText, getResources().getString(R.string.app_name));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String packageName = getPackageName();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        // The result comes back to onActivityResult under request code 1.
        startActivityForResult(intent, 1);
    }

    public void showPermissionDialog() {
        final FragmentManager manager = getSupportFragmentManager();
        SimplePermissionDialogFragment dialog = SimplePermissionDialogFragment.newInstance(1, getPermissionMessage(), getResources().getString(R.string.app_name), R.mipmap.ic_launcher, this);
        dialog.show(manager, "sys_alert_dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Granting the permission here turns the filter on directly, without a second tap on the
        // toggle.
        if (requestCode == 1) {
            if (canDrawOverlays(this)) {
                FilterPrefs.setFilterOn(MainActivity.this, true);
                updateViews();
                BlueLightFilterService.sendCommand(this, 2, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adButton:
                CommonUtilities.showMoreApps(this, R.string.app_name, R.mipmap.ic_launcher);
                return;
            case R.id.options: {
                Intent intent = new Intent(this, OptionsActivity.class);
                startActivity(intent);
            }
            return;
            case R.id.toggle:
                toggleFilter();
                return;
            case R.id.notification_option:
                showModeDialog();
                return;
            case R.id.schedule_button: {
                Intent intent = new Intent(this, ScheduleActivity.class);
                startActivity(intent);
            }
            return;
            default:
                return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        findViewById(R.id.options).setOnClickListener(this);
        findViewById(R.id.toggle).setOnClickListener(this);
        findViewById(R.id.notification_option).setOnClickListener(this);
        findViewById(R.id.schedule_button).setOnClickListener(this);
        findViewById(R.id.adButton).setOnClickListener(this);
        colorPanel = findViewById(R.id.color_panel);
        colorSlider = findViewById(R.id.color_slider);

        // The slider and the panel both start from the stored color.
        colorSlider.setColor(FilterPrefs.getFilterColor(this));
        colorPanel.setColor(FilterPrefs.getFilterColor(this));

        colorSlider.setOnColorChangedListener(new ColorSliderView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor, boolean fromUser) {
                // Programmatic changes that only repeat the stored color are ignored. User changes
                // always go through.
                if (FilterPrefs.getFilterColor(MainActivity.this) != newColor || fromUser) {
                    if (fromUser) {
                        // User changes are stored with setFilterColor, while other changes go
                        // through setFilterColorDeferred.
                        FilterPrefs.setFilterColor(MainActivity.this, newColor);
                    } else {
                        FilterPrefs.setFilterColorDeferred(MainActivity.this, newColor);
                    }
                    colorPanel.setColor(newColor);

                    if (FilterPrefs.isFilterOn(MainActivity.this)) {
                        BlueLightFilterService.sendColorUpdate(MainActivity.this, newColor);
                    }
                }
            }
        });

        initAdView();


        // Update opacity label when seekbar value changes
        final BubbleSeekBar opacitySlider = findViewById(R.id.seekbar);
        final BubbleConfigBuilder configBuilder = opacitySlider.getConfigBuilder();
        // Opacity goes from 0 to 80.
        configBuilder.max(80);
        configBuilder.showProgressText(false);
        configBuilder.build();


        opacitySlider.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (fromUser) {
                    // Repeated callbacks for an unchanged value return early, so no duplicate
                    // command 3 reaches the service.
                    if (FilterPrefs.getFilterOpacity(MainActivity.this) == progress) {
                        return;
                    }
                    final TextView opacityLabel = findViewById(R.id.filter_opacity_label);
                    opacityLabel.setText(getResources().getString(R.string.opacity_label, progress));
                    FilterPrefs.setFilterOpacity(MainActivity.this, progress);
                    // Command 3 carries no color extra, so the service reapplies the stored color
                    // after the new opacity has been saved.
                    BlueLightFilterService.sendCommand(MainActivity.this, 3, true);
                }
            }

            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        final BubbleSeekBar dimScreenSlider = findViewById(R.id.dim_screen_seekbar);
        dimScreenSlider.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (fromUser) {
                    if (FilterPrefs.getDimScreen(MainActivity.this) == progress) {
                        return;
                    }
                    FilterPrefs.setDimScreen(MainActivity.this, progress);
                    // The dim value is stored first, then command 3 makes the service apply the
                    // stored settings again.
                    BlueLightFilterService.sendCommand(MainActivity.this, 3, true);
                }
            }

            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        if (FilterPrefs.isFilterOn(this) || FilterPrefs.getFilterNotification(this) == 0) {
            // Command 0 matches no case in the service, so this only makes sure the service is
            // running; its onCreate shows the overlay and the notification.
            BlueLightFilterService.sendCommand(MainActivity.this, 0, true);
        }

        IntentFilter intentFilter = new IntentFilter("com.fennero.bluelightfilter.UPDATE_SETTINGS");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateReceiver, intentFilter);
        // The count read here is the value before this launch is added.
        int count = FilterPrefs.getActionCount(this);
        FilterPrefs.setActionCount(this, count + 1);

        if (!canDrawOverlays(this) && savedInstanceState == null) {
            showPermissionDialog();
            // Without overlay permission on a fresh start, the stored flag is cleared so it cannot
            // claim a filter that is not showing.
            FilterPrefs.setFilterOn(this, false);
        } else {
            // The review prompt appears on launches where the earlier count is 2, 10, 18 and so
            // on, only if prompting is still enabled, and never on recreation.
            if (count % 8 == 2 && FilterPrefs.isPromptReview(this) && savedInstanceState == null) {
                CommonUtilities.showReviewDialog(this, this);
            }
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // Present only when launched through createToggleIntent; a fresh launch replays turnOn or
        // turnOff, a recreation does not.
        if (bundle != null && savedInstanceState == null) {
            boolean isTurnOn = bundle.getBoolean("alarm_action");
            if (isTurnOn) {
                turnOn();
            } else {
                turnOff();
            }
        }
        // Runs on each creation, after any replayed turnOn or turnOff.
        AlarmScheduler.refresh(this);

        if (CommonUtilities.isMarshmallowOrLater()) {
            if (!isIgnoringBatteryOptimizations()) {
                this.requestIgnoreBatteryOptimizations();
            }
        }

    }


    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // Runs before super.onResume and also calls updateViews, so the screen reflects changes
        // made while it was in the background.
        updateAdVisibility();
        super.onResume();
    }


    private void updateAdVisibility() {
        updateViews();
        // The button, space and divider are visible only on Marshmallow or later, and are removed
        // from the layout otherwise.
        if (CommonUtilities.isMarshmallowOrLater()) {
            findViewById(R.id.adButton).setVisibility(View.VISIBLE);
            findViewById(R.id.adSpace).setVisibility(View.VISIBLE);
            findViewById(R.id.adDivider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adButton).setVisibility(View.GONE);
            findViewById(R.id.adSpace).setVisibility(View.GONE);
            findViewById(R.id.adDivider).setVisibility(View.GONE);
        }
    }

}
