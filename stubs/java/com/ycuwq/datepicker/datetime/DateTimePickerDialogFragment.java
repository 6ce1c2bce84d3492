/*
 * Stand-in for the date-picker library's date-and-time dialog (no registry serves it): a plain
 * DialogFragment with a wheel for each of year, month (1-12), day, hour and minute (in steps of
 * getInterval()), and a button that hands the choice to the listener.
 */
package com.ycuwq.datepicker.datetime;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DateTimePickerDialogFragment extends DialogFragment {

    public interface OnDateTimeChooseListener {
        void onDateTimeChoose(int year, int month, int day, int hour, int minute);
    }

    private static final int INTERVAL = 15;
    private static final String[] MINUTES = {"00", "15", "30", "45"};

    private final Calendar calendar = Calendar.getInstance();
    private boolean[] visibleColumns = {true, true, true, true, true};
    private OnDateTimeChooseListener listener;
    private NumberPicker[] pickers;

    public DateTimePickerDialogFragment() {
        roundUpMinute();
    }

    public void setOnDateTimeChooseListener(OnDateTimeChooseListener listener) {
        this.listener = listener;
    }

    /**
     * The minutes between two choices of the minute wheel.
     */
    public int getInterval() {
        return INTERVAL;
    }

    public void setVisibleColumns(boolean year, boolean month, boolean day, boolean hour, boolean minute) {
        visibleColumns = new boolean[]{year, month, day, hour, minute};
        showValues();
    }

    /**
     * Values past their range roll over (day 32 is the next month's first); a minute between two
     * steps goes up to the next step.
     */
    public void setDateTime(int year, int month, int day, int hour, int minute) {
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        roundUpMinute();
        showValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout columns = new LinearLayout(inflater.getContext());
        columns.setGravity(Gravity.CENTER);
        pickers = new NumberPicker[5];
        for (int i = 0; i < pickers.length; i++) {
            pickers[i] = new NumberPicker(inflater.getContext());
            pickers[i].setOnValueChangedListener((picker, oldValue, newValue) -> readValues());
            columns.addView(pickers[i]);
        }
        Button choose = new Button(inflater.getContext());
        choose.setText(android.R.string.ok);
        choose.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDateTimeChoose(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE));
            }
            dismiss();
        });
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(columns);
        root.addView(choose);
        showValues();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pickers = null;
    }

    private void roundUpMinute() {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int rest = calendar.get(Calendar.MINUTE) % INTERVAL;
        if (rest != 0) {
            calendar.add(Calendar.MINUTE, INTERVAL - rest);
        }
    }

    private void readValues() {
        int year = pickers[0].getValue();
        int month = pickers[1].getValue() - 1;
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.clear();
        firstOfMonth.set(year, month, 1);
        int day = Math.min(pickers[2].getValue(), firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.clear();
        calendar.set(year, month, day, pickers[3].getValue(), pickers[4].getValue() * INTERVAL);
        showValues();
    }

    private void showValues() {
        if (pickers == null) {
            return;
        }
        int year = calendar.get(Calendar.YEAR);
        setRange(pickers[0], year - 1, year + 10, year);
        setRange(pickers[1], 1, 12, calendar.get(Calendar.MONTH) + 1);
        setRange(pickers[2], 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DATE));
        setRange(pickers[3], 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        pickers[4].setDisplayedValues(MINUTES);
        setRange(pickers[4], 0, MINUTES.length - 1, calendar.get(Calendar.MINUTE) / INTERVAL);
        for (int i = 0; i < pickers.length; i++) {
            pickers[i].setVisibility(visibleColumns[i] ? View.VISIBLE : View.GONE);
        }
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
    }
}
