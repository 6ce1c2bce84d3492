/*
 * Two plain constants, with no fields or methods of their own.
 */
package com.valvirex.android.activity.call;

/**
 * How the call screen lays out the video: a normal call, or an observer who only watches.
 */
public enum LayoutStatus {
    SVC_OR_HARD,
    OBSERVER
}
