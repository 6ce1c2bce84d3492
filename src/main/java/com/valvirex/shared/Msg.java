/*
 * Defines integer message codes as compile-time constants, grouped into nested holder classes and
 * one interface. There are no methods and no state. Each group keeps to its own numeric band: Push
 * 1000–1099, Network 2000s, Call 3000s, Business 4000–5080, Service 6001, Device 7001 and
 * SharingModule 15001–15005. Because the bands never overlap, a bare int identifies its group.
 * Every field is a static final int set from a literal, so Java inlines its value into each class
 * that reads it and it can serve as a switch case label. Changing a value therefore takes effect
 * only in code that is recompiled.
 */
package com.valvirex.shared;

/**
 * 消息定义
 */
public final class Msg {

    /**
     * The private constructor blocks instantiation from outside, since the outer class only
     * namespaces the nested groups. Each nested class repeats this pattern except the interface
     * and SharingModule.
     */
    private Msg() {
        // empty body
    }

    /**
     * Push codes run without gaps from 1000 to 1008. The one outlier, 1099, marks the top of the
     * same hundred.
     */
    public static final class Push {
        public static final int WS_ACTIVE = 1000;
        public static final int WS_INACTIVE = 1001;
        public static final int WS_BUSINESS = 1002;
        public static final int WS_REAL_NOTIFICATION = 1003;
        public static final int WS_BIND = 1004;
        public static final int WS_SIGNALING = 1005;
        public static final int WS_KICKED_OUT = 1006;
        public static final int WS_MUST_UPDATE = 1007;
        public static final int WS_MSG = 1008;

        /**
         * This value sits at 1099, well apart from the 1000–1008 run. New Push codes can take 1009
         * onward and still stay below it and inside the 1000s.
         */
        public static final int WS_DUMMY = 1099;

        private Push() {
            // empty body
        }
    }

    /**
     * The four Network codes, including the one declared after the comment below, fill 2000–2003
     * with no gaps. The next free value is 2004.
     */
    public static final class Network {
        public static final int NW_CHANGED = 2000;
        public static final int NW_NO_NETWORK = 2001;
        public static final int NW_SWITCH_TO_MOBILE = 2002;
        //网络环境middleBox登录认证失败
        public static final int SOCKET_ERROR_AUTH = 2003; 

        private Network() {
            // empty body
        }
    }

    /**
     * Call codes span 3001–3077 but leave holes at 3000, 3007–3008, 3015–3016, 3018–3019, 3030,
     * 3045 and 3050–3051. Declaration order is not numeric order, so scan the whole class before
     * choosing a value for a new code.
     */
    public static final class Call {
        public static final int CA_CALL_MSG_SEND_REQUEST = 3001;

        public static final int CA_INCOMMING_CALL = 3002;
        public static final int CA_CALL_STATE_CHANGED = 3003;
        public static final int CA_RECORDING_STATE_CHANGED = 3004;
        public static final int CA_VIDEO_STREAM_REQUESTED = 3005;
        public static final int CA_VIDEO_STREAM_RELEASED = 3006;
        public static final int CA_AUDIO_STREAM_REQUESTED = 3009;
        public static final int CA_AUDIO_STREAM_RELEASED = 3010;
        public static final int CA_AUDIO_STREAM_RECEIVED = 3011;
        public static final int CA_AUDIO_STREAM_REMOVED = 3012;
        public static final int CA_REPORT_CALL_EVENT = 3013;
        public static final int CA_ADDING_CALL = 3014;

        public static final int CA_ACTIVE_SPEAKER_CHANGED = 3017;
        public static final int CA_PREPARE_CALL_INDEX = 3020;
        public static final int CA_CALL_EXCEPTION = 3021;

        public static final int CA_AUDIO_READY = 3022;
        public static final int CA_AUDIO_DESTROY = 3023;
        public static final int CA_LAYOUT_CHANGED = 3024;
        public static final int CA_HOWLING_DETECTED = 3025;

