/*
 * Signs a retailer in through two chained network calls, then hands off to SMS code verification.
 * A tap on the login button checks connectivity and that both fields are filled. Login then posts
 * the credentials with a token from CommonUtil.getToken(). A success response with at least one
 * record saves the phone number and passes its account id and the same token to ValidateDevice.
 * ValidateDevice posts a fresh random auth token with device details; on success it stores the
 * account id and auth token, opens OtpSmsVerificationActivity and closes this screen.
 */
package com.belretia.zpluskeygen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import com.belretia.zpluskeygen.api.CommonPost;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.login.LoginPost;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private TextInputEditText UserName, Password;
    private AppCompatButton Login;
    /**
     * Shown with Message while a request is pending, in place of the Login button; the branches
     * below switch the two together, and each failure path restores the button so the user can
     * retry.
     */
    private LinearLayout progressLayout;
    private TextView Message;
    private CommonUtil commonUtil;
    private ImageView GIF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // BLOCK SCREENSHOTS AND SCREEN RECORDING
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        Login = findViewById(R.id.login_button);
        UserName = findViewById(R.id.UserName);
        Password = findViewById(R.id.Password);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        commonUtil = new CommonUtil();
        Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; with no connection only a toast appears and
                // neither field is examined.
                if (CommonUtil.isOnline(LoginActivity.this)) {
                    // equalsIgnoreCase("") matches only the empty string, so a field holding just
                    // spaces passes this check.
                    if (UserName.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(LoginActivity.this, getString(R.string.EnterUserName), Toast.LENGTH_SHORT).show();
                    } else if (Password.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(LoginActivity.this, getString(R.string.EnterPassword), Toast.LENGTH_SHORT).show();
                    } else {
                        // The token is made once per tap and reused by both requests of this
                        // attempt, Login and then ValidateDevice.
                        long token = CommonUtil.getToken();
                        Login(UserName.getText().toString(), Password.getText().toString(),token);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.NoInternetConnection),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Login CONTACT FUNCTION STARTS HERE
    @SuppressLint("WrongConstant")
    private void Login(String UserName, String Password, long token) {
        try {
            // The button is hidden before the call is queued so a second tap cannot start a
            // parallel login; the success branch leaves it hidden and ValidateDevice restores it.
            Message.setText(getString(R.string.PleaseWaitLogging));
            progressLayout.setVisibility(View.VISIBLE);
            Login.setVisibility(View.GONE);
            // The first argument is sent as an empty string; Retrofit runs the call asynchronously
            // and delivers its callbacks on the main thread on Android, which is why they can
            // touch views directly.
            final Call<LoginPost> LoginCall = RetrofitClient.getPostService().loginRetailer("",UserName,Password, String.valueOf(token));
            LoginCall.enqueue(new Callback<LoginPost>() {
                @Override
                public void onResponse(Call<LoginPost> call, Response<LoginPost> response) {
                    try {
                        if (response.isSuccessful()) {
                            final LoginPost data = response.body();
                            // A body without a response field is reported with the generic error
                            // string rather than a server message.
                            if (data.getResponse() != null) {
                                if (data.getResponse().equalsIgnoreCase("success")) {
                                    // Only the first record is used: its phone number is saved
                                    // under RETAILER_NUMBER for the OTP screen to mask and
                                    // display, and its account id goes to device validation.
                                    if (data.getData() != null && data.getData().size() > 0) {
                                        SharedPrefs.setStringValue("RETAILER_NUMBER", data.getData().get(0).getPhone(),getApplicationContext());
                                        ValidateDevice(data.getData().get(0).getAccount_id(),token);
                                    } else {
                                        // A success response carrying no records is handled like a
                                        // rejection and shows the server's message.
                                        progressLayout.setVisibility(View.GONE);
                                        Login.setVisibility(View.VISIBLE);
                                        Toast.makeText(LoginActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                    Login.setVisibility(View.VISIBLE);
                                    Toast.makeText(LoginActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                progressLayout.setVisibility(View.GONE);
                                Login.setVisibility(View.VISIBLE);
                                Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            progressLayout.setVisibility(View.GONE);
                            Login.setVisibility(View.VISIBLE);
                            // For a non-2xx HTTP status the reason phrase from Retrofit's Response
                            // is shown instead of any body text.
                            Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the body, such as a missing body, lands
                        // here; the button is restored and the exception's message shown.
                        progressLayout.setVisibility(View.GONE);
                        Login.setVisibility(View.VISIBLE);
                        Toast.makeText(LoginActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginPost> call, Throwable t) {
                    // Transport failures such as a refused connection or a timeout restore the
                    // button and show the generic error.
                    progressLayout.setVisibility(View.GONE);
                    Login.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            // Catches failures while building or queueing the request, which happen before either
            // callback could run.
            progressLayout.setVisibility(View.GONE);
            Login.setVisibility(View.VISIBLE);
            Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
    // Login CONTACT FUNCTION ENDS HERE

    // VALIDATE DEVICE FUNCTION STARTS HERE
    @SuppressLint("WrongConstant")
    private void ValidateDevice(String AccountID, long token) {
        // Second step of sign-in, reached only from a successful Login response; it reuses the
        // progress text and keeps the button hidden until its own response arrives.
        try {
            Message.setText(getString(R.string.PleaseWaitValidating));
            // A new random UUID is made for each validation attempt and is stored as AuthToken
            // only after the server accepts it, so a failed attempt leaves earlier saved values
            // untouched.
            final String AuthToken = String.valueOf(UUID.randomUUID());
            String OSVersion = "Android " + commonUtil.getDeviceOS();
            String Model = commonUtil.getDeviceModel();
            String Brand = commonUtil.getDeviceBrand();
            String Manufacturer = commonUtil.getDeviceManufacturer();
            // The first and fourth arguments are sent empty; the login token is passed again so
            // both requests of one attempt share it.
            final Call<CommonPost> DeviceCall = RetrofitClient.getPostService().retailerDeviceValidate("",AccountID, AuthToken,"",OSVersion,Model,Brand,Manufacturer,String.valueOf(token));
            DeviceCall.enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        // Progress is hidden and the button restored before the body is inspected,
                        // so every response, success included, ends with the button visible; on
                        // success the activity finishes anyway.
                        progressLayout.setVisibility(View.GONE);
                        Login.setVisibility(View.VISIBLE);
                        if (response.isSuccessful()) {
                            final CommonPost data = response.body();
                            if (data.getResponse() != null) {
                                if (data.getResponse().equalsIgnoreCase("success")) {
                                    // The server's message is shown on success as well as on
                                    // rejection.
                                    Toast.makeText(LoginActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                                    // AccountID and AuthToken are written only here;
                                    // OtpSmsVerificationActivity reads AccountID to request the
                                    // SMS code.
                                    SharedPrefs.setStringValue("AccountID", AccountID, getApplicationContext());
                                    SharedPrefs.setStringValue("AuthToken", AuthToken, getApplicationContext());
                                    // Every account confirms the SMS code before the dashboard.
                                    Intent intent = new Intent(LoginActivity.this, OtpSmsVerificationActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen from the back stack; the
                                    // OTP screen's own back handling starts LoginActivity again
                                    // instead.
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Login.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            Login.setVisibility(View.VISIBLE);
            Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
    // VALIDATE DEVICE FUNCTION ENDS HERE

    // GOOGLE SERVICE FRAMEWORK FUNCTION STARTS HERE
    private String getGsfAndroidId() {
        // Reads the Google Services Framework android_id through its content provider, passing the
        // key as the selection arguments, and returns it in hexadecimal. Column 1 holds the value
        // as a decimal string, so "255" becomes "ff". A cursor with no rows or fewer than two
        // columns, a null cursor, or a value that does not parse as a long all yield null. The
        // cursor is closed on each path that received one.
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        String ANDROID_ID = "android_id";
        String[] params = { ANDROID_ID };
        Cursor c = getContentResolver().query(URI, null, null, params, null);
        if (c != null && (!c.moveToFirst() || c.getColumnCount() < 2)) {
            if (!c.isClosed()) {
            c.close();
            }
            return null;
        }
        if (c != null) {
            try {
                String gsfId = Long.toHexString(Long.parseLong(c.getString(1)));
                if (!c.isClosed()) {
                c.close();
                }
                return gsfId;
            } catch (Exception e) {
                if (!c.isClosed()) {
                    c.close();
                }
                return null;
            }
        }
        return null;
    }
    // GOOGLE SERVICE FRAMEWORK FUNCTION ENDS HERE
}
