/*
 * Shows a dialog where the user types a PIN twice and registers it with the server for the stored
 * account. onCreate wires the views, reads AccountID and AuthToken from SharedPrefs and takes one
 * token from CommonUtil.getToken, which the button click later passes to RetailerDeviceMpin. The
 * click compares both entered values and, on a match, sends the request asynchronously. A success
 * reply stores the PIN, the OTP_VERIFY flag and the user's full name, then clears the activity
 * stack and opens MainActivity. Every other reply leaves the dialog open and shows a toast.
 */
package com.belretia.zpluskeygen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.broooapps.otpedittext2.OnCompleteListener;
import com.broooapps.otpedittext2.OtpEditText;
import com.bumptech.glide.Glide;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.mpin.MpinPost;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetMPinDialog extends Dialog
{
    /**
     * Host activity, used for toasts, string lookups, the application context passed to
     * SharedPrefs, and finishing the task on success.
     */
    private Activity mContext;
    private AppCompatButton mMPinButton;
    OtpEditText mMPinConfirm, mMPinEditText;
    /**
     * Set by the completion listeners, but the click handler overwrites both from the fields just
     * before comparing them.
     */
    String mMPinConfirmValue, mMPinValue;
    private ImageView GIF;
    /**
     * Empty until onCreate loads them from SharedPrefs; they are sent unchanged with the PIN
     * request.
     */
    private String AccountID = "", AuthToken = "";
    private LinearLayout progressLayout;
    private TextView Message;

    public SetMPinDialog(@NonNull Activity context)
    {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_mpin_layout);

        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        mMPinButton = findViewById(R.id.mpin_button);

        GIF = findViewById(R.id.GIF);
        Glide.with(getContext()).asGif()
                .load(R.drawable.background_gif).into(GIF);

        // The token is taken once, when the dialog is created, so every submit from this dialog
        // instance sends the same value.
        final long Token = CommonUtil.getToken();
        AccountID = SharedPrefs.getStringValue("AccountID", mContext.getApplicationContext());
        AuthToken = SharedPrefs.getStringValue("AuthToken", mContext.getApplicationContext());

        // The listener uses mMPinEditText and mMPinConfirm, which are only looked up further down;
        // this works because a click can only arrive after onCreate has returned.
        mMPinButton.setOnClickListener(v -> {
            // The values are read from the fields as they stand now: a field not filled to the
            // end gives null, and this check fails.
            mMPinValue = mMPinEditText.getOtpValue();
            mMPinConfirmValue = mMPinConfirm.getOtpValue();
            // Example: "1234" and "1234" sends the request; "1234" and "1243", or a first field
            // left unfinished, shakes both fields instead.
            if(mMPinValue!=null && mMPinValue.equals(mMPinConfirmValue))
            {
                RetailerDeviceMpin(Token,mMPinValue);
            }
            else
            {
                mMPinEditText.triggerErrorAnimation();
                mMPinConfirm.triggerErrorAnimation();
                Toast.makeText(mContext,"Enter Pin",Toast.LENGTH_SHORT).show();
            }
        });

        mMPinEditText = findViewById(R.id.oev_view);
        mMPinConfirm = findViewById(R.id.mpin);

        // Caches the first PIN once it is complete; the comparison does not depend on this cache
        // because the click reads the field again.
        mMPinEditText.setOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(String value)
            {
                try
                {
                    if (mMPinEditText.getOtpValue()!=null)
                    {
                        mMPinValue = value;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        mMPinConfirm.setOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(String value)
            {
                try
                {
                    if (mMPinConfirm.getOtpValue()!=null)
                    {
                        mMPinConfirmValue = value;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the PIN with the stored AccountID and AuthToken and the token as a string, with an
     * empty string as the first argument. The progress overlay is shown before the call and hidden
     * at the start of either callback.
     */
    private void RetailerDeviceMpin(long token, String Mpin)
    {
        try
        {
            progressLayout.setVisibility(View.VISIBLE);
            Message.setText(mContext.getString(R.string.PleaseWaitValidating));
            RetrofitClient.getPostService().setRetailerDeviceMpin("",AccountID,AuthToken,Mpin,String.valueOf(token)).enqueue(new Callback<MpinPost>()
            {
                @Override
                public void onResponse(@NonNull Call<MpinPost> call, @NonNull Response<MpinPost> response)
                {
                    try
                    {
                        progressLayout.setVisibility(View.GONE);
                        if (response.isSuccessful())
                        {
                            MpinPost resp = response.body();
                            if (resp.getResponse()!=null)
                            {
                                // Success needs the reply text "success" (in any letter case) and
                                // at least one data entry, because the full name is read from
                                // entry 0.
                                if (resp.getResponse().equalsIgnoreCase("success") && resp.getData()!=null && resp.getData().size()>0)
                                {
                                    SharedPrefs.setStringValue("MPIN",Mpin,mContext.getApplicationContext());
                                    Toast.makeText(mContext,resp.getMessage(), Toast.LENGTH_LONG).show();
                                    SharedPrefs.setABoolean(mContext,"OTP_VERIFY",true);
                                    SharedPrefs.setStringValue("Fullname",resp.getData().get(0).getFullname(),mContext.getApplicationContext());

                                    Log.e("TAG",resp.getData().get(0).getFullname());
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    // finishAffinity closes the host activity and those below it
                                    // in the task, so MainActivity starts as the only screen;
                                    // dismiss then removes the dialog from the finishing activity.
                                    mContext.finishAffinity();
                                    mContext.startActivity(intent);
                                    dismiss();
                                }
                                else
                                {
                                    Toast.makeText(mContext,resp.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(mContext,mContext.getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            // For an HTTP error status, the toast shows the response's status
                            // message.
                            Toast.makeText(mContext,response.message(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(mContext,"Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(@NonNull Call<MpinPost> call, @NonNull Throwable t)
                {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext,mContext.getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e)
        {
            // Reached if building or queueing the call throws; the overlay is hidden again so the
            // user can retry.
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(mContext,mContext.getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
