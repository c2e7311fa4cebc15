/*
 * Binds each CustomerResult to a customer_item row and wires its four buttons to other screens.
 * Server status codes map to labels from the codes array. The lock state comes from the first
 * entry of the customer's data list. Three of the buttons start their screens for result through
 * the hosting Activity, and CustomerListActivity tells those apart by ADD_RESULT, EMI_RESULT and
 * SIGN_RESULT. The details button uses a plain start.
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
import com.belretia.zpluskeygen.activity.AddCustomerActivity;
import com.belretia.zpluskeygen.activity.CustomerListActivity;
import com.belretia.zpluskeygen.activity.EmiDetailsActivity;
import com.belretia.zpluskeygen.activity.SignatureCustomerActivity;
import com.belretia.zpluskeygen.activity.UpdateCustomerActivity;
import com.belretia.zpluskeygen.api.customer.CustomerResult;

import java.util.ArrayList;

/**
 * Rows of the customer list: name, mobile, IMEI, status and the lock state of the customer's
 * device, with the row actions edit, EMI plan, EMI details and signature. The screens that can
 * change the row are started for result, so CustomerListActivity reloads when they return Flag.
 */
public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> {
    /**
     * Must be an Activity, because the click handlers cast it to start screens for result.
     */
    private final Context ctx;
    /**
     * setData replaces the whole list; the adapter reads it but never changes it.
     */
    private ArrayList<CustomerResult> list;

    public CustomerAdapter(Context ctx, ArrayList<CustomerResult> list) {
        this.ctx = ctx;
        this.list = list;
    }

    public void setData(ArrayList<CustomerResult> list) {
        this.list = list;
        // Redraws every row, since the new list may differ in both size and order.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.customer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the click listeners below capture this row's customer.
        final CustomerResult customer = list.get(position);
        holder.FullName.setText(customer.getFullname());
        holder.Mobile.setText(customer.getMobile());
        holder.IMEI.setText(customer.getImei_slot());
        // The array codes lists All, Install, Uninstall, Inactive, Deactivated: the spinner order.
        String[] codes = ctx.getResources().getStringArray(R.array.codes);
        String status = customer.getStatus();
        // Status "1" shows codes[1], "3" codes[2], "0" codes[3] and "2" codes[4]; any other value,
        // null included, leaves the label blank, and codes[0] is never shown here.
        holder.DeviceStatus.setText("1".equals(status) ? codes[1] : "3".equals(status) ? codes[2]
                : "0".equals(status) ? codes[3] : "2".equals(status) ? codes[4] : "");
        // Only the first data entry is read: lock_status "1" shows Locked and any other value
        // Unlocked. The else branch clears text left over from a recycled row.
        if (customer.getData() != null && customer.getData().size() > 0) {
            holder.LockStatusTV.setText("1".equals(customer.getData().get(0).getLock_status())
                    ? ctx.getString(R.string.Locked) : ctx.getString(R.string.Unlocked));
        } else {
            holder.LockStatusTV.setText("");
        }
        holder.Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, AddCustomerActivity.class);
                // Passes the customer object itself as an extra, together with EDIT true.
                intent.putExtra("EDIT", true);
                intent.putExtra("CustomerDetails", customer);
                ((Activity) ctx).startActivityForResult(intent, CustomerListActivity.ADD_RESULT);
            }
        });
        holder.EmiEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Flag extra is sent, so UpdateCustomerActivity returns RESULT_OK after saving
                // instead of going on to the signature.
                Intent intent = new Intent(ctx, UpdateCustomerActivity.class);
                intent.putExtra("CustomerID", customer.getId());
                intent.putExtra("IMEI", customer.getImei_slot());
                ((Activity) ctx).startActivityForResult(intent, CustomerListActivity.EMI_RESULT);
            }
        });
        holder.ViewEMIDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, EmiDetailsActivity.class);
                intent.putExtra("CustomerID", customer.getId());
                // A plain start with no request code, so this screen sends no result back.
                ctx.startActivity(intent);
            }
        });
        holder.SignatureEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, SignatureCustomerActivity.class);
                intent.putExtra("CustomerID", customer.getId());
                intent.putExtra("IMEI", customer.getImei_slot());
                String signature = customer.getSignature_pic();
                // An existing signature opens with SignatureFlag 2 and its stored path; without
                // one the flag is 1, the same value UpdateCustomerActivity sends for a new
                // customer.
                if (signature != null && !signature.isEmpty()) {
                    intent.putExtra("SignatureFlag", 2);
                    intent.putExtra("SignaturePath", signature);
                } else {
                    intent.putExtra("SignatureFlag", 1);
                }
                // A null price is sent as an empty string.
                intent.putExtra("product_price", customer.getProduct_price() == null ? "" : customer.getProduct_price());
                // BeforeInactive is true only for status "0", the code shown as codes[3].
                intent.putExtra("BeforeInactive", "0".equals(status));
                ((Activity) ctx).startActivityForResult(intent, CustomerListActivity.SIGN_RESULT);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView FullName, Mobile, IMEI, DeviceStatus, LockStatusTV, Edit, EmiEdit, ViewEMIDetails, SignatureEdit;

        ViewHolder(View itemView) {
            super(itemView);
            FullName = itemView.findViewById(R.id.FullName);
            Mobile = itemView.findViewById(R.id.Mobile);
            IMEI = itemView.findViewById(R.id.IMEI);
            DeviceStatus = itemView.findViewById(R.id.DeviceStatus);
            LockStatusTV = itemView.findViewById(R.id.LockStatusTV);
            Edit = itemView.findViewById(R.id.Edit);
            EmiEdit = itemView.findViewById(R.id.EmiEdit);
            ViewEMIDetails = itemView.findViewById(R.id.ViewEMIDetails);
            SignatureEdit = itemView.findViewById(R.id.SignatureEdit);
        }
    }
}
