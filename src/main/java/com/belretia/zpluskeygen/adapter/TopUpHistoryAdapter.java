/*
 * Renders a fixed list of top-up records, one row each, copying five text fields from the record
 * into the row. There is no click handling and no way to replace the list after construction.
 */
package com.belretia.zpluskeygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.topup.TopUpResult;

import java.util.ArrayList;

/**
 * Rows of the retailer's wallet top-ups: date, transaction number, from, to and points.
 */
public class TopUpHistoryAdapter extends RecyclerView.Adapter<TopUpHistoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * Final and never replaced, so to show new history the owner changes this list and notifies,
     * or builds a new adapter.
     */
    private final ArrayList<TopUpResult> topUpList;

    public TopUpHistoryAdapter(Context context, ArrayList<TopUpResult> topUpList) {
        this.context = context;
        this.topUpList = topUpList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The top_history_item layout has to hold the five ids the holder looks up.
        View view = LayoutInflater.from(context).inflate(R.layout.top_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TopUpResult topUp = topUpList.get(position);
        holder.transaction_date.setText(topUp.getTransaction_date());
        holder.transaction_number.setText(topUp.getTransaction_number());
        holder.transfer_from.setText(topUp.getTransfer_from());
        holder.transfer_to.setText(topUp.getTransfer_to());
        // Values appear exactly as received, with no currency sign or formatting added here.
        holder.transfer_points.setText(topUp.getTransfer_points());
    }

    @Override
    public int getItemCount() {
        return topUpList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView transaction_date, transaction_number, transfer_from, transfer_to, transfer_points;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            transaction_date = itemView.findViewById(R.id.transaction_date);
            transaction_number = itemView.findViewById(R.id.transaction_number);
            transfer_from = itemView.findViewById(R.id.transfer_from);
            transfer_to = itemView.findViewById(R.id.transfer_to);
            transfer_points = itemView.findViewById(R.id.transfer_points);
        }
    }
}
