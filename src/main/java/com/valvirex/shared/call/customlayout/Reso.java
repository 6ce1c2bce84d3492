/*
 * Five resolutions, listed from lowest to highest.
 */
package com.valvirex.shared.call.customlayout;

/**
 * The resolution asked for one participant's video in a custom layout.
 */
public enum Reso {
    RESO_180P_NORMAL,
    RESO_360P_NORMAL,
    RESO_720P_NORMAL,
    RESO_720P_HIGH,
    RESO_1080P
}
