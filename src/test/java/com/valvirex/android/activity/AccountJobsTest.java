/*
 * Drives the app's account flows (password login, registration, password reset and change, email
 * binding, server choice, a login from elsewhere, WeChat and other-platform login, and guest
 * meeting joins) by starting activities under Robolectric, typing into their views, clicking, and
 * following the intents they start. Every test gets its own CloudServer, which setUp starts and
 * points the app at, and which tearDown stops after it has wiped the stored login, dropped the API
 * key and destroyed every screen. The static shown pointer and screens list stand in for the task:
 * start pauses the front screen before building the next one, and clearTask destroys them all. The
 * helpers next, settle and until advance the main looper's clock in 100 ms steps and sleep briefly
 * in real time, so that work finishing on other threads can post back to the main thread.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.util.HashUtils;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.activity.login.BindPhoneActivity;
import com.valvirex.android.activity.login.CountryCodeActivity;
import com.valvirex.android.activity.login.FillUserInfoActivity;
import com.valvirex.android.activity.login.LaunchUserGuideActivity;
import com.valvirex.android.activity.login.ForgetPwdActivity;
import com.valvirex.android.activity.login.GuideAfterRegisterActivity;
import com.valvirex.android.activity.login.InputChangedPwdActivity;
import com.valvirex.android.activity.login.InviteMsgActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.LoginOrMeetingActivity;
import com.valvirex.android.activity.login.OtherLoginActivity;
import com.valvirex.android.activity.login.RegisterActivity;
import com.valvirex.android.activity.login.ResetPwdActivity;
import com.valvirex.android.activity.login.SetEmailActivity;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;
import server.CloudServer;

/**
 * The account jobs, each from the screen the app opens for it, through the service and the REST
 * clients, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The local number, typed into phone fields; the server knows it only as ACCOUNT.
     */
    private static final String PHONE = "13800000001";

    /**
     * Tests type PHONE on the registration, reset and bind screens but read the code back with
     * getVerificationCode(ACCOUNT), so they rely on those screens sending this same prefixed form.
     */
    private static final String ACCOUNT = "+86-" + PHONE;

    /**
     * Replaced in every setUp, so accounts, codes and friend requests never carry over from one
     * test to the next.
     */
    private CloudServer server;

    @Before
    public void setUp() {
        // Started first because pointAt takes the running server.
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        // Bound here, before any test builds a screen, so the screens can reach the service that
        // service() returns.
        AppLauncher.bindNemoAppService();
        // Camera and microphone are granted for the whole test so the call screens reached by
        // guest joins do not depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Without this a saved login would let the next test's screens start already signed in.
        new DatabaseAccessor().deleteLoginData();
        // ApiManager is a singleton that outlives the test, so the key it holds has to be cleared
        // by hand.
        ApiManager.getInstance().setSecurityKey(null);
        // Screens still open (a code's countdown ticks for a minute) would draw into the next test.
        clearTask();
        // Stopped last, once no screen is left open to talk to it.
        server.stop();
    }

    /** The main screen starts with CLEAR_TASK: every screen before it closes, as on a phone. */
    private static void clearTask() {
        // Cleared first so the next start does not try to pause a screen destroyed below.
        shown = null;
        for (ActivityController<? extends Activity> screen : screens) {
            // A controller whose screen is already destroyed is skipped, so each screen is
            // destroyed at most once; the cast assumes every screen is a LifecycleOwner.
            if (!((LifecycleOwner) screen.get()).getLifecycle().getCurrentState().equals(Lifecycle.State.DESTROYED)) {
                screen.destroy();
            }
        }
        // Emptied so a second clearTask, such as tearDown after a test that already called it,
        // does not visit these controllers again.
        screens.clear();
    }

    /**
     * Controller of the front screen, or null when no screen has been started since the last
     * clearTask.
     */
    private static ActivityController<? extends Activity> shown;

    /**
     * Every controller started since the last clearTask, front screen included, in start order;
     * static, so only clearTask keeps it from growing across tests.
     */
    private static final java.util.List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();

    /** Starts the screen in front: the one shown before goes to the back, as on a phone. */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Only a resumed front screen is paused and stopped, so a screen that has already left the
        // resumed state is not moved through pause twice.
        if (shown != null && ((LifecycleOwner) shown.get()).getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.RESUMED)) {
            shown.pause().stop();
        }
        // setup() runs create, start, resume and makes the screen visible, so the returned
        // screen's views can be typed into and clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown = controller;
        screens.add(controller);
        return controller.get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // A bare intent naming only the class; screens that need extras are started instead with
        // the intent next() returned.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * The main looper is idled after setText so work posted in response, such as enabling a
     * confirm button, has run before the next step checks it.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android's performClick would run the listener even on a disabled view, so the assertion
     * keeps tests from tapping what a user could not.
     */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
    }

    /** Runs the main looper (and its clock) until the next screen is started. */
    private static Intent next() throws InterruptedException {
        // 300 rounds of 100 ms of looper time plus a 20 ms real sleep give up to 30 s on the
        // looper clock and at least 6 s of wall time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call takes the oldest recorded start; intents without a component are taken and
            // dropped, so only an explicit screen start ends the wait.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            // The real sleep gives network calls on other threads time to finish and post their
            // results back to the main looper.
            Thread.sleep(20);
        }
        // Null means no screen was started; assertScreen turns it into a failure message, and one
        // test asserts on it to prove nothing else opened.
        return null;
    }

    private static void settle() throws InterruptedException {
        // Always runs all 50 rounds (5 s of looper time) and takes no started intent, so callers
        // can afterwards check a toast, a dialog, or that nothing started.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 30 s. */
    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every round, so a condition already true returns at
        // once; on timeout it returns quietly and the caller's next assertion reports the failure.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // A null intent fails here with the expected screen's name, before getComponent could
        // throw.
        assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
        // The component's class name is compared as a string, so a started screen of a subclass
        // does not match.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A user registered through the app's own clients. */
    private void registerUser(String password) {
        // Goes through the app's clients rather than the screens; the display name is the one
        // later tests read back from the profile.
        AppLauncher.register(server, ACCOUNT, password, "Ann");
    }

    private static boolean canLogIn(String password) {
        try {
            // A REST login that bypasses the screens and the service; blockingFirst waits for the
            // answer on the test thread.
            ApiManager.getInstance().login("rflink", HashUtils.toRequestBody(
                    new LoginParams(ACCOUNT, password, "phone", "model", "15", "sn", 1))).blockingFirst();
            return true;
        } catch (HttpException e) {
            // Only an HttpException, that is an HTTP error answer, counts as refused; any other
            // failure propagates and fails the test.
            return false;
        }
    }

    private static IServiceAIDL service(Activity screen) throws Exception {
        // Every screen passed in here is a BaseMobileActivity, so the cast holds for all callers.
        return ((BaseMobileActivity) screen).getAIDLService();
    }

    /**
     * A registered user types the account and password on the login screen: the main screen opens.
     */
    private Intent logInWithPassword() throws Exception {
        // Creates the account first, so the password typed below is the one the server holds.
        registerUser("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, ACCOUNT);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_confirm_text);
        Intent main = next();
        // The main screen is not started here; the intent is returned so callers can start it with
        // the extras the login put on it.
        assertScreen(MainActivity.class, main);
        return main;
    }

    @Test
    public void passwordLoginOpensTheMainScreen() throws Exception {
        logInWithPassword();
    }

    @Test
    public void loginRefusesAWrongPasswordAndWaitsForBothFields() throws Exception {
        registerUser("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, ACCOUNT);
        // With only the account typed, the confirm button stays disabled.
        assertFalse(login.findViewById(R.id.login_confirm_text).isEnabled());
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_confirm_text);
        settle();
        // After 5 s of looper time no screen has started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String refused = login.getString(R.string.login_failure_accound_pwd_no_match);
        // The refusal dialog is looked up by a fragment tag equal to its message text.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(refused));
    }

    @Test
    public void aLoginAnsweredByAGatewaysErrorPageGivesTheButtonBack() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "Bad Gateway".getBytes("UTF-8");
            // Every path answers 502 with a plain-text body rather than anything the client can
            // parse.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            LoginActivity login = start(LoginActivity.class);
            // The server field decides where the login goes, so it reaches this gateway and not
            // the CloudServer.
            type(login, R.id.server_address, "127.0.0.1:" + gateway.getAddress().getPort());
            type(login, R.id.login_account, ACCOUNT);
            type(login, R.id.login_password, "secret1");
            click(login, R.id.login_confirm_text);
            // Waits only until some toast appears, then checks which one it is.
            until(() -> ShadowToast.getLatestToast() != null);
            assertEquals(login.getString(R.string.http_connect_failure_exception), ShadowToast.getTextOfLatestToast());
            // The confirm button is visible again, so the user can retry after the failure.
            assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.login_confirm_text).getVisibility());
        } finally {
            gateway.stop(0);
        }
    }

    /** A failure without a message, handed on by the service as any other failure. */
    @Test
    public void aLoginFailureWithoutAMessageIsToldAsAConnectionFailure() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((BaseMobileActivity) login).getMessenger().send(Message.obtain(null, 4080, new java.io.IOException()));
        // The message is handled only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // An exception without a message is shown with the same connection-failure text as any
        // other.
        assertEquals(login.getString(R.string.http_connect_failure_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoginsServerFieldAndAccountSuffixChooseTheServer() throws Exception {
        registerUser("secret1");
        // An address with nothing listening, so the login below can only succeed if the typed
        // server field wins.
        com.jalrovik.net.util.ServerConfig.setServerAddress("127.0.0.2");
        LoginActivity login = start(LoginActivity.class);
        // Taken before logging in because the login screen is replaced once the main screen opens.
        IServiceAIDL service = service(login);
        type(login, R.id.server_address, "127.0.0.1:" + server.getPort());
        type(login, R.id.login_account, ACCOUNT);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_confirm_text);
        assertScreen(MainActivity.class, next());

        // Logs out through the service so the second login starts signed out.
        service.logout();
        settle();
        // Set again so the second login can only find the server through the account's @@ suffix.
        com.jalrovik.net.util.ServerConfig.setServerAddress("127.0.0.2");
        LoginActivity again = start(LoginActivity.class);
        // The field is hidden so the server comes only from the account suffix typed below.
        again.findViewById(R.id.server_address).setVisibility(android.view.View.GONE);
        type(again, R.id.login_account, ACCOUNT + "@@127.0.0.1");
        type(again, R.id.login_password, "secret1");
        click(again, R.id.login_confirm_text);
        assertScreen(MainActivity.class, next());
    }

    /** Registers PHONE from LoginOrMeetingActivity through RegisterActivity and FillUserInfoActivity. */
    private GuideAfterRegisterActivity registerFromLoginOrMeeting() throws Exception {
        LoginOrMeetingActivity entry = start(LoginOrMeetingActivity.class);
        click(entry, R.id.goregisger);
        // Each next intent is started as is, so the extras one screen passes on reach the next.
        Intent intent = next();
        assertScreen(RegisterActivity.class, intent);
        RegisterActivity register = start(RegisterActivity.class, intent);
        type(register, R.id.et_phone_number, PHONE);
        click(register, R.id.tv_sms_send);
        // Lets the code request reach the server before the code is read back from it.
        settle();
        // The code is taken from the server for ACCOUNT, though only PHONE was typed.
        type(register, R.id.et_sms_code, server.getVerificationCode(ACCOUNT));
        click(register, R.id.bt_continue);
        intent = next();
        assertScreen(FillUserInfoActivity.class, intent);

        FillUserInfoActivity fill = start(FillUserInfoActivity.class, intent);
        type(fill, R.id.text_input_username, "Ann");
        type(fill, R.id.text_input_pwd, "secret1");
        click(fill, R.id.reg_complete_button);
        intent = next();
        assertScreen(GuideAfterRegisterActivity.class, intent);
        // Returned started so callers can check the guide and choose how to leave it.
        return start(GuideAfterRegisterActivity.class, intent);
    }

    @Test
    public void registerFromLoginOrMeetingEndsOnTheGuideThenMain() throws Exception {
        GuideAfterRegisterActivity guide = registerFromLoginOrMeeting();
        String number = ((TextView) guide.findViewById(R.id.cmr_number)).getText().toString();
        // The meeting number shown on the guide is the one the service holds for the user's cloud
        // meeting room.
        assertEquals(service(guide).getCloudMeetingRoom().getMeetingNumber(), number);
        assertEquals("Ann", service(guide).getUserProfileCurrent().getDisplayName());
        // Skipping with no waiting friend requests leads straight to the main screen.
        click(guide, R.id.tv_skip);
        assertScreen(MainActivity.class, next());
    }

    @Test
    public void aRegisteredPhoneGetsNoCodeToRegisterAgain() throws Exception {
        registerUser("secret1");
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_phone_number, PHONE);
        click(register, R.id.tv_sms_send);
        settle();
        // The code request for an already registered phone ends in this toast and no code.
        assertEquals(register.getString(R.string.phone_already_reg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitesWaitingAfterRegisterAreAcceptedWhenSelected() throws Exception {
        AppLauncher.register(server, "+86-13800000002", "secret1", "Bob");
        AppLauncher.register(server, "+86-13800000003", "secret1", "Cid");
        // Two requests wait for PHONE before it is even registered.
        server.requestFriend("+86-13800000002", PHONE);
        server.requestFriend("+86-13800000003", PHONE);
        GuideAfterRegisterActivity guide = registerFromLoginOrMeeting();
        // Gives the new account's startup work time to finish before the guide is left.
        settle();
        click(guide, R.id.tv_skip);
        Intent intent = next();
        // With friend requests waiting, skipping the guide opens the invitations screen, not the
        // main one.
        assertScreen(InviteMsgActivity.class, intent);
        InviteMsgActivity invites = start(InviteMsgActivity.class, intent);
        // Read before the list is used, while this screen still holds the service.
        long userId = service(invites).getUserProfileCurrent().getId();
        // Selects only the entry at position 1; the next button then accepts just the selected
        // requests.
        shadowOf((android.widget.ListView) invites.findViewById(R.id.select_mem_list)).performItemClick(1);
        click(invites, R.id.next_button);
        assertScreen(MainActivity.class, next());
        java.util.List<?> waiting = (java.util.List<?>) ApiManager.getInstance().getContactClient()
                .getFriendRequests(userId).blockingFirst();
        // Exactly one request is still waiting afterwards, Cid's, so the click at position 1
        // accepted Bob's and left the other alone.
        assertEquals(1, waiting.size());
        assertEquals("Cid", ((java.util.Map<?, ?>) waiting.get(0)).get("displayName"));
    }

    @Test
    public void wrongPasswordsLeadToTheResetWithTheCodeWhichLogsIn() throws Exception {
        registerUser("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, ACCOUNT);
        type(login, R.id.login_password, "wrong");
        String tooMany = login.getString(R.string.login_failure_4104);
        // Clicks with the wrong password at most six times, stopping as soon as the
        // too-many-failures dialog is shown.
        for (int i = 0; i < 6 && login.getSupportFragmentManager().findFragmentByTag(tooMany) == null; i++) {
            click(login, R.id.login_confirm_text);
            settle();
        }
        ((android.support.v4.app.DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tooMany))
                .getView().findViewById(R.id.double_button_dialog_primary).performClick();
        Intent intent = next();
        assertScreen(ForgetPwdActivity.class, intent);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, intent);
        type(forget, R.id.text_phone_number, PHONE);
        click(forget, R.id.reg_next_step_button);
        intent = next();
        assertScreen(ResetPwdActivity.class, intent);

        ResetPwdActivity reset = start(ResetPwdActivity.class, intent);
        // Types a code that cannot be the real one: if the server's code is 000000 it types
        // 111111, otherwise 000000.
        type(reset, R.id.text_activation_code, "000000".equals(server.getVerificationCode(ACCOUNT)) ? "111111" : "000000");
        type(reset, R.id.text_new_pwd, "secret2");
        click(reset, R.id.next_step_button_acia);
        settle();
        // A wrong code opens no screen and leaves the old password in force.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(canLogIn("secret1"));

        // The screen is still open, so the real code can be typed into it again.
        type(reset, R.id.text_activation_code, server.getVerificationCode(ACCOUNT));
        click(reset, R.id.next_step_button_acia);
        assertScreen(MainActivity.class, next());
        // Nothing else starts after the main screen.
        assertNull(next());
        assertTrue(canLogIn("secret2"));
        // After the reset only the new password logs in.
        assertFalse(canLogIn("secret1"));
    }

    @Test
    public void aCodeRequestThatCannotReachTheServerCanBeSentAgain() throws Exception {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.text_phone_number, PHONE);
        // Stopped before the click so the code request cannot reach any server.
        server.stop();
        click(forget, R.id.reg_next_step_button);
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(forget.getString(R.string.http_connect_failure_exception), ShadowToast.getTextOfLatestToast());
        // The button is enabled again, so the request can be sent once more.
        assertTrue(forget.findViewById(R.id.reg_next_step_button).isEnabled());
    }

    @Test
    public void changedPasswordLogsOutToTheLoginScreen() throws Exception {
        MainActivity main = start(MainActivity.class, logInWithPassword());
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.my_self_password);
        shadowOf(Looper.getMainLooper()).idle();
        // The password dialog is registered under this tag, not under its own class name.
        android.view.View asked = ((PasswordDialog) main.getSupportFragmentManager()
                .findFragmentByTag("MySelfFragment")).getView();
        ((TextView) asked.findViewById(R.id.password_dialog_input)).setText("secret1");
        // Confirms the current password, which opens the change screen.
        asked.findViewById(R.id.password_dialog_button).performClick();
        Intent intent = next();
        assertScreen(InputChangedPwdActivity.class, intent);
        InputChangedPwdActivity change = start(InputChangedPwdActivity.class, intent);
        // Taken here because this screen is gone once the login screen opens.
        IServiceAIDL service = service(change);
        type(change, R.id.text_input_pwd, "secret2");
        type(change, R.id.text_confirm_pwd, "secret2");
        click(change, R.id.complete_button);
        // A completed change ends on the login screen rather than the main one.
        assertScreen(LoginActivity.class, next());
        // The service is logged out too, not only the screen.
        assertTrue(service.isLoggedOut());
        assertTrue(canLogIn("secret2"));
        assertFalse(canLogIn("secret1"));
    }

    @Test
    public void boundEmailIsOnTheProfile() throws Exception {
        logInWithPassword();

        SetEmailActivity setEmail = start(SetEmailActivity.class);
        type(setEmail, R.id.email_address, "ann@example.com");
        click(setEmail, R.id.set_email_next_button);
        settle();
        // The bound email is read from the profile the service holds, not from the screen.
        assertEquals("ann@example.com", service(setEmail).getUserProfileCurrent().getEmail());
    }

    @Test
    public void theServerSettingPointsTheClientsAtTheNewAddress() throws Exception {
        registerUser("secret1");
        // Port 1 has nothing listening, so the login below only works if saving the setting really
        // moved the clients.
        com.jalrovik.net.util.ServerConfig.setMixServer("127.0.0.1:1");
        SettingServerActivity setting = start(SettingServerActivity.class);
        type(setting, R.id.setting_server_address, "127.0.0.1:" + server.getPort());
        click(setting, R.id.setting_server_save);
        // Saving closes the screen.
        assertTrue(setting.isFinishing());
        assertTrue(canLogIn("secret1"));
    }

    @Test
    public void aLoginElsewhereSendsThisAppToTheLoginScreenWithTheMessage() throws Exception {
        registerUser("secret1");
        Intent main = AppLauncher.logInIntent(ACCOUNT, "secret1");
        // A second login made directly, after the intent's session, is what the app later sees as
        // a login elsewhere.
        assertTrue(canLogIn("secret1"));

        start(MainActivity.class, main);
        Intent intent = next();
        // Opening the main screen with the older session sends the app back to the login screen.
        assertScreen(LoginActivity.class, intent);
        // The stored login answer is gone once that happens.
        assertNull(new DatabaseAccessor().getLoginResponse());
        LoginActivity again = start(LoginActivity.class, intent);
        // The login screen shows the conflict message as a dialog tagged with its text.
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag(again.getString(R.string.conflict_login_text)));
        // every screen still open heard 1006 and asked for the login screen too
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        type(again, R.id.login_account, ACCOUNT);
        type(again, R.id.login_password, "secret1");
        click(again, R.id.login_confirm_text);
        // After the conflict, logging in again works as usual.
        assertScreen(MainActivity.class, next());
    }

    @Test
    public void guestJoinsFromLoginOrMeetingIntoTheCallScreen() throws Exception {
        registerUser("secret1");
        LoginOrMeetingActivity entry = start(LoginOrMeetingActivity.class);
        click(entry, R.id.btn_gojoinmeeting);
        Intent intent = next();
        assertScreen(AnonymousAttendConferenceActivity.class, intent);
        AnonymousAttendConferenceActivity join = start(AnonymousAttendConferenceActivity.class, intent);
        type(join, R.id.anonymous_conference_user_name, "Guest");
        // With only a name typed, the join button stays disabled.
        assertFalse(join.findViewById(R.id.join_conference_confirm).isEnabled());
        // The registered user's number is used as the meeting number to join.
        type(join, R.id.anonymous_conference_number, PHONE);
        click(join, R.id.join_conference_confirm);
        assertScreen(JalrovikCallActivity.class, next());
        // The join shows no toast on its way to the call screen.
        assertNull(ShadowToast.getLatestToast());
        // The guest joins without logging the app in.
        assertTrue(service(join).isLoggedOut());
    }

    /** WeChat answers the login's request with a code, which WXEntryActivity hands back. */
    private static Intent weChatAnswers(String code) {
        // Only created, not resumed; onResp is then called directly as if WeChat had answered.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // An answer carrying only a code, which the entry screen passes on to the login screen.
        entry.onResp(resp);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertScreen(LoginActivity.class, intent);
        return intent;
    }

    private static Intent weChatLogin(String code) throws Exception {
        // Sets shown to this login screen, which the next line drives.
        start(LoginActivity.class);
        // Delivers the answer as a new intent while the screen is paused, then resumes it, as when
        // the user returns from WeChat to a running login screen.
        shown.pause().newIntent(weChatAnswers(code)).resume();
        // Returns whichever screen the login then opens.
        return next();
    }

    @Test
    public void anInviteAcceptedMeanwhileIsReportedExpired() throws Exception {
        AppLauncher.register(server, "+86-13800000002", "secret1", "Bob");
        server.requestFriend("+86-13800000002", PHONE);
        GuideAfterRegisterActivity guide = registerFromLoginOrMeeting();
        settle();
        click(guide, R.id.tv_skip);
        Intent intent = next();
        InviteMsgActivity invites = start(InviteMsgActivity.class, intent);
        // Bob's id is read from the invitation list the screen was started with.
        long bobId = intent.<com.valvirex.android.rest.model.UserProfile>getParcelableArrayListExtra(
                InviteMsgActivity.EXTRA_INVITATION_LIST).get(0).getId();
        // The new user invites Bob directly, behind the invitation screen's back, before the
        // waiting request is accepted there.
        ApiManager.getInstance().getContactClient().inviteNemos(service(invites).getUserProfileCurrent().getId(),
                String.valueOf(bobId), null).blockingFirst();
        click(invites, R.id.next_button);
        settle();
        // Accepting a request already dealt with is reported with the error_7003 text, and no
        // screen opens.
        assertEquals(invites.getString(R.string.error_7003), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatLoginBindsAPhoneOnceThenLogsStraightIn() throws Exception {
        Intent intent = weChatLogin("c1");
        assertScreen(BindPhoneActivity.class, intent);
        BindPhoneActivity bind = start(BindPhoneActivity.class, intent);
        IServiceAIDL service = service(bind);
        type(bind, R.id.et_phone_number, PHONE);
        // Clicked directly, without click()'s enabled check.
        bind.findViewById(R.id.tv_sms_send).performClick();
        settle();
        // As in registration, the code is read back from the server for ACCOUNT.
        type(bind, R.id.et_sms_code, server.getVerificationCode(ACCOUNT));
        click(bind, R.id.bt_continue);
        String first = next().getComponent().getClassName();
        // After the first bind either the guide or the main screen may come first; both are
        // accepted.
        assertTrue(first, first.equals(GuideAfterRegisterActivity.class.getName())
                || first.equals(MainActivity.class.getName()));
        // The bound phone is stored in the ACCOUNT form.
        assertEquals(ACCOUNT, service.getUserProfileCurrent().getCellPhone());

        // Screens are closed before logging out so none of them reacts to the logout.
        clearTask();
        service.logout();
        settle();
        // The same code now logs straight in, since that WeChat login is already bound to a phone.
        assertScreen(MainActivity.class, weChatLogin("c1"));
    }

    @Test
    public void otherLoginSignsInTheAccountBoundOnThatPlatform() throws Exception {
        registerUser("secret1");
        // Logs in with code c2 for a platform user not yet bound; the answer carries a uuid under
        // data that the bind below needs.
        Object unbound = ApiManager.getInstance().wechatLogin(HashUtils.toRequestBody(new WechatLoginParams("c2",
                "sn", "hw", 2, null, "15", "model", "phone", null, "1.0", "rflink", "com.valvirex.android", null)))
                .blockingFirst();
        // Asks for a verification code for ACCOUNT, so the server has one to read back below.
        ApiManager.getInstance().getAccountService().checkVerificationCode(ACCOUNT, null).blockingFirst();
        // Binds the platform user to the existing account, using the uuid and the server's code.
        ApiManager.getInstance().wechatBindPhone(HashUtils.toRequestBody(new WechatBindPhoneParams(
                (String) ((java.util.Map<?, ?>) ((java.util.Map<?, ?>) unbound).get("data")).get("uuid"), ACCOUNT,
                server.getVerificationCode(ACCOUNT), null, "Ann", "sn", "hw", 2, null, "model", "15", "phone", null,
                "1.0", "rflink", "com.valvirex.android"))).blockingFirst();
        LoginActivity login = start(LoginActivity.class);
        IServiceAIDL service = service(login);
        click(login, R.id.tv_login_other);
        Intent intent = next();
        assertScreen(OtherLoginActivity.class, intent);
        OtherLoginActivity other = start(OtherLoginActivity.class, intent);
        type(other, R.id.other_login_platform, "qq");
        type(other, R.id.other_login_code, "c2");
        click(other, R.id.other_login_confirm);
        settle();
        // The same code under the platform name qq finds no user.
        assertEquals(other.getString(R.string.text_user_not_exist), ShadowToast.getTextOfLatestToast());
        // Under wxapp, the platform it was bound on, the same code signs in as Ann.
        type(other, R.id.other_login_platform, "wxapp");
        click(other, R.id.other_login_confirm);
        assertScreen(MainActivity.class, next());
        assertEquals("Ann", service.getUserProfileCurrent().getDisplayName());
    }

    @Test
    public void entryScreensLeadWhereTheirButtonsSay() throws Exception {
        LaunchUserGuideActivity guide = start(LaunchUserGuideActivity.class);
        click(guide, R.id.login_button);
        // The guide's login button leads to the login-or-meeting screen, whose login button then
        // leads to the login screen.
        assertScreen(LoginOrMeetingActivity.class, next());
        LoginOrMeetingActivity entry = start(LoginOrMeetingActivity.class);
        click(entry, R.id.btn_gologin);
        assertScreen(LoginActivity.class, next());

        CountryCodeActivity countries = start(CountryCodeActivity.class);
        android.widget.ListView list = countries.findViewById(R.id.country_code_list);
        // Picking an entry sets a result and the country code it carries.
        shadowOf(list).performItemClick(1);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(countries).getResultCode());
        String picked = shadowOf(countries).getResultIntent().getStringExtra(CountryCodeActivity.EXTRA_COUNTRY_CODE);
        // Every CountryCodes entry is comma separated with the code as its second field; the
        // picked code must equal one of them.
        assertTrue(picked, java.util.Arrays.stream(countries.getResources().getStringArray(R.array.CountryCodes))
                .anyMatch(line -> line.split(",")[1].trim().equals(picked)));
    }

    @Test
    public void aMeetingLinkJoinsTheGuestWithoutATap() throws Exception {
        registerUser("secret1");
        // A join link with an empty display name.
        String link = "joinMeeting?number=" + PHONE + "&displayName=";
        Intent intent = AppLauncher.launcherIntent().setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(
                "jalrovik://" + android.util.Base64.encodeToString(link.getBytes("UTF-8"), android.util.Base64.NO_WRAP)));
        // From the splash screen the link opens the guest join screen, which goes on to the call
        // without any click.
        start(SplashActivity.class, intent);
        intent = next();
        assertScreen(AnonymousAttendConferenceActivity.class, intent);
        start(AnonymousAttendConferenceActivity.class, intent);
        assertScreen(JalrovikCallActivity.class, next());
    }
}
