package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.util.HashUtils;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.EnterpriseParams;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

/**
 * Inviting to a meeting: the page offers the enterprise room, schedules the meeting on the server
 * when the invitation is shared and copies the room's link.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

    private static final String PHONE = "+86-13800000088";

    private BlockingQueue<Message> messages;

    private CloudServer server;

    private IServiceAIDL service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        service = IServiceAIDL.Stub.asInterface(AppLauncher.bindNemoAppService().onBind(null));
        messages = AppLauncher.messagesOf(service);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void copyingTheLinkSchedulesTheEnterpriseMeetingAndCopiesItsLink() throws Exception {
        AppLauncher.logInByWeChat(service, messages, server, "code8", PHONE);
        service.setFlags(true, true);
        AppLauncher.next(messages, 4520);
        EnterpriseParams params = new EnterpriseParams();
        params.setName("Acme Works");
        String enterpriseId = (String) ((Map<?, ?>) ApiManager.getInstance()
                .createEnterprise(HashUtils.toRequestBody(params)).blockingFirst()).get("id");
        // as the login keeps it
        EnterprisePreferences2.getInstance().setEnterpriseId(service.getUserProfileCurrent().getId(), enterpriseId);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        TextView number = (TextView) screen.findViewById(R.id.cmr_number);
        for (int i = 0; i < 250 && number.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String enterpriseNumber = number.getText().toString().replaceAll("\\D.*", "");
        assertTrue(number.getText().toString(), enterpriseNumber.length() > 0
                && number.getText().toString().endsWith(screen.getString(R.string.enterprise_meeting_square, "100")));
        shadowOf(screen).clickMenuItem(R.id.invitation_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_link).performClick();

        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int i = 0; i < 250 && !clipboard.hasPrimaryClip(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/page/cloudConf?roomId="));
        String meetings = ApiManager.getInstance().getNemoClient().getScheduledMeetings().blockingFirst().toString();
        assertTrue(meetings, meetings.contains(enterpriseNumber));
    }
}
