/*
 * Adapts a caller-owned list of maps to two-line rows, reading the "country" and "code" keys of
 * each map. The list is kept by reference, not copied, so later changes to it show once the view
 * is refreshed. Row position serves as the item id.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The country picker's rows: each entry's "country" name over its "+code".
 */
public class CountryCodeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Map<String, Object>> countries;

    public CountryCodeAdapter(Context context, List<Map<String, Object>> countries) {
        this.inflater = LayoutInflater.from(context);
        // The list must not be null, because getCount calls size on it directly.
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, since every row has the same simple_list_item_2 layout.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Map<String, Object> country = countries.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(country.get("country")));
        ((TextView) view.findViewById(android.R.id.text2)).setText("+" + country.get("code"));
        return view;
    }
}
