/*
 * Asks for the MPIN saved in shared preferences and, on a match, dismisses itself and notifies the
 * hosting activity through BannerCallback. The OTP field records the entered code only once all
 * digits are filled. The button compares that code with the saved one, and a mismatch shakes and
 * clears the field.
 */
package com.belretia.zpluskeygen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.broooapps.otpedittext2.OnCompleteListener;
import com.broooapps.otpedittext2.OtpEditText;
import com.bumptech.glide.Glide;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.util.SharedPrefs;

public class MPinDialog extends Dialog {

    private BannerCallback bannerCallback;
    private Activity activity;
    private ImageView GIF;
    private OtpEditText otpEditText;
    private String mMPIN, mSavedMPIN;

    public interface BannerCallback {
        void onBannerCallback();
    }

    public MPinDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The cast requires the Activity passed in to implement BannerCallback; any other Activity
        // throws ClassCastException here.
        this.bannerCallback = (BannerCallback) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mpin);
        AppCompatButton mpin_button = findViewById(R.id.mpin_button);
        /*
         * GETTING SAVED MPIN FROM SHARED PREFERENCE
         * */
        mSavedMPIN = SharedPrefs.getStringValue("MPIN", activity.getApplicationContext());
        // The lambda reads otpEditText, which is assigned further down; this works because clicks
        // arrive only after onCreate returns. mMPIN stays null until the field is complete, and
        // comparing a saved value with null gives false.
        mpin_button.setOnClickListener(v -> {
            if (mSavedMPIN.equals(mMPIN)) {
                dismiss();
                // dismiss runs before the callback, so the host reacts with the dialog already
                // closed.
                bannerCallback.onBannerCallback();
            } else {
                otpEditText.triggerErrorAnimation();
                otpEditText.setText("");
            }
        });
        /*
         * Show GIF
         * */
        GIF = findViewById(R.id.GIF);
        Glide.with(getContext()).asGif().load(R.drawable.background_gif).into(GIF);
        otpEditText = findViewById(R.id.oev_view);
        // REMEMBER THE ENTERED MPIN ONCE ALL DIGITS ARE FILLED
        otpEditText.setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(String content) {
                try {
                    // GET THE OTP VALUE
                    if ((otpEditText.getOtpValue()) != null) {
                        mMPIN = content;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
