/*
 * Exercises the schedule screen and AlarmScheduler: listing, adding, editing, toggling and
 * deleting schedules, and how each change re-arms the single next alarm in AlarmManager. The tests
 * read stored schedules back through AlarmScheduler and inspect the armed alarm through the
 * AlarmManager shadow. They also replay an alarm's intent by hand to see what firing it does.
 * Schedules are built with saveSchedule(context, hour, minute, action, enabled, days), where
 * action 1 turns the filter on and 0 turns it off, and days 0 means any day. Service intents
 * raised by alarms or boot are delivered through ServiceRunner, as in the main screen tests.
 */
package com.fennero.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    Context context = RuntimeEnvironment.getApplication();
    ServiceRunner services = new ServiceRunner();
    /**
     * The AlarmManager shadow; peeking leaves the next alarm armed, while fire() takes it off.
     */
    ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set by openFromMainScreen() or by a test itself; row() and picker() read from it.
     */
    ScheduleActivity activity;

    @Before
    public void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    ScheduleActivity openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.schedule_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The same route the app takes: the main screen's button start is captured, checked and
        // then built.
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        return activity;
    }

    View row(int position) {
        // Idling first applies pending adapter changes; RecyclerView creates rows only on layout,
        // so the list is measured and laid out at a fixed 480 × 800 px.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.schedule_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Null when there is no row at that position, as after a delete.
        return list.getChildAt(position);
    }

    static int imageRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first walk that collects every view of the given type in child order, each parent
     * before its children.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    AlertDialog picker() {
        ShadowLooper.idleMainLooper();
        // The time picker is a dialog fragment tagged "Timepickerdialog"; idling first lets its
        // fragment transaction commit.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Timepickerdialog")).getDialog();
    }

    String nextAlarmAction() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Null when no alarm is armed; otherwise the action of the intent that alarm would send.
        return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    @Test
    public void listShowsStoredSchedulesAndBackCloses() {
        // A 07:05 schedule, action 1 and enabled, with days 2 and 4 encoded into one int.
        AlarmScheduler.saveSchedule(context, 7, 5, 1, 1, AlarmScheduler.encodeDays(Arrays.asList(2, 4)));
        openFromMainScreen();
        View row = row(0);
        assertEquals("07:05", ((TextView) row.findViewById(R.id.label_time)).getText().toString());
        int chosen = context.getResources().getColor(R.color.day_selected);
        int[] days = {R.id.label_day1, R.id.label_day2, R.id.label_day3, R.id.label_day4};
        boolean[] lit = {false, true, false, true};
        for (int i = 0; i < days.length; i++) {
            // Each day label is lit exactly when its day is in the encoded set, here day2 and
            // day4.
            assertEquals(lit[i], ((TextView) row.findViewById(days[i])).getCurrentTextColor() == chosen);
        }
        // Enabled and action-on show as these two icons.
        assertEquals(R.drawable.ic_schedule_enabled, imageRes(row, R.id.image_toggle));
        assertEquals(R.drawable.ic_action_on, imageRes(row, R.id.image_icon));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addEditToggleAndDeleteReArmTheAlarm() {
        openFromMainScreen();
        activity.findViewById(R.id.add).performClick();
        AlertDialog dialog = picker();
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class, new ArrayList<>()).get(0);
        Calendar now = Calendar.getInstance();
        // A new schedule starts at the current hour.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) time.getCurrentHour());
        time.setCurrentHour(22);
        time.setCurrentMinute(30);
        List<ToggleButton> dayToggles = find(dialog.getWindow().getDecorView(), ToggleButton.class, new ArrayList<>());
        // The seven day toggles, in order, are days 1 to 7; checking the first and last gives days
        // 1 and 7.
        dayToggles.get(0).setChecked(true);
        dayToggles.get(6).setChecked(true);
        // The last radio button, after the time picker's own, turns the filter off.
        List<RadioButton> radios = find(dialog.getWindow().getDecorView(), RadioButton.class, new ArrayList<>());
        radios.get(radios.size() - 1).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        AlarmScheduler.Schedule saved = AlarmScheduler.getSchedules(context).get(0);
        assertEquals(22, saved.startHour);
        assertEquals(0, saved.action);
        // decodeDays returns days in ascending order.
        assertEquals(Arrays.asList(1, 7), AlarmScheduler.decodeDays(saved.days));
        assertEquals("22:30", ((TextView) row(0).findViewById(R.id.label_time)).getText().toString());
        // Saving arms the alarm at once, and its trigger time matches getTriggerTime for the saved
        // schedule.
        assertEquals("action off", nextAlarmAction());
        assertEquals(AlarmScheduler.getTriggerTime(saved), alarms.peekNextScheduledAlarm().triggerAtTime);

        // Tapping the row reopens the picker filled with that schedule's hour and days.
        row(0).performClick();
        dialog = picker();
        time = find(dialog.getWindow().getDecorView(), TimePicker.class, new ArrayList<>()).get(0);
        assertEquals(22, (int) time.getCurrentHour());
        dayToggles = find(dialog.getWindow().getDecorView(), ToggleButton.class, new ArrayList<>());
        assertTrue(dayToggles.get(0).isChecked() && dayToggles.get(6).isChecked() && !dayToggles.get(1).isChecked());
        time.setCurrentMinute(45);
        radios = find(dialog.getWindow().getDecorView(), RadioButton.class, new ArrayList<>());
        radios.get(radios.size() - 1).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming an edit replaces the schedule: there is still one entry, and its createdAt is
        // carried over from the original.
        List<AlarmScheduler.Schedule> schedules = AlarmScheduler.getSchedules(context);
        assertEquals(1, schedules.size());
        assertEquals(45, schedules.get(0).startMinute);
        assertEquals(saved.createdAt, schedules.get(0).createdAt);

        // Choosing the off action again keeps the stored action at 0.
        assertEquals(0, schedules.get(0).action);

        // Disabling the only schedule leaves no alarm armed.
        row(0).findViewById(R.id.image_toggle).performClick();
        assertEquals(0, AlarmScheduler.getSchedules(context).get(0).enabled);
        assertEquals(R.drawable.ic_schedule_disabled, imageRes(row(0), R.id.image_toggle));
        assertNull(nextAlarmAction());

        // Enabling it re-arms the off alarm; deleting it then clears both the list row and the
        // alarm.
        row(0).findViewById(R.id.image_toggle).performClick();
        assertEquals("action off", nextAlarmAction());
        row(0).findViewById(R.id.image_delete).performClick();
        assertTrue(AlarmScheduler.getSchedules(context).isEmpty());
        assertNull(row(0));
        assertNull(nextAlarmAction());
    }

    @Test
    public void editConfirmedAfterRotationReplacesTheSchedule() {
        // One stored schedule; editing must still leave exactly one after the activity is
        // recreated.
        AlarmScheduler.saveSchedule(context, 7, 5, 1, 1, 0);
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        activity = controller.get();
        row(0).performClick();
        // The dialog is opened before recreate so that it comes back with the new activity; the
        // later picker() lookup finds the restored one.
        picker();
        activity = controller.recreate().get();
        picker().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming from the restored dialog must replace the schedule, not add a second one.
        assertEquals(1, AlarmScheduler.getSchedules(context).size());
    }

    @Test
    public void bootWithTheFilterOffAndAScheduleShowsTheNotification() {
        // An enabled action-on schedule at 23:45 while the filter is off.
        AlarmScheduler.saveSchedule(context, 23, 45, 1, 1, 0);
        // A receiver runs in the background, where the platform refuses a plain service start.
        Context background = new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                // Returning itself keeps the receiver from reaching the application context, whose
                // startService would not throw.
                return this;
            }

            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service);
            }
        };
        new CommonReceiver().onReceive(background, new Intent(Intent.ACTION_BOOT_COMPLETED));
        services.run();
        // The notification must still appear and end with the next-enable text, so the receiver
        // reaches the service by some route other than startService.
        assertTrue(services.notificationText().endsWith(context.getString(R.string.engine_schedule_next_enable)));
    }

    @Test
    public void firedAlarmSwitchesTheFilterAndArmsTheNext() {
        Calendar now = Calendar.getInstance();
        // The "on" schedule has just begun, so its next turn is tomorrow; "off" comes in an hour.
        AlarmScheduler.saveSchedule(context, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 1, 1, 0);
        // (hour + 1) % 24 wraps 23 to 0, an hour ahead across midnight.
        AlarmScheduler.saveSchedule(context, (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, now.get(Calendar.MINUTE), 0, 1, 0);
        FilterPrefs.setFilterOn(context, true);
        // Arms the earlier of the two, which is the off alarm in an hour.
        AlarmScheduler.scheduleNext(context);

        fire("action off");
        assertFalse(FilterPrefs.isFilterOn(context));
        assertNull(ServiceRunner.overlay());
        // After firing, re-arming picks the off schedule again, because its next turn is still the
        // nearest.
        assertEquals("action off", nextAlarmAction());

        // The "on" alarm, armed alone, fires; the hour's "off" alarm is armed after it.
        AlarmScheduler.Schedule off = AlarmScheduler.getSchedules(context).get(1);
        // With the off schedule deleted, scheduleNext arms only the on alarm; saveScheduleAt then
        // restores the off schedule with its old createdAt, while fire() below confirms the on
        // alarm is the one still armed.
        AlarmScheduler.deleteSchedule(context, off);
        AlarmScheduler.scheduleNext(context);
        AlarmScheduler.saveScheduleAt(context, off.startHour, off.startMinute, 0, 1, 0, off.createdAt);
        fire("action on");
        assertTrue(FilterPrefs.isFilterOn(context));
        assertNotNull(ServiceRunner.overlay());
        // Handling the on alarm re-arms, and the off schedule an hour ahead is now the nearest.
        assertEquals("action off", nextAlarmAction());
    }

    void fire(String action) {
        // getNextScheduledAlarm removes the alarm from the shadow, unlike peek, so each fire()
        // uses one up.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(action, fired.getAction());
        // The fired intent is handed to MainActivity at launch, and the service intents that
        // follow are then delivered.
        Robolectric.buildActivity(MainActivity.class, fired).setup();
        services.run();
    }

    @Test
    public void notificationNamesTheNextScheduleOrTheFilterState() {
        // A direct start with command id 1 and no schedules gives the schedule-off text.
        context.startService(new Intent(context, BlueLightFilterService.class).putExtra("start_command_id", 1));
        services.run();
        assertEquals(context.getString(R.string.engine_schedule_off), services.notificationText());

        AlarmScheduler.saveSchedule(context, 23, 45, 1, 1, 0);
        // refresh() brings the running service's notification up to date with the new schedule.
        AlarmScheduler.refresh(context);
        services.run();
        // With an enabled schedule, the text is the next run's date and time, a newline, and then
        // the next-enable string.
        assertTrue(services.notificationText().matches("\\d{4}-\\d\\d-\\d\\d 23:45\n"
                + context.getString(R.string.engine_schedule_next_enable)));
    }

    @Test
    public void triggerTimeFallsOnTheScheduledDayAndTime() {
        // A bare Schedule keeps days at 0, which getTriggerTime takes as any day.
        AlarmScheduler.Schedule schedule = new AlarmScheduler.Schedule();
        Calendar now = Calendar.getInstance();
        schedule.startHour = now.get(Calendar.HOUR_OF_DAY);
        schedule.startMinute = now.get(Calendar.MINUTE);
        // Already begun today, so tomorrow, when any day will do.
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(AlarmScheduler.getTriggerTime(schedule));
        // Calendar days run from 1 to 7, so (day % 7) + 1 is tomorrow with wraparound: day 7 gives
        // 1.
        assertEquals((now.get(Calendar.DAY_OF_WEEK) % 7) + 1, trigger.get(Calendar.DAY_OF_WEEK));
        assertEquals(schedule.startMinute, trigger.get(Calendar.MINUTE));

        // Yesterday with wraparound: day 1 gives (1 + 5) % 7 + 1 = 7, and day 3 gives 2.
        int yesterday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        schedule.days = AlarmScheduler.encodeDays(Arrays.asList(yesterday));
        trigger.setTimeInMillis(AlarmScheduler.getTriggerTime(schedule));
        assertEquals(yesterday, trigger.get(Calendar.DAY_OF_WEEK));
        // That day comes round again in six days at the current hour and minute; the lower bound
        // allows for the seconds already past in this minute.
        long sixDays = Duration.ofDays(6).toMillis();
        assertTrue(trigger.getTimeInMillis() - now.getTimeInMillis() > sixDays - 60000);
        assertTrue(trigger.getTimeInMillis() - now.getTimeInMillis() <= sixDays);

        // An absent day list encodes to 0, and decoding returns ascending order whatever order was
        // encoded.
        assertEquals(0, AlarmScheduler.encodeDays(null));
        assertEquals(Arrays.asList(1, 7), AlarmScheduler.decodeDays(AlarmScheduler.encodeDays(Arrays.asList(7, 1))));
    }

    @Test
    public void nextScheduleIsTheEarliestEnabledOne() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Three schedules: on at +3 h enabled, off at +1 h disabled and off at +2 h enabled, so
        // the earliest enabled one is at +2 h.
        AlarmScheduler.saveSchedule(context, (hour + 3) % 24, 0, 1, 1, 0);
        AlarmScheduler.saveSchedule(context, (hour + 1) % 24, 0, 0, 0, 0);
        AlarmScheduler.saveSchedule(context, (hour + 2) % 24, 0, 0, 1, 0);
        assertEquals((hour + 2) % 24, AlarmScheduler.getNextSchedule(context).startHour);
        assertEquals(3, AlarmScheduler.getSchedules(context).size());
        // Disabling each schedule through updateSchedule leaves nothing to run, so getNextSchedule
        // is null and scheduleNext reports false.
        for (AlarmScheduler.Schedule schedule : AlarmScheduler.getSchedules(context)) {
            schedule.enabled = 0;
            AlarmScheduler.updateSchedule(context, schedule);
        }
        assertNull(AlarmScheduler.getNextSchedule(context));
        assertFalse(AlarmScheduler.scheduleNext(context));
    }
}
