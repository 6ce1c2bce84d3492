/*
 * Reads two trimmed fields, asks the bound service for an OAuth login, and then reacts to the
 * service's answers in onMessage. The loading dialog shown on submit stays up across both steps.
 * It is hidden when the login fails or when the config answer arrives, whatever that answer says.
 * The login mode is stored only after a successful config answer, just before the main screen
 * opens.
 */
package com.valvirex.android.activity.login;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.shared.Msg;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.util.StringUtils;

/**
 * Login through another platform: the platform's name and the authorization code it gave. The
 * platform's own sign-in app is not part of this client, so the code is typed in. A login
 * answered (4080) fetches the server configuration, and its answer (4087) opens the main screen.
 */
public class OtherLoginActivity extends BaseMobileActivity {

    private static final String TAG = "OtherLoginActivity";

    private EditText platformInput;
    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.label_login_other);
        platformInput = (EditText) findViewById(R.id.other_login_platform);
        codeInput = (EditText) findViewById(R.id.other_login_code);
        findViewById(R.id.other_login_confirm).setOnClickListener(v -> login());
    }

    /**
     * Fields that are empty after trimming stop here with a toast, before any dialog is shown or
     * the service is called.
     */
    private void login() {
        String platform = platformInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(platform) || StringUtils.isEmpty(code)) {
            ToastUtils.showToast(this, R.string.invalid_input);
            return;
        }
        popupDialog(R.string.loading);
        try {
            getAIDLService().oauthLogin(new OauthLoginParams(platform, code));
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (Msg.Business.BS_LOGIN_RESPONSE == msg.what) {
            L.i(TAG, "OtherLoginActivity, BS_LOGIN_RESPONSE:" + msg.what + "--" + msg.obj);
            // Only a LoginResponse counts as success, and returning here leaves the dialog open
            // until the config answer arrives.
            if (msg.obj instanceof LoginResponse) {
                try {
                    getAIDLService().fetchServerConfig(true, true);
                } catch (RemoteException e) {
                    L.e(TAG, e);
                }
                return;
            }
            hideDialog();
            // Error code 10300 gets the user-not-exist toast; any other object, null included,
            // gets the connection-failure toast.
            if (msg.obj instanceof RestMessage && ((RestMessage) msg.obj).getErrorCode() == 10300) {
                ToastUtils.showToast(this, R.string.text_user_not_exist);
            } else {
                ToastUtils.showToast(this, R.string.http_connect_failure_exception);
            }
        } else if (Msg.Business.BS_SERVER_CONFIG_RESPONSE == msg.what) {
            hideDialog();
            // arg1 carries the status of the config request, and only 200 records loginModeOther
            // and opens the main screen, so the mode is saved only after both steps succeed.
            if (msg.arg1 == 200) {
                new ClientInfoPrefs(this).putString("loginMode", "loginModeOther");
                goMainActivity();
            } else {
                ToastUtils.showToast(this, R.string.http_connect_failure_exception);
            }
        }
    }
}
