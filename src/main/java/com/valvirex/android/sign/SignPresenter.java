/*
 * Turns sign-in and vote events from the remote service into dialogs for a host activity, which
 * passes each Message to onVoteStarted, onSignResult, onVoteStopped or onAnswerResult. Vote type 2
 * leads to a sign countdown whose button calls the service's sign. Vote type 3 leads to an answer
 * countdown whose button opens a questionnaire web page. Result dialogs close after three seconds
 * through dismissTask posted on the shared handler, unless a click removes the task first. The
 * question dialog is built once, reused, and dismissed when a vote stops.
 */
package com.valvirex.android.sign;

import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.utils.LocaleUtil;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rest.model.sign.SignResponse;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.view.QuestionAlertDialog;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;

public class SignPresenter {

    private static final String logTag = "SignPresenter";
    
    /**
     * Supplied by the host and used only to schedule and cancel dismissTask.
     */
    private Handler handler;
    private BaseActivity activity;
    /**
     * Built lazily by showQuestionPage and reused afterwards; null until a questionnaire page is
     * first opened.
     */
    private QuestionAlertDialog questionDialog;
    /**
     * Compared with getVoteType of start and stop responses; other types are ignored.
     */
    public static final int signVoteType=2;
    public static final int answerVoteType=3;
    
    /**
     * Passed as the direction query value: across for pages opened from a vote start, vertical for
     * pages opened from an answer result.
     */
    public static final String directionAcross="across";
    public static final String directionVertical="vertical";
    
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the close that was posted.
     */
    private Runnable dismissTask=new Runnable(){

        @Override
        public void run() {
            DialogUtil.closeDialog();
        }};

