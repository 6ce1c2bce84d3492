/*
 * Drives the enterprise and news screens end to end under Robolectric. Each test starts a
 * CloudServer, points the app at it and binds NemoAppService. It then creates users, enterprises
 * and applications through ApiManager calls that Recorder.call waits on, and opens screens through
 * AppLauncher. Because the work finishes on other threads, assertions poll with waitUntil, which
 * also drains the main looper. The current user is whatever ApiManager's security key,
 * NetManager's user id and the stored login say, so tests switch users with signIn and use.
 * Singleton databases and preferences are reset before and after every test.
 */
package com.valvirex.android.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import app.remote.IServiceAIDL;

import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.HashUtils;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.business.BusinessModuleProcessor;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.BusinessConst;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.helper.MasterDBHelper;
import com.valvirex.android.db.helper.NewsDBHelper;
import com.valvirex.android.enterprise2.EnterpriseManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.preferences.EnterpriseStatusPreferences;
import com.valvirex.android.preferences.UserPreferences;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rx.Recorder;
import com.valvirex.android.service.NemoAppService;
import com.valvirex.shared.DeviceType;
import com.valvirex.util.JsonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/**
 * The enterprise and news screens, opened with the intents the app sends them, through the bound
 * NemoAppService, the managers and the REST clients, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseScreensTest {

    /**
     * The phone account used by the password flows, registered with password secret1.
     */
    private static final String ACCOUNT = "+86-13800000091";

    private final Application app = RuntimeEnvironment.getApplication();

    private final DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // Resetting runs before the server starts, so no database or preference object from an
        // earlier test's application is reused.
        forgetSingletons();
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
    }

    @After
    public void tearDown() throws Exception {
        // ApiManager is not among the reset classes, so its security key is cleared here by hand.
        server.stop();
        ApiManager.getInstance().setSecurityKey(null);
        // Resetting again on the way out means a following test class also starts without this
        // test's objects.
        forgetSingletons();
    }

    /**
     * Robolectric keeps static fields from one test to the next, but gives each test a new
     * application with its own files: the databases and preferences the app holds as singletons
     * are dropped so that each test starts, and leaves, the app afresh.
     */
    private static void forgetSingletons() throws IllegalAccessException {
        // Only these classes are reset; fields of other classes keep their values between tests.
        Class<?>[] singletons = {DBManager.class, MasterDBHelper.class, NewsDBHelper.class, AppPreferences2.class,
                EnterprisePreferences.class, EnterprisePreferences2.class, EnterpriseStatusPreferences.class,
                UserPreferences.class};
        for (Class<?> singleton : singletons) {
            // getDeclaredFields covers only fields declared in the class itself, not inherited
            // ones.
            for (Field field : singleton.getDeclaredFields()) {
                // Needed because the fields are private.
                field.setAccessible(true);
                // AtomicInteger fields are set to 0 in place rather than replaced, so this works
                // even when the field is final.
                if (field.getType() == AtomicInteger.class) {
                    ((AtomicInteger) field.get(null)).set(0);
                } else if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    // Other static fields that are non-final references, such as a held instance,
                    // become null. Final fields, primitives and Strings are left as they are.
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Logs in through the WeChat flow on the server and stores the response. It returns the
     * response so the test can switch back to this user later with use.
     */
    private LoginResponse signIn(String phone, String wechat) throws InterruptedException {
        LoginResponse login = AppLauncher.logInByWeChat(server, phone, wechat);
        databaseAccessor.saveLoginResponse(login);
        return login;
    }

    /**
     * Points all three places the test reads the current user from at login: the key sent with
     * REST calls, NetManager's user id and the stored login.
     */
    private void use(LoginResponse login) {
        ApiManager.getInstance().setSecurityKey(login.getSecurityKey());
        NetManager.setUserId(login.getUserProfile().getId());
        databaseAccessor.saveLoginResponse(login);
    }

    /**
     * The enterprise is created for whichever user's security key is set at the time. The reply's
     * value is a map, and its "id" entry is returned.
     */
    private static String createEnterprise(String name) throws InterruptedException {
        EnterpriseParams params = new EnterpriseParams();
        params.setName(name);
        return (String) ((Map<?, ?>) Recorder.call(
                ApiManager.getInstance().createEnterprise(HashUtils.toRequestBody(params))).value).get("id");
    }

    /** The contact download of the signed-in user, as the contacts job stores it. */
    private int loadContacts(String enterpriseId) throws InterruptedException {
        // This processor ignores messages; only the returned status matters to the callers.
        BusinessModuleProcessor processor = new BusinessModuleProcessor() {
            @Override
            public void sendMessage(int what, Object obj) {
            }
        };
        // Runs the same download the contacts job runs, for the enterprise and NetManager's
        // current user, and returns SaveContactFunction's status. 819 expects 0.
        return (Integer) Recorder.call(ApiManager.getInstance().getContactClient()
                .getContactsWithFile(0, enterpriseId, null)
                .map(new SaveContactFunction(processor, databaseAccessor, NetManager.getUserId()))).value;
    }

    /**
     * Polls for up to about 10 seconds, in 500 rounds of 20 ms. Each round first runs the tasks
     * posted to the main looper, so results that other threads hand to the UI are applied before
     * the check. It then sleeps to give those threads time. It fails with an AssertionError when
     * time runs out.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        return screen.cast(AppLauncher.start(intent));
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates its rows only during layout. Without measuring and laying it out
        // at 1080 by 1920, findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static boolean toasted(int text) {
        // True only when the latest toast's text equals the given string resource.
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean dialogShown(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment found by tag but not yet created has no view, so it is not counted as shown.
        return dialog != null && dialog.getView() != null;
    }

    private void awaitService(CreateEnterpriseActivity activity) throws InterruptedException {
        EditText input = activity.findViewById(R.id.et_enterprise_name);
        // The test treats the name field's hint changing to string_use_release_name as the sign
        // that the screen is ready to create.
        waitUntil(() -> app.getString(R.string.string_use_release_name).equals(String.valueOf(input.getHint())));
    }

    @Test
    public void newsListedNewestFirstAnsweredAndCleared() throws Exception {
        // The admin creates the enterprise and two users apply to it. The first applicant then
        // creates an enterprise of its own, which makes the later reject fail. use switches back
        // to the admin before the screen opens.
        LoginResponse admin = signIn("13800000021", "wx-admin");
        String enterpriseId = createEnterprise("Acme Works");
        LoginResponse first = signIn("13800000022", "wx-first");
        Recorder.call(ApiManager.getInstance().applyJoinEnterprise(enterpriseId));
        signIn("13800000023", "wx-second");
        Recorder.call(ApiManager.getInstance().applyJoinEnterprise(enterpriseId));
        use(first);
        createEnterprise("First Ltd");
        use(admin);

        MessageNewsActivity activity = open(MessageNewsActivity.class, new Intent(app, MessageNewsActivity.class));
        RecyclerView list = activity.findViewById(R.id.message_recycle);
        // Two applications give two rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // newest first; the older request came within a minute, so it is merged and shows no time
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.message_news_time).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.message_news_time).getVisibility());

        // Row 0 is the newest application, from the second applicant. Accepting it changes its
        // status text.
        row(list, 0).findViewById(R.id.message_news_accept).performClick();
        waitUntil(() -> app.getString(R.string.message_news_accepted).equals(
                ((TextView) row(list, 0).findViewById(R.id.message_news_status)).getText().toString()));

        // the first applicant has an enterprise of its own by now: the server refuses with 3064
        row(list, 1).findViewById(R.id.message_news_reject).performClick();
        // The refusal shows string_operate_fail_enteprise_tip, yet 481 shows the row is still
        // marked handled.
        waitUntil(() -> toasted(R.string.string_operate_fail_enteprise_tip));
        assertEquals(app.getString(R.string.message_news_handled),
                ((TextView) row(list, 1).findViewById(R.id.message_news_status)).getText().toString());

        // with the server gone, the screen opened again still lists what is stored
        server.stop();
        MessageNewsActivity again = open(MessageNewsActivity.class, new Intent(app, MessageNewsActivity.class));
        RecyclerView stored = again.findViewById(R.id.message_recycle);
        waitUntil(() -> stored.getAdapter() != null && stored.getAdapter().getItemCount() == 2);

        // The toolbar's right title clears the news. It shows the empty tip and view and deletes
        // every stored message.
        again.findViewById(R.id.toolbar_right_title).performClick();
        assertTrue(toasted(R.string.news_empty_tip));
        assertEquals(View.VISIBLE, again.findViewById(R.id.empty_message_view).getVisibility());
        assertEquals(0, databaseAccessor.getNewsDBHelper().selectAllNewsMessage().size());
    }

    @Test
    public void newsAnsweredWhileTheListWasAwayShowOnReturn() throws Exception {
        LoginResponse admin = signIn("13800000028", "wx-chair");
        String enterpriseId = createEnterprise("Acme Works");
        signIn("13800000029", "wx-asker");
        Recorder.call(ApiManager.getInstance().applyJoinEnterprise(enterpriseId));
        use(admin);
        // The lifecycle is stepped by hand so the test can stop the screen before the service's
        // answer arrives.
        ActivityController<MessageNewsActivity> screen = Robolectric.buildActivity(MessageNewsActivity.class,
                new Intent(app, MessageNewsActivity.class)).create().start().postCreate(null).resume();
        MessageNewsActivity activity = screen.get();
        // the service connects and the list asks for the news; the user leaves before the answer
        for (int i = 0; i < 100 && activity.getAIDLService() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The queue is taken before the screen stops, so the 5036 message can be awaited while the
        // screen is away.
        BlockingQueue<Message> answers = AppLauncher.messagesOf(activity.getAIDLService());
        screen.pause().stop();
        AppLauncher.next(answers, 5036);
        screen.restart().resume();
        // On return the wait dialog is still shown. 516 then sees it close once the list holds the
        // one application.
        assertTrue(dialogShown(activity, "MessageNews"));
        RecyclerView list = activity.findViewById(R.id.message_recycle);
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && !dialogShown(activity, "MessageNews"));
    }

    @Test
    public void clearedNewsStayClearedAndLaterNewsCome() throws Exception {
        LoginResponse admin = signIn("13800000024", "wx-chief");
        String enterpriseId = createEnterprise("Acme Works");
        for (String phone : new String[] {"13800000025", "13800000026"}) {
            signIn(phone, "wx-" + phone);
            Recorder.call(ApiManager.getInstance().applyJoinEnterprise(enterpriseId));
        }
        use(admin);
        MessageNewsActivity activity = open(MessageNewsActivity.class, new Intent(app, MessageNewsActivity.class));
        RecyclerView list = activity.findViewById(R.id.message_recycle);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Clears the two applications that are already listed.
        activity.findViewById(R.id.toolbar_right_title).performClick();

        signIn("13800000027", "wx-third");
        Recorder.call(ApiManager.getInstance().applyJoinEnterprise(enterpriseId));
        use(admin);
        MessageNewsActivity again = open(MessageNewsActivity.class, new Intent(app, MessageNewsActivity.class));
        RecyclerView later = again.findViewById(R.id.message_recycle);
        // Waiting for any row and then asserting exactly 1 shows that only the third application
        // came back, not the two that were cleared.
        waitUntil(() -> later.getAdapter() != null && later.getAdapter().getItemCount() > 0);
        assertEquals(1, later.getAdapter().getItemCount());
    }

    @Test
    public void aTakenNameIsSuggestedAndAppliedTo() throws Exception {
        signIn("13800000031", "wx-owner");
        createEnterprise("Acme Works");
        signIn("13800000032", "wx-user");
        // Starting the count at 49 makes this test's match request the fiftieth.
        EnterpriseManager.getInstance().matchCount = 49;

        CreateEnterpriseActivity activity = open(CreateEnterpriseActivity.class,
                new Intent(app, CreateEnterpriseActivity.class));
        awaitService(activity);
        EditText input = activity.findViewById(R.id.et_enterprise_name);
        input.setText("Acme W");
        // Advances the looper's clock by 500 ms after typing, before the suggestions popup is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView suggestions = popup.getContentView().findViewById(R.id.recy_enterprise);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        // the fiftieth answer locks matching
        assertTrue(EnterprisePreferences2.getInstance().isMatchLimited(NetManager.getUserId()));

        // Picking the suggestion fills in the full taken name.
        row(suggestions, 0).performClick();
        assertEquals("Acme Works", input.getText().toString());
        // Creating with a taken name shows the "Exist" dialog, and its primary button sends an
        // application instead. The screen then finishes with the apply-success toast.
        activity.findViewById(R.id.bt_create_enterprise).performClick();
        waitUntil(() -> dialogShown(activity, "Exist"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exist")).getView()
                .findViewById(R.id.double_button_dialog_primary).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(toasted(R.string.user_apply_success_tip));
    }

    @Test
    public void aNewNameCreatesTheEnterpriseWhichIsRemembered() throws Exception {
        LoginResponse user = signIn("13800000041", "wx-creator");
        CreateEnterpriseActivity activity = open(CreateEnterpriseActivity.class,
                new Intent(app, CreateEnterpriseActivity.class));
        awaitService(activity);
        ((EditText) activity.findViewById(R.id.et_enterprise_name)).setText("  Bolt Labs ");
        activity.findViewById(R.id.bt_create_enterprise).performClick();
        waitUntil(() -> activity.findViewById(R.id.liner_enterprise_success).getVisibility() == View.VISIBLE);
        assertTrue(toasted(R.string.enterprise_create_success_tip));
        long userId = user.getUserProfile().getId();
        assertFalse(EnterprisePreferences2.getInstance().getEnterpriseId(userId).isEmpty());
        assertTrue(EnterprisePreferences2.getInstance().isEnterpriseCreated(userId));
        // Creating the enterprise also leaves one news message for the creator.
        assertEquals(1, databaseAccessor.getNewsDBHelper().selectAllNewsMessage().size());

        // A second create for the same user is refused with user_have_enterprise_tip.
        activity.findViewById(R.id.bt_create_enterprise).performClick();
        waitUntil(() -> toasted(R.string.user_have_enterprise_tip));

        activity.findViewById(R.id.bt_share_join_enterprise).performClick();
        assertTrue(activity.isFinishing());
        // Robolectric still handles clicks after finish, so the invite button can be checked on
        // the same screen.
        activity.findViewById(R.id.bt_invitate_meeting).performClick();
        assertEquals(InvitationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheTicketsDialogCreatingGoesOnToTheVoucherPage() throws Exception {
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        AppLauncher.logIn(ACCOUNT, "secret1");
        // the tickets dialog sends an enterprise-less user here; it shows only for a voucher, which
        // the server never grants
        CreateEnterpriseActivity activity = open(CreateEnterpriseActivity.class,
                new Intent(app, CreateEnterpriseActivity.class).putExtra("flag_intent_from", "flag_intent_tickets"));
        awaitService(activity);
        ((EditText) activity.findViewById(R.id.et_enterprise_name)).setText("Tick Tock");
        activity.findViewById(R.id.bt_create_enterprise).performClick();
        Intent next = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("webpageactivity.key.url");
        // The page is on the test server's port and carries the security key as its first query
        // parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/page/voucher?securityKey="));
        assertTrue(url, url.endsWith("&walletLevel=0&present=false"));
    }

    /** ACCOUNT registered with the password secret1, the creator of the enterprise Acme Works. */
    private void registerWithEnterprise() throws InterruptedException {
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        // Logs in over REST without the UI only to obtain a security key. The reply is converted
        // to LoginResponse through a JSON round trip, and its key lets createEnterprise act as
        // ACCOUNT.
        ApiManager.getInstance().setSecurityKey(((LoginResponse) JsonUtils.fromJson(JsonUtils.toJson(Recorder.call(
                ApiManager.getInstance().login("rflink", HashUtils.toRequestBody(new LoginParams(ACCOUNT, "secret1",
                        "phone", "model", "15", "sn", 1)))).value), LoginResponse.class)).getSecurityKey());
        createEnterprise("Acme Works");
        // The key is cleared so the UI login that follows starts without it.
        ApiManager.getInstance().setSecurityKey(null);
    }

    @Test
    public void theLoginLoadsTheEnterprisesContactsUntilTheUserIsRemoved() throws Exception {
        registerWithEnterprise();

        MainActivity main = (MainActivity) AppLauncher.logIn(ACCOUNT, "secret1");
        long userId = NetManager.getUserId();
        // The first download after login holds one contact, the creator.
        waitUntil(() -> contacts().size() == 1);
        assertEquals("Ann", contacts().get(0).getName());
        assertEquals(DeviceType.SOFT.getValue(), contacts().get(0).getClientType());
        assertEquals("Acme Works", EnterprisePreferences2.getInstance().getEnterpriseName(userId));
        assertEquals("Ann", EnterprisePreferences2.getInstance().getCreatorName(userId));
        assertTrue(EnterprisePreferences2.getInstance().isAdmin(userId));

        // the profile tab's enterprise row, then the merge link with the server's address
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_self_enterprise).performClick();
        MyEnterpriseActivity mine = (MyEnterpriseActivity) AppLauncher.start(AppLauncher.awaitNextStartedActivity(10000));
        waitUntil(() -> "Acme Works".equals(((TextView) mine.findViewById(R.id.tv_enterprise_name)).getText().toString()));
        mine.findViewById(R.id.tv_merge_enterprise).performClick();
        String merge = AppLauncher.awaitNextStartedActivity(10000).getStringExtra("webpageactivity.key.url");
        assertTrue(merge, merge.startsWith("http://127.0.0.1:" + server.getPort() + "/page/enterprise/merge?securityKey="));

        // taken out of the enterprise: the next login's download (status 1011) clears it all
        server.removeFromEnterprise(ACCOUNT);
        // Logging out through the service removes the stored login, which 651 waits for before
        // logging in again.
        main.getAIDLService().logout();
        waitUntil(() -> databaseAccessor.getLoginResponse() == null);
        AppLauncher.logIn(ACCOUNT, "secret1");
        waitUntil(() -> contacts().isEmpty() && "".equals(EnterprisePreferences2.getInstance().getEnterpriseId(userId)));
        waitUntil(() -> !EnterprisePreferences2.getInstance().isUserInEnterprise(userId));
        // The stored login is also updated to say the user is outside the enterprise.
        assertFalse(databaseAccessor.getLoginResponse().getUserInEnterprise());
    }

    @Test
    public void aStartWithTheStoredLoginReloadsWhatTheServerChanged() throws Exception {
        registerWithEnterprise();
        AppLauncher.logIn(ACCOUNT, "secret1");
        long userId = NetManager.getUserId();
        waitUntil(() -> contacts().size() == 1);

        // taken out of the enterprise while the app is closed; the app (and its service) start again
        server.removeFromEnterprise(ACCOUNT);
        // Binding again and starting from the launcher intent stands in for the app starting again
        // with its stored login.
        AppLauncher.bindNemoAppService();
        AppLauncher.start(AppLauncher.launcherIntent());
        Intent next = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitUntil(() -> contacts().isEmpty() && "".equals(EnterprisePreferences2.getInstance().getEnterpriseId(userId)));
        MainActivity main = open(MainActivity.class, next);
        assertFalse(EnterprisePreferences2.getInstance().isUserInEnterprise(userId));
        waitUntil(() -> {
            try {
                // RemoteException is checked, so it is wrapped to let the lambda serve as a
                // BooleanSupplier.
                return main.getAIDLService().getCloudMeetingRoom() != null;
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void anApprovedApplicantsNextStartOpensTheirEnterprise() throws Exception {
        LoginResponse admin = AppLauncher.logInByWeChat(server, "13800000101", "wx-lead");
        String enterpriseId = createEnterprise("Acme Works");
        ApiManager.getInstance().setSecurityKey(null);
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        AppLauncher.logIn(ACCOUNT, "secret1");
        long userId = NetManager.getUserId();
        Recorder.call(ApiManager.getInstance().applyJoinEnterprise(enterpriseId));
        // Only the key and user id switch to the admin. The stored login stays the applicant's,
        // and that is the login the restart at 701 starts from.
        ApiManager.getInstance().setSecurityKey(admin.getSecurityKey());
        NetManager.setUserId(admin.getUserProfile().getId());
        Map<String, Object> approval = new HashMap<>();
        // The admin's first news message is the application, and its msgId is the one approved.
        approval.put("msgId", ((Map<?, ?>) ((List<?>) Recorder.call(ApiManager.getInstance()
                .getNewsMessage(0, "news")).value).get(0)).get("msgId"));
        // Operation "1" approves the application.
        approval.put("operation", "1");
        Recorder.call(ApiManager.getInstance().agreeJoinEnterprise(enterpriseId, HashUtils.toRequestBody(approval)));

        // the applicant's app starts again with its stored login, which says: in no enterprise
        AppLauncher.bindNemoAppService();
        AppLauncher.start(AppLauncher.launcherIntent());
        MainActivity main = open(MainActivity.class, AppLauncher.awaitNextStartedActivity(10000));
        // After approval the download holds two contacts, the admin and the applicant.
        waitUntil(() -> contacts().size() == 2 && EnterprisePreferences2.getInstance().isUserInEnterprise(userId));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_self_enterprise).performClick();
        assertEquals(MyEnterpriseActivity.class.getName(),
                AppLauncher.awaitNextStartedActivity(10000).getComponent().getClassName());
    }

    @Test
    public void aScannedDeviceIsBoundToTheNewEnterpriseOnce() throws Exception {
        // Camera and audio are granted before the scan screen is opened.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppLauncher.register(server, ACCOUNT, "secret1", "Ann");
        MainActivity main = (MainActivity) AppLauncher.logIn(ACCOUNT, "secret1");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_scan));
        Activity scan = AppLauncher.start(AppLauncher.awaitNextStartedActivity(10000));
        ((EditText) scan.findViewById(R.id.scan_qr_code_content)).setText("NC20-0001");
        scan.findViewById(R.id.scan_qr_code_confirm).performClick();
        Intent create = AppLauncher.awaitNextStartedActivity(10000);
        Intent added = bindScannedDevice(create, "Bolt Labs");
        assertEquals(AddNC20EnterpriseActivity.class.getName(), added.getComponent().getClassName());
        assertTrue(added.getBooleanExtra("flag_intent_isShowDialog", false));
        assertFalse(added.getStringExtra("flag_intent_cloudNumber").isEmpty());
        // The limit time is one year from today.
        assertEquals(LocalDate.now().plusYears(1).toString(), added.getStringExtra("flag_intent_limitTime"));

        // another company's admin scans the same device: the server refuses with 4109
        use(signIn("13800000081", "wx-other"));
        // The same intent from the scan is reused, and null means no screen followed within 5000
        // ms.
        assertNull(bindScannedDevice(create, "Other Works"));
        assertTrue(toasted(R.string.nc20_device_exist_enterprise));
    }

    /** Creates the enterprise on the screen the scan opened and binds the device; the next screen. */
    private Intent bindScannedDevice(Intent scanned, String name) throws Exception {
        // Opens the create screen with the intent the scan produced, so the scanned device goes
        // along with the creation.
        CreateEnterpriseActivity activity = open(CreateEnterpriseActivity.class, scanned);
        awaitService(activity);
        ((EditText) activity.findViewById(R.id.et_enterprise_name)).setText(name);
        activity.findViewById(R.id.bt_create_enterprise).performClick();
        waitUntil(() -> dialogShown(activity, "Exist"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exist")).getView()
                .findViewById(R.id.double_button_dialog_primary).performClick();
        return AppLauncher.awaitNextStartedActivity(5000);
    }

    /**
     * Wraps SQLException so waitUntil's lambdas can call this without handling a checked
     * exception.
     */
    private static List<DepartmentsMumber> contacts() {
        try {
            return DBManager.getUserDBHelper().getDao(DepartmentsMumber.class).queryForAll();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void applyingToTheGivenEnterpriseReachesItsAdmin() throws Exception {
        LoginResponse admin = signIn("13800000061", "wx-head");
        String enterpriseId = createEnterprise("Acme Works");
        signIn("13800000062", "wx-joiner");
        ApplyToJoinEnterpriseActivity activity = open(ApplyToJoinEnterpriseActivity.class,
                new Intent(app, ApplyToJoinEnterpriseActivity.class).putExtra(BusinessConst.KEY_ENTERPRISEID, enterpriseId));
        // The apply button needs the service, so the test waits for it to connect.
        waitUntil(() -> activity.getAIDLService() != null);
        activity.findViewById(R.id.bt_apply_join).performClick();
        // the answer (5050) closes the wait
        waitUntil(() -> ShadowLog.getLogsForTag("ApplyToJoinEnterpriseActivity").stream()
                .anyMatch(log -> log.msg.equals("dismiss wait dialog")));

        use(admin);
        // The admin now has exactly one news message, the application.
        assertEquals(1, ((List<?>) Recorder.call(ApiManager.getInstance().getNewsMessage(0, "news")).value).size());
    }

    @Test
    public void anApplicationAnsweredWhileTheScreenWasAwayEndsTheWaitOnReturn() throws Exception {
        signIn("13800000063", "wx-chief2");
        String enterpriseId = createEnterprise("Acme Works");
        signIn("13800000064", "wx-joiner2");
        // setup() runs the whole lifecycle up to resume in one call.
        ActivityController<ApplyToJoinEnterpriseActivity> screen = Robolectric.buildActivity(ApplyToJoinEnterpriseActivity.class,
                new Intent(app, ApplyToJoinEnterpriseActivity.class).putExtra(BusinessConst.KEY_ENTERPRISEID, enterpriseId)).setup();
        ApplyToJoinEnterpriseActivity activity = screen.get();
        waitUntil(() -> activity.getAIDLService() != null);
        // The queue is taken before the click, so the answer can be awaited after the screen has
        // stopped.
        BlockingQueue<Message> answers = AppLauncher.messagesOf(activity.getAIDLService());
        activity.findViewById(R.id.bt_apply_join).performClick();
        // the user leaves before the answer (5050)
        screen.pause().stop();
        AppLauncher.next(answers, 5050);
        screen.restart().resume();
        // On return the wait dialog is shown first, and 787 waits for the answer to close it.
        assertTrue(dialogShown(activity, "ApplyToJoinEnterpriseActivity"));
        waitUntil(() -> !dialogShown(activity, "ApplyToJoinEnterpriseActivity"));
    }

    @Test
    public void anApplicationTheServiceCannotTakeEndsTheWait() throws Exception {
        // the service's process has died: each call to it fails
        IServiceAIDL dead = (IServiceAIDL) Proxy.newProxyInstance(IServiceAIDL.class.getClassLoader(),
                new Class<?>[] {IServiceAIDL.class}, (proxy, method, args) -> {
                    throw new DeadObjectException();
                });
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning the proxy from queryLocalInterface means an AIDL asInterface call on
                // this binder hands back the failing proxy.
                return dead;
            }
        };
        ComponentName name = new ComponentName(app, NemoAppService.class);
        // The binder is registered both for the service's component and for the intent built from
        // its action, so either way of binding gets it.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IntentActions.Service.getNemoService(app)), name, binder);
        ApplyToJoinEnterpriseActivity activity = open(ApplyToJoinEnterpriseActivity.class,
                new Intent(app, ApplyToJoinEnterpriseActivity.class).putExtra(BusinessConst.KEY_ENTERPRISEID, "7"));
        waitUntil(() -> activity.getAIDLService() != null);
        activity.findViewById(R.id.bt_apply_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed call the wait dialog is no longer shown.
        assertFalse(dialogShown(activity, "ApplyToJoinEnterpriseActivity"));
    }

    @Test
    public void myEnterpriseShowsTheAdminsRowsAndKeepsTheApprovalSwitchOnTheServer() throws Exception {
        signIn("13800000071", "wx-boss");
        String enterpriseId = createEnterprise("Acme Works");
        // Loading the contacts stores the enterprise settings the screen reads, including admin
        // status, and 0 is the success status.
        assertEquals(0, loadContacts(enterpriseId));

        MyEnterpriseActivity activity = open(MyEnterpriseActivity.class, new Intent(app, MyEnterpriseActivity.class));
        waitUntil(() -> "Acme Works".equals(((TextView) activity.findViewById(R.id.tv_enterprise_name)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_admin_check).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_cloud).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_merge_enterprise).getVisibility());
        Switch approval = activity.findViewById(R.id.check_switch);
        assertTrue(approval.isChecked());

        approval.performClick();
        assertFalse(approval.isChecked());
        // stored, the service downloads the contacts again, whose headers carry the new setting
        waitUntil(() -> !EnterprisePreferences2.getInstance().isAdminCheckEnabled(NetManager.getUserId()));
        MyEnterpriseActivity again = open(MyEnterpriseActivity.class, new Intent(app, MyEnterpriseActivity.class));
        waitUntil(() -> "Acme Works".equals(((TextView) again.findViewById(R.id.tv_enterprise_name)).getText().toString()));
        assertFalse(((Switch) again.findViewById(R.id.check_switch)).isChecked());
    }

    @Test
    public void theMergeEntryTappedBeforeTheServiceAnswersWaitsForIt() throws Exception {
        signIn("13800000072", "wx-early");
        // Gives the merge entry a URL to open.
        AppPreferences2.getInstance().setUrlBean(JsonUtils.fromJson("{\"appCombinationUrl\":\"http://127.0.0.1/merge\"}", UrlBean.class));
        MyEnterpriseActivity activity = Robolectric.buildActivity(MyEnterpriseActivity.class,
                new Intent(app, MyEnterpriseActivity.class)).create().start().postCreate(null).resume().get();
        // tapped before the service has given the login
        activity.findViewById(R.id.tv_merge_enterprise).performClick();
        // The first tap, made before the service answers, starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitUntil(() -> activity.getAIDLService() != null);
        activity.findViewById(R.id.tv_merge_enterprise).performClick();
        assertEquals(WebPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void matchingStaysLockedForTwelveHours() {
        long hour = 60 * 60 * 1000L;
        // A millisecond short of twelve hours counts as 11, so partial hours are dropped.
        assertEquals(11, EnterpriseManager.getInstance().getHoursBetween(0, 12 * hour - 1));
        assertEquals(26, EnterpriseManager.getInstance().getHoursBetween(0, 26 * hour));
        // CreateEnterpriseActivity's own hoursBetween gives the same 26 for 26 whole hours.
        assertEquals(26, new CreateEnterpriseActivity().hoursBetween(0, 26 * hour));
    }
}
