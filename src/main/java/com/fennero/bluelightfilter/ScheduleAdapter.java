/*
 * Feeds the saved alarm schedules into a RecyclerView, one row per schedule. Each row shows a
 * zero-padded start time, seven weekday labels with the selected days highlighted, an enabled or
 * disabled toggle icon and an action icon. Edit, delete and toggle clicks are passed by row
 * position to the owning ScheduleActivity. That activity is held only through a SoftReference, so
 * a click is dropped once the reference has been cleared. The list starts as what
 * AlarmScheduler.getSchedules returns and is replaced as a whole through setItems, which redraws
 * every row.
 */
package com.fennero.bluelightfilter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.WeekdayNames;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row data in adapter-position order; the empty list from the initializer is replaced in the
     * constructor by the loaded schedules.
     */
    List<AlarmScheduler.Schedule> items = new ArrayList<>();
    /**
     * A SoftReference, so the adapter does not keep the activity reachable; every use calls get()
     * and checks for null first.
     */
    SoftReference<ScheduleActivity> activityRef;
    /**
     * Colour for selected weekday labels; the constructor overwrites the BLACK initializer with
     * the day_selected colour resource.
     */
    int textColor = Color.BLACK;

    public ScheduleAdapter(Context context, ScheduleActivity activity) {
        activityRef = new SoftReference(activity);
        items = AlarmScheduler.getSchedules(context);
        Resources resources = context.getResources();
        textColor = resources.getColor(R.color.day_selected);
    }

    private void openEditor(int index, View itemView) {
        ScheduleActivity activity = activityRef.get();
        if (activity != null) {
            activity.onEditItem(index);
        }
    }

    private void deleteAlarm(int itemPosition, View view) {
        ScheduleActivity activity = activityRef.get();
        if (activity != null) {
            activity.onDeleteItem(itemPosition);
        }
    }

    private void toggleAlarm(int itemPosition, View view) {
        ScheduleActivity activity = activityRef.get();
        if (activity != null) {
            activity.onToggleItem(itemPosition);
        }
    }

    /**
     * Returns null instead of throwing when the list is null or pos is outside 0..size-1, for
     * example pos 3 on a three-item list.
     */
    public AlarmScheduler.Schedule getItem(int pos) {
        if (items != null && pos >= 0 && pos < items.size()) {
            return items.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the given list itself as the backing data and redraws every row.
     */
    public void setItems(List<AlarmScheduler.Schedule> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Labels are written by position, with views.get(i) receiving dayNames[i], so views must hold
     * at least as many TextViews as there are short weekday names.
     */
    void bindDayLabels(List<TextView> views, int days) {
        String[] dayNames = WeekdayNames.getShortWeekdays();
        for (int i = 0; i < dayNames.length; ++i) {
            TextView view = views.get(i);
            String name = dayNames[i];
            view.setText(name);
        }

        // Every label is reset to grey first, so a recycled row loses the highlights of the
        // schedule it showed before.
        for (TextView tv : views) {
            tv.setTextColor(0xFF808080);
        }
        List<Integer> selectedDays = AlarmScheduler.decodeDays(days);
        for (int dayOfWeek : selectedDays) {
            // Day numbers are taken as 1-based: day 1 colours index 0 and day 7 colours index 6.
            // Values below 1 or past the end of the list are skipped.
            int viewIndex = dayOfWeek - 1;
            if (viewIndex >= 0 && viewIndex < views.size()) {
                TextView view = views.get(viewIndex);
                view.setTextColor(textColor);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        AlarmScheduler.Schedule schedule = items.get(position);
        // Single digits get a leading zero, so startHour 7 and startMinute 5 display as 07:05.
        String hour = schedule.startHour < 10 ? ("0" + schedule.startHour) : ("" + schedule.startHour);
        String minute = schedule.startMinute < 10 ? ("0" + schedule.startMinute) : ("" + schedule.startMinute);
        viewHolder.timeLabel.setText(hour + ":" + minute);

        bindDayLabels(viewHolder.dayLabels, schedule.days);

        // The listeners capture the position given to this bind call, and that is the index
        // reported to the activity when the row is clicked.
        viewHolder.itemView.setOnClickListener(view -> {
            openEditor(position, view);
        });

        viewHolder.deleteButton.setOnClickListener(v -> {
            deleteAlarm(position, v);
        });

        // Any non-zero enabled value counts as on.
        if (0 != schedule.enabled) {
            viewHolder.toggleButton.setImageResource(R.drawable.ic_schedule_enabled);
        } else {
            viewHolder.toggleButton.setImageResource(R.drawable.ic_schedule_disabled);
        }

        viewHolder.toggleButton.setOnClickListener(v -> {
            toggleAlarm(position, v);
        });

        // If the activity has been collected, binding stops here and the status icon keeps
        // whatever image the recycled row already had.
        final ScheduleActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // An action of 0 shows the off icon; any other value shows the on icon.
        viewHolder.statusIcon.setImageResource(schedule.action == 0 ? R.drawable.ic_action_off : R.drawable.ic_action_on);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_schedule, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view, activityRef.get());
        return viewHolder;
    }

    /**
     * Looks up the row's child views once. dayLabels is filled in label_day1 to label_day7 order,
     * which is the index order that bindDayLabels relies on.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView timeLabel;
        List<TextView> dayLabels = new ArrayList<>();
        private AppCompatImageView deleteButton;
        private AppCompatImageView toggleButton;
        private AppCompatImageView statusIcon;

        public ItemViewHolder(View itemView, ScheduleActivity activity) {
            super(itemView);
            timeLabel = itemView.findViewById(R.id.label_time);
            deleteButton = itemView.findViewById(R.id.image_delete);

            TextView item1 = itemView.findViewById(R.id.label_day1);
            TextView item2 = itemView.findViewById(R.id.label_day2);
            TextView item3 = itemView.findViewById(R.id.label_day3);
            TextView item4 = itemView.findViewById(R.id.label_day4);
            TextView item5 = itemView.findViewById(R.id.label_day5);
            TextView item6 = itemView.findViewById(R.id.label_day6);
            TextView item7 = itemView.findViewById(R.id.label_day7);

            toggleButton = itemView.findViewById(R.id.image_toggle);

            dayLabels.add(item1);
            dayLabels.add(item2);
            dayLabels.add(item3);
            dayLabels.add(item4);
            dayLabels.add(item5);
            dayLabels.add(item6);
            dayLabels.add(item7);

            statusIcon = itemView.findViewById(R.id.image_icon);
        }
    }
}
