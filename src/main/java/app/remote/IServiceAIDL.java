package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;

import java.util.List;
import java.util.Map;

/**
 * The app service's interface, as aidl would make it. The service runs in the app's process, so
 * the Stub hands the service object itself to the screens: there is no proxy and no parcelling.
 * Replies that take time come back as messages to the registered Messengers.
 */
public interface IServiceAIDL extends IInterface {

    abstract class Stub extends Binder implements IServiceAIDL {

        public static final String DESCRIPTOR = "app.remote.IServiceAIDL";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IServiceAIDL ? (IServiceAIDL) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    // screens

    void registerMessenger(Messenger messenger) throws RemoteException;

    void unregisterMessenger(Messenger messenger) throws RemoteException;

    void reportUserAction(String screen, String tag, String data, String message) throws RemoteException;

    void reportUserAction(String action) throws RemoteException;

    void reportEvent(String type, String status, String operationId) throws RemoteException;

    void reportShareEvent(String type, String url) throws RemoteException;

    void sendUpgradeEvent(String event) throws RemoteException;

    void notifyVersionState() throws RemoteException;

    boolean isNetworkConnected() throws RemoteException;

    boolean isNetworkAvailable() throws RemoteException;

    NetworkState getNetworkState() throws RemoteException;

    void openSettings() throws RemoteException;

    void notifyNewFeatureUpdated() throws RemoteException;

    void notifyDebugSettingChanged() throws RemoteException;

    void updateDesktopBadge() throws RemoteException;

    // account

    boolean isLoggedOut() throws RemoteException;

    LoginResponse getLoginResponse() throws RemoteException;

    LoginResponse getLoginResponseCurrent() throws RemoteException;

    UserProfile getUserProfileCurrent() throws RemoteException;

    UserProfile getUserProfile(long userId) throws RemoteException;

    UserDevice getUserDevice() throws RemoteException;

    UserDevice getUserDevice(long deviceId) throws RemoteException;

    CloudMeetingRoom getCloudMeetingRoom() throws RemoteException;

    void login(LoginParams params) throws RemoteException;

    void loginWechat(WechatLoginParams params) throws RemoteException;

    void wechatBindPhone(WechatBindPhoneParams params) throws RemoteException;

    void oauthLogin(OauthLoginParams params) throws RemoteException;

    void updateLogin(LoginParams params) throws RemoteException;

    void fetchServerConfig(boolean fromLoginActivity, boolean refresh) throws RemoteException;

    void setFlags(boolean fromLoginActivity, boolean refresh) throws RemoteException;

    void reset() throws RemoteException;

    void logout() throws RemoteException;

    void clearState(String reason) throws RemoteException;

    void updateUserKickedOutPrompt(String reason) throws RemoteException;

    void requestSmsCode(String phone, String serial, String mode) throws RemoteException;

    void sendActivationCode(String phone, String serial, String channel) throws RemoteException;

    void sendVerificationCode(String phone, String serial, String channel) throws RemoteException;

    void resetPassword(String phone, String code, String password) throws RemoteException;

    void submitVerificationCode(String purpose, String password, String code, String phone) throws RemoteException;

    void register(RegisterParams params) throws RemoteException;

    void refreshState() throws RemoteException;

    void syncFriendRequests() throws RemoteException;

    void changePassword(String oldPassword, String newPassword) throws RemoteException;

    void startRecording() throws RemoteException;

    void deleteNewsMessage(String messageId) throws RemoteException;

    void agreeFriendInvitation(long userId) throws RemoteException;

    void refreshCloudMeetingRoom() throws RemoteException;

    void bindEmail(BindEmailParam params) throws RemoteException;

    void saveEmail(String email, boolean validated) throws RemoteException;

    void setDisplayName(String displayName) throws RemoteException;

    void setUserTimeline(long userId, String timeline) throws RemoteException;

    void updateTimeline(long userId, String timeline) throws RemoteException;

    void updatePushToken(String token, long deviceId) throws RemoteException;

    // main screen

    WelcomeOperation getWelcomeOperation() throws RemoteException;

    void setWelcome(WelcomeOperation welcomeOperation) throws RemoteException;

    void requestPushFullUrl(String urlId) throws RemoteException;

    void loadPushfullUrl(String urlId) throws RemoteException;

    String getAdvertUrl() throws RemoteException;

    Promotion getPromotion() throws RemoteException;

    LayerOperation getLayerOperation() throws RemoteException;

    boolean isLoggedIn() throws RemoteException;

    void registerListener() throws RemoteException;

    void cleanAlbumReadCount(long deviceId) throws RemoteException;

    long countUnreadFamilyAlbums() throws RemoteException;

    List<FamilyAlbum> listFamilyAlbums() throws RemoteException;

