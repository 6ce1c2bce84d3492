/*
 * Builds a custom "1+N" video layout from the conference roster and sends it as JSON to the remote
 * service. updateLayout orders the roster: the content sender first, then requested members, then
 * the rest, with SHTL devices moved to the front. It then picks a builder: the pid-based path
 * (content sharing, locked video or default), or, for a participant when a site chairman is set, a
 * device-based path showing only the content sender and the chairman. The builders share lockedPid
 * with the setters and checkLockedPid, may rewrite it, and push it to the bound SpeakerView.
 * bindView should run before setService so that the user profile gets loaded.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.log.L;
import android.os.Build;
import android.os.RemoteException;

import app.remote.IServiceAIDL;
import com.valvirex.android.mvp.view.SpeakerView;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.call.customlayout.CustomLayoutElement;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.valvirex.shared.call.customlayout.Reso;
import com.jalrovik.app.base.BaseView;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeakerVideoPresenter extends BasePresenter{

    private static final String TAG = "SpeakerVideoPresenter";

    private int contentPid;//发送内容共享的参与者ID

    private int activeSpeakerPid;//主动说话人ID

    /**
     * Zero means no lock. Besides the setters, checkLockedPid and the layout builders rewrite it,
     * so it can change during updateLayout.
     */
    private int lockedPid;//锁定视频的参与者ID

    private SpeakerView speakerView;

    /**
     * Last roster given to updateLayout. setLockedPid, clearLockedPid, setChairmanUri and
     * refreshLayout rebuild from it, and updateLayout returns at once while it is still null.
     */
    private RosterInfo rosterInfo;

    private String chairmanUri;//现场主控

    /**
     * Filled in setService; it must be non-null whenever chairmanUri is set, a lock is checked, or
     * a locked layout is built.
     */
    private UserProfile userProfile;

    public SpeakerVideoPresenter(Context context) {
        super(context);
    }

    /**
     * After this, speakerView is null, so the lock setters, checkLockedPid and any builder that
     * moves the lock must not run until a view is bound again.
     */
    @Override
    protected void unbindView() {
        speakerView = null;
    }

    /**
     * 设置主席|现场主控席锁定视频ID
     */
    public void setLockedPid(int lockedPid) {
        // An unchanged value does nothing; otherwise the view's speaker page and the layout follow
        // the new lock. A view must be bound.
        if(this.lockedPid != lockedPid){
            this.lockedPid = lockedPid;
            speakerView.setSpeakerPage(lockedPid);
            updateLayout(rosterInfo);
        }
    }

    public void clearLockedPid() {
        // Unlike setLockedPid, this always pushes page 0 and rebuilds, even if there was no lock.
        this.lockedPid = 0;
        speakerView.setSpeakerPage(0);
        updateLayout(rosterInfo);
    }

    public int getLockedPid() {
        return lockedPid;
    }

    public int getContentPid() {
        return contentPid;
    }

    public int getActiveSpeakerPid() {
        return activeSpeakerPid;
    }

    /**
     * 主控ID
     */
    public void setChairmanUri(String chairmanUri) {
        // A differing value is stored and the layout is rebuilt from the stored roster, so the
        // chairman and participant paths switch at once.
        if(this.chairmanUri != chairmanUri){
            this.chairmanUri = chairmanUri;
            updateLayout(rosterInfo);
        }
    }

    public String getChairmanUri() {
        return chairmanUri;
    }

    /**
     * 更新锁定视频的状态
     */
    public void notifyLockChanged(int participantId) {
        if(getService()!= null){
            try {
                // Passes true only when a lock exists on someone other than participantId: locked
                // 3 with participant 5 gives true, while participant 3 or 0 gives false. A
                // RemoteException is only logged.
                getService().setEnabled(lockedPid > 0 && participantId > 0 && lockedPid != participantId);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * 根据会议列表生成并发送自定义布局
     */
    public void updateLayout(RosterInfo rosterInfo) {
        // A null roster leaves the stored roster and layout untouched and sends nothing.
        if (rosterInfo == null) {
            return;
        }
        this.rosterInfo = rosterInfo;
        // The layout is marked immediate and forced; its elements stay unset when the roster
        // yields none, and that empty layout is still sent.
        CustomLayoutInfo customLayoutInfo = new CustomLayoutInfo();
        customLayoutInfo.setImmediate(true);
        customLayoutInfo.setForceUpdate(true);
        customLayoutInfo.setLayoutMode("1+N");
        // Both pids are overwritten on every call; checkLockedPid compares the next roster's
        // content sender with this stored contentPid.
        contentPid = rosterInfo.getContentSenderPid();
        activeSpeakerPid = rosterInfo.getActiveSpeakerPid();

        L.i(TAG, "custom.layout.contentPid : " + contentPid + ", activeSpeakerPid : " + activeSpeakerPid + ", chairmanUri : " + chairmanUri);

        List<RosterElement> rosterElements = rosterInfo.getRosterElements();

        List<RosterElement> contentRosterElements = rosterInfo.getContentRosterElements();
        List<RosterElement> rosters = new ArrayList<>();
        // The content sender's element is taken from the content roster list and put first, but
        // only when that list is non-empty and the sender pid is non-zero.
        if(contentRosterElements != null && contentRosterElements.size() > 0 && contentPid != 0){
            RosterElement rosterElement = findRosterElement(contentPid, contentRosterElements);
            if(rosterElement != null){
                rosters.add(rosterElement);
            }
        }
        if (rosterElements != null) {
            // Two passes keep roster order within each group: requested members first, then the
            // rest. Order matters because the default builder enlarges the first element when
            // nobody speaks, and the result is cut to five.
            for(RosterElement element : rosterElements){
                if (element.isIsRequested()) {
                    L.i(TAG, "custom.layout.requested.roster.info : " + element.printKeywords());
                    rosters.add(element);
                }
            }
            L.i(TAG, "custom.layout.requested.roster.size : " + rosters.size());
            for (RosterElement element : rosterElements) {
                if (!element.isIsRequested()) {
                    L.i(TAG, "custom.layout.changed.roster.info :  " + element.printKeywords());
                    rosters.add(element);
                }
            }

            L.i(TAG,"custom.layout.total.roster.size : " + rosters.size());
        }

        if (rosters != null && rosters.size() > 0) {
            // SHTL devices go to the very front, even ahead of the content sender's element; the
            // content-sharing builders still put the sender first by pid.
            moveShtlToFront(rosters);

            List<CustomLayoutElement> customLayoutElements = new ArrayList<>();
            if (!StringUtils.isEmpty(chairmanUri)) {
                // This client counts as the site chairman only when chairmanUri equals its own
                // user id plus "@SOFT", e.g. id 1234 gives "1234@SOFT". userProfile must already
                // be set by setService.
                if (chairmanUri.equals(String.valueOf(userProfile.getId()).concat("@SOFT"))) {//作为主控端
                    buildLayoutWithPids(contentPid, activeSpeakerPid, rosters, customLayoutElements);
                } else {//作为参会者端
                    // In the participant view the layout tries to show just the content sender and
                    // the chairman; on false it drops what that try added and falls back to the
                    // same pid-based build as the chairman.
                    if(!buildLayoutByDevice(contentPid, rosters, customLayoutElements)){
                        customLayoutElements.clear();
                        buildLayoutWithPids(contentPid, activeSpeakerPid, rosters, customLayoutElements);
                    }
                }
            } else {
                buildLayoutWithPids(contentPid, activeSpeakerPid, rosters, customLayoutElements);
            }
            // At most five elements are sent: with seven built elements, a view of the first five
            // is kept.
            customLayoutInfo.setLayoutInfos(customLayoutElements.size() > 5 ? customLayoutElements.subList(0, 5) : customLayoutElements);
        }
        String json = JsonUtils.toJson(customLayoutInfo);
        L.i(TAG, "custom.layout.infos : " + json);
        try {
            // Without a service nothing is sent; a RemoteException is printed and the method
            // returns normally.
            if(getService()!= null){
                getService().setCustomLayout(json);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用已有的会议列表刷新布局
     */
    public void refreshLayout() {
        if(rosterInfo != null){
            updateLayout(rosterInfo);
        }
    }


    /**
     * 判断是否需要释放视频锁
     */
    public void checkLockedPid(RosterInfo rosterInfo) {

        // rosterInfo must not be null. Call this before updateLayout with the same roster, since
        // updateLayout overwrites contentPid and the new-sender test below would then never fire.
        int contentSenderPid = rosterInfo.getContentSenderPid();
        List<RosterElement> rosterElements = rosterInfo.getRosterElements();

        List<RosterElement> contentRosterElements = rosterInfo.getContentRosterElements();
        List<RosterElement> rosters = new ArrayList<>();
        if(contentRosterElements != null && contentRosterElements.size() > 0 && contentSenderPid != 0){
            RosterElement rosterElement = findRosterElement(contentSenderPid, contentRosterElements);
            if(rosterElement != null){
                rosters.add(rosterElement);
            }
        }

        if (rosterElements != null) {
            rosters.addAll(rosterElements);
        }

        L.i(TAG, "checkLockedPid, contentPid : " + contentSenderPid + ", lockedPid : " + lockedPid);
        // A sender other than the one in the last layout releases the lock: stored contentPid 0
        // and new sender 4 give lockedPid 0, while the same sender 4 again falls through to the
        // presence check.
        if (contentSenderPid > 0 && contentPid != contentSenderPid) {//有人在发送共享视频
            lockedPid = 0;
        } else {
            if (rosters != null && rosters.size() > 0) {//会议成员不为空
                // The lock is kept if its pid is in the roster or equals this user's own id;
                // otherwise reaching the last index clears it. Locked 8 with pids [3, 5] clears at
                // index 1; with [3, 8] the loop breaks at 8.
                int i = 0;
                for (; i < rosters.size(); i++) {
                    RosterElement rosterElement = rosters.get(i);
                    if (rosterElement.getParticipantId() == lockedPid) {//找到了锁定视频，则继续保持锁定
                        break;
                    } else if(lockedPid == userProfile.getId()){//锁定的是自己
                        break;
                    }
                    if (i == rosters.size() - 1) {//找到最后一个发现没有找到锁定视频，则解锁
                        lockedPid = 0;
                    }
                }
            } else {//本来就没有会议成员
                lockedPid = 0;
            }
        }
        // The view is told the result every time, even when nothing changed.
        speakerView.setSpeakerPage(lockedPid);
    }

    /**
     * 有内容共享时生成画面
     *
     * @param participantId 发送内容共享的参与者ID
     * @param activeSpeakerPid 主动说话人ID
     * @param rosterElements 会议列表
     * @param customLayoutElements 返回用于发送到后台的会议数据
     */
    private void buildSpeakerLayout(int participantId, int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> customLayoutElements) {
        // The content sender (participantId) is put at index 0. When someone speaks, only the
        // active speaker is appended and the others are skipped; with no speaker, everyone else is
        // appended, and the list is then cut to two. Content 5, speaker 7 and no lock give [5 at
        // 1080P or 720P high, 7 at 180P].
        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement rosterElement = rosterElements.get(i);
            CustomLayoutElement customLayoutElement = new CustomLayoutElement();
            customLayoutElement.setParticipantId(rosterElement.getParticipantId());
            if (activeSpeakerPid > 0) {//有人主动说话
                if (participantId == rosterElement.getParticipantId()) {//内容共享者
                    // A lock on someone other than the sender lowers the sender to 720P normal and
                    // raises the other tile to 720P high; otherwise the sender gets 1080P on
                    // Android N or later and 720P high before it.
                    customLayoutElement.setReso((lockedPid > 0 && lockedPid != participantId) ? Reso.RESO_720P_NORMAL : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH));
                    customLayoutElements.add(0, customLayoutElement);
                } else if (activeSpeakerPid == rosterElement.getParticipantId()) {//主动说话人
                    customLayoutElement.setReso((lockedPid > 0 && lockedPid != participantId) ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    customLayoutElements.add(customLayoutElement);
                }
            }else {//没有主动说话人
                if (participantId == rosterElement.getParticipantId()) {//内容共享者
                    customLayoutElement.setReso((lockedPid > 0 && lockedPid != participantId) ? Reso.RESO_720P_NORMAL : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH));
                    customLayoutElements.add(0, customLayoutElement);
                } else {
                    customLayoutElement.setReso((lockedPid > 0 && lockedPid != participantId) ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    customLayoutElements.add(customLayoutElement);
                }
            }
        }

        // Removes elements from the end until at most two remain.
        for(int i = customLayoutElements.size(); i > 2; i--){
            customLayoutElements.remove(i - 1);
        }

        // With a lock on someone other than the sender, the lock moves to each non-sender tile in
        // turn, ending on the last one, and the view follows. Lock 9 with [5, 7] becomes lock 7.
        for(CustomLayoutElement customLayoutElement : customLayoutElements){
            if (lockedPid == 0 || lockedPid == participantId || participantId == customLayoutElement.getParticipantId()) {
                continue;
            }
            lockedPid = customLayoutElement.getParticipantId();//锁定视频改为该参与者
            speakerView.setSpeakerPage(lockedPid);
        }
    }

    /**
     * 生成与会者的页面
     *
     * @param activeSpeakerPid 主动说话人ID
     * @param rosterElements 会议列表
     * @param customLayoutElements 返回用于发送到后台的会议数据
     */
    private void buildLayout(int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> customLayoutElements) {
        if (lockedPid > 0) {
            buildLockedLayout(rosterElements, customLayoutElements);
        } else {
            buildDefaultLayout(activeSpeakerPid, rosterElements, customLayoutElements);
        }
    }

    /**
     * 有视频锁的时候
     * @param rosterElements 会议列表
     * @param customLayoutElements 返回用于发送到后台的会议数据
     */
    private void buildLockedLayout(List<RosterElement> rosterElements, List<CustomLayoutElement> customLayoutElements) {
        // Locking onto oneself gives every member 180P in roster order, with no enlarged tile.
        if(lockedPid == userProfile.getId()){//锁定的是自己
            for(int i = 0; i < rosterElements.size(); i++){
                RosterElement rosterElement = rosterElements.get(i);
                CustomLayoutElement customLayoutElement = new CustomLayoutElement();
                customLayoutElement.setParticipantId(rosterElement.getParticipantId());
                customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                customLayoutElements.add(customLayoutElement);
            }
        }else{
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement rosterElement = rosterElements.get(i);
                CustomLayoutElement customLayoutElement = new CustomLayoutElement();
                customLayoutElement.setParticipantId(rosterElement.getParticipantId());
                if (lockedPid == rosterElement.getParticipantId()) {
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    customLayoutElements.add(customLayoutElement);
                    // Each pass appends one element, so i is also its list index; swapping with 0
                    // brings the locked tile to the front and moves the old first tile to i. Lock
                    // 8 in [3, 5, 8] gives [8, 5, 3].
                    Collections.swap(customLayoutElements,0,i);
                } else {
                    customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                    customLayoutElements.add(customLayoutElement);
                }
            }
        }
    }

    /**
     * 生成默认与会者页面
     *
     * @param activeSpeakerPid 主动说话人ID
     * @param rosterElements 会议列表
     * @param customLayoutElements 返回用于发送到后台的会议数据
     */
    private void buildDefaultLayout(int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> customLayoutElements) {
        // The active speaker gets 720P high at the front and the others 180P in order; with no
        // speaker, the first roster element is enlarged, which is why updateLayout puts requested
        // members and SHTL devices first.
        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement rosterElement = rosterElements.get(i);
            CustomLayoutElement customLayoutElement = new CustomLayoutElement();
            customLayoutElement.setParticipantId(rosterElement.getParticipantId());
            if (activeSpeakerPid > 0) {
                if (activeSpeakerPid == rosterElement.getParticipantId()) {
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    customLayoutElements.add(0, customLayoutElement);
                } else {
                    customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                    customLayoutElements.add(customLayoutElement);
                }
            }else{
                if(i == 0){
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    customLayoutElements.add(0, customLayoutElement);
                }else{
                    customLayoutElement.setReso(Reso.RESO_180P_NORMAL);
                    customLayoutElements.add(customLayoutElement);
                }
            }
        }
    }

    /**
     * 生成会议页面
     * @param contentPid 发送内容共享的参与者ID
     * @param activeSpeakerPid 主动说话人ID
     * @param rosterElements 会议列表
     * @param customLayoutElements 返回用于发送到后台的会议数据
     */
    private void buildLayoutWithPids(int contentPid, int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> customLayoutElements) {
        if (contentPid > 0) {
            buildSpeakerLayout(contentPid, activeSpeakerPid, rosterElements, customLayoutElements);
        } else {
            buildLayout(activeSpeakerPid, rosterElements, customLayoutElements);
        }
    }

    /**
     * 主要用于作为与会者时，视频布局
     */
    private boolean buildLayoutByDevice(int contentPid, List<RosterElement> rosterElements, List<CustomLayoutElement> customLayoutElements) {
        // Returns true once both the content sender and the chairman are added, or, with no
        // content, once the chairman is put first at 720P high. Otherwise it returns false and
        // updateLayout discards the partial list, but a lock moved onto the chairman here is kept
        // even when false is returned.
        if (contentPid > 0) {
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement rosterElement = rosterElements.get(i);
                // A missing device id becomes empty, which never equals chairmanUri, since this
                // path runs only when chairmanUri is non-empty.
                String deviceId = StringUtils.isEmpty(rosterElement.getDeviceId()) ? "" : rosterElement.getDeviceId();
                if (contentPid == rosterElement.getParticipantId()) {
                    CustomLayoutElement customLayoutElement = new CustomLayoutElement();
                    customLayoutElement.setParticipantId(rosterElement.getParticipantId());
                    customLayoutElement.setReso((lockedPid > 0 && lockedPid != contentPid) ? Reso.RESO_720P_NORMAL : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH));
                    customLayoutElements.add(0, customLayoutElement);
                }else if(deviceId.equals(chairmanUri)){//找到主控，添加到会议画面
                    CustomLayoutElement customLayoutElement = new CustomLayoutElement();
                    customLayoutElement.setParticipantId(rosterElement.getParticipantId());
                    customLayoutElement.setReso((lockedPid > 0 && lockedPid != contentPid) ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    customLayoutElements.add(customLayoutElement);
                    // A lock on someone other than the sender is moved to the chairman, and the
                    // view follows.
                    if(lockedPid != 0 && lockedPid != contentPid && contentPid != rosterElement.getParticipantId()){
                        lockedPid = rosterElement.getParticipantId();//锁定视频改为主控
                        speakerView.setSpeakerPage(lockedPid);
                    }
                }

                // Checked after every element, so the loop stops as soon as both tiles exist.
                if(customLayoutElements.size() == 2){//找到主控和屏幕共享者，直接返回true
                    return true;
                }
            }
        }else{
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement rosterElement = rosterElements.get(i);
                String deviceId = StringUtils.isEmpty(rosterElement.getDeviceId()) ? "" : rosterElement.getDeviceId();
                if(deviceId.equals(chairmanUri)){//找到主控，添加到会议画面
                    CustomLayoutElement customLayoutElement = new CustomLayoutElement();
                    customLayoutElement.setParticipantId(rosterElement.getParticipantId());
                    customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                    customLayoutElements.add(0, customLayoutElement);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将SHTL类型的设备移到列表的最前面
     */
    private void moveShtlToFront(List<RosterElement> rosterElements) {
        // i counts the SHTL elements already moved; each one is removed and reinserted at i, so
        // they keep their relative order. [A, S1, B, S2] becomes [S1, A, B, S2], then [S1, S2, A,
        // B].
        int i = 0;
        for (int j = 0; j < rosterElements.size(); j++) {
            RosterElement rosterElement = rosterElements.get(j);
            if (StringUtils.isEmpty(rosterElement.getDeviceType())) {
                continue;
            }
            if(rosterElement.getDeviceType().equals(DeviceType.SHTL.name())){
                // Moving the element from j to i leaves the next unvisited element at j + 1, so no
                // element is skipped or visited twice.
                rosterElements.remove(rosterElement);
                rosterElements.add(i, rosterElement);
                i++;
            }
        }
    }

    /**
     * Returns the first element with that pid, or null when none matches.
     */
    private RosterElement findRosterElement(int participantId, List<RosterElement> rosterElements){
        for (RosterElement rosterElement : rosterElements) {
            if(participantId == rosterElement.getParticipantId()){
                return rosterElement;
            }
        }
        return null;
    }

    @Override
    public void setService(IServiceAIDL service) {
        super.setService(service);
        try {
            // The profile is fetched only when both a service and a bound view exist, so bindView
            // must come first; on any exception it is printed and userProfile keeps its old value.
            if (getService() != null && viewRef != null && viewRef.get() != null) {
                UserProfile userProfile = getService().getUserProfileCurrent();
                this.userProfile = userProfile;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(BaseView view) {
        super.bindView(view);
        // The bound view must implement SpeakerView or this cast throws. unbindView nulls
        // it again.
        this.speakerView = (SpeakerView) viewRef.get();
    }
}
