package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.MediaTypes;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.RegisterParams;

import java.time.Duration;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;
import server.CloudServer;

/**
 * The account jobs, each from the screen the app opens for it, through the service and the REST
 * clients, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PHONE = "13800000001";

    private static final String ACCOUNT = "+86-" + PHONE;

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
    }

    /** Runs the main looper (and its clock) until the next screen is started. */
    private static Intent next() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A user registered through the app's own clients. */
    private void registerUser(String password) {
        ApiManager.getInstance().getAccountService().register(ACCOUNT, false, null).blockingFirst();
        RegisterParams params = new RegisterParams(ACCOUNT, password, server.getVerificationCode(ACCOUNT), "Ann",
                ACCOUNT, null);
        ApiManager.getInstance().register(RequestBody.create(MediaTypes.json(), params.toRegisterParamsJson()))
                .blockingFirst();
    }

    private static boolean canLogIn(String password) {
        try {
            ApiManager.getInstance().login("rflink", HashUtils.toRequestBody(
                    new LoginParams(ACCOUNT, password, "phone", "model", "15", "sn", 1))).blockingFirst();
            return true;
        } catch (HttpException e) {
            return false;
        }
    }

    private static IServiceAIDL service(Activity screen) throws Exception {
        return ((com.valvirex.android.activity.BaseMobileActivity) screen).getAIDLService();
    }

    @Test
    public void passwordLoginOpensTheMainScreen() throws Exception {
        registerUser("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, ACCOUNT);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_confirm_text);
        assertScreen(MainActivity.class, next());
    }

    @Test
    public void loginRefusesAWrongPasswordAndWaitsForBothFields() throws Exception {
        registerUser("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, ACCOUNT);
        assertFalse(login.findViewById(R.id.login_confirm_text).isEnabled());
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_confirm_text);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theLoginsServerFieldAndAccountSuffixChooseTheServer() throws Exception {
        registerUser("secret1");
        com.jalrovik.net.util.ServerConfig.setMixServer("127.0.0.1:1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.server_address, "127.0.0.1:" + server.getPort());
        type(login, R.id.login_account, ACCOUNT);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_confirm_text);
        assertScreen(MainActivity.class, next());

        service(login).logout();
        com.jalrovik.net.util.ServerConfig.setMixServer("127.0.0.1:1");
        LoginActivity again = start(LoginActivity.class);
        ((TextView) again.findViewById(R.id.server_address)).setVisibility(android.view.View.GONE);
        type(again, R.id.login_account, ACCOUNT + "@@127.0.0.1:" + server.getPort());
        type(again, R.id.login_password, "secret1");
        click(again, R.id.login_confirm_text);
        assertScreen(MainActivity.class, next());
    }

    @Test
    public void registerFromLoginOrMeetingEndsOnTheGuideThenMain() throws Exception {
        LoginOrMeetingActivity entry = start(LoginOrMeetingActivity.class);
        click(entry, R.id.goregisger);
        Intent intent = next();
        assertScreen(RegisterActivity.class, intent);
        RegisterActivity register = start(RegisterActivity.class, intent);
        type(register, R.id.register_phone, PHONE);
        click(register, R.id.register_send_code);
        settle();
        type(register, R.id.register_code, server.getVerificationCode(ACCOUNT));
        click(register, R.id.register_next);
        intent = next();
        assertScreen(FillUserInfoActivity.class, intent);

        FillUserInfoActivity fill = start(FillUserInfoActivity.class, intent);
        type(fill, R.id.text_input_username, "Ann");
        type(fill, R.id.text_input_pwd, "secret1");
        click(fill, R.id.reg_complete_button);
        intent = next();
        assertScreen(GuideAfterRegisterActivity.class, intent);
        GuideAfterRegisterActivity guide = start(GuideAfterRegisterActivity.class, intent);
        String number = ((TextView) guide.findViewById(R.id.cmr_number)).getText().toString();
        assertEquals(service(guide).getCloudMeetingRoom().getMeetingNumber(), number);
        assertEquals("Ann", service(guide).getUserProfileCurrent().getDisplayName());
        click(guide, R.id.tv_skip);
        assertScreen(MainActivity.class, next());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndLogsIn() throws Exception {
        registerUser("secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, intent);
        type(forget, R.id.text_phone_number, PHONE);
        click(forget, R.id.reg_next_step_button);
        intent = next();
        assertScreen(ResetPwdActivity.class, intent);

        ResetPwdActivity reset = start(ResetPwdActivity.class, intent);
        type(reset, R.id.text_activation_code, "000000".equals(server.getVerificationCode(ACCOUNT)) ? "111111" : "000000");
        type(reset, R.id.text_new_pwd, "secret2");
        click(reset, R.id.next_step_button_acia);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(canLogIn("secret1"));

        type(reset, R.id.text_activation_code, server.getVerificationCode(ACCOUNT));
        click(reset, R.id.next_step_button_acia);
        assertScreen(MainActivity.class, next());
        assertNull(next());
        assertTrue(canLogIn("secret2"));
        assertFalse(canLogIn("secret1"));
    }

    @Test
    public void changedPasswordLogsOutToTheLoginScreen() throws Exception {
        registerUser("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, ACCOUNT);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_confirm_text);
        assertScreen(MainActivity.class, next());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputChangedPwdActivity.class)
                .putExtra(InputChangedPwdActivity.EXTRA_OLD_PWD, "secret1");
        InputChangedPwdActivity change = start(InputChangedPwdActivity.class, intent);
        type(change, R.id.text_input_pwd, "secret2");
        type(change, R.id.text_confirm_pwd, "secret2");
        click(change, R.id.complete_button);
        assertScreen(LoginActivity.class, next());
        assertTrue(service(change).isEnabled());
        assertTrue(canLogIn("secret2"));
        assertFalse(canLogIn("secret1"));
    }

    @Test
    public void boundEmailIsOnTheProfile() throws Exception {
        registerUser("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, ACCOUNT);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_confirm_text);
        assertScreen(MainActivity.class, next());

        SetEmailActivity setEmail = start(SetEmailActivity.class);
        type(setEmail, R.id.email_address, "ann@example.com");
        click(setEmail, R.id.set_email_next_button);
        settle();
        assertEquals("ann@example.com", service(setEmail).getUserProfileCurrent().getEmail());
    }
}
