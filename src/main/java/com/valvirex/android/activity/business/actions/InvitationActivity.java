/*
 * Lets a signed-in user set up a meeting and send an invitation link through a share channel. The
 * user picks a subject, a start time, a duration and a meeting room number, and can also have a
 * device calendar event added. Data arrives asynchronously. Once the remote service is ready, the
 * activity asks it for the user's meeting rooms, and the reply comes back through
 * NotificationHandler. A room number is then recommended and shown, and a second request fetches
 * the share link and dial-in details for that number. Tapping a channel records it in one of the
 * isFrom flags: a personal room is shared at once, while any other room is first scheduled through
 * the service and shared from the success handler. After sharing an immediate meeting, coming back
 * to the screen within three minutes offers to join the call.
 */
package com.valvirex.android.activity.business.actions;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.utils.LocaleUtil;
import android.utils.SafeHandler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.model.MeetingRoomInfo;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.ClientInfoPrefs;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.thirdparty.ShareUtils;
import com.valvirex.android.utils.CalendarReminderUtils;
import com.valvirex.android.utils.DisplayUtil;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.ycuwq.datepicker.datetime.DateTimePickerDialogFragment;
import com.ycuwq.datepicker.industry.IndustryPickerDialogFragment;
import com.ycuwq.datepicker.time.TimePickerDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 入会页面
 */
public class InvitationActivity extends BaseMobileActivity implements View.OnClickListener {

    /**
     * Extra key whose value onCreate copies into intentNC20From.
     */
    public static final String FLAG_INTENT_FROM = "flag_intent_from";
    public static final String FLAG_INTENT_NC20 = "flag_intent_nc20";
    private static final String TAG = "InvitationActivity";
    private EditText edtMeetingSubject;
    /**
     * Share link for the current room number. It starts empty and is replaced only when a link
     * reply carries a model, so a reply without a model keeps the previous link.
     */
    private String shareUrl = "";
    /**
     * Number used for calls, scheduling and every share text. It is set from the cloud room when
     * the service connects, then by the room recommendation, by a picker choice, or by the
     * fallback in getMeetingInfoFailed. makeCall refuses to dial while it is null.
     */
    private String recommendNumber;
    /**
     * True while the meeting starts immediately. The time label then shows the default text, start
     * times become now plus one minute, no calendar event is added, and onResume may offer to
     * join.
     */
    private boolean isNow = true;
    /**
     * Default duration is one hour. Together with durationMinute it sets every end time and the
     * calendar event length.
     */
    private int durationHour = 1;
    private int durationMinute = 0;
    private String cmrId;
    /**
     * Dial-in details from the last link reply, or null when none arrived. In that case the email
     * and calendar texts put empty strings in place of its numbers and password.
     */
    private CopyLinkContentModel contentModel;
    private TextView tvMeetingNumber;
    private Switch switchCalendar;
    private TextView txtMeetingTime;
    private TextView txtMeetingDuration;
    private TextView txtCalendar;
    /**
     * Holds the chosen start time. When a choice falls back to now, it is reset to the current
     * instant.
     */
    private Calendar calendar;
    /**
     * Set once a calendar event was added for the current start time, and cleared when a new
     * future time is chosen. Repeated shares therefore add one event per chosen time.
     */
    private boolean hasSetCalendar;
    private String loginUserDisplayName;
    /**
     * Each share tap sets one of these six flags and clears the other five, so at most one is set.
     * scheduledMeetingsSuccess reads them to resume the same channel after scheduling, clearing
     * the one it uses.
     */
    private boolean isFromShareWx;
    private boolean isFromShareSMS;
    private boolean isFromShareDingDing;
    private boolean isFromQYWx;
    private boolean isFromCopyLink;
    private boolean isFromMail;
    private DateTimePickerDialogFragment dateTimeDialog;
    private TimePickerDialogFragment durationDialog;
    private ProgressDialog dialog;
    private String startTime;
    private String endTime;
    /**
     * Start and end in epoch milliseconds. They are recomputed by the date picker, the duration
     * picker and scheduledMeetings, each with the same rules.
     */
    private long startTimeStamp;
    private long endTimeStamp;
    private LoginResponse loginResponse;
    private String enterpriseId;
    private int session;
    private String sessionType;
    private String meetingNumber;
    private String personMeetingNumber;
    private String enterpriseMeetingNumber;
    private int personSession;
    private int enterpriseSession;
    private String pageSource;
    private IndustryPickerDialogFragment meetingDialog;
    private BottomSheetDialog bottomSheetDialog;
    private SingleButtonDialog joinMeetingDialog;
    private String title;
    private String meetingDisplayName;
    /**
     * True when the current number is a personal room. Such rooms are shared directly from
     * onClick, while other rooms go through scheduledMeetings first.
     */
    private boolean isPersonMeeting;
    private CloudMeetingRoom cloudMeetingRoom;
    /**
     * Scratch label used while building the room lists. A local variable of the same name in
     * getMeetingInfoSuccess holds the recommended room's label instead.
     */
    private String meetingResult;
    /**
     * Number of the room last chosen in the picker. Together with selectNumberText it lets a later
     * room reload keep that choice.
     */
    private String selectNumber;
    /**
     * meetingDataList holds one '#'-joined record per offered room, and dataList holds the
     * matching label at the same index.
     */
    private ArrayList<String> meetingDataList = new ArrayList<>();
    private ArrayList<String> dataList = new ArrayList<>();
    private DialogFragment nc20MeetingDialog;

    private IWXAPI wxapi;
    private IWWAPI iwwapi;
    /**
     * Becomes true when the user picks a room in the picker and is not cleared anywhere in this
     * class, so later reloads keep preferring the pick.
     */
    private boolean isSelectNumber;
    private String selectNumberText;
    private boolean isShareUrlSuccess;
    /**
     * Time of the last share tap in epoch milliseconds, or 0 once the join prompt was answered.
     * onResume compares it with the current time.
     */
    private long shareTimeFlag;
    private String intentGuideFrom;
    private String intentNC20From;
    private long userId;
    private String meetingRoomId;
    private String cloudMeetingNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_invitation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The page source is sent only with the WeChat share analytics event.
        pageSource = getIntent().getStringExtra("page_source");
        tvMeetingNumber = findViewById(R.id.cmr_number);
        cloudMeetingNum = AppPreferences2.getInstance().getString("cloudMeetingNumber");
        intentGuideFrom = getIntent().getStringExtra("flag_intent_guide_from");
        intentNC20From = getIntent().getStringExtra(FLAG_INTENT_FROM);
        findViewById(R.id.reg_next_step_button).setOnClickListener(this);
        findViewById(R.id.seeting_meeting).setOnClickListener(this);
        findViewById(R.id.layoutTime).setOnClickListener(this);
        findViewById(R.id.layoutDuration).setOnClickListener(this);
        findViewById(R.id.rela_meeting_id).setOnClickListener(this);
        edtMeetingSubject = findViewById(R.id.edtMeetingSubject);
        edtMeetingSubject.setOnClickListener(this);
        txtMeetingTime = findViewById(R.id.txtMeetingTime);
        txtMeetingDuration = findViewById(R.id.txtMeetingDuration);
        txtCalendar = findViewById(R.id.txtCalendar);
        switchCalendar = findViewById(R.id.switchCalendar);
        // Starts at the current instant, which is the start time until the date picker changes it.
        calendar = Calendar.getInstance();

