/*
 * Join-meeting screen: the user types a meeting number or address, or picks one from recent call
 * records, sets audio and video mute switches, and starts a call through MakeCallManager. Recent
 * records load from the remote service once the base activity reports the service ready. They load
 * again whenever a call-state-change broadcast arrives; that receiver is registered in onCreate
 * and unregistered in onDestroy. Before calling, isSelf compares the input with the logged-in
 * user's email or phone and blocks self-calls. A voice-phone button offers the first configured
 * dial-in number through a dialog that opens the system dialer.
 */
package com.valvirex.android.activity.business.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.utils.LocaleUtil;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.CallRecordAdapter;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.view.SwitchView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.manager.NetManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

/**
 *
 * 入会页面
 */
public class JoinMeetingActivity extends BaseMobileActivity {

    private static final String TAG = "JoinMeetingActivity";
    private EditText callNumberView;
    private TextView switch_keyboard;
    /**
     * 通话记录adapter
     */
    private CallRecordAdapter recentListAdapter;

    /**
     * 入会小号
     */
    private CloudMeetingRoom myCmr;
    /**
     * Intent extra key under which the starting screen passes the CloudMeetingRoom that onCreate
     * reads into myCmr; if the extra is absent, myCmr is null.
     */
    public static final String KEY_MY_CMR = "myCmr";

    private InputMethodManager inputMethodManager;

    private DatabaseAccessor db;

    private View rootView;