    public SignPresenter(BaseActivity activity,Handler handler){
        this.activity=activity;
        this.handler=handler;
    }
    public void onSignResult(Message msg){
        // Closes any open dialog and shows the outcome. SUCCESS uses the fixed result text, each
        // listed failure status maps to its own string, and an unlisted status leaves the message
        // empty. For example, "VOTE_EXPIRED" shows the vote_expired string and closes after 3000
        // ms unless clicked first.
        L.i("SignPresenter", "alertSign time:" + msg);
        SignResponse response = null;
        try {
            // A wrong-typed obj throws ClassCastException here, which is caught, so it is handled
            // like a missing result.
            response = (SignResponse) msg.obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            // A missing result shows the unknown-error dialog but posts no dismissTask, so it
            // stays until clicked.
            DialogUtil.closeDialog();
            DialogUtil.showSignFailureDialog(activity,
                            activity.getString(R.string.unknown_error), new DialogUtil.ClickCallBack() {
                                @Override
                                public void onClickBack(int i) {
                                    if(handler!=null){
                                        handler.removeCallbacks(dismissTask);
                                    }
                                }
                            });
            return;
        }
        String errorMsg = "";
        DialogUtil.closeDialog();
        if ("SUCCESS".equals(response.getStatus())) {
            DialogUtil.showSignSuccessDialog(activity,
                            activity.getString(R.string.sign_result_content),
                            new DialogUtil.ClickCallBack() {

                                @Override
                                public void onClickBack(int i) {
                                    if(handler!=null){
                                        handler.removeCallbacks(dismissTask);
                                    }
                                }
                            });
            // Closes the success dialog after 3000 ms; the click callback above removes this
            // pending close.
            handler.postDelayed(dismissTask, 3000);
            return;
        }

        if ("UNKNOWN_ERROR".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.unknown_error);
        } else if ("INVALID_INPUT".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.invalid_input);
        } else if ("INVALID_USER_ID".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.invalid_user_id);
        } else if ("INVALID_ENTERPRISE_ID".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.invalid_enterprise_id);
        } else if ("INVALID_CONFERENCE_NO".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.invalid_conference_no);
        } else if ("INVALID_MEETING_ID".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.invalid_meeting_id);
        } else if ("SERVER_EXCEPTION".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.server_exception);
        } else if ("VOTE_NOT_FOUND".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.vote_not_found);
        } else if ("VOTE_EXPIRED".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.vote_expired);
        } else if ("VOTE_DELETED".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.vote_deleted);
        } else if ("VOTE_INVALID".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.vote_invalid);
        } else if ("VOTE_REPEAT".equals(response.getStatus())) {
            errorMsg = activity.getString(R.string.vote_repeat);
        }

        DialogUtil.showSignFailureDialog(activity, errorMsg, new DialogUtil.ClickCallBack() {
            @Override
            public void onClickBack(int i) {
                if (handler != null) {
                    handler.removeCallbacks(dismissTask);
                }
            }
        });

        handler.postDelayed(dismissTask, 3000);

    }

    public void onVoteStopped(Message msg){
        // Any open dialog is closed even when the response is null.
        DialogUtil.closeDialog();
        VoteStopResponse voteStopResponse = (VoteStopResponse) msg.obj;
        if (null!=voteStopResponse) {
            if(voteStopResponse.getVoteType()==signVoteType){
                // Sign and answer votes each get a result dialog with the end UTC time; the
                // questionnaire page is dismissed for any non-null response, whatever its type.
                DialogUtil.showResultDialog(activity,
                        activity.getString(R.string.sign_complete),
                        voteStopResponse.getEndUtcTime(),
                        activity.getString(R.string.sign_content2),
                        activity.getString(R.string.sign_result_content));
            }else if(voteStopResponse.getVoteType()==answerVoteType){
                DialogUtil.showResultDialog(activity, activity.getString(R.string.answer_end),
                        voteStopResponse.getEndUtcTime(), activity.getString(R.string.answer_end_time),
                        activity.getString(R.string.sign_result_content));
            }
            if (null!=questionDialog) {
                questionDialog.dismiss();
            }
        }
    }
    public void onVoteStarted(Message msg){
        // Unlike onSignResult, this cast is not wrapped, so a wrong-typed obj throws.
        final VoteStartResponse response = (VoteStartResponse) msg.obj;
        
        if (null!=response) {
            if(response.getVoteType()==signVoteType){
                showSignDialog(response);
            }else if(response.getVoteType()==answerVoteType){
                showAnswerDialog(response);
            }
        }
    }
    
    public void showAnswerDialog(final  VoteStartResponse response){
        // Shows a countdown for the vote's duration; confirming opens the questionnaire page. No
        // dialog is closed beforehand here.
        String title = activity.getString(R.string.answer_name);
        int duration=response.getDuration();
        String action=activity.getString(R.string.tips_to_answer);
        L.i("SignPresenter", "startQuestion time:"+duration);
        DialogUtil.showSignDialog(activity, answerVoteType,title,action, activity.getString(R.string.answer_left_time), duration, R.string.start_to_answer,
                new DialogUtil.DialogCallBack() {

                    @Override
                    public void callBack() {
                        openQuestionPage(response);
                    }
                });
    }
    private void openQuestionPage(VoteStartResponse response){
        // Builds the page address by appending a query to the response's web-view URL:
        // questionnaire id, host, user id, security key, device id, device type, across direction
        // and locale. For example, base B with questionnaire 7 and user 12 gives
        // B?questionnaireId=7&h=…&uid=12&sk=….
        String url=response.getWebViewUrl();
        StringBuffer sb=new StringBuffer();
        sb.append(url);
        sb.append("?");
        sb.append("questionnaireId="+response.getQuestionnaireId());
        sb.append("&h="+NetManager.getHost());
        sb.append("&uid="+getUserId());
        sb.append("&sk="+ApiManager.getSecurityKey());
        sb.append("&deviceId="+getDeviceId());
        sb.append("&deviceType="+DeviceType.SOFT.getValue());
        sb.append("&direction="+directionAcross);
        sb.append("&locale="+LocaleUtil.getLocale());
        // the query carries the security key, so only the base url is logged
      L.i("SignPresenter", "gotoQuestions:url="+url);
        showQuestionPage(sb.toString());
    }
    private int getDeviceId() {
        // Returns -1 when the service, the device or the call fails, since every exception is
        // caught; the long id is cast to int.
        long deviceId = -1;
        try {
            UserDevice userDevice = activity.getAIDLService().getUserDevice();
            deviceId = userDevice.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) deviceId;
    }

    public int getUserId() {
        // Same pattern as getDeviceId: -1 on any failure, and the long id is cast to int.
        long userId = -1;
        try {
            UserProfile user = activity.getAIDLService().getUserProfileCurrent();
            userId = user.getId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (int) userId;
    }

    private void showQuestionPage(String url) {
        // Reuses the one web dialog, closes any DialogUtil dialog, points the close button at
        // dismiss, then loads the URL and shows it.
        if (questionDialog==null) {
            questionDialog=new QuestionAlertDialog(activity)
            .builderWeb();
        }
        DialogUtil.closeDialog();
 
        questionDialog.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionDialog.dismiss();
            }
        }).loadUrl(url).show();
    }

    public void showSignDialog(final VoteStartResponse response) {
        // Closes any open dialog, then shows a countdown for the vote's duration. Confirming
        // builds SignParams from the questionnaire id, the user id as text, the device type and
        // the response URL, and sends them through the service's sign.
        String title = activity.getString(R.string.sign_name);
        int duration=response.getDuration();
        String action=activity.getString(R.string.sign_content1);
        final String url = response.getUrl();
        L.i("SignPresenter", "alertSign time:" + duration);
        DialogUtil.closeDialog();
        DialogUtil.showSignDialog(activity, signVoteType,title,action, activity.getString(R.string.sign_time_left), duration, R.string.action_sign,
                new DialogUtil.DialogCallBack() {
                    @Override
                    public void callBack() {
                        try {
                            UserDevice userDevice = activity.getAIDLService().getUserDevice();
                            UserProfile userProfile = activity.getAIDLService()
                                    .getUserProfileCurrent();
                            // An absent profile sends an empty name instead of failing.
                            String name=userProfile==null?"":String.valueOf(userProfile.getId());
                            SignParams params = new SignParams(response.getQuestionnaireId(),
                                    name, userDevice.getType(), "", 0, "", url);
                            activity.getAIDLService().sign(params);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Empty lifecycle hooks that a subclass may override; the host decides whether to call them.
     */
    protected void onPause() {
        
    }
    public void onAnswerResult(Message msg){
        // The answer object is only read when the button is pressed. The page is built as in
        // openQuestionPage, but uses the answer's own URL and id and the vertical direction.
        final PublicAnswerResponse answer = (PublicAnswerResponse)msg.obj;
    
        DialogUtil.closeDialog();
        DialogUtil.showAnswerResultDialog(activity, new DialogUtil.DialogCallBack() {
            @Override
            public void callBack() {
                String url=answer.getWebViewUrl();
                StringBuffer sb=new StringBuffer();
                sb.append(url);
                sb.append("?");
                sb.append("questionnaireId="+answer.getQuestionnaireId());
                sb.append("&h="+NetManager.getHost());
                sb.append("&uid="+getUserId());
                sb.append("&sk="+ApiManager.getSecurityKey());
                sb.append("&deviceId="+getDeviceId());
                sb.append("&deviceType="+DeviceType.SOFT.getValue());
                sb.append("&direction="+directionVertical);
                sb.append("&locale="+ LocaleUtil.getLocale());
                // the query carries the security key, so only the base url is logged
                L.i("SignPresenter", "startQuestion:url="+url);
                
                showQuestionPage(sb.toString());
            }
        });
    }
    protected void onDestroy() {
        
    }
    protected void onStart() {
        
    }
    protected void onStop() {
        
    }

}
