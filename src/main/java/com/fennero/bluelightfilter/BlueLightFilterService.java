/*
 * Keeps a screen-filter overlay and an ongoing notification in step with the values in
 * FilterPrefs. Work arrives as start intents whose "start_command_id" extra is read by
 * handleCommand: 1 refreshes the notification, 2 matches the overlay to the stored on/off flag and
 * then refreshes, 3 applies a color, and 4 toggles the filter. updateNotification decides whether
 * showNotification or hideNotification runs, and foregroundShown records which one ran last. Other
 * classes reach the service only through sendCommand and sendColorUpdate, and never bind to it.
 */
package com.fennero.bluelightfilter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennero.common.commonutils.CommonUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BlueLightFilterService extends Service {

    /**
     * Created in onCreate before any intent is handled, so every command branch can use it; it is
     * shown, hidden, recolored and asked whether it is showing.
     */
    FilterOverlay filterController;
    /**
     * Set to true right after startForeground and to false after stopForeground, so
     * hideNotification can skip the call when nothing is in the foreground.
     */
    boolean foregroundShown = false;


    private void hideNotification() {
        if (!foregroundShown)
            return;
        stopForeground(true);
        foregroundShown = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; every request comes in as a start intent.
        return null;
    }

    @Override
    public void onCreate() {
        // The channel has to exist before showNotification builds a notification that uses its id
        // on Oreo and later.
        if (CommonUtilities.isOreoOrLater()) {
            createNotificationChannel();
        }

        filterController = new FilterOverlay(this);

        // The overlay comes back only if the stored flag says the filter is on.
        if (FilterPrefs.isFilterOn(this)) {
            filterController.show();
        }
        // On Oreo and later updateNotification always reaches showNotification and so calls
        // startForeground, which a service launched with startForegroundService must do soon after
        // it starts.
        updateNotification();
    }

    @Override
    public void onDestroy() {
        if (CommonUtilities.isOreoOrLater()) {
            hideNotification();
        }

        filterController.hide();

        // Restart the service while the filter is still on
        if (!CommonUtilities.isOreoOrLater() && FilterPrefs.isFilterOn(this)) {
            // Command 0 matches no case in handleCommand, so the restarted service only runs
            // onCreate, which shows the overlay again from the stored flag.
            BlueLightFilterService.sendCommand(this, 0, true);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The older start callback, which gets the same handling as onStartCommand.
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // When the system recreates a sticky service it passes a null intent, which handleCommand
        // ignores.
        return START_STICKY;
    }

    /**
     * create notificationchannel
     */
    void createNotificationChannel() {
        if (CommonUtilities.isOreoOrLater()) {

            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = getString(R.string.app_name);
            // The same number serves as the channel id in string form here and in
            // showNotification, and as the foreground notification id in int form.
            NotificationChannel notificationChannel = new NotificationChannel(Integer.valueOf(588798240).toString(), name,
                    NotificationManager.IMPORTANCE_LOW);

            // Disable badges for this channel
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    void handleCommand(Intent intent) {

        if (intent == null)
            return;

        // An intent with no command extra reads as 0, which matches no case and does nothing
        // beyond starting the service.
        int commandId = intent.getIntExtra("start_command_id", 0);

        switch (commandId) {
            // The flag is expected to be set already by the caller, for example by turnOn or
            // turnOff. The case then falls into case 1 so the notification icon and text match the
            // overlay.
            case 2:
                if (FilterPrefs.isFilterOn(this)) {
                    filterController.show();
                } else {
                    filterController.hide();
                }
                // fall through
            case 1:
                updateNotification();
                break;
            case 3:
                // Without a "color_int" extra, as in the command 3 sends from MainActivity's
                // sliders, the stored color is reapplied.
                int filterColor = intent.getIntExtra("color_int", FilterPrefs.getFilterColor(this));
                filterController.applyColor(filterColor);
                break;
            case 4:
                // Command 4, from the notification tap, branches on the old state. The flag is
                // flipped only at the end of the case.
                if (FilterPrefs.isFilterOn(this)) {
                    filterController.hide();
                    // When turn off alarm,turn off filter,cancel notification
                    if (!AlarmScheduler.scheduleNext(this)) {
                        if (CommonUtilities.isOreoOrLater()) {
                            if (FilterPrefs.getFilterNotification(this) == 1) {
                                hideNotification();
                                stopSelf();
                            } else if (FilterPrefs.getFilterNotification(this) == 0) {
                                showNotification();
                            }
                        } else {
                            if (FilterPrefs.getFilterNotification(this) == 1) {
                                hideNotification();
                            } else if (FilterPrefs.getFilterNotification(this) == 0) {
                                showNotification();
                            }
                        }
                    } else {
                        showNotification();
                    }

                } else {
                    filterController.show();
                    updateNotification();
                }
                // This runs after the branches above so they see the old state. The local
                // broadcast lets MainActivity's updateReceiver redraw its views.
                FilterPrefs.setFilterOn(this, !FilterPrefs.isFilterOn(this));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.fennero.bluelightfilter.UPDATE_SETTINGS"));
                break;
        }
    }

    private void showNotification() {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, Integer.valueOf(588798240).toString());

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.activity_notification);
        AlarmScheduler.Schedule nextSchedule = AlarmScheduler.getNextSchedule(this);
        String text = "";
        // With a pending schedule the text is the trigger date, then a space and a zero-padded
        // 24-hour time such as " 07:05", then a newline and a label. The label is the "next
        // disable" string when the action is 0, and the "next enable" string otherwise.
        if (nextSchedule != null) {
            long triggerTime = AlarmScheduler.getTriggerTime(nextSchedule);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date triggerDate = new Date(triggerTime);
            String datetime = sdf.format(triggerDate);

            Calendar triggerCalendar = Calendar.getInstance();
            triggerCalendar.setTime(triggerDate);
            datetime += String.format(" %1$02d:%2$02d", triggerCalendar.get(Calendar.HOUR_OF_DAY), triggerCalendar.get(Calendar.MINUTE));
            datetime += "\n";
            if (nextSchedule.action == 0) {
                datetime += getResources().getString(R.string.engine_schedule_next_disable);
            } else {
                datetime += getResources().getString(R.string.engine_schedule_next_enable);
            }
            text = datetime;
        } else {
            // Without a schedule, the text depends only on whether the overlay is currently
            // showing.
            text = filterController.isShowing() ? getResources().getString(R.string.schedule_disable) : getResources().getString(R.string.engine_schedule_off);
        }
        int iconRes = filterController.isShowing() ? R.drawable.ic_eye_on : R.drawable.ic_eye_off;

        contentView.setImageViewResource(R.id.content_image, iconRes);


        contentView.setTextViewText(R.id.notification_info, text);

        // Tapping the notification body sends command 4 back to this service, which toggles the
        // filter. Only the label view inside the custom layout opens MainActivity.
        final Intent toggleFilterIntent = new Intent(this, BlueLightFilterService.class);
        toggleFilterIntent.putExtra("start_command_id", 4);

        PendingIntent toggleFilterPendingIntent = PendingIntent.getService(this, 0, toggleFilterIntent, 0);


        final Intent settingIntent = new Intent(this, MainActivity.class);

        PendingIntent settingLauncherPendingIntent = PendingIntent.getActivity(this, 0, settingIntent, 0);
        contentView.setOnClickPendingIntent(R.id.label,  settingLauncherPendingIntent);

        notificationBuilder.setContentIntent(toggleFilterPendingIntent);

        final String tickerText = getResources().getString(R.string.app_name);

        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentTitle(tickerText);
        notificationBuilder.setSmallIcon(R.drawable.ic_app_action_notification);
        notificationBuilder.setCustomContentView(contentView);
        notificationBuilder.setOngoing(true);
        // This both posts the notification and moves the service to the foreground. Repeated calls
        // replace the notification because the id stays the same.
        startForeground(588798240, notificationBuilder.build());
        foregroundShown = true;
    }

    private void updateNotification() {
        // Check if there are more schedules
        if (AlarmScheduler.getNextSchedule(this) != null) {

            showNotification();
        } else {

            // On Oreo and later the notification always shows. Before Oreo, mode 1 shows it only
            // while the overlay is visible and mode 0 always shows it. For example, before Oreo
            // with no schedule, mode 2 hides it whatever the overlay state.
            if (CommonUtilities.isOreoOrLater() || (FilterPrefs.getFilterNotification(this) == 1
                    ? filterController.isShowing() : FilterPrefs.getFilterNotification(this) == 0)) {
                showNotification();
            } else {
                hideNotification();
            }
        }
    }

    /**
     * Sends a command to the service
     */
    public static void sendCommand(Context context, int commandId, boolean toggle) {
        // The toggle flag chooses the start call. Where isAboveOreo is true, toggle uses
        // startService and otherwise startForegroundService. Where only isOreoOrLater holds, only
        // calls without toggle use startForegroundService. Older versions always use startService.
        Intent intent = new Intent(context, BlueLightFilterService.class);
        intent.putExtra("start_command_id", commandId);

        if (CommonUtilities.isAboveOreo()) {
            if (toggle) {
                context.getApplicationContext().startService(intent);
            } else {
                context.getApplicationContext().startForegroundService(intent);
            }
        } else if (!toggle && CommonUtilities.isOreoOrLater()) {
            context.getApplicationContext().startForegroundService(intent);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }

    public static void sendColorUpdate(Context context, int color) {
        // Sends command 3 with the color in the "color_int" extra, so handleCommand applies this
        // value and not the stored one.
        Intent intent = new Intent(context, BlueLightFilterService.class);
        intent.putExtra("start_command_id", 3);
        intent.putExtra("color_int", color);

        if (CommonUtilities.isOreoOrLater()) {
            context.getApplicationContext().startService(intent);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }
}