        public static final int CA_TAKE_SHOT = 3026;
        public static final int CA_ON_EVENT_REPORT = 3027;
        public static final int CA_SET_AUDIO_EVENT = 3028;
        public static final int CA_SET_AUDIO_FEATURES = 3029;
        /**
         * Only the value matters to receivers, not the position. Here 3032 is declared before
         * 3031, and both are distinct from the codes around them.
         */
        public static final int CA_ON_UPLOAD_FILE = 3032;
        public static final int CA_SET_AUDIO_OUT_DRC_PARAM = 3031;
        public static final int CA_VIDEO_STATUS_CHANGE = 3033;
        public static final int CA_AUDIO_DISABLED = 3034;
        public static final int CA_CONFEREE_STATE_CHANGED = 3035;
        public static final int CA_CONF_CALL = 3036;
        public static final int CA_CALL_REPLACE = 3037;
        public static final int CA_CALL_PREPARE_RESULT = 3038;
        public static final int CA_SAVE_DUMP = 3039;
        public static final int CA_CONTENT_STATE_CHANGED = 3040;
        public static final int CA_CONF_MGMT = 3041;
        public static final int CA_CONTENT_START = 3042;
        public static final int CA_CONTENT_STOP = 3043;
        public static final int CA_MINIMIZE = 3044;
        public static final int CA_OUT_CALL = 3047;

        /**
         * 3048 and 3049 come first and 3046 follows them, while 3047 sits just above. Together the
         * four cover 3046–3049.
         */
        public static final int CA_START_WHITE_BOARD = 3048;
        public static final int CA_CALL_EVENT_REPORT = 3049;
        public static final int CA_WHITE_BOARD_STATE_CHANGED = 3046;

        /**
         * This run declares 3054, 3052 and then 3053. The block then continues upward from 3055 in
         * declaration order through 3068.
         */
        public static final int CA_LIVE_STATUS_NOTTIFICATION = 3054;
        public static final int CA_RECORDING_NOTTIFICATION = 3052;
        public static final int CA_SET_CONTENT_SUPPORT = 3053;
        public static final int CA_IM_NOTIFICATION = 3055;
        public static final int CA_ON_UDP_BLOCKED_REPORT = 3056;
        public static final int CA_AUDIO_START = 3057;
        public static final int CA_AUDIO_STOP = 3058;
        public static final int CA_SEND_RECORD = 3059;
        public static final int CA_ONHOLD_MEDIA = 3060;
        public static final int CA_NETWORK_INDICATOR_LEVEL = 3061;
        public static final int CA_ONROSTER_CHANGE = 3062;
        public static final int CA_INCOMINGCALL_INCALL = 3063;
        public static final int CA_DUAL_STREAMSUPPORT = 3064;
        public static final int CA_DUALSTREAMSTATE_CHANGED = 3065;
        public static final int CA_DUALSTREAMSTATE_START = 3066;
        public static final int CA_DUALSTREAMSTATE_STOP = 3067;
        public static final int CA_UPATE_CACHESCREEN_DATA = 3068;

        /**
         * These four take 3069–3072 and continue straight on from the 3068 above, with no gap
         * between them.
         */
        public static final int CA_AI_PARAM = 3069;
        public static final int CA_LOCAL_AI_PARAM = 3070;
        public static final int CA_SEND_CUSTOMLAYOUT = 3071;
        public static final int CA_SEND_REQUESTROSTER = 3072;

        /**
         * The five screen-tip codes hold 3073–3077 contiguously, and 3077 is the highest Call
         * value. A new Call code after it would start at 3078.
         */
        public static final int CA_SCREEN_START_VOLUM_VIBRATOR_TIP = 3073;
        public static final int CA_SCREEN__ON_TIP = 3074;
        public static final int CA_SCREEN__OFF_TIP = 3075;
        public static final int CA_SCREEN_STOP_VOLUM_VIBRATOR_TIP = 3076;
        
