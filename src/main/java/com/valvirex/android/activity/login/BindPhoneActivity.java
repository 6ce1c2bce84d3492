/*
 * Binds a phone number to a WeChat sign-in, using the uuid, nickname and avatar passed in the
 * launching intent. The user requests an SMS code, which starts a 60-second resend countdown, then
 * submits the number and code through the AIDL service. Replies come back through onMessage in
 * sequence: a login response triggers a server config fetch, and a successful config reply stores
 * the login mode and posts loginRunnable. That runnable opens either the post-register guide or
 * the main screen. countryCode is shared by the SMS request and the bind request, and the country
 * picker can change it.
 */
package com.valvirex.android.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BindPhoneActivity extends BaseMobileActivity {


  private final static String TAG = "BindPhoneActivity";
  private final static int RESEND_INTERVAL_SECONDS = 60;
  public static final int REQUEST_CODE_COUNTRY = 1;


  private String countryCode;
  private TextView sendSmsView;
  private TextView phoneRegionView;
  private EditText phoneNumberEdit;
  private EditText smsCodeEdit;
  private Button continueButton;
  private Disposable timerDisposable;
  private String avatarUrl;
  private String nickname;
  private String uuid;
  private Handler handler;
  private boolean firstWeChatLogin = false;
  /**
   * Posted from the BS_SERVER_CONFIG_RESPONSE branch only after a 200 reply. The guide opens only
   * when this was the first WeChat login and the service reports a cloud meeting room; otherwise
   * the main screen opens. Both dialogs are closed first because the LoginResponse branch leaves
   * the waiting dialog up until this point.
   */
  private Runnable loginRunnable = () -> {
    hideDialog();
    dismissWaitingDialog();
    try {
      CloudMeetingRoom meetingRoom = getAIDLService().getCloudMeetingRoom();
      if (meetingRoom != null && firstWeChatLogin) {
        startGuideActivity(meetingRoom.getMeetingNumber());
      } else {
        goMainActivity();
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bind_phone);
    Intent intent = getIntent();
    // Any of these extras may be absent and then stay null; they are passed as-is into the bind
    // request.
    avatarUrl = intent.getStringExtra("logo");
    nickname = intent.getStringExtra("nickname");
    uuid = intent.getStringExtra("uuid");
    initViews();
  }

  @SuppressLint("CheckResult")
  private void initViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Created on the main thread, so loginRunnable later runs on the UI thread.
    handler =  new Handler();
    RoundedImageView avatarImage = findViewById(R.id.view_photo);
    phoneRegionView = findViewById(R.id.tv_phone_region);
    sendSmsView = findViewById(R.id.tv_sms_send);
    TextView nickNameText = findViewById(R.id.tv_nickname);
    phoneNumberEdit = findViewById(R.id.et_phone_number);
    smsCodeEdit = findViewById(R.id.et_sms_code);
    continueButton = findViewById(R.id.bt_continue);
    nickNameText.setText(nickname);

    RequestOptions requestOptions = new RequestOptions()
        .placeholder(R.drawable.null_img_contact)
        .error(R.drawable.null_img_contact).fallback(R.drawable.null_img_contact);

    Glide.with(this).load(avatarUrl).apply(requestOptions).into(avatarImage);

    phoneRegionView.setOnClickListener(view -> {
      Intent countryIntent = new Intent(BindPhoneActivity.this, CountryCodeActivity.class);
      startActivityForResult(countryIntent, REQUEST_CODE_COUNTRY);
    });

    sendSmsView.setOnClickListener(view -> {
      AnalyticsTracker.trackEvent(this,"login_wx_bind_phone_send_sms");
      sendSmsCode("smsWeChatLogin");
    });
    // The value is null when the SIM-derived dialing code is not in the CountryCodes array, so it
    // falls back to "86".
    countryCode = CountryCodeActivity.getCountryCode(BindPhoneActivity.this);
    if (StringUtils.isEmpty(countryCode)) {
      countryCode = "86";
    }
    phoneRegionView.setText(String.format("+%s", countryCode));
    // the continue button is enabled only when both the phone number and the sms code are filled in
    Observable.combineLatest(RxTextView.textChanges(phoneNumberEdit), RxTextView.textChanges(smsCodeEdit),
        (phoneNumber, code) -> {
          boolean noPhoneNumber = TextUtils.isEmpty(phoneNumber);
          boolean hasSmsCode = !TextUtils.isEmpty(code);
          return !noPhoneNumber && hasSmsCode;
        }).subscribe((Consumer<Boolean>) enabled -> {
      continueButton.setEnabled(enabled);
    });
    // throttleFirst drops further taps within one second of an accepted tap, so a double tap sends
    // a single bind request.
    RxView.clicks(continueButton).throttleFirst(1, TimeUnit.SECONDS)
        .subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
      AnalyticsTracker.trackEvent(this,"login_wx_bind_phone_send_ok");
      showWaitingDialog(
          getResources().getString(R.string.text_loading_wait),
          TAG);
      // Same "+code-number" form as sendSmsCode, e.g. code 86 and number 13800000000 give
      // "+86-13800000000".
      String phoneNumber = "+" + countryCode + "-" + phoneNumberEdit.getText().toString().trim();
      String smsCode = smsCodeEdit.getText().toString().trim();
      ClientInfoPrefs clientInfoPrefs = new ClientInfoPrefs(BindPhoneActivity.this);
      WechatBindPhoneParams params = new WechatBindPhoneParams(uuid,
          phoneNumber,
          smsCode,
          avatarUrl,
          nickname,
          CommonUtils.getSerialNumber(BindPhoneActivity.this),
          "",
          DeviceType.SOFT.getValue(),
          "",
          clientInfoPrefs.getDeviceModel(),
          clientInfoPrefs.getOsVersion(),
          clientInfoPrefs.getDeviceName(),
          null,
          "4.26.9-6528",
          "",
          "com.valvirex.rflink"
      );
      try {
        // The waiting dialog stays up until BS_LOGIN_RESPONSE arrives; only a RemoteException
        // closes it here.
        getAIDLService().wechatBindPhone(params);
      } catch (RemoteException e) {
        L.e(TAG, e);
        dismissWaitingDialog();
      }
    }, throwable -> {
    });
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // The picker returns a country name, not a dialing code, so it is mapped back through the
    // "code,name" entries of CountryCodes. If no entry matches, countryCode keeps its previous
    // value.
    if (requestCode == REQUEST_CODE_COUNTRY && resultCode == RESULT_OK) {

      String country = data.getStringExtra(CountryCodeActivity.EXTRA_COUNTRY_CODE);
      if (country != null) {
        String countryCodes[] = getResources().getStringArray(R.array.CountryCodes);

        for (String entry : countryCodes) {
          String[] countryCodeValues = entry.split(",");
          if (countryCodeValues[1].trim().equals(country.trim())) {
            countryCode = countryCodeValues[0];
            break;
          }
        }
        phoneRegionView.setText(String.format("+%s", countryCode));
      }
    }
  }

  private void startResendCountdown() {
    // Emits ticks 0 to 60 one second apart, 61 values in all, mapped to 60 - tick. Tick 0 shows 60
    // and tick 60 shows 0, after which onComplete runs.
    Observable.interval(0, 1, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .take(RESEND_INTERVAL_SECONDS + 1).map(new Function<Long, Long>() {
      @Override
      public Long apply(Long tick) throws Exception {
        return RESEND_INTERVAL_SECONDS - tick;
      }
    })
        .doOnSubscribe(new Consumer<Disposable>() {
          // Runs at subscription, before the first tick, so the send link cannot be tapped again
          // while the countdown is running. onBackPressed relies on this disabled state.
          @Override public void accept(Disposable disposable) throws Exception {
            sendSmsView.setEnabled(false);
            sendSmsView.setClickable(false);
          }
        }).subscribe(new Observer<Long>() {
      @Override public void onSubscribe(Disposable d) {
        // Kept so that onDestroy can stop the timer.
        timerDisposable = d;
      }

      @Override public void onNext(Long secondsLeft) {
        showCountdownText(secondsLeft);
      }

      public void showCountdownText(Long time) {

        sendSmsView.setTextColor(
            BindPhoneActivity.this.getResources().getColor(R.color.text_color_30393946));

        sendSmsView.setText(String.format(
            getString(R.string.resend_sms_tip),
            time));
      }

      @Override public void onError(Throwable e) {

      }

      @Override public void onComplete() {
        // Turns the send link and region selector back on once the 0-second tick has been shown.
        sendSmsView.setClickable(true);
        sendSmsView.setEnabled(true);
        phoneRegionView.setEnabled(true);

        sendSmsView.setTextColor(Color.parseColor("#44B5FF"));
        sendSmsView.setText(R.string.send_verify_code);
      }
    });
  }

  @Override
  protected void onMessage(Message msg) {
    // A null obj means the code was sent; a RestMessage carries a server error code; an Exception
    // means the request failed. For any other obj, only arg1 == 403 produces a dialog.
    if (msg.what == Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE) { // sms code request response
      hideDialog();
      if (msg.obj == null) {
        // The countdown starts only after the server confirms, not when the link is tapped.
        startResendCountdown();
        // send code success;
        ToastUtils.showToast(this, getString(R.string.note_msg_sent,
            phoneNumberEdit.getText().toString().trim()));
      } else if (msg.obj instanceof RestMessage) {
        RestMessage message = (RestMessage) msg.obj;
        L.i(TAG, "message.getErrorCode()=" + message.getErrorCode());
        switch (message.getErrorCode()) {
          // Codes not listed fall to default and show nothing, because hideDialog has already run
          // above.
          case 2030:// error 2030, invalid phone number format
            ToastUtils.showToast(this, R.string.invalid_phone_format);
            break;
          case 2031: // error 2031, sms sent recently
            ToastUtils.showToast(this, R.string.phone_code_already_sent);
            break;
          case 2035:
            showRegisterFailedDialog();
            break;
          case 2032:
            ToastUtils.showToast(this, R.string.phone_already_reg);
            break;
          case 2050:
            ToastUtils.showToast(this, R.string.reg_error_phonenumber_lack_0);
            break;
          case 4102:
            showRegisterErrorDialog();
            break;
          default:
            break;
        }
      } else if (msg.obj instanceof Exception) {
        // http request Exception;
        L.e("failure with exception ", String.valueOf(((Exception) msg.obj).getMessage()));
        ToastUtils.showToast(this, R.string.http_connect_failure_exception);
      } else {
        if (msg.arg1 == 403) {
          showRegisterErrorDialog();
        }
      }
    }

    // This is the reply to wechatBindPhone. Every branch except LoginResponse closes both dialogs
    // right away. A LoginResponse keeps them open through the config fetch until loginRunnable
    // runs.
    if (msg.what == Msg.Business.BS_LOGIN_RESPONSE) { // login response
      L.i("BindPhoneActivity", "OtherLoginActivity, BS_LOGIN_RESPONSE:" + msg.what + "--" + msg.obj);
      Object result = msg.obj;
      if(result == null){
        hideDialog();
        dismissWaitingDialog();
        ToastUtils.showToast(this, R.string.http_connect_failure_exception);
        return ;
      }

      if ((result instanceof Exception)) {
        hideDialog();
        dismissWaitingDialog();
        Exception e = (Exception) result;
        handleLoginException(e);
      } else if (result instanceof RestMessage) {
        hideDialog();
        dismissWaitingDialog();
        RestMessage restMessage = (RestMessage) result;
        handleRestError(restMessage);
      } else if ((result instanceof LoginResponse)) {
        handleLoginResponse((LoginResponse) result);
      } else {
        dismissWaitingDialog();
        hideDialog();
        ToastUtils.showToast(this, R.string.http_connect_failure_exception);
      }
    } else if (Msg.Business.BS_SERVER_CONFIG_RESPONSE == msg.what) { // server config response, which follows the bind
      if (msg.arg1 == 200) {
        ClientInfoPrefs clientInfoPrefs = new ClientInfoPrefs(BindPhoneActivity.this);
        // The "loginWeChat" key is empty only before the first WeChat sign-in completes here, so
        // firstWeChatLogin is set at most once per install. The key is written right below.
        if(StringUtils.isEmpty(clientInfoPrefs.getString("loginWeChat"))){
          firstWeChatLogin = true;
          clientInfoPrefs.setFirstLogin(true);
        }
        clientInfoPrefs.putString("loginWeChat","loginModeWeChat");
        clientInfoPrefs.putString("loginMode","loginModeWeChat");

        // Removing the pending runnable first means repeated config replies within 500 ms lead to
        // a single navigation.
        handler.removeCallbacks(loginRunnable);
        handler.postDelayed(loginRunnable,500);
      } else {
        dismissWaitingDialog();
        hideDialog();
        ToastUtils.showToast(MobileApplication.getContext(), R.string.http_connect_failure_exception);
      }
    }
  }


  /**
   * Both buttons do nothing beyond closing the prompt; -1 is passed for the second button label.
   */
  private void showRegisterErrorDialog() {
    NemoPromptDialog.newInstance(
        getSupportFragmentManager(),
        () -> {
        },
        null,
        getString(R.string.dialog_alert_title),
        getString(R.string.register_error_4102),
        R.string.OK,
        -1
    );
  }

  private void showRegisterFailedDialog() {
    NemoPromptDialog.newInstance(
        getSupportFragmentManager(),
        () -> {
        },
        null,
        getString(R.string.title_register_failed),
        getString(R.string.pwd_reset_error_2035),
        R.string.OK,
        -1
    );
  }

  /**
   * Shows a loading dialog that is hidden when the 4081 reply arrives. A RemoteException is logged
   * and hides it.
   */
  private void sendSmsCode(String smsMode) {
    // NetManager.prepare() runs before the request is handed to the AIDL service.
    popupDialog(R.string.loading);
    NetManager.prepare();
    String phoneNumber = "+" + countryCode + "-" + phoneNumberEdit.getText().toString().trim();
    try {
      getAIDLService().requestSmsCode(phoneNumber,
          CommonUtils.getSerialNumber(BindPhoneActivity.this),
          smsMode);
    } catch (RemoteException e) {
      L.e(TAG, e);
      hideDialog();
    }
  }


  @Override
  protected void onDestroy() {
    // Stops the countdown so its observer no longer touches the views after the activity is gone.
    if (timerDisposable != null && !timerDisposable.isDisposed()) {
      timerDisposable.dispose();
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    AnalyticsTracker.trackEvent(this,"login_wx_bind_phone_send_cancel");
    // While the countdown runs the send link is disabled, so the user must confirm before leaving;
    // the second button keeps them on the screen.
    if (sendSmsView.isEnabled()) {
      finish();
    } else {
      NemoPromptDialog.newInstance(
          getSupportFragmentManager(),
          () -> finish(),
          () -> {
          },
          getResources().getString(R.string.dialog_alert_title),
          getResources().getString(R.string.prompt_activation_code_tips),
          R.string.goback,
          R.string.waiting
      );
    }
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    }
    // Returns true for every item, so the menu event is consumed even when it is not the home
    // button.
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is routed through onBackPressed so that it gets the same confirmation.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      onBackPressed();
    }
    return false;
  }


  public void startGuideActivity(String meetingNumber) {
    Intent intent = new Intent(BindPhoneActivity.this, GuideAfterRegisterActivity.class);
    // The meeting number travels under the "m_cmr_number" extra key.
    intent.putExtra("m_cmr_number", meetingNumber);
    startActivity(intent);
  }


  public void handleLoginException(Exception e) {
    // A null message is treated as "" so that the contains checks cannot throw. Matching is done
    // on substrings of the exception text, and any unmatched exception falls back to a generic
    // toast.
    String message = e.getMessage() == null ? "" : e.getMessage();
    if (message.contains("ExtCertPathValidatorException")) {
      L.i(TAG,"Certificate not valid until");
      SingleButtonDialog.show(getSupportFragmentManager(), getResources().getString(R.string.secrity_warning),
          getResources().getString(R.string.could_not_validate_certificate),
          getString(R.string.sure), null, "ExtCertPathValidatorException");

    } else if (message.contains("SOCKS : authentication failed")) {
      ToastUtils.showToast(this,
          getString(R.string.socket_agent) + " " + getString(R.string.sock_error_user_password));
    } else {
      L.w(message);
      ToastUtils.showToast(this, R.string.http_connect_failure_exception);
    }
  }

  public void handleLoginResponse(LoginResponse loginResponse) {
    // 完成概要配置的远程更新
    try {
      if (getAIDLService() != null) {
        getAIDLService().fetchServerConfig(true, true);
      }
    } catch (RemoteException e) {
      L.e("fetchServerConfig failure" + e);
    }
  }

  public void handleRestError(RestMessage restMessage) {
    // Codes 2001, 2004 and 4104 share one dialog text. Codes 500 and 10500, along with any
    // unlisted code, show the generic connection toast.
    switch (restMessage.getErrorCode()) {
      case 2004://  登录时用户名密码不匹配
      case 2001://  登录时用户名密码不匹配
        showLoginErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
        break;
      case 4103:
        showLoginErrorDialog(getResources().getString(R.string.login_failure_4103));
        break;
      case 4104:
        showLoginErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
        break;
      case 10300://  User not exist
        ToastUtils.showToast(this, R.string.text_user_not_exist);
        break;
      case 2037: // error 2037, the activation code is incorrect
        ToastUtils.showToast(this, R.string.invalid_activation_code);
        break;
      case 2040://自定义密码错误
        ToastUtils.showToast(this, R.string.jalrovik_custom_password_invalid);
        break;
      case 500:
        ToastUtils.showToast(this, R.string.http_connect_failure_exception);
        break;
      case 10500:
        ToastUtils.showToast(this, R.string.http_connect_failure_exception);
        break;
      case 10501:// wechat has been bound
        ToastUtils.showToast(this, R.string.tip_wechat_has_bound);
        break;
      default:
        ToastUtils.showToast(this, R.string.http_connect_failure_exception);
        break;
    }
  }


  private void showLoginErrorDialog(String errorMessage) {
    // The message text is also passed as the dialog's tag.
    SingleButtonDialog.show(getSupportFragmentManager(), getResources().getString(R.string.dialog_alert_title),
        errorMessage, getString(R.string.sure), null, errorMessage);
  }
}
