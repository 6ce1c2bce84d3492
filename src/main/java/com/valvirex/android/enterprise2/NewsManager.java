/*
 * Fetches notice messages from the server for a given timestamp and request id, and stores each
 * one not already in the local news database as unread. When the fetch succeeds it then sends
 * message code 10106 to the caller's handler. An HTTP 204 also sends 10106, but saves nothing.
 * Other HTTP errors and exceptions go instead through the MessageRouter, from the caller's module
 * to ACTIVITY_PROXY_MODULE, under the notice-failure code.
 */
package com.valvirex.android.enterprise2;

import android.log.L;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rx.HttpSubscriber;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.util.JsonUtils;
import com.valvirex.shared.Msg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrovik.net.manager.ApiManager;

import java.sql.SQLException;

import retrofit2.HttpException;

import vulture.module.base.MessageRouter;
import vulture.module.base.ModuleTag;

/**
 * 消息通知功能
 */
public class NewsManager {

    private static final String TAG = "NoticeNewsManager";

    /**
     * This field is set by setHandler; getNewsMessage instead uses the handler passed as its own
     * parameter.
     */
    private ThreadedHandler handler;

    private NewsManager() {
    }

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    public static NewsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final NewsManager INSTANCE = new NewsManager();

    }

    /**
     * The handler gets only the success code. Failures reach the activity proxy module through
     * router, with moduleTag as the sender.
     */
    public void getNewsMessage(final ThreadedHandler handler, final MessageRouter router, final ModuleTag moduleTag,
                               final long timestamp, String requestId, final DatabaseAccessor databaseAccessor) {
        ApiManager.getInstance().getNewsMessage(timestamp, requestId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<Object>("getNewsMessage") {
                    @Override
                    public void onNext(Object jsonObject, boolean isJSON) {
                        super.onNext(jsonObject, isJSON);
                        // An answer that is not JSON sends nothing. Messages are saved before 10106
                        // goes out, so a receiver that reads the database sees them.
                        if (isJSON) {
                            // saveMessages runs on the main thread here, because of observeOn, and
                            // does its database work there.
                            NewsManager.this.saveMessages(jsonObject, timestamp, databaseAccessor);
                            Message message = Message.obtain();
                            message.what = 10106;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException exception, String message, boolean isJSON) {
                        super.onHttpError(exception, message, isJSON);
                        //204 无内容，按成功处理
                        if (exception.code() == 204) {
                            Message msg = Message.obtain();
                            msg.what = 10106;
                            handler.sendMessage(msg);
                        } else {
                            // For other HTTP errors, the error text from the subscriber becomes
                            // msg.obj, and the handler is not told.
                            Message msg = Message.obtain();
                            msg.what = Msg.Business.BS_NOTICE_NEWS_MESSAGE_FAILE;
                            msg.obj = message;
                            router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        // For any other exception, the Throwable itself becomes msg.obj and takes
                        // the same router path as an HTTP failure.
                        super.onException(e);
                        Message msg = Message.obtain();
                        msg.what = Msg.Business.BS_NOTICE_NEWS_MESSAGE_FAILE;
                        msg.obj = e;
                        router.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                    }
                });
    }

    /**
     * 解析并保存消息列表
     */
    private void saveMessages(final Object responseBody, final long timestamp, final DatabaseAccessor databaseAccessor) {
        JsonParser jsonParser = new JsonParser();
        // The body must be a JSON array at the top level, or getAsJsonArray throws
        // IllegalStateException. An empty array saves nothing, but 10106 is still sent.
        JsonArray jsonArray = jsonParser.parse(JsonUtils.toJson(responseBody)).getAsJsonArray();
        Gson gson = new Gson();
        for (JsonElement item : jsonArray) {
            MessageData messageResponse = gson.fromJson(item, MessageData.class);
            //判断本地消息是否存在，如果不存在则保存
            if (!hasMessage(messageResponse, databaseAccessor)) {
                saveMessage(messageResponse, databaseAccessor);
            }
        }

    }

    /**
     * 保存消息
     */
    public void saveMessage(final MessageData messageResponse, final DatabaseAccessor databaseAccessor) {
        // The read flag is forced to false before createOrUpdate, so every saved message starts as
        // unread. A SQLException is printed and dropped, and the caller still goes on to send
        // 10106.
        try {
            //消息保存新的
            messageResponse.setRead(false);
            databaseAccessor.getNewsDBHelper().getMessageDao().createOrUpdate(messageResponse);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地是否已经有该消息
     */
    public boolean hasMessage(MessageData messageResponse, DatabaseAccessor databaseAccessor) {
        // The lookup uses both the message's timestamp and its msgId, as the duplicate check in
        // saveMessages needs.
        boolean hasMsg = databaseAccessor.getNewsDBHelper().queryHasMessage(messageResponse.getTimestamp(), messageResponse.getMsgId());
        L.i(TAG, "is have message:" + hasMsg);
        return hasMsg;
    }


}
