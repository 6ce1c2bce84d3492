/*
 * Runs the app inside Robolectric against a local CloudServer and supplies helpers that other
 * tests reuse. launch points the app at the server and binds NemoAppService. It then starts each
 * pending screen, idles the main looper and records the screen, until no screen is started or
 * STEPS is reached. The other helpers drive the app from outside: service messages through a
 * registered Messenger, accounts through the REST clients, login through the real screens, share
 * dialogs and the web page bridge. They all wait by idling the main looper and sleeping in short
 * steps, so background threads can post back.
 */
package com.valvirex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.google.gson.JsonObject;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.util.MediaTypes;
import com.jalrovik.net.util.ServerConfig;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.rx.Recorder;
import com.valvirex.android.service.NemoAppService;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;
import com.valvirex.util.JsonUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import server.CloudServer;

/**
 * The start example, run by {@code mvn -q test -Dtest=AppLauncher}: starts the server
 * replacement, points the app's server setting at it, binds NemoAppService for the screens (what
 * Android would do), starts the manifest's launcher activity and follows the screens it starts for
 * a few steps, printing each screen's class and visible texts and saving it as PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * At most this many screens are started and recorded by launch, the launcher screen included.
     */
    private static final int STEPS = 4;

    /**
     * Each wait for a next screen gives up after 10 s and returns null, which ends launch's loop.
     */
    private static final long WAIT_MILLIS = 10000;

    @Test
    public void launch() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            pointAt(server);
            bindNemoAppService();
            Intent next = launcherIntent();
            for (int step = 0; next != null && step < STEPS; step++) {
                Activity activity = start(next);
                awaitIdle();
                show(activity, step);
                next = awaitNextStartedActivity(WAIT_MILLIS);
            }
        } finally {
            // The server is stopped even when a screen fails to start or record.
            server.stop();
        }
    }

    /**
     * What the app asked WeChat to send, through ShadowWXAPIFactory.
     */
    public static final List<BaseReq> WECHAT_REQUESTS = new ArrayList<>();

    /**
     * WeChat's real SDK, its factory shadowed (with instrumentedPackages
     * "com.tencent.mm.opensdk.openapi") to hand out an API that has WeChat installed and keeps the
     * requests in WECHAT_REQUESTS.
     */
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {

        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            // Every call builds a new API object. They all append to the one static list, so
            // requests from every screen collect together, and nothing here clears the list.
            return new IWXAPI() {
                @Override public boolean registerApp(String appId) { return true; }
                @Override public boolean registerApp(String appId, long flags) { return true; }
                @Override public void unregisterApp() { }
                // handleIntent returns false, so no incoming intent is handled as a WeChat
                // callback.
                @Override public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
                @Override public boolean isWXAppInstalled() { return true; }
                // The supported API level reported is the SDK's own Build.SDK_INT, so the
                // installed app appears as new as the SDK.
                @Override public int getWXAppSupportAPI() { return Build.SDK_INT; }
                @Override public boolean openWXApp() { return true; }
                // sendReq returns the result of add, which is true for an ArrayList.
                @Override public boolean sendReq(BaseReq req) { return WECHAT_REQUESTS.add(req); }
                @Override public boolean sendResp(BaseResp resp) { return true; }
                @Override public void detach() { }
                @Override public void setLogImpl(ILog log) { }
            };
        }
    }

    /**
     * The app's own server setting, pointed at the server replacement.
     */
    public static void pointAt(CloudServer server) {
        // Host and port go in as one mix value, and reset drops clients built for an earlier
        // address.
        ServerConfig.setMixServer("127.0.0.1:" + server.getPort());
        NetManager.reset();
    }

    /**
     * Lets bindService hand the screens the binder of a running NemoAppService, and returns it.
     */
    public static NemoAppService bindNemoAppService() {
        Application application = RuntimeEnvironment.getApplication();
        // setupService creates the service. Its onBind binder is registered with the shadow both
        // by component name and by the action intent from IntentActions, so either form of
        // bindService reaches it.
        NemoAppService service = Robolectric.setupService(NemoAppService.class);
        IBinder binder = service.onBind(new Intent(application, NemoAppService.class));
        ComponentName name = new ComponentName(application, NemoAppService.class);
        ShadowApplication shadowApplication = shadowOf(application);
        shadowApplication.setComponentNameAndServiceForBindService(name, binder);
        shadowApplication.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IntentActions.Service.getNemoService(application)), name, binder);
        return service;
    }

    /**
     * Registers a Messenger with the service, as a screen does, and returns the queue of the
     * messages the service sends it.
     */
    public static BlockingQueue<Message> messagesOf(IServiceAIDL service) throws RemoteException {
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
        // The Handler runs on the main looper, so messages only reach the queue while a caller
        // idles that looper, as next does.
        service.registerMessenger(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        }));
        return messages;
    }

    /**
     * Runs the main looper until a message {@code what} arrives in the queue, dropping the others.
     */
    public static Message next(BlockingQueue<Message> messages, int what) throws InterruptedException {
        // There are up to 500 rounds, and each empty poll sleeps 20 ms, so the wait lasts at least
        // about 10 s. A message with another what is dropped, and the next round follows at once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Message message = messages.poll();
            if (message != null && message.what == what) {
                return message;
            }
            if (message == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no message " + what);
    }

    /**
     * Logs in through the service as a new WeChat user (the code WeChat gave), who binds the phone
     * with the SMS code the server sent it.
     */
    public static LoginResponse logInByWeChat(IServiceAIDL service, BlockingQueue<Message> messages,
            CloudServer server, String code, String phone) throws RemoteException, InterruptedException {
        service.loginWechat(new WechatLoginParams(code, "sn", "hw", 2, null, "15", "model", "phone",
                null, "1.0", "rflink", "com.valvirex.android", null));
        // The first reply carries the WeChat user who is not yet bound to a phone; its uuid names
        // that user in the bind call.
        WechatUserInfoResponse unbound = (WechatUserInfoResponse) next(messages, 4080).obj;
        service.requestSmsCode(phone, "sn", "smsWeChatLogin");
        // The reply to the SMS request is not needed itself, but waiting for it makes sure the
        // server has issued the code read below.
        next(messages, 4081);
        service.wechatBindPhone(new WechatBindPhoneParams(unbound.getUuid(), phone,
                server.getVerificationCode(phone), null, "Ann", "sn", "hw", 2, null, "model", "15", "phone",
                null, "1.0", "rflink", "com.valvirex.android"));
        // After the bind, the service answers with the same what as the first reply, now carrying
        // the login.
        return (LoginResponse) next(messages, 4080).obj;
    }

    /**
     * A WeChat user bound to a phone through the REST clients alone: registered and logged in, its
     * key in use.
     */
    public static LoginResponse logInByWeChat(CloudServer server, String phone, String wechat)
            throws InterruptedException {
        // The key is cleared first, so the register and bind requests go out without an earlier
        // user's key.
        ApiManager.getInstance().setSecurityKey(null);
        // The register call makes the server issue a verification code for the phone, which the
        // bind then presents.
        Recorder.call(ApiManager.getInstance().getAccountService().register(phone, false, null));
        WechatBindPhoneParams bind = new WechatBindPhoneParams(wechat, phone, server.getVerificationCode(phone),
                "", "Ann", "sn", "hw", 2, "", "model", "15", "phone", "", "1", "", "app");
        Object answer = Recorder.call(ApiManager.getInstance().wechatBindPhone(HashUtils.toRequestBody(bind))).value;
        // The bind answer wraps the login in data; it is turned back into JSON and read as a
        // LoginResponse, whose key and user id are then installed.
        LoginResponse login = JsonUtils.fromJson(JsonUtils.toJson(((Map<?, ?>) answer).get("data")), LoginResponse.class);
        ApiManager.getInstance().setSecurityKey(login.getSecurityKey());
        NetManager.setUserId(login.getUserProfile().getId());
        return login;
    }

    /**
     * A user registered with a password through the app's own clients: the SMS code the server
     * sent, then the registration.
     */
    public static void register(CloudServer server, String account, String password, String name) {
        // blockingFirst waits for the call's first result, so the code exists on the server before
        // it is read.
        ApiManager.getInstance().getAccountService().register(account, false, null).blockingFirst();
        RegisterParams params = new RegisterParams(account, password, server.getVerificationCode(account), name,
                account, null);
        ApiManager.getInstance().register(RequestBody.create(MediaTypes.json(), params.toRegisterParamsJson()))
                .blockingFirst();
    }

    /**
     * Logs in from the app's start: the launcher screen leads to the login choice, whose login
     * button opens the login screen, where the account and password are typed. Returns the main
     * screen that the login opens.
     */
    public static Activity logIn(String account, String password) throws Exception {
        return start(logInIntent(account, password));
    }

    /**
     * Logs in from the app's start as logIn does, and returns the intent of the main screen that
     * the login opens, not yet started.
     */
    public static Intent logInIntent(String account, String password) throws Exception {
        // a later launch: the first one shows the launch guide
        RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).edit()
                .putInt("count", 1).commit();
        // commit writes synchronously, so the launcher reads the stored count when it starts. The
        // launcher itself is started but not kept; only the screen it starts next is used.
        start(launcherIntent());
        Activity choice = start(awaitNextStartedActivity(WAIT_MILLIS));
        choice.findViewById(R.id.btn_gologin).performClick();
        Activity login = start(awaitNextStartedActivity(WAIT_MILLIS));
        ((TextView) login.findViewById(R.id.login_account)).setText(account);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        // Typing and the click run at once on the test thread; the login's network answer arrives
        // while awaitNextStartedActivity idles the looper.
        login.findViewById(R.id.login_confirm_text).performClick();
        return awaitNextStartedActivity(WAIT_MILLIS);
    }

    /**
     * Registers the account, logs it in from the app's start and opens the settings screen from
     * the main screen's profile tab.
     */
    public static Activity openSettings(CloudServer server, String account) throws Exception {
        register(server, account, "secret1", "Ann");
        Activity main = logIn(account, "secret1");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // Page 3 is the profile tab; the idle lets its views be built before the settings entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_self_settings).performClick();
        return start(awaitNextStartedActivity(WAIT_MILLIS));
    }

    /**
     * Waits for the share dialog a page's share link opens (once its thumbnail is in), and picks
     * a target in it.
     */
    public static void chooseShareTarget(FragmentActivity page, int target) throws InterruptedException {
        ShareWebViewSelectDialog dialog = null;
        // The dialog is looked up by its tag until it has been added. Each round of awaitIdle
        // takes about 200 ms, so the 250 rounds allow about 50 s.
        for (int i = 0; i < 250 && (dialog == null || !dialog.isAdded()); i++) {
            awaitIdle();
            dialog = (ShareWebViewSelectDialog) page.getSupportFragmentManager()
                    .findFragmentByTag(ShareWebViewSelectDialog.FLAG);
        }
        // target is a view id inside the dialog's own window, not inside the page.
        dialog.getDialog().findViewById(target).performClick();
        awaitIdle();
    }

    /**
     * The types of the shares of this link that the server has been told of, once there are as
     * many as expected or the time is up.
     */
    public static List<String> awaitReportedShares(CloudServer server, String link, int expected)
            throws InterruptedException {
        List<String> reported = new ArrayList<>();
        // The list is rebuilt from all server events each round, so it shows the current total; it
        // can come back shorter than expected when time runs out.
        for (int i = 0; i < 250 && reported.size() < expected; i++) {
            awaitIdle();
            reported.clear();
            for (JsonObject event : server.getEvents()) {
                // Only events whose url equals the link count, and each adds its type.
                if (event.has("url") && link.equals(event.get("url").getAsString())) {
                    reported.add(event.get("type").getAsString());
                }
            }
        }
        return reported;
    }

    /** Calls a method of the page's window.jalrovik as the page would. */
    public static Object callBridge(WebView webView, String name, Object... args) throws Exception {
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, and
        // the bridge object is fetched by its registered name.
        Object bridge = shadowOf(webView).getJavascriptInterface("jalrovik");
        for (Method method : bridge.getClass().getMethods()) {
            // Methods are matched only by name and argument count, so the first public overload
            // with that count is the one called.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // setAccessible lets the call go through even when the bridge's own class is not
                // public.
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                // settle runs before the result is returned, so any work the bridge handed on has
                // had time to post back.
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Lets work the bridge hands to a background thread come back to the main thread. */
    public static void settle() throws InterruptedException {
        // Five rounds of a 40 ms sleep and an idle give background work about 200 ms to reach the
        // main looper.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The intent of the manifest's MAIN/LAUNCHER activity.
     */
    public static Intent launcherIntent() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // resolveActivity finds the launcher entry in the app's manifest; the intent then names
        // that class, so start can load it.
        ResolveInfo launcher = application.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The class named by the intent's component is loaded and must be an Activity; setup takes
        // it through create, start and resume and makes it visible.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Runs the main looper while the service, the server and the screens' background tasks
     * answer, until a screen starts another of the app's screens or the time is up. What is asked
     * of Android itself (permissions, settings) is printed.
     */
    public static Intent awaitNextStartedActivity(long millis) throws InterruptedException {
        ShadowApplication shadowApplication = shadowOf(RuntimeEnvironment.getApplication());
        // The deadline is wall-clock time, so the wait ends after millis however long each idle
        // takes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowApplication.getNextStartedActivity();
            // A started intent without a component only asks for an action; it is printed and
            // skipped, and the wait goes on.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (next != null) {
                System.out.println("    asks Android: " + next.getAction());
            }
            // Sleeping between polls gives background threads time to post their results.
            Thread.sleep(20);
        }
        return null;
    }

    private static void awaitIdle() throws InterruptedException {
        // Ten rounds of an idle and a 20 ms sleep, about 200 ms in all, let posted work and the
        // work it posts in turn run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, int step) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + step + ": " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("    " + text);
        }
        // A screen that has not been laid out has no size; it is then measured and laid out at
        // 1080 × 1920 so the bitmap gets one.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view renders the whole window; GraphicsMode NATIVE gives real drawing
        // for the PNG.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs creates the folder when it is missing; the step number in the file name keeps
        // screens of the same class apart.
        dir.mkdirs();
        File file = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden branches are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so views with nothing set print no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
