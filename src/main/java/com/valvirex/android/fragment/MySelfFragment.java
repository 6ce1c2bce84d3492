/*
 * Fills three text views from the current user profile held by the bound AIDL service, reloading
 * each time the fragment resumes or setFrom is called. It also wires each row to its own screen.
 * The password row first asks for the current password in a dialog and then passes it on. The
 * enterprise row picks one of two activities depending on what EnterprisePreferences2 says about
 * the profile's id.
 */
package com.valvirex.android.fragment;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.IServiceAIDL;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.activity.login.InputChangedPwdActivity;
import com.valvirex.android.activity.login.SetEmailActivity;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.valvirex.android.enterprise.MyEnterpriseActivity;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.view.dialog.DialogManager;

/**
 * The "me" tab: the logged-in user's own profile, and from there the e-mail setting, the password
 * change, the user's enterprise (or making one) and the settings.
 */
public class MySelfFragment extends Fragment {

    private static final String TAG = "MySelfFragment";

    /**
     * Read only in the log line of showProfile.
     */
    private String from;
    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_self, container, false);
        nameView = view.findViewById(R.id.my_self_name);
        phoneView = view.findViewById(R.id.my_self_phone);
        emailView = view.findViewById(R.id.my_self_email);
        emailView.setOnClickListener(v -> startActivity(new Intent(getActivity(), SetEmailActivity.class)));
        view.findViewById(R.id.my_self_password).setOnClickListener(v -> changePassword());
        view.findViewById(R.id.my_self_enterprise).setOnClickListener(v -> openEnterprise());
        view.findViewById(R.id.my_self_settings).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), SettingActivity.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means changes made while another screen was on top show up
        // when the tab comes back.
        showProfile();
    }

    /**
     * Where the tab was opened from ("myTabFrom" when the user picked the tab).
     */
    public void setFrom(String from) {
        this.from = from;
        // setFrom may run before onCreateView. In that case showProfile returns at its nameView
        // check, and onResume fills the views later.
        showProfile();
    }

    /**
     * Asks the current password, which InputChangedPwdActivity sends with the new one.
     */
    private void changePassword() {
        DialogManager.getInstance().showPasswordDialog(getFragmentManager(), getString(R.string.label_current_password),
                new PasswordDialog.PasswordListener() {
                    // Closing the dialog opens no screen and leaves the tab as it was.
                    @Override
                    public void onCloseClicked(ImageView view) {
                    }

                    @Override
                    public void onPassword(String password) {
                        // The typed password is passed on as it is, under EXTRA_OLD_PWD, for the
                        // next screen to send with the new one.
                        startActivity(new Intent(getActivity(), InputChangedPwdActivity.class)
                                .putExtra(InputChangedPwdActivity.EXTRA_OLD_PWD, password));
                    }
                }, TAG);
    }

    private void openEnterprise() {
        IServiceAIDL service = ((BaseActivity) getActivity()).getAIDLService();
        try {
            // With no service, or a null profile, inEnterprise is false and
            // CreateEnterpriseActivity opens. A profile whose id EnterprisePreferences2 reports as
            // in an enterprise opens MyEnterpriseActivity instead.
            UserProfile profile = service == null ? null : service.getUserProfileCurrent();
            boolean inEnterprise = profile != null
                    && EnterprisePreferences2.getInstance().isUserInEnterprise(profile.getId());
            startActivity(new Intent(getActivity(),
                    inEnterprise ? MyEnterpriseActivity.class : CreateEnterpriseActivity.class));
        } catch (RemoteException e) {
            // After a RemoteException no activity starts, so the tap has no visible effect.
            L.e(TAG, e);
        }
    }

    private void showProfile() {
        IServiceAIDL service = getActivity() == null ? null : ((BaseActivity) getActivity()).getAIDLService();
        // Before onCreateView the views are null, and without a service there is nothing to read,
        // so both cases return quietly.
        if (service == null || nameView == null) {
            return;
        }
        try {
            UserProfile profile = service.getUserProfileCurrent();
            // A null profile leaves whatever texts were shown before.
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
