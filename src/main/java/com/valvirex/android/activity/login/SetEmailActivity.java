/*
 * Lets the signed-in user view and bind an email address. Once the service is ready, the screen
 * reads the current profile and shows one of three states: not set, set but not validated, or
 * validated. The next button checks the address with a regex, then sends a bind request with the
 * profile's cell phone. The reply arrives in onMessage: 200 saves the address and shows a
 * confirmation dialog, and some error codes map to toasts. popupDialog is overridden to show a
 * single indeterminate, non-cancelable progress dialog.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.LocaleUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.Msg;
import com.jalrovik.common.widget.toast.ToastUtils;

import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class SetEmailActivity extends BaseMobileActivity {

    private static final String TAG = SetEmailActivity.class.getSimpleName();
    public final static String VALIDATE_EMAIL_SUCCESS_ACTION = "VALIDATE_ENVNT_MAIL_SUCCESS";

    private EditText emailField;
    private TextView validateStateView;
    private ProgressDialog progressDialog;
    private Button nextButton;
    private IServiceAIDL aidlService;
    /**
     * Captured at submit time, so the save after a 200 reply uses the submitted address even if
     * the field changes while waiting.
     */
    private String email = "";
    /**
     * Becomes false when the profile has no email. It chooses whether the confirmation dialog
     * shows the reset hint.
     */
    private boolean showResetHint = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        this.aidlService = service;
        setContentView(R.layout.jalrovik_activity_set_email);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        emailField = findViewById(R.id.email_address);
        validateStateView = findViewById(R.id.email_validate_state);
        nextButton = findViewById(R.id.set_email_next_button);

        nextButton.setOnClickListener((view) -> {
            //bind mail
            if(!isValidEmail(emailField.getText().toString())){
                ToastUtils.show( this,
                        R.string.jalrovik_set_email_error_email_address);
                return;
            }

            try {
                // Made unclickable to block repeated submits. The 4090 handler restores it for
                // every status, the catch below when the call fails.
                nextButton.setClickable(false);
                email = emailField.getText().toString();
                // Pairs the cell phone from the current profile with the typed address. The reply
                // is delivered as BS_BIND_EMAIL_RESPONSE.
                getAIDLService().bindEmail(new BindEmailParam(this.aidlService.getUserProfileCurrent().getCellPhone(),emailField.getText().toString()));
            } catch (RemoteException e1) {
                nextButton.setClickable(true);
                ToastUtils.show( this,"can not get user info");
            }
        });

        try {
             UserProfile userProfile = aidlService.getUserProfileCurrent();
            // The not-set state relabels the button and turns the reset hint off. The validated
            // state only fills the field and the state text. The unvalidated state also relabels
            // the button.
            if(LocaleUtil.isEmpty(userProfile.getEmail())){
                showResetHint =false;
                validateStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_not_set));
                nextButton.setText(getResources().getString(R.string.action_settings));

            }else {
                if(userProfile.isValidate()){
                    emailField.setText(userProfile.getEmail());
                    validateStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_complete));
                }else {
                    emailField.setText(userProfile.getEmail());
                    nextButton.setText(getResources().getString(R.string.jalrovik_set_email_dialog_title));
                    validateStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_not_validate));
                }

            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void popupDialog(int messageId) {
        // Uses an empty title, so only the resolved message is shown.
        popupDialog("", getResources().getString(messageId));
    }

    @Override
    public void popupDialog(CharSequence title, CharSequence message) {
        // Dismisses any previous dialog so at most one progress dialog from this method is on
        // screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Shows a centered, wrap-content confirmation dialog. With the flag true, its text is replaced
     * by the reset hint; otherwise the layout's own text stays. The confirm view only dismisses
     * it.
     */
    private void showBindEmailDialog(boolean showResetHint) {
        final Dialog dialog = new Dialog(this, R.style.bind_email_dialog);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.set_email_dialog_layout, null);
        TextView dialogText= dialogView.findViewById(R.id.set_email_dialog_text);
        if(showResetHint){
            dialogText.setText(R.string.jalrovik_set_email_dialog_email_text_reset_hint);
        }

        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        View confirmView = dialogView.findViewById(R.id.bind_email_confirm);
        confirmView.setOnClickListener((view)->{
            dialog.dismiss();
        });
        dialog.show();
    }

    private boolean isValidEmail(String emailStr) {
        Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9_-][+.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        return emailPattern.matcher(emailStr).matches();
    }

    @Override
    protected void onMessage(Message message){
        switch (message.what){
            case Msg.Business.BS_BIND_EMAIL_RESPONSE:
                L.i(TAG, "on bind email response, code is " + message.arg1);
                // Restored before branching, so every reply status makes the button clickable
                // again.
                nextButton.setClickable(true);
                // A 500 is only logged; the user gets no toast.
                if(message.arg1 == HttpsURLConnection.HTTP_INTERNAL_ERROR){
                    L.e(TAG, "on bind email error");
                }else if(message.arg1 == HttpsURLConnection.HTTP_OK){
                    try {
                        aidlService.saveEmail(email,false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    showBindEmailDialog(showResetHint);
                }else {
                    // Any status other than 200 or 500 casts obj to RestMessage. The two checks
                    // are independent ifs, and any other code shows nothing.
                    RestMessage restMessage = (RestMessage)message.obj;
                    if(restMessage.getErrorCode() ==600001){
                       ToastUtils.show( this,
                               R.string.jalrovik_set_email_reponse_email_exist);
                    }
                    if(restMessage.getErrorCode() ==8000017){
                        ToastUtils.show( this,
                                R.string.jalrovik_set_email_reponse_set_phone);
                    }


                }
                break;
            default:break;

        }

    }

}
