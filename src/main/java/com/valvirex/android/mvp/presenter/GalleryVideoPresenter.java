/*
 * Builds the NxM custom video layout for gallery mode and sends it as JSON through the service's
 * setCustomLayout. updateLayout first puts requested rosters ahead of the rest, with a
 * non-requested active speaker at the very front. It then moves SHTL sharing devices ahead of
 * everything and cuts out the currentPage slice. It clears a lock that is no longer visible and
 * picks resolutions by how many rosters remain. The last roster is kept so that lockSpeaker,
 * unlockSpeaker and refreshLayout can resend it. bindView must run before the lock methods or a
 * non-null updateLayout, because those call galleryView without a null check.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;

import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.mvp.view.GalleryView;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.call.customlayout.CustomLayoutElement;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.valvirex.shared.call.customlayout.Reso;
import com.jalrovik.app.base.BaseView;
import com.jalrovik.net.util.StringUtils;
import app.remote.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

/**
 * gallery 多方模式自定义布局
 */
public class GalleryVideoPresenter extends BasePresenter {

    private static final String TAG = "GalleryVideoPresenter";

    /**
     * Page 1 holds one fewer than this (5 rosters) and pages 2 to 4 hold 6 each, as computed in
     * cutoutRosterPage.
     */
    private static final int ROSTER_PAGE_SIZE = 6;

    /**
     * Only 1 to 4 select a slice; any other value, including the initial 0, keeps the whole
     * ordered list.
     */
    private int currentPage;

    private UserProfile userProfile;

    /**
     * Last roster passed to updateLayout, which refreshLayout and the lock methods resend.
     */
    private RosterInfo rosterInfo;

    private GalleryView galleryView;

    /**
     * 锁定speaker画面
     */
    private int lockedPid;

    public GalleryVideoPresenter(Context context) {
        super(context);
    }

