/*
 * Turns call-failure and in-call reason codes into localized toast messages, and also shows two
 * fixed network alerts. init stores a context weakly in a static field, together with a
 * CmrPreference built from that context. Every alert method reads these static fields, so init has
 * to run before any alert. The public callToastText and addOtherToastText both land in the private
 * callToastText overload. That overload uppercases the reason, picks a string resource in one
 * large switch, optionally wraps the text with the other party's name, and chooses a long or short
 * toast. Reasons with no matching case, and cases that leave the text empty, produce only a log
 * line.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.log.L;
import com.jalrovik.net.util.StringUtils;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.preferences.CmrPreference;
import com.jalrovik.common.widget.toast.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 主动提示help类
 */
public class AlertUtil {

    /**
     * Public reason codes that other classes can pass to callToastText or addOtherToastText. Each
     * of these values has its own case in the switch below, so changing a value here changes which
     * incoming reason string reaches that case.
     */
    public static final String CALL_REASON_NEMO_LOCAL_RECORDING = "LOCAL_RECORDING";
    public static final String CALL_REASON_MUTED_BY_CONF_MANAGER = "MUTED_BY_CONF_MANAGER";
    public static final String CALL_REASON_UNMUTED_BY_CONF_MANAGER = "UNMUTED_BY_CONF_MANAGER";
    public static final String CALL_HOLD_MODEL_METTING = "CALL_HOLD_MODEL_METTING";
    public static final String EXCEPTION_ALLOCATE_PORT = "EXCEPTION_ALLOCATE_PORT";
    public static final String USER_CONF_SESSION_EXCEED = "USER_CONF_SESSION_EXCEED";
    public static final String DEP_CONF_SESSION_EXCEED = "DEP_CONF_SESSION_EXCEED";
    public static final String ENT_CONF_SESSION_EXCEED = "ENT_CONF_SESSION_EXCEED";