        public static final int CA_SCREEN_USER__PRESENT_TIP = 3077;

        private Call() {
            // empty body
        }
    }

    /**
     * As an interface, its field is implicitly public, static and final. A class that implements
     * Device can use the name unqualified, while other code writes
     * Msg.Device.CHECK_INSTALL_APK_PERMISSION. The value 7001 is alone in the 7000s.
     */
    public interface Device {
        int CHECK_INSTALL_APK_PERMISSION = 7001;
    }

    /**
     * This is the largest group, covering 4000 to 5080. The inline comments split it by topic, but
     * the numbers within one topic often come from different hundreds. For example, the 4600s
     * codes are spread across several places in this class, so search by value rather than by
     * position.
     */
    public static final class Business {

        /**
         * The first three codes are declared in the order 4000, 4003, 4002, and 4001 has no
         * constant. The run then continues from 4004 to 4009.
         */
        public static final int BS_START_PUSH = 4000;
        public static final int BS_WS_REGISTER = 4003;
        public static final int BS_STOP_PUSH = 4002;
        public static final int BS_REAL_NOTIFICATION = 4004;
        public static final int BS_WS_RE_CONNECT = 4005;
        public static final int BS_WS_PING = 4006;
        public static final int BS_REAL_TO_NOTIFICATION_BAR = 4007;
        public static final int BS_WS_ACK = 4008;
        public static final int BS_REMOTE_STOP_PUSH = 4009;

        /**
         * The 4040s codes here arrive in the order 4043, 4044, 4040, 4042 and 4046. The value 4041
         * is declared much further down in this class.
         */
        public static final int BS_NEW_KEY_EVENT = 4043;
        public static final int BS_SET_FAVORITY_RESPONSE = 4044;
        public static final int BS_RECORDING_FILE_RESPONSE = 4040;
        public static final int BS_VOD_FILE_SERVER_RESPONSE = 4042;
        public static final int BS_FAVORITE_MARKED =  4046;

        public static final int BS_RENAME_FAVORITE_RESULT =  4048;
        public static final int BS_SYNC_VODSTORAGE_SPACE =  4047;
        public static final int BS_DELETE_RECORD_FILE_RESULT =  4045;

        /**
         * 4049 pairs with 4040 as a plain and a _SYNC response. The HOMOLESS pair follows the same
         * pattern with 4057 and 4058.
         */
        public static final int BS_RECORDING_FILE_RESPONSE_SYNC = 4049;
        public static final int BS_GEN_VOD_PUBLIC_URL = 4050;
        public static final int BS_REMOVE_VOD_PUBLIC_URL = 4051;
        public static final int BS_REMOVE_METADATA = 4052;
        public static final int BS_UPDATE_FAVO_NAME = 4053;

