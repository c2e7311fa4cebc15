/*
 * Requests a one-time code for the saved account by SMS and checks what the user types against it.
 * onCreate reads the account id saved after login and calls VerificationCode. That method masks
 * and shows the saved phone number, asks the server to send a code and starts a 60-second
 * countdown that hides the resend link until it ends. The code from the server response is kept in
 * OTP. The verify button accepts input only when it equals that value, then records OTP_VERIFY and
 * opens MainActivity.
 */
package com.belretia.zpluskeygen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.login.OTPPost;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpSmsVerificationActivity extends AppCompatActivity {

    private AppCompatButton VerifyOTP;
    private TextInputEditText EnterOTP;
    private TextView ResendOTP, Message, OTPNumber, time;
    private LinearLayout progressLayout;
    private ImageView GIF;
    private CommonUtil commonUtil;
    /**
     * OTP stays null until a send succeeds, and each success replaces it, so only the latest code
     * verifies.
     */
    private String AccountID = null, OTP = null;
    /** The resend countdown; cancelled when a new one starts and when the screen goes away. */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_sms_verification);
        // BLOCK SCREENSHOTS AND SCREEN RECORDING
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        VerifyOTP = findViewById(R.id.VerifyOTP);
        EnterOTP = findViewById(R.id.EnterOTP);
        ResendOTP = findViewById(R.id.ResendOTP);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        OTPNumber = findViewById(R.id.OTPNumber);
        time = findViewById(R.id.time);
        commonUtil = new CommonUtil();
        // Read once here; get_otp_by_sms sends this value with every send and resend.
        AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
        VerifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(EnterOTP.getText().toString().trim())) {
                    Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.PleaseEnterOTP), Toast.LENGTH_SHORT).show();
                } else {
                    // Input is trimmed, so " 1234 " matches a code of 1234; while OTP is still
                    // null every entry is rejected.
                    if ((OTP != null) && (OTP.equals(EnterOTP.getText().toString().trim()))) {
                        Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.VerifySuccessfully), Toast.LENGTH_LONG).show();
                        // OTP_VERIFY is stored before leaving, and finish keeps this screen off
                        // the back stack behind MainActivity.
                        SharedPrefs.setABoolean(getApplicationContext(), "OTP_VERIFY", true);
                        Intent i = new Intent(OtpSmsVerificationActivity.this, MainActivity.class);
                        i.putExtra("ChangeMpin",false);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.WrongOTP), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerificationCode();
            }
        });
        VerificationCode();
    }

    private void VerificationCode() {
        final String Number = SharedPrefs.getStringValue("RETAILER_NUMBER", getApplicationContext());
        // An empty number skips the request, but the countdown below still starts, so resend
        // appears after a minute either way.
        if (!Number.isEmpty()) {
            Log.e("RESPONSE", Number);
            // The lookahead replaces each word character that still has at least four word
            // characters after it, so "9876543210" becomes "******3210".
            String maskedNumber = Number.replaceAll("\\w(?=\\w{4})", "*");
            OTPNumber.setText(maskedNumber);
            long token = CommonUtil.getToken();
            get_otp_by_sms(token);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.RetailerNumberEmpty), Toast.LENGTH_SHORT).show();
        }
        // Resend is hidden and any running countdown cancelled first, so two timers never update
        // the label or reveal the link early.
        ResendOTP.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
        }
        // Runs 60000 ms in total with a tick every 1000 ms; timer is assigned on every call, so
        // onDestroy finds it set.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    public void run() {
                        // Subtracting the whole minutes leaves the seconds within the current
                        // minute; 45300 ms gives 45 - 0 = 45 sec.
                        time.setText(String.format("%d sec",
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(
                                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }
                });
            }

            @Override
            public void onFinish() {
                // The link returns only when the full minute has passed; a new VerificationCode
                // call hides it again.
                ResendOTP.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    // SEND OTP BY SMS FUNCTION STARTS HERE
    @SuppressLint("WrongConstant")
    private void get_otp_by_sms(long token) {
        try {
            Message.setText(getString(R.string.PleaseWaitSendingSMS));
            progressLayout.setVisibility(View.VISIBLE);
            // The first argument is sent empty, along with the AccountID read in onCreate and this
            // send's token.
            final Call<OTPPost> otpCall = RetrofitClient.getPostService().get_otp_by_sms("",AccountID, String.valueOf(token));
            otpCall.enqueue(new Callback<OTPPost>() {
                @Override
                public void onResponse(Call<OTPPost> call, Response<OTPPost> response) {
                    try {
                        // The spinner is hidden before the body is read, so any response clears it
                        // whatever its outcome.
                        progressLayout.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            final OTPPost data = response.body();
                            if (data.getResponse().equalsIgnoreCase("success")) {
                                Toast.makeText(getApplicationContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                                // Only the first record's code is kept, overwriting any code from
                                // an earlier send.
                                OTP = data.getData().get(0).getOtp();
                            } else {
                                Toast.makeText(getApplicationContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<OTPPost> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
        // SEND OTP BY SMS FUNCTION ENDS HERE

        @Override
        protected void onDestroy () {
            super.onDestroy();
            // VerificationCode in onCreate always sets timer, so cancelling here stops ticks from
            // touching a destroyed screen.
            timer.cancel();
        }

        @Override
        public void onBackPressed () {
            super.onBackPressed();
            // After the default back action finishes this screen, LoginActivity is started again
            // so the user begins sign-in anew.
            startActivity(new Intent(OtpSmsVerificationActivity.this, LoginActivity.class));
            finish();
        }
}
