/*
 * Checks the typed text, shows a loading dialog, then hands a log upload to UploadLogUtil with the
 * log server's URL. The upload's callback hides the dialog and reports the result on the UI
 * thread.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.StringUtils;

/**
 * Sends the user's feedback with the app's logs, as the web pages' "send log" does.
 */
public class FeedbackActivity extends BaseMobileActivity {

    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.label_feedback);
        contentInput = findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = contentInput.getText().toString().trim();
        // Text made only of spaces is empty after trim, so nothing is sent.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.feedback_hint);
            return;
        }
        popupDialog(R.string.loading);
        // The callback is posted with runOnUiThread because it touches the dialog and views.
        // Success closes the screen; failure keeps the typed text for another try.
        UploadLogUtil uploadLogUtil = new UploadLogUtil(this, success -> runOnUiThread(() -> {
            hideDialog();
            ToastUtils.show(this, success ? R.string.feedback_sent : R.string.feedback_failed);
            if (success) {
                finish();
            }
        }), NetManager.getInstance().getLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
        // The argument joins a fixed prefix, the version name and the text: a version name V and
        // the text "no sound" give Android_feedback_V_no sound.
        uploadLogUtil.startZipUploadLogs("Android_feedback_" + VersionUtil.getVersionName(this) + "_" + content);
    }
}
