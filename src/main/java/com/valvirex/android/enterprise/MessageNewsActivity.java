/*
 * Shows the user's news messages from the local news database, newest first, and lets the user
 * accept or reject enterprise invitations or clear the list. Once the remote service is ready, it
 * cancels the app's notifications, marks unread rows read, and loads, sorts and groups the stored
 * messages. It then asks the service for newer ones. Replies reach a lazily built Messenger whose
 * handler re-queries the database on new or updated messages. After an accept, a reject or certain
 * error codes, the handler rewrites the invitation's status in its stored extra JSON, and it holds
 * messages while the page is not in front. UserPreferences keeps the last message id, timeline and
 * last message time per user.
 */
package com.valvirex.android.enterprise;

import android.app.NotificationManager;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.utils.SafeHandler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.preferences.UserPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.rest.model.contact.EnterpriseError;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.shared.Msg;
import com.google.gson.Gson;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.util.StringUtils;
import app.remote.IServiceAIDL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/***
 * 消息页
 */
public class MessageNewsActivity extends BaseMobileActivity implements View.OnClickListener, MessageNewsAdapter.OnInviteActionListener {

    private static final String TAG = "MessageNewsActivity";

    private RecyclerView messageList;

    private TextView rightTitleView;

    private DatabaseAccessor databaseAccessor;

    private LoginResponse loginResponse;

    private LinearLayout emptyView;

    private MessageNewsAdapter adapter;

    /**
     * Taken from the stored login profile in setupMessageList and left at 0 when no profile is
     * stored. Every preference key and DB helper lookup below uses it.
     */
    private long currentUserId;

    /**
     * Replaced by each query and again by markMergedMessages, and the adapter is handed the new
     * list each time.
     */
    private List<MessageData> messages = new ArrayList<MessageData>();

    private ProgressDialog waitDialog;

    /**
     * selectedMsgId and actionType are set by an accept or reject tap and read only when the
     * service reply arrives, so a second tap before that reply overwrites them.
     */
    private String selectedMsgId;

    private String actionType;