        public static final int BS_DEVICE_SEEN_RESPONSE = 4100;
        public static final int BS_BIND_DEVICE_RESPONSE = 4101;
        public static final int BS_UNBIND_DEVICE_RESPONSE = 4102;
        public static final int BS_RELOAD_CONTACT_AND_DEVICE = 4103;
        public static final int BS_CONTACT_UPDATED = 4062;
        public static final int BS_CONTACT_RESPONSE = 4063;
        public static final int BS_REQUEST_CMR_SHARE_URL = 4611;
        /**
         * 5013 and 5014 differ only by a _failed suffix, written in lowercase as it stands. 5015
         * follows, then 5017 is declared before 5016.
         */
        public static final int BS_INSTERT_CONTACT_DATA_TODB = 5013;
        public static final int BS_INSTERT_CONTACT_DATA_TODB_failed = 5014;
        public static final int BS_INSTERT_CONTACT_UPDATA_DATA_TODB = 5015;
        public static final int BS_CALL_RECORD_CHANGED = 5017;
        public static final int BS_UICUSTOMIZATION_STATE = 5016;
        public static final int BS_UPDATE_UICUSTOM_DATA = 5018;
        public static final int BS_DELETE_ENTERPRIS = 5019;
        public static final int BS_ADD_ENTERPRISE = 5020;
        public static final int BS_UPDATE_VALIDATESOCKSPROXY = 5021;
        public static final int BS_WEBSOCKET_ERROR = 5022;
        public static final int BS_VOTE_START = 5023;
        public static final int BS_VOTE_STOP = 5024;
        public static final int BS_VOTE_SACNUSER = 5025;
        public static final int BS_POST_SIGNATURE_RESPONSE = 5026;
        public static final int BS_GET_COPYLINKCONTENT = 5027;
        public static final int BS_RESPONSE_COPYLINKCONTENT = 5028;
        public static final int BS_REPORT_EVENT = 5029;
        public static final int BS_REMOTE_HANGUP = 5030;
        public static final int BS_NOTICE_ENDMEETING = 5031;
        public static final int BS_HANGUP_RESPONSE = 5032;
        public static final int BS_PUBLIC_ANSWER = 5033;
        public static final int BS_USERACTION_ACCEPT_INCOMMINGCALL = 5034;

        /**
         * The codes from 5035 to 5080 are declared in numeric order. The result codes within a
         * family do not share a fixed layout. 5040 is followed by FAILE at 5041 and SUCCESS at
         * 5042. 5055 is followed by SUCCESS at 5056 and FAILE at 5057. A receiver cannot tell the
         * outcome from the offset, so compare against the named constant.
         */
        public static final int BS_CREATE_ENTERPRISE = 5035;
        public static final int BS_NOTICE_NEWS_MESSAGE = 5036;
        public static final int BS_CREATE_ENTERPRISE_FAILE = 5037;
        public static final int BS_NOTICE_NEWS_MESSAGE_FAILE = 5038;
        public static final int BS_UPDATE_NOTICE_NEWS_MESSAGE = 5039;
        public static final int BS_GET_NC20_DEVICE_INFO = 5040;
        public static final int BS_GET_NC20_DEVICE_INFO_FAILE = 5041;
        public static final int BS_GET_NC20_DEVICE_INFO_SUCCESS = 5042;
        public static final int BS_BIND_NC20_DEVICE_ENTERPRISE = 5043;
        public static final int BS_BIND_NC20_DEVICE_ENTERPRISE_SUCCESS = 5044;
        public static final int BS_BIND_NC20_DEVICE_ENTERPRISE_FAILE = 5045;
        public static final int BS_ENTERPRISE_FUZZY_MATCH_SUCCESS = 5046;
        public static final int BS_ENTERPRISE_FUZZY_MATCH_FAILE = 5047;
        public static final int BS_AGREE_OR_REJECT_JOIN_ENTERPRISE_SUCCESS = 5048;
        public static final int BS_AGREE_OR_REJECT_JOIN_ENTERPRISE_FAIL = 5049;
        public static final int BS_APPLY_SUCCESS = 5050;
        public static final int BS_APPLY_FAILE = 5051;
        public static final int BS_ADMIN_CHECK_SUCCESS = 5052;
        public static final int BS_ADMIN_CHECK_FAIL = 5053;
        public static final int BS_UPDATE_CONTACT_DATA = 5054;
        public static final int BS_GET_ENTERPRISE_MEETING_INFO = 5055;
        public static final int BS_GET_ENTERPRISE_MEETING_INFO_SUCCESS = 5056;
        public static final int BS_GET_ENTERPRISE_MEETING_INFO_FAILE = 5057;
        public static final int BS_SCHEDULED_MEETINGS_INFO = 5058;
        public static final int BS_SCHEDULED_MEETINGS_SUCCESS = 5059;
        public static final int BS_SCHEDULED_MEETINGS_FAILE = 5060;
        public static final int BS_ENTERPRISE_MERGE_SUCCESS = 5061;
        public static final int BS_ENTERPRISE_MERGE_FAILE = 5062;
        public static final int BS_MEETING_CHARGE_INFO = 5063;
        public static final int BS_MEETING_CHARGE_INFO_SUCCESS = 5064;
        public static final int BS_MEETING_CHARGE_INFO_FAIL = 5065;
        public static final int BS_DEALER_SUCCESS = 5066;
        public static final int BS_DEALER_FAILE = 5067;
        public static final int BS_ENTERPRISE_CHARGE_SUCCESS = 5068;
        public static final int BS_ENTERPRISE_CHARGE_FAILE = 5069;
        public static final int BS_SUPER_ADMIN_INFO = 5070;
        public static final int BS_SUPER_ADMIN_INFO_SUCCESS = 5071;
        public static final int BS_SUPER_ADMIN_INFO_FAIL = 5072;
        public static final int BS_ENTERPRISE_CONFIG_SUCCESS = 5073;
        public static final int BS_ENTERPRISE_CONFIG_FAIL = 5074;
        public static final int BS_PRICE_TICKETS_INFO = 5075;
        public static final int BS_PRICE_TICKETS_INFO_SUCCESS = 5076;
        public static final int BS_PRICE_TICKETS_INFO_FAIL = 5077;
        public static final int BS_TICKETS_ENTER_SUCCESS = 5078;
        public static final int BS_TICKETS_ENTER_FAIL = 5079;
        public static final int BS_TICKETS_NEWS_MESSAGE = 5080;