    void selectItem(long userId) throws RemoteException;

    void setItemId(long userId) throws RemoteException;

    void deleteItem(long userId) throws RemoteException;

    // enterprise and news

    void fetchNewsMessages(long userId, String lastMessageId) throws RemoteException;

    void agreeJoinEnterprise(String enterpriseId, String messageId, String operation) throws RemoteException;

    void matchEnterpriseName(String name) throws RemoteException;

    void createEnterprise(EnterpriseParams params) throws RemoteException;

    void attachNc20ToEnterprise(String deviceId, String enterpriseId) throws RemoteException;

    void applyJoinEnterprise(String enterpriseId) throws RemoteException;

    void requestEnterpriseConfig(String enterpriseId) throws RemoteException;

    void setUserName(String name) throws RemoteException;

    void checkAdminApproval(String enterpriseId, boolean flag) throws RemoteException;

    void mergeEnterprise() throws RemoteException;

    void stopRecording() throws RemoteException;

    List<EnterpriseContact> listEnterpriseContactsAll() throws RemoteException;

    List<NemoCircle> listNemoCircles() throws RemoteException;

    List<WrappedDevice> listWrappedDevices() throws RemoteException;

    String getGroupName(String groupNumber) throws RemoteException;

    // meetings

    void getEnterpriseMeetingRooms(String enterpriseId, boolean needCmr, int page, int size, String startTime,
                                   String endTime) throws RemoteException;

    void scheduleMeeting(String requestId, long userProfileId, ScheduleMeetingParams params) throws RemoteException;

    void getCopyLinkContent(String meetingNumber) throws RemoteException;

    void sign(SignParams params) throws RemoteException;

    void notifySignStatus(int status, boolean fromRemote) throws RemoteException;

    void requestStartVote(int voteType) throws RemoteException;

    void requestStopVote(int voteType) throws RemoteException;

    void submitAnswer(String answer) throws RemoteException;

    // call records

    void saveCallRecord(CallRecord record) throws RemoteException;

    CallRecord getRecordByName(String remoteId) throws RemoteException;

    List<CallRecord> listCallRecords() throws RemoteException;

    void hangUp() throws RemoteException;

    void updateRemoteUrlTag(String remoteUrl, String tag) throws RemoteException;

    // calls

    boolean isConnected() throws RemoteException;

    CallSession getCallSession() throws RemoteException;

    void startCallWithOptions(boolean autoAnswer, String remoteUri, PeerType peerType, CallMode callMode,
                              String remotePhone, String myCellPhone, String localType, String liveId,
                              List<String> alias) throws RemoteException;

    void startCall(boolean autoAnswer, int callIndex, String remoteUri, PeerType peerType, CallMode callMode,
                   boolean fromBundle) throws RemoteException;

    void dropCall(int callIndex, String reason) throws RemoteException;

    void resetAll() throws RemoteException;

    void pauseCall() throws RemoteException;

    void resumeCall() throws RemoteException;

    void setCallViewShown(boolean shown) throws RemoteException;

    void setCallForeground(int callIndex, boolean foreground) throws RemoteException;

    void setCallModeFor(int callIndex, CallMode callMode) throws RemoteException;

    void setObserverMode(boolean observer) throws RemoteException;

    void setLiveId(String liveId) throws RemoteException;

    Map<String, String> getCallStatistics() throws RemoteException;

    NewStatisticsInfo getStatisticsInfo() throws RemoteException;

    Map<String, String> getSettings() throws RemoteException;

    void startPolling() throws RemoteException;

    void disableNotifications() throws RemoteException;

    void addParticipants(int callIndex, String myCellPhone, List<String> remoteUris) throws RemoteException;

    void setList(int callIndex, List<String> remoteIds) throws RemoteException;

    void setCustomLayout(String layoutJson) throws RemoteException;

    void setSourceId(String sourceId) throws RemoteException;

    void setLayoutKey(String layoutKey) throws RemoteException;

    void setHighQuality(boolean highQuality) throws RemoteException;

    boolean isVideoMuted() throws RemoteException;

    void setCallMute(int callIndex, boolean mute) throws RemoteException;

    void sendFeccCommand(int callIndex, FECCCommand command, int step) throws RemoteException;

    void sendDtmf(String dtmf) throws RemoteException;

    void sendMessage(String message) throws RemoteException;

    void sendChatMessage(String message) throws RemoteException;

    void enableVideo() throws RemoteException;

    void disableVideo() throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    void shareWhiteboard(int callIndex, boolean share) throws RemoteException;

    void requestWhiteboard(int callIndex) throws RemoteException;

    void releaseWhiteboard(int callIndex) throws RemoteException;

    void sendWhiteboardData(String data) throws RemoteException;
}
