/*
 * The local cell is set apart from the participant list, which is replaced whole or trimmed one
 * entry at a time.
 */
package com.valvirex.android.call.presenter;

import com.valvirex.shared.SDKLayoutInfo;

import java.util.ArrayList;

/**
 * The video cells of the call screen: the local preview and one cell per participant.
 */
public interface LayoutView {

    void setLocalLayoutInfo(SDKLayoutInfo localInfo);

    void setLocalUri(String localUri);

    void removeLayoutInfo(SDKLayoutInfo info);

    void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos);
}
