/*
 * Stand-in for the picker library's time-and-weekday dialog: a time picker, seven weekday toggles
 * (1 is Sunday) and a choice whether the schedule turns the filter on or off. OK reports them to
 * the listener, the on/off choice as action (1 on, 0 off).
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.wdullaer.materialdatetimepicker.WeekdayNames;

import java.util.ArrayList;
import java.util.List;

public class TimeWeekPickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(TimeWeekPickerDialog dialog, int hourOfDay, int minute, int second,
                       int action, List<Integer> selectedDays);
    }

    private OnTimeSetListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private int hour;
    private int minute;
    private int second;
    private boolean is24Hour;
    private boolean dark;
    private int accentColor;
    private String okText;
    private ArrayList<Integer> days = new ArrayList<>();
    TimePicker timePicker;
    final ToggleButton[] dayToggles = new ToggleButton[7];
    RadioButton turnOn;

    public static TimeWeekPickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                                   boolean is24Hour, List<Integer> days) {
        TimeWeekPickerDialog dialog = new TimeWeekPickerDialog();
        dialog.initialize(listener, hourOfDay, minute, 0, is24Hour, days);
        return dialog;
    }

    public void initialize(OnTimeSetListener listener, int hourOfDay, int minute, int second,
                           boolean is24Hour, List<Integer> days) {
        this.listener = listener;
        this.hour = hourOfDay;
        this.minute = minute;
        this.second = second;
        this.is24Hour = is24Hour;
        this.days = days == null ? new ArrayList<>() : new ArrayList<>(days);
    }

    public void setThemeDark(boolean dark) {
        this.dark = dark;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("hour");
            minute = savedInstanceState.getInt("minute");
            is24Hour = savedInstanceState.getBoolean("is24Hour");
            dark = savedInstanceState.getBoolean("dark");
            accentColor = savedInstanceState.getInt("accentColor");
            okText = savedInstanceState.getString("okText");
            days = savedInstanceState.getIntegerArrayList("days");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hour", timePicker.getCurrentHour());
        outState.putInt("minute", timePicker.getCurrentMinute());
        outState.putBoolean("is24Hour", is24Hour);
        outState.putBoolean("dark", dark);
        outState.putInt("accentColor", accentColor);
        outState.putString("okText", okText);
        outState.putIntegerArrayList("days", selectedDays());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24Hour);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        layout.addView(timePicker);

        LinearLayout dayRow = new LinearLayout(getActivity());
        String[] names = WeekdayNames.getShortWeekdays();
        for (int i = 0; i < dayToggles.length; i++) {
            ToggleButton toggle = new ToggleButton(getActivity());
            toggle.setTextOn(names[i]);
            toggle.setTextOff(names[i]);
            toggle.setChecked(days.contains(i + 1));
            dayRow.addView(toggle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            dayToggles[i] = toggle;
        }
        layout.addView(dayRow);

        RadioGroup actionGroup = new RadioGroup(getActivity());
        turnOn = new RadioButton(getActivity());
        turnOn.setText("Turn the filter on");
        RadioButton turnOff = new RadioButton(getActivity());
        turnOff.setText("Turn the filter off");
        actionGroup.addView(turnOn);
        actionGroup.addView(turnOff);
        turnOn.setChecked(true);
        layout.addView(actionGroup);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return new AlertDialog.Builder(getActivity(), dark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(scrollView)
                .setPositiveButton(okText != null ? okText : getString(android.R.string.ok), (dialog, which) -> {
                    if (listener != null) {
                        listener.onTimeSet(this, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), second,
                                turnOn.isChecked() ? 1 : 0, selectedDays());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (accentColor != 0) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
        }
    }

    private ArrayList<Integer> selectedDays() {
        ArrayList<Integer> selected = new ArrayList<>();
        for (int i = 0; i < dayToggles.length; i++) {
            if (dayToggles[i].isChecked()) {
                selected.add(i + 1);
            }
        }
        return selected;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
