/*
 * Stand-in for the app's cloud server (the REST service behind com.jalrovik.net.api, the upgrade
 * check and the APK download), which cannot be had here. One small program on the JDK's HTTP
 * server with its state in memory, listening on 127.0.0.1 on a free port. Tests and the start
 * example run it with CloudServer.start() and point the app's server setting at getPort().
 *
 * Paths match after a leading /api/rest and any of the segments v1..v9, external, console,
 * internal, en are stripped. Bodies and answers are JSON; a failure answers a non-2xx status with
 * {"errorCode": n}. Routes marked * need the query parameter securityKey from a login; a login
 * makes the account's older key stale (401 with errorCode 1006, logged in elsewhere).
 *
 *   GET  /verificationCode?action=register|resetpwd|..&channel=  issue a code (phone "+cc-number")
 *   GET  /verificationCode?phone=&verificationCode=              check a code
 *   POST /register            {verificationCode, loginIdentifier, password, email, user{cellPhone, displayName, profilePicture}}
 *   PUT  /login               {account, password}                -> LoginResponse
 *        (a wrong password: 2001, from the third in a row 4104)
 *   PUT  /anonymous/login     {account}                          -> LoginResponse
 *   POST /thirdAuth/{platform}/login {code}                      -> {status 10200, data LoginResponse} | wxapp: {status 10500,
 *        data {uuid, nickname, logo}} | other platforms: errorCode 10300 (only WeChat binds an account to a phone)
 *   POST /thirdAuth/wxapp/register  {uuid, cellPhone, verificationCode, nickname, avatar} -> {status 10200, data LoginResponse}
 *   PUT  /password/reset      {phone, verificationCode, password}
 *   PUT  /password *          {oldPassword, newPassword}
 *   PUT  /{userId}/logout *
 *   PUT  /email/bind *        {cellPhone, email}
 *   GET  /getServerConfig (with the app's web pages)     GET /user/{userId}/config *     GET /user/{userId}/cloudMeetingRooms *
 *   GET  /nemoPhoneCallUrl?number= *                             -> {numberType, enablePwd, callUrl, displayName, alias[]}
 *        (a room, a user's phone, or the video service center 188188)
 *   PUT  /cloudmeeting/validation * {number, passwd}
 *   POST /meetingSchduler/scheduledMeetings * (ScheduleMeetingParams) -> RestResponse {errorCode, data}: a
 *        rule it breaks comes back as 200 {errorCode 5000xx}, as the scheduling screen reads it   GET /scheduledMeetings *
 *   GET  /meetingSchduler/myDating/getEnterpriseMeetingRoomInfo?enterpriseId= *  -> {data{enterpriseMeetingRoomList[]}}
 *   GET  /page/client/shareConference/info?conferenceNumber= *  -> {shareUrl, linkNumber, pstnNumber, voiceNumber, password}
 *   POST /exbuffet/externalEnterprise * (EnterpriseParams)    -> {id, name, timestamp, userProfile}
 *   GET  /company/list?keyword= *      POST /user/{enterpriseId}/join *     PUT /user/{enterpriseId}/join * {msgId, operation}
 *   POST /exbuffet/applyToJoin * {enterpriseId, applyToJoin}    GET /exbuffet/enterprise/merge/privilege *
 *   POST /exbuffet/enterprise/device * {deviceId, enterpriseId}  -> {errorCode, attachedResource{number, count, limitTime}}
 *        (the enterprise's cloud meeting room, for a year; 4109 when the device is in an enterprise already)
 *   GET  /mobile/displayEnterpriseResource *    GET /user/{userId}/message?timeline= *
 *   GET  /users/{userId}/friendreq * -> [{id, cellPhone, displayName, profilePicture, msgId}] (requests to the user's phone)
 *   POST /friend/{userId}/contacts/{friendUserId}?methodBy=invitation *  accepts that user's request, else errorCode 7003
 *   GET  /user/{userId}/nemos * -> [{id, type, displayName, nemoNumber}] (the devices bound to the user)
 *   GET  /album/records/{nemoId} * -> [{id, displayName, timestamp}] (the recordings of the device's album)
 *   GET  /contact/client/contact * -> zip (head.json, departments.json, depMembers.json, groupMembers.json) + X-JalroVik-* headers
 *   GET  /version    GET /download/{apk}
 *   POST /debugLogUpload      multipart: feedback, file (a zip of logs)
 *   POST /eventReport         {type, ...}: the app's events, kept in order
 *   GET  /images/{name}.png   the pages' pictures (share thumbnails): a plain square
 *   POST /page/handup|handdown|mute?meetingId=&di= *    POST /nemo/{nemoId}/config *
 *   GET  /operation_activity *  -> the operation running now {image1, startTime, expireTime} (none: 204)
 *   GET  /pushedactivity/{urlId} *  -> {url} of a pushed link
 *   POST /vote/{questionnaireId}/sign * (SignParams)  -> {status SUCCESS|VOTE_NOT_FOUND|VOTE_EXPIRED|VOTE_REPEAT|INVALID_USER_ID}
 *        (a meeting's sign-in, at the url its start names; startVote/stopVote/publishAnswers give
 *        what the meeting sends its participants)
 *   GET  /crm/voucher/receive/last * -> {valid, moneyAmount, receiveLastItemList[]}: the vouchers grantVoucher gave
 *   GET  /crm/..., /charge/..., /recording/authorization *: unpaid
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CloudServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String PSTN_NUMBER = "+86-1000000000";
    private static final String SERVICE_CENTER_NUMBER = "188188";
    private static final int DEV_REVISION = 6528;
    /** The error code of a 401 to a key that a later login of its account replaced. */
    private static final int LOGGED_IN_ELSEWHERE = 1006;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Set<String> replacedKeys = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Enterprise> enterprises = new LinkedHashMap<>();
    private final List<JsonObject> meetings = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    private final Map<String, Map<String, TreeSet<String>>> meetingStates = new HashMap<>();
    private final Map<String, JsonObject> deviceConfigs = new HashMap<>();
    private final Map<String, Vote> votes = new HashMap<>();
    private final Map<String, Enterprise> deviceEnterprises = new HashMap<>();
    private final Map<Long, List<Object>> userNemos = new HashMap<>();
    private final Map<Long, List<Object>> albumRecords = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> vouchers = new HashMap<>();
    private long lastId = 10000;
    private long lastTime;
    private int releaseVersionCode;
    private int minSupportVersion;
    private String releaseNote = "";
    private byte[] apk = new byte[0];
    private String apkMd5 = md5(apk);
    private final Map<String, List<String>> logUploads = new LinkedHashMap<>();
    private Map<String, Object> operation;
    private final Map<String, String> pushedLinks = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();

    private CloudServer(HttpServer http) {
        this.http = http;
        http.createContext("/", this::serve);
        open("GET", "/verificationCode", this::verificationCode);
        open("POST", "/register", this::register);
        open("PUT", "/login", this::login);
        open("PUT", "/anonymous/login", this::anonymousLogin);
        open("POST", "/thirdAuth/([^/]+)/login", this::thirdPartyLogin);
        open("POST", "/thirdAuth/wxapp/register", this::wechatRegister);
        open("PUT", "/password/reset", this::resetPassword);
        signedIn("PUT", "/password", this::changePassword);
        signedIn("PUT", "/(\\d+)/logout", this::logout);
        signedIn("PUT", "/email/bind", this::bindEmail);
        open("GET", "/getServerConfig", call -> map("pstnOutNumbers", PSTN_NUMBER,
                "appVoucherUrl", baseUrl() + "/page/voucher", "appCombinationUrl", baseUrl() + "/page/enterprise/merge",
                "appResourcePayUrl", baseUrl() + "/page/resource/pay"));
        signedIn("GET", "/user/(\\d+)/config", this::userConfig);
        signedIn("GET", "/user/(\\d+)/cloudMeetingRooms", this::cloudMeetingRooms);
        signedIn("GET", "/nemoPhoneCallUrl", this::callUrlInfo);
        signedIn("PUT", "/cloudmeeting/validation", this::validateRoomPassword);
        signedIn("POST", "/meetingSchduler/scheduledMeetings", this::scheduleMeeting);
        signedIn("GET", "/scheduledMeetings", this::scheduledMeetings);
        signedIn("GET", "/meetingSchduler/myDating/getEnterpriseMeetingRoomInfo", this::enterpriseMeetingRooms);
        signedIn("GET", "/page/client/shareConference/info", this::copyLinkContent);
        signedIn("POST", "/exbuffet/externalEnterprise", this::createEnterprise);
        signedIn("GET", "/company/list", this::matchEnterprises);
        signedIn("POST", "/user/([^/]+)/join", this::applyToJoin);
        signedIn("PUT", "/user/([^/]+)/join", this::answerJoinRequest);
        signedIn("POST", "/exbuffet/applyToJoin", this::setAdminApproval);
        signedIn("GET", "/exbuffet/enterprise/merge/privilege", this::mergePrivilege);
        signedIn("POST", "/exbuffet/enterprise/device", this::bindDevice);
        signedIn("GET", "/mobile/displayEnterpriseResource",
                call -> map("errorCode", 0, "data", map("displayEnterpriseResource", false)));
        signedIn("GET", "/user/(\\d+)/message", this::newsSince);
        signedIn("GET", "/contact/client/contact", this::contacts);
        signedIn("GET", "/user/(\\d+)/nemos", call -> userNemos.getOrDefault(self(call).id, list()));
        signedIn("GET", "/album/records/(\\d+)",
                call -> albumRecords.getOrDefault(Long.parseLong(call.path.group(1)), list()));
        signedIn("GET", "/users/(\\d+)/friendreq", this::friendRequests);
        signedIn("POST", "/friend/(\\d+)/contacts/([^/]+)", this::acceptFriendRequest);
        open("GET", "/version", this::version);
        open("GET", "/download/([^/]+)", this::download);
        open("POST", "/debugLogUpload", this::logUpload);
        open("POST", "/eventReport", this::eventReport);
        open("GET", "/images/([^/]+)\\.png", this::picture);
        signedIn("POST", "/page/(handup|handdown|mute)", this::meetingCommand);
        signedIn("POST", "/nemo/(\\d+)/config", this::deviceConfig);
        signedIn("GET", "/operation_activity", call -> operation);
        signedIn("GET", "/pushedactivity/([^/]+)", this::pushedLink);
        signedIn("POST", "/vote/([^/]+)/sign", this::sign);
        signedIn("GET", "/crm/voucher/receive/last", this::lastVouchers);
        signedIn("GET", "/crm/voucher/user/\\d+/voucherUser/check",
                call -> map("voucherUser", false, "giftPermissions", false));
        signedIn("GET", "/crm/user/\\d+/distributorUser/check", call -> map("distributorUser", false));
        signedIn("GET", "/charge/.*|/recording/authorization", call -> map("paid", false));
    }

    public static CloudServer start() {
        try {
            CloudServer server = new CloudServer(HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The last code issued for this phone ("+cc-number" or the number alone). */
    public synchronized String getVerificationCode(String phone) {
        return codes.get(national(phone));
    }

    /** Another user, known by an account, asks the owner of a phone to be a contact (no screen sends this). */
    public synchronized void requestFriend(String fromAccount, String toPhone) {
        friendRequests.add(new FriendRequest("msg" + nextId(), userByAccount(fromAccount), national(toPhone)));
    }

    /** Binds a new device to the user of this account, as the device's own setup does (no screen of the app does). */
    public synchronized long addDevice(String account, String displayName) {
        long deviceId = nextId();
        userNemos.computeIfAbsent(userByAccount(account).id, id -> new ArrayList<>()).add(map("id", deviceId,
                "type", 2, "displayName", displayName, "nemoNumber", String.valueOf(deviceId)));
        return deviceId;
    }

    /** The operator gives the user a voucher (the app only shows it; nothing is paid). */
    public synchronized void grantVoucher(String account, String voucherName, int moneyAmount) {
        vouchers.computeIfAbsent(userByAccount(account).id, id -> new ArrayList<>()).add(map("voucherName",
                voucherName, "moneyAmount", moneyAmount, "endTime", "2099-12-31"));
    }

    /** The device records a video into its album. */
    public synchronized void addAlbumRecord(long deviceId, String displayName) {
        albumRecords.computeIfAbsent(deviceId, id -> new ArrayList<>()).add(map("id", String.valueOf(nextId()),
                "displayName", displayName, "timestamp", System.currentTimeMillis()));
    }

    /** Publishes a new app release: the version answer names it and its APK is served. */
    public synchronized void publishRelease(int versionCode, String note) {
        releaseVersionCode = versionCode;
        releaseNote = note;
        apk = new byte[64 * 1024];
        random.nextBytes(apk);
        apkMd5 = md5(apk);
    }

    /** Makes the published release the oldest one still supported: older apps must upgrade. */
    public synchronized void requireRelease() {
        minSupportVersion = releaseVersionCode;
    }

    /** Closes the own cloud room of the user of this phone, as the server's console would. */
    public synchronized void closeRoom(String phone) {
        rooms.values().remove(roomOf(userByAccount(phone)));
    }

    /** Spoils the published APK's bytes (a broken download); the version answer keeps its MD5. */
    public synchronized void damageRelease() {
        apk = apk.clone();
        apk[0]++;
    }

    /** Takes the user of this phone out of its enterprise, as the enterprise's console would. */
    public synchronized void removeFromEnterprise(String phone) {
        User user = userByAccount(phone);
        user.enterprise.version++;
        user.enterprise = null;
    }

    /** The logs uploaded so far: each upload's feedback text and the file names in its zip. */
    public synchronized Map<String, List<String>> getLogUploads() {
        return new LinkedHashMap<>(logUploads);
    }

    /** Runs an operation: the app's main screen shows its image between the two times. */
    public synchronized void publishOperation(String image1, long startTime, long expireTime) {
        operation = map("operationId", String.valueOf(nextId()), "image1", image1, "startTime", startTime,
                "expireTime", expireTime);
    }

    /** Keeps the address a push names by the returned id. */
    public synchronized String publishPushedLink(String url) {
        String urlId = String.valueOf(nextId());
        pushedLinks.put(urlId, url);
        return urlId;
    }

    /**
     * The host of the meeting conferenceNo opens a sign-in (voteType 2) or a questionnaire (3) for
     * duration seconds: the start as the meeting sends it to its participants (VoteStartResponse).
     */
    public synchronized String startVote(String conferenceNo, int voteType, int duration) {
        Vote vote = new Vote(String.valueOf(nextId()), voteType, System.currentTimeMillis() + duration * 1000L);
        votes.put(vote.id, vote);
        String url = baseUrl() + "/vote/" + vote.id;
        return GSON.toJson(map("voteType", voteType, "conferenceNo", conferenceNo, "duration", duration,
                "url", url + "/sign", "webViewUrl", url + "/questionnaire", "questionnaireId", vote.id));
    }

    /** The host ends the vote: the end as the meeting sends it (VoteStopResponse). */
    public synchronized String stopVote(String questionnaireId) {
        Vote vote = votes.get(questionnaireId);
        vote.endTime = Math.min(vote.endTime, System.currentTimeMillis());
        return GSON.toJson(map("voteType", vote.type, "endUtcTime", vote.endTime));
    }

    /** The host makes the questionnaire's answers public: as the meeting sends it (PublicAnswerResponse). */
    public synchronized String publishAnswers(String questionnaireId) {
        return GSON.toJson(map("webViewUrl", baseUrl() + "/vote/" + questionnaireId + "/questionnaire",
                "questionnaireId", questionnaireId));
    }

    /** The events the app has reported so far, oldest first. */
    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<>(events);
    }

    public void stop() {
        http.stop(0);
    }

    // Accounts

    private Object verificationCode(Call call) {
        if (call.query("verificationCode") != null) {
            checkCode(call.query("phone"), call.query("verificationCode"), 2037);
            return map();
        }
        String phone = call.query("channel") != null ? call.query("channel") : call.query("phone");
        if (phone == null || !phone.matches("(\\+\\d{1,4}-)?\\d{5,15}")) {
            throw fail(400, 2030);
        }
        String action = call.query("action");
        if ("register".equals(action) && userByAccount(phone) != null) {
            throw fail(400, 2032);
        }
        if ("resetpwd".equals(action) && userByAccount(phone) == null) {
            throw fail(400, 2036);
        }
        codes.put(national(phone), String.format("%06d", random.nextInt(1000000)));
        return map();
    }

    private Object register(Call call) {
        JsonObject profile = call.body.has("user") ? call.body.getAsJsonObject("user") : new JsonObject();
        String phone = text(profile, "cellPhone") != null ? text(profile, "cellPhone") : call.body("loginIdentifier");
        checkCode(phone, call.body("verificationCode"), 2034);
        if (userByAccount(phone) != null) {
            throw fail(400, 2032);
        }
        String email = call.body("email");
        if (email != null && !email.isEmpty() && userByAccount(email) != null) {
            throw fail(400, 600001);
        }
        if (call.body("password") == null || call.body("password").isEmpty()) {
            throw fail(400, 3080);
        }
        codes.remove(national(phone));
        User user = newUser(text(profile, "displayName"), phone);
        user.password = call.body("password");
        user.email = email == null || email.isEmpty() ? null : email;
        user.profilePicture = text(profile, "profilePicture");
        return user.profile();
    }

    private Object login(Call call) {
        User user = userByAccount(call.body("account"));
        if (user == null) {
            throw fail(400, 2004);
        }
        if (user.password == null || !user.password.equals(call.body("password"))) {
            throw fail(400, ++user.wrongPasswords < 3 ? 2001 : 4104);
        }
        user.wrongPasswords = 0;
        return loginResponse(user, 1);
    }

    private Object anonymousLogin(Call call) {
        User user = new User(nextId(), call.body("account"), null);
        return loginResponse(user, 0);
    }

    private Object thirdPartyLogin(Call call) {
        if (call.body("code") == null) {
            throw fail(400, 400);
        }
        String uuid = call.path.group(1) + "-" + call.body("code");
        User user = userByWechat(uuid);
        if (user == null && !"wxapp".equals(call.path.group(1))) {
            throw fail(400, 10300);
        }
        if (user == null) {
            return map("status", 10500, "info", "not bound",
                    "data", map("uuid", uuid, "nickname", "WeChat user", "logo", ""));
        }
        return map("status", 10200, "info", "ok", "data", loginResponse(user, 1));
    }

    private Object wechatRegister(Call call) {
        String uuid = call.body("uuid");
        String phone = call.body("cellPhone");
        if (uuid == null) {
            throw fail(400, 400);
        }
        checkCode(phone, call.body("verificationCode"), 2037);
        User user = userByAccount(phone);
        User bound = userByWechat(uuid);
        if (bound != null && bound != user || user != null && user.wechat != null && !user.wechat.equals(uuid)) {
            throw fail(400, 10501);
        }
        if (user == null) {
            user = newUser(call.body("nickname"), phone);
            user.profilePicture = call.body("avatar");
        }
        codes.remove(national(phone));
        user.wechat = uuid;
        return map("status", 10200, "info", "ok", "data", loginResponse(user, 1));
    }

    private Object resetPassword(Call call) {
        String phone = call.body("phone");
        User user = userByAccount(phone);
        if (user == null) {
            throw fail(400, 2036);
        }
        checkCode(phone, call.body("verificationCode"), 2037);
        if (call.body("password") == null || call.body("password").isEmpty()) {
            throw fail(400, 2014);
        }
        codes.remove(national(phone));
        user.password = call.body("password");
        return map();
    }

    private Object changePassword(Call call) {
        if (call.user.password == null || !call.user.password.equals(call.body("oldPassword"))) {
            throw fail(400, 2001);
        }
        if (call.body("newPassword") == null || call.body("newPassword").isEmpty()) {
            throw fail(400, 2014);
        }
        call.user.password = call.body("newPassword");
        return map();
    }

    private Object logout(Call call) {
        self(call);
        sessions.remove(call.query("securityKey"));
        return map();
    }

    private Object bindEmail(Call call) {
        String email = call.body("email");
        String phone = call.body("cellPhone");
        if (call.user.cellPhone == null || phone == null || !national(call.user.cellPhone).equals(national(phone))) {
            throw fail(400, 8000017);
        }
        if (email == null || !email.contains("@")) {
            throw fail(400, 400);
        }
        User other = userByAccount(email);
        if (other != null && other != call.user) {
            throw fail(400, 600001);
        }
        call.user.email = email;
        return map();
    }

    private Object userConfig(Call call) {
        User user = self(call);
        Room room = roomOf(user);
        return map("userId", user.id, "enterpriseId", user.enterprise == null ? "" : user.enterprise.id,
                "userInEnterprise", user.enterprise != null, "meetingNumber", room == null ? "" : room.number);
    }

    // Meetings

    private Object cloudMeetingRooms(Call call) {
        User user = self(call);
        List<Object> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.owner == user) {
                list.add(room.json());
            }
        }
        return list;
    }

    private Object callUrlInfo(Call call) {
        String number = call.query("number");
        if (SERVICE_CENTER_NUMBER.equals(number)) {
            return map("numberType", "NEMO", "enablePwd", false, "callUrl", number + "@HARD",
                    "displayName", "Video service center", "alias", list(number));
        }
        Room room = number == null ? null : rooms.get(number);
        if (room != null) {
            return map("numberType", "CONFERENCE", "enablePwd", room.password != null, "callUrl", number + "@CONFNO",
                    "displayName", room.displayName, "alias", list(number));
        }
        User user = number == null ? null : userByAccount(number);
        if (user == null || user.cellPhone == null) {
            throw fail(400, 400);
        }
        return map("numberType", "APP", "enablePwd", false, "callUrl", user.id + "@SOFT",
                "displayName", user.displayName, "alias", list(user.cellPhone), "avatar", user.profilePicture);
    }

    private Object validateRoomPassword(Call call) {
        Room room = rooms.get(String.valueOf(call.body("number")));
        if (room == null) {
            throw fail(404, 404);
        }
        if (room.password != null && !room.password.equals(call.body("passwd"))) {
            throw fail(400, 400);
        }
        return map();
    }

    private Object scheduleMeeting(Call call) {
        String number = call.body("conferenceNumber");
        if (number == null || number.isEmpty()) {
            return map("errorCode", 500007);
        }
        Room room = rooms.get(number);
        if (room == null) {
            return map("errorCode", 500008);
        }
        if (room.owner != call.user && (room.enterprise == null || room.enterprise != call.user.enterprise)) {
            return map("errorCode", 500010);
        }
        long start = longOf(call.body, "startTime");
        long end = longOf(call.body, "endTime");
        if (end <= start) {
            return map("errorCode", 500002);
        }
        for (JsonObject meeting : meetings) {
            if (number.equals(text(meeting, "conferenceNumber"))
                    && start < longOf(meeting, "endTime") && longOf(meeting, "startTime") < end) {
                return map("errorCode", 500001);
            }
        }
        JsonObject meeting = call.body.deepCopy();
        meeting.addProperty("id", String.valueOf(nextId()));
        meeting.addProperty("userProfileId", call.user.id);
        meetings.add(meeting);
        String password = meeting.has("extras") ? text(meeting.getAsJsonObject("extras"), "conferencePWD") : null;
        if (password != null && !password.isEmpty()) {
            room.password = password;
        }
        return map("errorCode", 0, "data", meeting);
    }

    private Object scheduledMeetings(Call call) {
        List<Object> list = new ArrayList<>();
        for (JsonObject meeting : meetings) {
            boolean invited = longOf(meeting, "userProfileId") == call.user.id;
            if (meeting.has("participants")) {
                for (JsonElement participant : meeting.getAsJsonArray("participants")) {
                    invited |= longOf(participant.getAsJsonObject(), "id") == call.user.id;
                }
            }
            if (invited) {
                list.add(meeting);
            }
        }
        return list;
    }

    private Object lastVouchers(Call call) {
        List<Map<String, Object>> granted = vouchers.getOrDefault(call.user.id, new ArrayList<>());
        int total = 0;
        for (Map<String, Object> voucher : granted) {
            total += (Integer) voucher.get("moneyAmount");
        }
        return map("valid", !granted.isEmpty(), "moneyAmount", total, "receiveLastItemList", granted);
    }

    private Object enterpriseMeetingRooms(Call call) {
        List<Object> list = new ArrayList<>();
        Room own = roomOf(call.user);
        if (own != null) {
            list.add(own.json("person"));
        }
        Enterprise enterprise = enterprises.get(String.valueOf(call.query("enterpriseId")));
        if (enterprise != null && enterprise == call.user.enterprise) {
            list.add(enterprise.room.json("enterprise"));
        }
        return map("errorCode", 0, "data", map("enterpriseMeetingRoomList", list));
    }

    private Object copyLinkContent(Call call) {
        Room room = rooms.get(String.valueOf(call.query("conferenceNumber")));
        if (room == null) {
            throw fail(404, 404);
        }
        return map("shareUrl", baseUrl() + "/page/cloudConf?roomId=" + room.id, "linkNumber", room.number,
                "pstnNumber", PSTN_NUMBER, "voiceNumber", room.number, "password", room.password);
    }

    private Object meetingCommand(Call call) {
        String meetingId = String.valueOf(call.query("meetingId"));
        Map<String, TreeSet<String>> state = meetingStates.get(meetingId);
        if (state == null) {
            state = new LinkedHashMap<>();
            state.put("handsUp", new TreeSet<>());
            state.put("muted", new TreeSet<>());
            meetingStates.put(meetingId, state);
        }
        String command = call.path.group(1);
        if (call.query("di") != null) {
            if (command.equals("handup")) {
                state.get("handsUp").add(call.query("di"));
            } else if (command.equals("handdown")) {
                state.get("handsUp").remove(call.query("di"));
            } else {
                state.get("muted").add(call.query("di"));
            }
        }
        return map("meetingId", meetingId, "handsUp", state.get("handsUp"), "muted", state.get("muted"));
    }

    private Object sign(Call call) {
        Vote vote = votes.get(call.path.group(1));
        String userId = call.body("userId");
        if (vote == null) {
            return map("status", "VOTE_NOT_FOUND");
        }
        if (System.currentTimeMillis() > vote.endTime) {
            return map("status", "VOTE_EXPIRED");
        }
        if (userId == null || userId.isEmpty()) {
            return map("status", "INVALID_USER_ID");
        }
        return map("status", vote.signers.add(userId) ? "SUCCESS" : "VOTE_REPEAT");
    }

    private Object deviceConfig(Call call) {
        JsonObject config = deviceConfigs.get(call.path.group(1));
        if (config == null) {
            config = new JsonObject();
            deviceConfigs.put(call.path.group(1), config);
        }
        for (Map.Entry<String, JsonElement> entry : call.body.entrySet()) {
            config.add(entry.getKey(), entry.getValue());
        }
        return config;
    }

    // Enterprises and news

    private Object createEnterprise(Call call) {
        if (call.user.enterprise != null) {
            throw fail(400, 8002);
        }
        String name = call.body("name") == null ? "" : call.body("name").trim();
        if (name.length() < 4 || name.length() > 64) {
            throw fail(400, 40010);
        }
        for (Enterprise enterprise : enterprises.values()) {
            if (enterprise.name.equalsIgnoreCase(name)) {
                Failure failure = fail(400, 1009);
                failure.errorMsg = enterprise.id;
                throw failure;
            }
        }
        Enterprise enterprise = new Enterprise(String.valueOf(nextId()), name, call.user);
        enterprise.room = newRoom(name, null, enterprise, 100);
        enterprises.put(enterprise.id, enterprise);
        join(call.user, enterprise);
        return map("id", enterprise.id, "name", name, "timestamp", String.valueOf(now()),
                "userProfile", call.user.profile());
    }

    private Object matchEnterprises(Call call) {
        String keyword = call.query("keyword") == null ? "" : call.query("keyword").toLowerCase();
        List<Object> list = new ArrayList<>();
        for (Enterprise enterprise : enterprises.values()) {
            if (enterprise.name.toLowerCase().contains(keyword)) {
                list.add(map("id", enterprise.id, "name", enterprise.name));
            }
        }
        return list;
    }

    private Object applyToJoin(Call call) {
        Enterprise enterprise = enterprises.get(call.path.group(1));
        if (enterprise == null) {
            throw fail(400, 3065);
        }
        if (call.user.enterprise != null) {
            throw fail(400, 3064);
        }
        if (!enterprise.applyToJoin) {
            join(call.user, enterprise);
            return map();
        }
        for (News item : news) {
            if (item.applicant == call.user && item.enterprise == enterprise && item.status == 0) {
                return map();
            }
        }
        news.add(new News("msg" + nextId(), now(), call.user, enterprise));
        return map();
    }

    private Object answerJoinRequest(Call call) {
        Enterprise enterprise = enterprises.get(call.path.group(1));
        News request = null;
        for (News item : news) {
            if (item.msgId.equals(call.body("msgId")) && item.enterprise == enterprise) {
                request = item;
            }
        }
        if (request == null || enterprise.admin != call.user) {
            throw fail(403, 3068);
        }
        if (request.status == 1) {
            throw fail(400, 3067);
        }
        if (request.status == 2) {
            throw fail(400, 3066);
        }
        if (request.applicant.enterprise != null) {
            throw fail(400, 3064);
        }
        if ("1".equals(call.body("operation"))) {
            request.status = 1;
            join(request.applicant, enterprise);
        } else {
            request.status = 2;
        }
        return map();
    }

    private Object setAdminApproval(Call call) {
        Enterprise enterprise = enterprises.get(String.valueOf(call.body("enterpriseId")));
        if (enterprise == null || enterprise.admin != call.user) {
            throw fail(403, 403);
        }
        enterprise.applyToJoin = Boolean.parseBoolean(call.body("applyToJoin"));
        return map("enterpriseId", enterprise.id, "applyToJoin", enterprise.applyToJoin);
    }

    private Object pushedLink(Call call) {
        String url = pushedLinks.get(call.path.group(1));
        if (url == null) {
            throw fail(404, 404);
        }
        return map("url", url);
    }

    private Object mergePrivilege(Call call) {
        boolean admin = call.user.enterprise != null && call.user.enterprise.admin == call.user;
        return map("errorCode", 0, "data", map("mergePrivilege", admin));
    }

    private Object bindDevice(Call call) {
        Enterprise enterprise = enterprises.get(String.valueOf(call.body("enterpriseId")));
        String deviceId = call.body("deviceId");
        if (enterprise == null || enterprise.admin != call.user || deviceId == null || deviceId.isEmpty()) {
            throw fail(403, 403);
        }
        if (deviceEnterprises.containsKey(deviceId)) {
            throw fail(400, 4109);
        }
        deviceEnterprises.put(deviceId, enterprise);
        return map("errorCode", 0, "attachedResource", map("number", enterprise.room.number,
                "count", String.valueOf(enterprise.room.capacity),
                "limitTime", LocalDate.now().plusYears(1).toString()));
    }

    private Object newsSince(Call call) {
        User user = self(call);
        long timeline = call.query("timeline") == null ? 0 : Long.parseLong(call.query("timeline"));
        List<Object> list = new ArrayList<>();
        for (News item : news) {
            if (item.enterprise.admin == user && item.timestamp > timeline) {
                list.add(item.json());
            }
        }
        return list.isEmpty() ? null : list;
    }

    private Object friendRequests(Call call) {
        User user = self(call);
        List<Object> list = new ArrayList<>();
        for (FriendRequest request : friendRequests) {
            if (request.toPhone.equals(national(user.cellPhone))) {
                list.add(map("id", request.from.id, "cellPhone", request.from.cellPhone, "displayName",
                        request.from.displayName, "profilePicture", request.from.profilePicture, "msgId", request.msgId));
            }
        }
        return list;
    }

    private Object acceptFriendRequest(Call call) {
        User user = self(call);
        for (FriendRequest request : friendRequests) {
            if (request.toPhone.equals(national(user.cellPhone)) && call.path.group(2).equals(String.valueOf(request.from.id))) {
                friendRequests.remove(request);
                return map();
            }
        }
        throw fail(400, 7003);
    }

    private Object contacts(Call call) throws IOException {
        Enterprise enterprise = call.user.enterprise;
        Map<String, String> headers = new LinkedHashMap<>();
        if (enterprise == null) {
            headers.put("X-JalroVik-Status", "1011");
            return new Raw("application/zip", new byte[0], headers);
        }
        headers.put("X-JalroVik-Status", "0");
        headers.put("X-JalroVik-IsAdmin", String.valueOf(enterprise.admin == call.user));
        headers.put("X-JalroVik-EnterpriseName", URLEncoder.encode(enterprise.name, "UTF-8"));
        headers.put("X-JalroVik-AdminName", URLEncoder.encode(String.valueOf(enterprise.admin.displayName), "UTF-8"));
        headers.put("X-JalroVik-Verified", "false");
        headers.put("X-JalroVik-ApplyToJoin", String.valueOf(enterprise.applyToJoin));
        List<Object> members = new ArrayList<>();
        for (User user : users.values()) {
            if (user.enterprise == enterprise) {
                members.add(map("uId", user.id, "name", user.displayName, "number", user.cellPhone,
                        "phone", user.cellPhone, "state", sessions.containsValue(user) ? "idle" : "offline",
                        "clientType", 1, "departmentId", enterprise.id, "profilePicture", user.profilePicture));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zipEntry(zip, "head.json", map("version", enterprise.version, "ruleVersion", 1, "enterpriseId", enterprise.id));
            zipEntry(zip, "departments.json", map(
                    "departments", list(map("id", enterprise.id, "name", enterprise.name, "parentId", "")),
                    "groups", list(),
                    "meetingRooms", list(enterprise.room.json())));
            zipEntry(zip, "depMembers.json", members);
            zipEntry(zip, "groupMembers.json", list());
        }
        return new Raw("application/zip", bytes.toByteArray(), headers);
    }

    // App upgrade

    private Object version(Call call) {
        return map("versionCode", releaseVersionCode, "minSupportVersion", minSupportVersion, "devRevision", DEV_REVISION,
                "appUrl", baseUrl() + "/download/" + apkName(), "md5", apkMd5, "releaseNote", releaseNote);
    }

    private Object download(Call call) {
        if (!call.path.group(1).equals(apkName())) {
            throw fail(404, 404);
        }
        return new Raw("application/vnd.android.package-archive", apk, new HashMap<String, String>());
    }

    // Log upload and event reports

    private Object logUpload(Call call) throws IOException {
        Map<String, byte[]> parts = multipart(call);
        if (!parts.containsKey("file")) {
            throw fail(400, 400);
        }
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(parts.get("file")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        byte[] feedback = parts.containsKey("feedback") ? parts.get("feedback") : new byte[0];
        logUploads.put(new String(feedback, StandardCharsets.UTF_8), names);
        return map();
    }

    private Object eventReport(Call call) {
        events.add(call.body);
        return map();
    }

    // Pictures

    private Object picture(Call call) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x2F80ED));
        graphics.fillRect(0, 0, 120, 120);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Raw("image/png", png.toByteArray(), new HashMap<String, String>());
    }

    private String apkName() {
        return "ClientApp-" + releaseVersionCode + ".apk";
    }

    // State helpers

    private User newUser(String displayName, String phone) {
        User user = new User(nextId(), displayName, phone);
        users.put(user.id, user);
        newRoom(displayName, user, null, 25);
        return user;
    }

    private Room newRoom(String displayName, User owner, Enterprise enterprise, int capacity) {
        Room room = new Room(String.valueOf(nextId()), "9" + nextId(), displayName, owner, enterprise, capacity);
        rooms.put(room.number, room);
        return room;
    }

    private Room roomOf(User user) {
        for (Room room : rooms.values()) {
            if (room.owner == user) {
                return room;
            }
        }
        return null;
    }

    private void join(User user, Enterprise enterprise) {
        user.enterprise = enterprise;
        enterprise.version++;
    }

    private Map<String, Object> loginResponse(User user, long id) {
        String key = UUID.randomUUID().toString().replace("-", "");
        // one app session per account: the account's older keys go stale
        sessions.entrySet().removeIf(session -> session.getValue() == user && replacedKeys.add(session.getKey()));
        sessions.put(key, user);
        return map("id", id, "userProfile", user.profile(),
                "userDevice", map("id", user.deviceId, "type", 1, "displayName", user.displayName),
                "securityKey", key, "userInEnterprise", user.enterprise != null);
    }

    private User userByAccount(String account) {
        for (User user : users.values()) {
            if (account != null && (account.equalsIgnoreCase(user.email)
                    || user.cellPhone != null && national(user.cellPhone).equals(national(account)))) {
                return user;
            }
        }
        return null;
    }

    private User userByWechat(String uuid) {
        for (User user : users.values()) {
            if (uuid.equals(user.wechat)) {
                return user;
            }
        }
        return null;
    }

    /** The signed-in user, when the path's first group names that user. */
    private User self(Call call) {
        if (Long.parseLong(call.path.group(1)) != call.user.id) {
            throw fail(403, 403);
        }
        return call.user;
    }

    private void checkCode(String phone, String code, int errorCode) {
        if (phone == null || code == null || !code.equals(codes.get(national(phone)))) {
            throw fail(400, errorCode);
        }
    }

    private long nextId() {
        return ++lastId;
    }

    /** Milliseconds, strictly increasing, so a timeline never hides a later item. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private static String national(String phone) {
        return phone == null ? null : phone.substring(phone.lastIndexOf('-') + 1);
    }

    // HTTP

    private void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private void signedIn(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/rest(?=/|$)", "")
                    .replaceFirst("^(/(v[1-9]|external|console|internal|en))+(?=/)", "");
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    byte[] bytes = body(exchange);
                    Call call = new Call(matcher, query(exchange.getRequestURI().getRawQuery()), json(bytes));
                    call.bytes = bytes;
                    call.type = exchange.getRequestHeaders().getFirst("Content-Type");
                    call.user = sessions.get(call.query("securityKey"));
                    if (route.signedIn && call.user == null) {
                        throw fail(401, replacedKeys.contains(call.query("securityKey")) ? LOGGED_IN_ELSEWHERE : 401);
                    }
                    Object answer = route.handler.handle(call);
                    if (answer instanceof Raw) {
                        Raw raw = (Raw) answer;
                        for (Map.Entry<String, String> header : raw.headers.entrySet()) {
                            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
                        }
                        send(exchange, 200, raw.type, raw.bytes);
                    } else if (answer == null) {
                        send(exchange, 204, null, new byte[0]);
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            throw fail(404, 404);
        } catch (Failure failure) {
            Map<String, Object> body = map("errorCode", failure.errorCode);
            if (failure.errorMsg != null) {
                body.put("errorMsg", failure.errorMsg);
            }
            send(exchange, failure.status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json; charset=utf-8",
                    GSON.toJson(map("errorCode", 500, "userMessage", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Percent-decodes each parameter; a '+' stays a '+', as in "+86-138...". */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                String name = at < 0 ? pair : pair.substring(0, at);
                String value = at < 0 ? "" : pair.substring(at + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    /** The body as a JSON object; any other body (a form) gives an empty one. */
    private static JsonObject json(byte[] bytes) {
        try {
            JsonElement json = bytes.length == 0 ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    /** The fields of a multipart/form-data body by name, each as its bytes. */
    private static Map<String, byte[]> multipart(Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(call.type));
        if (boundary.find()) {
            String body = new String(call.bytes, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
                if (name.find() && part.endsWith("\r\n")) {
                    parts.put(name.group(1), part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        return parts;
    }

    private static void zipEntry(ZipOutputStream zip, String name, Object content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static long longOf(JsonObject object, String name) {
        String text = text(object, name);
        return text == null ? 0 : Long.parseLong(text);
    }

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /** A plain ArrayList: Gson cannot reach into the JDK's own immutable lists on newer JDKs. */
    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Failure fail(int status, int errorCode) {
        return new Failure(status, errorCode);
    }

    private interface Handler {
        Object handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, String path, boolean signedIn, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    private static final class Call {
        final Matcher path;
        final Map<String, String> query;
        final JsonObject body;
        byte[] bytes;
        String type;
        User user;

        Call(Matcher path, Map<String, String> query, JsonObject body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String query(String name) {
            return query.get(name);
        }

        String body(String name) {
            return text(body, name);
        }
    }

    private static final class Raw {
        final String type;
        final byte[] bytes;
        final Map<String, String> headers;

        Raw(String type, byte[] bytes, Map<String, String> headers) {
            this.type = type;
            this.bytes = bytes;
            this.headers = headers;
        }
    }

    private static final class Failure extends RuntimeException {
        final int status;
        final int errorCode;
        String errorMsg;

        Failure(int status, int errorCode) {
            super("HTTP " + status + ", errorCode " + errorCode);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    private final class User {
        final long id;
        final long deviceId = nextId();
        String displayName;
        String cellPhone;
        String email;
        String password;
        String profilePicture;
        String wechat;
        Enterprise enterprise;
        int wrongPasswords;

        User(long id, String displayName, String cellPhone) {
            this.id = id;
            this.displayName = displayName;
            this.cellPhone = cellPhone;
        }

        Map<String, Object> profile() {
            return map("id", id, "displayName", displayName, "cellPhone", cellPhone, "email", email,
                    "profilePicture", profilePicture, "enterpriseId", enterprise == null ? null : enterprise.id);
        }
    }

    private static final class Enterprise {
        final String id;
        final String name;
        final User admin;
        Room room;
        boolean applyToJoin = true;
        int version;

        Enterprise(String id, String name, User admin) {
            this.id = id;
            this.name = name;
            this.admin = admin;
        }
    }

    private static final class Room {
        final String id;
        final String number;
        final String displayName;
        final User owner;
        final Enterprise enterprise;
        final int capacity;
        String password;

        Room(String id, String number, String displayName, User owner, Enterprise enterprise, int capacity) {
            this.id = id;
            this.number = number;
            this.displayName = displayName;
            this.owner = owner;
            this.enterprise = enterprise;
            this.capacity = capacity;
        }

        Map<String, Object> json() {
            return map("id", id, "meetingNumber", number, "password", password, "displayName", displayName);
        }

        Map<String, Object> json(String sessionType) {
            Map<String, Object> json = json();
            json.put("sessionType", sessionType);
            json.put("session", capacity);
            return json;
        }
    }

    private static final class FriendRequest {
        final String msgId;
        final User from;
        final String toPhone;

        FriendRequest(String msgId, User from, String toPhone) {
            this.msgId = msgId;
            this.from = from;
            this.toPhone = toPhone;
        }
    }

    private static final class Vote {
        final String id;
        final int type;
        long endTime;
        final TreeSet<String> signers = new TreeSet<>();

        Vote(String id, int type, long endTime) {
            this.id = id;
            this.type = type;
            this.endTime = endTime;
        }
    }

    private static final class News {
        final String msgId;
        final long timestamp;
        final User applicant;
        final Enterprise enterprise;
        int status;

        News(String msgId, long timestamp, User applicant, Enterprise enterprise) {
            this.msgId = msgId;
            this.timestamp = timestamp;
            this.applicant = applicant;
            this.enterprise = enterprise;
        }

        Map<String, Object> json() {
            String extra = GSON.toJson(map("applyUserProfileId", applicant.id, "enterpriseId", enterprise.id,
                    "status", status, "userPhone", applicant.cellPhone));
            return map("msgId", msgId, "msgType", 1, "msgTitle", enterprise.name,
                    "msgDesc", applicant.displayName + " (" + applicant.cellPhone + ") asks to join " + enterprise.name,
                    "imgUrl", applicant.profilePicture, "userId", enterprise.admin.id, "timestamp", timestamp,
                    "extra", extra);
        }
    }
}
