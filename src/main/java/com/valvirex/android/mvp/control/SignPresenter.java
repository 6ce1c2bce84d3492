/*
 * Turns sign-in and questionnaire events into dialogs for the activity; each event arrives as a
 * Message whose obj holds a response model. handleVoteStart shows a countdown dialog. Its button
 * either sends a sign request through the remote call service or opens the questionnaire page in a
 * web dialog. handleSignResult and handleAnswerResult show the outcome, and handleVoteStop shows
 * the end notice and dismisses any open web dialog. Until setCallService is called, the sign
 * button does nothing and the questionnaire URLs carry -1 as the user and device ids. Result
 * dialogs are closed after three seconds by one shared Runnable posted on the given handler.
 */
package com.valvirex.android.mvp.control;

import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.utils.LocaleUtil;
import android.view.View;

import com.valvirex.android.R;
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
import com.jalrovik.app.base.BaseMvpActivity;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import app.remote.IServiceAIDL;

public class SignPresenter {
    private static final String TAG = "SignPresenter";

    /**
     * Values for the direction query parameter: across is used when the questionnaire opens from a
     * vote start, and vertical when it opens from an answer result.
     */
    public static final String DIRECTION_ACROSS = "across";
    public static final String DIRECTION_VERTICAL = "vertical";

    /**
     * Vote type codes compared with getVoteType() of start and stop responses; any other value
     * shows no dialog in handleVoteStart or handleVoteStop.
     */
    public static final int VOTE_TYPE_SIGN = 2;
    public static final int VOTE_TYPE_ANSWER = 3;
    /**
     * Questionnaire web dialog, built on first use by showWebDialog and reused after that;
     * handleVoteStop dismisses it.
     */
    private QuestionAlertDialog alertDialog;
    /**
     * Remote service used for the user profile, the device and the sign calls; while it is null
     * those calls are skipped.
     */
    private IServiceAIDL callService;
    private BaseMvpActivity activity;
    /**
     * Handler on which dismissDialogTask is posted; the dialog callbacks check it for null before
     * removing the task.
     */
    private Handler handler;

