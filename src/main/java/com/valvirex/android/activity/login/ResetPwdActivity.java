/*
 * Runs the password-reset screen. It reads a phone number and area code from the launching intent,
 * collects an activation code and a new password, and sends the reset request through the AIDL
 * service. Replies come back to onMessage and drive a chain of steps: a successful reset triggers
 * autoLogin with the new password, a successful login triggers fetchServerConfig, and the config
 * reply opens the main screen. A shared 60-second ResendCountDownTimer keeps the SMS resend button
 * disabled. At 30 seconds left it offers the IVR channel, unless IVR was already requested or the
 * activity has been paused.
 */
package com.valvirex.android.activity.login;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.log.L;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.ViewUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;

import javax.net.ssl.HttpsURLConnection;

/**
 * Resets the password with an activation code sent by SMS or IVR.
 */
public class ResetPwdActivity extends BaseMobileActivity {
    private static final String TAG = "ResetPwdActivity";

    /**
     * Drives both the timer length (60 × 1000 = 60000 ms) and the first label shown when a
     * countdown starts.
     */
    private static final int RESEND_TIMEOUT_SECONDS = 60;

    private TextView activationCodeText;

    private TextView newPwdText;

    private Button nextStepButton;

    /**
     * Static, so every instance of this activity shares it, and each onCreate overwrites it. It is
     * sent with every verification-code request.
     */
    private static String serialNumber;

    private TextView resendButton;
    private TextView ivrButton;

    /*
     * Have we requested for IVR
     */
    private boolean ivrRequested;

    /**
     * After onCreate this holds the combined form built from the area code. That form is used for
     * the note text, every service call and the auto login.
     */
    private String phoneNumber;
    private String areaCode;

    private ResendCountDownTimer countDownTimer;