    /**
     * 入会及通话记录刷新广播
     */
    private BroadcastReceiver updateCallListBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter registers only CALL_STATE_CHANGE, so
            // any other action reaching this receiver is ignored instead of reloading the list.
            if (!TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals(IntentActions.Receiver.CALL_STATE_CHANGE)) {
                getRecentCallRecord();
            }
        }
    };

    /**
     * Characters the input accepts through DigitsKeyListener: digits, both letter cases and . @ +
     * - * / #, so numeric meeting numbers and email-style addresses can both be typed; any other
     * key is dropped.
     */
    private static final String DIGITS =
        "1234567890.@+-*/#abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Mute flags set only by the switch listeners in onCreate and passed to callWithSettings; both
     * stay false until the user toggles a switch.
     */
    private boolean isAudioMute;
    private boolean isVideoMute;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentActions.Receiver.CALL_STATE_CHANGE);
        // Paired with unregisterReceiver in onDestroy; getRecentCallRecord checks
        // recentListAdapter for null, so a refresh that finds no adapter does nothing.
        registerReceiver(updateCallListBroadcast, filter);

        setContentView(R.layout.activity_join_meeting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        db = new DatabaseAccessor();
        myCmr = getIntent().getParcelableExtra(KEY_MY_CMR);

        rootView = findViewById(R.id.join_meeting_root);
        callNumberView = findViewById(R.id.call_number);
        callNumberView.setShowSoftInputOnFocus(true);
        callNumberView.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        switch_keyboard = findViewById(R.id.switch_keyboard);
        // Toggles between numeric and text keyboards: the keyboard is hidden first, the input type
        // flipped, then focus is requested and the keyboard forced open again so it reopens in the
        // new mode. setInputType installs its own key listener, so the numeric branch re-applies
        // DIGITS to keep letters and symbols accepted.
        switch_keyboard.setOnClickListener(v -> {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(callNumberView.getWindowToken(), 0);
            }
            if (callNumberView.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                switch_keyboard.setText(R.string.switch_keyboard_number);
                callNumberView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                switch_keyboard.setText(R.string.switch_keyboard_text);
                callNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
                callNumberView.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
            }
            callNumberView.setFocusable(true);
            callNumberView.requestFocus();
            callNumberView.invalidate();
            inputMethodManager.showSoftInput(callNumberView, InputMethodManager.SHOW_FORCED);
        });
        TextView voicePhone = findViewById(R.id.voice_phone);
        voicePhone.setVisibility(View.VISIBLE);
        // Offers the dial-in number: with no server config, phone stays empty and no dialog opens.
        // A comma-separated list keeps only its first entry, e.g. "A,B" gives "A". The keyboard is
        // hidden so it does not cover the dialog.
        voicePhone.setOnClickListener(v -> {
            String phone = "";
            if (NetManager.getServerConfig() != null) {
                phone = NetManager.getServerConfig().getPstnOutNumbers();
            }
            if (phone.contains(",")) {
                phone = phone.split(",")[0];
            }
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(callNumberView.getWindowToken(), 0);
            }
            if (StringUtils.isNotEmpty(phone)) {
                String tips = getString(R.string.phone_tips);
                // The tip format takes two arguments; the number fills the first and the second is
                // filled with an empty string.
                String content = String.format(tips, phone, "");
                showDialPhoneDialog(content, phone);
            }

        });
        TextView joinBtn = findViewById(R.id.join_meeting);
        // Enables the join button only while the input is non-empty; RxTextView emits the current
        // text on subscribe, so the button starts disabled when the field is empty.
        RxTextView.textChanges(callNumberView).subscribeOn(AndroidSchedulers.mainThread()).subscribe((CharSequence sequence) -> {
            joinBtn.setEnabled(StringUtils.isNotEmpty(sequence.toString()));
        });
        joinBtn.setOnClickListener(view -> {
            onClickJoinMeeting();
        });

        ListView recentsListView = findViewById(R.id.list_recents);

        // 设置adapter
        recentListAdapter = new CallRecordAdapter(this);
        recentsListView.setAdapter(recentListAdapter);

        // Tapping a recent record copies its dial number into the input; the bounds check guards a
        // position outside the adapter's current list.
        recentsListView.setOnItemClickListener((adapterView, view, position, l) -> {
            List<CallRecord> callRecordList = recentListAdapter.getData();
            if (position >= 0 && position < callRecordList.size()) {
                CallRecord callRecord = callRecordList.get(position);
                callNumberView.setText(callRecord.getDailNumber());
            }
        });
        SwitchView switch_audio = findViewById(R.id.swithc_aduio);
        SwitchView switch_video = findViewById(R.id.swithc_video);
        switch_audio.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        switch_video.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Each switch only records its state; nothing is sent until the join button is pressed.
        switch_audio.setOnSwitchListener((mute) -> {
            isAudioMute = mute;
        });
        switch_video.setOnSwitchListener((mute) -> {
            isVideoMute = mute;
        });
    }

    /**
     * Content is HTML and is parsed with compact mode on Android N and later, and with the
     * single-argument fromHtml before that. The primary button uses ACTION_DIAL with a tel: URI,
     * so the dialer opens prefilled and the user still places the call.
     */
    private void showDialPhoneDialog(String content, String mPhone) {
        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            text = Html.fromHtml(content);
        }
        DoubleButtonDialog dialPhoneDialog = new DoubleButtonDialog.Builder()
            .setTitle(getString(R.string.phone_gomeeting))
            .setContent(text)
            .setPrimaryButtonText(getString(R.string.service_phone_daile))
            .setTag("PhoneCallMeeting")
            .build();
        dialPhoneDialog.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                String number = "tel:" + mPhone;
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                // NEW_TASK starts the dialer in its own task.
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(call);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        dialPhoneDialog.show(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs the key code of every key event, then leaves dispatch to the default handling.
        L.i(TAG, "event:" + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, the input regains focus and the keyboard
        // is forced open; onPause hides it again using the root view's window token.
        callNumberView.setShowSoftInputOnFocus(true);
        callNumberView.requestFocus();
        inputMethodManager.showSoftInput(callNumberView, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "hide input keyboard");
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateCallListBroadcast);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL mNemoSDK) {
        // First load of the recent list; it cannot happen in onCreate because it needs the bound
        // service.
        getRecentCallRecord();
    }

    /**
     * 获取通话记录
     */
    public void getRecentCallRecord() {

        // Builds the recent list: it fetches records from the service, reverses their order, then
        // pins the user's own meeting room number at index 0 before handing the list to the
        // adapter. A RemoteException is only printed, and the adapter keeps its previous data.
        List<CallRecord> callRecordList;
        try {
            if (getAIDLService() != null) {
                callRecordList = getAIDLService().listCallRecords();
                L.i(TAG, "getRecentCallRecord:records:" + callRecordList);
                if (callRecordList != null) {
                    Collections.reverse(callRecordList);
                    if (recentListAdapter != null) {
                        // The room number is cached in preferences under "cloudMeetingNumber" and
                        // looked up in the local database to find a saved record for it.
                        String mCloudMeetingNumber =
                            AppPreferences2.getInstance().getString("cloudMeetingNumber");
                        CallRecord callRecord = db.queryCallRecordByNumber(
                            mCloudMeetingNumber);
                        //callrecord为空，说明未保存过小号
                        if (callRecord == null) {
                            CloudMeetingRoom cloudMeetingRoom;
                            if (getAIDLService() != null) {
                                // No saved record: the room is fetched from the service, its
                                // number is cached in preferences, and a record built from its
                                // name, number and password is inserted at the top. If the service
                                // returns no room, the list is shown without a pinned entry.
                                cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
                                if (cloudMeetingRoom != null) {
                                    L.i(TAG,
                                        "getAIDLService cmr: " + cloudMeetingRoom.toString());
                                    AppPreferences2.getInstance().putString(
                                        "cloudMeetingNumber",
                                        cloudMeetingRoom.getMeetingNumber());
                                    callRecord = new CallRecord();
                                    callRecord.setDisplayName(cloudMeetingRoom.getDisplayName());
                                    callRecord.setDailNumber(cloudMeetingRoom.getMeetingNumber());
                                    callRecord.setRoompwd(cloudMeetingRoom.getPassword());
                                    callRecord.setCallType(3);
                                    callRecordList.add(0, callRecord);
                                }
                            }
                        }
                        // 小号已存在,小号始终置首位
                        else {
                            // A saved record exists: every entry with the same dial number is
                            // removed, and i-- steps back because remove shifts later items left.
                            // The saved record is then inserted at index 0 only if at least one
                            // match was found. Example: [X, M, Y, M] with room number M becomes
                            // [M, X, Y].
                            boolean isExist = false;
                            for (int i = 0; i < callRecordList.size(); i++) {
                                if (callRecordList.get(i).getDailNumber().equals(
                                    callRecord.getDailNumber())) {
                                    isExist = true;
                                    callRecordList.remove(i);
                                    i--;
                                }
                            }
                            if (isExist) {
                                callRecordList.add(0, callRecord);
                            }

                        }
                        L.i(TAG, "CALL LIST: "
                            + callRecordList.toString());
                        // The adapter's own list is replaced and a redraw requested.
                        recentListAdapter.setData(callRecordList);
                        recentListAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the trimmed input matches the logged-in user. Input containing "@"
     * must equal the profile email exactly. Otherwise both profile phone and input split at "-"
     * into country code and number. Example: profile "1-5551234" matches input "1-5551234" (codes
     * and numbers equal) and "5551234" (no code given, numbers compared alone). Empty input, a
     * missing service, a missing profile or a RemoteException give false.
     */
    private boolean isSelf() {
        String callNumber = callNumberView.getText().toString().trim();
        boolean result = false;
        if (callNumber.length() == 0) {
            return result;
        }
        if (getAIDLService() != null) {
            LoginResponse login;
            try {
                login = getAIDLService().getLoginResponseCurrent();

                if (login != null && login.getUserProfile() != null) {
                    String email = login.getUserProfile().getEmail();
                    String cellPhone = login.getUserProfile().getCellPhone();
                    if (callNumber.contains("@")) {
                        if (email != null && email.equals(callNumber)) {
                            result = true;
                        }
                    } else {
                        String countryCode = null;
                        String cellPhoneNumber = null;
                        if (cellPhone != null) {
                            if (cellPhone.contains("-")) {
                                String[] array = cellPhone.split("-");
                                // Split drops trailing empty strings, so "1-" yields ["1"] and
                                // only a country code is set.
                                if (array.length == 1) {
                                    countryCode = array[0];
                                }
                                if (array.length >= 2) {
                                    countryCode = array[0];
                                    cellPhoneNumber = array[1];
                                }
                            } else {
                                cellPhoneNumber = cellPhone;
                            }
                        }
                        String countryNumber = null;
                        if (callNumber.contains("-")) {
                            String[] array = callNumber.split("-");
                            if (array.length == 1) {
                                countryNumber = array[0];
                            }
                            // Input like "1-" gives a country code but no number; callNumber
                            // becomes null and the match fails.
                            if (array.length >= 2) {
                                countryNumber = array[0];
                                callNumber = array[1];
                            } else {
                                callNumber = null;
                            }
                        }
                        if (countryNumber == null) {
                            if (callNumber != null && callNumber.equals(cellPhoneNumber)) {
                                result = true;
                            }
                        } else {
                            if (countryNumber.equals(countryCode)
                                && callNumber != null
                                && callNumber.equals(cellPhoneNumber)) {
                                result = true;
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 点击入会
     */
    private void onClickJoinMeeting() {
        // The call uses the untrimmed text, while isSelf compares the trimmed text.
        String callNumber = callNumberView.getText().toString();
        if (LocaleUtil.isEmpty(callNumber)) {
            // 呼叫号码为空
            ToastUtils.show(JoinMeetingActivity.this, R.string.dial_error_null_nemo_number);
        } else if (isSelf()) {
            ToastUtils.show(this, R.string.make_call_hint_call_self);
        } else {
            new MakeCallManager(JoinMeetingActivity.this).callWithSettings(callNumber, isAudioMute,
                isVideoMute, false);
        }
    }

    /**
     * 点击入会
     */
    private void onClickJoinMyMeeting() {
        // Dials the room passed in under KEY_MY_CMR with its password; myCmr is null when the
        // extra is absent.
        new MakeCallManager(this).callWithPassword(myCmr.getMeetingNumber(),
            myCmr.getPassword());
    }

    /**
     * 存入呼叫记录
     */
    private void saveOrUpdateCallRecord(final CallRecord callrecord) {
        // Forwards the record to the service for storage; without a service it does nothing, and a
        // RemoteException is logged.
        if (getAIDLService() != null) {
            try {
                getAIDLService().saveCallRecord(callrecord);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }
    }

}
