/*
 * Holds the answer as nested beans with getters only. data wraps one list of rooms, and each room
 * carries its id, number, display name, type and size. Any level may be null when the answer lacks
 * it, so callers should check getData() and the list before walking it.
 */
package com.valvirex.android.model;

import java.util.List;

/**
 * The meeting rooms the user may schedule in: the personal one first, then the enterprise's.
 */
public class MeetingRoomInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<EnterpriseMeetingRoomListBean> enterpriseMeetingRoomList;

        public List<EnterpriseMeetingRoomListBean> getEnterpriseMeetingRoomList() {
            // May be null, or empty when there are no rooms at all.
            return enterpriseMeetingRoomList;
        }

        public static class EnterpriseMeetingRoomListBean {

            private String id;

            private String meetingNumber;

            private String displayName;

            /**
             * "person" or "enterprise".
             */
            private String sessionType;

            /**
             * How many may join.
             */
            private int session;

            public String getId() {
                return id;
            }

            public String getMeetingNumber() {
                return meetingNumber;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getSessionType() {
                return sessionType;
            }

            public int getSession() {
                return session;
            }
        }
    }
}