    private Messenger serviceMessenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_news);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /***
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.new_msg);
        rightTitleView = findViewById(R.id.toolbar_right_title);
        rightTitleView.setOnClickListener(this);

        messageList = findViewById(R.id.message_recycle);
        emptyView = findViewById(R.id.empty_message_view);

        databaseAccessor = new DatabaseAccessor();

    }

    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.Builder().build();
            waitDialog.setCancelable(false);
        }
        // The isAdded check keeps a second call from adding the same dialog fragment again while
        // it is still attached.
        if (!waitDialog.isAdded()) {
            waitDialog.show(getSupportFragmentManager(), "MessageNews");
        }
        L.i(TAG, "show wait dialog");
    }

    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Messenger getMessenger() {
        if (serviceMessenger == null) {
            serviceMessenger = new Messenger(new MessageNewsHandler(this));
        }
        return serviceMessenger;
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        super.onViewAndServiceReady(service);
        try {
            // If this throws, loginResponse stays null and is handed to the adapter as null, while
            // the rest of setup still runs.
            loginResponse = service.getLoginResponseCurrent();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        //清除全部消息通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only news ones.
        notificationManager.cancelAll();

        setupMessageList();
    }

    /***
     * 设置消息列表
     */
    private void setupMessageList() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // The adapter first receives the still-empty list; it is given the loaded list after
        // sorting and grouping below.
        adapter = new MessageNewsAdapter(this);
        adapter.setAIDLService(getAIDLService());
        adapter.setLoginResponse(loginResponse);
        messageList.setLayoutManager(llm);
        adapter.setMessages(messages);
        adapter.setOnInviteActionListener(this);
        messageList.setAdapter(adapter);

        if (databaseAccessor.getLoginResponse() != null && databaseAccessor.getLoginResponse().getUserProfile() != null) {
            // Must be set before markAllAsRead, which looks up its DB helper by this id.
            currentUserId = databaseAccessor.getLoginResponse().getUserProfile().getId();
        }
        markAllAsRead();
        // 查询消息
        messages = queryAllMessages();
        // Checks the freshly queried list, so an empty database shows the empty view already
        // before the service fetch.
        updateEmptyView();
        sortMessagesByTime(messages);
        // Resetting the last message time to 0 makes markMergedMessages treat the first message as
        // not merged.
        UserPreferences.getInstance().setLastMsgTime(currentUserId, 0L);
        messages = markMergedMessages(messages);
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
        // The stored last message id is passed to the service together with the user id. The wait
        // dialog stays up until the handler dismisses it, or the call fails.
        String lastMsgId = UserPreferences.getInstance().getLastMsgId(currentUserId);
        if (getAIDLService() != null) {
            try {
                showWaitDialog();
                this.getAIDLService().fetchNewsMessages(currentUserId, lastMsgId);
            } catch (RemoteException e) {
                // Not yet visible, which dismissWaitDialog requires, so it is dismissed directly.
                waitDialog.dismissAllowingStateLoss();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
    }

    /***
     * 更新可见性
     */
    private void updateEmptyView() {
        if (messages != null && messages.size() > 0) {
            messageList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            messageList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 根据消息时间进行排序
     */
    public void sortMessagesByTime(List<MessageData> messages) {
        // Orders newest first, because a later timestamp compares as -1 and sorts ahead. Example:
        // compare(1000, 5000) returns 1, so 5000 comes first. Equal timestamps return 0 and keep
        // their relative order, since Collections.sort is stable.
        Collections.sort(messages, new Comparator() {
            public int compareMessages(MessageData o1, MessageData o2) {
                long compareInt;
                try {
                    Date date1 = new Date(o1.getTimestamp());
                    Date date2 = new Date(o2.getTimestamp());
                    if (date1.getTime() < date2.getTime()) {
                        return 1;
                    }
                    compareInt = date1.getTime() - date2.getTime();
                    return compareInt > 0 ? -1 : (compareInt == 0 ? 0 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception while comparing, such as from a null element, makes the pair
                // compare as equal.
                return 0;
            }

            @Override
            public int compare(Object o, Object o1) {
                return compareMessages((MessageData) o, (MessageData) o1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_right_title) {
            // 清空所有的消息
            UserPreferences.getInstance().setLastMsgTime(currentUserId, 0L);
            // With no messages, the tap only resets the last message time and shows no toast.
            if (messages != null && messages.size() > 0) {
                // The newest message's id and timestamp are stored before its rows are deleted, so
                // the id later passed to fetchNewsMessages is that of the newest cleared message.
                UserPreferences.getInstance().setLastMsgId(messages.get(0).getMsgId(), currentUserId);
                UserPreferences.getInstance().setTimeline(currentUserId, String.valueOf(messages.get(0).getTimestamp()));
                databaseAccessor.getNewsDBHelper().deleteNewsMessage(messages);
                // After deletion the table is read again and sorted. This path does not recompute
                // merge flags.
                messages = queryAllMessages();
                sortMessagesByTime(messages);
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
                updateEmptyView();
                ToastUtils.showToast(this, R.string.news_empty_tip, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onAcceptInvite(String msgId, String enterpriseId, String status) {
        selectedMsgId = msgId;
        actionType = status;
        // The service receives "1" for accept. actionType keeps the adapter's status string, which
        // updateReadStatus later compares with "1" and "2".
        if (getAIDLService() != null) {
            try {
                this.getAIDLService().agreeJoinEnterprise(enterpriseId, msgId, "1");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRejectInvite(String msgId, String enterpriseId, String status) {
        selectedMsgId = msgId;
        actionType = status;
        // Same service call as accept but with "2". The outcome arrives at the handler as a
        // success or fail message.
        if (getAIDLService() != null) {
            try {
                this.getAIDLService().agreeJoinEnterprise(enterpriseId, msgId, "2");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static final class MessageNewsHandler extends SafeHandler {

        @Override
        public void handleMessage(Object host, Message message) {
            dispatchMessage((MessageNewsActivity) host, message);
        }

        private MessageNewsHandler(MessageNewsActivity ref) {
            super(ref);
        }

        public void dispatchMessage(MessageNewsActivity activity, Message msg) {
            // onMessage gets a copy before the foreground check, while the branches below run only
            // in the foreground.
            activity.onMessage(Message.obtain(msg));
            // Held until this activity is in the foreground again.
            if (!CheckUtil.isForeground(activity, activity.getLocalClassName())) {
                activity.heldMessages.add(Message.obtain(msg));
                return;
            }
            // New or updated messages re-query the database, and a fetch failure only closes the
            // dialog. An accept or reject reply updates the status of the message last tapped.
            if (msg.what == Msg.Business.BS_NOTICE_NEWS_MESSAGE) {
                activity.refreshMessages();
            } else if (msg.what == Msg.Business.BS_NOTICE_NEWS_MESSAGE_FAILE) {
                activity.handleDismissWait();
            } else if (msg.what == Msg.Business.BS_AGREE_OR_REJECT_JOIN_ENTERPRISE_SUCCESS) {
                activity.updateReadStatus();
            } else if (msg.what == Msg.Business.BS_AGREE_OR_REJECT_JOIN_ENTERPRISE_FAIL) {
                activity.handleEnterpriseError((Bundle) msg.obj);
            } else if (Msg.Business.BS_UPDATE_NOTICE_NEWS_MESSAGE == msg.what) {
                activity.onReloadMessages();
            }
        }
    }

    private void onReloadMessages() {
        refreshMessages();
    }

    /***
     * 更新阅读状态
     */
    private void updateReadStatus() {
        // 如果同意，则标记为1，如果拒绝，则状态标记为2
        if (!StringUtils.isEmpty(actionType) && actionType.equals("1")) {
            updateMessageStatus(1);
        } else if (!StringUtils.isEmpty(actionType) && actionType.equals("2")) {
            updateMessageStatus(2);
        }
    }

    /***
     * 更新消息状态
     */
    private void updateMessageStatus(int status) {
        // 根据msgId 查询
        MessageData message = databaseAccessor.getNewsDBHelper().queryNewsMessageByMsgId(selectedMsgId);
        // Requires a stored row for selectedMsgId whose extra parses as MessageExtraEntity. Only
        // the status changes in that object, which Gson then writes back into the same message
        // before the row is updated.
        String ext = message.getExtra();
        Gson gson = new Gson();
        MessageExtraEntity extraEntity = gson.fromJson(ext, MessageExtraEntity.class);
        // 修改状态
        extraEntity.setStatus(status);
        message.setExtra(gson.toJson(extraEntity));
        // 更新数据库
        databaseAccessor.getNewsDBHelper().updateNewsMessage(message);
        // 重新刷新界面
        refreshMessages();
    }


    /***
     * 处理企业错误信息
     */
    private void handleEnterpriseError(Bundle bundle) {
        // The reply bundle carries the body under "data" with an "isJSON" flag. Only JSON bodies
        // are parsed, and a non-JSON body or a null parse result shows the generic error toast.
        boolean isJSON = bundle.getBoolean("isJSON");
        String rawData = bundle.getString("data");
        EnterpriseError response = null;
        if (isJSON) {
            response = new Gson().fromJson(rawData, EnterpriseError.class);
        }
        if (response != null) {
            // Codes map to stored statuses: 3066 writes 2, 3067 writes 1, and 3064 or 3068 write 3
            // and show a toast. Any other code changes nothing and shows nothing.
            if (response.getErrorCode() == 3066) {
                updateMessageStatus(2);
            } else if (response.getErrorCode() == 3067) {
                updateMessageStatus(1);
            } else if (response.getErrorCode() == 3064) {
                updateMessageStatus(3);
                ToastUtils.showToast(this, R.string.string_operate_fail_enteprise_tip, Toast.LENGTH_SHORT);
            } else if (response.getErrorCode() == 3068) {
                updateMessageStatus(3);
                ToastUtils.showToast(this, R.string.string_other_proces, Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtils.showToast(this, R.string.error_op, Toast.LENGTH_SHORT);
        }
    }

    /***
     * 刷新消息列表
     */
    private void refreshMessages() {
        // 重新查询消息， 显示出来
        dismissWaitDialog();
        // Runs before the query, so the loaded rows already carry their read state.
        markAllAsRead();
        // 删除所有的数据后重新查询
        messages.clear();
        messages = queryAllMessages();
        updateEmptyView();
        // With an empty result, neither the adapter nor the stored preferences are updated.
        if (messages != null && messages.size() > 0) {
            sortMessagesByTime(messages);
            // 更新 点时间
            UserPreferences.getInstance().setLastMsgTime(currentUserId, 0L);
            // After sorting, index 0 is the newest message, so its id and timestamp become the
            // stored last id and timeline.
            UserPreferences.getInstance().setLastMsgId(messages.get(0).getMsgId(), currentUserId);
            UserPreferences.getInstance().setTimeline(currentUserId, String.valueOf(messages.get(0).getTimestamp()));
            messages = markMergedMessages(messages);
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
    }

    /***
     * 判断是否合并消息
     */
    private List<MessageData> markMergedMessages(List<MessageData> messages) {
        List<MessageData> messageList = new ArrayList<MessageData>();
        for (MessageData message : messages) {
            // The stored last time holds the previous message's timestamp, or 0 for the first
            // message after the reset, which is never merged.
            if (UserPreferences.getInstance().getLastMsgTime(currentUserId) != 0) {
                // Sorted newest first, the previous timestamp is never earlier, so the difference
                // is not negative. Example: previous 10:05:30 and this 10:04:10 differ by 80 s, so
                // minutesBetween gives 1 and the message merges. At 120 s it gives 2 and the
                // message does not merge.
                if (minutesBetween(message.getTimestamp(), UserPreferences.getInstance().getLastMsgTime(currentUserId)) <= 1) {
                    // 时间间隔小于等于1分钟, 设置为合并消息
                    message.setMerge(true);
                } else {
                    // 不合并
                    message.setMerge(false);
                }
            } else {
                message.setMerge(false);
            }
            messageList.add(message);
            // After the loop, the stored last time is the oldest message's timestamp.
            UserPreferences.getInstance().setLastMsgTime(currentUserId, message.getTimestamp());
        }
        return messageList;
    }

    private void handleDismissWait() {
        dismissWaitDialog();
    }

    private List<MessageData> queryAllMessages() {
        return databaseAccessor.getNewsDBHelper().selectAllNewsMessage();
    }

    private void markAllAsRead() {
        // Passing false selects the unread rows. Each one is marked read and written back through
        // the helper for currentUserId.
        List<MessageData> messages = databaseAccessor.getNewsDBHelper().queryNewsMessageNoReadList(false);
        if (messages != null && messages.size() > 0) {
            for (MessageData message : messages) {
                message.setRead(true);
                DBManager.getNewsDBHelper(currentUserId).updateNewsMessage(message);
            }
        }
    }

    /***
     * 毫秒求分钟
     */
    public long minutesBetween(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        // Integer division drops the remainder: 119999 ms gives 1 minute, 120000 ms gives 2, and
        // negative differences round toward zero.
        long diff = endDate.getTime() - startDate.getTime();
        return diff / (1000 * 60);
    }
}
