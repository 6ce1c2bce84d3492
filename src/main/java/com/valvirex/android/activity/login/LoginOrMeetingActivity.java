/*
 * Entry screen that offers an anonymous meeting join, login or registration. Each choice is opened
 * on top of this activity without finishing it and is recorded as an analytics event. The required
 * permissions are requested in onCreate and again in every onResume, so they are asked for each
 * time the screen comes back to the foreground. When they are granted, the shared callback runs
 * the application's initialization that needs permissions.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.utils.PermissionUtils;
import com.jalrovik.analytics.AnalyticsTracker;

public class LoginOrMeetingActivity extends BaseMobileActivity {
    private static final String TAG = LoginOrMeetingActivity.class.getSimpleName();
    /**
     * Shared by both permission requests; a denial does nothing here.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = granted -> {
        if (granted) {
           // The application context is passed, so the initialization does not hold on to this
           // activity.
           MobileApplication.initAfterPermissionGranted(getApplicationContext());
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate。。。。");
        // Requested before setContentView; onResume, which runs right after onCreate, asks again.
        PermissionUtils.requestMustPermission(this, permissionCallback);
        setContentView(R.layout.jalrovik_activity_loginormeeting);
        enableHomeButton(false);

        // INVISIBLE hides the register area but keeps its space in the layout.
        findViewById(R.id.layout_register).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_gojoinmeeting).setOnClickListener((View v)->{
            startActivity(new Intent(LoginOrMeetingActivity.this, AnonymousAttendConferenceActivity.class));
            AnalyticsTracker.onEvent(LoginOrMeetingActivity.this,"join_or_login_join");
        });
        findViewById(R.id.btn_gologin).setOnClickListener((View v)->{
            startActivity(new Intent(LoginOrMeetingActivity.this, LoginActivity.class));
            AnalyticsTracker.onEvent(LoginOrMeetingActivity.this,"join_or_login_login");
        });
        findViewById(R.id.goregisger).setOnClickListener((View v)->{
            startActivity(new Intent(LoginOrMeetingActivity.this, RegisterActivity.class));
            AnalyticsTracker.onEvent(LoginOrMeetingActivity.this,"join_or_login_register");
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume: ");
        // Runs on every return to the foreground, so permissions revoked in the meantime are
        // requested again.
        PermissionUtils.requestMustPermission(this, permissionCallback);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
