/*
 * Collects the string keys under which call data is stored and looked up, the result words of a
 * network test, URL parameter prefixes and a few fixed numbers. Every field lives in an interface,
 * so each is implicitly public, static and final; the explicit modifiers further down change
 * nothing. Each value is a compile-time constant that is copied into the code that uses it, so
 * changing a value means recompiling every user. Keys match only as exact, case-sensitive strings.
 * Several constants share one string, and a value written under one of them is read back under the
 * other.
 */
package com.valvirex.shared.call;

public interface CallConst {
    /**
     * The int here and the string on the next line hold the same digits. Change them together, or
     * a numeric comparison and a text comparison will disagree.
     */
    int CLOUD_VIDEO_SERVICE_ID = 188188;
    String CLOUD_VIDEO_SERVICE_NUMBER = "188188";
    String CUSTOMER_SERVICE_NUMBER = "288288";
    String RF_CUSTOMER_SERVICE_NUMBER = "400100";
    /**
     * Holds the same digits as CUSTOMER_SERVICE_NUMBER, so keep the pair in step;
     * RF_CUSTOMER_SERVICE_NUMBER has no int counterpart.
     */
    int CUSTOMER_SERVICE_ID = 288288;
    /**
     * Kept as a string, so a caller that needs a number must parse it first.
     */
    String CONTENT_SHARE_MAX_LIMIT = "479";
    String KEY_NOFITICATION_TYPE = "notificationType";
    String KEY_CALL_TYPE = "callType";
    String KEY_NOTIFICATION_VALUES = "notificationValues";
    String KEY_DEBUG_NOCC = "nocallcontrol";
    /**
     * The stored strings say roster where the identifiers say call. A reader has to look up
     * "rosterLength" and "rosterStart", not the identifier words.
     */
    String KEY_CALL_LENGTH = "rosterLength";
    String KEY_CALL_STARTINDEX = "rosterStart";
    String KEY_CALL_NETWORK_INDICATOR_LEVEL = "networkIndicatorLevel";
    String KEY_ONHOLD_INFO = "onholdInfo";
    String KEY_ONROSTER_PARTICIPANT_NUM = "participantNum";
    String KEY_CALL_WITH_SETTING = "callWithSetting";
    String KEY_CALL_SETTING_VIDEO_MUTE="callSettingVideoMute";
    String KEY_CALL_SETTING_AUDIO_MUTE="callSettingAudioMute";
    /**
     * The value "rosterinfo" is all lowercase, unlike its camelCase neighbours, so a lookup with
     * "rosterInfo" would not find it.
     */
    String KEY_CALL_ONROSTER = "rosterinfo";
    String KEY_CALL_IS_ACCEPTED = "isAccepted";
    String KEY_HOLDING_TITLE = "holdMeetingTitle";
    String KEY_HOLDING_URL = "holdMeetingUrl";
    String KEY_AUDIO_EVENT = "audioEvent";

    String KEY_AUDIO_AEC_MODE = "audioAECMode";
    String KEY_AUDIO_AE_DELAY = "audioAEDelay";
    String KEY_AUDIO_EMBEDAEC = "embedAEC";
    String KEY_AUDIO_AE_FEATURE_MASK = "aeFeatureMask";
    String KEY_AE_LOG_FOLDER_PATH = "path";

