/*
 * Collects a country code, a phone number and an SMS code. The send link asks the bound service
 * for a code, and onMessage reports the answer. Next stays disabled until both fields hold text,
 * which is tracked by combining their text changes. After a code is sent, the send link is
 * disabled and counts down once a second until it can be used again. onDestroy disposes that
 * countdown.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.shared.Msg;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * The first registration step: a phone number and the SMS code sent to it. Next hands both on to
 * FillUserInfoActivity as RegisterParams, which registers with the name and password given there.
 */
public class RegisterActivity extends BaseMobileActivity {

    private static final String TAG = "RegisterActivity";
    /**
     * Matched in onActivityResult so that only answers from the country picker change the code.
     */
    private static final int REQUEST_COUNTRY_CODE = 1;
    /**
     * Seconds to wait before another SMS code can be requested; the countdown shows 60 down to 0.
     */
    private static final int RESEND_INTERVAL_SECONDS = 60;

    private String countryCode;
    private TextView areaCodeView;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeView;
    private Button nextButton;
    private Disposable countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phone and SMS code form of the WeChat phone binding, without its WeChat picture and name.
        setContentView(R.layout.activity_bind_phone);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.label_register);
        findViewById(R.id.view_photo).setVisibility(View.GONE);
        findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        areaCodeView = (TextView) findViewById(R.id.tv_phone_region);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        codeInput = (EditText) findViewById(R.id.et_sms_code);
        sendCodeView = (TextView) findViewById(R.id.tv_sms_send);
        nextButton = (Button) findViewById(R.id.bt_continue);

        // A stored country code wins; when it is empty, "86" is used, so the number is never built
        // without a code.
        countryCode = CountryCodeActivity.getCountryCode(this);
        if (StringUtils.isEmpty(countryCode)) {
            countryCode = "86";
        }
        areaCodeView.setText("+" + countryCode);
        areaCodeView.setOnClickListener(v -> startActivityForResult(
                new Intent(this, CountryCodeActivity.class), REQUEST_COUNTRY_CODE));
        sendCodeView.setOnClickListener(v -> sendSmsCode());
        // combineLatest emits only once both fields have emitted, and RxTextView emits the current
        // text on subscribe, so Next starts disabled while the form is empty.
        Observable.combineLatest(RxTextView.textChanges(phoneInput), RxTextView.textChanges(codeInput),
                (phone, code) -> !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code))
                .subscribe(nextButton::setEnabled);
        nextButton.setOnClickListener(v -> goFillUserInfo());
    }

    /**
     * Gives "+code-number", for example code 86 and "12345" give "+86-12345"; the same string is
     * used to request the SMS code and is passed on for registration.
     */
    private String getPhoneNumber() {
        return "+" + countryCode + "-" + phoneInput.getText().toString().trim();
    }

    private void sendSmsCode() {
        // The dialog is hidden when the 4081 answer reaches onMessage.
        popupDialog(R.string.loading);
        try {
            getAIDLService().requestSmsCode(getPhoneNumber(), CommonUtils.getSerialNumber(this), "sms");
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    private void goFillUserInfo() {
        String phone = getPhoneNumber();
        // The built phone string fills two of the RegisterParams arguments and the trimmed SMS
        // code a third; the remaining ones are null here.
        RegisterParams params = new RegisterParams(phone, null, codeInput.getText().toString().trim(), null,
                phone, null);
        Intent intent = new Intent(this, FillUserInfoActivity.class);
        intent.putExtra("register_param_key", params);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers with a country name; its code is looked up in CountryCodes.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK && data != null) {
            String country = data.getStringExtra(CountryCodeActivity.EXTRA_COUNTRY_CODE);
            // Each CountryCodes entry is split on commas into code then name, and the first entry
            // whose trimmed name equals the trimmed answer sets the code; with no match the
            // previous code is kept and shown again.
            for (String entry : getResources().getStringArray(R.array.CountryCodes)) {
                String[] values = entry.split(",");
                if (country != null && values[1].trim().equals(country.trim())) {
                    countryCode = values[0];
                    break;
                }
            }
            areaCodeView.setText("+" + countryCode);
        }
    }

    /**
     * 4081 answers the code request: a null obj means the code was sent, and a new one can be
     * asked for after a minute.
     */
    @Override
    protected void onMessage(Message msg) {
        if (msg.what != Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE) {
            return;
        }
        hideDialog();
        if (msg.obj == null) {
            // The toast names the trimmed number as typed, without the country code.
            ToastUtils.showToast(this, getString(R.string.note_msg_sent, phoneInput.getText().toString().trim()));
            startCountdown();
        } else if (msg.obj instanceof RestMessage) {
            // Each known error code maps to its own toast, and any other code shows the
            // unknown-error toast; an obj of any other type only hides the dialog.
            switch (((RestMessage) msg.obj).getErrorCode()) {
                case 2030:
                    ToastUtils.showToast(this, R.string.invalid_phone_format);
                    break;
                case 2031:
                    ToastUtils.showToast(this, R.string.phone_code_already_sent);
                    break;
                case 2032:
                    ToastUtils.showToast(this, R.string.phone_already_reg);
                    break;
                case 2050:
                    ToastUtils.showToast(this, R.string.reg_error_phonenumber_lack_0);
                    break;
                case 4102:
                    ToastUtils.showToast(this, R.string.register_error_4102);
                    break;
                default:
                    ToastUtils.showToast(this, R.string.unknown_error);
                    break;
            }
        } else if (msg.obj instanceof Exception) {
            ToastUtils.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    private void startCountdown() {
        sendCodeView.setEnabled(false);
        // interval(0, 1 s) fires at once, and take(61) with 60 - tick yields 60, 59, and so on
        // down to 0, one value per second; completion then re-enables the link and restores its
        // text.
        countdown = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(RESEND_INTERVAL_SECONDS + 1)
                .map(tick -> RESEND_INTERVAL_SECONDS - tick)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(left -> sendCodeView.setText(getString(R.string.resend_sms_tip, left)), error -> {
                }, () -> {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText(R.string.send_verify_code);
                });
    }

    @Override
    protected void onDestroy() {
        // countdown is null when no code was ever sent; disposing it stops the ticks from updating
        // a view after the activity is gone.
        if (countdown != null) {
            countdown.dispose();
        }
        super.onDestroy();
    }
}
