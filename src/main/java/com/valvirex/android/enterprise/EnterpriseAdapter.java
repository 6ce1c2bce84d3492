/*
 * setData and setKeyword only store values, so the caller must notify the adapter to redraw. Each
 * bound row shows the company name with the first occurrence of the keyword colored, and passes a
 * click to the listener if one is set.
 */
package com.valvirex.android.enterprise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.contact.CompanyResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise names that match what the user types, the typed keyword highlighted in each. A
 * tap hands the position and the name to the listener.
 */
public class EnterpriseAdapter extends RecyclerView.Adapter<EnterpriseAdapter.NameHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, String name);
    }

    private final Context context;
    private List<CompanyResponse> data = new ArrayList<>();
    private String keyword;
    private OnItemClickListener listener;

    public EnterpriseAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CompanyResponse> data) {
        // A null list becomes empty, so getItemCount and binding never see null.
        this.data = data != null ? data : new ArrayList<>();
    }

    /**
     * Null or empty means no highlight.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform one-line layout, whose text view has the id android.R.id.text1 that
        // NameHolder looks up.
        return new NameHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        String name = data.get(position).getName();
        SpannableString text = new SpannableString(name);
        // indexOf is case-sensitive and finds only the first match: name "Acme Labs" with keyword
        // "Lab" gives start 5 and colors characters 5 to 7.
        int start = keyword == null || keyword.isEmpty() ? -1 : name.indexOf(keyword);
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.jalrovik_main_blue)),
                    start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.name.setText(text);
        // A new click handler per bind; the position is read from the holder at click time, as the
        // row may have moved since it was bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) for a row no longer in the
                // adapter, and that value is passed on unchanged.
                listener.onItemClick(holder.getAdapterPosition(), name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's text view so binding does not look it up again.
     */
    static class NameHolder extends RecyclerView.ViewHolder {
        final TextView name;

        NameHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
