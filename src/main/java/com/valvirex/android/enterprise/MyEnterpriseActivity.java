/*
 * Shows the current user's enterprise name, creator and admin settings, all read from
 * EnterprisePreferences2 by user id. It lets an admin toggle admin approval or open the enterprise
 * merge web page. When the remote service is ready, it fetches the login response, makes two more
 * service calls and then fills the views. Service replies arrive through a lazily built Messenger.
 * Contact updates and failed approval changes reset the switch from preferences, while merge
 * replies show or hide the merge entry. Messages that arrive while the page is not in front are
 * held.
 */
package com.valvirex.android.enterprise;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.SafeHandler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.shared.Msg;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.util.ServerConfig;
import com.jalrovik.net.util.StringUtils;
import app.remote.IServiceAIDL;

/***
 * 我的企业activity
 */
public class MyEnterpriseActivity extends BaseMobileActivity implements View.OnClickListener{

    private static final String TAG = "MyEnterpriseActivity";

    private LoginResponse loginResponse;

    private String enterpriseName;

    private String creatorName;

    private TextView enterpriseNameView;

    private TextView creatorNameView;

    private String clientKey;

    private Switch checkSwitch;

    private LinearLayout adminCheckLayout;

    private LinearLayout cloudLayout;

    private TextView mergeView; // 企业合并

    private Messenger serviceMessenger;

    private ProgressDialog waitDialog;

    private String enterpriseId;

    /**
     * Enterprise id read from preferences on each switch tap and sent along with the new switch
     * value.
     */
    private String switchTarget;

    private String domain;

    private String mergeKey;

    private long userId;

    private boolean switchOn;

    private boolean serviceReady;

    private boolean adminFlag;

    private boolean pendingFlag;

    /**
     * Server host read once in initViews and placed in the merge URL.
     */
    private String host;

    /**
     * Read once in initViews; while it is null, tapping the merge entry does nothing.
     */
    private UrlBean urlConfig;

