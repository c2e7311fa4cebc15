/*
 * Loads the logged-in retailer's top-up records once, when the screen is created, and shows them
 * either in a list or as an empty-state message. TopUpHistory reads the stored MPIN, AccountID and
 * AuthToken from SharedPrefs, shows a progress panel and queues the request. Retrofit runs the
 * callback on the main thread, where it hides the panel and then either attaches a
 * TopUpHistoryAdapter or calls showNoHistory. Each failure path ends at showNoHistory with a
 * toast: a network error, a non-2xx reply, a reply with no response field, or an exception.
 */
package com.belretia.zpluskeygen.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.TopUpHistoryAdapter;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.topup.TopUpPost;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The retailer's wallet top-ups, as the server lists them.
 */
public class TopUpHistoryActivity extends AppCompatActivity {

    private ImageView GIF;
    private RecyclerView TopUpHistoryRV;
    private TextView NoTopUpHistory, Message;
    private LinearLayout progressLayout;
    private ActionBar actionBar;
    /**
     * These are filled from SharedPrefs on each TopUpHistory call, not when the screen is created.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_history);
        // Marks the window secure, which blocks screenshots and recent-app previews of the list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.top_up_history));

        TopUpHistoryRV = findViewById(R.id.TopUpHistoryRV);
        NoTopUpHistory = findViewById(R.id.NoTopUpHistory);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        TopUpHistoryRV.setLayoutManager(new LinearLayoutManager(this));
        TopUpHistoryRV.setHasFixedSize(true);

        // This is the only load for the screen; nothing in this class reloads the list later.
        TopUpHistory(CommonUtil.getToken());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The slide animations replace the default exit transition, so this call follows
            // finish.
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the list and shows the empty message; each caller hides the progress panel on its own.
     */
    private void showNoHistory() {
        TopUpHistoryRV.setVisibility(View.GONE);
        NoTopUpHistory.setVisibility(View.VISIBLE);
    }

    /**
     * token is sent as a decimal string in the last request field, and the first field is always
     * sent empty.
     */
    private void TopUpHistory(long token) {
        try {
            Message.setText(getString(R.string.PleaseWaitLoadingTopupHistory));
            // Also hides any earlier empty message while the request is pending.
            progressLayout.setVisibility(View.VISIBLE);
            NoTopUpHistory.setVisibility(View.GONE);
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            RetrofitClient.getPostService().getTopUpHistory("", AccountID, AuthToken, MPIN, String.valueOf(token)).enqueue(new Callback<TopUpPost>() {
                @Override
                public void onResponse(@NonNull Call<TopUpPost> call, @NonNull Response<TopUpPost> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            TopUpPost topUpPost = response.body();
                            if (topUpPost.getResponse() != null) {
                                Log.e("RESPONSE", topUpPost.getResponse());
                                // The list is filled only by a "success" reply (case ignored) with
                                // at least one record; a "success" reply whose data is missing or
                                // empty shows the empty message.
                                if (topUpPost.getResponse().equalsIgnoreCase("success") && topUpPost.getData() != null && topUpPost.getData().size() > 0) {
                                    TopUpHistoryRV.setAdapter(new TopUpHistoryAdapter(TopUpHistoryActivity.this, topUpPost.getData()));
                                    TopUpHistoryRV.setVisibility(View.VISIBLE);
                                    NoTopUpHistory.setVisibility(View.GONE);
                                } else {
                                    showNoHistory();
                                }
                                // The server's message is shown in both cases above, whether the
                                // reply was a success or not.
                                Toast.makeText(TopUpHistoryActivity.this, topUpPost.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                showNoHistory();
                                Toast.makeText(TopUpHistoryActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            showNoHistory();
                            // A non-2xx HTTP reply shows the HTTP status text, not a message from
                            // the body.
                            Toast.makeText(TopUpHistoryActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception thrown while the reply is read lands here, and its message
                        // is shown.
                        showNoHistory();
                        Toast.makeText(TopUpHistoryActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TopUpPost> call, @NonNull Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    showNoHistory();
                    Toast.makeText(TopUpHistoryActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is built or queued, before any callback
            // has run.
            progressLayout.setVisibility(View.GONE);
            showNoHistory();
            Toast.makeText(TopUpHistoryActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