    /**
     * Cleared in onPause. The timer tick reads it so the try-IVR dialog is not raised while the
     * activity is paused.
     */
    private boolean isForeground = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code_reset_pwd);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        phoneNumber = getIntent().getStringExtra("key_phone_number");
        // Both extras are required. If either is missing, the activity finishes before any view is
        // bound or the timer is started.
        if (null == phoneNumber) {
            finish();
            return;
        }

        areaCode = getIntent().getStringExtra("key_area_code");
        if (null == areaCode) {
            finish();
            return;
        }

        serialNumber = CommonUtils.getSerialNumber(this);

        // For example, area code "44" and number "1234567" give "+44-1234567".
        phoneNumber = "+"+areaCode+"-"+phoneNumber;

        activationCodeText = findViewById(R.id.text_activation_code);
        newPwdText = findViewById(R.id.text_new_pwd);
        nextStepButton = findViewById(R.id.next_step_button_acia);
        resendButton = findViewById(R.id.resent_button);
        ivrButton = findViewById(R.id.IVR_channel);

        TextView sendMsgNote = findViewById(R.id.note_msg_sent);
        sendMsgNote.setText(getResources().getString(R.string.note_msg_sent,phoneNumber));

        newPwdText.setTypeface(Typeface.SANS_SERIF);

        // Both watchers apply the same rule: the next button is enabled only when both fields are
        // non-empty. Each watcher checks its own new text s plus the other field's current text.
        activationCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, code "1234" with an empty password gives false, so the button is
                // disabled and its text is drawn in half-transparent white.
                boolean inputComplete = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(newPwdText.getText());
                if(inputComplete){
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(getResources()
                            .getColor(R.color.valvirex_white));
                }else{
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(getResources().getColor(
                            R.color.white_50));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        newPwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean inputComplete = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(activationCodeText.getText());
                if(inputComplete){
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(getResources()
                            .getColor(R.color.valvirex_white));
                }else{
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(getResources().getColor(
                            R.color.white_50));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        nextStepButton.setOnClickListener(v -> submitNewPassword());

        // The countdown restarts before the SMS request is sent, so the button is disabled even if
        // the remote call throws.
        resendButton.setOnClickListener(v -> {
            startResendCountdown();
            try {
                getAIDLService().sendVerificationCode(phoneNumber, serialNumber, "sms");
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        });

        ivrButton.setOnClickListener(v -> {
            // Set before the dialog opens, so cancelling the dialog also suppresses the 30-second
            // prompt.
            ivrRequested = true;
            DoubleButtonDialog.show(getSupportFragmentManager(),
                    getString(R.string.dialog_alert_title),
                    getString(R.string.IVR_prompt), getString(R.string.sure), getString(R.string.cancel), new DoubleButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onPrimaryButtonClicked(Button button) {
                           try {
                                getAIDLService().sendVerificationCode(phoneNumber, serialNumber, "ivr");
                            } catch (RemoteException e) {
                            }
                        }

                        @Override
                        public void onSecondButtonClicked(Button button) {
                        }
                    }, getString(R.string.IVR_prompt));
        });

        // Starting the countdown here keeps resend disabled for the first 60 seconds after the
        // screen opens.
        startResendCountdown();
    }

    /**
     * Creates the timer once and then reuses it. Cancelling before each start makes a repeat call
     * restart the countdown from 60 instead of running alongside the earlier one. The label and
     * colour are set here so they are correct before the first tick.
     */
    private void startResendCountdown() {
        if (countDownTimer == null) {
            countDownTimer = new ResendCountDownTimer(RESEND_TIMEOUT_SECONDS * 1000, 1000);
        }

        countDownTimer.cancel();
        resendButton.setText(getResources().getString(R.string.resend_with_timer, RESEND_TIMEOUT_SECONDS));
        resendButton.setTextColor(getResources().getColor(R.color.nemo_black_20));
        resendButton.setEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * Show Try IVR dialog
     */
    private void showTryIvrDialog() {
        // Raised from the timer tick. Confirming requests the code over the "ivr" channel. Unlike
        // the IVR button, this path does not set ivrRequested.
        DoubleButtonDialog.show(getSupportFragmentManager(),
                getString(R.string.dialog_alert_title),
                getString(R.string.prompt_try_IVR), getString(R.string.sure), getString(R.string.cancel), new DoubleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onPrimaryButtonClicked(Button button) {
                        try {
                            getAIDLService().sendVerificationCode(phoneNumber, serialNumber, "ivr");
                        } catch (RemoteException e) {
                        }
                    }

                    @Override
                    public void onSecondButtonClicked(Button button) {
                    }
                }, getString(R.string.prompt_try_IVR));
    }

    /**
     * Submit the new pwd
     */
    private void submitNewPassword() {
        // Nothing is sent unless CheckUtil.checkPassword accepts the text. The result arrives
        // later as BS_RESET_PWD_RESPONSE in onMessage. The waiting dialog opened here stays up
        // until that reply, or until the login that follows a 200.
        try {
            String newpwd = newPwdText.getText().toString();
            if(!CheckUtil.checkPassword(newpwd)) {
                ToastUtils.show(ResetPwdActivity.this,
                        R.string.prompt_for_new_pwd_invalid);
                return ;
            }

            getAIDLService().resetPassword(phoneNumber, activationCodeText.getText().toString(),
                    newpwd);


            showWaitingDialog(getString(R.string.loading), getClass().getSimpleName());

            // Blocks repeat submits. In onMessage the button is re-enabled only after a 400 reply,
            // and editing either field also re-evaluates it.
            nextStepButton.setEnabled(false);
            ViewUtils.hideSoftKeyboard(this);
        } catch (RemoteException e) {
        }
    }

    /**
     * When set password is successful, this method will be invoked to log in
     * with the new password.
     */
    private void autoLogin() {

        // Reads the client type, model and version from prefs. It logs in with the combined phone
        // number and the password still held in the field, so the field must not be cleared
        // between submit and this call. The result arrives as BS_LOGIN_RESPONSE.
        ClientInfoPrefs prefs = new ClientInfoPrefs(ResetPwdActivity.this);

        try {
            L.e(TAG,"auto login number is "+phoneNumber);
            LoginParams loginParams = new LoginParams(phoneNumber,
                    newPwdText.getText().toString(),
                    prefs.getClientType(), prefs.getClientModel(), prefs.getClientVersion(),
                    CommonUtils.getSerialNumber(ResetPwdActivity.this), 1);

            getAIDLService().login(loginParams);
        } catch (RemoteException e) {
        }
    }

    /**
     * Reached from the login reply when the message carries an Exception.
     */
    public void onRequestException(Exception exception) {
        AlertUtil.alertNoNetwork();
    }

    /**
     * When the login with the new password is rejected, just invoke this method.
     *
     * @param message
     */
    public void onRestError(RestMessage message) {
        // Reached from the login reply when it carries a RestMessage. The message content is not
        // read; the same mismatch toast is always shown.
        ToastUtils.show(ResetPwdActivity.this,
                R.string.login_failure_accound_pwd_no_match);
    }

    /**
     * When the login with the new password is successful, this method will be
     * invoked.
     *
     * @param logInfo
     */
    public void onResetSucceeded(LoginResponse logInfo) {
        // The fetchServerConfig reply arrives as BS_SERVER_CONFIG_RESPONSE. That branch of
        // onMessage performs the move to the main screen.
        ToastUtils.show(ResetPwdActivity.this, R.string.pwd_reset_succeed);
        try {
            getAIDLService().fetchServerConfig(false, true);
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure"+e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Show Alert for 4101 error code.
     */
    private void showError4101Dialog(){
        // The last argument is the tag for the dialog fragment.
        SingleButtonDialog.show(getSupportFragmentManager(),
                getString(R.string.dialog_alert_title), getString(R.string.prompt_for_reset_pwd_4101),
                getString(R.string.OK),null, "show4101ErrorAlert");
    }

    /**
     * Show Alert for 2037 error code.
     */
    private void showError2037Dialog(){
        SingleButtonDialog.show(getSupportFragmentManager(),
                getString(R.string.title_forget_pwd_failed), getString(R.string.pwd_reset_error_2037),
                getString(R.string.OK),null, "show2037ErrorAlert");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so items other than home are consumed without any action.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Routes the hardware back key to the same confirmation dialog as the toolbar home button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving requires confirmation. Only the primary "goback" button hides the keyboard and
        // finishes; the second button leaves the user on this screen.
        DoubleButtonDialog.show(getSupportFragmentManager(),
                getString(R.string.dialog_alert_title),
                getString(R.string.prompt_activation_code_tips), getString(R.string.goback),
                getString(R.string.waiting), new DoubleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onPrimaryButtonClicked(Button button) {
                        hideInputMethod();
                        finish();
                    }

                    @Override
                    public void onSecondButtonClicked(Button button) {
                    }
                }, "onBackPressed");
    }

    @Override
    public void onMessage(Message msg){
        // Dispatches on msg.what across four reply kinds: reset, login, send-code and server
        // config.
        if (Msg.Business.BS_RESET_PWD_RESPONSE == msg.what) {
            // On 200 the waiting dialog is deliberately left open, because the auto-login reply
            // dismisses it.
            if (msg.arg1 == HttpsURLConnection.HTTP_OK) {
                autoLogin();
            } else if (msg.arg1 == HttpsURLConnection.HTTP_BAD_REQUEST) {
                dismissWaitingDialog();
                // On 400 the obj is expected to be a RestMessage. Codes not listed fall to default
                // and show nothing, but the button is still re-enabled below.
                RestMessage restMessage = (RestMessage)msg.obj;
                if(null != restMessage){
                    switch (restMessage.getErrorCode()){
                        case 2037:
                            showError2037Dialog();
                            break;
                        case 2034:
                            ToastUtils.show(ResetPwdActivity.this,R.string.invalid_activation_code);
                            break;
                        case 4101:
                            showError4101Dialog();
                            break;
                        case 2014:
                            ToastUtils.show(ResetPwdActivity.this,
                                    R.string.prompt_for_new_pwd_invalid);
                            break;
                        default:
                            break;
                    }
                }
                nextStepButton.setEnabled(true);
            } else {
                dismissWaitingDialog();
                // Any status other than 200 or 400 casts obj to Exception for logging, and the
                // next button stays disabled.
                L.e("failure with exception, unknown.", (Exception) msg.obj);
            }
        } else if(Msg.Business.BS_LOGIN_RESPONSE == msg.what) {
            dismissWaitingDialog();
            // The outcome is chosen by obj's runtime type. An obj of any other type only dismisses
            // the dialog.
            if (msg.obj instanceof Exception) {
                onRequestException((Exception) msg.obj);
            } else if (msg.obj instanceof RestMessage) {
                onRestError((RestMessage) msg.obj);
            } else if (msg.obj instanceof LoginResponse) {
                onResetSucceeded((LoginResponse) msg.obj);
            }
        } else if(Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE == msg.what){
            // A null obj is reported with the "already sent" toast. A non-null obj that is not a
            // RestMessage, or a code not listed, produces no feedback.
            if(null != msg.obj){
                if(msg.obj instanceof RestMessage) {
                    RestMessage restMessage = (RestMessage)msg.obj;
                    switch (restMessage.getErrorCode()) {
                        case 2030:
                            ToastUtils.show(this, R.string.invalid_phone_format);
                            break;
                        case 2032:
                            ToastUtils.show(this, R.string.phone_already_reg);
                            break;
                        case 2031:
                            ToastUtils.show(this, R.string.phone_code_already_sent);
                            break;
                        case 4101:
                            ToastUtils.show(this, R.string.reset_password_error_4101);
                            break;
                        case 3080:
                            ToastUtils.show(this, R.string.jalrovik_custom_password_unsuitable);
                            break;
                        default:
                            break;
                    }
                }
            }else {
                ToastUtils.show(ResetPwdActivity.this, R.string.phone_code_already_sent);
            }
        }else if(Msg.Business.BS_SERVER_CONFIG_RESPONSE == msg.what){
            L.i(TAG,"rest pwd: "+ msg.what);
            // The preference file and the key share one name, and the default is false. When the
            // flag is false, navigation waits 500 ms so the cloud meeting room can be read and its
            // number stored first.
            SharedPreferences preferences = getSharedPreferences("isUserDbCreatedBeforeLogin", MODE_PRIVATE);
            boolean isUserDbCreatedBeforeLogin = preferences.getBoolean("isUserDbCreatedBeforeLogin", false);
            if(!isUserDbCreatedBeforeLogin){
                // Created with the no-argument constructor, so it posts to the looper of the
                // thread running onMessage.
                new Handler().postDelayed(()-> {
                    try {
                        if (null != getAIDLService().getCloudMeetingRoom()) {
                            AppPreferences2.getInstance().putString("cloudMeetingNumber", getAIDLService().getCloudMeetingRoom().getMeetingNumber());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so the main screen still opens when the service call throws.
                        goMainActivity();
                    }
                }, 500);

            }else {
                goMainActivity();
            }
        }
    }

    /**
     * Sends the code through submitVerificationCode with the "reset_password" purpose instead of
     * resetPassword. Note the argument order: the new password comes before the code. If the
     * service is null, nothing is sent.
     */
    public void resetPassword(String validateCode, String newPassword) {
        IServiceAIDL aidlService = getAIDLService();
        if(aidlService != null) {
            try {
                aidlService.submitVerificationCode("reset_password", newPassword, validateCode, phoneNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so no later tick or finish callback updates views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * An inner class, so it reads and writes the enclosing activity's resendButton, ivrRequested
     * and isForeground.
     */
    class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 30999 ms becomes 30. The IVR check therefore matches
            // any tick with between 30000 and 30999 ms remaining.
            long seconds = millisUntilFinished / 1000;
            L.i(TAG, "onTick:" + seconds);
            resendButton.setText(getResources().getString(R.string.resend_with_timer, seconds));
            if (seconds == 30 && !ivrRequested && isForeground) {
                showTryIvrDialog();
            }
        }

        @Override
        public void onFinish() {
            L.i(TAG, "onFinish:");
            resendButton.setText(getResources().getString(R.string.resend));
            resendButton.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
            resendButton.setEnabled(true);
        }
    }
}