        // enterprise contacts
        public static final int BS_ENTERPRISE_CONTACT_RESPONSE = 4700;
        /**
         * These four and the one above fill 4700–4704 contiguously, so any new code for this topic
         * would start at 4705.
         */
        public static final int BS_ENTERPRISE_CONTACT_RESET = 4701;
        public static final int BS_ENTERPRISE_CONTACT_RULE = 4702;
        public static final int BS_DELETE_ENTERPRISE = 4703;
        public static final int BS_ADD_AND_DELETE_ENTERPRISE = 4704;

        /**
         * 4021 precedes 4020, and 4030 stands alone in its ten. None of the three falls in the
         * 4000–4009 run at the top.
         */
        public static final int BS_CDR_RESULT = 4021;
        public static final int BS_SET_CALL_CONFIG = 4020;
        public static final int BS_SET_AUDIO_CONFIG = 4030;

        public static final int BS_REGISTER_PUSH_NOTIFICATION_RESPONSE = 4088;

        public static final int BS_UPDATE_NEMO_NAME = 4105;
        public static final int BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE = 4106;
        public static final int BS_BIND_DEVICE_BY_CODE_RESPONSE = 4107;
        public static final int BS_SERVER_CONFIG_RESPONSE = 4087;
        public static final int BS_RESET_PWD_RESPONSE = 4085;
        public static final int BS_LOGIN_RESPONSE = 4080;

        /**
         * These codes take 4905–4908 in the order 4906, 4905, 4908, 4907. They share the 4900s
         * band with 4900, 4901 and 4904 declared elsewhere in the class.
         */
        public static final int BS_END_SPEECH = 4906;
        public static final int BS_HANDUP = 4905;
        public static final int BS_FORCE_HANDDOWN = 4908;
        public static final int BS_HANDDOWN = 4907;

        public static final int BS_QUERY_NEMO_BY_NUMBER = 4112;
        /**
         * This value, 4904, belongs to the 4900s band even though its neighbours here are
         * 4112–4114.
         */
        public static final int BS_QUERY_TMPKEY_RESPONSE = 4904;
        public static final int BS_QUERY_VIRTUAL_NEMO_BY_USERID = 4113;
        public static final int BS_QUERY_VIRTUAL_NEMO_BY_USERID_RESPONSE = 4114;
        public static final int BS_UPDATE_ENABLE_AUTO_RECORD = 4115;
        public static final int BS_CHANE_NEMO_CONFIG = 4116;

