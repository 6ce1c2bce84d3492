/*
 * Releases the presenter's hold on this screen before the activity is torn down; subclasses assign
 * presenter themselves, and a screen without one skips the step.
 */
package com.jalrovik.app.base;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen with a presenter; the presenter lets go of its view when the screen is destroyed.
 */
public abstract class BaseMvpActivity extends AppCompatActivity {

    protected MvpPresenter presenter;

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.unbindView();
        }
        super.onDestroy();
    }
}
