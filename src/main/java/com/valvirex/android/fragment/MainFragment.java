package com.valvirex.android.fragment;

import android.log.L;
import android.os.Bundle;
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
import com.valvirex.android.adapter.CallRecordAdapter;

/**
 * The meetings tab: the service's message line over the recent calls.
 */
public class MainFragment extends Fragment {

    private static final String TAG = "MainFragment";

    private TextView messageView;
    private CallRecordAdapter recentsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        messageView = (TextView) view.findViewById(R.id.main_fragment_message);
        recentsAdapter = new CallRecordAdapter(getContext());
        ((ListView) view.findViewById(R.id.main_fragment_recents)).setAdapter(recentsAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IServiceAIDL service = ((BaseActivity) getActivity()).getAIDLService();
        if (service != null) {
            try {
                recentsAdapter.setData(service.listCallRecords());
                recentsAdapter.notifyDataSetChanged();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Shows a message from the service above the recent calls; an empty one hides the line.
     */
    public void showMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
