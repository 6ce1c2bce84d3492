/*
 * Shows the screen after registration, with the user's CMR number and three ways on: join a
 * meeting through InvitationActivity, scan a QR code once camera permission is granted, or skip.
 * When the view and service are ready, it asks the bound service to sync friend requests, and the
 * reply comes back through onMessage, which replaces friendRequests. Skipping then opens
 * InviteMsgActivity with those requests turned into UserProfile entries, or goes to the main
 * screen if none have arrived. Back is ignored, so the user leaves only through these buttons.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.business.actions.ScanQrCodeActivity;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastUtils;

import app.remote.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

/**
 * Show message after user register.
 *
 */
public class GuideAfterRegisterActivity extends BaseMobileActivity {

    private static final String TAG = "GuideAfterRegisterActivity";

    /**
     * Starts empty, so a Skip tap before the sync reply arrives takes the goMainActivity branch of
     * continueAfterInvites.
     */
    private List<FriendReqData> friendRequests = new ArrayList<FriendReqData>();

    private TextView cmrNumberView;

    private String cmrNumber;

    private TextView skipHintView;

    private Button knowButton;

    private SingleButtonDialog inviteDialog;

    public static final String EXTRA_CMR_NUMBER = "m_cmr_number";

    public static final String EXTRA_GUIDE_FROM = "flag_intent_guide_from";
    public static final String EXTRA_GUIDE = "flag_intent_guide";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is installed, so these calls come
        // before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_after_register);

        // The launching intent must supply this extra, because the length check below calls a
        // method on the returned string.
        cmrNumber = getIntent().getStringExtra(EXTRA_CMR_NUMBER);
        cmrNumberView = findViewById(R.id.cmr_number);
        if(cmrNumber.length() > 0) {
            // Joining the first character and the rest rebuilds the whole number, for example
            // "12345" becomes "1" + "2345" = "12345"; an empty number shows blank text.
            cmrNumberView.setText(cmrNumber.substring(0, 1) + cmrNumber.substring(1, cmrNumber.length()));
        } else {
            cmrNumberView.setText("");
        }

        findViewById(R.id.iknow).setOnClickListener(v -> {
            AnalyticsTracker.onEvent(GuideAfterRegisterActivity.this, "cmr_first_introduction_join_meeting");
            Intent intent = new Intent(GuideAfterRegisterActivity.this, InvitationActivity.class);
            // Tags the next screen as opened from this guide, the same way the scan path does.
            intent.putExtra(EXTRA_GUIDE_FROM, EXTRA_GUIDE);
            intent.putExtra("page_source", "login");
            startActivity(intent);
            finish();
        });

        findViewById(R.id.tv_skip).setOnClickListener(v -> {
            AnalyticsTracker.onEvent(GuideAfterRegisterActivity.this, "cmr_first_introduction_skip");
            continueAfterInvites();
        });

        findViewById(R.id.bt_nc20_scan).setOnClickListener(v->{
            AnalyticsTracker.onEvent(GuideAfterRegisterActivity.this, "cmr_first_introduction_scan");
            // The permission result arrives asynchronously. Only a grant opens the scanner and
            // finishes this screen; a denial or a SecurityException keeps the user here and shows
            // the camera tip toast.
            PermissionUtils.requestCameraPermission(this,false).subscribe(granted -> {
                try {
                    if(granted){
                        Intent intent = new Intent(GuideAfterRegisterActivity.this, ScanQrCodeActivity.class);
                        intent.putExtra(EXTRA_GUIDE_FROM, EXTRA_GUIDE);
                        startActivity(intent);
                        finish();
                    }else{
                        ToastUtils.show(this,R.string.permission_camera_and_audio_tips,Toast.LENGTH_LONG);
                    }
                }catch (SecurityException e){
                    e.printStackTrace();
                    ToastUtils.show(this,R.string.permission_camera_and_audio_tips,Toast.LENGTH_LONG);
                }
            });

        });

    }

    /**
     * The empty body swallows the back press.
     */
    @Override
    public void onBackPressed() {
        //overwrite the back button is invalid
    }

    @Override
    public void onMessage(Message message) {
        // Only the friend-request sync reply is handled. A payload that is not a List is ignored
        // and keeps the previous requests; the element type is not checked.
        if (Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE == message.what) {
            if (message.obj instanceof List<?>) {
                List<FriendReqData> data = (List<FriendReqData>) message.obj;
                friendRequests = data;
            }
        }
    }


    /**
     * Run from Skip. The result depends on whether the sync reply arrived first: with, for
     * example, two requests it opens the invite list, and with zero it goes to the main screen.
     */
    public void continueAfterInvites() {
        int inviteCount = friendRequests.size();
        L.i("onSyncInviteFriendResult:inviteCount=" + inviteCount + "  friendReqs:" + friendRequests);
        if (inviteCount > 0) {
            openInviteMessages(friendRequests);
        } else {
            goMainActivity();
        }
    }



    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // The sync is started here because it needs the bound service.
        syncFriendRequests();
    }

    public void syncFriendRequests() {
        try {
			// A RemoteException is only printed, so friendRequests stays empty and Skip leads to
			// the main screen.
			getAIDLService().syncFriendRequests();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each request into a UserProfile. The message id goes into extend, which
     * InviteMsgActivity later passes to deleteNewsMessage for entries left unselected.
     */
    private void openInviteMessages(List<FriendReqData> friendReqs) {
        Intent userToInvite = new Intent(GuideAfterRegisterActivity.this, InviteMsgActivity.class);
        ArrayList<UserProfile> profiles = new ArrayList<UserProfile>();
        for (FriendReqData f : friendReqs) {
            UserProfile p = new UserProfile();
            p.setId(f.getId());
            p.setCellPhone(f.getCellPhone());
            p.setDisplayName(f.getDisplayName());
            p.setProfilePicture(f.getProfilePicture());
            p.setExtend(f.getMsgId());
            profiles.add(p);
        }
        userToInvite.putParcelableArrayListExtra(InviteMsgActivity.EXTRA_INVITATION_LIST,
                profiles);
        startActivity(userToInvite);
        // Finishing means the user does not come back here from the invite list.
        finish();
    }

}
