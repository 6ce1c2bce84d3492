/*
 * Runs the first step of a password reset: the user picks an area and enters a phone number, and
 * the AIDL service is asked to send an activation code by SMS. The area code and name start from
 * CountryCodeActivity's stored values and are replaced from the country picker's result. Clicks go
 * through RxBinding with a one-second throttle. Replies arrive in onMessage, and success and some
 * error replies open ResetPwdActivity. After that, the navigated flag makes onMessage ignore
 * everything until onResume clears it.
 */
package com.valvirex.android.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.utils.LocaleUtil;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.shared.Msg;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ForgetPwdActivity extends BaseMobileActivity {
    public static final int REQUEST_COUNTRY_CODE = 1;
    /**
     * The same key is read from the incoming intent in onCreate to prefill the number, and written
     * into the ResetPwdActivity intent.
     */
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_AREA_CODE = "key_area_code";

    private TextView phoneNumberView;
    private TextView areaCodeView;
    private TextView areaNameView;
    private Button nextButton;
    private String phoneNumber;
    private String areaCode;
    private String areaName;
    /**
     * Set by goToResetPwd and cleared in onResume. While it is true, onMessage returns at once, so
     * late replies cannot open the reset screen twice.
     */
    private AtomicBoolean navigated = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        Toolbar mToolbar = findViewById(R.id.toolbar_blue_back);
        setSupportActionBar(mToolbar);
        areaCodeView = findViewById(R.id.text_area_code);
        areaNameView = findViewById(R.id.text_area_name);
        phoneNumberView = findViewById(R.id.text_phone_number);
        nextButton = findViewById(R.id.reg_next_step_button);
        // The button is enabled exactly when the field has text. Unlike the prefilled path below,
        // this does not change the text colour.
        RxTextView.textChanges(phoneNumberView)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    nextButton.setEnabled(s.toString().length() > 0);
                });
        // throttleFirst passes the first click in each one-second window and drops the rest. The
        // phone number is read at click time, and the channel is always "sms".
        RxView.clicks(nextButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    phoneNumber = phoneNumberView.getText().toString();
                    requestActivationCode("sms");
                });
        // The area-code and area-name views open the same picker with the same request code, so
        // one result handler serves both.
        RxView.clicks(areaCodeView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    Intent intent = new Intent(this, CountryCodeActivity.class);
                    startActivityForResult(intent, REQUEST_COUNTRY_CODE);
                });

        RxView.clicks(areaNameView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    Intent intent = new Intent(this, CountryCodeActivity.class);
                    startActivityForResult(intent, REQUEST_COUNTRY_CODE);
                });
        areaCode = CountryCodeActivity.getCountryCode(getBaseContext());
        areaName = CountryCodeActivity.getCountryName(getBaseContext());
        areaCode = CountryCodeActivity.getCountryCode(getBaseContext());
        // If the stored code is null, a fixed default code is used. An empty stored name falls
        // back to the default area name string.
        if (areaCode == null) {
            areaCode = "86";
        }
        areaName = CountryCodeActivity.getCountryName(getBaseContext());
        if (LocaleUtil.isEmpty(areaName)) {
            areaName = getResources().getString(R.string.default_area_name_china);
        }
        areaCodeView.setText("+" + areaCode);
        areaNameView.setText(areaName);

        // A number passed in by the caller prefills the field, enables the button with white text,
        // and moves the cursor to the end.
        phoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
        if (LocaleUtil.isNotEmpty(phoneNumber)) {
            phoneNumberView.setText(phoneNumber);
            CharSequence text = phoneNumberView.getText();
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.valvirex_white));
            if (phoneNumberView.getText() instanceof Spannable) {
                Selection.setSelection((Spannable) text, text.length());
            }
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigated.set(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns an area name. Each CountryCodes entry is read as "code,name"
                // and its trimmed name is compared with the result, and the first match wins. If
                // nothing matches, the previous code and name are simply shown again.
                String result = data.getStringExtra("country_code_param_key");
                if (result != null) {
                    String[] mMetaData = getResources().getStringArray(R.array.CountryCodes);
                    for (int i = 0; i < mMetaData.length; i++) {
                        String[] item = mMetaData[i].split(",");
                        if (item[1].trim().equals(result.trim())) {
                            areaCode = item[0];
                            areaName = item[1];
                            break;
                        }
                    }
                    areaCodeView.setText("+" + areaCode);
                    areaNameView.setText(areaName);
                }
            }
        }
    }

    /**
     * The number is sent as "+" + areaCode + "-" + phone, so area "1" and phone "5550100" become
     * "+1-5550100". The button stays disabled until a reply re-enables it.
     */
    private void requestActivationCode(String channel) {
        nextButton.setEnabled(false);
        showWaitingDialog(getString(R.string.loading), this.getClass().getSimpleName());
        try {
            getAIDLService().sendActivationCode(
                    "+" + areaCode + "-" + phoneNumber,
                    CommonUtils.getSerialNumber(this),
                    channel);
        } catch (RemoteException e) {
            L.w("NEMO_UI", "error while call sendActivationCode", e);
        }
    }

    private void show4101ErrorAlert() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_4101), getString(R.string.OK), null,
                "show4101ErrorAlert");
    }

    private void show2035ErrorAlert() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.title_forget_pwd_failed),
                getString(R.string.pwd_reset_error_2035), getString(R.string.OK), null, "show2035ErrorAlert");
    }

    @Override
    public void onMessage(Message msg) {
        // This guard drops every message type, not only activation-code replies.
        if (navigated.get()) {
            return;
        }
        if (Msg.Business.BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE == msg.what) {
            dismissWaitingDialog();
            // A null payload means the code was sent. The reset screen opens, and the button is
            // re-enabled for when the user returns.
            if (msg.obj == null) {
                goToResetPwd();
                nextButton.setEnabled(true);
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;

                if (restMessage != null) {
                    int errorCode = restMessage.getErrorCode();
                    // 4101 also opens the reset screen, while the other listed codes show a toast
                    // or a dialog. Unlisted codes show nothing, although the button is still
                    // re-enabled.
                    switch (errorCode) {
                        case 2030:// phone number wrong;
                            ToastUtils.show(this, R.string.invalid_phone_format);
                            break;
                        case 2036:// phone number not exist;
                            ToastUtils.show(this, R.string.invalid_phone_number);
                            break;
                        case 2031:// code has been sent
                            ToastUtils.show(this, R.string.phone_code_already_sent);
                            break;
                        case 2035:
                            show2035ErrorAlert();
                            break;
                        case 4101:
                            goToResetPwd();
                            break;
                        default:
                            break;
                    }
                }
                nextButton.setEnabled(true);
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception", String.valueOf(((Exception) msg.obj).getMessage()));
                ToastUtils.show(this, R.string.http_connect_failure_exception);
                nextButton.setEnabled(true);
            } else if (msg.arg1 == 403) {
                goToResetPwd();
            }
        }
    }

    /**
     * The area code is passed without its leading "+".
     */
    private void goToResetPwd() {
        Intent intent = new Intent(this, ResetPwdActivity.class);
        intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        intent.putExtra(KEY_AREA_CODE, areaCode);
        startActivity(intent);
        navigated.set(true);
    }

}
