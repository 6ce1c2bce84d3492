/*
 * Defines the known integer sub-type codes for a notification and holds one received sub-type,
 * with no database or Parcelable support.
 */
package com.valvirex.android.rest.model;

public class NonPersistentNotificationContent {

	/**
	 * 通话模块
	 */
	public final static int CALL_NOTIFICATION = 1;

	/**
	 * 发送上传日志的消息
	 */
	public final static int UPLOAD_LOG_NOTIFICATION = 2;

	public final static int PEIBAN_NOTIFICATION = 10;

	/**
	 * 超级管理员发送消息给普通用户
	 */
	public final static int SYSTEMTOUSER_NOTIFICATION = 15;

	/**
	 * 更改nemo其他配置
	 */
	public final static int CHANGE_NEMO_CONFIG = 16;
	
	/**
	 * NEMO通知app开启运营活动
	 */
	public final static int OPERATION_ACTIVITY = 19;

	/**
	 * 预约会议提醒
	 */
    public final static int SCHEDULED_MEETING_REMINDER = 26;

	/**
	 * 会议弹幕
	 */
	public static final int MEETING_DANMAKU = 35;

	/**
	 * 强制挂断
	 */
	public final static int FORCE_HANDDOWN = 36;

	/**
	 * 离开企业
	 */
	public final static int LEAVE_ENTERPRISE = 37;

	/**
	 * app 用户消息
	 */
	public final static int USER_MSG_NOTIFICATION = 38;

	/**
	 * Any int is accepted; a new object holds 0, which none of the codes above uses.
	 */
	private int subType;

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
}
