/*
 * Base screen for the app's mobile activities. It waits until both the view is created and the
 * remote service is bound, then calls onViewAndServiceReady. Messages from the service arrive
 * through a Messenger and go to onMessage and to built-in handling for kick-out, no-network,
 * authentication-error and forced-update pushes. The screen also manages two kinds of progress
 * dialog. A receiver registered in onCreate and unregistered in onDestroy handles upgrade
 * broadcasts: when this screen is on top and is not the call screen, it shows one download or
 * install dialog at a time, tracked in upgradeDialog, and launches the system installer once an
 * install is confirmed.
 */
package com.valvirex.android.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.utils.SafeHandler;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;

import app.remote.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.preferences.UserPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.view.dialog.DialogManager;
import com.valvirex.shared.Msg;
import com.jalrovik.app.module.update.AppUpdateService;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseMobileActivity extends BaseActivity {

    private static final String TAG = "BaseMobileActivity";
  
    
    /**
     * Guards viewReady and serviceReady, so the check in checkReady sees both flags whether
     * onCreate or onServiceConnected runs last.
     */
    private final Object lock = new Object();
    /**
     * Set in onCreate and never reset here; together with serviceReady it decides when
     * onViewAndServiceReady may run.
     */
    private volatile boolean viewReady;
    private volatile boolean serviceReady;
    
    /**
     * Created and registered per instance in onCreate; onDestroy unregisters it through this
     * field, so onCreate must have completed first.
     */
    private UpgradeReceiver upgradeReceiver;
    /**
     * Non-null while an upgrade dialog is shown; the receiver ignores further upgrade broadcasts
     * until a button, the close icon, back or a menu item sets it to null again.
     */
    private DialogFragment upgradeDialog;
    
    
    /**
     * One player shared by all instances of every subclass, created when the class loads;
     * destroyMediaPlayer releases it and nothing in this class creates a replacement.
     */
    protected static MediaPlayer glbMediaPlayer = new MediaPlayer();

    
    public static void destroyMediaPlayer() {
        glbMediaPlayer.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton(true);
        // If the service connected first, marking the view ready here runs onViewAndServiceReady
        // at once; otherwise the hook waits for onServiceConnected.
        synchronized (lock) {
            viewReady = true;
            checkReady();
        }

        Drawable background = getResources().getDrawable(R.color.nemo_bg_color);
        getWindow().setBackgroundDrawable(background);
        // The receiver is registered last in onCreate, after the window background is set.
        this.upgradeReceiver = new UpgradeReceiver();
        this.upgradeReceiver.registerUpgradeActions();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    /**
     * Library progress dialog used by showWaitingDialog, separate from the platform ProgressDialog
     * kept in dialog.
     */
    private com.jalrovik.common.widget.dialog.ProgressDialog waitingDialog;
    public void showWaitingDialog(String content, String tag) {
        //根据tag删除已有的dialog，再显示新对话框
        tag+="_BMA";
        // Only one waiting dialog is kept: the previous one is dismissed if it is still visible,
        // whatever its tag. For example, a call with tag "load" then looks up, removes and shows
        // under "load_BMA".
        if(waitingDialog!=null && !waitingDialog.isHidden()){
            waitingDialog.dismiss();
        }
        if(getSupportFragmentManager().findFragmentByTag(tag) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(tag)).commit();
        }
        waitingDialog = com.jalrovik.common.widget.dialog.ProgressDialog.showDialog(getSupportFragmentManager(), content, tag);

    }
    
    /**
     * Dismisses without clearing the reference, so the next showWaitingDialog still checks the old
     * instance.
     */
    public void dismissWaitingDialog() {
        if(waitingDialog!=null){
            waitingDialog.dismiss();
        }
    }


    @Override
    protected void onServiceConnected(IServiceAIDL service) {
        super.onServiceConnected(service);
        // Mirrors onCreate: whichever of the two flags is set last triggers the ready hook.
        synchronized (lock) {
            serviceReady = true;
            checkReady();
        }
    }

    /**
     * wait for view and service ready
     */
    private void checkReady() {
        // Both callers already hold lock, and Java monitors are re-entrant, so taking it again
        // here does not block; the hook runs on every call that finds both flags true.
        synchronized (lock) {
            if (viewReady && serviceReady) {
                this.onViewAndServiceReady(this.getAIDLService());
            }
        }
    }

    /**
     * Hook for subclasses, given the bound service once both the view and the service are ready;
     * empty by default.
     */
    protected void onViewAndServiceReady(IServiceAIDL service) {
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new Messenger around a new handler, so messages re-sent from onResume
        // also go through a handler bound to this activity.
        return new Messenger(new MessageHandler(this));
    }
    
    /**
     * Static so it keeps no implicit reference to the outer activity; the activity is handed to
     * SafeHandler and comes back as the target of handleMessage.
     */
    private static final class MessageHandler extends SafeHandler {
        @Override
        public void handleMessage(Object target, Message msg) {
            dispatchMessage((BaseMobileActivity) target, msg);
        }

        private MessageHandler(BaseMobileActivity target) {
            super(target);
        }
        
        
        
        
        /**
         * Subclasses see every message first, through onMessage, as a copy made by Message.obtain,
         * because the original is recycled after handling. The built-in reactions then run for
         * matching what codes, each checked on its own.
         */
        public void dispatchMessage(final BaseMobileActivity activity, Message msg) {
            L.i("BaseMobileActivity", "msg what:" + msg.what);
            activity.onMessage(Message.obtain(msg));
            // arg1 holds the string resource of the kick-out message
            if (Msg.Push.WS_KICKED_OUT == msg.what) {
                activity.alertKickedOut(msg.arg1);
            }
            if(Msg.Network.NW_NO_NETWORK == msg.what){
                AlertUtil.alertNoNetwork();
            }
            // The toast joins two string resources with a space.
            if (Msg.Network.SOCKET_ERROR_AUTH == msg.what) {
                ToastUtils.show(activity, activity.getString(R.string.socket_agent) + " " + activity.getString(R.string.sock_error_user_password));
            }
            
            // A forced-update push starts the upgrade service at once, without a dialog.
            if(Msg.Push.WS_MUST_UPDATE == msg.what){
                activity.alertMustUpdate();
            }
            
        }
    }

    /**
     * Receives the copied Message, which the override may keep beyond the handling call.
     */
    protected void onMessage(Message msg){}
    
    /**
     * Service replies that came while another screen was in front; onResume hands them to this
     * screen's Messenger again.
     */
    protected final List<Message> heldMessages = new ArrayList<Message>();

    @Override
    protected void onResume() {
        // Each held message is sent again through a fresh Messenger, so it reaches onMessage as if
        // just received. A RemoteException only skips that message, and the list is emptied after
        // the loop.
        super.onResume();
        for (Message msg : heldMessages) {
            try {
                getMessenger().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        heldMessages.clear();
    }
    
    
    
    /**
     * judge current activity is foreground?
     */
    protected boolean isTopActivity(){
        // Compares the class name of the top activity in the most recent task with this instance's
        // runtime class, so a subclass counts as on top only when its own class is shown; get(0)
        // expects at least one running task.
        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = actManager.getRunningTasks(1);
        String runningActivityName = tasksInfo.get(0).topActivity.getClassName();
        return runningActivityName.equals(this.getClass().getName());
    }
    
    /** go to LoginActivity */
    protected void alertKickedOut(String message) {
        // The service state is cleared first; a failing call is logged and the switch to login
        // still happens.
        try {
            getAIDLService().clearState(null);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }

        Intent intent = new Intent(this, LoginActivity.class);
        // A new, cleared task removes every screen of the old task, so back cannot return to them
        // from LoginActivity, which receives the text under kicked_out_alert.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("kicked_out_alert", message);
        startActivity(intent);
    }
    
    private void alertKickedOut(int messageResId) {
        // Resolves the string resource id that the kick-out push carries in arg1.
        String errmsg = getResources().getString(messageResId);
        this.alertKickedOut(errmsg);
    }
    
    private void alertMustUpdate() {
        // The first flag sits where the download dialog passes forceUpgrade, so this start is
        // forced; no version response is given.
        AppUpgradeHelper.startUpgradeService(this, true, true, AppUpdateService.START_TYPE_NORMAL, null);
    }


    public void popupDialog(CharSequence message) {
        // Both short forms pass an empty title to the two-argument form.
        popupDialog("", message);
    }

    public void popupDialog(int messageid) {
        String message = getResources().getString(messageid);
        popupDialog("", message);
    }
    
    /**
     * Platform progress dialog used by popupDialog; at most one is kept.
     */
    private ProgressDialog dialog;
    
    public void popupDialog(CharSequence title, CharSequence message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // A previous dialog is dismissed and replaced. The new one spins without progress and is
        // not cancelable, so back does not close it; only hideDialog or another popupDialog does.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }
    
    public void hideDialog() {
        // Dismisses without clearing the reference; a second call dismisses the same dialog again.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy so it does not outlive the
        // window. The receiver registered in onCreate is unregistered after.
        hideDialog();
        super.onDestroy();
        this.upgradeReceiver.unregisterUpgradeActions();
    }
    
    protected final void goMainActivity() {
        // Replaces the whole task with MainActivity, finishes this screen and applies only a
        // slide-out animation to it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    protected final void goMainActivity(String mData) {
        // Same switch to MainActivity, passing mData under the m_data extra and keeping the
        // default transition.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("m_data", mData);
        startActivity(intent);
        finish();
    }
    
    
    /**
     * Inner, non-static class, so it calls the enclosing activity's register, dialog and state
     * methods directly.
     */
    class UpgradeReceiver extends BroadcastReceiver{
        
        public void registerUpgradeActions(){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalrovik.app.ACTION_APP_UPGRADE_DOWNLOAD_ALERT_DIALOG");
            filter.addAction("com.jalrovik.app.ACTION_APP_UPGRADE_INSTALL_ALERT_DIALOG");
            // The broadcast permission means only senders holding
            // IntentActions.Receiver.APP_BROADCAST_PERMISSION reach this receiver.
            registerReceiver(this, filter, IntentActions.Receiver.APP_BROADCAST_PERMISSION, null);
        }
        
        public void unregisterUpgradeActions(){
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards run in order: not on top, call screen, a dialog already shown, then a missing
            // action; any of them drops the broadcast.
            if (!isTopActivity()) {
                L.i("BaseMobileActivity", "is not top activity!!");
                return;
            }

            // Exact class-name match, so a subclass of JalrovikCallActivity is not excluded by
            // this check.
            if (BaseMobileActivity.this.getClass().getName().equals(JalrovikCallActivity.class.getName())) {
                L.i("BaseMobileActivity", "current activity is call activity, not alert dialog");
                return;
            }

            if (upgradeDialog != null) {
                L.i("BaseMobileActivity", "already show app upgrade dialog!");
                return;
            }

            if (intent == null || intent.getAction() == null) {
                return;
            }

            // Download case: confirming reports consumed and starts the upgrade service with the
            // broadcast's force flag and version response under the response start type; closing
            // reports cancel.
            if ("com.jalrovik.app.ACTION_APP_UPGRADE_DOWNLOAD_ALERT_DIALOG".equals(intent.getAction())) {
                final String upgradeContent = intent.getStringExtra("upgradeContent");
                final String versionResponse = intent.getStringExtra("versionResponse");
                final boolean forceUpgrade = intent.getBooleanExtra("forceUpgrade", false);
                upgradeDialog = DialogManager.getInstance().showAppUpgradeDownload(getSupportFragmentManager(), upgradeContent, !forceUpgrade, new SingleButtonDialog.ButtonListener() {
                    @Override
                    public void onButtonClicked(Button clickedBtn) {
                        reportUpgradeEvent("consumed");
                        AppUpgradeHelper.startUpgradeService(BaseMobileActivity.this, forceUpgrade, true, AppUpdateService.START_TYPE_RESPONSE, versionResponse);
                        // Clearing the field in both callbacks lets the next broadcast show a
                        // dialog again.
                        upgradeDialog = null;
                    }

                    @Override
                    public void onCloseClicked(ImageView closeBtn) {
                        reportUpgradeEvent("cancel");
                        L.i("BaseMobileActivity", "user cancel download apk file!");
                        upgradeDialog = null;
                    }
                });

            }
            // Checked separately rather than with else; the two actions differ, so at most one
            // branch runs.
            if ("com.jalrovik.app.ACTION_APP_UPGRADE_INSTALL_ALERT_DIALOG".equals(intent.getAction())) {
                final String upgradeContent = intent.getStringExtra("upgradeContent");
                final boolean forceUpgrade = intent.getBooleanExtra("forceUpgrade", false);
                final String apkFilePath = intent.getStringExtra("apkFilePath");
                String MD5 = intent.getStringExtra("apkFileMD5");
                // The APK is checked with FileUtils against the MD5 from the broadcast before
                // anything is shown; on failure no dialog appears and upgradeDialog stays null.
                boolean validate = FileUtils.isValidateFile(MD5, apkFilePath);
                if (!validate) {
                    L.e(TAG, "apk file invalidate");
                    return;
                }
                // A second foreground check through BaseActivity.isActive, after the file check.
                if (!isActive()) {
                    L.i(TAG, "current activirty is not forward");
                    return;
                }
                upgradeDialog = DialogManager.getInstance().showAppUpgradeInstall(getSupportFragmentManager(), upgradeContent, !forceUpgrade, new SingleButtonDialog.ButtonListener() {
                    @Override
                    public void onButtonClicked(Button clickedBtn) {
                        L.i("BaseMobileActivity", "user click install apk!");
                        // Order on install: clear the upgrade red point for the current user, save
                        // enterprise state, launch the installer, then report consumed.
                        long userId = UserPreferences.getInstance().getUserId();
                        EnterprisePreferences.getInstance().setUpgradeRedPoint(userId, false);
                        L.i("BaseMobileActivity"," update --red point is click" + EnterprisePreferences.getInstance().isUpgradeRedPoint(userId));
                        saveUserEnterpriseState();
                        checkInstallApkPermission(apkFilePath);
                        reportUpgradeEvent("consumed");
                        upgradeDialog = null;
                    }

                    @Override
                    public void onCloseClicked(ImageView closeBtn) {
                        L.i("user cancel install apk!");
                        reportUpgradeEvent("cancel");
                        upgradeDialog = null;
                    }
                });
                // Logs whether the fragment has no Dialog yet right after it was requested.
                L.i("BaseMobileActivity", "getDialog:" + (upgradeDialog.getDialog() == null));
            }
        }
    }
    
    private void saveUserEnterpriseState() {
        // Copies the current login's enterprise membership and user id into local preferences. It
        // writes only when the service is bound, reports not logged out and returns a login
        // response with a profile. If either remote call throws, loginResponse stays null and
        // nothing is written.
        if (getAIDLService() != null) {
            LoginResponse loginResponse = null;
            boolean loggedOut = false;
            try {
                loggedOut = getAIDLService().isLoggedOut();
                loginResponse = getAIDLService().getLoginResponseCurrent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!loggedOut && loginResponse != null) {
                if (loginResponse.getUserProfile() != null) {
                    EnterprisePreferences2.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId(),
                            loginResponse.getUserInEnterprise());
                    UserPreferences.getInstance().setUserId(loginResponse.getUserProfile().getId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the screen may already be finishing when the upgrade dialog is
        // hidden.
        super.onBackPressed();
        hideUpgradeDialog();
    }

    private void hideUpgradeDialog(){
        if(upgradeDialog!=null){
            // dismissAllowingStateLoss still works after the activity state has been saved.
            upgradeDialog.dismissAllowingStateLoss();
            upgradeDialog = null;
        }
        
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideUpgradeDialog();
        return super.onOptionsItemSelected(item);
    }


    private void reportUpgradeEvent(String event) {
        // Sends "consumed" or "cancel" to the service; does nothing when no service is bound, and
        // a failing call is only printed.
        if (getAIDLService() != null) {
            try {
                getAIDLService().sendUpgradeEvent(event);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * check can simulate install package in android Oreo
     * 
     * @param apkFilePath
     *            apk file path
     */
    private void checkInstallApkPermission(String apkFilePath) {
        L.i("BaseMobileActivity", "checkInstallApkPermission:" + apkFilePath);
        // Both branches of the Oreo check launch the installer; canRequestPackageInstalls only
        // changes the log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                L.i("BaseMobileActivity", "can request package");
                launchUpgrade(new File(apkFilePath));
            } else {
                L.i("BaseMobileActivity", "can not request package");
                launchUpgrade(new File(apkFilePath));
            }
        } else {
            launchUpgrade(new File(apkFilePath));
        }
    }

    private void launchUpgrade(File apkFile) {
        L.i("BaseMobileActivity", "launch android install activity");
        // Opens the file with ACTION_VIEW and the package-archive MIME type in a new task. From
        // Nougat on, it also grants read access to the URI that FileUtils.getFileUri returns.
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            install.setDataAndType(FileUtils.getFileUri(BaseMobileActivity.this, apkFile), "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(FileUtils.getFileUri(BaseMobileActivity.this, apkFile), "application/vnd.android.package-archive");
            install.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        try {
            startActivity(install);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        L.i("UpgradeTask launchUpgrade, StartActivity: ACTION_VIEW");
    }
}
