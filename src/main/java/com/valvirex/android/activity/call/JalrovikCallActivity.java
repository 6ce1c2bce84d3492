/*
 * onCreate builds CallPresenter and the helper presenters around one Handler, wires every button,
 * and marks the view ready. onServiceConnected then hands the service to each helper and last to
 * the presenter. Engine messages arrive in onMessage and are dispatched by kind. The presenter
 * calls back through CallView and LayoutView, which update the name, the state and the buttons and
 * keep localLayoutInfo and layoutInfos; showVideoCells redraws every cell from these. galleryMode
 * decides which presenter gets the roster, and incomingBundle and incoming decide what accept and
 * hang-up do.
 */
package com.valvirex.android.activity.call;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.content.ContentRxProcessor;
import com.valvirex.android.activity.call.view.content.ContentTxProcessor;
import com.valvirex.android.activity.call.widget.DirectionPadController;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.call.presenter.CallPresenter;
import com.valvirex.android.call.presenter.CallView;
import com.valvirex.android.call.presenter.ConferenceListener;
import com.valvirex.android.call.presenter.LayoutView;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.mvp.control.WhiteboardControl;
import com.valvirex.android.mvp.presenter.GalleryVideoPresenter;
import com.valvirex.android.mvp.presenter.SpeakerVideoPresenter;
import com.valvirex.android.mvp.view.GalleryView;
import com.valvirex.android.mvp.view.SpeakerView;
import com.valvirex.android.presenter.callback.CallViewCallback;
import com.valvirex.android.remote.RemoteSignPresenter;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.sign.SignPresenter;
import com.valvirex.android.view.StatisticsRender;
import com.valvirex.shared.Msg;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallConst;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.RosterInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import vulture.module.call.camera.CameraHelper;

/**
 * The call screen: it dials or rings as its intent says (IntentActions.Call.OUTGOING or INCOMING,
 * with CallIntent's extras), shows one cell per video of the call, and ends the call with its
 * hang-up button. In the call its tools add participants from the recent calls and contacts, page
 * the gallery, capture the videos, share the whiteboard and send DTMF digits; tapping the state
 * shows the statistics. CallPresenter runs the call through the app service; the engine's messages
 * come back here and go on to it, to the speaker or gallery layout (with the meeting's chairman)
 * and to the sign-in and vote dialogs.
 */
