/*
 * Keeps the schedule list as one JSON array string in private preferences and decides which
 * enabled schedule fires next. Every change reads the whole list through getSchedules, edits it in
 * memory and writes it back sorted through storeSchedules, so createdAt serves as both identity
 * and order. getTriggerTime turns one schedule into its next matching wall-clock time.
 * getNextSchedule picks the earliest of these, and scheduleNext arms one exact alarm for it after
 * cancelling both toggle alarms. refresh is the call to make after any change, since it re-arms
 * the alarm and then updates the service.
 */
package com.fennero.bluelightfilter;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.fennero.common.commonutils.CommonUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Stores the weekly schedules and arms one alarm, for the enabled schedule that comes first. Each
 * schedule is known by its createdAt.
 */
public class AlarmScheduler {

    /**
     * Plain record mirroring one JSON object in the stored array. Its fields are public and
     * mutable, and updateSchedule finds the stored copy only if the caller leaves createdAt
     * unchanged.
     */
    public static class Schedule {
        public int startHour;
        public int startMinute;
        /**
         * Weekdays as encodeDays gives them; 0 is every day.
         */
        public int days;
        /**
         * Any non-zero value counts as enabled.
         */
        public int enabled;
        /**
         * 0 turns the filter off, 1 on.
         */
        public int action;
        public long createdAt;
    }

