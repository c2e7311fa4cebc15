/*
 * Shows one customer's instalment (EMI) plan, fetched from the server, as summary fields and a
 * scrolling list of instalment rows. onCreate binds the views, reads the customer ID from the
 * launching Intent and the MPIN and account ID from SharedPrefs, then starts the first load;
 * pull-to-refresh repeats the same load. getEmiDetails checks connectivity and only then calls
 * get_emi_details, which shows the progress overlay and sends an asynchronous Retrofit request.
 * Each callback path hides the overlay, stops the refresh spinner and then either fills the views
 * or shows a toast.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.EmiDetailsAdapter;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.emi.EMIDetailsResult;
import com.belretia.zpluskeygen.api.emi.EMIPost;
import com.belretia.zpluskeygen.api.emi.EMIResult;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmiDetailsActivity extends AppCompatActivity {

    private RecyclerView EMIRV;
    private LinearLayoutManager layoutManager;
    private EmiDetailsAdapter mAdapter;
    /**
     * Starts empty and is handed to the first adapter, so the list shows no rows until a
     * successful response replaces this reference with the server's list.
     */
    private ArrayList<EMIDetailsResult> EMIList = new ArrayList<>();
    private ImageView GIF;
    private LinearLayout progressLayout;
    private TextView Message;
    private SwipeRefreshLayout SwipeRefresh;
    private ActionBar actionBar;
    private CommonUtil commonUtil;
    private String CustomerID;
    /**
     * The empty defaults are overwritten in onCreate before any request is sent.
     */
    private String MPIN = "";
    private String AccountID = "";
    /**
     * Holds the first element of the data list from the most recent successful response.
     */
    private EMIResult emiResult;
    /**
     * Summary fields filled from emiResult; every one is given a fallback text when its value is
     * missing.
     */
    private TextView ProductPrice,DownPayment,BalanceAmount,InterestRate,EMIMonth,MonthlyEMIAmount,TotalEMI,Financer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emi_details);

        // FLAG_SECURE blocks screenshots and screen recording of this window and hides its content
        // in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        //gif of bg
        GIF=findViewById(R.id.GIF);
        // asGif makes Glide play the drawable as an animated GIF instead of showing a still frame.
        Glide.with(EmiDetailsActivity.this).asGif().load(R.drawable.background_gif).into(GIF);

        //actionbar
        actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, so this screen's
        // theme must provide one or this line throws.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.EMIDetails));

        //common utills
        commonUtil = new CommonUtil();

        SwipeRefresh=findViewById(R.id.SwipeRefresh);

        ProductPrice=findViewById(R.id.ProductPrice);
        DownPayment=findViewById(R.id.DownPayment);
        BalanceAmount=findViewById(R.id.BalanceAmount);
        InterestRate=findViewById(R.id.InterestRate);
        EMIMonth=findViewById(R.id.EMIMonth);
        MonthlyEMIAmount=findViewById(R.id.MonthlyEMIAmount);
        TotalEMI=findViewById(R.id.TotalEMI);
        Financer=findViewById(R.id.Financer);

        progressLayout=findViewById(R.id.progressLayout);
        Message=findViewById(R.id.Message);

        // Null if the launching Intent has no "CustomerID" extra; the value goes into both the
        // request and the adapter.
        CustomerID=getIntent().getStringExtra("CustomerID");

        //sharedpref mpin/account id
        MPIN = SharedPrefs.getStringValue("MPIN",getApplicationContext());
        AccountID =SharedPrefs.getStringValue("AccountID",getApplicationContext());

        EMIRV=findViewById(R.id.EMIRV);

        layoutManager =new LinearLayoutManager(getApplicationContext());

        EMIRV.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size.
        EMIRV.setHasFixedSize(true);

        // Initial adapter over the still-empty list; it is replaced rather than updated once rows
        // arrive.
        mAdapter=new EmiDetailsAdapter(EmiDetailsActivity.this,EMIList,CustomerID);
        EMIRV.setAdapter(mAdapter);

        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is set on explicitly here; every completion path in get_emi_details
                // turns it off again.
                SwipeRefresh.setRefreshing(true);
                getEmiDetails();
            }
        });

        // First load happens on creation, so details appear without the user pulling to refresh.
        getEmiDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; pressing it closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline, only a toast is shown, no request is sent and a pull-to-refresh spinner stops.
     */
    public void getEmiDetails()
    {
        if(CommonUtil.isOnline(EmiDetailsActivity.this))
        {
            get_emi_details();
        }
        else
        {
            Toast.makeText(EmiDetailsActivity.this,getString(R.string.NoInternet),Toast.LENGTH_LONG).show();
            SwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Sends the EMI request for the current account, customer and MPIN, and puts the result into
     * the views once the callback runs.
     */
    private void get_emi_details()
    {
        try
        {
            Message.setText(getString(R.string.PleaseWaitLoadingCustomerEMIDetails));
            progressLayout.setVisibility(View.VISIBLE);

            // A fresh token from CommonUtil is sent as a decimal string with each request.
            long token = CommonUtil.getToken();

            String RequestID = "";

            Log.e("RESPONSE","get_emi_details");

            // The arguments are passed by position, so their order has to match the parameter
            // order of get_emi_details in the service interface.
            Call<EMIPost> call_emi_details = RetrofitClient.getPostService().get_emi_details(RequestID,AccountID,CustomerID,MPIN,String.valueOf(token));
            // enqueue returns at once; on Android, Retrofit runs these callbacks on the main
            // thread, so they can touch the views directly.
            call_emi_details.enqueue(new Callback<EMIPost>() {
                @Override
                public void onResponse(Call<EMIPost> call_emi_details, Response<EMIPost> response) {

                    try
                    {
                        // Hiding the overlay and stopping the spinner come first so the screen is
                        // unblocked whatever branch follows.
                        progressLayout.setVisibility(View.GONE);

                        if (SwipeRefresh.isRefreshing())
                        {
                            SwipeRefresh.setRefreshing(false);
                        }

                        if (response.isSuccessful())
                        {
                            EMIPost emiPost = response.body();

                            if (emiPost.getResponse() != null)
                            {
                                // The response counts as success only when the word is "success"
                                // in any letter case and the data list is non-empty; after that,
                                // only its first element is read.
                                if (emiPost.getResponse().equalsIgnoreCase("success") && emiPost.getData() != null && emiPost.getData().size() > 0)
                                {
                                    emiResult=emiPost.getData().get(0);

                                    // Each field falls back when its value is null, empty or the
                                    // literal text "null" in any case; for example, a price of
                                    // "45000" shows as the Rupees string followed by 45000, and a
                                    // price of "NULL" shows as the Rupees string followed by 0.
                                    if (emiResult.getProduct_price() != null && !emiResult.getProduct_price().equalsIgnoreCase("null") && !emiResult.getProduct_price().isEmpty())
                                    {
                                        ProductPrice.setText(getString(R.string.Rupees)+emiResult.getProduct_price());
                                    }
                                    else
                                    {
                                        ProductPrice.setText(getString(R.string.Rupees)+"0");
                                    }

                                    // The financer name has no currency prefix and falls back to
                                    // blank text rather than "0".
                                    if (emiResult.getFinancer_name() != null && !emiResult.getFinancer_name().equalsIgnoreCase("null") && !emiResult.getFinancer_name().isEmpty())
                                    {
                                        Financer.setText(emiResult.getFinancer_name());
                                    }
                                    else
                                    {
                                        Financer.setText("");
                                    }

                                    if (emiResult.getDown_payment() != null && !emiResult.getDown_payment().equalsIgnoreCase("null") && !emiResult.getDown_payment().isEmpty())
                                    {
                                        DownPayment.setText(getString(R.string.Rupees)+emiResult.getDown_payment());
                                    }
                                    else
                                    {
                                        DownPayment.setText(getString(R.string.Rupees)+"0");
                                    }

                                    if (emiResult.getBalance_amt() != null && !emiResult.getBalance_amt().equalsIgnoreCase("null") && !emiResult.getBalance_amt().isEmpty())
                                    {
                                        BalanceAmount.setText(getString(R.string.Rupees)+emiResult.getBalance_amt());
                                    }
                                    else
                                    {
                                        BalanceAmount.setText(getString(R.string.Rupees)+"0");
                                    }

                                    // The interest rate and, below, the month count are shown
                                    // without the currency prefix and fall back to a plain "0".
                                    if (emiResult.getInterest_rate() != null && !emiResult.getInterest_rate().equalsIgnoreCase("null") && !emiResult.getInterest_rate().isEmpty())
                                    {
                                        InterestRate.setText(emiResult.getInterest_rate());
                                    }
                                    else
                                    {
                                        InterestRate.setText("0");
                                    }

                                    if (emiResult.getEmi_amount() != null && !emiResult.getEmi_amount().equalsIgnoreCase("null") && !emiResult.getEmi_amount().isEmpty())
                                    {
                                        MonthlyEMIAmount.setText(getString(R.string.Rupees)+emiResult.getEmi_amount());
                                    }
                                    else
                                    {
                                        MonthlyEMIAmount.setText(getString(R.string.Rupees)+"0");
                                    }

                                    if (emiResult.getTotal_emi_amt() != null && !emiResult.getTotal_emi_amt().equalsIgnoreCase("null") && !emiResult.getTotal_emi_amt().isEmpty())
                                    {
                                        TotalEMI.setText(getString(R.string.Rupees)+emiResult.getTotal_emi_amt());
                                    }
                                    else
                                    {
                                        TotalEMI.setText(getString(R.string.Rupees)+"0");
                                    }

                                    if (emiResult.getMonth() != null && !emiResult.getMonth().equalsIgnoreCase("null") && !emiResult.getMonth().isEmpty())
                                    {
                                        EMIMonth.setText(emiResult.getMonth());
                                    }
                                    else
                                    {
                                        EMIMonth.setText("0");
                                    }

                                    // A new adapter is built around the returned rows and swapped
                                    // in. The server message is shown as a toast only on this
                                    // path, so a success with no rows fills the summary without a
                                    // toast and leaves any rows from an earlier load on screen.
                                    if (emiResult.getData() != null && emiResult.getData().size() > 0)
                                    {
                                        EMIList =emiResult.getData();
                                        Toast.makeText(getApplicationContext(),emiPost.getMessage(), Toast.LENGTH_LONG).show();
                                        mAdapter = new EmiDetailsAdapter(EmiDetailsActivity.this,EMIList,CustomerID);
                                        EMIRV.setAdapter(mAdapter);
                                    }
                                }
                                else
                                {
                                    // Covers a non-success response word as well as a success with
                                    // an empty or absent data list; in both cases the server's
                                    // message is shown.
                                    Toast.makeText(getApplicationContext(),emiPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                // Reached when the HTTP call succeeded but the body carries no
                                // response field.
                                Toast.makeText(getApplicationContext(),getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            // For a non-2xx HTTP status, the status message from the HTTP response
                            // is shown.
                            Toast.makeText(getApplicationContext(),response.message(), Toast.LENGTH_LONG).show();
                        }

                    }
                    catch (Exception ex)
                    {
                        // Any exception raised while reading the body or filling the views ends
                        // here; its message is shown after an "Exception - " prefix.
                        Toast.makeText(getApplicationContext(),"Exception - "+ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<EMIPost> call_emi_details, Throwable t) {

                    // Called when the request could not complete or its body could not be
                    // converted; the same cleanup runs as in onResponse.
                    progressLayout.setVisibility(View.GONE);

                    if (SwipeRefresh.isRefreshing())
                    {
                        SwipeRefresh.setRefreshing(false);
                    }

                    Toast.makeText(getApplicationContext(),getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception ex)
        {
            // Catches exceptions thrown while preparing or enqueueing the call, before any
            // callback exists, so the overlay and spinner are cleared here instead.
            progressLayout.setVisibility(View.GONE);

            if (SwipeRefresh.isRefreshing())
            {
                SwipeRefresh.setRefreshing(false);
            }

            Toast.makeText(getApplicationContext(),getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