    String KEY_CALL_IS_VIRTUAL_CONFERENCE = "isVirtualConference";
    String KEY_CALL_VIRTUAL_CONFERENCE_NAME = "virtualConferenceName";
    /**
     * "callIndex" here and "call_index" in KEY_CALL_NINDEX are two different keys, so a value
     * stored under one is not found under the other.
     */
    String KEY_CALL_INDEX = "callIndex";
    String KEY_CALL_DUALSTREAMMODE = "dualStreamMode";
    String KEY_CALL_DUALSTREAMSTATE = "dualStreamState";
    String KEY_CALL_DUALSTREAMREASON = "dualStreamReason";
    String KEY_CALL_DUALSTREAMTYPE = "dualStreamType";
    String KEY_CLIENT_ID = "clientId";
    String KEY_ENABLED = "enabled";
    String KEY_STATE = "state";
    String KEY_OLD_CALL_INDEX = "oldCallIndex";
    String KEY_SCHEMA_ACTIONSTRING = "actionString";
    String KEY_CHAIRMANMODE = "chairmanMode";
    String KEY_CHAIRMANURI = "chairmanUri";
    String KEY_FROM_SCHEMA = "fromSchema";
    /**
     * "callmode" differs from "call_mode" in KEY_CALL_MODE, so these are also two separate
     * entries.
     */
    String KEY_CALLMODE = "callmode";
    /**
     * @Decription:
     * 微会议号码
     *     
     * @Fields KEY_CALL_NUMBER : 
     */
    String KEY_CALL_NUMBER = "callNumber";
    /**
     * Uses the underscore spelling that is also the name of the caller_number field in
     * CallInfo.CallerNumberJson, the field CallInfo.setAppend reads.
     */
    String KEY_CALLER_NUMBER = "caller_number";
    String KEY_STREAM_TYPE = "streamType";
    String KEY_CALL_IS_DIALOUT="isDialOut";
    /**
     *
     * group vc flag
     *
     */
    String KEY_GROUP_VC = "group_vc";
    /**
     *
     * call content
     *
     */
    String KEY_CALL_CONTENT = "callContent";
    String KEY_CALL_OTHER = "callOther";
    String KEY_CALL_ANONYMOUS_CALL = "anonymousCall";
    String KEY_CALL_IS_REPLACE = "replace";
    /**
     *
     * call layout related
     *
     */
    String KEY_ISLANDSCAPE = "isLandscape";
    String KEY_CALL_DUALSTREAMSUPPORT = "dualStreamSupport";
    String KEY_ID = "id";
    /**
     * "localType" here and "local_type" in KEY_LOCAL_TYPE are distinct keys.
     */
    String KEY_LOCALTYPE = "localType";
    /**
     * All lowercase "displayname", whereas the URL prefix URL_CONTENT_NAME spells "displayName=",
     * so the map key and the URL parameter differ in case.
     */
    String KEY_DISPLAYNAME = "displayname";
    /**
     * @Decription :
     * 配置的名称
     *
     * @Fields KEY_CONFIG :
     */
    String KEY_CONFIG = "config";
    /**
     *
     * customlayout
     *
     */
    String KEY_CUSTOMLAYOUT_LAYOUTMODE = "layoutMode";
    /**
     *
     * immediate
     *
     */
    String KEY_CUSTOMLAYOUT_IMMEDIATE = "immediate";
    /**
     *
     * layoutElements
     *
     */
    String KEY_CUSTOMLAYOUT_LAYOUTELEMENTS = "layoutElements";
    /**
     * The "layoutMode" string of KEY_CUSTOMLAYOUT_LAYOUTMODE is also the value of KEY_LAYOUT_MODE
     * further down, so both constants address the same entry.
     */
    String KEY_CUSTOMLAYOUT_FORCEUPDATE = "forceUpdate";
    /**
     *
     * participantID
     *
     */
    String KEY_PART_ID = "participantId";
    String KEY_CALL_URILIST = "urilist";
    String KEY_CALL_CUSTOMLAYOUTINFO = "customLayoutInfo";
    String KEY_PARTICIPANTS_COUNT = "participantsCount";
    String KEY_LAYOUTINFOS = "layoutInfos";
    String KEY_REQUESTS = "videoStreamRequests";
    String KEY_CALL_MODE = "call_mode";
    /**
     *
     * datasource
     *
     */
    String KEY_ENALBE_ANNOTATION = "enableAnnotation";
    String KEY_ENABLEFACEDETECT = "enableFaceDetect";
    String KEY_SOURCE_KEY = "datasourceKey";

    String KEY_SOURCE_ID = "sourceId";

    /**
     *
     *
     * UI控制的属性 control
     *
     */
    String KEY_MUTEDISABLE = "muteDisabled";
    String KEY_RECORDISDISABLED = "recordIsDisabled";
    String KEY_PICTUREISDISABLED = "pictureIsDisabled";
    String KEY_WHITEBOARDISDISABLED = "whiteboardIsDisabled";
    String KEY_CONTENTDISABLE = "contentDisabled";
    String KEY_FECCDISABLE = "feccDisabled";
    String KEY_OPEARTION = "operation";
    String KEY_RECORD_IS_LOCAL ="isLocal";

