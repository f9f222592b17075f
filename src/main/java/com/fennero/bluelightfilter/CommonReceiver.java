/*
 * Responds to a system broadcast by starting the filter service when the filter is on or the
 * notification mode is 0, and by scheduling the next alarm. It then asks the service to refresh
 * its notification in every case except Oreo or later with mode 1, no next alarm and the filter
 * off.
 */
package com.fennero.bluelightfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennero.common.commonutils.CommonUtilities;

public class CommonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (FilterPrefs.isFilterOn(context) || FilterPrefs.getFilterNotification(context) == 0) {
            final Intent starter = new Intent(context, BlueLightFilterService.class);

            if (CommonUtilities.isOreoOrLater()) {
                context.startForegroundService(starter);
            } else {
                context.startService(starter);
            }
        }
        AlarmScheduler.scheduleNext(context);
        // hasNext holds whether scheduleNext found another alarm to set, and feeds the condition
        // below.
        boolean hasNext = AlarmScheduler.scheduleNext(context);
        // When turn off boot, restart notification
        if ((FilterPrefs.getFilterNotification(context) == 1 && !hasNext
                && CommonUtilities.isOreoOrLater()) && !FilterPrefs.isFilterOn(context)) {
            // do nothing
        } else {
            BlueLightFilterService.sendCommand(context, 1, false);
        }
    }
}
