/*
 * Screen for editing the server address. It prefills the host and any typed port, checks the
 * input, stores it in ServerConfig and rebuilds the network clients. Link ports are not shown, so
 * a server set only through a link shows as a bare host.
 */
package com.valvirex.android.activity;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.valvirex.android.R;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.jalrovik.net.util.StringUtils;

/**
 * The server the app talks to, as "host" or "host:port". Saving it rebuilds the network clients
 * on it and ends the session on the old server.
 */
public class SettingServerActivity extends BaseMobileActivity {

    private static final String TAG = "SettingServerActivity";

    private EditText addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_server);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.label_set_server);
        addressInput = (EditText) findViewById(R.id.setting_server_address);
        String port = ServerConfig.getPort();
        // The ":port" suffix is added only when a typed port is set.
        addressInput.setText(ServerConfig.getServerAddress() + (StringUtils.isEmpty(port) ? "" : ":" + port));
        findViewById(R.id.setting_server_save).setOnClickListener(v -> save());
    }

    private void save() {
        String address = addressInput.getText().toString().trim();
        // Runs after trim(), so surrounding spaces are allowed. Inner spaces and slashes are
        // refused, so a URL with a scheme or a path is rejected, while "h:8080" is accepted.
        if (StringUtils.isEmpty(address) || address.contains(" ") || address.contains("/")) {
            ToastUtils.show(this, R.string.illegal_server_input);
            return;
        }
        // The order matters: init() reads NetManager.getBaseUrl(), so reset() must run before it,
        // or the clients would be rebuilt on the old URL.
        ServerConfig.setMixServer(address);
        NetManager.reset();
        ApiManager.getInstance().init(this);
        try {
            // Asks the bound service, when there is one, to reset. A RemoteException is logged and
            // the screen still closes.
            if (getAIDLService() != null) {
                getAIDLService().reset();
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        finish();
    }
}
