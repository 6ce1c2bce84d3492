/*
 * View that the gallery presenter calls with the locked participant id, or 0 when none.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.BaseView;

public interface GalleryView extends BaseView {

    void setGalleryPage(int page);
}
