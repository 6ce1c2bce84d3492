/*
 * Each message may carry a JSON extra describing a join request. Binding parses it with Gson every
 * time; an extra with an enterprise id decides whether the accept and reject buttons or a status
 * line shows. Setters only store values, so the caller must notify the adapter to redraw.
 */
package com.valvirex.android.enterprise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.remote.IServiceAIDL;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valvirex.android.R;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.MessageExtraEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The news list. Each message shows its title, text and time; a message merged with the one
 * above it (within a minute) leaves its time out. A request to join an enterprise carries its
 * enterprise in the extra: while its status is 0 it offers accept ("1") and reject ("2"),
 * afterwards it shows the outcome (1 accepted, 2 rejected, 3 handled elsewhere).
 */
public class MessageNewsAdapter extends RecyclerView.Adapter<MessageNewsAdapter.MessageHolder> {

    public interface OnInviteActionListener {
        void onAcceptInvite(String msgId, String entId, String status);

        void onRejectInvite(String msgId, String entId, String status);
    }

    /**
     * Indexed by status; slot 0 is never read, since only statuses 1 to 3 reach this array.
     */
    private static final int[] STATUS_TEXTS = {0, R.string.message_news_accepted,
            R.string.message_news_rejected, R.string.message_news_handled};

    private final Context context;
    /**
     * One Gson instance reused for every bind.
     */
    private final Gson gson = new Gson();
    private List<MessageData> messages = new ArrayList<>();
    private IServiceAIDL service;
    private LoginResponse loginResponse;
    private OnInviteActionListener listener;

    public MessageNewsAdapter(Context context) {
        this.context = context;
    }

    public void setAIDLService(IServiceAIDL service) {
        this.service = service;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public void setMessages(List<MessageData> messages) {
        // A null list becomes empty, so getItemCount and binding never see null.
        this.messages = messages != null ? messages : new ArrayList<>();
    }

    public void setOnInviteActionListener(OnInviteActionListener listener) {
        this.listener = listener;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.message_news_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MessageData message = messages.get(position);
        holder.title.setText(message.getMsgTitle());
        holder.desc.setText(message.getMsgDesc());
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getTimestamp()));
        // Set on every bind because holders are reused, so a merged row does not keep a time shown
        // for an earlier row.
        holder.time.setVisibility(message.isMerge() ? View.GONE : View.VISIBLE);
        MessageExtraEntity extra = readExtra(message);
        // Status 0 means the request awaits an answer, so the buttons show.
        boolean pending = extra != null && extra.getStatus() == 0;
        holder.actions.setVisibility(pending ? View.VISIBLE : View.GONE);
        // Statuses outside 1 to 3, such as negative values or 5, show neither the buttons nor a
        // status line.
        boolean done = extra != null && extra.getStatus() > 0 && extra.getStatus() < STATUS_TEXTS.length;
        holder.status.setVisibility(done ? View.VISIBLE : View.GONE);
        if (done) {
            holder.status.setText(STATUS_TEXTS[extra.getStatus()]);
        }
        // The handlers capture this bind's message and extra; the buttons that reach them are
        // shown only when the extra is non-null with status 0.
        holder.accept.setOnClickListener(v -> {
            if (listener != null) {
                // "1" and "2" are passed as the answer to the request.
                listener.onAcceptInvite(message.getMsgId(), extra.getEnterpriseId(), "1");
            }
        });
        holder.reject.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRejectInvite(message.getMsgId(), extra.getEnterpriseId(), "2");
            }
        });
    }

    /**
     * The join request in a message's extra, or null for any other message.
     */
    private MessageExtraEntity readExtra(MessageData message) {
        try {
            // fromJson returns null for a null or empty extra and throws JsonSyntaxException for
            // malformed JSON; JSON without an enterprise id also counts as no request.
            MessageExtraEntity extra = gson.fromJson(message.getExtra(), MessageExtraEntity.class);
            return extra != null && extra.getEnterpriseId() != null ? extra : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;
        final TextView time;
        final TextView status;
        final View actions;
        final View accept;
        final View reject;

        MessageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.message_news_title);
            desc = itemView.findViewById(R.id.message_news_desc);
            time = itemView.findViewById(R.id.message_news_time);
            status = itemView.findViewById(R.id.message_news_status);
            actions = itemView.findViewById(R.id.message_news_actions);
            accept = itemView.findViewById(R.id.message_news_accept);
            reject = itemView.findViewById(R.id.message_news_reject);
        }
    }
}
