package com.valvirex.android.net.bean;

/**
 * The meeting charge information of an enterprise.
 */
public class MeetingChargeResponse {
}