    /**
     * The last merge URL built, handed to WebPageActivity.
     */
    private String mergeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_enterprise);
        initViews();
    }

    /***
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.my_enterprise);
        enterpriseNameView = findViewById(R.id.tv_enterprise_name);
        creatorNameView = findViewById(R.id.tv_creater_name);
        cloudLayout = findViewById(R.id.linear_cloud);
        checkSwitch = findViewById(R.id.check_switch);
        checkSwitch.setOnClickListener(this);
        adminCheckLayout = findViewById(R.id.linear_admin_check);
        mergeView = findViewById(R.id.tv_merge_enterprise);
        mergeView.setOnClickListener(this);
        host = ServerConfig.getHost();
        urlConfig = AppPreferences2.getInstance().getUrlBean();
    }

    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.Builder().build();
            waitDialog.setCancelable(false);
        }
        // Skips show while the fragment is already added, so repeated calls add it only once.
        if (!waitDialog.isAdded()) {
            waitDialog.show(getSupportFragmentManager(), "CreateEnterprise");
            L.i(TAG, "show wait dialog");
        }

    }

    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }


    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        super.onViewAndServiceReady(service);
        // Set even if the service calls below throw.
        serviceReady = true;
        try {
            // 暂时保存登录的信息
            loginResponse = service.getLoginResponseCurrent();
            // On entry the service merges the enterprise and queries its charge (stopRecording). If
            // getLoginResponseCurrent throws, both calls are skipped.
            service.mergeEnterprise();
            service.stopRecording();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Runs even if the service calls threw; with loginResponse null, the views stay as laid
        // out.
        refreshEnterpriseInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public Messenger getMessenger() {
        if (serviceMessenger == null) {
            serviceMessenger = new Messenger(new MyEnterpriseHandler(this));
        }
        return serviceMessenger;
    }

    /***
     * 刷新信息
     */
    private void refreshEnterpriseInfo() {
        if (loginResponse != null && loginResponse.getUserProfile() != null) {
            enterpriseName = EnterprisePreferences2.getInstance().getEnterpriseName(loginResponse.getUserProfile().getId());
            creatorName = EnterprisePreferences2.getInstance().getCreatorName(loginResponse.getUserProfile().getId());
            enterpriseNameView.setText(enterpriseName);
            // Names longer than 16 characters are cut to their first 16 plus "···". A 20-character
            // name shows 16 characters and the mark, while exactly 16 shows unchanged.
            if (!StringUtils.isEmpty(creatorName) && creatorName.length() > 16) {
                creatorNameView.setText(creatorName.substring(0, 16) + "···");
            } else {
                creatorNameView.setText(creatorName);
            }
            // This local value alone decides visibility: the cloud and admin-check rows show only
            // for admins.
            boolean adminFlag = EnterprisePreferences2.getInstance().isAdmin(loginResponse.getUserProfile().getId());
            if (adminFlag) {
                cloudLayout.setVisibility(View.VISIBLE);
                adminCheckLayout.setVisibility(View.VISIBLE);
            } else {
                cloudLayout.setVisibility(View.GONE);
                adminCheckLayout.setVisibility(View.GONE);
            }
            // The switch is then set from the stored approval preference.
            syncSwitchState();
        }
    }

    /***
     * 更新服务器switch状态
     */
    private void updateSwitchOnServer(String enterpriseId, boolean switchValue) {
        // Without a service, the tap changes the switch only on screen and nothing is sent.
        if (this.getAIDLService() != null) {
            try {
                this.getAIDLService().checkAdminApproval(enterpriseId, switchValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_switch:
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    switchTarget = EnterprisePreferences2.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());
                    // A Switch toggles itself before its click listener runs, so isChecked here is
                    // the new value the user chose.
                    if (checkSwitch.isChecked()) {
                        updateSwitchOnServer(switchTarget, true);
                    } else {
                        updateSwitchOnServer(switchTarget, false);
                    }
                }
                break;
            case R.id.tv_merge_enterprise: // 合并企业操作
                if (urlConfig != null && loginResponse != null) {
                    // Example: with app combination URL B, security key K and host H, the page
                    // opens B?securityKey=K&host=H&locale=zh_CN, with the values appended as they
                    // are.
                    mergeUrl = urlConfig.getAppCombinationUrl() + "?securityKey=" + loginResponse.getSecurityKey() + "&host=" +
                            host + "&locale=zh_CN";
                    Intent intent = new Intent(MyEnterpriseActivity.this, WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", mergeUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    /***
     * 是否显示合并企业的按钮
     */
    private void updateMergeVisibility(RestResponse response) {
        // A null response leaves the merge entry's visibility unchanged. Otherwise the entry
        // follows the merge privilege flag in the response data.
        if (response != null) {
            if (response.getData().isMergePrivilege()) {
                mergeView.setVisibility(View.VISIBLE);
            } else {
                mergeView.setVisibility(View.GONE);
            }
        }
    }

    /***
     *  处理隐藏合并按钮
     */
    private void hideMergeView(Bundle bundle) {
        // The failure bundle is not read; any merge failure hides the entry.
        mergeView.setVisibility(View.GONE);
    }

    private static final class MyEnterpriseHandler extends SafeHandler {

        @Override
        public void handleMessage(Object host, Message message) {
            dispatchMessage((MyEnterpriseActivity) host, message);
        }

        private MyEnterpriseHandler(MyEnterpriseActivity ref) {
            super(ref);
        }

        public void dispatchMessage(MyEnterpriseActivity activity, Message msg) {
            // onMessage gets a copy before the foreground check, while the branches below run only
            // in the foreground.
            activity.onMessage(Message.obtain(msg));
            // Held until this activity is in the foreground again.
            if (!CheckUtil.isForeground(activity, activity.getLocalClassName())) {
                activity.heldMessages.add(Message.obtain(msg));
                return;
            }
            if (msg.what == Msg.Business.BS_UPDATE_CONTACT_DATA) {
                activity.syncSwitchState();
            } else if (msg.what == Msg.Business.BS_ADMIN_CHECK_SUCCESS) {
                // A successful approval change needs no UI work, because the switch already shows
                // the chosen value.
                activity.onEmptyMessage();
            } else if (msg.what == Msg.Business.BS_ADMIN_CHECK_FAIL) {
                // On failure the switch is reset from stored preferences, so it again shows the
                // stored value.
                activity.handleSwitchSync((Bundle) msg.obj);
            } else if(msg.what == Msg.Business.BS_ENTERPRISE_MERGE_SUCCESS){
                // 确认是否显示合并按钮
                if (msg.obj instanceof RestResponse) {
                    activity.updateMergeVisibility((RestResponse) msg.obj);
                } else {
                    // A success message without a RestResponse payload passes null, which leaves
                    // the merge entry as it is.
                    activity.updateMergeVisibility(null);
                }
            } else if (msg.what == Msg.Business.BS_ENTERPRISE_MERGE_FAILE) {
                activity.hideMergeView((Bundle)msg.obj);
            }
        }
    }

    private void onEmptyMessage() {

    }

    /***
     * 处理switch同步问题
     */
    private void handleSwitchSync(Bundle bundle) {
        syncSwitchState();
    }

    /***
     * 设置switch的显示状态
     */
    private void syncSwitchState() {
        if (loginResponse != null && loginResponse.getUserProfile() != null) {
            // When loginResponse or its profile is null, the switch is left as it is.
            switchOn = EnterprisePreferences2.getInstance().isAdminCheckEnabled(loginResponse.getUserProfile().getId());
            if (switchOn) {
                checkSwitch.setChecked(true);
            } else {
                checkSwitch.setChecked(false);
            }
        }
    }
}