        /**
         * This group covers 4108–4111, with 4079 and 4117 mixed in. 4117 continues the 4112–4116
         * run above.
         */
        public static final int BS_EXIT_CIRCLE_RESPONSE = 4108;
        public static final int BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE = 4111;
        public static final int BS_ADD_NEMO_BY_NUMBER = 4109;
        public static final int BS_AGREE_ADD_NEMO_REQ = 4110;
        public static final int BS_QUERY_CONTACTONLINE_RESPONSE = 4079;
        public static final int BS_RELOAD_ALLCONTACT_STATUS = 4117;

        //album
        public static final int BS_NEMO_ALBUM_LOADED = 4200;
        /**
         * The album codes hold 4200–4203 and then 4501. 4501 shares its hundred with 4502–4504,
         * which are declared elsewhere in this class.
         */
        public static final int BS_UPLOAD_ALBUM_RESPONSE = 4201;
        public static final int BS_DELETE_ALBUM_FROM_NEMO = 4202;
        public static final int BS_NEMO_ALBUM_LOADEDING = 4203;
        public static final int BS_FAMILY_ALBUM_STATUS_CHANGE = 4501;

        //circle
        public static final int BS_NEMO_CIRCLE_LOADED = 4120;
        /**
         * The circle codes, together with the one above, fill 4120–4125 without gaps.
         */
        public static final int BS_NEMO_CIRCLE_SAVE_RESULT = 4121;
        public static final int BS_ADD_CIRCLE_MEMBER_RESULT = 4122;
        public static final int BS_DELETE_CIRCLE_MEMBER_RESULT = 4123;
        public static final int BS_OPT_CIRCLE_MEMBER_AUTH = 4124;
        public static final int BS_CHANGE_MANAGER_RESULT = 4125;

        //notification bar center message
        public static final int BS_OPERATION_ACTIVITY_RESPONSE = 4220;
        /**
         * There are two contiguous runs here: 4220–4223 in the order 4223, 4222, 4221, and
         * 4211–4214 in the order 4212, 4211, 4213, 4214.
         */
        public static final int BS_DOWNLOAD_WELCOME_IMAGE_RESPONSE = 4223;
        public static final int BS_GET_ADVERT_URL_RESPONSE = 4222;
        public static final int BS_LAYER_OPERATION_RESPONSE = 4221;
        public static final int BS_RECEIVE_NEW_PROMOTION = 4212;
        public static final int BS_PROMOTION_RESPONSE = 4211;
        public static final int BS_UPDATE_PROMOTION_TO_READ = 4213;
        public static final int BS_STOP_PROMOTION = 4214;


        /**
         * 4601 is declared before 4600. The CMR codes below continue this hundred from 4602.
         */
        public static final int BS_CHECK_NUMBER_PWD_RESPONSE = 4601;
        public static final int BS_QUERY_NUMBER_RESPONSE = 4600;
       
        /**
         * These codes hold 4521–4525 and 4602–4606 apart from 4605, plus 4610. 4605 is declared
         * lower in this class, and 4520 and 4526 sit in the block that follows.
         */
        public static final int BS_CMR_VOD_STATUS_CHANGE = 4525;
        public static final int BS_CMR_UPDATED = 4521;
        public static final int BS_CMR_VOD_RESPONSE = 4602;
        public static final int BS_CMR_ADDED = 4522;
        public static final int BS_QUERY_USER_CMR = 4523;
        public static final int BS_UPDATE_MY_INFO = 4524;
        public static final int BS_DELETE_CMR_VOD_RESULT = 4603;
        public static final int BS_CLEAR_CMR_VOD = 4606;
        public static final int BS_CMR_VOD_ADDED = 4604;
        public static final int BS_OBSERVER_PERMISSION_UPDATED = 4610;
        
