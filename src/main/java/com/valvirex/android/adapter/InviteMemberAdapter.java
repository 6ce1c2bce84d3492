/*
 * Shows user profiles in the platform's checked list row, one row per profile, with the display
 * name and cell phone joined by two spaces. setData swaps in a new list and redraws it. The check
 * mark follows each profile's state, so a changed state shows only after the next redraw.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.valvirex.android.rest.model.UserProfile;

import java.util.List;

/**
 * The friend requests to accept after registering: each name, checked while its state is 4
 * (selected).
 */
public class InviteMemberAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<UserProfile> data;

    public InviteMemberAdapter(Context context, List<UserProfile> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setData(List<UserProfile> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the profile's id, so ids follow their profiles when the list is replaced.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_checked, parent, false));
        UserProfile profile = data.get(position);
        view.setText(profile.getDisplayName() + "  " + profile.getCellPhone());
        view.setChecked(profile.getState() == 4);
        return view;
    }
}
