/*
 * Edits and saves the instalment plan of one customer. One TextWatcher on price, down payment, EMI
 * count and rate recomputes the three derived amounts after every edit, while the due date comes
 * only from a date picker. Submit checks the connection and then the fields in a fixed order,
 * showing only the first rule that fails. It then sends the plan together with the financer chosen
 * in the spinner. A request started at the end of onCreate fills that spinner, and financer_name
 * stays null, which blocks saving, until an item is selected.
 */
package com.belretia.zpluskeygen.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.FinancerAdapter;
import com.belretia.zpluskeygen.api.CommonPost;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.financerlist.FinancerPost;
import com.belretia.zpluskeygen.api.financerlist.FinancerResult;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * EMI plan of one customer (extras CustomerID, IMEI). Balance, total and monthly EMI follow the
 * flat rule as the retailer types: balance = price - down payment, total = balance x (1 + rate /
 * 100), monthly = total / number of EMIs. After saving, a new customer ("Flag" true) goes on to
 * the signature; opened from the list, the screen returns RESULT_OK with Flag true.
 */
public class UpdateCustomerActivity extends AppCompatActivity {
    /** The most monthly instalments a plan may have (string NumberOfEmiMustBelow). */
    private static final int MAX_EMI = 24;
    /**
     * Four of these feed calculate; EMIDueDate is filled only by the date picker.
     */
    private TextInputEditText ProductPrice, DownPayment, NoOfEmi, InterestRate, EMIDueDate;
    /**
     * The first three are output fields written by calculate; Message is the progress panel's
     * text.
     */
    private TextView RestAmount, MonthlyEMIAmount, TotalEMI, Message;
    private Spinner Financer;
    private AppCompatButton Submit;
    private LinearLayout progressLayout;
    private ImageView GIF;
    /**
     * CustomerID and IMEI come from the extras and are passed on unchanged to the server and to
     * the signature screen.
     */
    private String CustomerID = "", IMEI = "", financer_name = null;
    /**
     * True for a new customer; it decides where save goes after a successful reply.
     */
    private boolean Flag = false;
    /**
     * Kept so that a spinner position maps back to a financer name.
     */
    private ArrayList<FinancerResult> financerResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_customer);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.EditEMIDetails));
        CustomerID = getIntent().getStringExtra("CustomerID");
        IMEI = getIntent().getStringExtra("IMEI");
        Flag = getIntent().getBooleanExtra("Flag", false);
        ProductPrice = findViewById(R.id.ProductPrice);
        DownPayment = findViewById(R.id.DownPayment);
        NoOfEmi = findViewById(R.id.NoOfEmi);
        InterestRate = findViewById(R.id.InterestRate);
        EMIDueDate = findViewById(R.id.EMIDueDate);
        RestAmount = findViewById(R.id.RestAmount);
        MonthlyEMIAmount = findViewById(R.id.MonthlyEMIAmount);
        TotalEMI = findViewById(R.id.TotalEMI);
        Financer = findViewById(R.id.Financer);
        Submit = findViewById(R.id.Submit);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        // Only afterTextChanged does any work, so calculate always reads the finished text of the
        // edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate();
            }
        };
        ProductPrice.addTextChangedListener(watcher);
        DownPayment.addTextChangedListener(watcher);
        NoOfEmi.addTextChangedListener(watcher);
        InterestRate.addTextChangedListener(watcher);
        // Fills the output fields once before any typing; with all inputs blank each shows 0.00.
        calculate();
        EMIDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(UpdateCustomerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // Picker months start at 0, hence month + 1; Locale.US keeps the digits
                        // ASCII in the dd-MM-yyyy text.
                        EMIDueDate.setText(String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked before any field, so while offline no field message
                // appears.
                if (!CommonUtil.isOnline(UpdateCustomerActivity.this)) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                    return;
                }
                String price = text(ProductPrice), down = text(DownPayment), months = text(NoOfEmi);
                // The rules run in turn and only the first failure is shown. A blank down payment
                // counts as 0, so price 1000 with down 1000 is refused but with down left blank it
                // passes.
                if (number(price) <= 0) {
                    toast(R.string.EnterProductPrice);
                } else if (number(down) >= number(price)) {
                    toast(R.string.DownPaymentLessThanProductPrice);
                } else if (number(months) < 1) {
                    toast(R.string.EnterNumberOfEMI);
                } else if (number(months) > MAX_EMI) {
                    // The count is compared as a double: 24 passes and 25 is refused.
                    toast(R.string.NumberOfEmiMustBelow);
                } else if (text(InterestRate).isEmpty()) {
                    // For the rate only emptiness is checked; calculate reads an unparsable rate
                    // as 0.
                    toast(R.string.EnterInterestRate);
                } else if (text(EMIDueDate).isEmpty()) {
                    toast(R.string.EMIDateCheck);
                } else if (financer_name == null) {
                    toast(R.string.EnterFinancer);
                } else {
                    // A blank down payment is sent as "0"; the other values are sent trimmed, as
                    // typed.
                    save(price, down.isEmpty() ? "0" : down, months, text(InterestRate), text(EMIDueDate));
                }
            }
        });
        financer_list();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the trimmed field text; a null Editable reads as empty.
     */
    private static String text(TextInputEditText field) {
        return field.getText() == null ? "" : field.getText().toString().trim();
    }

    /** The typed amount; an empty or unfinished entry (such as ".") counts as 0. */
    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Appends the amount to the Rupees string with two decimals, so 1234.5 ends in "1234.50".
     */
    private String rupees(double amount) {
        return getString(R.string.Rupees) + String.format(Locale.US, "%.2f", amount);
    }

    private void toast(int message) {
        Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * For example, price 12000, down payment 2000, rate 10 and 5 EMIs give a balance of 10000, a
     * total of 10000 x 1.10 = 11000 and a monthly amount of 2200. A blank or zero count shows 0.00
     * monthly instead of dividing by zero. A count of 5.9 is cut to 5, and a down payment above
     * the price shows a negative balance.
     */
    private void calculate() {
        double balance = number(text(ProductPrice)) - number(text(DownPayment));
        double total = balance * (1 + number(text(InterestRate)) / 100);
        int months = (int) number(text(NoOfEmi));
        RestAmount.setText(rupees(balance));
        TotalEMI.setText(rupees(total));
        MonthlyEMIAmount.setText(rupees(months > 0 ? total / months : 0));
    }

    private void financer_list() {
        // The financer list request carries only the token; no account fields are sent.
        RetrofitClient.getPostService().financer_list("", String.valueOf(CommonUtil.getToken())).enqueue(new Callback<FinancerPost>() {
            @Override
            public void onResponse(@NonNull Call<FinancerPost> call, @NonNull Response<FinancerPost> response) {
                FinancerPost post = response.body();
                // Any shortfall leaves the spinner empty and shows one toast: an HTTP error, no
                // body, a response other than "success", or an empty list.
                if (response.isSuccessful() && post != null && "success".equalsIgnoreCase(post.getResponse())
                        && post.getData() != null && post.getData().size() > 0) {
                    financerResults = post.getData();
                    Financer.setAdapter(new FinancerAdapter(UpdateCustomerActivity.this, R.layout.spinner_list_item, financerResults));
                    Financer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // financerResults is the same list the adapter shows, so the position
                            // indexes it directly.
                            financer_name = financerResults.get(position).getFinancer_name();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    toast(R.string.FinancerListNotFound);
                }
            }

            @Override
            public void onFailure(@NonNull Call<FinancerPost> call, @NonNull Throwable t) {
                toast(R.string.FinancerListNotFound);
            }
        });
    }

    /**
     * The callback captures price and forwards it as product_price to the signature screen.
     */
    private void save(final String price, String down, String months, String rate, String date) {
        Message.setText(getString(R.string.PleaseWaitUpdatingCustomerEmiDetails));
        progressLayout.setVisibility(View.VISIBLE);
        // Hiding Submit while the request runs blocks a second submission; both callbacks show it
        // again.
        Submit.setVisibility(View.GONE);
        String MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
        String AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
        String AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
        RetrofitClient.getPostService().updateCustomerEmiDetails("", AccountID, AuthToken, MPIN, CustomerID, price, down,
                months, rate, date, financer_name, String.valueOf(CommonUtil.getToken())).enqueue(new Callback<CommonPost>() {
            @Override
            public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response) {
                progressLayout.setVisibility(View.GONE);
                Submit.setVisibility(View.VISIBLE);
                CommonPost post = response.body();
                // A non-2xx reply shows the HTTP status text; a 2xx reply with no body shows the
                // generic error.
                if (!response.isSuccessful() || post == null) {
                    Toast.makeText(UpdateCustomerActivity.this, response.isSuccessful() ? getString(R.string.Something_Went_Wrong) : response.message(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The server message is shown whatever the response value is; only "success" goes
                // on.
                Toast.makeText(UpdateCustomerActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                if (!"success".equalsIgnoreCase(post.getResponse())) {
                    return;
                }
                // For a new customer, the signature screen opens next with SignatureFlag 1 instead
                // of this screen returning a result.
                if (Flag) {
                    Intent intent = new Intent(UpdateCustomerActivity.this, SignatureCustomerActivity.class);
                    intent.putExtra("CustomerID", CustomerID);
                    intent.putExtra("IMEI", IMEI);
                    intent.putExtra("SignatureFlag", 1);
                    intent.putExtra("product_price", price);
                    startActivity(intent);
                } else {
                    // When opened from the list, Flag true in the result tells the caller to
                    // reload.
                    Intent intent = new Intent();
                    intent.putExtra("Flag", true);
                    setResult(RESULT_OK, intent);
                }
                // In both cases this screen closes after a successful save.
                finish();
                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            }

            @Override
            public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t) {
                progressLayout.setVisibility(View.GONE);
                Submit.setVisibility(View.VISIBLE);
                Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
            }
        });
    }
}