    /**
     * Private reason codes matched only inside callToastText. The switch compares them against the
     * uppercased reason, so every value must be written in upper case; a value containing
     * lower-case letters could never match.
     */
    private static final String DISCONNECT_CALL_REASON_CONFMGMT_KICKOUT = "CONFMGMT_KICKOUT";        //踢除会议
    private static final String DISCONNECT_CALL_REASON_PEER_NOT_FOUND = "PEER_NOT_FOUND";        //被叫不在线
    private static final String DISCONNECT_CALL_REASON_USER_NOT_ALLOWED = "USER_NOT_ALLOWED";
    private static final String DISCONNECT_CALL_REASON_DONT_DISTURB = "DONT_DISTURB";        //被叫不接（nemo）
    private static final String DISCONNECT_CALL_REASON_BUSY = "BUSY";        //被叫忙
    private static final String DISCONNECT_CALL_REASON_EXPIRED = "EXPIRED";        //被叫无应答（nemo）
    private static final String DISCONNECT_CALL_REASON_TEMP_UNAVAILABLE = "TEMP_UNAVAILABLE";
    private static final String DISCONNECT_CALL_REASON_TIME_OUT = "TIME_OUT";
    private static final String DISCONNECT_CALL_REASON_PEER_NET_DISCONNECT = "PEER_NET_DISCONNECT";
    private static final String DISCONNECT_CALL_REASON_INVALID_NEMONO = "INVALID_NEMONO";
    private static final String DISCONNECT_CALL_REASON_CLIENT_INTER_ERROR = "CLIENT_INTER_ERROR";
    private static final String DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT = "LOCAL_NET_DISCONNECT";
    private static final String DISCONNECT_CALL_REASON_MCU_CREATE_CONF_FAIL = "MCU_CREATE_CONF_FAIL";
    private static final String DISCONNECT_CALL_REASON_MCU_ALLOCATE_RES_FAIL = "MCU_ALLOCATE_RES_FAIL";
    private static final String DISCONNECT_CALL_REASON_MGW_ALLOCATE_RES_FAIL = "MGW_ALLOCATE_RES_FAIL";
    private static final String DISCONNECT_CALL_REASON_MGW_UNAVAILABLE = "MGW_UNAVAILABLE";
    private static final String DISCONNECT_CALL_REASON_MEETING_NOT_EXIST = "MEETING_NOT_EXIST";
    private static final String DISCONNECT_CALL_REASON_NOT_ALLOW_NEMO_CALL = "NOT_ALLOW_NEMO_CALL";
    private static final String DISCONNECT_CALL_REASON_TEL_REACH_MAXTIME = "TEL_REACH_MAXTIME";
    private static final String DISCONNECT_CALL_REASON_SIGNAL_TIMEOUT = "SIGNAL_TIMEOUT";
    private static final String DISCONNECT_CALL_REASON_MEDIA_TIMEOUT = "MEDIA_TIMEOUT";
    private static final String DISCONNECT_CALL_REASON_VERSION_STALE_LOCAL = "VERSION_STALE_LOCAL";
    private static final String DISCONNECT_CALL_REASON_VERSION_STALE_REMOTE = "VERSION_STALE_REMOTE";
    private static final String DISCONNECT_CALL_REASON_UNSUPPORT_CALL = "UNSUPPORT_CALL";
    private static final String DISCONNECT_CALL_REASON_PSTN_APP_CALL = "PSTN_APP_CALL";
    private static final String DISCONNECT_CALL_REASON_PSTN_CONF_CALL = "PSTN_CONF_CALL";
    private static final String DISCONNECT_CALL_REASON_PSTN_EN_CONF_LOW_BALANCE = "PSTN_EN_CONF_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_LOW_BALANCE = "PSTN_HOME_NEMO_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_UNSUPPORT_DISTRICT = "PSTN_HOME_NEMO_UNSUPPORT_DISTRICT";
    private static final String DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_LOW_BALANCE = "PSTN_OFFICE_NEMO_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT = "PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT";
    private static final String DISCONNECT_CALL_REASON_PSTN_EN_NEMO_LOW_BALANCE = "PSTN_EN_NEMO_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_APP_SESSION_EXCEED = "APP_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_HOME_NEMO_SESSION_EXCEED = "HOME_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_OFFICE_NEMO_SESSION_EXCEED = "OFFICE_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_EN_CONF_SESSION_EXCEED_LOW_BALANCE = "EN_CONF_SESSION_EXCEED_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_EN_NEMO_SESSION_EXCEED_LOW_BALANCE = "EN_NEMO_SESSION_EXCEED_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_DEHENG_LOW_BALANCE = "DEHENG_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_CANCEL = "CANCEL";
    private static final String DISCONNECT_CALL_REASON_LARGE_CONF_SESSION_EXCEED = "LARGE_CONF_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_CONF_SESSION_EXCEED = "CONF_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_NORMAL_CONF_SESSION_EXCEED = "NORMAL_CONF_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_NORMAL_HOME_NEMO_SESSION_EXCEED = "NORMAL_HOME_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_NORMAL_OFFICE_NEMO_SESSION_EXCEED = "NORMAL_OFFICE_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_NORMAL_EN_NEMO_SESSION_EXCEED = "NORMAL_EN_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_SESSION_EXCEED_LIMIT_TIME_OUT = "SESSION_EXCEED_LIMIT_TIME_OUT";
    private static final String DISCONNECT_CALL_REASON_CONFMGMT_CONFOVER = "CONFMGMT_CONFOVER";
    private static final String DISCONNECT_CALL_REASON_H323GW_NO_RESOURCE = "H323GW_NO_RESOURCE";
    private static final String DISCONNECT_CALL_REASON_SERVICE_EXPIRED = "SERVICE_EXPIRED";
    private static final String DISCONNECT_CALL_REASON_SERVICE_REACH_MAX_COUNT = "SERVICE_REACH_MAX_COUNT";
    private static final String DISCONNECT_CALL_REASON_NEN_NORMAL_CONF_SESSION_EXCEED = "NEN_NORMAL_CONF_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY = "ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY";
    private static final String DISCONNECT_CALL_REASON_TEL_SERVER_FAIL = "TEL_SERVER_FAIL";
    private static final String DISCONNECT_CALL_REASON_MEETING_LOCKED = "MEETING_LOCKED";
    private static final String DISCONNECT_CALL_REASON_H323GATEWAY_EXPIRED = "H323GATEWAY_EXPIRED";
    private static final String DISCONNECT_CALL_REASON_PEER_DEVICE_NOT_FOUND = "PEER_DEVICE_NOT_FOUND";
    /**
     * Holds the same string as DISCONNECT_CALL_REASON_NO_UDP_PACKAGE, and the switch matches that
     * value through this constant. Both constants cannot appear as labels, because equal constant
     * strings would be duplicate case labels and the class would not compile.
     */
    private static final String DISCONNECT_CALL_REASON_ENPERTISE_MODE = "NO_UDP_PACKAGE";
    private static final String DISCONNECT_CALL_REASON_NO_UDP_PACKAGE = "NO_UDP_PACKAGE";
    /**
     * Access, payment and permission reasons. Several of their cases below ignore the display
     * name, or attach it without the addmore_failed template.
     */
    private static final String MEETING_NO_ACCESS_PERMISSION = "MEETING_NO_ACCESS_PERMISSION";
    private static final String DEVICE_ACCESS_NO_PAYMENT = "DEVICE_ACCESS_NO_PAYMENT";
    private static final String CALLER_DEVICE_ACCESS_NO_PAYMENT = "CALLER_DEVICE_ACCESS_NO_PAYMENT";
    private static final String CALLEE_DEVICE_ACCESS_NO_PAYMENT = "CALLEE_DEVICE_ACCESS_NO_PAYMENT";
    private static final String CALLER_MEETING_NO_ACCESS_PERMISSION = "CALLER_MEETING_NO_ACCESS_PERMISSION";
    private static final String CALLEE_MEETING_NO_ACCESS_PERMISSION = "CALLEE_MEETING_NO_ACCESS_PERMISSION";
    private static final String NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL = "NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL";
    private static final String NOT_ALLOW_CONFERENCE_CALL = "NOT_ALLOW_CONFERENCE_CALL";
    private static final String NOT_ALLOW_INVITE_EXTERNAL_CALL = "NOT_ALLOW_INVITE_EXTERNAL_CALL";
    private static final String NOT_ALLOW_CONFERENCE_EXTERNAL_CALL = "NOT_ALLOW_CONFERENCE_EXTERNAL_CALL";
    private static final String EN_CONFERENCE_NO_BALANCE = "EN_CONFERENCE_NO_BALANCE";


