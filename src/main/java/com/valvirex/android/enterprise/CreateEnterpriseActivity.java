/*
 * Drives one screen where a signed-in user names and creates an enterprise, with live suggestions
 * of existing company names, then moves on according to where the screen was opened from. Typing
 * two or more characters schedules a debounced fuzzy-match request, and the results fill a
 * dropdown popup. The create button packs the typed name and the profile fields loaded in
 * onViewAndServiceReady into EnterpriseParams and sends them through the remote service. Replies
 * arrive as Messages through getMessenger's MessageHandler, which dispatches them to the success
 * and failure handlers. After a successful create, the launch source picks the next step: a
 * voucher web page, an NC20 device bind, or a share panel.
 */
package com.valvirex.android.enterprise;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.utils.SafeHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.login.InviteMsgActivity;
import com.valvirex.android.enterprise2.EnterpriseManager;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppPreferences2;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.contact.CompanyResponse;
import com.valvirex.android.rest.model.contact.EnterpriseError;
import com.valvirex.android.thirdparty.ShareUtils;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.DisplayUtil;
import com.valvirex.android.utils.FilterEmojiTextWatcher;
import com.valvirex.shared.Msg;
import com.google.gson.Gson;
import com.jalrovik.analytics.AnalyticsTracker;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.button.BlueButton;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.manager.NetManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A single OnClickListener serves every clickable view; onClick tells them apart by view id, so a
 * new clickable view needs both a setOnClickListener call in initView and a case there.
 */
public class CreateEnterpriseActivity extends BaseMobileActivity implements View.OnClickListener {

    private static final String TAG = "createEnterprise";
    public static final String EXTRA_FROM = "flag_intent_from";
    /**
     * EXTRA_TICKETS and EXTRA_NC20 are used as values of the EXTRA_FROM extra, not as keys;
     * initView, createEnterprise and showCreateSuccess compare fromSource against them.
     */
    public static final String EXTRA_TICKETS = "flag_intent_tickets";
    public static final String EXTRA_NC20 = "flag_intent_nc20";
    public static final String EXTRA_NC20_DEVICE_ID = "flag_intent_NC20DevieId";
    public static final String EXTRA_NC20_DISPLAY_NAME = "flag_intent_NC20DisplayName";
    public static final String EXTRA_NC20_DEVICE_TYPE = "flag_intent_NC20DeviceType";
    /**
     * Starts empty and is replaced whole by the list carried in a BS_SYNC_INVITE_FREND_RESPONSE
     * message; goNextPage branches on its size, so before that message arrives navigation goes to
     * the main page.
     */
    private List<FriendReqData> friendReqList = new ArrayList<>();
    private RecyclerView enterpriseList;
    private LinearLayout enterpriseSuccessLayout;
    private LinearLayout createEnterpriseLayout;
    private TextView joinEnterpriseNameText;
    private BlueButton shareJoinButton;
    private BlueButton inviteMeetingButton;
    private BlueButton createEnterpriseButton;
    private TextView nc20TipText;
    private EditText enterpriseNameInput;
    private ImageView clearButton;
    private TextView skipText;
    private LoginResponse loginResponse;
    private EnterpriseAdapter enterpriseAdapter;
    private RelativeLayout industryLayout;
    private RelativeLayout regionLayout;
    private PopupWindow searchPopup;
    private String pageSource;
    private String guideFrom;
    private String displayName;
    private String fromSource;
    /**
     * Set only when a dropdown item is picked; onTextChanged compares the current text with it to
     * decide whether nameFromSearch stays true.
     */
    private String selectedName;
    private Context context;
    private String cloudNumber;
    private String deviceCount;
    private String limitTime;
    private ProgressDialog waitDialog;
    /**
     * Set in onViewAndServiceReady; the create button does nothing until then, because
     * createEnterprise needs userId, userName and cellPhone, which are filled there.
     */
    private boolean serviceReady;
    /**
     * True while the input holds exactly the name picked from the dropdown. While true, new
     * searches are suppressed and the create request marks the name as registered.
     */
    private boolean nameFromSearch;
    /**
     * Holds the latest input text. searchRunnable reads it when it fires, not when it is posted,
     * so a debounced search always uses the newest text.
     */
    private String searchKeyword;
    /**
     * Used only to debounce searches. Each qualifying keystroke removes the pending searchRunnable
     * and posts it again.
     */
    private Handler searchHandler = new Handler();
    private long lastInputTime;

    private DisplayMetrics displayMetrics;
    /**
     * Raw pixel sizes of the default display. initSearchPopup and onMatchEnterpriseResult compare
     * them with exact ScreenDimens pairs to choose the popup's width and height.
     */
    private int screenWidth ;
    private int screenHeight;

    private String nc20DeviceId;
    private String nc20DisplayName;
    private String nc20DeviceType;

    private String userName;
    private long userId;
    private String cellPhone;

    /**
     * Written by searchCompany. If encoding throws, the field keeps the value from the previous
     * search, and that value is sent.
     */
    private String encodedKeyword;
    /**
     * Created lazily by getMessenger, so every caller gets the same Messenger and the same
     * MessageHandler.
     */
    private Messenger messenger;
    private NC20Response.AttachedResource attachedResource;