        // Nemo Homeless recording update
        // 4040--4099 vod recording
        public static final int BS_HOMOLESS_VOD_RESPONSE = 4057;
        /**
         * Three values in this block, 4504, 4520 and 4526, lie outside the band given in the
         * comment above. Check that band against the other codes before adding to it.
         */
        public static final int BS_HOMOLESS_VOD_RESPONSE_SYNC = 4058;
        public static final int BS_ADD_RECORD_TO_ALBUM = 4054;
        public static final int BS_ADD_FAVORITE_VOD_RESPONSE = 4055;
        public static final int BS_REMOVE_FAVORITE_VOD = 4056;
        public static final int BS_UPDATE_NEW_FEATURE = 4504;
        public static final int BS_CMR_RESPONSE = 4520;
        public static final int BS_MEETING_DANMAKU = 4526;
        // Homeless vod
        public static final int BS_RENAME_HOMELESS_RESULT = 5005;
        /**
         * 5005 and 5006 form a pair. The following block counts down from 5004 to 5000.
         */
        public static final int BS_FAVORITE_VOD_CHANGED = 5006;
        // Nemo LVB
        public static final int BS_QUERY_LIVE_AUDIENCE_COUNT_RESPONSE = 5004;
        public static final int BS_CHECK_RECORDING_STORAGE = 5003;
        public static final int BS_CHECK_RECORDING_PERMISSION = 5002;
        public static final int BS_OPEN_API_CREATE_USER_RESPONSE = 5001;
        public static final int BS_OPEN_API_CREATE_CONF_RESPONSE = 5000;
        
        //Scheduled Meeting
        public static final int BS_QUERY_SCHEDULED_MEETINGS_RESPONSE = 5010;
        /**
         * These take 5007–5012 in the order 5010, 5012, 5011, 5007, 5009, 5008. They link up with
         * 5000–5006 above and 5013 onward, so 5000–5080 has no gaps.
         */
        public static final int BS_SCHEDULED_MEETING_NOTIFY = 5012;
        public static final int BS_SCHEDULED_MEETING_REMINDER = 5011;
        public static final int BS_SCHEDULED_MEETING_CREATED = 5007;
        public static final int BS_SCHEDULED_MEETING_DELETED = 5009;
        public static final int BS_SCHEDULED_MEETING_UPDATED = 5008;
        
        //Contact, etc
        public static final int BS_QUERY_USER_RESPONSE = 4064;
        /**
         * The codes here fall between 4059 and 4077, with 4502 and 4503 at the end. The rest of
         * the 4060s and 4070s are scattered across nearby blocks.
         */
        public static final int BS_ADD_FREND_RESPONSE = 4065;
        public static final int BS_AGREE_FRIEND_RESPONSE = 4066;
        public static final int BS_CHANGE_DISPLAY_NAME_RESPONSE = 4067;
        public static final int BS_CONTACT_REQUESTED_RESPONSE = 4069;
        public static final int BS_DELETE_HOMELESS_FILE_RESULT = 4059;
        public static final int BS_DELETE_UPLOAD_FILE = 4060;
        public static final int BS_INVITE_FREND_RESPONSE = 4071;
        public static final int BS_NEMO_AVATAR_CHANGED_RESPONSE = 4077;
        public static final int BS_NEMO_REQUESTED_RESPONSE = 4075;
        public static final int BS_QUERY_USER_CONFIG_RESPONSE = 4074;
        public static final int BS_REGISTRATION_RESPONSE = 4061;
        public static final int BS_REMOVE_FREND_RESPONSE = 4070;
        public static final int BS_SYNC_INVITE_FREND_RESPONSE = 4072;
        public static final int BS_NEMO_NETTOOLE_ADVICE = 4502;
        public static final int BS_NEMO_NETTOOLE_ADVICE_HAS_READ = 4503;
        

