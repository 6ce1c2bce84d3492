package com.valvirex.android.fragment;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.remote.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.rest.model.UserProfile;

/**
 * The "me" tab: the logged-in user's own profile.
 */
public class MySelfFragment extends Fragment {

    private static final String TAG = "MySelfFragment";

    private String from;
    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_self, container, false);
        nameView = (TextView) view.findViewById(R.id.my_self_name);
        phoneView = (TextView) view.findViewById(R.id.my_self_phone);
        emailView = (TextView) view.findViewById(R.id.my_self_email);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showProfile();
    }

    /**
     * Where the tab was opened from ("myTabFrom" when the user picked the tab).
     */
    public void setFrom(String from) {
        this.from = from;
        showProfile();
    }

    private void showProfile() {
        IServiceAIDL service = getActivity() == null ? null : ((BaseActivity) getActivity()).getAIDLService();
        if (service == null || nameView == null) {
            return;
        }
        try {
            UserProfile profile = service.getUserProfileCurrent();
            if (profile != null) {
                L.i(TAG, "profile shown, from " + from);
                nameView.setText(profile.getDisplayName());
                phoneView.setText(profile.getCellPhone());
                emailView.setText(profile.getEmail());
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }
}
