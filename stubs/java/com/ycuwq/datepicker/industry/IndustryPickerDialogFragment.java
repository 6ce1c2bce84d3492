/*
 * Stand-in for the date-picker library's list dialog (no registry serves it): a plain
 * DialogFragment with one wheel over the strings of its "data" argument, and a button that hands
 * the chosen string and its position to the listener.
 */
package com.ycuwq.datepicker.industry;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class IndustryPickerDialogFragment extends DialogFragment {

    public interface OnIndustryChooseListener {
        void onIndustryChoose(String industry, int position);
    }

    private OnIndustryChooseListener listener;

    public void setOnIndustryChooseListener(OnIndustryChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> data = getArguments().getStringArrayList("data");
        final NumberPicker picker = new NumberPicker(inflater.getContext());
        picker.setMinValue(0);
        picker.setMaxValue(data.size() - 1);
        picker.setDisplayedValues(data.toArray(new String[0]));
        Button choose = new Button(inflater.getContext());
        choose.setText(android.R.string.ok);
        choose.setOnClickListener(v -> {
            if (listener != null) {
                listener.onIndustryChoose(data.get(picker.getValue()), picker.getValue());
            }
            dismiss();
        });
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(picker);
        root.addView(choose);
        return root;
    }
}
