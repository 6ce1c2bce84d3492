/*
 * Stand-in for the date-picker library's time dialog (no registry serves it): a plain
 * DialogFragment with an hour (0-23) and a minute (0-59) wheel, and a button that hands the
 * choice to the listener.
 */
package com.ycuwq.datepicker.time;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePickerDialogFragment extends DialogFragment {

    public interface OnTimeChooseListener {
        void onTimeChoose(int hour, int minute);
    }

    private OnTimeChooseListener listener;
    private int hour;
    private int minute;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public void setOnTimeChooseListener(OnTimeChooseListener listener) {
        this.listener = listener;
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        if (hourPicker != null) {
            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hourPicker = new NumberPicker(inflater.getContext());
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hour);
        hourPicker.setOnValueChangedListener((picker, oldValue, newValue) -> hour = newValue);
        minutePicker = new NumberPicker(inflater.getContext());
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);
        minutePicker.setOnValueChangedListener((picker, oldValue, newValue) -> minute = newValue);
        LinearLayout columns = new LinearLayout(inflater.getContext());
        columns.setGravity(Gravity.CENTER);
        columns.addView(hourPicker);
        columns.addView(minutePicker);
        Button choose = new Button(inflater.getContext());
        choose.setText(android.R.string.ok);
        choose.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeChoose(hour, minute);
            }
            dismiss();
        });
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(columns);
        root.addView(choose);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hourPicker = null;
        minutePicker = null;
    }
}