    /**
     * Runs on searchHandler 500 ms after the last qualifying keystroke; see addSearchTextWatcher.
     */
    private Runnable searchRunnable = () ->
            searchCompany(searchKeyword);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_enterprise);
        // All view wiring, intent parsing and popup setup happen here, before the service is
        // ready. Profile data arrives later in onViewAndServiceReady.
        initView();
    }

    private void initView() {
        // Assigned first because initSearchPopup builds its adapter and layout manager from this
        // field.
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.create_companys);

        // Screen size must be read before initSearchPopup, which sizes the popup from screenWidth
        // and screenHeight; otherwise both are still zero and the last width branch is always
        // taken.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        industryLayout = findViewById(R.id.rela_industry);
        industryLayout.setOnClickListener(this);
        regionLayout = findViewById(R.id.rela_region);
        regionLayout.setOnClickListener(this);
        createEnterpriseLayout = findViewById(R.id.linear_create_enterprise);
        enterpriseSuccessLayout = findViewById(R.id.liner_enterprise_success);
        joinEnterpriseNameText = findViewById(R.id.tv_join_enterprise_name);
        shareJoinButton = findViewById(R.id.bt_share_join_enterprise);
        shareJoinButton.setOnClickListener(this);
        createEnterpriseButton = findViewById(R.id.bt_create_enterprise);
        createEnterpriseButton.setOnClickListener(this);
        enterpriseNameInput = findViewById(R.id.et_enterprise_name);
        enterpriseNameInput.setOnClickListener(this);
        nc20TipText = findViewById(R.id.tv_nc20_enterprise);
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        skipText = findViewById(R.id.tv_skip);
        // Hidden until a create that started from NC20 succeeds; showCreateSuccess shows it then.
        skipText.setVisibility(View.GONE);
        skipText.setOnClickListener(this);
        inviteMeetingButton = findViewById(R.id.bt_invitate_meeting);
        inviteMeetingButton.setOnClickListener(this);
        // The launch extras are read once here. onDestroy later blanks fromSource and guideFrom.
        fromSource = getIntent().getStringExtra(EXTRA_FROM);
        guideFrom = getIntent().getStringExtra("flag_intent_guide_from");
        nc20DeviceId = getIntent().getStringExtra(EXTRA_NC20_DEVICE_ID);
        nc20DisplayName = getIntent().getStringExtra(EXTRA_NC20_DISPLAY_NAME);
        nc20DeviceType = getIntent().getStringExtra(EXTRA_NC20_DEVICE_TYPE);

        // Three cases: NC20 shows the big-screen tip; tickets shows the tickets tip and sets the
        // hint; no source shows the registered-name tip. Any other non-empty value leaves the tip
        // view as the layout defines it.
        if (!StringUtils.isEmpty(fromSource)) {
            if (fromSource.equals(EXTRA_NC20)) {
                nc20TipText.setVisibility(View.VISIBLE);
                nc20TipText.setText(getString(R.string.nc_big_screen_enterprise_tips));
            } else if (fromSource.equals(EXTRA_TICKETS)) {
                nc20TipText.setVisibility(View.VISIBLE);
                nc20TipText.setText(getString(R.string.string_tickets_company_tip));
                enterpriseNameInput.setHint(getString(R.string.string_use_release_name));
                enterpriseNameInput.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                if (null != searchPopup && searchPopup.isShowing()) {
                    searchPopup.dismiss();
                }
            }
        } else {
            nc20TipText.setVisibility(View.VISIBLE);
            nc20TipText.setText(getString(R.string.string_gongshang_name));
            if (null != searchPopup && searchPopup.isShowing()) {
                searchPopup.dismiss();
            }
        }
        // Runs after the metrics are read and after the emoji-filter watcher is added to the
        // input.
        initSearchPopup();

        // Mirrors onBackPressed. A guideFrom equal to "flag_intent_guide" goes to goNextPage, an
        // empty one finishes, and any other non-empty value does nothing, so the screen stays.
        toolbar.setNavigationOnClickListener(v -> {
            hideInputMethod();
            if (!StringUtils.isEmpty(guideFrom)) {
                if (guideFrom.equals("flag_intent_guide")) {
                    goNextPage();
                }
            } else {
                finish();
            }
        });
        // Every override only calls super, so the input behaves exactly as FilterEmojiTextWatcher
        // defines. The search watcher is a second, separate listener.
        enterpriseNameInput.addTextChangedListener(new FilterEmojiTextWatcher(this) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });

        // The page_source extra may be absent, in which case a null value is passed to the
        // tracker.
        pageSource = getIntent().getStringExtra("page_source");
        AnalyticsTracker.trackEvent(this, "create_enterprise_page_in", "page_source", pageSource);
    }

    /**
     * Builds the suggestion popup once and keeps it for the activity's life. It is created
     * non-focusable so typing keeps going to the name input while the list is shown.
     */
    private void initSearchPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_enterprise_item, null);
        enterpriseList = view.findViewById(R.id.recy_enterprise);
        enterpriseAdapter = new EnterpriseAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        enterpriseList.setLayoutManager(layoutManager);
        enterpriseList.setAdapter(enterpriseAdapter);
        // The width comes from exact pixel matches: 1080x1920 gets 260dp; 1080x2280, 720x1206 and
        // 720x1280 get 255dp; any other size gets 285dp.
        if (screenWidth == ScreenDimens.SCREEN_SIZE_1080 && screenHeight == ScreenDimens.SCREEN_SIZE_1920) {
            searchPopup = new PopupWindow(view, DisplayUtil.dip2px(260), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }else if (( screenWidth == ScreenDimens.SCREEN_SIZE_1080 && screenHeight == ScreenDimens.SCREEN_SIZE_2280) || (screenWidth == ScreenDimens.SCREEN_SIZE_720 && screenHeight == ScreenDimens.SCREEN_SIZE_1206)|| (screenWidth == ScreenDimens.SCREEN_SIZE_720 && screenHeight == ScreenDimens.SCREEN_SIZE_1280)){
            searchPopup = new PopupWindow(view, DisplayUtil.dip2px(255), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }else {
            searchPopup = new PopupWindow(view, DisplayUtil.dip2px(285), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        searchPopup.setOutsideTouchable(true);
        searchPopup.setTouchable(true);
        addSearchTextWatcher();
        // The item listener sets both flags before setText because setText fires onTextChanged
        // synchronously. The watcher then sees nameFromSearch true and text equal to selectedName,
        // keeps the flag and skips scheduling a new search that would reopen the popup.
        enterpriseAdapter.setOnItemClickListener((position, name) -> {
            nameFromSearch = true;
            selectedName = name;
            enterpriseNameInput.setText(name);
            // Puts the cursor after the picked name, so further typing appends and clears
            // nameFromSearch.
            enterpriseNameInput.setSelection(name.length());
            clearButton.setVisibility(View.VISIBLE);
            if (searchPopup != null && searchPopup.isShowing()) {
                searchPopup.dismiss();
            }
        });
    }


    /**
     * Must run after searchPopup exists, since the watcher dismisses it when the text drops below
     * two characters.
     */
    private void addSearchTextWatcher() {
        enterpriseNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the start of the match-limit window the first time the stored value for
                // this user is zero. searchCompany sets it back to zero when it lifts the limit,
                // so the next keystroke starts a new window.
                if (EnterprisePreferences2.getInstance().getMatchStartTime(NetManager.getUserId()) == 0) {
                    lastInputTime = System.currentTimeMillis();
                    EnterprisePreferences2.getInstance().setMatchStartTime(NetManager.getUserId(), lastInputTime);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the text differs from the picked name, the flag turns false and stays false
                // until another pick. For example, after picking "Acme Ltd", typing "x" gives
                // "Acme Ltdx", which clears the flag and schedules a search.
                if (nameFromSearch){
                    if (s.toString().equals(selectedName)) {
                        nameFromSearch = true;
                    }else {
                        nameFromSearch = false;
                    }
                }
                searchKeyword = s.toString();
                // Debounce: typing "ab" and then "abc" within 500 ms cancels the first run, so one
                // search goes out, for "abc". Below two characters the popup is closed instead.
                if (s.length() >= 2) {
                    if (!nameFromSearch) {
                        searchHandler.removeCallbacks(searchRunnable);
                        searchHandler.postDelayed(searchRunnable, 500);
                    }
                }else {
                    if (searchPopup != null && searchPopup.isShowing()) {
                        searchPopup.dismiss();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * URL-encodes the keyword and then, if matching is currently limited, searches only once the
     * window is over.
     */
    private void searchCompany(String keywords) {
        try {
            // URLEncoder uses form encoding, where a space becomes '+'; swapping '+' for "%20"
            // gives path-style spaces. A literal '+' is already encoded as "%2B" and is
            // unaffected. Example: "a b&c" becomes "a+b%26c" and then "a%20b%26c".
            encodedKeyword = URLEncoder.encode(keywords, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // While limited, a search goes out only when at least 12 whole hours have passed since the
        // stored start time. In that case the counter, start time and limit flag are reset first.
        // Otherwise nothing is sent and the popup is left as it is.
        if (EnterprisePreferences2.getInstance().isMatchLimited(NetManager.getUserId())) {
            long lastSearchTime = EnterprisePreferences2.getInstance().getMatchStartTime(NetManager.getUserId());
            long currentTime = System.currentTimeMillis();
            long hoursBetween = hoursBetween(lastSearchTime, currentTime);
            // hoursBetween truncates. A window that started 11 h 59 min ago gives 11, which is
            // still blocked; exactly 12 h gives 12, which resets the limit.
            if (hoursBetween >= 12) {
                EnterpriseManager.getInstance().matchCount = 0;
                EnterprisePreferences2.getInstance().setMatchStartTime(NetManager.getUserId(), 0);
                EnterprisePreferences2.getInstance().setMatchLimited(NetManager.getUserId(), false);
                requestMatchEnterprise(encodedKeyword);
            }
        }else {
            requestMatchEnterprise(encodedKeyword);
        }
    }

    /**
     * Does nothing when the service is not bound. MessageHandler routes the fuzzy-match success
     * and failure messages to onMatchEnterpriseResult and onMatchEnterpriseError.
     */
    private void requestMatchEnterprise(String keywords) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().matchEnterpriseName(keywords);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One ProgressDialog instance is reused by the create, bind and apply flows.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            // Not cancelable, so the user cannot close it while a request is pending; only the
            // result handlers or a RemoteException path close it.
            waitDialog = new ProgressDialog.Builder().build();
            waitDialog.setCancelable(false);
        }
        // Guards against adding the same fragment twice when a second request starts while it is
        // still attached, which the fragment manager would reject.
        if (!waitDialog.isAdded()) {
            waitDialog.show(getSupportFragmentManager(), "CreateEnterprise");
            L.i(TAG, "show wait dialog");
        }
    }

    /**
     * Dismissing with state loss allowed lets a result handler close the dialog even after the
     * activity has saved its state.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (waitDialog != null) {
            // A dialog that was added but is not yet visible is skipped by this check.
            if (waitDialog.isVisible()) {
                waitDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Lazily wraps a MessageHandler for this activity; later calls return the same Messenger.
     */
    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new MessageHandler(this));
        }
        return messenger;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // The cast is unchecked; the list contents are assumed to be FriendReqData, and other
        // payload types are ignored.
        if (Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE == msg.what) {
            if (msg.obj instanceof List) {
                friendReqList = (List<FriendReqData>) msg.obj;
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the host is handed to
     * SafeHandler's constructor and cast back in handleMessage.
     */
    private static final class MessageHandler extends SafeHandler {

        @Override
        public void handleMessage(Object host, Message msg) {
            handle((CreateEnterpriseActivity) host, msg);
        }

        private MessageHandler(CreateEnterpriseActivity outer) {
            super(outer);
        }

        @SuppressWarnings("unchecked")
        public void handle(CreateEnterpriseActivity host, Message msg) {
            // Message.obtain(msg) makes a copy because the looper recycles the original once this
            // dispatch returns, and both onMessage and the held list may keep it longer.
            host.onMessage(Message.obtain(msg));
            // Messages that arrive while this screen is not in the foreground are held until it
            // resumes, including create and bind results.
            if (!CheckUtil.isForeground(host, host.getLocalClassName())) {
                host.heldMessages.add(Message.obtain(msg));
                return;
            }

            // The payload casts assume a fixed shape: create and apply failures must carry a
            // Bundle, and match success must carry a list of CompanyResponse. The bind results
            // accept any payload and pass null when it is not an NC20Response.
            if (Msg.Business.BS_CREATE_ENTERPRISE == msg.what) {
                host.onCreateEnterpriseSuccess();
            } else if (Msg.Business.BS_CREATE_ENTERPRISE_FAILE == msg.what) {
                host.onCreateEnterpriseFailed((Bundle) msg.obj);
            } else if (Msg.Business.BS_BIND_NC20_DEVICE_ENTERPRISE_SUCCESS == msg.what) {
                // Passing null lets onAttachNc20Success still close the wait dialog and continue
                // without resource details.
                if (msg.obj instanceof NC20Response) {
                    host.onAttachNc20Success((NC20Response) msg.obj);
                } else {
                    host.onAttachNc20Success(null);
                }
            } else if (Msg.Business.BS_BIND_NC20_DEVICE_ENTERPRISE_FAILE == msg.what) {
                if (msg.obj instanceof NC20Response) {
                    host.onAttachNc20Error((NC20Response) msg.obj);
                } else {
                    host.onAttachNc20Error(null);
                }
            } else if (msg.what == Msg.Business.BS_ENTERPRISE_FUZZY_MATCH_SUCCESS) {
                host.onMatchEnterpriseResult((List<CompanyResponse>) msg.obj);
            } else if (msg.what == Msg.Business.BS_ENTERPRISE_FUZZY_MATCH_FAILE) {
                host.onMatchEnterpriseError();
            } else if (msg.what == Msg.Business.BS_APPLY_SUCCESS) {
                host.onApplyJoinSuccess();
            } else if (msg.what == Msg.Business.BS_APPLY_FAILE) {
                host.onApplyJoinError(((Bundle) msg.obj));
            }
        }
    }

    /**
     * Fills the creator's profile fields that createEnterprise sends. It sets serviceReady even
     * when the service is null, in which case createEnterprise's own service check stops the
     * request.
     */
    @Override
    protected void onViewAndServiceReady(app.remote.IServiceAIDL service) {
        super.onViewAndServiceReady(service);
        // Set before the null check, so the create button is enabled as soon as this callback
        // runs.
        serviceReady = true;
        if (service != null) {
            try {
                loginResponse = service.getLoginResponse();
                // displayName starts as the user's own name here, but createEnterprise overwrites
                // it with the typed enterprise name. The success, share and dialog texts use that
                // typed value.
                displayName = loginResponse.getUserProfile().getDisplayName();
                if (StringUtils.isEmpty(fromSource) || !fromSource.equals(EXTRA_TICKETS)) {
                    enterpriseNameInput.setHint(getString(R.string.string_use_release_name));
                    enterpriseNameInput.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                }else {
                    enterpriseNameInput.setHint(getString(R.string.string_use_release_name));
                    enterpriseNameInput.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                }
                userName = loginResponse.getUserProfile().getDisplayName();
                userId = loginResponse.getUserProfile().getId();
                cellPhone = loginResponse.getUserProfile().getCellPhone();
                // Keeps only the part after the first '-': "86-13800000000" becomes "13800000000".
                // With no '-', indexOf gives -1 and substring(0) leaves the number unchanged.
                int index = cellPhone.indexOf("-");
                cellPhone = cellPhone.substring(index + 1);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches by view id; ids without a case are only logged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing fires the search watcher with empty text, which closes the popup and,
                // if a name had been picked, resets nameFromSearch.
                enterpriseNameInput.setText("");
                break;
            case R.id.tv_skip:
                goNextPage();
                break;
            case R.id.bt_create_enterprise:
                // Ignored until onViewAndServiceReady has run.
                if (serviceReady) {
                    createEnterprise();
                }
                break;
            case R.id.bt_share_join_enterprise:
                AnalyticsTracker.trackEvent(this, "create_enterprise_finish_share");
                shareEnterprise();
                finish();
                break;
            case R.id.bt_invitate_meeting:
                // Same guide rule as navigation. Both successful branches finish after starting
                // InvitationActivity; a non-matching guideFrom starts nothing, but the text below
                // is still cleared.
                if (!StringUtils.isEmpty(guideFrom)) {
                    if (guideFrom.equals("flag_intent_guide")) {
                        Intent intent = new Intent(this, InvitationActivity.class);
                        intent.putExtra("flag_intent_guide_from", guideFrom);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    startActivity(new Intent(this, InvitationActivity.class));
                    finish();
                }
                // Runs after finish() because finish does not stop the rest of this method.
                enterpriseNameInput.setText("");
                break;
            case R.id.et_enterprise_name:
                // Tapping the field shows the clear icon and the cursor and takes focus.
                clearButton.setVisibility(View.VISIBLE);
                enterpriseNameInput.setCursorVisible(true);
                enterpriseNameInput.requestFocus();
                enterpriseNameInput.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                break;
            default:
                L.i(TAG, "not handle event:" + v.getId());
                break;
        }
    }

    /**
     * Sends the create request only when the service is bound. The name is trimmed and must be 4
     * to 64 characters, inclusive. The result arrives as message 5035 or 5037, and the wait dialog
     * stays up until then, or until the call fails.
     */
    private void createEnterprise() {
        // The tracking event fires on every tap, including taps that fail validation.
        AnalyticsTracker.trackEvent(this, "create_enterprise_page_create");
        try {
            if (getAIDLService() != null) {
                // The trimmed text replaces displayName, so "  Acme  " is validated and sent as
                // "Acme", four characters. A name made only of spaces trims to empty and gets the
                // empty-name toast.
                displayName = enterpriseNameInput.getText().toString().trim();
                if (StringUtils.isEmpty(displayName)) {
                    ToastUtils.show(this, R.string.string_input_company_name_tip, Toast.LENGTH_SHORT);
                    return;
                }
                if (displayName.length() >= 4 && displayName.length() <= 64) {
                    // Shown before the remote call so it covers the wait until a create result
                    // message dismisses it.
                    showWaitDialog();
                    EnterpriseParams enterpriseParams = new EnterpriseParams();
                    enterpriseParams.setName(displayName);
                    enterpriseParams.setAdminUserProfileId(userId);
                    enterpriseParams.setAdminName(userName);
                    enterpriseParams.setPhone(cellPhone);
                    // Source value: an NC20 launch sends the scanned device type, or "nc20" when
                    // none was given; every other case, including no source, sends "app".
                    if (!StringUtils.isEmpty(fromSource)) {
                        if (fromSource.equals(EXTRA_NC20)) {
                            if (!StringUtils.isEmpty(nc20DeviceType)) {
                                L.i("scan code device type" + nc20DeviceType);
                                enterpriseParams.setSource(nc20DeviceType);
                            }else {
                                enterpriseParams.setSource("nc20");
                            }
                        }else {
                            enterpriseParams.setSource("app");
                        }
                    }else {
                        enterpriseParams.setSource("app");
                    }

                    // A name is sent as registered only when it is exactly the picked suggestion;
                    // any edit after picking clears the flag.
                    if (nameFromSearch) {
                        enterpriseParams.setNameRegistered(true);
                    }else {
                        enterpriseParams.setNameRegistered(false);
                    }
                    getAIDLService().createEnterprise(enterpriseParams);
                } else {
                    ToastUtils.show(this, R.string.limit_char_tip, Toast.LENGTH_SHORT);
                }
            }
        } catch (RemoteException e) {
            // Not yet visible, which dismissWaitDialog requires, so it is dismissed directly.
            waitDialog.dismissAllowingStateLoss();
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no login response was loaded. The enterprise id is read from
     * EnterprisePreferences2 under the user's id, and the typed enterprise name goes out as
     * displayName.
     */
    private void shareEnterprise() {
        if (loginResponse != null) {
            String enterpriseId = EnterprisePreferences2.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());
            String userNames = userName;
            long friendInviterId = loginResponse.getUserProfile().getId();
            long accountTime = System.currentTimeMillis();
            String useName;
            // Long names are shortened to four characters plus an ellipsis: "Alexander" (9)
            // becomes "Alex…"; a name of exactly 5 characters is kept whole.
            if (userNames.length() > 5) {
                useName = userNames.substring(0, 4) + "…";
            } else {
                useName = userNames;
            }
            ShareUtils.shareMiniProgramEnterpriseInvite(this,
                    getString(R.string.string_invate_click_use, useName),
                    "",
                    R.drawable.min_app_bg,
                    enterpriseId,
                    displayName,
                    useName,
                    accountTime,
                    useName,
                    friendInviterId);
        }
    }

    /**
     * Routes on the invite list received so far: a non-empty list opens InviteMsgActivity with it,
     * and an empty one goes to goMainActivity.
     */
    public void goNextPage() {
        int inviteSize = friendReqList.size();
        L.i("onSyncInviteFriendResult:inviteCount=" + inviteSize + "  friendReqs:" + friendReqList);
        if (inviteSize > 0) {
            goInviteMsgPage(friendReqList);
        } else {
            goMainActivity();
        }
    }

    /**
     * Converts each friend request to a UserProfile so the list can travel as parcelable extras,
     * then finishes this screen.
     */
    private void goInviteMsgPage(List<FriendReqData> friendReqs) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        ArrayList<UserProfile> profiles = new ArrayList<>();
        for (FriendReqData friendReqData : friendReqs) {
            UserProfile profile = new UserProfile();
            profile.setId(friendReqData.getId());
            profile.setCellPhone(friendReqData.getCellPhone());
            profile.setDisplayName(friendReqData.getDisplayName());
            profile.setProfilePicture(friendReqData.getProfilePicture());
            // The request's message id travels in the profile's extend field.
            profile.setExtend(friendReqData.getMsgId());
            profiles.add(profile);
        }
        intent.putParcelableArrayListExtra("invitation_list", profiles);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blanked when the activity is destroyed, so any later read of these fields sees an empty
        // source.
        fromSource = "";
        guideFrom = "";
    }

    /**
     * super.onBackPressed runs first, and then the same guide routing as toolbar navigation
     * decides between goNextPage, finish, or nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!StringUtils.isEmpty(guideFrom)) {
            if (guideFrom.equals("flag_intent_guide")) {
                goNextPage();
            }
        }else {
            finish();
        }

    }

    /**
     * Refreshes the adapter with the new list and the current searchKeyword, which may already be
     * newer than the keyword the request was sent for.
     */
    private void onMatchEnterpriseResult(List<CompanyResponse> match) {
        L.i(TAG, "keywords:" + searchKeyword);
        enterpriseList.smoothScrollToPosition(0);
        enterpriseAdapter.setData(match);
        enterpriseAdapter.setKeyword(searchKeyword);
        enterpriseAdapter.notifyDataSetChanged();
        // An empty result clears the list and closes the popup rather than showing an empty box.
        if (searchPopup != null && match.size() > 0) {
            // More than six results get a fixed height chosen by screen: 1080x1920 or 720x1280 get
            // 220dp, 720x1206 gets 200dp, and any other size gets 250dp. Six or fewer wrap their
            // content.
            if (match.size() > 6) {
                if ((screenWidth == ScreenDimens.SCREEN_SIZE_1080 && screenHeight == ScreenDimens.SCREEN_SIZE_1920) || (screenWidth == ScreenDimens.SCREEN_SIZE_720 && screenHeight == ScreenDimens.SCREEN_SIZE_1280)) {

                    searchPopup.setHeight(DisplayUtil.dip2px(220));
                }else if ((screenWidth == ScreenDimens.SCREEN_SIZE_720 && screenHeight == ScreenDimens.SCREEN_SIZE_1206)){
                    searchPopup.setHeight(DisplayUtil.dip2px(200));
                } else {
                    searchPopup.setHeight(DisplayUtil.dip2px(250));
                }
            } else {
                searchPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Anchored 3dp below the name input.
            searchPopup.showAsDropDown(enterpriseNameInput, 0, DisplayUtil.dip2px(3));
        } else if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    private void onMatchEnterpriseError() {
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    /**
     * Closes the wait dialog and then routes like back navigation before showing the success
     * toast.
     */
    private void onApplyJoinSuccess() {
        dismissWaitDialog();
        if (!StringUtils.isEmpty(guideFrom)) {
            if (guideFrom.equals("flag_intent_guide")) {
                goNextPage();
            }
        }else {
            finish();
        }
        ToastUtils.show(this, R.string.user_apply_success_tip, Toast.LENGTH_SHORT);
    }

    /**
     * The bundle carries "isJSON" and "data". The payload is parsed as NC20Response only when the
     * flag is true, so non-JSON failures fall through to the generic toast.
     */
    private void onApplyJoinError(Bundle bundle) {
        dismissWaitDialog();
        boolean isJson = bundle.getBoolean("isJSON");
        String json = bundle.getString("data");
        NC20Response nc20Response = null;
        // Only codes 3064 and 3065 get their own messages; every other code, and an unparsed
        // payload, shows the generic failure toast.
        if (isJson) {
            nc20Response = new Gson().fromJson(json, NC20Response.class);
        }

        // A parse that yields null also reaches the generic failure branch.
        if (nc20Response != null) {
            if (nc20Response.getErrorCode() == 3064) {
                ToastUtils.show(this, R.string.user_apply_has_exit_company_tip, Toast.LENGTH_SHORT);
            }else if (nc20Response.getErrorCode() == 3065) {
                ToastUtils.show(this, R.string.user_no_apply_tip, Toast.LENGTH_SHORT);
            }else {
                ToastUtils.show(this, R.string.user_apply_fail_tip, Toast.LENGTH_SHORT);
            }
        }else {
            ToastUtils.show(this, R.string.user_apply_fail_tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * On a successful bind, forwards the attached resource's number, count and limit time to
     * AddNC20EnterpriseActivity, and finishes this screen.
     */
    private void onAttachNc20Success(NC20Response nc20Response) {
        dismissWaitDialog();
        // A missing response or missing resource leads to a bind-success toast with the enterprise
        // name, and the next screen opens without its dialog.
        attachedResource = nc20Response != null ? nc20Response.getAttachedResource() : null;
        if (attachedResource != null) {
            cloudNumber = attachedResource.getNumber();
            deviceCount = attachedResource.getCount();
            limitTime = attachedResource.getLimitTime();
        }else {
            ToastUtils.show(this, getString(R.string.nc20_bind_success, displayName), Toast.LENGTH_SHORT);
        }
        // The guide branch also forwards guideFrom. A non-empty guideFrom other than
        // "flag_intent_guide" leaves the user on this screen.
        if (!StringUtils.isEmpty(guideFrom)) {
            if (guideFrom.equals("flag_intent_guide")) {
                Intent addNC20Intent = new Intent(this, AddNC20EnterpriseActivity.class);
                addNC20Intent.putExtra("flag_intent_deviceType", nc20DeviceType);
                addNC20Intent.putExtra("flag_intent_guide_from", guideFrom);
                if (attachedResource != null) {
                    addNC20Intent.putExtra("flag_intent_isShowDialog", true);
                    addNC20Intent.putExtra("flag_intent_cloudNumber", cloudNumber);
                    addNC20Intent.putExtra("flag_intent_count", deviceCount);
                    addNC20Intent.putExtra("flag_intent_limitTime", limitTime);
                    startActivity(addNC20Intent);
                    finish();
                }else {
                    addNC20Intent.putExtra("flag_intent_isShowDialog", false);
                    startActivity(addNC20Intent);
                    finish();
                }
            }
        } else {
            Intent addNC20Intent = new Intent(this, AddNC20EnterpriseActivity.class);
            addNC20Intent.putExtra("flag_intent_deviceType", nc20DeviceType);
            if (attachedResource != null) {
                addNC20Intent.putExtra("flag_intent_isShowDialog", true);
                addNC20Intent.putExtra("flag_intent_cloudNumber", cloudNumber);
                addNC20Intent.putExtra("flag_intent_count", deviceCount);
                addNC20Intent.putExtra("flag_intent_limitTime", limitTime);
                startActivity(addNC20Intent);
                finish();
            }else {
                addNC20Intent.putExtra("flag_intent_isShowDialog", false);
                startActivity(addNC20Intent);
                finish();
            }
        }
    }

    /**
     * Maps bind failures to toasts: 700 and 4109 have their own strings, and other codes share
     * one.
     */
    private void onAttachNc20Error(NC20Response nc20Response) {
        dismissWaitDialog();
        // A null response only closes the wait dialog and shows no toast.
        if (nc20Response != null) {
            int errorCode = nc20Response.getErrorCode();
            switch (errorCode) {
                case 700:
                    ToastUtils.show(this, R.string.server_inner_error, Toast.LENGTH_SHORT);
                    break;

                case 4109:
                    ToastUtils.show(this, R.string.nc20_device_exist_enterprise, Toast.LENGTH_SHORT);
                    break;

                default:
                    ToastUtils.show(this, R.string.add_nc20_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Closes the wait dialog and suggestions, asks for the new enterprise's config, and then
     * switches the view for the launch source.
     */
    private void onCreateEnterpriseSuccess() {
        dismissWaitDialog();
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
        // Runs before showCreateSuccess, which may finish the activity in the tickets case.
        requestEnterpriseConfig();
        showCreateSuccess();
    }

    /**
     * The tickets source hides both layouts and moves on to the voucher web page. Every other
     * source shows the success panel and a toast.
     */
    private void showCreateSuccess() {
        // Same test as in initView, so a tickets launch never shows the success panel.
        if (!StringUtils.isEmpty(fromSource) && fromSource.equals(EXTRA_TICKETS)) {
            createEnterpriseLayout.setVisibility(View.GONE);
            enterpriseSuccessLayout.setVisibility(View.GONE);

            UrlBean urlBean = AppPreferences2.getInstance().getUrlBean();
            boolean isGiftPermission = AppPreferences2.getInstance().hasGiftPermission(NetManager.getUserId());
            L.i(TAG, "isGiftPermission :" + isGiftPermission + "urlBean :" + urlBean);
            if (urlBean != null) {
                // The query carries the security key, user id and name, a wallet level of 0, and
                // the gift-permission flag read just above.
                String url = urlBean.getAppVoucherUrl() + "?securityKey=" + loginResponse.getSecurityKey() + "&userId=" + loginResponse.getUserProfile().getId() + "&userName=" + userName + "&walletLevel=0" + "&present=" + isGiftPermission;
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("flag_intent_from", "flag_intent_enterprise_tickets");
                intent.putExtra("webpageactivity.key.url", url);
                intent.putExtra("flag_intent_enterpriseName", displayName);
                startActivity(intent);
                finish();
            }

        } else {
            createEnterpriseLayout.setVisibility(View.GONE);
            enterpriseSuccessLayout.setVisibility(View.VISIBLE);

            // NC20 launches show the invite-meeting button and skip link and ask to bind the
            // device. A launch with no source shows the share button with the enterprise name. Any
            // other source keeps the layout's default button visibility.
            if (!StringUtils.isEmpty(fromSource)) {
                if (fromSource.equals(EXTRA_NC20)) {
                    inviteMeetingButton.setVisibility(View.VISIBLE);
                    shareJoinButton.setVisibility(View.GONE);
                    skipText.setVisibility(View.VISIBLE);
                    joinEnterpriseNameText.setText(getString(R.string.guide_cloud_start_meeting_tips));
                    showBindNc20Dialog();
                }
            }else {
                String enterpriseTips = getString(R.string.enterprise_share_add, displayName);
                joinEnterpriseNameText.setText(enterpriseTips);
                inviteMeetingButton.setVisibility(View.GONE);
                shareJoinButton.setVisibility(View.VISIBLE);
                skipText.setVisibility(View.GONE);
            }
            ToastUtils.show(this, R.string.enterprise_create_success_tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks whether to bind the scanned NC20 device to the newly created enterprise.
     */
    private void showBindNc20Dialog() {
        String message = getString(R.string.bind_nc20_terminal_enterprise, displayName);
        DoubleButtonDialog doubleButton = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_add_terminal_title))
                .setMessage(message)
                .build();
        // Not cancelable, so the user must pick one of the two buttons; the second button runs no
        // code here.
        doubleButton.setCancelable(false);
        doubleButton.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                showWaitDialog();
                String enterpriseId = EnterprisePreferences2.getInstance().getEnterpriseId(userId);
                bindNc20Device(nc20DeviceId, enterpriseId);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });

        // Added through a transaction committed with state loss allowed, so it can appear even if
        // this runs after the activity saved its state.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(doubleButton, "Exist");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when the service is not bound. MessageHandler routes the bind success and
     * failure messages to onAttachNc20Success and onAttachNc20Error.
     */
    private void bindNc20Device(String nc20DeviceId, String enterpriseId) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().attachNc20ToEnterprise(nc20DeviceId, enterpriseId);
            } catch (RemoteException e) {
                waitDialog.dismissAllowingStateLoss();
                L.e("aidl error", e);
            }
        }

    }


    /**
     * Restores the input panel after a failed create so the user can edit the name and retry.
     */
    private void onCreateEnterpriseFailed(Bundle bundle) {
        dismissWaitDialog();
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
        createEnterpriseLayout.setVisibility(View.VISIBLE);
        enterpriseSuccessLayout.setVisibility(View.GONE);

        // Same bundle layout as in onApplyJoinError, parsed here as EnterpriseError.
        boolean isJson = bundle.getBoolean("isJSON");
        String json = bundle.getString("data");
        EnterpriseError enterpriseError = null;
        if (isJson) {
            enterpriseError = new Gson().fromJson(json, EnterpriseError.class);
        }

        if (enterpriseError != null) {
            if (enterpriseError.getErrorCode() == 8002) {
                ToastUtils.show(this, R.string.user_have_enterprise_tip, Toast.LENGTH_SHORT);
            }else if (enterpriseError.getErrorCode() == 1009) {
                // For code 1009, the error's message text is passed on as the enterprise id that
                // the join request will use.
                showApplyJoinDialog(enterpriseError.getErrorMsg());
            }else if (enterpriseError.getErrorCode() == 40010) {
                ToastUtils.show(this, R.string.enterprise_name_fail, Toast.LENGTH_SHORT);
            }else {
                ToastUtils.show(this, R.string.enterprise_create_failed_tip, Toast.LENGTH_SHORT);
            }
        }else {
            ToastUtils.show(this, R.string.enterprise_create_failed_tip, Toast.LENGTH_SHORT);
        }


    }

    /**
     * Shows the wait dialog before the call; the apply success and failure messages close it.
     */
    private void applyJoinEnterprise(String enterpriseId) {
        if (getAIDLService() != null) {
            try {
                showWaitDialog();
                getAIDLService().applyJoinEnterprise(enterpriseId);
            } catch (RemoteException e) {
                waitDialog.dismissAllowingStateLoss();
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog text names the typed enterprise name, and the primary button sends a join request
     * for the id passed in.
     */
    private void showApplyJoinDialog(String enterpriseId) {
        DoubleButtonDialog doubleButton = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.create_failed_tip))
                .setMessage(getString(R.string.describe_dialog_apply_join_tip, displayName))
                .setPrimaryButtonText(getString(R.string.dialog_apply_join))
                .build();
        doubleButton.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                applyJoinEnterprise(enterpriseId);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(doubleButton, "Exist");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Prefers the id from the loaded login response and falls back to NetManager's user id when no
     * profile is loaded. The reply is not handled by this activity's MessageHandler.
     */
    private void requestEnterpriseConfig() {
        if (getAIDLService() != null) {
            try {
                long id;
                // Either id is only used to look up the stored enterprise id.
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    id = loginResponse.getUserProfile().getId();
                } else {
                    id = NetManager.getUserId();
                }
                String enterpriseId = EnterprisePreferences2.getInstance().getEnterpriseId(id);
                L.i(TAG, "enterpriseConfigApi :userId :" + id + "; enterpriseId: " + enterpriseId);
                getAIDLService().requestEnterpriseConfig(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 时间间隔，单位：小时
     * @param last 上次记录时间
     * @param current 最新记录时间
     * @return 间隔时间
     */
    public long hoursBetween(long last, long current) {
        // Integer division truncates: 43,199,999 ms gives 11 and 43,200,000 ms gives 12. If
        // current is earlier than last, the result is zero or negative, so searchCompany's 12-hour
        // reset does not happen.
        return (current - last) / (1000L * 60 * 60);
    }
}
