/*
 * Lists every customer of the stored account with a selection flag, and sends a lock or unlock for
 * the chosen ones in one request. onCreate wires the buttons and starts CustomerList at page 1,
 * which calls itself for each further page the server names and appends the rows to customerList,
 * the one list the adapter shows. The select and deselect buttons change the flags held on the
 * CustomerResult objects, and selectedIds reads them back as a comma list. Submit opens the bottom
 * sheet, whose Apply calls LockUnlock; a success reply clears the list and reloads it from page 1.
 */
package com.belretia.zpluskeygen.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.LockUnlockAdapter;
import com.belretia.zpluskeygen.api.CommonPost;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.customer.CustomerPost;
import com.belretia.zpluskeygen.api.customer.CustomerResult;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The retailer's customers with a check per row; the checked customers' devices are locked or
 * unlocked in one request.
 */
public class MultipleLockUnlockList extends AppCompatActivity {

    private ImageView GIF;
    private RecyclerView CustomerRV;
    private TextView Message, NoCustomerList, total_count;
    private AppCompatButton select_filter, deselect_filter, Submit;
    private LinearLayout progressLayout;
    private ActionBar actionBar;
    private LockUnlockAdapter lockUnlockAdapter;
    /**
     * Shared with lockUnlockAdapter; pages are appended here, so it must be cleared before any
     * reload from page 1 or rows would appear twice.
     */
    private ArrayList<CustomerResult> customerList = new ArrayList<>();
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Filled from SharedPrefs at each CustomerList call; LockUnlock sends these values without
     * reading the prefs again, so it relies on a list load having started first, which onCreate
     * does before any button can be used.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_lock_unlock_list);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.Multiple_LockUnlock_List));

        CustomerRV = findViewById(R.id.CustomerRV);
        Message = findViewById(R.id.Message);
        NoCustomerList = findViewById(R.id.NoCustomerList);
        total_count = findViewById(R.id.total_count);
        select_filter = findViewById(R.id.select_filter);
        deselect_filter = findViewById(R.id.deselect_filter);
        Submit = findViewById(R.id.Submit);
        progressLayout = findViewById(R.id.progressLayout);

        CustomerRV.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object; later pages are added to it and pushed with
        // setData.
        lockUnlockAdapter = new LockUnlockAdapter(this, customerList);
        CustomerRV.setAdapter(lockUnlockAdapter);

        select_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every loaded customer, not only the rows on screen, since the flag lives
                // on each item of customerList.
                setAllSelected(true);
            }
        });
        deselect_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllSelected(false);
            }
        });
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedIds is empty only when no loaded customer is flagged, so Submit with
                // nothing checked shows a toast instead of the sheet.
                if (selectedIds().isEmpty()) {
                    Toast.makeText(MultipleLockUnlockList.this, getString(R.string.PleaseSelectatleastoneitem), Toast.LENGTH_LONG).show();
                } else {
                    showBottomSheetDialog();
                }
            }
        });

        // Page numbers travel as strings starting from 1; the server's page_no decides which page
        // comes next.
        CustomerList(CommonUtil.getToken(), "1");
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
     * Sets the flag on each loaded item, then redraws the whole list with notifyDataSetChanged so
     * every row shows the new state.
     */
    private void setAllSelected(boolean selected) {
        for (CustomerResult customer : customerList) {
            customer.setSelected(selected);
        }
        lockUnlockAdapter.notifyDataSetChanged();
    }

    /**
     * Comma-separated ids of the checked customers, "" when none is checked.
     */
    private String selectedIds() {
        StringBuilder ids = new StringBuilder();
        for (CustomerResult customer : customerList) {
            if (customer.isSelected()) {
                // A comma goes before every id but the first, e.g. checked ids 5 and 9 give 5,9
                // with no trailing comma.
                if (ids.length() > 0) ids.append(",");
                ids.append(customer.getId());
            }
        }
        return ids.toString();
    }

    /**
     * Lets the retailer choose Lock or Unlock (array lockunlock, in that order) for the checked
     * customers.
     */
    private void showBottomSheetDialog() {
        // A new sheet is built on every Submit press and kept in the field so the Apply listener
        // can dismiss it.
        bottomSheetDialog = new BottomSheetDialog(MultipleLockUnlockList.this);
        bottomSheetDialog.setContentView(R.layout.lockunlockbottomsheetlayout);
        Spinner spinner = bottomSheetDialog.findViewById(R.id.spinnerFL);
        AppCompatButton apply = bottomSheetDialog.findViewById(R.id.apply);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lockunlock, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Position 0 is Lock and sends 1; any other position sends 0 for Unlock.
                // selectedIds is read again at this moment, so the checks as they stand when Apply
                // is pressed are what get sent.
                LockUnlock(CommonUtil.getToken(), selectedIds(), spinner.getSelectedItemPosition() == 0 ? "1" : "0");
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Called only while nothing has been loaded, so a failure on a later page keeps the rows
     * already shown.
     */
    private void showNoCustomer() {
        CustomerRV.setVisibility(View.GONE);
        NoCustomerList.setVisibility(View.VISIBLE);
        total_count.setText("0");
    }

    /**
     * Loads the given page and then each following page the server names, so select all covers
     * every customer.
     */
    private void CustomerList(long time, String page) {
        try {
            Message.setText(getString(R.string.PleaseWaitLoadingCustomerList));
            progressLayout.setVisibility(View.VISIBLE);
            NoCustomerList.setVisibility(View.GONE);
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            // Each page request sends the stored account id, auth token and MPIN with the page
            // string and the given token.
            RetrofitClient.getPostService().getCustomerListPage("", AccountID, AuthToken, MPIN, page, "", String.valueOf(time)).enqueue(new Callback<CustomerPost>() {
                @Override
                public void onResponse(@NonNull Call<CustomerPost> call, @NonNull Response<CustomerPost> response) {
                    try {
                        // The overlay is hidden on every reply; if paging continues, the next
                        // page's call shows it again.
                        progressLayout.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            CustomerPost customerPost = response.body();
                            if (customerPost.getResponse() != null) {
                                Log.e("RESPONSE", customerPost.getResponse());
                                // A page counts only when the reply is success and carries at
                                // least one row; an empty or failed page ends the paging.
                                if (customerPost.getResponse().equalsIgnoreCase("success") && customerPost.getData() != null && customerPost.getData().size() > 0) {
                                    customerList.addAll(customerPost.getData());
                                    // The total grows as pages arrive, e.g. 20 rows on page 1 then
                                    // 7 on page 2 show Total : 20 and then Total : 27.
                                    total_count.setText("Total : " + customerList.size());
                                    lockUnlockAdapter.setData(customerList);
                                    CustomerRV.setVisibility(View.VISIBLE);
                                    NoCustomerList.setVisibility(View.GONE);
                                    String next = customerPost.getPage_no();
                                    // Paging stops when page_no is missing, empty or equal to the
                                    // page just loaded; e.g. page 1 reporting 2 loads page 2, and
                                    // page 2 reporting 2 stops. Each page is requested only after
                                    // the previous reply, so rows are appended in page order.
                                    if (next != null && !next.isEmpty() && !next.equals(page)) {
                                        CustomerList(CommonUtil.getToken(), next);
                                    }
                                } else if (customerList.isEmpty()) {
                                    showNoCustomer();
                                    Toast.makeText(MultipleLockUnlockList.this, customerPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MultipleLockUnlockList.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MultipleLockUnlockList.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CustomerPost> call, @NonNull Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    // A failure after some pages keeps the rows already loaded and only shows a
                    // toast.
                    if (customerList.isEmpty()) showNoCustomer();
                    Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            if (customerList.isEmpty()) showNoCustomer();
            Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the lock ("1") or unlock ("0") for the given customers. On success the dashboard is
     * asked to reload its counts ("Refresh") and the list is loaded again with the new states.
     */
    private void LockUnlock(long time, String customerIds, String lockStatus) {
        try {
            // lockStatus 1 picks the locking text, any other value the unlocking text.
            Message.setText(getString(lockStatus.equals("1") ? R.string.PleaseWaitLockingCustomerDevice : R.string.PleaseWaitUnlockingCustomerDevice));
            progressLayout.setVisibility(View.VISIBLE);
            // Submit stays hidden while the request runs so the same selection is not sent twice;
            // every reply and failure path shows it again.
            Submit.setVisibility(View.GONE);
            RetrofitClient.getPostService().multipleLockUnlock("", AccountID, AuthToken, MPIN, customerIds, lockStatus, String.valueOf(time)).enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                        if (response.isSuccessful()) {
                            CommonPost resp = response.body();
                            Log.e("RESPONSE", resp.getResponse());
                            Toast.makeText(MultipleLockUnlockList.this, resp.getMessage(), Toast.LENGTH_LONG).show();
                            if (resp.getResponse().equalsIgnoreCase("success")) {
                                // Refresh is a flag left in SharedPrefs for the dashboard to read;
                                // this screen only sets it.
                                SharedPrefs.setABoolean(getApplicationContext(), "Refresh", true);
                                // Clearing first matters because CustomerList appends; the old
                                // objects, with their selection flags, are dropped and replaced by
                                // freshly fetched rows.
                                customerList.clear();
                                lockUnlockAdapter.setData(customerList);
                                CustomerList(CommonUtil.getToken(), "1");
                            }
                        } else {
                            Toast.makeText(MultipleLockUnlockList.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Submit.setVisibility(View.VISIBLE);
                    Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Reached if building the call throws; the list and its checks are left as they were.
            progressLayout.setVisibility(View.GONE);
            Submit.setVisibility(View.VISIBLE);
            Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