    /**
     * Goes through the application context, so every caller reaches the same preferences file
     * whichever Activity or Service passed itself in.
     */
    static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("alarm_schedules", Context.MODE_PRIVATE);
    }

    /**
     * The stored schedules, oldest first.
     */
    public static List<Schedule> getSchedules(Context context) {
        List<Schedule> schedules = new ArrayList<>();
        try {
            // An absent key parses as an empty array, so the first run yields an empty list.
            JSONArray array = new JSONArray(getPrefs(context).getString("schedules", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Schedule schedule = new Schedule();
                // getInt and getLong throw on a missing key, which ends the loop through the catch
                // below; the returned list keeps only the entries parsed before the bad one.
                schedule.startHour = object.getInt("startHour");
                schedule.startMinute = object.getInt("startMinute");
                schedule.days = object.getInt("days");
                schedule.enabled = object.getInt("enabled");
                schedule.action = object.getInt("action");
                schedule.createdAt = object.getLong("createdAt");
                schedules.add(schedule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return schedules;
    }

    static void storeSchedules(Context context, List<Schedule> schedules) {
        // Sorting here keeps the stored array oldest first, as getSchedules promises. It also
        // reorders the caller's list in place.
        Collections.sort(schedules, (a, b) -> Long.compare(a.createdAt, b.createdAt));
        JSONArray array = new JSONArray();
        try {
            for (Schedule schedule : schedules) {
                array.put(new JSONObject()
                        .put("startHour", schedule.startHour)
                        .put("startMinute", schedule.startMinute)
                        .put("days", schedule.days)
                        .put("enabled", schedule.enabled)
                        .put("action", schedule.action)
                        .put("createdAt", schedule.createdAt));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so a getSchedules or scheduleNext that runs right after
        // sees the new list.
        getPrefs(context).edit().putString("schedules", array.toString()).commit();
    }

    public static void saveSchedule(Context context, int startHour, int startMinute, int action, int enabled, int days) {
        // createdAt names the schedule, so a second one saved in the same millisecond gets the next.
        long createdAt = System.currentTimeMillis();
        // The stored list is sorted ascending, so one pass is enough. Example: if now is 1000 and
        // the stored values are 1000 and 1001, the first pushes createdAt to 1001 and the second
        // to 1002.
        for (Schedule schedule : getSchedules(context)) {
            if (schedule.createdAt >= createdAt) {
                createdAt = schedule.createdAt + 1;
            }
        }
        saveScheduleAt(context, startHour, startMinute, action, enabled, days, createdAt);
    }

    /**
     * Appends without looking for an existing createdAt, so passing a value that is already taken
     * stores a second entry that updateSchedule and deleteSchedule then treat as one.
     */
    public static void saveScheduleAt(Context context, int startHour, int startMinute, int action, int enabled,
                                      int days, long createdAt) {
        Schedule schedule = new Schedule();
        schedule.startHour = startHour;
        schedule.startMinute = startMinute;
        schedule.action = action;
        schedule.enabled = enabled;
        schedule.days = days;
        schedule.createdAt = createdAt;
        List<Schedule> schedules = getSchedules(context);
        schedules.add(schedule);
        storeSchedules(context, schedules);
    }

    public static void updateSchedule(Context context, Schedule schedule) {
        List<Schedule> schedules = getSchedules(context);
        for (int i = 0; i < schedules.size(); i++) {
            // Every entry with a matching createdAt is replaced. If none matches, the list is
            // rewritten unchanged and the schedule is not added.
            if (schedules.get(i).createdAt == schedule.createdAt) {
                schedules.set(i, schedule);
            }
        }
        storeSchedules(context, schedules);
    }

    public static void deleteSchedule(Context context, Schedule schedule) {
        List<Schedule> schedules = getSchedules(context);
        // Walks backwards so that removing an index does not shift entries not yet visited.
        for (int i = schedules.size() - 1; i >= 0; i--) {
            if (schedules.get(i).createdAt == schedule.createdAt) {
                schedules.remove(i);
            }
        }
        storeSchedules(context, schedules);
    }

    /**
     * Weekdays numbered as Calendar numbers them, 1 (Sunday) to 7, as one bit each.
     */
    public static int encodeDays(List<Integer> days) {
        int encoded = 0;
        if (days != null) {
            for (int day : days) {
                // Example: Monday (2) and Wednesday (4) set bits 1 and 3, giving 2 + 8 = 10. A
                // null or empty list gives 0, which a schedule reads as every day.
                encoded |= 1 << (day - 1);
            }
        }
        return encoded;
    }

    public static List<Integer> decodeDays(int days) {
        List<Integer> decoded = new ArrayList<>();
        // Only bits 0 to 6 are read, so decodeDays(0) returns an empty list even though a schedule
        // treats 0 as every day.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if ((days & (1 << (day - 1))) != 0) {
                decoded.add(day);
            }
        }
        return decoded;
    }

    /**
     * The next moment after now at the schedule's hour and minute on one of its days.
     */
    public static long getTriggerTime(Schedule schedule) {
        Calendar now = Calendar.getInstance();
        Calendar trigger = (Calendar) now.clone();
        trigger.set(Calendar.HOUR_OF_DAY, schedule.startHour);
        trigger.set(Calendar.MINUTE, schedule.startMinute);
        trigger.set(Calendar.SECOND, 0);
        trigger.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed, so the earliest result is the same time tomorrow.
        if (!trigger.after(now)) {
            trigger.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Example: days = 10 (Monday and Wednesday), it is Monday 22:00 and the schedule is 21:00.
        // The time has passed, so the candidate moves to Tuesday, whose bit 2 is clear, and then
        // to Wednesday, whose bit 3 is set.
        while (schedule.days != 0 && (schedule.days & (1 << (trigger.get(Calendar.DAY_OF_WEEK) - 1))) == 0) {
            trigger.add(Calendar.DAY_OF_MONTH, 1);
        }
        return trigger.getTimeInMillis();
    }

    /**
     * The enabled schedule that triggers first, or null.
     */
    public static Schedule getNextSchedule(Context context) {
        Schedule next = null;
        long nextTime = Long.MAX_VALUE;
        for (Schedule schedule : getSchedules(context)) {
            long time = getTriggerTime(schedule);
            // The trigger time is computed for every schedule, but only enabled ones are compared.
            // The strict test lets the older entry win a tie, because the list comes oldest first.
            if (schedule.enabled != 0 && time < nextTime) {
                next = schedule;
                nextTime = time;
            }
        }
        return next;
    }

    /**
     * Arms the alarm for the next schedule, and answers whether there is one.
     */
    public static boolean scheduleNext(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both the on and off alarms are cancelled first, so at most one toggle alarm stays armed,
        // and none when no schedule is enabled.
        alarmManager.cancel(MainActivity.createToggleIntent(context, true));
        alarmManager.cancel(MainActivity.createToggleIntent(context, false));
        Schedule next = getNextSchedule(context);
        if (next == null) {
            return false;
        }
        // next.action != 0 picks the on or off toggle. RTC_WAKEUP fires at wall-clock time and
        // wakes a sleeping device.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, getTriggerTime(next),
                MainActivity.createToggleIntent(context, next.action != 0));
        return true;
    }

    /**
     * Re-arms the alarm after a change and has the service refresh its notification, except in
     * mode 1 on Oreo or later with the filter off and no schedule left, where it has nothing to show.
     */
    public static void refresh(Context context) {
        // scheduleNext runs first because its result decides whether the notification refresh is
        // skipped.
        boolean hasNext = scheduleNext(context);
        if (!(FilterPrefs.getFilterNotification(context) == 1 && !hasNext
                && CommonUtilities.isOreoOrLater() && !FilterPrefs.isFilterOn(context))) {
            BlueLightFilterService.sendCommand(context, 1, true);
        }
    }
}
