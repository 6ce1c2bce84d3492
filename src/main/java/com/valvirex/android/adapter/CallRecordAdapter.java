/*
 * Backs a list view with CallRecord items, one simple_list_item_2 row each, with the row position
 * used as the item id. Callers replace the list through setData and read it back through getData,
 * which returns the held list itself. setData does not notify the view, so the view refreshes only
 * when the adapter is told the data changed.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.business.CallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent calls of the join-meeting screen: the name of each record over its dialled number.
 */
public class CallRecordAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<CallRecord> data = new ArrayList<>();

    public CallRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<CallRecord> getData() {
        return data;
    }

    public void setData(List<CallRecord> data) {
        // Null becomes an empty list, so getCount and getView never see a null list.
        this.data = data != null ? data : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, since every row uses the same two-line layout.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        CallRecord record = data.get(position);
        String name = record.getDisplayName();
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                name == null || name.isEmpty() ? record.getDailNumber() : name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(record.getDailNumber());
        return view;
    }
}