public class JalrovikCallActivity extends CallActivity implements CallView, LayoutView, ConferenceListener,
        CallViewCallback, CallStateListener, SpeakerView, GalleryView {

    private static final String TAG = "JalrovikCallActivity";

    /**
     * Created with the activity on the main thread, so posts through it run there; the same
     * Handler goes to CallPresenter and SignPresenter.
     */
    private Handler handler = new Handler();

    private CallPresenter presenter;

    private SpeakerVideoPresenter speakerPresenter;

    private GalleryVideoPresenter galleryPresenter;

    private SignPresenter signPresenter;

    private RemoteSignPresenter remoteSignPresenter;

    private WhiteboardControl whiteboardControl;

    private CameraHelper cameraHelper;

    private TextView remoteNameView;

    private TextView stateView;

    private LinearLayout videoCells;

    private StatisticsRender statisticsRender;

    private View directionPad;

    private Button acceptButton;

    private Button layoutModeButton;

    private Button hangUpButton;

    private View toolsView;

    private Button pageButton;

    private Button whiteboardButton;

    /**
     * The own preview's layout, drawn as the first cell; while it is null there is no own cell.
     */
    private SDKLayoutInfo localLayoutInfo;

    /**
     * The participants' cells, in the order the presenter gives them. setLayoutInfos replaces it
     * with a copy, and pickParticipants uses it to leave out who is already in the call.
     */
    private ArrayList<SDKLayoutInfo> layoutInfos = new ArrayList<>();

    /**
     * The last roster from the engine. It stays null until the first roster change, and both
     * sendLayout and galleryPageCount allow for that.
     */
    private RosterInfo rosterInfo;

    /**
     * False for the speaker layout and true for the gallery; it starts false.
     */
    private boolean galleryMode;

    /**
     * The gallery page shown, counted from 1. It is 0 until the layout button is first pressed,
     * and the page button's formula turns 0 into 1.
     */
    private int galleryPage;

    /**
     * Follows the engine's whiteboard message, not the button, so the button's next action always
     * matches the last reported state.
     */
    private boolean whiteboardShared;

    /**
     * The participant the speaker or gallery presenter reports as locked; 0 means none.
     */
    private int lockedPid;

    /**
     * True while the first call rings; hang-up then rejects instead of cancelling.
     */
    private boolean incoming;

    /**
     * The call that rings while this one runs (handleIncomingCall's bundle), until it is answered
     * or refused as busy.
     */
    private Bundle incomingBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalrovik_call);
        remoteNameView = findViewById(R.id.call_remote_name);
        stateView = findViewById(R.id.call_state);
        videoCells = findViewById(R.id.call_video_cells);
        statisticsRender = findViewById(R.id.call_statistics);
        directionPad = findViewById(R.id.call_direction_pad);
        acceptButton = findViewById(R.id.call_accept);
        layoutModeButton = findViewById(R.id.call_layout_mode);
        hangUpButton = findViewById(R.id.call_hang_up);
        toolsView = findViewById(R.id.call_tools);
        pageButton = findViewById(R.id.call_page);
        whiteboardButton = findViewById(R.id.call_whiteboard);

        // Opened without an action (the start screen does so while a call runs), the screen
        // takes up the running call as an outgoing one does.
        if (getIntent().getAction() == null) {
            // With this action set, the INCOMING check below fails, and the intent carries the
            // same action as a dialled call.
            getIntent().setAction(IntentActions.Call.OUTGOING);
        }
        cameraHelper = new CameraHelper(this, null);
        presenter = new CallPresenter(this, handler, this, new ContentRxProcessor(), new ContentTxProcessor());
        // All views, the statistics render and the camera helper are attached here, before the
        // view is marked ready at the end of onCreate.
        presenter.setCallView(this);
        presenter.setLayoutView(this);
        presenter.setCallListener(this);
        presenter.setStatisticsRender(statisticsRender);
        presenter.setCameraHelper(cameraHelper);
        if (IntentActions.Call.INCOMING.equals(getIntent().getAction())) {
            // Only an incoming call passes the caller's URI in, read from CallIntent's extras.
            presenter.setRemoteUriString(CallIntent.getRemoteUriString(getIntent()));
        }
        speakerPresenter = new SpeakerVideoPresenter(this);
        speakerPresenter.bindView(this);
        galleryPresenter = new GalleryVideoPresenter(this);
        galleryPresenter.bindView(this);
        signPresenter = new SignPresenter(this, handler);
        remoteSignPresenter = new RemoteSignPresenter();
        whiteboardControl = new WhiteboardControl(this);
        whiteboardControl.setPresenter(presenter);
        // The pad's controller gets this activity as its CallStateListener, so its mode codes
        // reach onModeChanged. The pad view must be a RelativeLayout for the cast to succeed.
        new DirectionPadController((RelativeLayout) directionPad, this);

        acceptButton.setOnClickListener(v -> {
            // A bundle means a second call rang during this one. Accepting it goes through
            // handleCallFromBundle with the peer type and mode saved in that bundle, and clearing
            // the bundle returns both buttons to their normal meaning.
            if (incomingBundle != null) {
                presenter.handleCallFromBundle(incomingBundle, (PeerType) incomingBundle.getParcelable("key_peer_type"),
                        (CallMode) incomingBundle.getParcelable("key_callmode"));
                incomingBundle = null;
                showInCallView();
                return;
            }
            // Otherwise the first call is ringing: the accept goes to the engine first, then
            // onUserAccept runs.
            presenter.sendAcceptIncomingCall();
            presenter.onUserAccept();
        });
        hangUpButton.setOnClickListener(v -> {
            // There are three cases. A waiting second call is refused as busy while this call goes
            // on; a ringing first call is rejected; anything else, dialling or in a call, goes to
            // onUserCancel.
            if (incomingBundle != null) {
                presenter.rejectCallWithBusy(incomingBundle);
                incomingBundle = null;
                showInCallView();
            } else if (incoming) {
                presenter.onUserReject();
            } else {
                presenter.onUserCancel();
            }
        });
        layoutModeButton.setOnClickListener(v -> {
            // The button's text names the mode a press switches to, and the page button shows only
            // in the gallery. Paging starts again at page 1, which also resends the layout for the
            // new mode.
            galleryMode = !galleryMode;
            layoutModeButton.setText(galleryMode ? R.string.jalrovik_call_speaker : R.string.jalrovik_call_gallery);
            pageButton.setVisibility(galleryMode ? View.VISIBLE : View.GONE);
            showGalleryPage(1);
        });
        // Cycles through the pages: with 3 pages, 1 goes to 2, 2 to 3 and 3 to 1; from 0 the first
        // press gives 1.
        pageButton.setOnClickListener(v -> showGalleryPage(galleryPage % galleryPageCount() + 1));
        findViewById(R.id.call_add).setOnClickListener(v -> pickParticipants());
        // The cells' view is drawn into a PNG and handed to the presenter to save.
        findViewById(R.id.call_capture).setOnClickListener(v -> presenter.saveCapturedImage(capture(videoCells)));
        whiteboardButton.setOnClickListener(v -> {
            // A press only sends the request; whiteboardShared and the button's text change when
            // the engine's state message arrives.
            if (whiteboardShared) {
                whiteboardControl.releaseWhiteboard(presenter.getCallIndex());
            } else {
                whiteboardControl.shareWhiteboard(presenter.getCallIndex());
            }
        });
        ((EditText) findViewById(R.id.call_dtmf)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Only growth is sent, and only the characters beyond those replaced. Typing 5
                // after "12" gives start 2, before 0 and count 1, so "5" is sent; deletions send
                // nothing.
                if (count > before) {
                    presenter.sendDtmf(text.subSequence(start + before, start + count).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        stateView.setOnClickListener(v -> {
            // A visible panel has its refresh stopped and is hidden. Otherwise the presenter is
            // only asked to refresh, and this branch sets no visibility itself.
            if (statisticsRender.getVisibility() == View.VISIBLE) {
                presenter.stopStatisticsRefresh();
                statisticsRender.setVisibility(View.GONE);
            } else {
                presenter.refreshStatistics();
            }
        });
        // Called last, once every listener and helper above is in place.
        presenter.setViewReady(true);
    }

    @Override
    protected void onServiceConnected(IServiceAIDL service) {
        super.onServiceConnected(service);
        speakerPresenter.setService(service);
        galleryPresenter.setService(service);
        remoteSignPresenter.onServiceConnected(service);
        whiteboardControl.setCallService(service);
        // The presenter receives the service only after the speaker, gallery, sign and whiteboard
        // helpers have it.
        presenter.onServiceConnected(service);
    }

    @Override
    protected void onMessage(Message msg) {
        Bundle data = msg.getData();
        // Read for every message; Bundle.getInt gives 0 when a message carries no index.
        int callIndex = data.getInt(CallConst.KEY_CALL_INDEX);
        switch (msg.what) {
            case Msg.Call.CA_CALL_PREPARE_RESULT:
                // The result of a dial arrives as the message's object, not in its bundle.
                presenter.handleMakeCallResult((MakeCallResult) msg.obj);
                break;
            case Msg.Call.CA_CALL_STATE_CHANGED:
                // Engine state messages carry no name or picture, so those arguments are null and
                // the shown name stays as it was.
                onCallStateChanged(callIndex, (CallState) data.getSerializable(CallConst.KEY_STATE),
                        data.getString(CallConst.KEY_REASON), data.getString(CallConst.KEY_REMOTE_URI), null, null);
                break;
            case Msg.Call.CA_INCOMMING_CALL:
            case Msg.Call.CA_INCOMINGCALL_INCALL:
                // The same handler takes a first incoming call and a call that arrives during this
                // one.
                presenter.handleIncomingCall(callIndex, (CallInfo) data.getSerializable(CallConst.KEY_CALL_INFO));
                break;
            case Msg.Call.CA_ADDING_CALL:
                presenter.handleAddingCall(callIndex, (CallInfo) data.getSerializable(CallConst.KEY_CALL_INFO));
                break;
            case Msg.Call.CA_LAYOUT_CHANGED:
                // Passed on with contentOnly and forceUpdate both false.
                updateLayout(false, false, data.<SDKLayoutInfo>getParcelableArrayList(CallConst.KEY_LAYOUTINFOS));
                break;
            case Msg.Call.CA_ONROSTER_CHANGE:
                rosterInfo = (RosterInfo) data.getSerializable(CallConst.KEY_CALL_ONROSTER);
                // Each new roster is sent straight back as the layout for the current mode.
                sendLayout();
                break;
            case Msg.Call.CA_CONF_MGMT:
                // When chairman mode is off, the chairman is cleared with null.
                speakerPresenter.setChairmanUri(data.getBoolean(CallConst.KEY_CHAIRMANMODE)
                        ? data.getString(CallConst.KEY_CHAIRMANURI) : null);
                break;
            case Msg.Call.CA_WHITE_BOARD_STATE_CHANGED:
                whiteboardShared = data.getBoolean(CallConst.KEY_ENABLED);
                whiteboardButton.setText(whiteboardShared ? R.string.jalrovik_call_whiteboard_release
                        : R.string.jalrovik_call_whiteboard);
                break;
            // Vote, signature and answer messages go to signPresenter whole.
            case Msg.Business.BS_VOTE_START:
                signPresenter.onVoteStarted(msg);
                break;
            case Msg.Business.BS_VOTE_STOP:
                signPresenter.onVoteStopped(msg);
                break;
            case Msg.Business.BS_POST_SIGNATURE_RESPONSE:
                signPresenter.onSignResult(msg);
                break;
            case Msg.Business.BS_PUBLIC_ANSWER:
                signPresenter.onAnswerResult(msg);
                break;
            // Any other message is ignored here.
            default:
                break;
        }
    }

    /**
     * The roster goes to the engine as the speaker layout (1+N) or the gallery (NxM).
     */
    private void sendLayout() {
        // Before the first roster, a page or mode change sends nothing; the next roster message
        // sends the layout.
        if (rosterInfo == null) {
            return;
        }
        if (galleryMode) {
            galleryPresenter.updateLayout(rosterInfo);
        } else {
            speakerPresenter.updateLayout(rosterInfo);
        }
    }

    /**
     * The gallery shows its page (1 to 4: five participants on the first, six on each other).
     */
    private void showGalleryPage(int page) {
        galleryPage = page;
        // The page goes to the gallery presenter even in speaker mode, so it is already set when
        // the gallery opens.
        galleryPresenter.setCurrentPage(page);
        pageButton.setText(getString(R.string.jalrovik_call_page, page));
        sendLayout();
    }

    private int galleryPageCount() {
        int participants = rosterInfo == null || rosterInfo.getRosterElements() == null ? 0
                : rosterInfo.getRosterElements().size();
        // Counts from the roster size: 0 gives 1 page, 5 gives 1, 6 gives 2, 12 gives 3, and 30
        // gives 4, the cap.
        return Math.min(4, 1 + participants / 6);
    }

    /**
     * Offers the recent calls and the enterprise's contacts; those picked are added to the call.
     */
    private void pickParticipants() {
        int ownId = presenter.getOwnUserId();
        // Keyed by remote URL, so a contact with the same URL as a recent call replaces that
        // call's entry but keeps its place; records come first.
        final Map<String, AddMoreDataModel> candidates = new LinkedHashMap<>();
        for (CallRecord record : presenter.getCallRecords(ownId)) {
            AddMoreDataModel model = new AddMoreDataModel();
            model.setDeviceType(RemoteUri.getRemoteTypeByUri(record.getRemoteUrl()).getValue());
            model.setDialNumber(RemoteUri.getUriValue(record.getRemoteUrl()));
            model.setDisplayName(record.getDisplayName());
            candidates.put(model.getRemoteUrl(), model);
        }
        for (EnterpriseContact contact : presenter.getEnterpriseContacts(ownId)) {
            DepartmentsMumber member = contact.getUser();
            AddMoreDataModel model = new AddMoreDataModel();
            model.setDeviceType(member.getClientType());
            model.setDeviceId(member.getuId());
            model.setDialNumber(member.getNumber());
            model.setDisplayName(member.getName());
            candidates.put(model.getRemoteUrl(), model);
        }
        // Drops every candidate whose key equals a cell's remote ID.
        for (SDKLayoutInfo info : layoutInfos) {
            candidates.remove(info.getRemoteID());
        }
        final ArrayList<AddMoreDataModel> models = new ArrayList<>(candidates.values());
        String[] names = new String[models.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = models.get(i).getDisplayName();
        }
        // The ticks are kept in this array by index, the same index as in names and models, and
        // are read when OK is pressed.
        final boolean[] picked = new boolean[names.length];
        new AlertDialog.Builder(this).setTitle(R.string.jalrovik_call_add)
                .setMultiChoiceItems(names, picked, (dialog, which, checked) -> picked[which] = checked)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    ArrayList<AddMoreDataModel> added = new ArrayList<>();
                    for (int i = 0; i < picked.length; i++) {
                        if (picked[i]) {
                            added.add(models.get(i));
                        }
                    }
                    // The picks go to the presenter's current call, even when none is ticked.
                    presenter.addMoreParticipants(presenter.getCallIndex(), added);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The picture of the video cells, as PNG.
     */
    private static byte[] capture(View view) {
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero size such as a
        // view has before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Override
    public void onCallStateChanged(int callIndex, CallState state, String reason, String remoteUri,
                                   String remoteName, String remotePicture) {
        L.i(TAG, "onCallStateChanged: " + callIndex + " " + state + " " + reason);
        // An empty or null name leaves the shown name unchanged.
        if (!TextUtils.isEmpty(remoteName)) {
            remoteNameView.setText(remoteName);
        }
        if (state == CallState.CALL_STATE_CONNECTED) {
            // A connected call switches the view only when it is the presenter's current call. A
            // disconnect of any call goes to the presenter, and other states are only logged.
            if (callIndex == presenter.getCallIndex()) {
                showInCallView();
            }
        } else if (state == CallState.CALL_STATE_DISCONNECTED) {
            presenter.onCallDisconnected(callIndex, reason, remoteUri);
        }
    }

    @Override
    public void setLayoutStatus(LayoutStatus layoutStatus) {
        // Every status other than OBSERVER shows as in call.
        stateView.setText(layoutStatus == LayoutStatus.OBSERVER ? R.string.jalrovik_call_observing
                : R.string.jalrovik_call_in_call);
    }

    @Override
    public void updateLayout(boolean contentOnly, boolean forceUpdate, ArrayList<SDKLayoutInfo> layoutInfos) {
        // A missing list is ignored. Avatars and pictures are filled into the list before the
        // presenter takes it, and landscape is passed as beam width.
        if (layoutInfos == null) {
            return;
        }
        presenter.fillAvatars(layoutInfos);
        presenter.fillProfilePictures(layoutInfos);
        presenter.updateLayoutInfos(layoutInfos, isBeamWidth());
    }

    @Override
    public void showCallStatistics(Map<String, String> statistics) {
        // Only logged here.
        L.i(TAG, "statistics: " + statistics);
    }

    // CallView

    @Override
    public void showOngoingCall() {
        showInCallView();
    }

    @Override
    public void showOutgoingCall(Bundle extras) {
        // The start screen's intent for a running call names no callee.
        if (extras != null) {
            UserProfile profile = extras.getParcelable(CallIntent.EXTRA_USER_PROFILE);
            UserDevice device = extras.getParcelable(CallIntent.EXTRA_DEVICE);
            String remoteUri = extras.getString(CallIntent.EXTRA_REMOTE_URI);
            // The name falls back from the profile to the device to the bare URI.
            remoteNameView.setText(profile != null ? profile.getDisplayName()
                    : device != null ? device.getDisplayName() : remoteUri);
        }
        stateView.setText(R.string.jalrovik_call_calling);
    }

    @Override
    public void showIncomingCall(Bundle bundle) {
        // A group name wins; without one, the device's name is used, then the bundle's
        // "remoteName".
        UserDevice device = bundle.getParcelable("key_device");
        String name = bundle.getString("key_group_name");
        if (TextUtils.isEmpty(name)) {
            name = device != null ? device.getDisplayName() : bundle.getString("remoteName");
        }
        remoteNameView.setText(name);
        stateView.setText(R.string.title_new_call);
        setIncomingCallVisible(true);
    }

    @Override
    public void updateIncomingBundle(Bundle bundle) {
        // While a bundle is set, accept takes the second call and hang-up refuses it as busy.
        incomingBundle = bundle;
    }

    @Override
    public void showIncomingCallPrompt(Bundle bundle) {
        // Changes only the name and the state text; the buttons stay as they are.
        remoteNameView.setText(bundle.getString("key_caller_name"));
        stateView.setText(R.string.title_new_call);
    }

    @Override
    public void setIncomingCallVisible(boolean visible) {
        // incoming follows the accept button, so hang-up rejects exactly while accept is shown.
        incoming = visible;
        acceptButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        hangUpButton.setText(visible ? R.string.button_text_reject : R.string.jalrovik_call_hang_up);
    }

    @Override
    public void showInCallView() {
        setIncomingCallVisible(false);
        stateView.setText(R.string.jalrovik_call_in_call);
        layoutModeButton.setVisibility(View.VISIBLE);
        toolsView.setVisibility(View.VISIBLE);
        // The direction pad appears only when the intent asked for camera control, and nothing
        // here hides it again.
        if (getIntent().getBooleanExtra("key_control_camera", false)) {
            directionPad.setVisibility(View.VISIBLE);
        }
    }

    // LayoutView

    @Override
    public void setLocalLayoutInfo(SDKLayoutInfo localInfo) {
        localLayoutInfo = localInfo;
        // Each of these setters redraws every cell.
        showVideoCells();
    }

    @Override
    public void setLocalUri(String localUri) {
        L.i(TAG, "local uri: " + localUri);
    }

    @Override
    public void removeLayoutInfo(SDKLayoutInfo info) {
        // Removes the first element equal to info, by SDKLayoutInfo's equals.
        layoutInfos.remove(info);
        showVideoCells();
    }

    @Override
    public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
        // A copy, so later changes to the caller's list do not change the cells.
        this.layoutInfos = new ArrayList<>(layoutInfos);
        showVideoCells();
    }

    /**
     * One cell per video: the own preview first, then each participant; tapping a participant
     * locks its video in the layout, tapping it again frees it.
     */
    private void showVideoCells() {
        // Every redraw starts from no cells, so the order and labels always match the current
        // state.
        videoCells.removeAllViews();
        if (localLayoutInfo != null) {
            addVideoCell(getString(R.string.jalrovik_call_you, localLayoutInfo.getRemoteName()), null);
        }
        for (final SDKLayoutInfo info : layoutInfos) {
            // Participant id 0 is never marked, so while nothing is locked (lockedPid 0) a cell
            // without an id shows no lock.
            String name = info.getParticipantId() != 0 && info.getParticipantId() == lockedPid
                    ? getString(R.string.jalrovik_call_locked, info.getRemoteName()) : info.getRemoteName();
            // Each listener captures its own info, so a tap locks the participant of that cell.
            addVideoCell(name, v -> lockVideo(info.getParticipantId()));
        }
    }

    private void addVideoCell(String name, View.OnClickListener listener) {
        TextView cell = new TextView(this);
        cell.setText(name);
        cell.setTextColor(getResources().getColor(R.color.valvirex_white));
        cell.setBackgroundColor(getResources().getColor(R.color.jalrovik_main_blue_dark));
        // Converts 12 dp to pixels: at density 2.0 the padding is 24 px and the margin below each
        // cell is 12 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = padding / 2;
        // The own cell passes null, so a tap on it runs nothing.
        cell.setOnClickListener(listener);
        videoCells.addView(cell, params);
    }

    private void lockVideo(int participantId) {
        // In the presenter of the current mode, a tap on the locked participant frees it and any
        // other tap locks that one. The labels change only when that presenter reports back
        // through setSpeakerPage or setGalleryPage.
        if (galleryMode) {
            if (galleryPresenter.getLockedPid() == participantId) {
                galleryPresenter.unlockSpeaker();
            } else {
                galleryPresenter.lockSpeaker(participantId);
            }
        } else if (speakerPresenter.getLockedPid() == participantId) {
            speakerPresenter.clearLockedPid();
        } else {
            speakerPresenter.setLockedPid(participantId);
        }
    }

    // SpeakerView and GalleryView: the locked participant, 0 for none

    @Override
    public void setSpeakerPage(int lockedPid) {
        // Both presenters write this same field, so the lock label follows whichever reported
        // last.
        this.lockedPid = lockedPid;
        showVideoCells();
    }

    @Override
    public void setGalleryPage(int lockedPid) {
        this.lockedPid = lockedPid;
        showVideoCells();
    }

    // ConferenceListener

    @Override
    public void onConferenceNo(String conferenceNo) {
        // The conference number replaces whatever state text was shown.
        stateView.setText(conferenceNo);
    }

    // CallViewCallback

    @Override
    public void onIncomingCall() {
        setIncomingCallVisible(true);
    }

    @Override
    public void setCallIndex(int callIndex) {
        // Only logged; this screen reads presenter.getCallIndex() wherever it needs the index.
        L.i(TAG, "call index: " + callIndex);
    }

    @Override
    public boolean isBeamWidth() {
        // Landscape counts as beam width; portrait or an undefined orientation does not.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // CallStateListener: the far-end camera pad

    @Override
    public void onModeChanged(int mode, Object data) {
        FECCCommand command = FECCCommand.valueOf(mode);
        // A code with no FECCCommand gives null and is dropped; the data argument is not used.
        if (command != null) {
            presenter.sendFeccCommand(presenter.getCallIndex(), command);
        }
    }

    @Override
    protected void onDestroy() {
        // Both refreshes are stopped and the camera helper is released before super.onDestroy.
        presenter.stopMapRefresh();
        presenter.stopStatisticsRefresh();
        cameraHelper.destroy();
        super.onDestroy();
    }
}
