/*
 * Takes a new password twice and sends it, together with the old password from the launching
 * intent, to the bound service's changePassword. The complete button is enabled only while both
 * fields are non-empty and equal, and submitting checks the format and the match again. Replies
 * come through onMessage: a 200 shows a success toast and asks the service to log out, and a later
 * BS_LOGOUT message restarts LoginActivity as the root of a new task. A 400 maps known error codes
 * to toasts.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.shared.Msg;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.SingleClickListener;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Activity for entering and confirming a new password.
 */
public class InputChangedPwdActivity extends BaseMobileActivity {

	/** Tag of log. */
	private static final String TAG = "InputChangedPwdActivity";

	/** The name of key of field <tt>oldPwd</tt>, to transmit from prior activity. */
	public static final String EXTRA_OLD_PWD = "InputChangedPwdActivity.KEY_OLD_PWD";


	/** Display and input new-password. */
	private EditText newPwdInput;

	/** Display and input new-password again. */
	private EditText confirmPwdInput;

	/** The button, to finish input. */
	private Button completeButton;

	/** The old password, passed from the prior activity. */
	private String oldPwd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_changed_password);
        setSupportActionBar(findViewById(R.id.toolbar));

		//initializes
		newPwdInput = findViewById(R.id.text_input_pwd);
		confirmPwdInput = findViewById(R.id.text_confirm_pwd);
		completeButton = findViewById(R.id.complete_button);

		//listener.
		Observable.combineLatest(RxTextView.textChanges(newPwdInput)
				, RxTextView.textChanges(confirmPwdInput)
				, (newPwd,confirmedPwd)->{
					// combineLatest emits only after both fields have emitted, and it pairs the
					// latest text of each: "abc"/"abc" enables the button, while "abc"/"ab" or
					// ""/"" disables it.
					return StringUtils.isNotEmpty(newPwd.toString())
							&& StringUtils.isNotEmpty(confirmedPwd.toString())
							&& newPwd.toString().equals(confirmedPwd.toString());
				}
		).observeOn(AndroidSchedulers.mainThread()).subscribe(enabled -> {
			completeButton.setEnabled(enabled);
		});

		completeButton.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				submitNewPassword();
			}
		});
		// A missing extra throws here and ends the activity, rather than letting a change request
		// go out without the old password.
		oldPwd = getIntent().getStringExtra(EXTRA_OLD_PWD);
		if (oldPwd == null) {
			throw new IllegalStateException("you must set oldPwd.");
		}
    }
    
	/**
	 * The button state already requires equal non-empty input, so the real extra rule here is the
	 * CheckUtil password format, checked before any remote call.
	 */
	private void submitNewPassword() {
		//get new-pwd and confirm pwd
		String newPwd = newPwdInput.getText().toString();
		
		//format check.
		if (!CheckUtil.checkPassword(newPwd)) {
			ToastUtils.show(this, R.string.prompt_for_new_pwd_invalid);
			return;
		}
		
		//Check confirmed input.
		String confirmedPwd = confirmPwdInput.getText().toString();
		if (!newPwd.equals(confirmedPwd)) {
			ToastUtils.show(this, R.string.prompt_for_check_duplicate_input);
			return;
		}

		//submit to server to set new password.
		try {
			// The loading dialog and the disabled button follow only if the remote call did not
			// throw. After a RemoteException the button stays enabled, so the user can retry.
			getAIDLService().changePassword(oldPwd, newPwd);
			popupDialog(R.string.loading);
			completeButton.setEnabled(false);
		} catch (RemoteException e) {
			L.i(TAG, e.getMessage());
		}
	}

	@Override
	public void onMessage(Message message) {
		if (message.what == Msg.Business.BS_CHANGE_PWD_RESPONSE) {
			hideDialog();
			// arg1 carries the response status: 200 is success, 400 carries a RestMessage with an
			// error code, and anything else is treated as unknown.
			if (message.arg1 == 200) {
				ToastUtils.show(this, R.string.prompt_for_changed_pwd_succeed);
				try {
					getAIDLService().logout();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			} else if (message.arg1 == 400) {
				// A null body or an unlisted error code only hides the dialog, with no toast.
				RestMessage restMsg = (RestMessage) message.obj;
				if(restMsg != null){
					if(restMsg.getErrorCode() == 2014){
						ToastUtils.show(this, R.string.prompt_for_new_pwd_invalid);
					}else if(restMsg.getErrorCode() == 4101) {
						ToastUtils.show(this, R.string.prompt_for_new_pwd_4101);
					}else if (restMsg.getErrorCode() == 3080) {
						ToastUtils.show(this, R.string.jalrovik_custom_password_unsuitable);
					}
				}
			} else {
				//Unknow error, as default
				if (message.obj instanceof java.lang.Exception) {
					// Only an Exception payload turns the button back on here.
					L.e("failure with exception, unknown.", (java.lang.Exception)message.obj);
					completeButton.setEnabled(true);
				}
			}
		} else if (message.what == Msg.Business.BS_LOGOUT) {
			// NEW_TASK with CLEAR_TASK removes every activity in the task, so back from login
			// cannot return to this screen.
			Intent intent = new Intent(InputChangedPwdActivity.this,
					LoginActivity.class);
			// Start login as the root of a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} 
		
	}
}
