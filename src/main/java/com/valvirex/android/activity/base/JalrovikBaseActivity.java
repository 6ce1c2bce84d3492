/*
 * Abstract MVP base activity that binds a remote AIDL service for the whole created lifetime and
 * hands it to the presenter. It also listens for an install broadcast that opens the system
 * installer. The connection callback stores the proxy and registers an optional subclass
 * Messenger; its hooks then call setService or clearService on the presenter, which must be a
 * BasePresenter. finish and onDestroy both call doUnbindService, and nulled fields make the second
 * call do nothing. One ProgressDialog is shown under a per-class fragment tag, and isActive
 * (onStart to onStop) decides whether a dialog given by resource id appears. Lifecycle steps are
 * logged and pause and resume are passed to MobclickAgent.
 */
package com.valvirex.android.activity.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import app.remote.IServiceAIDL;

import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.mvp.presenter.BasePresenter;
import com.umeng.analytics.MobclickAgent;
import com.jalrovik.app.base.BaseMvpActivity;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.file.FileUtils;

import java.io.File;

public abstract class JalrovikBaseActivity extends BaseMvpActivity {

    private static final String TAG = JalrovikBaseActivity.class.getSimpleName();

    /**
     * Remote service proxy, non-null only between the connection callback and a disconnect; read
     * it through getAIDLService.
     */
    private IServiceAIDL mService = null;
    /**
     * Kept so the same Messenger can be unregistered on unbind; null when the subclass supplies
     * none.
     */
    private Messenger mMessenger = null;
    /**
     * Created on the first show and reused, so only the first message given becomes the dialog
     * text.
     */
    private ProgressDialog progressDialog;
    private ApkInstallReceiver receiver;
    /**
     * True between onStart and onStop; it decides whether showProgressDialogById displays
     * anything.
     */
    private boolean isActive = false;