        // Calendar access is asked for up front, because every share path checks it before it
        // shares and adds an event.
        if (noCalendarPermission()) {
            requestCalendarPermission();
        }

        // The share sheet is built once here and reused. Tapping outside it does not close it; the
        // cancel item or a channel tap does.
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_invitation_share, null);
        bottomSheetDialog.setContentView(view);

        // Only the exact guide flag changes the layout here, so any other non-empty value leaves
        // the row as the layout defines it. In the guide flow the start time stays at now, because
        // the arrow is hidden and the row cannot be clicked, and the sheet hides its second row
        // plus the SMS, enterprise WeChat and DingTalk items.
        if (!TextUtils.isEmpty(intentGuideFrom)) {
            if (intentGuideFrom.equals("flag_intent_guide")) {
                findViewById(R.id.iv_meeting_time_next).setVisibility(View.GONE);
                findViewById(R.id.layoutTime).setClickable(false);
                //引导页面
                view.findViewById(R.id.ll_share_item_second).setVisibility(View.GONE);
                view.findViewById(R.id.invitation_by_sms).setVisibility(View.GONE);
                view.findViewById(R.id.invitation_by_qyweixin).setVisibility(View.GONE);
                view.findViewById(R.id.invitation_by_dingding).setVisibility(View.GONE);
            }
        }else {
            findViewById(R.id.layoutTime).setClickable(true);
            findViewById(R.id.iv_meeting_time_next).setVisibility(View.VISIBLE);
        }

        // Both share clients are created once here. Whether their app is installed is checked only
        // when the user shares.
        wxapi  = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwwapi = IwwapiFactory.getInstance().getIwwapi();
        // Every sheet item is handled by onClick of this activity, switched by view id.
        view.findViewById(R.id.invitation_by_weixin).setOnClickListener(this);
        view.findViewById(R.id.invitation_by_sms).setOnClickListener(this);
        view.findViewById(R.id.copy_link).setOnClickListener(this);
        view.findViewById(R.id.invitation_by_email).setOnClickListener(this);
        view.findViewById(R.id.invitation_by_qyweixin).setOnClickListener(this);
        view.findViewById(R.id.invitation_by_dingding).setOnClickListener(this);
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.reg_next_step_button)).setText(R.string.tips_add_meeting);
        String language = Locale.getDefault().getLanguage();
        // English text gets an extra right margin of 8 dp on the number label, converted to pixels
        // by DisplayUtil.
        if (!TextUtils.isEmpty(language) && language.equals("en")) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMeetingNumber.getLayoutParams();
            layoutParams.rightMargin = DisplayUtil.dip2px(8.0f);
            tvMeetingNumber.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offers to join only if a share tap happened less than three minutes (180,000 ms) ago,
        // the meeting starts now, and no join dialog is already added. For example, sharing to
        // WeChat and returning 90 seconds later shows the prompt, while returning after 200
        // seconds does not.
        if (shareTimeFlag != 0 && System.currentTimeMillis() - shareTimeFlag < 3 * 60 * 1000) {
            if (isNow) {
                if (joinMeetingDialog == null || !joinMeetingDialog.isAdded()) {
                    showAddMeetingDialog();
                }
            }
        }
    }

    /**
     * Builds a fresh non-cancelable join prompt on every call and adds it by fragment transaction
     * under a fixed tag. Each button removes it the same way.
     */
    public void showAddMeetingDialog() {
        joinMeetingDialog = new SingleButtonDialog.Builder()
                .setTitle(getString(R.string.meeting_invitation_send))
                .setCancelable(false)
                .setCloseVisible(true)
                .setMessageVisible(false)
                .setButtonText(getString(R.string.meeting_attend_immediately))
                .setListener(new SingleButtonDialog.ButtonListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        AnalyticsTracker.trackEvent(InvitationActivity.this, "initiate_page_join_dialog_join");
                        // Clearing the share time keeps onResume from offering the prompt again on
                        // the next return.
                        shareTimeFlag = 0;
                        makeCall();
                        getSupportFragmentManager().beginTransaction().remove(joinMeetingDialog).commit();
                    }

                    @Override
                    public void onCloseClicked(ImageView imageView) {
                        AnalyticsTracker.trackEvent(InvitationActivity.this, "initiate_page_join_dialog_cancel");
                        // Closing also clears the share time, so the prompt is not offered again
                        // for this share.
                        shareTimeFlag = 0;
                        getSupportFragmentManager().beginTransaction().remove(joinMeetingDialog).commit();
                    }
                })
                .build();
        joinMeetingDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(joinMeetingDialog, "invitation_join_dialog").commit();
    }

    /**
     * Closes the sheet before a channel opens its own screen. It does nothing if the sheet is not
     * showing.
     */
    private void hideShareSheet() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * True if either read or write calendar access is missing; event insertion needs both.
     */
    private boolean noCalendarPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for read access first, and its granted callback then asks for write access. One call
     * can therefore ask for both in turn, while a missing write permission alone is asked for
     * directly.
     */
    private void requestCalendarPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestReadCalendarPermission();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestWriteCalendarPermission();
        }
    }

    private void requestReadCalendarPermission() {
        PermissionUtils.requestCalendarPermission(this, Manifest.permission.READ_CALENDAR, new PermissionUtils.PermissionRequestCallback() {
            @Override
            public void onResult(boolean granted) {
                // A denial only shows a toast. The share tap that led here is not retried, so the
                // user must tap the channel again.
                if (!granted) {
                    ToastUtils.show(InvitationActivity.this, R.string.need_callendar_permission);
                } else {
                    requestWriteCalendarPermission();
                }
            }
        });
    }

    private void requestWriteCalendarPermission() {
        PermissionUtils.requestCalendarPermission(this, Manifest.permission.WRITE_CALENDAR, new PermissionUtils.PermissionRequestCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    ToastUtils.show(InvitationActivity.this, R.string.need_callendar_permission);
                }
            }
        });
    }


    /**
     * Handles the page buttons and the share-sheet items by view id. The API annotation follows
     * shareToWeixin, which is reachable from here.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_next_step_button:
                makeCall();
                break;
            case R.id.layoutTime:
                // Opening one picker closes the other two, so at most one picker shows at a time.
                showDateTimePickerDialog();
                hideDurationPickerDialog();
                hideMeetingIdDialog();
                break;
            case R.id.seeting_meeting:
            	AnalyticsTracker.trackEvent(InvitationActivity.this, "initiate_page_cmr_setting");
            	String cmrId;
            	// Without a cloud room, an empty id is passed to the cloud meeting page. This
            	// local cmrId hides the field of the same name.
            	if (cloudMeetingRoom == null) {
                	cmrId = "";
            	} else {
            		cmrId = cloudMeetingRoom.getId();
            	}
                H5PageManager.getInstance().gotoCloudMeeting(this, cmrId);
                break;
            case R.id.rela_meeting_id:
                // The room picker opens only after a room list arrived. The other two pickers
                // close either way.
                if (dataList != null && dataList.size() > 0) {
                    showMeetingIdDialog();
                }
                hideDurationPickerDialog();
                hideDateTimePickerDialog();
                break;
            case R.id.layoutDuration:
                showDurationPickerDialog();
                hideDateTimePickerDialog();
                hideMeetingIdDialog();
                break;
            case R.id.edtMeetingSubject:
                // Tapping the subject shows the cursor and switches the hint color.
                edtMeetingSubject.setCursorVisible(true);
                edtMeetingSubject.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                break;
            case R.id.invitation_by_weixin:
                // WeChat becomes the only pending channel, so a successful schedule reply shares
                // there and nowhere else.
                isFromShareWx = true;
                isFromShareSMS = false;
                isFromShareDingDing = false;
                isFromQYWx = false;
                isFromCopyLink = false;
                isFromMail = false;
                hideShareSheet();
                // The share time is stamped here, before any sharing, for the join prompt in
                // onResume.
                shareTimeFlag = System.currentTimeMillis();
                AnalyticsTracker.trackEvent(this, "initiate_page_share_wx", "source", pageSource);
                // With calendar access missing, only the permission request runs. A personal room
                // is shared at once, and any other room is scheduled first, with sharing
                // continuing in scheduledMeetingsSuccess.
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else if (isPersonMeeting) {
                    shareToWeixin();
                } else {
                    scheduledMeetings();
                }
                break;
            case R.id.invitation_by_sms:
                isFromShareSMS = true;
                isFromShareWx = false;
                isFromShareDingDing = false;
                isFromQYWx = false;
                isFromCopyLink = false;
                isFromMail = false;
                shareTimeFlag = System.currentTimeMillis();
                hideShareSheet();
                AnalyticsTracker.trackEvent(this, "initiate_page_share_sms");
                // Same order as the WeChat branch: permission check, then a direct share for a
                // personal room, or scheduling followed by sharing from the success reply.
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else if (isPersonMeeting) {
                    shareToSms();
                } else {
                    scheduledMeetings();
                }
                break;
            case R.id.invitation_by_email:
                isFromMail = true;
                isFromShareSMS = false;
                isFromShareWx = false;
                isFromShareDingDing = false;
                isFromQYWx = false;
                isFromCopyLink = false;
                shareTimeFlag = System.currentTimeMillis();
                hideShareSheet();
                AnalyticsTracker.trackEvent(this, "initiate_page_share_email");
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else if (isPersonMeeting) {
                    shareToEmail();
                } else {
                    scheduledMeetings();
                }
                break;
            case R.id.copy_link:
                isFromCopyLink = true;
                isFromShareSMS = false;
                isFromShareWx = false;
                isFromShareDingDing = false;
                isFromQYWx = false;
                isFromMail = false;
                shareTimeFlag = System.currentTimeMillis();
                hideShareSheet();
                AnalyticsTracker.trackEvent(this, "initiate_page_share_copy");
                // Copying the link also waits for scheduling when the room is not personal, so the
                // copied link belongs to a scheduled meeting.
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else if (isPersonMeeting) {
                    shareToCopyLink();
                } else {
                    scheduledMeetings();
                }
                break;
            case R.id.invitation_by_qyweixin:
                isFromQYWx = true;
                isFromShareSMS = false;
                isFromShareWx = false;
                isFromShareDingDing = false;
                isFromCopyLink = false;
                isFromMail = false;
                hideShareSheet();
                shareTimeFlag = System.currentTimeMillis();
                AnalyticsTracker.trackEvent(this, "initiate_page_share_qywx");
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else if (isPersonMeeting) {
                    shareToQyweixin();
                } else {
                    scheduledMeetings();
                }
                break;
            case R.id.invitation_by_dingding:
                isFromShareDingDing = true;
                isFromShareSMS = false;
                isFromShareWx = false;
                isFromQYWx = false;
                isFromCopyLink = false;
                isFromMail = false;
                hideShareSheet();
                shareTimeFlag = System.currentTimeMillis();
                AnalyticsTracker.trackEvent(this, "initiate_page_share_dd");
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else if (isPersonMeeting) {
                    shareToDingding();
                } else {
                    scheduledMeetings();
                }
                break;
            case R.id.tv_share_cancel:
                AnalyticsTracker.trackEvent(this, "initiate_page_share_cancel");
                // Cancel closes the sheet without touching the pending-channel flags.
                bottomSheetDialog.dismiss();
                break;
        }
    }


    /**
     * Shows the start-time picker, building it and its listener on the first call only. The
     * listener turns a choice into start and end times and reloads the rooms for that window.
     */
    private void showDateTimePickerDialog() {
        if (dateTimeDialog == null) {
            dateTimeDialog = new DateTimePickerDialogFragment();
            dateTimeDialog.setOnDateTimeChooseListener(new DateTimePickerDialogFragment.OnDateTimeChooseListener() {
                @Override
                public void onDateTimeChoose(int year, int month, int day, int hour, int minute) {
                    L.i(TAG, "onDateTimeChoose, year : " + year + "， month : " + month + ", day : " + day
                            + ", hour : " + hour + ", minute : " + minute);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    calendar.set(Calendar.YEAR, year);
                    // The picker's month is 1-based, while Calendar's month field is 0-based.
                    calendar.set(Calendar.MONTH, month - 1);
                    calendar.set(Calendar.DATE, day);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);

                    // The choice counts as now when its month, day, hour and minute equal the
                    // current ones, or when it lies in the past. Because && binds tighter than ||,
                    // either test alone is enough.
                    if (Calendar.getInstance().get(Calendar.MONTH) == month - 1
                            && Calendar.getInstance().get(Calendar.DATE) == day
                            && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == hour
                            && Calendar.getInstance().get(Calendar.MINUTE) == minute || calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        // Resetting to the current instant keeps the calendar and the next picker
                        // default in step with real time.
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        txtMeetingTime.setText(R.string.my_meeting_time_default);
                        isNow = true;
                    } else {
                        isNow = false;
                        // A new future time allows one more calendar event for it.
                        hasSetCalendar = false;
                        txtMeetingTime.setText(format.format(calendar.getTime()));
                    }

                    if (isNow) {
                        // An immediate meeting starts one minute ahead of now.
                        startTimeStamp = System.currentTimeMillis() + 60 * 1000;
                    } else {
                        // Formatting and parsing back drops seconds and milliseconds, so 14:30:42
                        // becomes 14:30:00.
                        startTimeStamp = timeToStamp(format.format(calendar.getTime()));
                    }
                    // The end is the start plus the duration: 1 h 30 min adds 3,600,000 +
                    // 1,800,000 = 5,400,000 ms. When both parts are 0, no branch runs and
                    // endTimeStamp keeps its previous value.
                    if (durationHour != 0 && durationMinute == 0) {
                        endTimeStamp = startTimeStamp + durationHour * 60 * 60 * 1000;
                    } else if (durationHour != 0 && durationMinute != 0) {
                        endTimeStamp = startTimeStamp + durationHour * 60 * 60 * 1000 + durationMinute * 60 * 1000;
                    } else if (durationHour == 0 && durationMinute != 0) {
                        endTimeStamp = startTimeStamp + durationMinute * 60 * 1000;
                    }

                    startTime = String.valueOf(startTimeStamp);
                    endTime = String.valueOf(endTimeStamp);
                    // Reloads the first page of up to 20 rooms for the new window. The reply may
                    // change the recommended number and its link.
                    getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, startTime, endTime);


                }
            });
        }

        // Runs only when the picker is not already showing. Any fragment left under the tag is
        // removed before showNow adds this one, so the tag never holds two.
        if (!dateTimeDialog.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("dateTimePicker") != null) {
                ft.remove(getSupportFragmentManager().findFragmentByTag("dateTimePicker")).commit();
            }
            dateTimeDialog.showNow(getSupportFragmentManager(), "dateTimePicker");
            // The first column is hidden and the other four are shown.
            dateTimeDialog.setVisibleColumns(false, true, true, true, true);

            // Preselects the stored time when it lies more than one picker interval in the future.
            // Otherwise it preselects the stored time plus one interval.
            if (calendar.getTimeInMillis() - dateTimeDialog.getInterval() * 60 * 1000 > System.currentTimeMillis()) {
                dateTimeDialog.setDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE));
            } else {
                // Adding the interval past the hour rolls to the next hour's :00, or after hour 23
                // to 00:00 of the next day. With an interval of 10, 14:55 preselects 15:00 and
                // 23:55 preselects 00:00 the next day.
                if (calendar.get(Calendar.MINUTE) + dateTimeDialog.getInterval() >= 60) {
                    if (calendar.get(Calendar.HOUR_OF_DAY) >= 23) {
                        dateTimeDialog.setDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DATE) + 1, 0, 0);
                    } else {
                        dateTimeDialog.setDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY) + 1, 0);
                    }
                } else {
                    // No rollover is needed here; with an interval of 10, 14:20 preselects 14:30.
                    dateTimeDialog.setDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE) + dateTimeDialog.getInterval());
                }
            }
        }
    }

    /**
     * Dismisses even after the activity state has been saved, and does nothing when the picker was
     * never built or is hidden.
     */
    private void hideDateTimePickerDialog() {
        if (dateTimeDialog != null && dateTimeDialog.isVisible()) {
            dateTimeDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the duration picker, built once. Its listener stores the duration, updates the label,
     * recomputes the time window and reloads the rooms.
     */
    private void showDurationPickerDialog() {
        if (durationDialog == null) {
            durationDialog = new TimePickerDialogFragment();
            durationDialog.setOnTimeChooseListener(new TimePickerDialogFragment.OnTimeChooseListener() {

                @Override
                public void onTimeChoose(int hour, int minute) {
                  L.i(TAG, "onTimeChoose, hour : " + hour + ", minute : " + minute);
                  // The new values are stored first, because the label, the end time and the
                  // calendar event length all read these fields.
                  durationHour = hour;
                  durationMinute = minute;
                  if (durationHour > 0) {
                      if (durationMinute > 0) {
                          txtMeetingDuration.setText(getString(R.string.my_meeting_duration_hour, String.valueOf(durationHour))
                                  + getString(R.string.my_meeting_duration_minute, String.valueOf(durationMinute)));
                      } else {
                          txtMeetingDuration.setText(getString(R.string.my_meeting_duration_hour, String.valueOf(durationHour)));
                      }
                  } else {
                      txtMeetingDuration.setText(getString(R.string.my_meeting_duration_minute, String.valueOf(durationMinute)));
                      // A total of zero minutes only gets an extra toast. The value is still kept.
                      if (durationMinute == 0) {
                          ToastUtils.show(InvitationActivity.this, getString(R.string.my_meeting_duration) + " : "
                                  + getString(R.string.my_meeting_duration_minute, String.valueOf(durationMinute)));
                      }
                  }

                  if (isNow) {
                      startTimeStamp = System.currentTimeMillis() + 60 * 1000;
                  } else {
                      // For a future time, the label holds the 'yyyy-MM-dd HH:mm' text written by
                      // the date picker, so it parses back. An immediate meeting uses now plus one
                      // minute instead of parsing the default label text.
                      startTimeStamp = timeToStamp(txtMeetingTime.getText().toString().trim());
                  }

                  if (durationHour != 0 && durationMinute == 0) {
                      endTimeStamp = startTimeStamp + durationHour * 60 * 60 * 1000;
                  } else if (durationHour != 0 && durationMinute != 0) {
                      endTimeStamp = startTimeStamp + durationHour * 60 * 60 * 1000 + durationMinute * 60 * 1000;
                  } else if (durationHour == 0 && durationMinute != 0) {
                      endTimeStamp = startTimeStamp + durationMinute * 60 * 1000;
                  }

                  startTime = String.valueOf(startTimeStamp);
                  endTime = String.valueOf(endTimeStamp);
                  // Reloads the rooms for the new window, just as the date picker does.
                  getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, startTime, endTime);
                }
            });
        }
        if (!durationDialog.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("durationPicker") != null) {
                ft.remove(getSupportFragmentManager().findFragmentByTag("durationPicker")).commit();
            }
            durationDialog.showNow(getSupportFragmentManager(), "durationPicker");
            // Preselects the stored duration, one hour by default.
            durationDialog.setTime(durationHour, durationMinute);
        }
    }

    private void hideDurationPickerDialog() {
        if (durationDialog != null && durationDialog.isVisible()) {
            durationDialog.dismissAllowingStateLoss();
        }
    }


    /**
     * Opens the room picker only when records exist. The dialog and its listener are built once,
     * on the first open.
     */
    private void showMeetingIdDialog() {
        if (meetingDataList != null && meetingDataList.size() > 0) {
            if (meetingDialog == null) {
                meetingDialog = new IndustryPickerDialogFragment();
                Bundle bundle = new Bundle();
                // The picker shows the dataList labels, and the position it reports is used as an
                // index into meetingDataList.
                bundle.putStringArrayList("data", dataList);
                meetingDialog.setArguments(bundle);
                meetingDialog.setOnIndustryChooseListener(new IndustryPickerDialogFragment.OnIndustryChooseListener() {
                    @Override
                    public void onIndustryChoose(String meetingNumberString, int position) {
                        // A record splits as number#type#displayName#label. For example,
                        // '222#enterprise#Sales#…' selects number 222, the enterprise type and the
                        // name Sales. A two-part fallback record leaves the name empty.
                        String dataSelect = meetingDataList.get(position);
                        String[] dataArray = dataSelect.split("#");
                        if (dataArray != null && dataArray.length > 0) {
                            L.i(TAG, "dataArray length：" + dataArray.length);
                            recommendNumber = dataArray[0];
                            if (dataArray.length >= 2) {
                                if (dataArray[1].equals("person")) {
                                    isPersonMeeting = true;
                                } else if (dataArray[1].equals("enterprise")) {
                                    isPersonMeeting = false;
                                }
                            }
                            if (dataArray.length >= 3) {
                                meetingDisplayName = dataArray[2];
                            } else {
                                meetingDisplayName = "";
                            }
                        }
                        // The old link no longer matches the chosen number until the new link
                        // reply arrives.
                        isShareUrlSuccess = false;
                        // The pick is remembered so a later room reload, for example after
                        // changing the duration, keeps it.
                        isSelectNumber = true;
                        selectNumberText = meetingNumberString;
                        tvMeetingNumber.setText(meetingNumberString);
                        selectNumber = recommendNumber;
                        //获取新的URL会议链接
                        getCopyLinkContent(recommendNumber);
                        L.i(TAG, "selectNumber: " + selectNumber + "recommendNumber:" + recommendNumber
                                + "selectNumberText: " + selectNumberText + "meetingNumberString: "
                                + meetingNumberString + "isPersonMeeting" + isPersonMeeting +
                                "meetingDisplayName:" + meetingDisplayName);
                    }
                });
            }
            if (!meetingDialog.isVisible()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().findFragmentByTag("meetingId") != null) {
                    ft.remove(getSupportFragmentManager().findFragmentByTag("meetingId")).commit();
                }
                meetingDialog.showNow(getSupportFragmentManager(), "meetingId");

            }
        }
    }


    private void hideMeetingIdDialog() {
        if (meetingDialog != null && meetingDialog.isVisible()) {
            meetingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the HTML-formatted explanation. Android N and later get the compact mode flag, and
     * older versions use the one-argument fromHtml.
     */
    private void showWhatIsCMRDialog() {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(getString(R.string.what_meeting_tips), Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(getString(R.string.what_meeting_tips));
        }
        new SingleButtonDialog.Builder()
                .setTitle(getString(R.string.what_meeting))
                .setMessage(spanned)
                .setButtonText(getString(R.string.bind_nemo_succeed_dialog))
                .build()
                .show(getSupportFragmentManager(), "WhatIsCMR");

    }


    /**
     * Dials recommendNumber through MakeCallManager. Without a number yet, it only shows an error
     * toast.
     */
    private void makeCall() {
        if (recommendNumber == null) {
            ToastUtils.show(this, R.string.confluence_error_msg);
            return;
        }

        MakeCallManager makeCallManager = new MakeCallManager(this);
        makeCallManager.callWithSettings(recommendNumber, false, false, true);
    }


    /**
     * Shares a WeChat mini program card built from the subject, time, number and link code, then
     * reports the action and adds the calendar event. Without WeChat installed it stops after a
     * toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareToWeixin() {
        L.i(TAG, "shareToWeixin shareUrl=" + shareUrl + ",cmrNumber=" + recommendNumber);
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.show(this, getResources().getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
            return;
        }
        // The subject falls back to a default text built from the user's display name; every share
        // path uses this same rule.
        String theme = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);
        String content = getString(R.string.cmr_share_time, txtMeetingTime.getText()) + "\n" + getString(R.string.cmr_share_content, recommendNumber);
        // The code is null while no link has arrived yet.
        String shareCode = !TextUtils.isEmpty(shareUrl) ? ShareUtils.getFileName(shareUrl) : null;
        L.i(TAG, "shareToWeixin shareCode=" + shareCode);
        ShareUtils.shareMiniProgramMeeting(this, getString(R.string.click_join_meeting), content, R.drawable.min_app_bg,
                theme, txtMeetingTime.getText().toString(), recommendNumber, shareCode, loginUserDisplayName, userId);
        reportUserAction("invitation_by_wechat", getString(R.string.invitation_by_weixin), "clicked");
        addCalendarEvent();
    }

    /**
     * Checks that enterprise WeChat is installed and supports the API, each failure ending with a
     * toast. It then shares the time and subject as text together with the link.
     */
    private void shareToQyweixin() {
        L.i(TAG, "shareToQyweixin shareUrl=" + shareUrl + ",cmrNumber=" + recommendNumber);
        if (!iwwapi.isWWAppInstalled()) {
            ToastUtils.show(this, getResources().getString(R.string.vod_share_no_qyweixin), Toast.LENGTH_SHORT);
            return;
        }
        if (!iwwapi.isWWAppSupportAPI()) {
            Toast.makeText(MobileApplication.getAppContext(), MobileApplication.getAppContext().getString(R.string.vod_share_nosupport_qyweixin), Toast.LENGTH_SHORT).show();
            return;
        }
        String theme = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);
        L.i(TAG, "shareToQyweixin shareCode=" + ShareUtils.getFileName(shareUrl));
        // The title is kept in the field; the enterprise WeChat text itself does not use it.
        title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
        ShareUtils.shareTextToWeixinWork(this,
                getString(R.string.cmr_share_time, txtMeetingTime.getText()) + "\n" + getString(R.string.theme) + ":" + theme,
                shareUrl);
        reportUserAction("invitation_by_wechat_work", getString(R.string.invitation_by_qywx), "clicked");
        addCalendarEvent();
    }


    private void shareToDingding() {
        L.i(TAG, "shareToDingding");
        // The DingTalk client is created on every share. Missing install or API support each end
        // with a toast.
        IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(MobileApplication.getAppContext(), "YOUR_DINGTALK_APP_ID", true);
        if (!iddShareApi.isDDAppInstalled()) {
            Toast.makeText(MobileApplication.getAppContext(), MobileApplication.getAppContext().getString(R.string.vod_share_no_dingding),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!iddShareApi.isDDSupportAPI()) {
            Toast.makeText(MobileApplication.getAppContext(), MobileApplication.getAppContext().getString(R.string.vod_share_nosupport_dingding),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String theme = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);
        String content = getString(R.string.cmr_share_time, txtMeetingTime.getText())
                + "\n" + getString(R.string.theme) + ":" + theme;
        // The card carries the link, a join caption and the time and subject text.
        ShareUtils.shareToDingding(shareUrl, getString(R.string.click_join_meeting), content, null);
        reportUserAction("invitation_by_ding_talk", getString(R.string.invitation_by_dingdingg), "clicked");
        addCalendarEvent();
    }

    /**
     * Sends the invitation text with the link appended. If no SMS app is found, the exception is
     * caught and the calendar event is still added.
     */
    private void shareToSms() {
        String theme = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);
        String text = getString(R.string.cmr_sms_content, loginUserDisplayName, theme, txtMeetingTime.getText(), recommendNumber) + shareUrl;
        try {
            ShareUtils.sendSms(this, "", text);
            reportUserAction("invitation_by_sms", getString(R.string.invitation_by_sms), "clicked");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        addCalendarEvent();
    }

    /**
     * Builds an HTML body with <br/> breaks. Dial-in details that have not arrived become empty
     * strings.
     */
    private void shareToEmail() {
        title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
        StringBuffer text = new StringBuffer()
                .append(getString(R.string.cmr_share_theme, title) + "<br/>")
                .append(getString(R.string.cmr_share_time, txtMeetingTime.getText()) + "<br/>")
                .append(getString(R.string.cmr_share_user, loginUserDisplayName) + "<br/><br/>")
                .append(getString(R.string.cmr_share_link, shareUrl) + "<br/><br/>")
                .append(getString(R.string.cmr_share_cloudnumber, recommendNumber) + "<br/>")
                .append(getString(R.string.cmr_share_voicenumber, contentModel == null ? "" : contentModel.getLinkNumber()) + "<br/>")
                .append(getString(R.string.jalrovik_or_callnumber) + (contentModel == null ? "" : contentModel.getPstnNumber()) + "<br/>")
                .append(getString(R.string.jalrovik_tip_calladd) + (contentModel == null ? "" : contentModel.getVoiceNumber()));

        ShareUtils.sendEmail(this, "", title, text.toString());
        reportUserAction("invitation_by_email", getString(R.string.invitation_by_email), "clicked");
        addCalendarEvent();
    }

    /**
     * Copies the link and confirms with a toast. An empty link is copied as it is.
     */
    private void shareToCopyLink() {
        LocaleUtil.copyToClipboard(shareUrl, InvitationActivity.this);
        ToastUtils.show(this, R.string.cp_ok, Toast.LENGTH_SHORT);
        reportUserAction("invitation_by_copy_link", getString(R.string.copy_link), "clicked");
        addCalendarEvent();
    }

    /**
     * Adds a device calendar event only when the switch is on, no event was added for this start
     * time, and the meeting is not immediate.
     */
    private void addCalendarEvent() {
        if (switchCalendar.isChecked() && !hasSetCalendar && !isNow) {
            StringBuffer description = new StringBuffer()
                    .append(getString(R.string.format_join_my_meeting, loginUserDisplayName) + "\n\n")
                    .append(getString(R.string.format_click_to_meeting, shareUrl) + "\n\n")
                    .append(getString(R.string.cmr_share_cloudnumber, recommendNumber) + "\n")
                    .append(getString(R.string.cmr_share_voicenumber, contentModel == null ? "" : contentModel.getLinkNumber()) + "\n")
                    .append(getString(R.string.jalrovik_or_callnumber) + (contentModel == null ? "" : contentModel.getPstnNumber()) + "\n")
                    .append(getString(R.string.jalrovik_tip_calladd) + (contentModel == null ? "" : contentModel.getVoiceNumber()));
            String theme = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);
            StringBuffer dialUrl = new StringBuffer();
            // The app deep link carrying number, topic and password is built by plain
            // concatenation.
            dialUrl.append("confapp://joinMeeting?number=")
                    .append(recommendNumber).append("&")
                    .append("topic=")
                    .append(theme).append("&")
                    .append("pwd=")
                    .append(contentModel == null ? "" : contentModel.getPassword());
            L.i(TAG, "dialUrl : " + dialUrl.toString());
            // Stored in preferences under the share link as the key, mapping that link to the deep
            // link.
            AppPreferences2.getInstance().putString(shareUrl, dialUrl.toString());

            String fullDescription = !TextUtils.isEmpty(shareUrl) ?
                    getString(R.string.my_meeting_click_to_meeting) + " " + shareUrl : "";
            // The length is in milliseconds, so 1 h 30 min gives 5,400,000. The start comes from
            // the calendar field, not from startTimeStamp.
            CalendarReminderUtils.addCalendarEvent(this, theme, description.toString(), fullDescription,
                    calendar.getTimeInMillis(), durationHour * 60 * 60 * 1000 + durationMinute * 60 * 1000);
            hasSetCalendar = true;
        }
    }


    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // Runs once the remote service connects. It reads the login and the cloud room, then
        // starts the first room load.
        if (service != null) {
            try {
                loginResponse = service.getLoginResponseCurrent();
                cloudMeetingRoom = service.getCloudMeetingRoom();
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    loginUserDisplayName = loginResponse.getUserProfile().getDisplayName();
                    userId = loginResponse.getUserProfile().getId();
                    enterpriseId = EnterprisePreferences2.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());
                }
                // Without a cloud room, no room load starts here, so the picker stays empty until
                // the time or duration changes.
                if (cloudMeetingRoom != null) {
                    recommendNumber = cloudMeetingRoom.getMeetingNumber();
                    cmrId = cloudMeetingRoom.getId();
                    title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
                    // Null start and end ask for rooms with no time window.
                    getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, null, null);
                    // Names over 20 characters are cut to 16 characters plus an ellipsis and the
                    // default subject text minus its first two characters. A 25-character name
                    // therefore keeps its first 16.
                    if (loginUserDisplayName.length() > 20) {
                        String tempName = loginUserDisplayName.substring(0, 16) + "…" + getString(R.string.themevalue).substring(2);
                        edtMeetingSubject.setHint(tempName);
                    } else {
                        edtMeetingSubject.setHint(getString(R.string.themevalue, loginUserDisplayName));
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reply arrives later through NotificationHandler as a success or failure message. The
     * wait dialog shown here is dismissed by the link reply, or by getMeetingInfoFailed when it
     * finds no room.
     */
    private void getEnterpriseMeetingRoomInfo(String enterpriseId, boolean needCMR, int page, int pageSize, String startTime, String endTime) {
        try {
            if (getAIDLService() != null) {
                showWaitDialog();
                getAIDLService().getEnterpriseMeetingRooms(enterpriseId, needCMR, page, pageSize, startTime, endTime);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to schedule the meeting with the current number, time window and subject.
     * Its success or failure reply decides whether the pending share happens.
     */
    private void scheduledMeetings() {
        try {
            if (getAIDLService() != null) {
                String themevalue = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);

                // Without a user profile nothing is sent, so no reply comes and no share follows.
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // Same start rule as the pickers: now plus one minute, or the chosen time with
                    // seconds dropped.
                    if (isNow) {
                        startTimeStamp = System.currentTimeMillis() + 60 * 1000;
                    } else {
                        startTimeStamp = timeToStamp(format.format(calendar.getTime()));
                    }
                    // Same end rule as the pickers: when both duration parts are 0, endTimeStamp
                    // keeps its previous value.
                    if (durationHour != 0 && durationMinute == 0) {
                        endTimeStamp = startTimeStamp + durationHour * 60 * 60 * 1000;
                    } else if (durationHour != 0 && durationMinute != 0) {
                        endTimeStamp = startTimeStamp + durationHour * 60 * 60 * 1000 + durationMinute * 60 * 1000;
                    } else if (durationHour == 0 && durationMinute != 0) {
                        endTimeStamp = startTimeStamp + durationMinute * 60 * 1000;
                    }

                    List<ScheduleMeetingParams.ParticipantsBean> participantsBeanList = new ArrayList<>();
                    ScheduleMeetingParams scheduleMeetingParams = new ScheduleMeetingParams();
                    scheduleMeetingParams.setConferenceNumber(recommendNumber);
                    // The only participant is the user as a soft client, with di '<id>@SOFT', for
                    // example '42@SOFT'.
                    ScheduleMeetingParams.ParticipantsBean participantsBean = new ScheduleMeetingParams.ParticipantsBean();
                    participantsBean.setId(loginResponse.getUserProfile().getId());
                    participantsBean.setName(loginUserDisplayName);
                    participantsBean.setType(1);
                    participantsBean.setDeviceType(DeviceType.SOFT.getValue());
                    participantsBean.setDi(loginResponse.getUserProfile().getId() + "@SOFT");
                    participantsBeanList.add(participantsBean);
                    scheduleMeetingParams.setParticipants(participantsBeanList);
                    scheduleMeetingParams.setStartTime(startTimeStamp);
                    scheduleMeetingParams.setEndTime(endTimeStamp);
                    scheduleMeetingParams.setTitle(themevalue);


                    ScheduleMeetingParams.ExtrasBean extrasBean = new ScheduleMeetingParams.ExtrasBean();
                    extrasBean.setMainImage("");
                    extrasBean.setAutoRecord("0");
                    extrasBean.setAutoInvite("1");
                    extrasBean.setConferenceControlPWD("");
                    extrasBean.setConferencePWD("");
                    // A personal room sends type 0 and no room name. Any other room sends type 3
                    // and the display name taken from the picker or the recommendation.
                    if (isPersonMeeting) {
                        extrasBean.setRandomConferenceType("0");
                        extrasBean.setEnterpriseMeetingName("");
                    } else {
                        extrasBean.setRandomConferenceType("3");
                        extrasBean.setEnterpriseMeetingName(meetingDisplayName);
                    }
                    scheduleMeetingParams.setExtras(extrasBean);
                    // A random UUID with its four hyphens removed, giving 32 hex characters.
                    String requestId = UUID.randomUUID().toString().replaceAll("-", "");
                    getAIDLService().scheduleMeeting(requestId, loginResponse.getUserProfile().getId(), scheduleMeetingParams);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new NotificationHandler(this));
    }

    /**
     * Routes service messages by their what code to the activity's private handlers. SafeHandler
     * passes the activity into handleMessage as its first argument.
     */
    private static final class NotificationHandler extends SafeHandler<InvitationActivity> {

        private NotificationHandler(InvitationActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(InvitationActivity activity, Message msg) {
            // An obj of an unexpected type is passed on as null, so every handler below must cope
            // with null.
            switch (msg.what) {
                case Msg.Business.BS_SCHEDULED_MEETINGS_SUCCESS:
                    if (msg.obj instanceof RestResponse) {
                        activity.scheduledMeetingsSuccess((RestResponse) msg.obj);
                    } else {
                        activity.scheduledMeetingsSuccess(null);
                    }
                    break;

                case Msg.Business.BS_SCHEDULED_MEETINGS_FAILE:
                    activity.scheduledMeetingsFailed();
                    break;
                case Msg.Business.BS_GET_ENTERPRISE_MEETING_INFO_SUCCESS:
                    if (msg.obj instanceof MeetingRoomInfo) {
                        activity.getMeetingInfoSuccess((MeetingRoomInfo) msg.obj);
                    } else {
                        activity.getMeetingInfoSuccess(null);
                    }
                    break;

                case Msg.Business.BS_GET_ENTERPRISE_MEETING_INFO_FAILE:
                    if (msg.obj instanceof RestMessage) {
                        activity.getMeetingInfoFailed((RestMessage) msg.obj);
                    } else {
                        activity.getMeetingInfoFailed(null);
                    }
                    break;
                case Msg.Business.BS_RESPONSE_COPYLINKCONTENT:
                    if (msg.obj instanceof CopyLinkContentModel) {
                        activity.handleCopyLinkContent((CopyLinkContentModel) msg.obj);
                    } else {
                        activity.handleCopyLinkContent(null);
                    }
                    break;

            }
        }
    }


    /**
     * A null response does nothing. Each listed error code shows its own toast, shares nothing and
     * leaves the pending flag set. Any other code shares on the pending channel and clears that
     * flag first.
     */
    private void scheduledMeetingsSuccess(RestResponse restResponse) {
        L.i(TAG, "scheduledMeetingsSuccess：" + restResponse);
        if (restResponse != null) {
            int rsp = restResponse.getErrorCode();
            if (rsp == 500002) {
                ToastUtils.show(this, R.string.edit_error_invalid_time_interval);
            } else if (rsp == 500008) {
                ToastUtils.show(this, R.string.edit_error_specified_number_notexist);
            } else if (rsp == 500001) {
                ToastUtils.show(this, R.string.edit_error_time_conflict);
            } else if (rsp == 500007) {
                ToastUtils.show(this, R.string.edit_error_cloudmeetingroom_empty);
            } else if (rsp == 500010) {
                ToastUtils.show(this, R.string.edit_meeting_no_permission);
            } else if (rsp == 900004) {
                ToastUtils.show(this, R.string.conference_occupied_pleact_change);
            } else {
                if (isFromShareWx) {
                    isFromShareWx = false;
                    shareToWeixin();
                } else if (isFromShareSMS) {
                    isFromShareSMS = false;
                    shareToSms();
                } else if (isFromShareDingDing) {
                    isFromShareDingDing = false;
                    shareToDingding();
                } else if (isFromQYWx) {
                    isFromQYWx = false;
                    shareToQyweixin();
                } else if (isFromCopyLink) {
                    isFromCopyLink = false;
                    shareToCopyLink();
                } else if (isFromMail) {
                    isFromMail = false;
                    shareToEmail();
                }
            }
        }
    }

    /**
     * Clearing every flag keeps a later success reply from sharing on a channel chosen earlier.
     */
    private void scheduledMeetingsFailed() {
        L.i(TAG, "scheduledMeetingsFailed：");
        isFromQYWx = false;
        isFromShareSMS = false;
        isFromShareWx = false;
        isFromShareDingDing = false;
        isFromCopyLink = false;
        isFromMail = false;
        ToastUtils.show(this, R.string.confluence_error_msg, Toast.LENGTH_SHORT);
    }

    /**
     * Recommends a room from the first two list entries and rebuilds both picker lists from every
     * room. It keeps a previous pick if that pick is still offered, then shows the number and
     * requests its link.
     */
    private void getMeetingInfoSuccess(MeetingRoomInfo info) {
        L.i(TAG, "getMeetingInfoSuccess：" + info);
        // Both lists are cleared first, so repeated reloads do not append duplicates.
        meetingDataList.clear();
        dataList.clear();
        if (info != null) {
            List<MeetingRoomInfo.DataBean.EnterpriseMeetingRoomListBean> enterpriseMeetingRoomListBeanList = info.getData().getEnterpriseMeetingRoomList();
            if (enterpriseMeetingRoomListBeanList != null && enterpriseMeetingRoomListBeanList.size() > 0) {
                personSession = enterpriseMeetingRoomListBeanList.get(0).getSession();
                personMeetingNumber = enterpriseMeetingRoomListBeanList.get(0).getMeetingNumber();
                String personMeetingRoomId = enterpriseMeetingRoomListBeanList.get(0).getId();
                String enterpriseMeetingRoomId = null;
                String enterpriseMeetingName = null;
                // Reset so that a one-room list compares against 0 rather than an older enterprise
                // session.
                enterpriseSession = 0;
                if (enterpriseMeetingRoomListBeanList.size() >= 2) {
                    enterpriseSession = enterpriseMeetingRoomListBeanList.get(1).getSession();
                    enterpriseMeetingNumber = enterpriseMeetingRoomListBeanList.get(1).getMeetingNumber();
                    enterpriseMeetingRoomId = enterpriseMeetingRoomListBeanList.get(1).getId();
                    enterpriseMeetingName = enterpriseMeetingRoomListBeanList.get(1).getDisplayName();
                }
                String meetingResult;
                // The first room is read as the personal one and the second as the enterprise one,
                // and the room with the higher session is recommended. With only one room,
                // enterpriseSession is 0, so personal 5 against that 0 picks the personal room.
                if (personSession > enterpriseSession) {
                    isPersonMeeting = true;
                    recommendNumber = personMeetingNumber;
                    meetingRoomId = personMeetingRoomId;
                    meetingResult = personMeetingNumber + getString(R.string.persion_meeting_square, String.valueOf(personSession));
                } else if (personSession < enterpriseSession) {
                    isPersonMeeting = false;
                    meetingRoomId = enterpriseMeetingRoomId;
                    recommendNumber = enterpriseMeetingNumber;
                    meetingDisplayName = enterpriseMeetingName;

                    meetingResult = enterpriseMeetingNumber + getString(R.string.enterprise_meeting_square, String.valueOf(enterpriseSession));
                } else { //两个level相同
                    // On a tie, a previous pick keeps its room type and otherwise the personal
                    // type is used. Either way the personal number is recommended; for example,
                    // sessions 4 and 4 recommend the first room's number.
                    if (isSelectNumber) {
                        if (isPersonMeeting) {
                            isPersonMeeting = true;
                        } else {
                            isPersonMeeting = false;
                        }
                    } else {

                        isPersonMeeting = true;
                    }

                    recommendNumber = personMeetingNumber;
                    meetingRoomId = personMeetingRoomId;
                    meetingResult = personMeetingNumber + getString(R.string.persion_meeting_square, String.valueOf(personSession));
                }

                // Each room adds one "number#sessionType#displayName#label" entry to
                // meetingDataList and its label to dataList. The picker shows dataList, but the
                // chosen position indexes meetingDataList, so both lists must keep the same order
                // and length. A room without a label goes into neither list.
                for (MeetingRoomInfo.DataBean.EnterpriseMeetingRoomListBean enterpriseMeetingRoomListBean : enterpriseMeetingRoomListBeanList) {
                    // These fields are overwritten for each room, so after the loop they hold the
                    // last room's values.
                    session = enterpriseMeetingRoomListBean.getSession();
                    sessionType = enterpriseMeetingRoomListBean.getSessionType();
                    meetingNumber = enterpriseMeetingRoomListBean.getMeetingNumber();
                    String displayName = enterpriseMeetingRoomListBean.getDisplayName();
                    // Only "person" and "enterprise" rooms get a label.
                    this.meetingResult = null;
                    if (!TextUtils.isEmpty(sessionType) && sessionType.equals("person")) {

                        this.meetingResult = meetingNumber + getString(R.string.persion_meeting_square, String.valueOf(session));

                    } else if (!TextUtils.isEmpty(sessionType) && sessionType.equals("enterprise")) {
                        this.meetingResult = meetingNumber + getString(R.string.enterprise_meeting_square, String.valueOf(session));
                    }

                    if (!TextUtils.isEmpty(this.meetingResult)) {
                        meetingDataList.add(meetingNumber + "#" + sessionType + "#" + displayName + "#" + this.meetingResult);
                        dataList.add(this.meetingResult);
                    }
                }

                // The user's picked number survives a reload, for example after changing time or
                // duration, as long as its label is still in the new list, and with it the picked
                // room's type and name. Otherwise the recommendation computed above is shown.
                if (dataList != null && selectNumberText != null) {
                    if (dataList.contains(selectNumberText)) {
                        if (isSelectNumber) {
                            recommendNumber = selectNumber;
                            // Every record here was built by the loop above with four parts, so
                            // indexes 1 and 2 exist.
                            String[] picked = meetingDataList.get(dataList.indexOf(selectNumberText)).split("#");
                            isPersonMeeting = picked[1].equals("person");
                            meetingDisplayName = picked[2];
                            meetingInit(selectNumber, selectNumberText);
                        } else {
                            meetingInit(recommendNumber, meetingResult);

                        }
                    } else {
                        meetingInit(recommendNumber, meetingResult);


                    }
                } else {
                    meetingInit(recommendNumber, meetingResult);

                }
            } else {
                // A response whose room list is null or empty is handled like a failure.
                getMeetingInfoFailed(null);
            }
        } else {
            getMeetingInfoFailed(null);
        }
    }


    /**
     * Falls back to the cloud meeting room, the user's own, as the only entry; also when the room
     * list comes without rooms. Its meetingDataList entry has "persion" as its type, which matches
     * neither "person" nor "enterprise", so picking it leaves isPersonMeeting unchanged. With no
     * cloud room at all there is no link to fetch, and the wait ends here.
     */
    private void getMeetingInfoFailed(RestMessage info) {
        L.i(TAG, "getMeetingInfoFailed");
        // With a known cloud room the single-entry list is built at once. Otherwise the service is
        // asked for the room again.
        if (cloudMeetingRoom != null) {
            meetingDataList.clear();
            dataList.clear();
            isPersonMeeting = true;
            meetingRoomId = cloudMeetingRoom.getId();
            recommendNumber = cloudMeetingRoom.getMeetingNumber();
            // A two-part record whose label is the bare number, so the picker shows just the
            // number.
            meetingDataList.add(recommendNumber + "#persion");
            dataList.add(recommendNumber);
            meetingInit(recommendNumber, recommendNumber);
        } else {
            if (getAIDLService() != null) {
                try {
                    cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
                    if (cloudMeetingRoom == null) {
                        // With no room at all, no link request follows, so the wait dialog is
                        // closed here.
                        dismissWaitDialog();
                        return;
                    }
                    meetingDataList.clear();
                    dataList.clear();
                    isPersonMeeting = true;
                    meetingRoomId = cloudMeetingRoom.getId();
                    recommendNumber = cloudMeetingRoom.getMeetingNumber();
                    meetingDataList.add(recommendNumber + "#persion");
                    dataList.add(recommendNumber);
                    meetingInit(recommendNumber, recommendNumber);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shows the label and requests the link for the number. The reply goes to
     * handleCopyLinkContent.
     */
    private void meetingInit(String number, String numberText) {
        tvMeetingNumber.setText(numberText);
        getCopyLinkContent(number);
    }

    /**
     * Ends the wait dialog on every reply. A null model keeps the previous link and marks it as
     * not current.
     */
    private void handleCopyLinkContent(CopyLinkContentModel contentModel) {
        dismissWaitDialog();
        this.contentModel = contentModel;
        if (contentModel != null) {
            shareUrl = contentModel.getShareUrl();
            L.i(TAG, "handleCopyLinkContent, shareUrl : " + shareUrl);
            // The display name is read again from the login response, falling back to an empty
            // string when there is none.
            loginUserDisplayName = loginResponse == null ? "" : loginResponse.getUserProfile().getDisplayName();
            title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
            isShareUrlSuccess = true;
        }else {
            L.i(TAG, "handleCopyLinkContent Fail ");
            isShareUrlSuccess = false;
        }
    }

    /**
     * The link reply comes back as a BS_RESPONSE_COPYLINKCONTENT message. Without a service
     * connection nothing is requested.
     */
    public void getCopyLinkContent(String meetingNumber) {
        try {
            if (getAIDLService() != null) {
                getAIDLService().getCopyLinkContent(meetingNumber);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        intentGuideFrom = "";
    }

    /**
     * Coming from the guide flow, back marks the guide as not shown and opens the main screen.
     * Otherwise it finishes this activity.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackEvent(InvitationActivity.this, "initiate_page_back");
        if (!TextUtils.isEmpty(intentGuideFrom)) {
            new ClientInfoPrefs(this).setGuideShown(false);
            goMainActivity();
        } else {
            AnalyticsTracker.trackEvent(InvitationActivity.this, "initiate_page_back");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is always shown in the toolbar.
        menu.add(Menu.NONE, R.id.invitation_share, Menu.NONE, R.string.label_share)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.invitation_share) {
            // The toolbar share item opens the channel sheet built in onCreate.
            bottomSheetDialog.show();
            return true;
        }
        // The up arrow behaves like back, hiding the keyboard first.
        if (id == android.R.id.home) {
            hideInputMethod();
            if (!TextUtils.isEmpty(intentGuideFrom)) {
                new ClientInfoPrefs(this).setGuideShown(false);
                goMainActivity();
            } else {
                AnalyticsTracker.trackEvent(InvitationActivity.this, "initiate_page_back");
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Parses 'yyyy-MM-dd HH:mm' in the default time zone. Unparseable text returns the current
     * time, because date starts as now and stays unchanged when parse throws.
     */
    public long timeToStamp(String s) {
        Date date = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Built once. The isAdded check keeps overlapping loads from adding the same dialog twice.
     */
    private void showWaitDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog.Builder()
                    .build();
            dialog.setCancelable(false);
        }
        if (!dialog.isAdded()) {
            dialog.show(getSupportFragmentManager(), "getEnterpriseMeetingRoomInfo");
            L.i(TAG, "show wait dialog");
        }
    }

    /**
     * Does nothing when the dialog was never built or is not visible; otherwise it dismisses even
     * after the state has been saved.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
    }

}
