/*
 * Three parts share one layout. onResume reloads the recent calls from the bound AIDL service into
 * CallRecordAdapter. The join button opens JoinMeetingActivity, carrying the user's cloud meeting
 * room when the service can supply it. showMessage lets the host set or hide the message line.
 * Views are looked up only in onCreateView, so showMessage has no effect before then.
 */
package com.valvirex.android.fragment;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.remote.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.adapter.CallRecordAdapter;

/**
 * The meetings tab: the service's message line, the way to join a meeting (with the user's own
 * cloud meeting room), and the recent calls.
 */
public class MainFragment extends Fragment {

    private static final String TAG = "MainFragment";

    private TextView messageView;
    private CallRecordAdapter recentsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        messageView = view.findViewById(R.id.main_fragment_message);
        recentsAdapter = new CallRecordAdapter(getContext());
        ((ListView) view.findViewById(R.id.main_fragment_recents)).setAdapter(recentsAdapter);
        view.findViewById(R.id.main_fragment_join).setOnClickListener(v -> joinMeeting());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IServiceAIDL service = ((BaseActivity) getActivity()).getAIDLService();
        if (service != null) {
            try {
                // setData followed by notifyDataSetChanged makes the list redraw with the new
                // records; with no bound service the previous records stay.
                recentsAdapter.setData(service.listCallRecords());
                recentsAdapter.notifyDataSetChanged();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    private void joinMeeting() {
        Intent intent = new Intent(getActivity(), JoinMeetingActivity.class);
        IServiceAIDL service = ((BaseActivity) getActivity()).getAIDLService();
        try {
            if (service != null) {
                // The cast picks the Parcelable overload of putExtra; the room is left out when
                // the service is unbound or the remote call fails.
                intent.putExtra(JoinMeetingActivity.KEY_MY_CMR, (Parcelable) service.getCloudMeetingRoom());
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        // The activity starts even after a RemoteException, just without the room extra.
        startActivity(intent);
    }

    /**
     * Shows a message from the service above the recent calls; an empty one hides the line.
     */
    public void showMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
            // A null or zero-length message sets GONE, so the line takes no space; any other text
            // makes it VISIBLE.
            messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
