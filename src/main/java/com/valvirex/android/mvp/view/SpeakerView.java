/*
 * View contract with a single setSpeakerPage callback taking an int page.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.BaseView;

public interface SpeakerView extends BaseView {

    void setSpeakerPage(int page);
}
