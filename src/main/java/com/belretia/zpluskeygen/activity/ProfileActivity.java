/*
 * Shows the signed-in retailer's profile and opens the payment QR and signature screens. onCreate
 * binds the views and starts the first load. Swipe-to-refresh and onResume (when an update flag is
 * set in SharedPrefs) start further loads. Each load reads credentials from SharedPrefs, shows a
 * progress overlay and enqueues a Retrofit request. The callback hides the overlay, fills the text
 * fields from the first data record and stores the QR and signature picture values in SharedPrefs.
 * The flag field, set only by a successful callback, decides whether the signature screen may
 * open.
 */
package com.belretia.zpluskeygen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.profile.ProfilePost;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Credentials are read again from SharedPrefs at the start of every request, so values changed
     * elsewhere are picked up on the next load.
     */
    private String MPIN = "";
    private String AccountID = "";
    private String AuthToken = "";

    private ActionBar actionBar;
    /**
     * Each text view up to city is filled from the first profile record. PaymentOption and
     * RetailerSignature also act as buttons, and Message is the caption on the progress overlay.
     */
    private TextView profile_name, mobile_no, email, distributor_name, company_name, address, state, city, PaymentOption, RetailerSignature, Message;
    private SwipeRefreshLayout SwipeRefresh;

    private LinearLayout progressLayout;
    private CommonUtil commonUtil;

    // 0 = profile not loaded, 1 = loaded without signature, 2 = loaded with signature
    private int flag = 0;

    private ImageView GIF;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_layout);
        // FLAG_SECURE stops screenshots and display on non-secure outputs for this window, which
        // shows personal contact details.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);

        actionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.Profile));

        profile_name = findViewById(R.id.profile_name);
        mobile_no = findViewById(R.id.profile_mobile);
        email = findViewById(R.id.profile_email);
        distributor_name = findViewById(R.id.profile_distributor);
        company_name = findViewById(R.id.profile_company);
        address = findViewById(R.id.profile_address);
        state = findViewById(R.id.profile_state);
        city = findViewById(R.id.profile_city);

        PaymentOption = findViewById(R.id.PaymentOption);

        RetailerSignature = findViewById(R.id.RetailerSignature);

        SwipeRefresh = findViewById(R.id.SwipeRefresh);

        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        commonUtil = new CommonUtil();

        PaymentOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, RetailerPaymentQrCodeActivity.class);
                startActivity(intent);
            }
        });

        RetailerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any successful load flag is 0, so only a toast is shown. After one, the
                // signature screen receives the current value: 2 when a signature value exists, 1
                // when it doesn't.
                if (flag == 1 || flag == 2) {
                    Intent intent = new Intent(ProfileActivity.this, SignatureCustomerActivity.class);
                    intent.putExtra("BeforeInactive", false);
                    intent.putExtra("Flag", flag);
                    startActivity(intent);
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.RetailerProfileNotLoaded), Toast.LENGTH_LONG).show();
                }
            }
        });

        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays until onResponse or onFailure clears it.
                SwipeRefresh.setRefreshing(true);
                loadProfile();
            }
        });

        loadProfile();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // The slide animations apply to the exit transition started by finish, so this call
            // must follow it.
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The preference is cleared before reloading, so each set causes one reload. If both
        // preferences are set, two requests are sent.
        if (SharedPrefs.isBooleanSet(getApplicationContext(), "RETAILER_SIGNATURE_UPDATE")) {
            SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_SIGNATURE_UPDATE", false);
            Log.e("RESPONSE", "RETAILER_SIGNATURE_UPDATE");
            loadProfile();
        }

        if (SharedPrefs.isBooleanSet(getApplicationContext(), "RETAILER_QR_UPDATE")) {
            SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_QR_UPDATE", false);
            Log.e("RESPONSE", "RETAILER_QR_UPDATE");
            loadProfile();
        }

    }

    private void loadProfile() {
        // Each request gets a fresh value from CommonUtil.getToken, sent as a string.
        RetailerProfile(CommonUtil.getToken());
    }

    private void RetailerProfile(long token) {
        try {

            // The overlay is hidden again on every path: onResponse, onFailure, or the outer catch
            // if building or enqueueing the call throws.
            Message.setText(getString(R.string.PleaseWaitLoadingRetailerProfile));
            progressLayout.setVisibility(View.VISIBLE);
            
            MPIN = SharedPrefs.getStringValue("MPIN",getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID",getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken",getApplicationContext());

                // enqueue runs the call asynchronously, so the views change only when a callback
                // runs, after this method has returned.
                RetrofitClient.getPostService().getRetailerProfile("",AccountID,AuthToken,MPIN,String.valueOf(token)).enqueue(new Callback<ProfilePost>() {
                    @Override
                    public void onResponse(Call<ProfilePost> call, Response<ProfilePost> response) {

                        try {

                            // Checked first so the refresh spinner is cleared only when this load
                            // came from a swipe.
                            if (SwipeRefresh.isRefreshing()) {
                                SwipeRefresh.setRefreshing(false);
                            }

                            progressLayout.setVisibility(View.GONE);

                            // Four outcomes: an HTTP error shows response.message(), a missing
                            // response string shows a generic error, a non-success or empty data
                            // list shows the server message, and otherwise the profile is
                            // displayed.
                            if (response.isSuccessful()) {

                                ProfilePost profilePost = response.body();

                                if (profilePost.getResponse() != null) {

                                    Log.e("RESPONSE", profilePost.getResponse());

                                    // The match ignores case, so "SUCCESS" also counts. The list
                                    // must hold at least one entry because only element 0 is read.
                                    if ((profilePost.getResponse().equalsIgnoreCase("success")) && profilePost.getData() != null && profilePost.getData().size() > 0) {

                                        Toast.makeText(ProfileActivity.this, profilePost.getMessage(), Toast.LENGTH_LONG).show();

                                        // The QR value is stored only when it is non-null, not
                                        // empty and not the text "null" in any case. Otherwise the
                                        // previously stored RETAILER_QR_PIC is left as it was.
                                        if (profilePost.getData().get(0).getRetailer_qr() != null && !(profilePost.getData().get(0).getRetailer_qr().equalsIgnoreCase("null")) && !(profilePost.getData().get(0).getRetailer_qr().isEmpty())) {
                                            Log.e("RESPONSE", profilePost.getData().get(0).getRetailer_qr());
                                            SharedPrefs.setStringValue("RETAILER_QR_PIC", profilePost.getData().get(0).getRetailer_qr(), getApplicationContext());
                                        }

                                        if (profilePost.getData().get(0).getSignature_pic() != null && !(profilePost.getData().get(0).getSignature_pic().equalsIgnoreCase("null")) && !(profilePost.getData().get(0).getSignature_pic().isEmpty())) {
                                            // The same three checks decide the signature case. A
                                            // usable value gives flag 2, anything else gives 1,
                                            // and a failed load leaves flag unchanged.
                                            flag = 2;
                                            Log.e("RESPONSE", profilePost.getData().get(0).getSignature_pic());
                                            SharedPrefs.setStringValue("RETAILER_SIGNATURE_PIC", profilePost.getData().get(0).getSignature_pic(), getApplicationContext());
                                        } else {
                                            flag = 1;
                                        }

                                        profile_name.setText(profilePost.getData().get(0).getFullname());
                                        mobile_no.setText(profilePost.getData().get(0).getPhone());
                                        email.setText(profilePost.getData().get(0).getEmail());
                                        distributor_name.setText(profilePost.getData().get(0).getParent_name());
                                        company_name.setText(profilePost.getData().get(0).getCompany_name());
                                        address.setText(profilePost.getData().get(0).getAddress());
                                        state.setText(profilePost.getData().get(0).getState_name());
                                        city.setText(profilePost.getData().get(0).getCity_name());


                                    } else {
                                        Toast.makeText(ProfileActivity.this, profilePost.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(ProfileActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(ProfileActivity.this, response.message(), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // Any exception while reading the body or setting views is reported
                            // with its message instead of leaving the callback unfinished.
                            Toast.makeText(ProfileActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfilePost> call, Throwable t) {

                        // onFailure covers network errors and failures turning the response into
                        // ProfilePost. The fields and flag keep their previous values.
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }

                        progressLayout.setVisibility(View.GONE);

                        Toast.makeText(ProfileActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();

                    }
                });

        } catch (Exception e) {
            // This catch is reached only when something throws before the callback runs, such as
            // reading SharedPrefs or building the call.
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }

            progressLayout.setVisibility(View.GONE);

            Toast.makeText(ProfileActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