    /**
     * Nulled after a successful unbind, which keeps the second doUnbindService call from unbinding
     * twice.
     */
    private ServiceConnection servConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            L.i(TAG, "onServiceConnected");
            mService = IServiceAIDL.Stub.asInterface(binder);
            // Asks the subclass for a Messenger; only a non-null one is registered.
            mMessenger = getMessenger();
            if (mMessenger != null) {
                try {
                    mService.registerMessenger(mMessenger);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The hook runs after registration even if registration failed, so the presenter
            // always receives the service.
            JalrovikBaseActivity.this.onServiceConnected(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.i(TAG, "onServiceDisconnected");
            mService = null;
            JalrovikBaseActivity.this.onServiceDisconnected();
        }

    };

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.Builder().setMessage(msg).build();
        }
        // For example, a subclass named HomeActivity uses the tag HomeActivity_BA, so different
        // screens never remove each other's dialog.
        String tagName = getClass().getSimpleName()+"_BA";
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // If a dialog fragment is still attached under this tag, removing it first keeps a second
        // copy from being stacked on it.
        if (getSupportFragmentManager().findFragmentByTag(tagName) != null) {
            //A loading pop-window is already displayed, remove it.
            ft.remove(getSupportFragmentManager().findFragmentByTag(tagName)).commit();
        }
        // A commit after the state is saved throws; the failure is logged and the dialog is simply
        // not shown.
        try {
            progressDialog.show(getSupportFragmentManager(), tagName);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("showProgressDialog has Error Msg : " + e.getMessage());
        }
    }

    public void showProgressDialogById(int msgResId) {
        // Requests made while stopped are dropped, because fragment transactions cannot be
        // committed then.
        if (isActive()) {
            showProgressDialog(getString(msgResId));
        } else {
            L.i(TAG,"current activity is not active!");
        }
    }

    public void hideProgressDialog() {
        // Skips dialogs that were never created or are not visible; state loss is allowed so a
        // dismiss after saving does not throw.
        if (progressDialog != null && progressDialog.isVisible()) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                L.e("hideProgressDialog has Error Msg : " + e.getMessage());
            }
        }
    }

    public IServiceAIDL getAIDLService() {
        return mService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate current activity:" + getClass().getName() + ", taskId:" + getTaskId()+", object:"+this);
        // Asynchronous: the presenter gets the service later, through onServiceConnected.
        doBindService();
        receiver = new ApkInstallReceiver();
        // Registered for the created lifetime and unregistered in onDestroy, so install broadcasts
        // arrive even while stopped.
        receiver.register();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        L.i(TAG, "onStop current activity:" + getClass().getName() + ", taskId:" + getTaskId()+", object:"+this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.i(TAG, "onRestart current activity:" + getClass().getName() + ", taskId:" + getTaskId()+", object:"+this);
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy current activity:" + getClass().getName() + ", taskId:" + getTaskId()+", object:"+this);
        // Releases the binding if finish has not already done so.
        doUnbindService();
        receiver.unregister();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unbinding here releases the service connection at once instead of waiting for onDestroy.
        doUnbindService();
        super.finish();
    }

    @Override
    protected void onPause() {
        L.i(TAG, "onPause current activity:" + getClass().getName() + ", taskId:" + getTaskId()+", object:"+this);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        L.i(TAG, "onResume current activity:" + getClass().getName() + ", taskId:" + getTaskId()+", object:"+this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/Up item hides the keyboard, closes the screen and reports the item as handled.
        if (android.R.id.home == item.getItemId()) {
            hideInputMethod();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard when a view has focus.
     */
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Needs a focused view for its window token; otherwise the method does nothing.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        L.i(TAG,"onBackPressed");
    }

    private void doBindService() {
        Intent service = new Intent(IntentActions.Service.getNemoService(this));
        // BIND_AUTO_CREATE keeps the service running while the binding exists.
        bindService(new Intent(IntentActions.Service.createExplicitFromImplicitIntent(this, service)), servConn,
                Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        // Unregistering needs both a live proxy and a registered Messenger; any exception is
        // logged and unbinding continues.
        if (mService != null && mMessenger != null) {
            try {
                mService.unregisterMessenger(mMessenger);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMessenger = null;
        }
        if (servConn != null) {
            try {
                unbindService(servConn);
                // Stays set if unbindService throws, so a later call can try again.
                servConn = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Override to return a Messenger for service callbacks; null means none is registered.
     */
    protected Messenger getMessenger() {
        return null;
    }

    protected void onServiceConnected(IServiceAIDL service) {
        // presenter is cast to BasePresenter, so a presenter of any other type makes this throw
        // ClassCastException; a null presenter never receives the service.
        if (presenter != null) {
            ((BasePresenter) presenter).setService(service);
        }
    }

    protected void onServiceDisconnected() {
        // Removes the lost service from the presenter so it stops using the dead proxy.
        if (presenter != null) {
            ((BasePresenter) presenter).clearService();
        }
    }

    protected void enableHomeButton(boolean enableHomeButton) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enableHomeButton);
            actionBar.setDisplayHomeAsUpEnabled(enableHomeButton);
        }
    }

    class ApkInstallReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK");
            // The broadcast is delivered only from senders holding APP_BROADCAST_PERMISSION.
            registerReceiver(this, filter, IntentActions.Receiver.APP_BROADCAST_PERMISSION, null);
        }

        public void unregister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                L.i(TAG, "onReceive :" + intent.getAction());
                if ("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK".equals(intent.getAction())) {
                    String apkFilePath = intent.getStringExtra("apkFilePath");
                    // Broadcasts with a missing or empty apkFilePath are ignored.
                    if (StringUtils.isNotEmpty(apkFilePath)) {
                        checkInstallApkPermission(apkFilePath);
                    }
                }
            }
        }

    }

    /**
     * On Android O and later, logs whether package installs may be requested, then passes the file
     * to launchUpgrade.
     */
    private void checkInstallApkPermission(String filePath ) {
        L.i(TAG, "checkInstallApkPermission:" + filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                L.i(TAG, "can request package");
                launchUpgrade(new File(filePath));
            } else {
                L.i(TAG, "can not request package");
                launchUpgrade(new File(filePath));
            }
        } else {
            launchUpgrade(new File(filePath));
        }
    }

    private void launchUpgrade( File apkFile ) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From N on, FLAG_GRANT_READ_URI_PERMISSION lets the installer read the URI from
        // FileUtils; the new-task flag is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The APK MIME type routes this ACTION_VIEW to a package installer.
            intent.setDataAndType(FileUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(FileUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        L.i("UpgradeTask launchUpgrade, StartActivity: ACTION_VIEW");
    }

    /**
     * Reports a user action of this screen to the service.
     */
    protected void reportUserAction(String tagName, String actionData, String message) {
        try {
            // Reads through getAIDLService, so an override of that public getter also changes
            // where actions are reported; nothing is sent while unbound.
            if (getAIDLService() != null) {
                getAIDLService().reportUserAction(this.getClass().getSimpleName(), tagName, actionData, message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



}