    /**
     * Marker durations rather than real ones. showTime is only compared with
     * CALL_TOAST_DISPLAY_TIME to choose Toast.LENGTH_LONG over Toast.LENGTH_SHORT, and neither
     * number is ever passed to a toast. The two values therefore only need to differ from each
     * other.
     */
    private static final int CALL_TOAST_DISPLAY_TIME = 5000;
    private static final int FLOAT_VIEW_DISPLAY_TIME = 2000;

    /**
     * Held weakly so the static field does not keep the context alive. Once the garbage collector
     * clears the referent, get() yields null and the next init call accepts a new context.
     */
    private static WeakReference<Context> mContext;
    /**
     * Created from the same context in init and replaced only together with mContext. Only the
     * balance and conference-limit cases read it, to fill in the CMR name and formatted value.
     */
    private static CmrPreference cmrPreference;
    private static Toast mToast;

    /**
     * Must run before any alert method, because all of them dereference mContext without a check
     * and would throw NullPointerException otherwise. The first context stays in use while it is
     * reachable, and later calls with a different context are ignored.
     */
    public static void init(Context context) {
        // Re-initializes when the field was never set, or when get() returns null because the
        // earlier context was collected.
        if (mContext == null || mContext.get() == null) {
            mContext = new WeakReference<Context>(context);
            // Assigned only here, right after mContext, so the preference object always comes from
            // the same init call as the stored context.
            cmrPreference = new CmrPreference(context);
        }
    }

    /**
     * Shows the no_network_toast resource through ToastUtils with the stored context. init must
     * have run first.
     */
    public static void alertNoNetwork() {
        ToastUtils.show(mContext.get(), R.string.no_network_toast);
    }

    /**
     * Same pattern as alertNoNetwork, using the play_vod_network_toast resource.
     */
    public static void alertPlayVodError() {
        ToastUtils.show(mContext.get(), R.string.play_vod_network_toast);
    }

    /**
     * 不带对方名称的提示
     */
    public static void callToastText(String reason) {
        // Hands the private overload null in place of a display name, so both public entry points
        // share one case table.
        callToastText(null, reason);
    }

