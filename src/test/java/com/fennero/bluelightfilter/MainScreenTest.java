/*
 * Drives the main screen end to end under Robolectric and checks both the stored preferences and
 * what the filter service puts on screen. Each test launches MainActivity and acts on it through
 * taps, drags or dialogs. It then calls ServiceRunner so that any service intents the activity
 * queued are delivered before the assertions run. The overlay colour, the toggle icon and the
 * notification text are read back from shadows, so a step that skips services.run() still sees the
 * state from before the action. Overlay permission is granted before every test, and one test
 * takes it away to walk through the permission dialog.
 */
package com.fennero.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fennero.common.seekbar.BubbleSeekBar;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh runner holding the
     * one live service between calls.
     */
    ServiceRunner services = new ServiceRunner();
    /**
     * Set by launch(); tap() and toggleImage() read it, so launch() must come first.
     */
    MainActivity activity;

    @Before
    public void grantOverlay() {
        // Without this, MainActivity shows its permission dialog at launch instead of letting the
        // toggle start the filter.
        ShadowSettings.setCanDrawOverlays(true);
    }

    MainActivity launch() {
        // setup() takes the activity through create, start and resume; services.run() then
        // delivers whatever service starts that produced.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        services.run();
        return activity;
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        // Work posted by the click runs first, and only then are the service intents it queued
        // delivered.
        ShadowLooper.idleMainLooper();
        services.run();
    }

    int overlayColor() {
        // Throws when no overlay is showing, because overlay() returns null, so call it only after
        // asserting an overlay exists.
        return ((ColorDrawable) ServiceRunner.overlay().getBackground()).getColor();
    }

    int toggleImage() {
        // Compares by the resource id the drawable was created from, not by pixels.
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.toggle_image)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void toggleShowsAndRemovesTheOverlay() {
        launch();
        tap(R.id.toggle);
        assertTrue(FilterPrefs.isFilterOn(context));
        assertNotNull(ServiceRunner.overlay());
        // Default opacity 30% of the stored amber
        assertEquals(Color.argb(76, 0xFF, 0x99, 0x00), overlayColor());
        assertEquals(R.drawable.ic_eye_on, toggleImage());
        // With the filter on, the notification body shows the schedule_disable text.
        assertEquals(context.getString(R.string.schedule_disable), services.notificationText());

        // A second tap turns the filter off and removes the overlay window.
        tap(R.id.toggle);
        assertNull(ServiceRunner.overlay());
        assertEquals(R.drawable.ic_eye_off, toggleImage());
    }

    @Test
    public void withoutPermissionTheDialogLeadsToTheSettingsAndBack() {
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        // With permission denied, the dialog is already up after launch; it is dismissed so that
        // the toggle tap below brings it back.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sys_alert_dialog");
        dialog.dismiss();
        tap(R.id.toggle);
        // Looked up again by the same tag after the toggle tap; its positive button leads to the
        // system overlay settings.
        AlertDialog alert = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("sys_alert_dialog")).getDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The settings screen is started for a result, with the app's own package as the data URI.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.fennero.bluelightfilter", settings.getDataString());
        assertNull(ServiceRunner.overlay());

        // Back without the grant: the filter stays off.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertFalse(FilterPrefs.isFilterOn(context));

        // Both results carry code 0, so the second outcome differs only because permission is now
        // granted: the activity goes by the permission itself, not by the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, 0, null);
        // Turning the filter on queues a service start, which is delivered here before the overlay
        // is checked.
        services.run();
        assertTrue(FilterPrefs.isFilterOn(context));
        assertNotNull(ServiceRunner.overlay());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draggingTheColourSliderRecoloursTheFilter() {
        // The filter is stored as on before launch, so the colour change reaches a live overlay.
        FilterPrefs.setFilterOn(context, true);
        launch();
        View slider = activity.findViewById(R.id.color_slider);
        // Native graphics mode makes this bitmap and canvas draw for real; the slider is drawn
        // once at its laid-out size before any touch.
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        // The finger goes down at the middle and moves back to a quarter of the width.
        ServiceRunner.drag(slider, slider.getWidth() / 2f, slider.getWidth() / 4f);
        services.run();

        int color = FilterPrefs.getFilterColor(context);
        // A quarter of the way along, the gradient is in its black-to-red part.
        assertEquals(0, Color.green(color));
        assertTrue(Color.red(color) > 100 && Color.red(color) < 255);
        // The colour panel shows the same colour that was stored.
        assertEquals(color, ((ColorPanelView) activity.findViewById(R.id.color_panel)).getColor());
        // Overlay alpha stays at the default 76 while the colour takes on the new red.
        assertEquals(Color.argb(76, Color.red(color), 0, 0), overlayColor());
    }

    @Test
    public void opacityAndDimSlidersSaveAndReapply() {
        FilterPrefs.setFilterOn(context, true);
        launch();
        BubbleSeekBar opacity = activity.findViewById(R.id.seekbar);
        // The opacity bar's full length stands for 80%.
        ServiceRunner.drag(opacity, 0, opacity.getWidth());
        services.run();
        // The full length saves 80, which the label shows and the overlay applies as alpha 204,
        // that is 255 × 80 / 100.
        assertEquals(80, FilterPrefs.getFilterOpacity(context));
        assertEquals("Opacity: 80%", ((TextView) activity.findViewById(R.id.filter_opacity_label)).getText().toString());
        assertEquals(Color.argb(204, 0xFF, 0x99, 0x00), overlayColor());

        BubbleSeekBar dim = activity.findViewById(R.id.dim_screen_seekbar);
        // Dragging to half the dim bar's width gives 50.
        ServiceRunner.drag(dim, 0, dim.getWidth() / 2f);
        services.run();
        assertEquals(50, FilterPrefs.getDimScreen(context));
        // Dimming at 50 halves each colour channel and drops the fraction: 0xFF (255) gives 0x7F
        // (127), 0x99 (153) gives 0x4C (76), and blue stays 0; alpha is untouched at 204.
        assertEquals(Color.argb(204, 0x7F, 0x4C, 0x00), overlayColor());
    }

    @Test
    public void notificationModeIsChosenSavedAndApplied() {
        launch();
        tap(R.id.notification_option);
        // The option opens a plain AlertDialog with three modes, which are picked by index.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, dialog.getItems().length);
        dialog.clickOnItem(0);
        services.run();
        // Mode 0 is stored and shown, and it keeps a notification up even while the filter is off.
        assertEquals(0, FilterPrefs.getFilterNotification(context));
        assertEquals(context.getResources().getStringArray(R.array.notification_mode_options)[0],
                ((TextView) activity.findViewById(R.id.notification_mode_label)).getText().toString());
        assertEquals(context.getString(R.string.engine_schedule_off), services.notificationText());

        // Mode 1 with the filter off: the service stops, and its notification goes with it.
        tap(R.id.notification_option);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        services.run();
        assertEquals(1, FilterPrefs.getFilterNotification(context));
        assertNull(services.service());
    }

    @Test
    public void notificationBodyTogglesTheFilterAndTheScreenFollows() throws Exception {
        launch();
        tap(R.id.toggle);
        // The notification body's PendingIntent is unwrapped to its saved intent, so the test can
        // replay it by hand.
        android.app.Notification notification = shadowOf(services.service()).getLastForegroundNotification();
        Intent body = shadowOf(notification.contentIntent).getSavedIntent();
        // The body intent carries command id 4; starting it directly acts as a tap on the body,
        // and the assertions below show it turns the filter off.
        assertEquals(4, body.getIntExtra("start_command_id", 0));
        context.startService(body);
        services.run();
        // Idling after the service run lets the open activity refresh its toggle icon.
        ShadowLooper.idleMainLooper();
        assertTrue(!FilterPrefs.isFilterOn(context));
        assertNull(ServiceRunner.overlay());
        assertEquals(R.drawable.ic_eye_off, toggleImage());

        // Inflating the custom content view and clicking its label must open MainActivity; that
        // start is recorded on the application's shadow, not on an activity's.
        notification.contentView.apply(context, null).findViewById(R.id.label).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerSitsInItsContainerAndFollowsTheLifecycle() {
        // Built through a controller so that the test can step through pause, resume and destroy
        // itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup container = controller.get().findViewById(R.id.adView);
        AdView banner = (AdView) container.getChildAt(0);
        // The container reserves at least 50 dp, converted to pixels by the display density.
        assertTrue(container.getMinimumHeight() >= 50 * context.getResources().getDisplayMetrics().density);
        controller.pause();
        // The banner's lifecycle is read from its boolean fields "paused" and "destroyed" by
        // reflection.
        assertTrue(isTrue(banner, "paused"));
        controller.resume();
        assertFalse(isTrue(banner, "paused"));
        controller.pause().stop().destroy();
        assertTrue(isTrue(banner, "destroyed"));
    }

    static boolean isTrue(Object object, String field) {
        // The generic result is unboxed to boolean, so a field that is missing or not boolean
        // fails the test.
        return org.robolectric.util.ReflectionHelpers.getField(object, field);
    }

    @Test
    public void bootStartsTheServiceWhenTheFilterIsOnOrModeZeroWantsIt() {
        // Mode 1 with the filter off and no schedule: nothing to show, nothing started.
        new CommonReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // run() returns null here because no service intent was queued.
        assertNull(services.run());

        // Mode 0 alone is enough for boot to start the service and show the schedule-off text,
        // with no overlay because the filter is off.
        FilterPrefs.setFilterNotification(context, 0);
        new CommonReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        services.run();
        assertEquals(context.getString(R.string.engine_schedule_off), services.notificationText());
        assertNull(ServiceRunner.overlay());

        // The old service is destroyed so that the next boot creates a fresh one.
        services.stop();
        FilterPrefs.setFilterOn(context, true);
        // Arguments are hour, minute, action, enabled and days, as ScheduleTest reads them back;
        // this adds an enabled 06:00 schedule for any day, so boot must also arm an alarm.
        AlarmScheduler.saveSchedule(context, 6, 0, 0, 1, 0);
        new CommonReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        services.run();
        assertNotNull(ServiceRunner.overlay());
        assertNotNull(shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm());
    }
}
