package com.valvirex.android.activity.call;

import com.valvirex.android.activity.BaseMobileActivity;

/**
 * The call screen, which the dialling paths start and the base screen recognises. Its views and
 * the CallPresenter that drives them come with the call-screen job; until then it is an empty
 * screen of the app.
 */
public class JalrovikCallActivity extends BaseMobileActivity {
}
