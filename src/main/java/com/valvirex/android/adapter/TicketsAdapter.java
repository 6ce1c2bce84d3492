/*
 * Binds voucher items to the platform's two-line list row. The first line is a formatted string of
 * the name and amount, and the second is the end time as the item carries it. setTickets replaces
 * the whole list and redraws every row. A null list becomes an empty one, so getItemCount never
 * sees null.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.net.bean.TicketsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The vouchers of the price-tickets dialog: each voucher's name and worth over its end time.
 */
public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketHolder> {

    private final Context context;
    /**
     * Starts empty, so the list shows no rows before setTickets is called.
     */
    private List<TicketsBean.ReceiveLastItemListBean> tickets = new ArrayList<>();

    public TicketsAdapter(Context context) {
        this.context = context;
    }

    public void setTickets(List<TicketsBean.ReceiveLastItemListBean> tickets) {
        this.tickets = tickets != null ? tickets : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TicketHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(TicketHolder holder, int position) {
        TicketsBean.ReceiveLastItemListBean ticket = tickets.get(position);
        // The string resource takes the voucher name and the money amount as its two format
        // arguments, in that order.
        holder.name.setText(context.getString(R.string.tickets_adapter_worth, ticket.getVoucherName(),
                ticket.getMoneyAmount()));
        holder.endTime.setText(ticket.getEndTime());
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    static class TicketHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView endTime;

        TicketHolder(View itemView) {
            super(itemView);
            // The two-line row provides text1 and text2, looked up once per inflated row and then
            // reused on each bind.
            name = itemView.findViewById(android.R.id.text1);
            endTime = itemView.findViewById(android.R.id.text2);
        }
    }
}
