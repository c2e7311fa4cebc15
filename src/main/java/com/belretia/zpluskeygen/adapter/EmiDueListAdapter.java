/*
 * Lists customers with an EMI due and opens the details screen for one of them. Each bind sets
 * four texts and a click listener that starts EmiDetailsActivity with the row's customer id.
 * EmiDueListActivity.DETAILS_RESULT is used as the request code so that activity can recognise the
 * returning result. setData swaps the whole list and redraws every row.
 */
package com.belretia.zpluskeygen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.activity.EmiDetailsActivity;
import com.belretia.zpluskeygen.activity.EmiDueListActivity;
import com.belretia.zpluskeygen.api.customer.CustomerResult;

import java.util.ArrayList;

/**
 * Rows of the EMI due list: name, mobile, next due date and its amount. A row opens the customer's
 * EMI details for result, so the list reloads when an instalment was marked paid there.
 */
public class EmiDueListAdapter extends RecyclerView.Adapter<EmiDueListAdapter.ViewHolder> {
    private final Context ctx;
    /**
     * Not final because setData replaces it; the adapter keeps the reference it is given.
     */
    private ArrayList<CustomerResult> list;

    public EmiDueListAdapter(Context ctx, ArrayList<CustomerResult> list) {
        this.ctx = ctx;
        this.list = list;
    }

    public void setData(ArrayList<CustomerResult> list) {
        this.list = list;
        // Rebinds every row, since no finer change is known.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.emiduelist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CustomerResult customer = list.get(position);
        holder.Fullname.setText(customer.getFullname());
        holder.Mobile.setText(customer.getMobile());
        holder.EMIDueDate.setText(customer.getEmi_date());
        holder.emi_amount.setText(ctx.getString(R.string.Rupees) + customer.getEmi_amount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ctx is cast to Activity to start for a result, so the adapter must be built with
                // an Activity; the result comes back to that activity's onActivityResult.
                Intent intent = new Intent(ctx, EmiDetailsActivity.class);
                // "CustomerID" is the extra through which the details screen is handed the
                // customer.
                intent.putExtra("CustomerID", customer.getId());
                ((Activity) ctx).startActivityForResult(intent, EmiDueListActivity.DETAILS_RESULT);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView Fullname, Mobile, EMIDueDate, emi_amount;

        ViewHolder(View itemView) {
            super(itemView);
            Fullname = itemView.findViewById(R.id.Fullname);
            Mobile = itemView.findViewById(R.id.Mobile);
            EMIDueDate = itemView.findViewById(R.id.EMIDueDate);
            emi_amount = itemView.findViewById(R.id.emi_amount);
        }
    }
}