    String KEY_FECC_COMMAND = "command";
    String KEY_FECC_ANGLE = "angle";

    String KEY_EXCEPTION = "exception";
    String KEY_MESSAGE = "message";
    String KEY_REASON = "reason";

    /**
     *
     *
     * audio related
     *
     */
    String KEY_AUDIO_SOURCE = "audioSource";
    String KEY_RENDER_SAMPLERATE = "renderSampleRate";
    String KEY_CAPTURE_SAMPLERATE = "captureSampleRate";
    String KEY_OUT_DRC_GAIN = "outDRCGain";
    String KEY_DOUBLE_TALK_LEVEL = "doubleTalkLevel";
    String KEY_HOWLING_DETECTED = "howlingDetected";
    String KEY_IS_MUTE = "isMute";
    /**
     * The actual key strings are "filePath" and, on the next line, "isPlay". Producers and readers
     * must agree on these strings, not on the identifier words.
     */
    String KEY_BUZZER_NAME = "filePath";
    String KEY_BUZZER_STATE = "isPlay";

    /**
     *
     *
     * call related
     *
     */
    String KEY_CALL_IS_SVC_OR_HARD = "isSvcOrHard";
    String KEY_CALL_IS_GROUP_VC = "isGroupVc";
    String KEY_CALL_ALIAS = "callee_uri_alias";
    String KEY_CALLEE_URI = "callee_uri";
    String KEY_CALL_FROM_BG = "callFromBg";
    /**
     * Starts with a capital letter, unlike the other keys, so "calleeStateInfo" would miss it.
     */
    String KEY_CALLEE_STATE_INFO = "CalleeStateInfo";
    String KEY_DTMF = "dtmf";
    String KEY_TEL = "tel";
    String KEY_PHONE = "phone";
    String KEY_PASSWORD = "password";
    String KEY_ADDRESS = "address";
    String KEY_SECURITYKEY = "securityKey";
    String KEY_MATRIXAPPLICATIONSERVER = "matrixApplicationServer";
    String KEY_IS_SUCCESS = "isSuccess";


    /**
     *
     *
     * media related
     *
     */
    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";
    String KEY_FRAMERATE = "framerate";

    String KEY_PREPARE_CALL_RESULT = "prepareCallResult";

    String KEY_ROOM_NUMBER = "roomNumber";
    String KEY_ROOM_TOPIC = "topic";
    String KEY_ROOM_PWD = "roomPwd";
    String KEY_ROOM_ACCESSSERVER = "accessServer";
    String KEY_ROOM_QUITWHENCALLFINISH = "quitWhenCallFinish";
    String KEY_ROOM_AUTOAUDIOMUTE = "autoAudioMute";
    String KEY_ROOM_AUOVIDEOMUTE = "autoVideoMute";

    /**
     * "uri" is also the value of KEY_CALLADD_URI at the end of the file, so both read and write
     * one entry.
     */
    String KEY_URI = "uri";

    String KEY_VIDEO_STATUS_CHANGE = "videoStatus";

    /**
     *
     *
     * Call Content
     *
     */
    String KEY_CONTENT_KEY = "contentKey";
    String KEY_CONTENT_RESOURCE_ID = "contentResourceId";
    String KEY_CONTENT_STATE = "contentState";
    String KEY_CONTENT_RESTURL = "contentRestURL";
    String KEY_CONTENT_SUPPORT = "contentSupport";
    String KEY_CONTENT_CLIENT_ID = "contentClientId";
    String KEY_CONTENT_IS_THUMBNAIL = "isThumbnail";
    /**
     *
     * Content Thumb Nail
     *
     */
    String KEY_CONTENT_THUMB_NAIL = "contentThumbNail";

    String KEY_AI_PARAM= "aiParam";
    String KEY_CONFROLE = "confRole";
    String KEY_PARSE_CHAIRMAN_MODE="parse_chairman_mode";

    /**
     * "live_id" here and "liveId" in KEY_LIVE_ID are separate keys.
     */
    String KEY_LIVE_NID = "live_id";
    /**
     *
     * uploadFileType
     */
    String KEY_UPLOAD_FILE_TYPE = "uploadFileType";

    /**
     *
     * 上传文件的评论
     */
    String KEY_UPLOAD_COMMENTS = "uploadComments";


