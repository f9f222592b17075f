/*
 * Lets the user add, edit, delete and switch on or off the schedules kept by AlarmScheduler, shown
 * as a list through ScheduleAdapter. Adding and editing both use one time-and-weekday picker.
 * editingSchedule tells onTimeSet whether to replace an existing schedule or create a new one.
 * After every change the list is reloaded and AlarmScheduler.refresh runs so the alarms follow the
 * stored schedules.
 */
package com.fennero.bluelightfilter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.time.TimeWeekPickerDialog;

import java.util.Calendar;
import java.util.List;

public class ScheduleActivity extends AppCompatActivity implements View.OnClickListener, TimeWeekPickerDialog.OnTimeSetListener {

    ScheduleAdapter scheduleAdapter;
    /**
     * Null while adding. When editing, it holds the schedule opened in the picker, and its
     * createdAt survives recreation through the saved state.
     */
    AlarmScheduler.Schedule editingSchedule;
    TimeWeekPickerDialog pickerDialog;

    private void clearPickerDialog(DialogInterface dialog) {
        pickerDialog = null;
    }

    private void showTimePicker(int hour, int minute, List<Integer> dayList) {
        Calendar calendar = Calendar.getInstance();
        // A picker that is still held is reinitialized rather than created again. The dismiss
        // listener clears the reference so the next call builds a new picker.
        if (pickerDialog == null)  {
            pickerDialog = TimeWeekPickerDialog.newInstance(ScheduleActivity.this, hour, minute,
                    true, dayList);

        } else {
            pickerDialog.initialize(ScheduleActivity.this,
                    hour, minute, 0,  true ,dayList);

        }

        pickerDialog.setThemeDark(false);
        pickerDialog.setAccentColor(getResources().getColor(R.color.dialog_green));
        pickerDialog.setOkText(getResources().getString(R.string.done_label));
        pickerDialog.setOnDismissListener((dialog) -> clearPickerDialog(dialog));
        pickerDialog.show(getSupportFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(TimeWeekPickerDialog dialog, int hourOfDay, int minute, int second, int action, List<Integer> selectedDays) {
        if (editingSchedule != null) {
            // An edit deletes the old entry and saves a replacement with the same createdAt, which
            // keeps the value used to find it again. The new entry is saved with enabled set to 1.
            AlarmScheduler.deleteSchedule(this, editingSchedule);
            AlarmScheduler.saveScheduleAt(this, hourOfDay, minute, action, 1, AlarmScheduler.encodeDays(selectedDays), editingSchedule.createdAt);
        } else {
            AlarmScheduler.saveSchedule(this, hourOfDay, minute, action, 1, AlarmScheduler.encodeDays(selectedDays));
        }
        // The list is reloaded from storage and the alarms are rescheduled so both reflect the
        // change.
        scheduleAdapter.setItems(AlarmScheduler.getSchedules(this));
        AlarmScheduler.refresh(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editingSchedule = null;
        // A picker restored after recreation still edits the schedule it was opened for.
        if (savedInstanceState != null && savedInstanceState.containsKey("editingCreatedAt")) {
            for (AlarmScheduler.Schedule schedule : AlarmScheduler.getSchedules(this)) {
                if (schedule.createdAt == savedInstanceState.getLong("editingCreatedAt")) {
                    editingSchedule = schedule;
                }
            }
        }
        setContentView(R.layout.activity_schedule);
        final View addButton = findViewById(R.id.add);
        addButton.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        final RecyclerView recyclerView = findViewById(R.id.schedule_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));


        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        scheduleAdapter = new ScheduleAdapter(this, this);

        recyclerView.setAdapter(scheduleAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TimeWeekPickerDialog dialog = (TimeWeekPickerDialog) getSupportFragmentManager().
                findFragmentByTag("Timepickerdialog");
        if(dialog != null) {
            // A picker restored by the fragment manager is attached to this activity instance
            // again so its result reaches onTimeSet.
            dialog.setOnTimeSetListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editingSchedule != null) {
            outState.putLong("editingCreatedAt", editingSchedule.createdAt);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Clearing editingSchedule makes onTimeSet add a new schedule. The picker opens at
                // the current time with no days selected.
                editingSchedule = null;
                Calendar c = Calendar.getInstance();
                showTimePicker(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), null);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    public void onEditItem(int position) {
        final AlarmScheduler.Schedule schedule = scheduleAdapter.getItem(position);
        editingSchedule = schedule;
        // The stored day encoding is decoded into a list so the picker opens with those days
        // already checked.
        List<Integer> days = AlarmScheduler.decodeDays(schedule.days);
        showTimePicker(schedule.startHour, schedule.startMinute, days);
    }

    public void onDeleteItem(int position) {
        final AlarmScheduler.Schedule schedule = scheduleAdapter.getItem(position);
        AlarmScheduler.deleteSchedule(this, schedule);
        scheduleAdapter.setItems(AlarmScheduler.getSchedules(this));
        AlarmScheduler.refresh(this);
    }

    /**
     * On schedule item switch event
     */
    public void onToggleItem(int position) {
        final AlarmScheduler.Schedule schedule = scheduleAdapter.getItem(position);
        // Flips enabled between 0 and 1 and saves the change. Any nonzero value also becomes 0.
        schedule.enabled = schedule.enabled == 0 ? 1 : 0;
        AlarmScheduler.updateSchedule(this, schedule);
        scheduleAdapter.setItems(AlarmScheduler.getSchedules(this));
        AlarmScheduler.refresh(this);
    }


}
