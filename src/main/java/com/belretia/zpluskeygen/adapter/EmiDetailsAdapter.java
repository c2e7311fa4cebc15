/*
 * Binds one customer's instalments into rows and lets an unpaid row be marked paid. Binding
 * decides per row, from its status, whether a click listener is attached. A click opens a remark
 * dialog; a non-empty remark closes it and sends update_emi_paid with the stored session values
 * and CustomerID. On a success reply the hosting activity's result is set and its getEmiDetails is
 * called to reload; any other reply or a failure only shows a toast. The Context has to be the
 * EmiDetailsActivity itself, because the callback casts it to that class.
 */
package com.belretia.zpluskeygen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.activity.EmiDetailsActivity;
import com.belretia.zpluskeygen.api.CommonPost;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.emi.EMIDetailsResult;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instalments of one customer's EMI plan. Tapping an unpaid row asks for a remark and records the
 * instalment paid at the server; the screen then reloads and its result tells the due list to
 * reload too.
 */
public class EmiDetailsAdapter extends RecyclerView.Adapter<EmiDetailsAdapter.ViewHolder> {
    /**
     * Used for inflating, strings and toasts, and cast to Activity and to EmiDetailsActivity after
     * a paid update, so an application context would not work here.
     */
    private final Context ctx;
    /**
     * Kept as the reference handed in; binding and getItemCount read it live, so the owner must
     * notify the adapter after changing it.
     */
    private final ArrayList<EMIDetailsResult> list;
    /**
     * Sent as customer_id with every paid update made through this adapter.
     */
    private final String CustomerID;

    public EmiDetailsAdapter(Context ctx, ArrayList<EMIDetailsResult> list, String CustomerID) {
        this.ctx = ctx;
        this.list = list;
        this.CustomerID = CustomerID;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.emi_details_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final because the click listener below captures it to read the instalment id.
        final EMIDetailsResult emi = list.get(position);
        holder.emi_date.setText(emi.getEmi_date());
        holder.emi_amount.setText(ctx.getString(R.string.Rupees) + emi.getEmi_amount());
        holder.pay_date.setText(emi.getPay_date());
        holder.pay_mode.setText(emi.getPay_mode());
        // "1" is paid; anything else is still open and can be recorded paid.
        if ("1".equals(emi.getStatus())) {
            holder.emi_status.setText(ctx.getString(R.string.Paid));
            // Views are recycled, so the listener has to be cleared: a holder last bound to an
            // unpaid row would otherwise keep a listener that opens the dialog for this paid one.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.emi_status.setText(ctx.getString(R.string.Unpaid));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemarkDialog(emi.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void showRemarkDialog(final String emiId) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_remark, null);
        // The remark box has the id editText_emiAmount in the dialog layout; whatever is typed
        // there is sent as remark.
        final EditText remarkTxt = view.findViewById(R.id.editText_emiAmount);
        Button btn_save = view.findViewById(R.id.btn_save);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        // Built without dialog buttons of its own; the layout's save and cancel buttons dismiss it
        // by hand.
        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.UpdatePaidRemark)
                .setMessage(R.string.UpdatePaidRemarkMsg)
                .setView(view)
                .create();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = remarkTxt.getText().toString().trim();
                // Whitespace-only input is empty after trim, so e.g. "  " keeps the dialog open
                // and shows the prompt text as a toast.
                if (remark.isEmpty()) {
                    Toast.makeText(ctx, ctx.getString(R.string.UpdatePaidRemarkMsg), Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog closes before the request is sent; the outcome is reported only by
                // toast from the callback.
                dialog.dismiss();
                updateEmiPaid(emiId, remark);
            }
        });
        dialog.show();
    }

    /**
     * Reads MPIN, AccountID and AuthToken from SharedPrefs on each call and sends them with the
     * instalment id, the remark and a fresh ts from CommonUtil.getToken(); req is sent empty. The
     * call is enqueued, so the result arrives later in the callbacks below.
     */
    private void updateEmiPaid(String emiId, String remark) {
        String MPIN = SharedPrefs.getStringValue("MPIN", ctx);
        String AccountID = SharedPrefs.getStringValue("AccountID", ctx);
        String AuthToken = SharedPrefs.getStringValue("AuthToken", ctx);
        long token = CommonUtil.getToken();
        RetrofitClient.getPostService().update_emi_paid("", AccountID, AuthToken, MPIN, CustomerID, emiId, remark, String.valueOf(token)).enqueue(new Callback<CommonPost>() {
            @Override
            public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response) {
                CommonPost post = response.body();
                // Success needs all three: a 2xx status, a parsed body, and response equal to
                // "success" ignoring case. For example, a 200 whose response is "failed" goes to
                // the else branch and shows the server's message.
                if (response.isSuccessful() && post != null && "success".equalsIgnoreCase(post.getResponse())) {
                    Toast.makeText(ctx, post.getMessage(), Toast.LENGTH_LONG).show();
                    // The due list reloads on RESULT_OK with Flag true.
                    ((Activity) ctx).setResult(Activity.RESULT_OK, new Intent().putExtra("Flag", true));
                    ((EmiDetailsActivity) ctx).getEmiDetails();
                } else {
                    // Retrofit gives no body for a non-2xx reply, so the HTTP status message is
                    // shown instead.
                    Toast.makeText(ctx, post != null ? post.getMessage() : response.message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t) {
                // Network or parse failures end here; nothing is reloaded and no result is set.
                Toast.makeText(ctx, ctx.getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Looks up the row's five text views once per inflated row, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView emi_date, emi_amount, emi_status, pay_date, pay_mode;

        ViewHolder(View itemView) {
            super(itemView);
            emi_date = itemView.findViewById(R.id.emi_date);
            emi_amount = itemView.findViewById(R.id.emi_amount);
            emi_status = itemView.findViewById(R.id.emi_status);
            pay_date = itemView.findViewById(R.id.pay_date);
            pay_mode = itemView.findViewById(R.id.pay_mode);
        }
    }
}
