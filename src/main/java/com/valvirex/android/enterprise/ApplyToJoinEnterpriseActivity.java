/*
 * Lets the user ask to join the enterprise whose id arrives in the launching Intent, by calling
 * applyJoinEnterprise on the bound remote service while a non-cancelable wait dialog is shown.
 * Results come back as Messages through a lazily created Messenger. Its handler first passes a
 * copy to onMessage, holds copies while the activity is not in front, and otherwise dismisses the
 * dialog on success or parses the failure bundle. onMessage also keeps the latest friend-request
 * list from the service. When the page was opened from the guide, leaving it uses that list to
 * choose between the invite page and the main screen.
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

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.login.InviteMsgActivity;
import com.valvirex.android.business.rest.BusinessConst;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.shared.Msg;
import com.google.gson.Gson;
import com.jalrovik.common.widget.button.BlueButton;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.util.StringUtils;
import app.remote.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

public class ApplyToJoinEnterpriseActivity extends BaseMobileActivity implements View.OnClickListener {

    private static final String TAG = "ApplyToJoinEnterpriseActivity";

    /**
     * Enterprise id from the Intent extra BusinessConst.KEY_ENTERPRISEID; it is null when the
     * extra is absent and is passed to the service unchanged.
     */
    private String applyTarget;

    private Messenger serviceMessenger;

    private ProgressDialog waitDialog;

    private String guideFrom; // 来自引导页的intent标识

    private BlueButton applyButton;

    /**
     * Starts empty and is replaced whole by onMessage on a BS_SYNC_INVITE_FREND_RESPONSE message.
     * handleInviteResult reads whatever it holds at that moment, so without such a message the
     * guide flow goes to the main screen.
     */
    private List<FriendReqData> friendRequests = new ArrayList<FriendReqData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_to_join_enterprise);
        initViews();
    }

    /***
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.dialog_apply_join);

        guideFrom = getIntent().getStringExtra("flag_intent_guide_from");
        applyTarget = getIntent().getStringExtra(BusinessConst.KEY_ENTERPRISEID);

        applyButton = findViewById(R.id.bt_apply_join);
        applyButton.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // Three cases: an absent or empty guideFrom finishes the page, exactly
                // "flag_intent_guide" routes through handleInviteResult, and any other non-empty
                // value leaves the page open.
                if (!StringUtils.isEmpty(guideFrom)) {
                    if (guideFrom.equals("flag_intent_guide")) {
                        // 处理引导页跳转过来时
                        handleInviteResult();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        super.onViewAndServiceReady(service);
    }

    @Override
    public Messenger getMessenger() {
        // Built once on first request and reused, so every later caller gets the same Messenger
        // and handler bound to this activity.
        if (serviceMessenger == null) {
            serviceMessenger = new Messenger(new ApplyToJoinEnterpriseHandler(this));
        }
        return serviceMessenger;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // The obj check guards the cast, and any other message or payload leaves the current list
        // as it is. The elements themselves are cast to FriendReqData without a check.
        if (Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE == msg.what && msg.obj instanceof List) {
            friendRequests = (List<FriendReqData>) msg.obj;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_apply_join) {
            applyToJoin();
        }
    }

    /***
     * 申请加入团队
     */
    private void applyToJoin() {
        // With no service bound yet, the tap does nothing and no dialog is shown.
        if (getAIDLService() != null) {
            try {
                // The dialog is shown before the remote call. It is closed by handler message
                // 5050 or 5051, or here when the call fails.
                showWaitDialog();
                this.getAIDLService().applyJoinEnterprise(applyTarget);
            } catch (RemoteException e) {
                // Not yet visible, which dismissWaitDialog requires, so it is dismissed directly.
                waitDialog.dismissAllowingStateLoss();
                e.printStackTrace();
            }
        }
    }

    private void showWaitDialog() {
        // The dialog is built once and reused; setCancelable(false) keeps a back press from
        // closing it while the call is pending.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.Builder().build();
            waitDialog.setCancelable(false);
        }
        waitDialog.show(getSupportFragmentManager(), TAG);
        L.i(TAG, "show wait dialog");
    }

    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        // Only a visible dialog is dismissed, so a call before show or after an earlier dismissal
        // only logs.
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    /***
     *  处理邀请结果
     */
    public void handleInviteResult() {
        // Example: with two friend requests received, the invite page opens with two entries. With
        // none, including when no sync message ever arrived, goMainActivity is called.
        int inviteCount = friendRequests.size();
        L.i("onSyncInviteFriendResult:inviteCount=" + inviteCount + "  friendReqs:" + friendRequests);
        if (inviteCount > 0) {
            openInviteMsgPage(friendRequests);
        } else {
            goMainActivity();
        }
    }

    /***
     * 打开邀请信息页
     */
    private void openInviteMsgPage(List<FriendReqData> friendReqs) {
        Intent intent = new Intent(ApplyToJoinEnterpriseActivity.this, InviteMsgActivity.class);
        ArrayList<UserProfile> inviteList = new ArrayList<UserProfile>();
        // Each FriendReqData is copied field by field into a UserProfile, and its message id rides
        // in the extend field for the invite page.
        for (FriendReqData friendReqData : friendReqs) {
            UserProfile userProfile = new UserProfile();
            userProfile.setId(friendReqData.getId());
            userProfile.setCellPhone(friendReqData.getCellPhone());
            userProfile.setDisplayName(friendReqData.getDisplayName());
            userProfile.setProfilePicture(friendReqData.getProfilePicture());
            userProfile.setExtend(friendReqData.getMsgId());
            inviteList.add(userProfile);
        }
        intent.putParcelableArrayListExtra("invitation_list", inviteList);
        startActivity(intent);
        // Finishing here removes this page from the back stack once the invite page has been
        // started.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and then the same guide routing as the toolbar arrow, so
        // from the guide the invite-or-main choice still starts another page.
        super.onBackPressed();
        if (!StringUtils.isEmpty(guideFrom)) {
            if (guideFrom.equals("flag_intent_guide")) {
                // 处理引导页跳转过来时
                handleInviteResult();
            }
        } else {
            finish();
        }
    }

    private void handleDismissWait() {
        dismissWaitDialog();
    }

    private void handleResponse(Bundle bundle) {
        // Dismisses the dialog first. It then parses the bundle's "data" string as NC20Response
        // only when the bundle's "isJSON" flag is true; otherwise response stays null.
        dismissWaitDialog();
        boolean isJSON = bundle.getBoolean("isJSON");
        String rawData = bundle.getString("data");
        NC20Response response = null;
        if (isJSON) {
            response = new Gson().fromJson(rawData, NC20Response.class);
        }
        if (response != null && response.getErrorCode() != 3064) {
            response.getErrorCode();
        }
    }

    private static final class ApplyToJoinEnterpriseHandler extends SafeHandler {

        @Override
        public void handleMessage(Object host, Message message) {
            dispatchMessage((ApplyToJoinEnterpriseActivity) host, message);
        }

        private ApplyToJoinEnterpriseHandler(ApplyToJoinEnterpriseActivity ref) {
            super(ref);
        }

        public void dispatchMessage(ApplyToJoinEnterpriseActivity activity, Message msg) {
            // onMessage gets a copy before the foreground check, so the friend-request list is
            // updated even while another activity is in front; only the result handling below is
            // deferred.
            activity.onMessage(Message.obtain(msg));
            // Messages that arrive while another activity is in front are held until it resumes.
            if (!CheckUtil.isForeground(activity, activity.getLocalClassName())) {
                activity.heldMessages.add(Message.obtain(msg));
                return;
            }
            // Success only closes the wait dialog, while failure carries a Bundle that
            // handleResponse parses.
            if (msg.what == Msg.Business.BS_APPLY_SUCCESS) {
                activity.handleDismissWait();
            } else if (msg.what == Msg.Business.BS_APPLY_FAILE) {
                activity.handleResponse((Bundle) msg.obj);
            }
        }
    }
}
