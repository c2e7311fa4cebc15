/*
 * Lists customers with a checkbox each, for choosing several to lock or unlock at once. Binding
 * writes the check state from the customer's isSelected and writes changes back through
 * setSelected. The selection therefore lives in the CustomerResult objects rather than in the
 * views, and it survives scrolling and recycling. setData swaps the list and redraws.
 */
package com.belretia.zpluskeygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.customer.CustomerResult;

import java.util.ArrayList;

/**
 * Customer rows of the multiple lock/unlock screen; the check of each row is the customer's
 * isSelected flag.
 */
public class LockUnlockAdapter extends RecyclerView.Adapter<LockUnlockAdapter.ViewHolder> {

    private final Context context;
    /**
     * Replaced by setData; since the selection flags live in these objects, a new list brings its
     * own flags.
     */
    private ArrayList<CustomerResult> customerList;

    public LockUnlockAdapter(Context context, ArrayList<CustomerResult> customerList) {
        this.context = context;
        this.customerList = customerList;
    }

    public void setData(ArrayList<CustomerResult> customerList) {
        this.customerList = customerList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lockunlock_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomerResult customer = customerList.get(position);
        holder.Fullname.setText(customer.getFullname());
        holder.Mobile.setText(customer.getMobile());
        // imei_slot is shown unchanged in the IMEI field.
        holder.IMEI.setText(customer.getImei_slot());
        // The device's lock state is the first device entry's lock_status, "1" meaning locked.
        boolean locked = customer.getData() != null && customer.getData().size() > 0
                && "1".equals(customer.getData().get(0).getLock_status());
        holder.LockStatusTV.setText(context.getString(locked ? R.string.Locked : R.string.Unlocked));
        // The listener is removed before setChecked. Otherwise, restoring the state of a recycled
        // holder would fire the previous row's listener and change that customer's flag.
        holder.Selected.setOnCheckedChangeListener(null);
        holder.Selected.setChecked(customer.isSelected());
        holder.Selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                customer.setSelected(checked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row toggles the box, which fires the listener above and
                // updates the flag.
                holder.Selected.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }

    /**
     * Holds the checkbox and four text views of one row, looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox Selected;
        TextView Fullname, Mobile, IMEI, LockStatusTV;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            Selected = itemView.findViewById(R.id.Selected);
            Fullname = itemView.findViewById(R.id.Fullname);
            Mobile = itemView.findViewById(R.id.Mobile);
            IMEI = itemView.findViewById(R.id.IMEI);
            LockStatusTV = itemView.findViewById(R.id.LockStatusTV);
        }
    }
}