    /**
     * After the base class stores the service, fetches the current profile, which lets a lock on
     * the local user survive ensureLockedRosterVisible. If no view is bound yet, the profile stays
     * unset.
     */
    @Override
    public void setService(IServiceAIDL service) {
        super.setService(service);
        try {
            if (getService() != null && viewRef != null && viewRef.get() != null) {
                userProfile = getService().getUserProfileCurrent();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void bindView(BaseView view) {
        super.bindView(view);
        // viewRef must hold a GalleryView, or this cast throws.
        galleryView = (GalleryView) viewRef.get();
    }

    @Override
    protected void unbindView() {
        galleryView = null;
    }

    /**
     * 锁定speaker画面
     */
    public void lockSpeaker(int speakerId) {
        // Repeating the same id does nothing. Otherwise the view gets the id and the layout is
        // resent, and the visibility check there may clear the lock again.
        if(lockedPid != speakerId) {
            lockedPid = speakerId;
            galleryView.setGalleryPage(speakerId);
            updateLayout(rosterInfo);
        }
    }

    /**
     * 取消画面锁定
     */
    public void unlockSpeaker() {
        // 0 means unlocked, as isLocked checks.
        lockedPid = 0;
        galleryView.setGalleryPage(lockedPid);
        updateLayout(rosterInfo);
    }

    public int getLockedPid() {
        return lockedPid;
    }

    public boolean isLocked() {
        return lockedPid != 0;
    }

    /**
     * 确保被锁定的请求是显示的
     */
    private void ensureLockedRosterVisible(List<RosterElement> expectRosters) {
        // An empty page clears the lock. Otherwise the lock is kept once an element matches
        // lockedPid, or at once when lockedPid is the local user's id. If the loop reaches the
        // last element with no match, the lock is cleared: locked 7 with page [3, 7] is kept,
        // while [3, 5] clears it. With no profile the lock is always cleared.
        if (expectRosters == null || expectRosters.size() <= 0) {
            lockedPid = 0;
        } else {
            for (int i = 0; i < expectRosters.size(); i++) {
                if (userProfile != null && (expectRosters.get(i).getParticipantId() == lockedPid
                        || lockedPid == userProfile.getId())) {
                    break;
                }
                if (i == expectRosters.size() - 1) {
                    lockedPid = 0;
                }
            }
        }
        // The view always receives the final value, 0 when the lock was cleared.
        galleryView.setGalleryPage(lockedPid);
    }

    /**
     * Replaces the list's contents in place with the current page's slice. Page 1 takes indices 0
     * to 4. Page p from 2 to 4 starts at (p-2)*6+5: page 3 with 20 entries gives fromIndex 11 and
     * toIndex 17. When fromIndex is at or past the size, the list is left whole.
     */
    private void cutoutRosterPage(List<RosterElement> expectRosters) {
        L.i(TAG, "before cutoutExpectRosters, currentIndex : " + currentPage+", roster.size : " + expectRosters.size());
        int fromIndex = 0;
        int toIndex = 0;
        switch (currentPage) {
            case 1:
                toIndex = ROSTER_PAGE_SIZE - 1<expectRosters.size()? ROSTER_PAGE_SIZE - 1: expectRosters.size();
                break;
            case 2:
            case 3:
            case 4:
                fromIndex = (currentPage - 2) * ROSTER_PAGE_SIZE + (ROSTER_PAGE_SIZE - 1);
                toIndex = expectRosters.size() > fromIndex + ROSTER_PAGE_SIZE ? fromIndex + ROSTER_PAGE_SIZE : expectRosters.size();
                break;
        }
        L.i(TAG, "cutoutExpectRosters, fromIndex : " + fromIndex + ", toIndex : " + toIndex);
        if (toIndex  > fromIndex) {
            List<RosterElement> pageRosters = new ArrayList<RosterElement>();
            pageRosters.addAll(expectRosters.subList(fromIndex, toIndex));
            expectRosters.clear();
            expectRosters.addAll(pageRosters);
        }
        L.i(TAG, "after cutoutExpectRosters, currentIndex : " + currentPage+", roster.size : " + expectRosters.size());
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }


    public void refreshLayout() {
        if (rosterInfo != null) {
            updateLayout(rosterInfo);
        }
    }

    /**
     * 发送自定义布局
     */
    public synchronized void updateLayout(RosterInfo rosterInfo) {
        if (rosterInfo == null) {
            return;
        }
        this.rosterInfo = rosterInfo;
        CustomLayoutInfo customLayoutInfo = new CustomLayoutInfo();
        customLayoutInfo.setImmediate(true);
        customLayoutInfo.setForceUpdate(true);
        customLayoutInfo.setLayoutMode("NxM");
        int activeSpeakerPid = rosterInfo.getActiveSpeakerPid();
        L.i(TAG, "custom.layout.activeSpeakerPid : " + activeSpeakerPid + ", lockedPid : " + lockedPid);

        // A null element list leaves expectRosters empty, which clears the lock and sends a layout
        // with no elements.
        List<RosterElement> rosterElements = rosterInfo.getRosterElements();
        List<RosterElement> expectRosters = new ArrayList<RosterElement>();
        if (rosterElements != null) {
            //将sdk传递过来的requested属性为ture的roster全部优先排列
            for (RosterElement rosterElement : rosterElements) {
                if (rosterElement.isIsRequested()) {
                    L.i(TAG, "custom.layout.requested.roster.info : " + rosterElement.printKeywords());
                    expectRosters.add(rosterElement);
                }
            }

            L.i(TAG, "custom.layout.requested.roster.size : " + expectRosters.size());

           for (RosterElement rosterElement : rosterElements) {
                if (!rosterElement.isIsRequested()) {
                    L.i(TAG, "custom.layout.changed.roster.info :  " + rosterElement.printKeywords());
                    if (activeSpeakerPid == rosterElement.getParticipantId()) {
                        L.i(TAG, "custom.layout.changed : move active speaker to the first order");
                        // Index 0 puts a non-requested active speaker ahead of the requested
                        // rosters too; a requested active speaker keeps its place among them.
                        expectRosters.add(0, rosterElement);
                    } else {
                        expectRosters.add(rosterElement);
                    }
                }
            }
            L.i(TAG, "custom.layout.total.roster.size : " + expectRosters.size());
        }

        // Sharing devices are moved before the page cut, so they fill page 1 first. The lock check
        // then runs on the page slice, so a lock on someone off this page is cleared unless it is
        // the local user.
        moveSharingDevicesFirst(expectRosters);
        cutoutRosterPage(expectRosters);
        ensureLockedRosterVisible(expectRosters);

        // An empty list sets no layout elements, but the request is still sent below.
        if (expectRosters != null && expectRosters.size() > 0) {
            List<CustomLayoutElement> customLayoutElements = new ArrayList<CustomLayoutElement>();


            // With a lock, only the locked participant is sent, at 720p, looked up in the full
            // roster list.
            if (lockedPid > 0) {
                for (RosterElement rosterElement : rosterElements) {
                    if (rosterElement.getParticipantId() == lockedPid) {
                        CustomLayoutElement customLayoutElement = new CustomLayoutElement();
                        customLayoutElement.setParticipantId(rosterElement.getParticipantId());
                        customLayoutElement.setReso(Reso.RESO_720P_HIGH);
                        customLayoutElements.add(customLayoutElement);
                        break;
                    }
                }
            } else {
                // Without a lock, one to three rosters get 360p each and four or more get 180p;
                // for example, a full page 1 of five sends five 180p elements.
                switch (expectRosters.size()) {
                    case 1:
                        CustomLayoutElement customLayoutElement2 = new CustomLayoutElement();
                        customLayoutElement2.setParticipantId(expectRosters.get(0).getParticipantId());
                        customLayoutElement2.setReso(Reso.RESO_360P_NORMAL);
                        customLayoutElements.add(customLayoutElement2);
                        break;
                    case 2:
                    case 3:
                        for (RosterElement rosterElement : expectRosters) {
                            CustomLayoutElement customLayoutElement0 = new CustomLayoutElement();
                            customLayoutElement0.setParticipantId(rosterElement.getParticipantId());
                            customLayoutElement0.setReso(Reso.RESO_360P_NORMAL);
                            customLayoutElements.add(customLayoutElement0);
                        }
                        break;
                    default:
                        for (RosterElement rosterElement : expectRosters) {
                            CustomLayoutElement customLayoutElement0 = new CustomLayoutElement();
                            customLayoutElement0.setParticipantId(rosterElement.getParticipantId());
                            customLayoutElement0.setReso(Reso.RESO_180P_NORMAL);
                            customLayoutElements.add(customLayoutElement0);
                        }
                        break;
                }
            }
            customLayoutInfo.setLayoutInfos(customLayoutElements);
        }
        String mmiProtocolStr = JsonUtils.toJson(customLayoutInfo);
        L.i(TAG, "custom.layout.infos : " + mmiProtocolStr);
        try {
            // Skipped when no service is bound.
            if (getService() != null)
                getService().setCustomLayout(mmiProtocolStr);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * move sharing devices to several first order.
     */
    private void moveSharingDevicesFirst(List<RosterElement> rosterElements) {
        //将共享设备顺位调整
        int sharingCount = 0;
        // Each SHTL device is removed and reinserted at sharingCount, so sharing devices end up
        // first in their original relative order. The reinsertion lands at or before i, so the
        // element now at i was already checked and none is skipped: [a, S1, b, S2] becomes [S1, a,
        // b, S2], then [S1, S2, a, b].
        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement rosterElement = rosterElements.get(i);
            if(!StringUtils.isEmpty(rosterElement.getDeviceType()) && rosterElement.getDeviceType().equals(DeviceType.SHTL.name())) {
                rosterElements.remove(rosterElement);
                rosterElements.add(sharingCount, rosterElement);
                sharingCount ++;
            }
        }
    }

}