        //login, registratin, change pwd
        public static final int BS_SAVE_RECORD_RESPONSE = 4078;
        /**
         * This block collects 4068 and most of 4073–4096, mixing the 4070s, 4080s and 4090s. 4087,
         * 4088, 4085 and 4080 are declared further up.
         */
        public static final int BS_AGREE_INVITE_FREND_RESPONSE = 4073;
        public static final int BS_UPLOAD_NEMO_AVATAR_RESPONSE = 4076;
        public static final int BS_UPLOAD_PROFILE_PICTURE_RESPONSE = 4068;
        public static final int BS_NETTOOL_SERVER_RESPONSE = 4096;
        public static final int BS_CHECK_ACTIVATION_CODE_RESPONSE = 4082;
        public static final int BS_SEND_ACTIVATION_CODE_RESPONSE = 4081;
        public static final int BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE = 4084;
        public static final int BS_BIND_EMAIL_RESPONSE = 4090;
        public static final int BS_DEVICE_PRESENCE_UPDATE = 4104;
        public static final int BS_ANONYMOUS_LOGIN_RESPONSE = 4089;
        public static final int BS_CHANGE_PWD_RESPONSE = 4083;
        public static final int BS_WECHAT_LOGIN_RESPONSE = 4095;
        public static final int BS_SOCKSPROXY_COMPLETED = 4091;
        public static final int BS_LOGOUT = 4086;
        public static final int BS_LOGOUT_SUCCESS = 4093;
        public static final int BS_LOGOUT_FAILURE = 4094;
        public static final int BS_ANONYMOUS_STARTPUSH = 4092;

        /**
         * 4041 fills the gap left in the 4040s run near the top of the class.
         */
        public static final int SYNC_NEMO_KEY_EVENTS_RESP = 4041;
        public static final int BS_CLIENT_HAS_NEW_VERSION = 4401;
        public static final int BS_QUERY_REMOTEURL_RESPONSE = 4612;
        
        /**
         * This value completes the 4602–4606 run whose other members sit in the CMR block above.
         */
        public static final int BS_CMR_VOD_REMOVED = 4605;

        //4320 -- 4399   RESTAPI Exception, fail and success
        public static final int BS_RESTAPI_RESPONSE_EXCEPTION = 4320;
        /**
         * The success and fail codes follow the exception code contiguously at 4321 and 4322.
         */
        public static final int BS_RESTAPI_RESPONSE_SUCCESS = 4321;
        public static final int BS_RESTAPI_RESPONSE_FAIL = 4322;

        // 4900--4999 common response
        public static final int BS_COMMON_RESPONSE = 4900;
        /**
         * 4901 follows 4900, and 4902–4903 have no constant. 4904–4908 are declared earlier in
         * this class.
         */
        public static final int BS_ECHO = 4901;
        
        /**
         * This constructor is private like its siblings', but its body is left empty without the
         * placeholder comment the other groups use.
         */
        private Business() {

        }
    }

    /**
     * 内部业务模块消息
     */
    public static final class Service {
        /**
         * This is the only constant in Service and the only value in the 6000s.
         */
        public static final int SV_DEBUG_SETTING_CHANGED = 6001;

        private Service() {
            // empty body
        }
    }
    
    public static final class SharingModule {

        // resource sharing
        public static final int RESOURCE_SHARING_WHITEBOARD_MESSAGE = 15001;
        /**
         * These five codes hold 15001–15005 contiguously, well above every other group's band.
         */
        public static final int RESOURCE_SHARING_WHITEBOARD_START = 15002;
        public static final int RESOURCE_SHARING_WHITEBOARD_STOP = 15003;
        public static final int RESOURCE_SHARING_WHITEBOARD_ERROR = 15004;
        public static final int RESOURCE_SHARING_WHITEBOARD_MESSAGES = 15005;
    }
}
