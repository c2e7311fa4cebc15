package com.belretia.zpluskeygen.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.util.SharedPrefs;

/**
 * Launcher screen. Routes on the stored session: no account goes to login, an account whose OTP
 * is not verified yet goes to the OTP screen, anything else to the dashboard.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent;
        if (SharedPrefs.getStringValue("AccountID", getApplicationContext()).isEmpty()) {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        } else if (!SharedPrefs.isBooleanSet(getApplicationContext(), "OTP_VERIFY")) {
            intent = new Intent(SplashActivity.this, OtpSmsVerificationActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
