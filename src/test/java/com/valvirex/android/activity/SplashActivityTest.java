/*
 * Checks where the launcher screen sends the app. Each test runs against a fresh CloudServer, with
 * stored login data deleted first. startFrom binds NemoAppService, starts the given intent and
 * waits up to 10 s for the next started screen, failing if none comes. A logged-in state is made
 * by saving a LoginResponse straight into the database instead of logging in on the server.
 * Meeting links are jalrovik URIs whose part after the scheme is a Base64 encoding of a
 * joinMeeting query.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.jalrovik.net.manager.NetManager;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.activity.login.LaunchUserGuideActivity;
import com.valvirex.android.activity.login.LoginOrMeetingActivity;
import com.valvirex.android.activity.login.RegisterActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

/**
 * The app's start: the launcher screen asks the real service whether a user is logged in and
 * goes on to the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        // Deleted before every test, so a login saved by another test cannot send the launcher to
        // MainActivity.
        new DatabaseAccessor().deleteLoginData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent startFrom(Intent intent) throws Exception {
        // The service is bound again for every launch, including a test's second launch.
        AppLauncher.bindNemoAppService();
        AppLauncher.start(intent);
        Intent next = AppLauncher.awaitNextStartedActivity(10000);
        assertNotNull(next);
        return next;
    }

    @Test
    public void firstRunShowsTheGuideToRegisterLaterRunsTheLoginChoice() throws Exception {
        Intent launcher = AppLauncher.launcherIntent();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        Intent next = startFrom(launcher);

        assertEquals(LaunchUserGuideActivity.class.getName(), next.getComponent().getClassName());
        // Pressing register on the guide ends the first run, so the next launch goes to the login
        // choice instead of the guide.
        AppLauncher.start(next).findViewById(R.id.register_button).performClick();
        assertEquals(RegisterActivity.class.getName(),
                AppLauncher.awaitNextStartedActivity(10000).getComponent().getClassName());
        next = startFrom(AppLauncher.launcherIntent());
        assertEquals(LoginOrMeetingActivity.class.getName(), next.getComponent().getClassName());
    }

    private void logIn() {
        UserProfile profile = new UserProfile();
        // A minimal response, with just a user id and a key, is enough for the launcher to see a
        // logged-in user.
        profile.setId(10001);
        LoginResponse login = new LoginResponse();
        login.setUserProfile(profile);
        login.setSecurityKey("key");
        new DatabaseAccessor().saveLoginResponse(login);
    }

    @Test
    public void loggedInUserGoesToMain() throws Exception {
        logIn();

        Intent next = startFrom(AppLauncher.launcherIntent());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void meetingLinkTakesAGuestToTheMeeting() throws Exception {
        String link = "joinMeeting?number=9001&pwd=MTIzNA==&displayName=";
        // NO_WRAP keeps the Base64 text on a single line so it can sit inside the URI. The empty
        // displayName stays in the query as it is.
        Intent intent = AppLauncher.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("jalrovik://" + Base64.encodeToString(link.getBytes("UTF-8"), Base64.NO_WRAP)));

        Intent next = startFrom(intent);

        assertEquals(AnonymousAttendConferenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", next.getStringExtra("roomNumber"));
        assertEquals("1234", next.getStringExtra("roomPwd"));
    }

    @Test
    public void aMeetingLinksPortReplacesTheTypedOne() throws Exception {
        String link = "joinMeeting?number=9001&accessServer=127.0.0.1&httpPort=8081";
        startFrom(AppLauncher.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("jalrovik://" + Base64.encodeToString(link.getBytes("UTF-8"), Base64.NO_WRAP))));

        // For a guest, the link's access server and port replace the base URL, and the API path is
        // appended.
        assertEquals("http://127.0.0.1:8081/api/rest/", NetManager.getBaseUrl());
    }

    @Test
    public void aMeetingLinkLeavesALoggedInUserOnTheirServer() throws Exception {
        logIn();
        // The base URL is read before the link is opened. Comparing it afterwards shows that a
        // logged-in user stays on their own server and still gets the room number on MainActivity.
        String own = NetManager.getBaseUrl();
        String link = "joinMeeting?number=9001&accessServer=127.0.0.1&httpPort=8081";
        Intent next = startFrom(AppLauncher.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("jalrovik://" + Base64.encodeToString(link.getBytes("UTF-8"), Base64.NO_WRAP))));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", next.getStringExtra("roomNumber"));
        assertEquals(own, NetManager.getBaseUrl());
    }
}