    /**
     * @Description : url连接参数
     */
    String URL_CONTENT_PWD = "pwd=";
    /**
     * These prefixes end in "=", so the parameter value is appended directly. For example,
     * URL_CONTENT_NUMBER + "123" gives "number=123". Separators between parameters are not
     * included and must be added by the caller.
     */
    String URL_CONTENT_NAME = "displayName=";
    String URL_CONTENT_NUMBER = "number=";
    String URL_CONTENT_TOPIC = "topic=";
    String URL_CONTENT_ACCESSSERVER = "accessServer=";
    String URL_CONTENT_QUITWHENCALLFINISH = "quitWhenCallFinish=";
    String URL_CONTENT_AUTOAUDIOMUTE = "autoAudioMute=";
    String URL_CONTENT_AUOVIDEOMUTE = "autoVideoMute=";
    /**
     * Unlike its neighbours it has no trailing "=", so it is a bare word rather than a parameter
     * prefix.
     */
    String URL_CONTENT_JOIN_ROOM = "joinMeeting";
    String KEY_CALL_NINDEX = "call_index";

    String KEY_SOCKET_PROXY = "socket_proxy";
    String KEY_MEETING_ID = "meetingId";
    String KEY_IS_START = "isStart";
    String KEY_LIVE_ID = "liveId";
    String KEY_MEETING_NUMBER = "meetingNumber";



    public static final String KEY_LOCAL_ADDRESS="localAddress";
    public static final String KEY_REMOTE_URI = "remoteUri";
    public static final String KEY_REMOTE_NAME = "remoteName";
    public static final String KEY_LOCAL_TYPE = "local_type";
    public static final String KEY_PEERTYPE = "peertype";
    /**
     * The KEY_NETWORK_TEST_ constants are result values to compare against rather than map keys:
     * "OK", "FAILURE", "UNREACHABLE", "TIMEOUT" and "UNPARSABLE_RESPONSE".
     */
    public static final String KEY_NETWORK_TEST_SUCCESS = "OK";
    public static final String KEY_NETWORK_TEST_FAIL = "FAILURE" ;
    public static final String KEY_NETWORK_TEST_EUNREACHABLE = "UNREACHABLE";
    public static final String KEY_NETWORK_TEST_ETIMEOUT = "TIMEOUT";
    public static final String KEY_NETWORK_TEST_EOTHER = "UNPARSABLE_RESPONSE";
    public static final String KEY_CALL_EVENT_TYPE = "callEventType";
    /**
     * The key string is the generic "content", which is easy to collide with, so only use it
     * within maps built around the call event type.
     */
    public static final String KEY_CALL_EVENT_CONTENT = "content";

    /**
     * control message
     */
    public static final String KEY_CONTROL_URI = "controlUri";
    public static final String KEY_SHARE_TYPE = "shareType";
    public static final String KEY_MEDIATYPE = "mediaType";
    /**
     * @Decription:
     * 布局offset量,规定view离边界距离
     *     
     * @Fields KEY_OFFSET : 
     */
    static final String KEY_OFFSET = "layoutOffset";

    static final String KEY_LAYOUT_SHOW_CONTENT="isShowContent";

    static final String KEY_LAYOUT_HAS_VIDEO_CONTENT="hasVideoContent";
    // layout布局
    static final String KEY_LAYOUT_MODE="layoutMode";

    public static final String KEY_APSHARE_LOCALIP="apsharelocalIp";
    
    public static final String KEY_APSHARE_UPDATEPARAM="apupdateparam";

    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";


    public static final String KEY_VC_NUMBER = "vcnumber";
    /**
     * @Description : 新加入与会列表
     */
    public static final String KEY_CALL_ADDED_URIS = "call_added_uris";

    public static final String KEY_CALL_INFO = "callInfo";

    public static final String KEY_WHITEBOARD_DATA = "whiteboardData";
    public static final String KEY_WHITEBOARD_REASON = "whiteboardReason";

    /** 发送消息加入成员，参数为地址列表 */
    String KEY_CALLADD_URI = "uri";

    /**
     * "append" is the name of CallInfo's append property, whose setter takes a caller number out
     * of the JSON it holds.
     */
    String KEY_APPEND="append";


}
