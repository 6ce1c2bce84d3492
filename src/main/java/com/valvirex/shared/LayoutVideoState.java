/*
 * Lists the three states that SDKLayoutInfo holds for a cell.
 */
package com.valvirex.shared;

/**
 * The state of one video cell in the call layout: its stream is received, a participant is being
 * added, or adding one failed.
 */
public enum LayoutVideoState {
    kLayoutStateReceived,
    kLayoutStateAddother,
    kLayoutStateAddotherFailed
}