    public SignPresenter(BaseMvpActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void setCallService(IServiceAIDL callService) {
        this.callService = callService;
    }

    /**
     * Message.obj is expected to be a SignResponse. A failed cast is caught and treated like a
     * missing response, which shows the unknown error text with no auto-close.
     */
    public void handleSignResult(Message message) {
        L.i(TAG, "alertSign time:" + message);
        String showMessage = "";
        SignResponse response = null;
        try {
            response = (SignResponse) message.obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            DialogUtil.closeDialog();
            DialogUtil.showSignFailureDialog(activity, activity.getString(R.string.unknown_error), new DialogUtil.ClickCallBack() {

                @Override
                public void onClickBack(int id) {
                    // Tapping the dialog cancels any auto-close post that is still pending.
                    if (handler != null) {
                        handler.removeCallbacks(dismissDialogTask);
                    }
                }
            });
            return;
        }
        // Closes whatever dialog DialogUtil is currently showing before the result dialog appears.
        DialogUtil.closeDialog();
        // Success returns early after scheduling the auto-close, so it never reaches the failure
        // dialog below.
        if ("SUCCESS".equals(response.getStatus())) {
            DialogUtil.showSignSuccessDialog(activity, activity.getString(R.string.sign_result_content), new DialogUtil.ClickCallBack() {

                @Override
                public void onClickBack(int id) {
                    if (handler != null) {
                        handler.removeCallbacks(dismissDialogTask);
                    }
                }
            });
            // 3000 ms: the success dialog closes after three seconds unless the user taps it
            // first.
            handler.postDelayed(dismissDialogTask, 3000);
            return;
        } else if ("UNKNOWN_ERROR".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.unknown_error);
        } else if ("INVALID_INPUT".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.invalid_input);
        } else if ("INVALID_USER_ID".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.invalid_user_id);
        } else if ("INVALID_ENTERPRISE_ID".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.invalid_enterprise_id);
        } else if ("INVALID_CONFERENCE_NO".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.invalid_conference_no);
        } else if ("INVALID_MEETING_ID".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.invalid_meeting_id);
        } else if ("SERVER_EXCEPTION".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.server_exception);
        } else if ("VOTE_NOT_FOUND".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.vote_not_found);
        } else if ("VOTE_EXPIRED".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.vote_expired);
        } else if ("VOTE_DELETED".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.vote_deleted);
        } else if ("VOTE_INVALID".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.vote_invalid);
        } else if ("VOTE_REPEAT".equals(response.getStatus())) {
            showMessage = activity.getString(R.string.vote_repeat);
        }
        DialogUtil.showSignFailureDialog(activity, showMessage, new DialogUtil.ClickCallBack() {

            @Override
            public void onClickBack(int id) {
                if (handler != null) {
                    handler.removeCallbacks(dismissDialogTask);
                }
            }
        });
        // Failure dialogs also close after three seconds unless tapped.
        handler.postDelayed(dismissDialogTask, 3000);
    }

    /**
     * One shared auto-close task, so removeCallbacks in any dialog callback cancels whichever post
     * of it is still pending.
     */
    private Runnable dismissDialogTask = new Runnable() {

        @Override
        public void run() {
            DialogUtil.closeDialog();
        }

    };

    /**
     * Closes the current dialog, then shows an end notice with the response's end time for sign or
     * answer votes. The web dialog is dismissed for any non-null response, whatever its vote type.
     */
    public void handleVoteStop(Message message) {
        DialogUtil.closeDialog();
        VoteStopResponse response = (VoteStopResponse) message.obj;
        if (response != null) {
            if (response.getVoteType() == VOTE_TYPE_SIGN) {
                DialogUtil.showResultDialog(activity, activity.getString(R.string.sign_complete),
                        response.getEndUtcTime(), activity.getString(R.string.sign_content2),
                        activity.getString(R.string.sign_result_content));
            } else if (response.getVoteType() == VOTE_TYPE_ANSWER) {
                DialogUtil.showResultDialog(activity, activity.getString(R.string.answer_end), response.getEndUtcTime(),
                        activity.getString(R.string.answer_end_time), activity.getString(R.string.sign_result_content));
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Routes to the sign or the answer countdown dialog by vote type; a null obj or another type
     * shows nothing.
     */
    public void handleVoteStart(Message message) {
        VoteStartResponse response = (VoteStartResponse) message.obj;
        if (response != null) {
            if (response.getVoteType() == VOTE_TYPE_SIGN) {
                showSignDialog(response);
            } else if (response.getVoteType() == VOTE_TYPE_ANSWER) {
                showAnswerDialog(response);
            }
        }
    }

    /**
     * Shows a countdown of getDuration() with the answer_left_time label; the start button builds
     * the questionnaire URL and opens it. Unlike showSignDialog, it does not call
     * DialogUtil.closeDialog first.
     */
    public void showAnswerDialog(final VoteStartResponse response) {
        String title = activity.getString(R.string.answer_name);
        int time = response.getDuration();
        String content = activity.getString(R.string.tips_to_answer);
        L.i(TAG, "startQuestion time:" + time);
        DialogUtil.showSignDialog(activity, VOTE_TYPE_ANSWER, title, content,
                activity.getString(R.string.answer_left_time), time, R.string.start_to_answer,
                new DialogUtil.DialogCallBack() {

                    @Override
                    public void callBack() {
                        openQuestionnaire(response);
                    }
                });
    }

    /**
     * Appends the query parameters to the response's web view URL. For example, questionnaireId 12
     * with no service set gives
     * ...?questionnaireId=12&h=<host>&uid=-1&sk=<key>&deviceId=-1&deviceType=<soft>&direction=across&locale=<locale>.
     * The log prints only the base URL.
     */
    private void openQuestionnaire(VoteStartResponse response) {
        String url = response.getWebViewUrl();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(url);
        stringBuffer.append("?");
        stringBuffer.append("questionnaireId=" + response.getQuestionnaireId());
        stringBuffer.append("&h=" + NetManager.getHost());
        stringBuffer.append("&uid=" + getUserId());
        stringBuffer.append("&sk=" + ApiManager.getSecurityKey());
        stringBuffer.append("&deviceId=" + getDeviceId());
        stringBuffer.append("&deviceType=" + DeviceType.SOFT.getValue());
        stringBuffer.append("&direction=" + DIRECTION_ACROSS);
        stringBuffer.append("&locale=" + LocaleUtil.getLocale());
        L.i(TAG, "gotoQuestions:url=" + url);
        showWebDialog(stringBuffer.toString());
    }

    /**
     * Returns -1 when the service is missing or any exception occurs, including a null device; the
     * long id is cast to int.
     */
    private int getDeviceId() {
        long deviceId = -1;
        if (callService != null) {
            try {
                deviceId = callService.getUserDevice().getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (int) deviceId;
    }

    /**
     * Same as getDeviceId but for the current user profile's id; it supplies the uid parameter.
     */
    public int getUserId() {
        long userId = -1;
        if (callService != null) {
            try {
                userId = callService.getUserProfileCurrent().getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (int) userId;
    }

    /**
     * Reuses the single web dialog and closes any DialogUtil dialog first. It then sets a close
     * button that dismisses the web dialog, loads the URL and shows it.
     */
    private void showWebDialog(String url) {
        if (alertDialog == null) {
            alertDialog = new QuestionAlertDialog(activity).builderWeb();
        }
        DialogUtil.closeDialog();
        alertDialog.setCloseButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        }).loadUrl(url).show();
    }

    /**
     * Closes the current dialog, then shows a sign countdown. The sign button builds SignParams
     * from the questionnaire id, the current user id (left empty when there is no profile), the
     * device type and the response's url, and sends them with callService.sign.
     */
    public void showSignDialog(final VoteStartResponse response) {
        String title = activity.getString(R.string.sign_name);
        int time = response.getDuration();
        String content = activity.getString(R.string.sign_content1);
        final String url = response.getUrl();
        L.i(TAG, "alertSign time:" + time);
        DialogUtil.closeDialog();
        DialogUtil.showSignDialog(activity, VOTE_TYPE_SIGN, title, content, activity.getString(R.string.sign_time_left),
                time, R.string.action_sign, new DialogUtil.DialogCallBack() {

                    @Override
                    public void callBack() {
                        String userId = "";
                        if (callService != null) {
                            try {
                                UserDevice device = callService.getUserDevice();
                                UserProfile profile = callService.getUserProfileCurrent();
                                if (profile != null) {
                                    userId = String.valueOf(profile.getId());
                                }
                                // The remaining SignParams fields are passed as empty strings and
                                // 0.
                                SignParams params = new SignParams(response.getQuestionnaireId(), userId, device.getType(),
                                        "", 0, "", url);
                                callService.sign(params);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the same URL as openQuestionnaire when the dialog button is pressed. The base URL and
     * questionnaire id come from the PublicAnswerResponse, and direction is vertical.
     */
    public void handleAnswerResult(Message message) {
        final PublicAnswerResponse answerResponse = (PublicAnswerResponse) message.obj;
        DialogUtil.closeDialog();
        DialogUtil.showAnswerResultDialog(activity, new DialogUtil.DialogCallBack() {

            @Override
            public void callBack() {
                String url = answerResponse.getWebViewUrl();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(url);
                stringBuffer.append("?");
                stringBuffer.append("questionnaireId=" + answerResponse.getQuestionnaireId());
                stringBuffer.append("&h=" + NetManager.getHost());
                stringBuffer.append("&uid=" + getUserId());
                stringBuffer.append("&sk=" + ApiManager.getSecurityKey());
                stringBuffer.append("&deviceId=" + getDeviceId());
                stringBuffer.append("&deviceType=" + DeviceType.SOFT.getValue());
                stringBuffer.append("&direction=" + DIRECTION_VERTICAL);
                stringBuffer.append("&locale=" + LocaleUtil.getLocale());
                L.i(TAG, "startQuestion:url=" + url);
                showWebDialog(stringBuffer.toString());
            }
        });

    }

    /**
     * Lifecycle hooks with no behaviour here.
     */
    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }
}