    /**
     * 根据原因弹出提示，部分原因使用长时间提示
     *
     * @param addOtherName 对方显示名称
     * @param reason       弹出原因
     */
    private static void callToastText(String addOtherName, String reason) {
        // Logged before the null check, so even a null reason leaves a log line with the name and
        // reason.
        L.i("AlertUtil", "callToastText, addOtherName : " + addOtherName + ", reason : " + reason);
        // A null reason would throw at toUpperCase below, so the method returns here without
        // showing anything.
        if (reason == null) {
            return;
        }

        // Defaults are a short toast and an empty message. The empty string doubles as the signal
        // that nothing should be shown. An unmatched reason, or a case with no branch for the
        // given name, leaves that empty string behind.
        int showTime = FLOAT_VIEW_DISPLAY_TIME;
        String message = "";

        // Uppercasing makes the match ignore letter case: "busy" and "Busy" both reach the BUSY
        // case, but surrounding spaces still prevent a match. There is no default branch. Worked
        // example: addOtherToastText("Room 3", "busy") reaches BUSY and formats addmore_failed
        // with "Room 3" and the call_busy text. It is shown as a short toast because showTime
        // stays at 2000.
        switch (reason.toUpperCase()) {
            // Most cases follow one pattern. With an empty name, the reason's own text is shown.
            // Otherwise addmore_failed is formatted with the name as its first argument and the
            // reason text as its second. Every case up to PSTN_APP_CALL keeps the short default
            // duration.
            case DISCONNECT_CALL_REASON_NOT_ALLOW_NEMO_CALL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.not_allow_nemo_call);
                } else {
                    // The inner getString runs first to resolve the reason text, and the outer
                    // getString then substitutes the name and that text into addmore_failed.
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.not_allow_nemo_call));
                }
                // Each case ends in break; falling through would overwrite message, and possibly
                // showTime, with the next case's values.
                break;
            // Signalling and media timeouts share a label group and show the same
            // local_net_disconnect text that LOCAL_NET_DISCONNECT uses.
            case DISCONNECT_CALL_REASON_SIGNAL_TIMEOUT:
            case DISCONNECT_CALL_REASON_MEDIA_TIMEOUT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.local_net_disconnect);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.local_net_disconnect));
                }
                break;
            case DISCONNECT_CALL_REASON_UNSUPPORT_CALL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.unsupport_call);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.unsupport_call));
                }
                break;
            case DISCONNECT_CALL_REASON_VERSION_STALE_LOCAL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.version_stale_local);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.version_stale_local));
                }
                break;
            case DISCONNECT_CALL_REASON_VERSION_STALE_REMOTE:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.version_stale_remote);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.version_stale_remote));
                }
                break;
            case DISCONNECT_CALL_REASON_MEETING_NOT_EXIST:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.meeting_not_exist);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.meeting_not_exist));
                }
                break;
            case DISCONNECT_CALL_REASON_MGW_UNAVAILABLE:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.mgw_unailavle);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.mgw_unailavle));
                }
                break;
            case DISCONNECT_CALL_REASON_BUSY:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.call_busy);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.call_busy));
                }
                break;
            case DISCONNECT_CALL_REASON_CLIENT_INTER_ERROR:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.client_inter_error);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.client_inter_error));
                }
                break;
            // DONT_DISTURB shows a dial-error text rather than a string named after the reason
            // itself; EXPIRED does the same with a no-answer dial-error text.
            case DISCONNECT_CALL_REASON_DONT_DISTURB:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.dial_error_disturb_nemo_number);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.dial_error_disturb_nemo_number));
                }
                break;
            case DISCONNECT_CALL_REASON_MCU_ALLOCATE_RES_FAIL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.mcu_allocate_res_fail);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.mcu_allocate_res_fail));
                }
                break;
            case DISCONNECT_CALL_REASON_MGW_ALLOCATE_RES_FAIL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.mgw_allocate_res_fail);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.mgw_allocate_res_fail));
                }
                break;
            case DISCONNECT_CALL_REASON_EXPIRED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.dial_error_no_answer_nemo_number);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.dial_error_no_answer_nemo_number));
                }
                break;
            // TEMP_UNAVAILABLE and the public EXCEPTION_ALLOCATE_PORT share a label group and both
            // produce the temp_unavailable text.
            case DISCONNECT_CALL_REASON_TEMP_UNAVAILABLE:
            case EXCEPTION_ALLOCATE_PORT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.temp_unavailable);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.temp_unavailable));
                }
                break;
            case DISCONNECT_CALL_REASON_USER_NOT_ALLOWED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.user_not_allowed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.user_not_allowed));
                }
                break;
            case DISCONNECT_CALL_REASON_TIME_OUT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.call_time_out);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.call_time_out));
                }
                break;
            case DISCONNECT_CALL_REASON_PEER_NET_DISCONNECT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.peer_net_disconnect);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.peer_net_disconnect));
                }
                break;
            case DISCONNECT_CALL_REASON_INVALID_NEMONO:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.invalid_nemono);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.invalid_nemono));
                }
                break;
            // Same resource as the two timeout reasons above, so a user sees identical text for
            // all three reasons.
            case DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.local_net_disconnect);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.local_net_disconnect));
                }
                break;
            case DISCONNECT_CALL_REASON_MCU_CREATE_CONF_FAIL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.mcu_create_conf_fail);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.mcu_create_conf_fail));
                }
                break;
            case DISCONNECT_CALL_REASON_PEER_NOT_FOUND:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.peer_not_found);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.peer_not_found));
                }
                break;
            case DISCONNECT_CALL_REASON_CONFMGMT_KICKOUT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.confmgmt_kickout);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.confmgmt_kickout));
                }
                break;
            case DISCONNECT_CALL_REASON_TEL_REACH_MAXTIME:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.tel_reach_maxtime);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.tel_reach_maxtime));
                }
                break;
            case DISCONNECT_CALL_REASON_PSTN_APP_CALL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_app_call);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_app_call));
                }
                break;
            // PSTN_CONF_CALL is the first case to set CALL_TOAST_DISPLAY_TIME for a long toast,
            // and most later cases do the same. The exceptions that keep the short default are the
            // NO_UDP_PACKAGE case, local recording, the two mute notices and the three conference
            // session-limit reasons.
            case DISCONNECT_CALL_REASON_PSTN_CONF_CALL:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_conf_call);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_conf_call));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_PSTN_EN_CONF_LOW_BALANCE:
                // This resource is given two format arguments: the CMR name, and the CMR value
                // passed through CmrPreference.formatValue. Both are read from cmrPreference at
                // the moment the toast is built. When a name is present, the filled-in text
                // becomes the second argument of addmore_failed. cmrPreference exists only after
                // init.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_en_conf_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue()));
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_en_conf_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue())));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_LOW_BALANCE:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_home_nemo_low_balance);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_home_nemo_low_balance));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_UNSUPPORT_DISTRICT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_home_nemo_unsupport_district);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_home_nemo_unsupport_district));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_LOW_BALANCE:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_office_nemo_low_balance);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_office_nemo_low_balance));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_office_nemo_unsupport_district);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_office_nemo_unsupport_district));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_PSTN_EN_NEMO_LOW_BALANCE:
                // Filled with the same CMR name and formatted value as the
                // PSTN_EN_CONF_LOW_BALANCE case, then wrapped with the name when one is given.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.pstn_en_nemo_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue()));
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.pstn_en_nemo_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue())));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_APP_SESSION_EXCEED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.app_session_exceed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.app_session_exceed));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            // The home and office session-exceeded texts take no format arguments of their own,
            // unlike the enterprise low-balance cases around them.
            case DISCONNECT_CALL_REASON_HOME_NEMO_SESSION_EXCEED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.home_nemo_session_exceed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.home_nemo_session_exceed));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_OFFICE_NEMO_SESSION_EXCEED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.office_nemo_session_exceed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.office_nemo_session_exceed));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_EN_CONF_SESSION_EXCEED_LOW_BALANCE:
                // Another CMR-formatted text, built the same way as the enterprise low-balance
                // cases and shown as a long toast.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.en_conf_session_exceed_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue()));
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.en_conf_session_exceed_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue())));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_EN_NEMO_SESSION_EXCEED_LOW_BALANCE:
                // Same CMR name and value arguments as the enterprise conference case just above.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.en_nemo_session_exceed_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue()));
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.en_nemo_session_exceed_low_balance, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue())));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_DEHENG_LOW_BALANCE:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.deheng_low_balance);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.deheng_low_balance));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_CANCEL:
                // There is no branch with a name, so CANCEL through addOtherToastText leaves
                // message empty and shows nothing. Without a name it shows call_cancel as a long
                // toast.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.call_cancel);
                }
                // The long duration is set even when a name leaves message empty. It has no effect
                // then, because the empty message is never shown.
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_LARGE_CONF_SESSION_EXCEED:
                // The large-conference text also receives the CMR name and formatted value as
                // format arguments.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.large_conf_session_exceed, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue()));
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.large_conf_session_exceed, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue())));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            // Unlike the large-conference and normal-conference cases on either side, this text is
            // fetched with no CMR arguments.
            case DISCONNECT_CALL_REASON_CONF_SESSION_EXCEED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.conf_session_exceed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.conf_session_exceed));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_NORMAL_CONF_SESSION_EXCEED:
                // CMR-formatted like LARGE_CONF_SESSION_EXCEED. The two NORMAL_ nemo cases that
                // follow take no arguments.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.normal_conf_session_exceed, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue()));
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.normal_conf_session_exceed, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue())));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_NORMAL_HOME_NEMO_SESSION_EXCEED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.normal_home_nemo_session_exceed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.normal_home_nemo_session_exceed));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_NORMAL_OFFICE_NEMO_SESSION_EXCEED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.normal_office_nemo_session_exceed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.normal_office_nemo_session_exceed));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_SESSION_EXCEED_LIMIT_TIME_OUT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.session_exceed_limit_time_out);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.session_exceed_limit_time_out));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_CONFMGMT_CONFOVER:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.confmgmt_confover);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.confmgmt_confover));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_H323GW_NO_RESOURCE:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.h323gw_no_resource);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.h323gw_no_resource));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_SERVICE_EXPIRED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.service_expired);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.service_expired));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_SERVICE_REACH_MAX_COUNT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.service_reach_max_count);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.service_reach_max_count));

                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_NEN_NORMAL_CONF_SESSION_EXCEED:
                // Shown with the normal_office_nemo_session_exceed text, so this reason produces
                // the same message as NORMAL_OFFICE_NEMO_SESSION_EXCEED.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.normal_office_nemo_session_exceed);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.normal_office_nemo_session_exceed));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.enterprise_pstn_not_allow_postpay);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.enterprise_pstn_not_allow_postpay));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_MEETING_LOCKED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.meeting_locked);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.meeting_locked));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_H323GATEWAY_EXPIRED:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.h323gateway_expired);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.h323gateway_expired));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_PEER_DEVICE_NOT_FOUND:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.peer_device_not_found);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.peer_device_not_found));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_NORMAL_EN_NEMO_SESSION_EXCEED:
                // The last CMR-formatted case: name and formatted value from cmrPreference,
                // optionally wrapped with the display name.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.normal_en_nemo_session_exceed, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue()));
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.normal_en_nemo_session_exceed, cmrPreference.getCmrName(),
                            CmrPreference.formatValue(cmrPreference.getCmrValue())));
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DISCONNECT_CALL_REASON_ENPERTISE_MODE:
                // Reached by the raw value NO_UDP_PACKAGE. Unlike its neighbours, it keeps the
                // short default duration.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.no_udp_package);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.no_udp_package));
                }
                break;
            case MEETING_NO_ACCESS_PERMISSION:
                // Both branches build the same text, so the display name never appears in this
                // message. The same holds for DEVICE_ACCESS_NO_PAYMENT and for the caller and
                // callee meeting-permission cases.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.meeting_no_access_permission);
                } else {
                    message = mContext.get().getString(R.string.meeting_no_access_permission);
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case DEVICE_ACCESS_NO_PAYMENT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.device_access_no_payment);
                } else {
                    message = mContext.get().getString(R.string.device_access_no_payment);
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case CALLER_DEVICE_ACCESS_NO_PAYMENT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.caller_device_access_no_payment);
                } else {
                    // The name is prefixed by plain concatenation, with no addmore_failed template
                    // and no separator: a name "Room 3" is followed directly by the resource text.
                    // The caller and callee payment cases are the only ones that attach the name
                    // this way.
                    message = addOtherName + mContext.get().getString(R.string.caller_device_access_no_payment);
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case CALLEE_DEVICE_ACCESS_NO_PAYMENT:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.callee_device_access_no_payment);
                } else {
                    // Same concatenation as the caller case, using the callee payment text.
                    message = addOtherName + mContext.get().getString(R.string.callee_device_access_no_payment);
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case CALLER_MEETING_NO_ACCESS_PERMISSION:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.caller_meeting_no_access_permission);
                } else {
                    message = mContext.get().getString(R.string.caller_meeting_no_access_permission);
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case CALLEE_MEETING_NO_ACCESS_PERMISSION:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.callee_meeting_no_access_permission);
                } else {
                    message = mContext.get().getString(R.string.callee_meeting_no_access_permission);
                }
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;

            case CALL_REASON_NEMO_LOCAL_RECORDING:
                // Only the nameless form has text. With a name, message stays empty and the
                // isNotEmpty check below drops it. When it is shown, it is a short toast.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.device_state_local_recording);
                }
                break;

            case CALL_REASON_MUTED_BY_CONF_MANAGER:
                // When a name is given, the mute notice is wrapped in addmore_failed like the
                // failure cases, and it keeps the short duration.
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.muted_by_conf_manager);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.muted_by_conf_manager));
                }
                break;

            // Mirrors the muted case, with the unmuted text.
            case CALL_REASON_UNMUTED_BY_CONF_MANAGER:
                if (StringUtils.isEmpty(addOtherName)) {
                    message = mContext.get().getString(R.string.unmuted_by_conf_manager);
                } else {
                    message = mContext.get().getString(R.string.addmore_failed, addOtherName, mContext.get().getString(R.string.unmuted_by_conf_manager));
                }
                break;
            // This case and the five after it skip the name check entirely. The same text appears
            // whether or not a name was passed, always as a long toast.
            case CALL_HOLD_MODEL_METTING:
                message = mContext.get().getString(R.string.set_hold_model);
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL:
                message = mContext.get().getString(R.string.not_allow_conference_anonymous_call);
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case NOT_ALLOW_CONFERENCE_CALL:
                message = mContext.get().getString(R.string.not_allow_conference_call);
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case NOT_ALLOW_CONFERENCE_EXTERNAL_CALL:
                message = mContext.get().getString(R.string.not_allow_conference_external_call);
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case NOT_ALLOW_INVITE_EXTERNAL_CALL:
                message = mContext.get().getString(R.string.not_allow_invite_external_call);
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case EN_CONFERENCE_NO_BALANCE:
                message = mContext.get().getString(R.string.en_conference_no_balance);
                showTime = CALL_TOAST_DISPLAY_TIME;
                break;
            case USER_CONF_SESSION_EXCEED:
                // The three session-limit cases ignore the name. They format their text with the
                // limit read from the ConfPreference singleton when the toast is built, and they
                // keep the short duration.
                message = mContext.get().getString(R.string.user_conf_session_exceed, com.valvirex.android.preferences.ConfPreference.getInstance().getConfSessionLimit());
                break;
            case DEP_CONF_SESSION_EXCEED:
                message = mContext.get().getString(R.string.dep_conf_session_exceed, com.valvirex.android.preferences.ConfPreference.getInstance().getConfSessionLimit());
                break;
            case ENT_CONF_SESSION_EXCEED:
                message = mContext.get().getString(R.string.ent_conf_session_exceed, com.valvirex.android.preferences.ConfPreference.getInstance().getConfSessionLimit());
                break;
        }

        // Only a non-empty message is shown. This skips unknown reasons, and cases that left
        // message empty, without any toast.
        if (StringUtils.isNotEmpty(message)) {
            // Equality with the marker selects LENGTH_LONG. Any other showTime, which here can
            // only be the 2000 default, gives LENGTH_SHORT.
            if (showTime == CALL_TOAST_DISPLAY_TIME)
                ToastUtils.show(mContext.get(), message, Toast.LENGTH_LONG);
            else
                ToastUtils.show(mContext.get(), message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 带对方名称的提示
     *
     * @param addOtherName 呼叫时显示名传入
     * @param reason       指添加失败提示
     */
    public static void addOtherToastText(String addOtherName, String reason) {
        // Runs the same switch as callToastText(reason), but with the name supplied. Reasons whose
        // cases only handle the nameless form therefore show nothing on this path.
        callToastText(addOtherName, reason);
    }
}
