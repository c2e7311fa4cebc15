/*
 * Shows the customer list from the server one page at a time and lets the user narrow it by a
 * status spinner, a typed prefix, a server-side search or a financer picked in a bottom sheet.
 * Customer rows come only through CustomerList. First start, swipe refresh, the search button, the
 * filter sheet, results from child screens and scrolling to the end each set up the shared paging
 * state and then call it with a page number. Pages build up in customerList. The local filters
 * copy matching rows into customerListTemp and swap in a new adapter over that copy.
 */
package com.belretia.zpluskeygen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.CustomerAdapter;
import com.belretia.zpluskeygen.adapter.FinancerAdapter;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.customer.CustomerPost;
import com.belretia.zpluskeygen.api.customer.CustomerResult;
import com.belretia.zpluskeygen.api.financerlist.FinancerPost;
import com.belretia.zpluskeygen.api.financerlist.FinancerResult;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paging state lives in fields shared by the listeners and the Retrofit callbacks. A maintainer
 * changing one trigger must keep requestedPage, nextPage and listFinancer consistent with the
 * others.
 */
public class CustomerListActivity extends AppCompatActivity {

    private ImageView GIF, Search;
    private TextInputEditText SearchTxt;
    private RecyclerView CustomerRV;
    private LinearLayoutManager layoutManager;
    private CustomerAdapter customerAdapter;
    private TextView Message, NoCustomerList, total_count;
    /**
     * Each page that comes back with rows is appended here. Every reload from page one clears it
     * first so rows are not listed twice.
     */
    private ArrayList<CustomerResult> customerList = new ArrayList<>();
    /**
     * Rebuilt from customerList on each status or text filter pass. It is only shown on screen and
     * never sent to the server.
     */
    private ArrayList<CustomerResult> customerListTemp = new ArrayList<>();
    private Spinner spinnerFL, spinnerFinancer;
    private LinearLayout progressLayout;
    private ActionBar actionBar;
    private SwipeRefreshLayout SwipeRefresh;
    /**
     * Written by onScrolled on every scroll event and read only there to detect that the last row
     * is visible.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * isLoading is true from the moment a request is enqueued until its callback runs. isScrolling
     * is set by a user drag and cleared once a further page has been asked for.
     */
    boolean isLoading = false, isScrolling = false;
    /**
     * nextPage is the page number the server reported for the next request, or null when it
     * reported none. requestedPage is the page last passed to CustomerList and is used to drop a
     * repeated request for the same page.
     */
    String nextPage = null, requestedPage = null;
    /**
     * Re-read from SharedPrefs at the start of every CustomerList request and sent with it.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";
    /**
     * Request codes checked in onActivityResult. All three lead to the same reload from page one.
     */
    public static final int ADD_RESULT = 10, EMI_RESULT = 11, SIGN_RESULT = 12;
    /**
     * A value of 0 or more selects a status-specific endpoint in CustomerList. -1 means unset, and
     * index is checked before lockindex.
     */
    int index = -1, lockindex = -1;
    private BottomSheetDialog bottomSheetDialog;
    private AppCompatButton apply;
    private ArrayList<FinancerResult> financerResults;
    /**
     * financer_name holds the bottom-sheet spinner choice and is null until one is selected.
     * listFinancer is the financer filter of the last CustomerList call, reused when scrolling
     * loads further pages.
     */
    private String financer_name = null, listFinancer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        // FLAG_SECURE keeps screenshots and screen recording from capturing this screen and blanks
        // it in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        // Glide decodes the animated background drawable into the image view.
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); /** calling this function shows a arrow on top of your toolbar activity*/
        actionBar.setTitle(getString(R.string.customer_list));
        SearchTxt = findViewById(R.id.SearchTxt);
        Search = findViewById(R.id.Search);
        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        CustomerRV = findViewById(R.id.CustomerRV);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        NoCustomerList = findViewById(R.id.NoCustomerList);
        spinnerFL = findViewById(R.id.spinnerFL);
        total_count = findViewById(R.id.total_count);
        layoutManager = new LinearLayoutManager(this);
        CustomerRV.setLayoutManager(layoutManager);
        CustomerRV.setHasFixedSize(true);
        // The first adapter wraps customerList itself, so rows appended to that list and passed
        // through setData reach this adapter until a filter replaces it.
        customerAdapter = new CustomerAdapter(this, customerList);
        CustomerRV.setAdapter(customerAdapter);
        // The launching screen may pass "index" or "lockindex". Either one makes CustomerList use
        // a status-specific endpoint and hides the local status spinner. With neither, the plain
        // list endpoint is used and the spinner shows. If both are present, only index is read.
        if (getIntent().hasExtra("index")) {
            index = getIntent().getIntExtra("index", -1);
            spinnerFL.setVisibility(View.GONE);
        } else if (getIntent().hasExtra("lockindex")) {
            lockindex = getIntent().getIntExtra("lockindex", -1);
            spinnerFL.setVisibility(View.GONE);
        } else {
            spinnerFL.setVisibility(View.VISIBLE);
        }
        // requestedPage starts as null, so this first request for page "1" passes the repeat guard
        // in CustomerList.
        nextPage = "1";
        customerList.clear();
        // A null key selects the non-search endpoints. The empty financer name applies no financer
        // filter.
        CustomerList(CommonUtil.getToken(), null, nextPage, "");
        // Spinner entries come from R.array.codes. The listener below maps their positions 0 to 4
        // onto status values.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.codes, R.layout.spinner_list_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFL.setAdapter(adapter);
        spinnerFL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made while a request is outstanding is ignored and is not applied
                // again when the page arrives.
                if (!isLoading) {
                    customerListTemp.clear();
                    // Position 0 keeps every row, and positions 1, 2, 3 and 4 keep rows whose
                    // status equals "1", "3", "0" and "2". For example, rows with statuses "1",
                    // "0", "1" and position 1 give two rows and the label "Total : 2".
                    for (int i = 0; i < customerList.size(); i++) {
                        if (position == 0) {
                            customerListTemp.add(customerList.get(i));
                        } else if (position == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                            customerListTemp.add(customerList.get(i));
                        } else if (position == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                            customerListTemp.add(customerList.get(i));
                        } else if (position == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                            customerListTemp.add(customerList.get(i));
                        } else if (position == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                            customerListTemp.add(customerList.get(i));
                        }
                    }
                    total_count.setText("Total : " + customerListTemp.size());
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    // From here until a page arrives, customerAdapter is this filtered adapter.
                    // The page callback calls setData with customerList on whichever adapter is
                    // current.
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerListTemp);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // Swipe refresh resets every filter before reloading. The search text is cleared, the
        // status endpoints are dropped, the spinner goes back to position 0, and an empty financer
        // name is sent, so page one of the plain list is requested.
        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefresh.setRefreshing(true);
                customerList.clear();
                // Setting empty text fires the TextWatcher, which rebinds an adapter over the now
                // empty customerList. CustomerList then hides the empty message again while
                // loading.
                SearchTxt.setText("");
                // Without this reset, the repeat guard in CustomerList would drop the page "1"
                // request whenever page "1" was the last one asked for.
                requestedPage = null;
                index = -1;
                lockindex = -1;
                spinnerFL.setVisibility(View.VISIBLE);
                spinnerFL.setSelection(0);
                CustomerList(CommonUtil.getToken(), null, "1", "");
            }
        });
        Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text only shows a toast and loads nothing. Any other text starts a server
                // search from page one.
                if (SearchTxt.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(CustomerListActivity.this, getString(R.string.PleaseEnterCustomerAnyDetails), Toast.LENGTH_SHORT).show();
                } else {
                    SwipeRefresh.setRefreshing(true);
                    customerList.clear();
                    requestedPage = null;
                    index = -1;
                    lockindex = -1;
                    // The spinner is shown again even if the screen was opened with index or
                    // lockindex, because those are reset above and the search endpoint ignores
                    // them.
                    spinnerFL.setVisibility(View.VISIBLE);
                    spinnerFL.setSelection(0);
                    // The text stays in the box, so the scroll listener keeps sending it as the
                    // key for later search pages.
                    CustomerList(CommonUtil.getToken(), SearchTxt.getText().toString(), "1", "");
                }
            }
        });
        // Filters the rows already loaded as the user types, without contacting the server. Each
        // edit runs the same pass from onTextChanged and again from afterTextChanged with the
        // final text.
        SearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // A row matches when its mobile, email, full name or imei_slot value starts with
                // the typed text, ignoring case, and null fields are skipped. For example, "ab"
                // matches a name "Abc Def" but not "Cab", because only prefixes count.
                if (s.length() != 0) {
                    customerListTemp.clear();
                    for (int j = 0; j < customerList.size(); j++) {
                        if (customerList.get(j).getMobile() != null && customerList.get(j)
                                .getMobile().toLowerCase()
                                .startsWith(s.toString().toLowerCase())
                                || customerList.get(j).getEmail() != null && customerList.get(j)
                                .getEmail().toLowerCase()
                                .startsWith(s.toString().toLowerCase())
                                || customerList.get(j).getFullname() != null && customerList.get(j)
                                .getFullname().toLowerCase()
                                .startsWith(s.toString().toLowerCase())
                                || customerList.get(j).getImei_slot() != null && customerList.get(j)
                                .getImei_slot().toLowerCase()
                                .startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(j));
                        }
                    }
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerListTemp);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                } else {
                    if (customerList.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerList);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same prefix match as in onTextChanged, run once more on the Editable after the
                // change has been applied.
                if (s.length() != 0) {
                    customerListTemp.clear();
                    for (int j = 0; j < customerList.size(); j++) {
                        if (customerList.get(j).getMobile() != null && customerList.get(j)
                                .getMobile().toLowerCase()
                                .startsWith(s.toString().toLowerCase())
                                || customerList.get(j).getEmail() != null && customerList.get(j)
                                .getEmail().toLowerCase()
                                .startsWith(s.toString().toLowerCase())
                                || customerList.get(j).getFullname() != null && customerList.get(j)
                                .getFullname().toLowerCase()
                                .startsWith(s.toString().toLowerCase())
                                || customerList.get(j).getImei_slot() != null && customerList.get(j)
                                .getImei_slot().toLowerCase()
                                .startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(j));
                        }
                    }
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerListTemp);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                } else {
                    if (customerList.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerList);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }
            }
        });
        // Loads the next page when the user drags the list to its last row.
        CustomerRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag sets isScrolling, so a layout pass that calls onScrolled
                // without a drag does not start a load.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = layoutManager.getChildCount();
                totalItems = layoutManager.getItemCount();
                scrollOutItems = layoutManager.findFirstVisibleItemPosition();
                // The last row is visible when the first visible position plus the visible child
                // count reaches the item count. For example, 20 items with 7 children shown from
                // position 13 gives 13 + 7 = 20.
                if (isScrolling && ((currentItems + scrollOutItems) == totalItems)) {
                    // The item count must also equal customerList's size, so no page is fetched
                    // while a local filter shows fewer rows. A filtered view of 5 out of 20 rows
                    // gives 5 != 20.
                    if (currentItems + scrollOutItems == totalItems && totalItems == customerList.size()) {
                        // Cleared before the request so that the next page needs another drag.
                        isScrolling = false;
                        // A null nextPage means the last response reported no further page.
                        if (nextPage != null) {
                            NoCustomerList.setVisibility(View.GONE);
                            String searchKey = null;
                            // Any text in the box is sent as the search key, whether or not it
                            // came from the search button.
                            if (!SearchTxt.getText().toString().isEmpty()) {
                                searchKey = SearchTxt.getText().toString();
                            }
                            // If nextPage still equals the page last requested, for example while
                            // that response is pending, CustomerList returns without a second
                            // request.
                            CustomerList(CommonUtil.getToken(), searchKey, nextPage, listFinancer);
                        }
                    }
                }
            }
        });
        // The financer list is fetched once per onCreate and is only read when the filter sheet
        // opens.
        financer_list();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {/**this function is used to creates the menu instance which will be the toolbar icons*/
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {/**this function is used to handle the menu item action*/
        // The home arrow closes the screen with a slide animation instead of the default
        // transition.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
        } else if (item.getItemId() == R.id.menu_filter) {
            showBottomSheetDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new bottom sheet each time the filter icon is tapped. The views are looked up
     * inside the sheet's own layout, so the id spinnerFL here is the sheet's spinner, not the
     * activity's status spinner.
     */
    private void showBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(CustomerListActivity.this);
        bottomSheetDialog.setContentView(R.layout.filterbottomsheetlayout);
        spinnerFinancer = bottomSheetDialog.findViewById(R.id.spinnerFL);
        apply = bottomSheetDialog.findViewById(R.id.apply);
        Log.e("RESPONSE", "showBottomSheetDialog");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying a financer resets paging and both status indexes, so CustomerList uses
                // getCustomerListPage, the only endpoint here that takes a financer name.
                nextPage = "1";
                requestedPage = null;
                index = -1;
                lockindex = -1;
                customerList.clear();
                // Clearing the text fires the TextWatcher and keeps later scroll pages from being
                // sent as a search.
                SearchTxt.setText("");
                bottomSheetDialog.cancel();
                // CustomerList stores this name in listFinancer, so scrolling keeps the same
                // financer filter on later pages.
                CustomerList(CommonUtil.getToken(), null, nextPage, financer_name);
            }
        });
        // When the financer list has not arrived or came back empty, the sheet still opens with a
        // toast and the spinner has no adapter.
        if (financerResults != null && financerResults.size() > 0) loadFinancerlist();
        else
            Toast.makeText(this, getString(R.string.FinancerListNotFound), Toast.LENGTH_LONG).show();
        bottomSheetDialog.show();
    }

    /**
     * Fetches the financers for the filter sheet. financerResults is replaced only by a "success"
     * response with at least one entry, so any other outcome leaves the earlier value, which is
     * null at start.
     */
    private void financer_list() {
        try {
            Log.e("RESPONSE", "financer_list");
            // CommonUtil.getToken() is sent as a string, like the time argument of CustomerList.
            Call<FinancerPost> call = RetrofitClient.getPostService().financer_list("", String.valueOf(CommonUtil.getToken()));
            call.enqueue(new Callback<FinancerPost>() {
                @Override
                public void onResponse(@NonNull Call<FinancerPost> call, @NonNull Response<FinancerPost> response) {
                    try {
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful()) {
                            FinancerPost financerPost = response.body();
                            // A missing body throws inside the try and ends in the generic error
                            // toast.
                            if (financerPost.getResponse() != null) {
                                Log.e("RESPONSE", financerPost.getResponse());
                                Log.e("RESPONSE", financerPost.getMessage());
                                if (financerPost.getResponse().equalsIgnoreCase("success") && financerPost.getData() != null && financerPost.getData().size() > 0) {
                                    financerResults = financerPost.getData();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FinancerPost> call, @NonNull Throwable t) {
                    Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the downloaded financers to the sheet's spinner. A selection reads financerResults at
     * the same position, so the adapter must keep that list's order.
     */
    private void loadFinancerlist() {
        FinancerAdapter adapter = new FinancerAdapter(CustomerListActivity.this, R.layout.spinner_list_item, financerResults);
        spinnerFinancer.setAdapter(adapter);
        spinnerFinancer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                financer_name = financerResults.get(position).getFinancer_name();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Loads one page of customers: time is the token sent as a string, key selects a server search
     * when not null, page is the page number as a string, and fname is the financer filter. Each
     * returned page is appended to customerList, and nextPage is set from the response for the
     * scroll listener.
     */
    private void CustomerList(long time, String key, String page, String fname) {
        try {
            Log.e("RESPONSE", "CustomerList");
            listFinancer = fname; // later pages keep the financer filter of the first
            // Only a page that differs from the last requested one is fetched. For example, page
            // "1" is loaded, the server reports "2", the scroll asks for "2" and it is sent, and a
            // second scroll asking "2" before or after the reply returns early. Callers set
            // requestedPage to null to fetch page "1" again.
            if (requestedPage == null) {
                Log.e("RESPONSE", "oldtokens");
                requestedPage = page;
            } else if (requestedPage.equals(page)) {
                // A dropped repeat call still stops the pull-to-refresh spinner, so a refresh that
                // lands on the guard does not spin forever.
                if (SwipeRefresh.isRefreshing()) {
                    SwipeRefresh.setRefreshing(false);
                }
                return;
            } else {
                Log.e("RESPONSE", "oldtokens");
                requestedPage = page;
            }
            // The progress overlay stays up until a callback or the catch block below hides it.
            Message.setText(getString(R.string.PleaseWaitLoadingCustomerList));
            progressLayout.setVisibility(View.VISIBLE);
            NoCustomerList.setVisibility(View.GONE);
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            // Keeps the status spinner from filtering until the callback clears this flag.
            isLoading = true;
            if (key == null) {
                Call<CustomerPost> call;
                // Endpoint priority is index, then lockindex, then the plain list. For example, a
                // screen opened with index 2 calls getCustomerListByCustomerStatusPage with "2".
                // Only the plain list call sends the financer name.
                if (index >= 0) {
                    call = RetrofitClient.getPostService().getCustomerListByCustomerStatusPage("", AccountID, AuthToken, MPIN, page, String.valueOf(index), String.valueOf(time));
                    Log.e("RESPONSE", "getCustomerListByCustomerStatusPage");
                } else if (lockindex >= 0) {
                    call = RetrofitClient.getPostService().getCustomerListByDeviceStatusPage("", AccountID, AuthToken, MPIN, page, String.valueOf(lockindex), String.valueOf(time));
                    Log.e("RESPONSE", "getCustomerListByDeviceStatusPage");
                } else {
                    call = RetrofitClient.getPostService().getCustomerListPage("", AccountID, AuthToken, MPIN, page, fname, String.valueOf(time));
                    Log.e("RESPONSE", "getCustomerListPage");
                }
                call.enqueue(new Callback<CustomerPost>() {
                    @Override
                    public void onResponse(@NonNull Call<CustomerPost> call, @NonNull Response<CustomerPost> response) {
                        try {
                            // Retrofit delivers callbacks on Android's main thread, so the views
                            // are updated directly here.
                            isLoading = false;
                            progressLayout.setVisibility(View.GONE);
                            if (SwipeRefresh.isRefreshing()) {
                                SwipeRefresh.setRefreshing(false);
                            }
                            Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                            Log.e("RESPONSE", response.message());
                            if (response.isSuccessful()) {
                                Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                                CustomerPost customerPost = response.body();
                                // A non-empty page_no becomes the next page to request and an
                                // empty one ends paging. This happens before the response status
                                // is checked, so an unsuccessful body still moves nextPage.
                                if (!customerPost.getPage_no().isEmpty()) {
                                    nextPage = customerPost.getPage_no();
                                    Log.e("RESPONSE", "onResponse: " + customerPost.getPage_no());
                                } else {
                                    nextPage = null;
                                    Log.e("RESPONSE", "null");
                                }
                                if (customerPost.getResponse() != null) {
                                    Log.e("RESPONSE", customerPost.getResponse());
                                    Log.e("RESPONSE", customerPost.getMessage());
                                    // Only a "success" response with at least one row is appended.
                                    // Any other answer shows the server's message and keeps the
                                    // rows already loaded.
                                    if (customerPost.getResponse().equalsIgnoreCase("success") && customerPost.getData() != null && customerPost.getData().size() > 0) {
                                        customerList.addAll(customerPost.getData());
                                        total_count.setText("Total : " + customerList.size());
                                        Toast.makeText(CustomerListActivity.this, customerPost.getMessage(), Toast.LENGTH_LONG).show();
                                        // Hands the whole accumulated list to the current adapter,
                                        // which may be one created by a local filter.
                                        customerAdapter.setData(customerList);
                                        CustomerRV.setVisibility(View.VISIBLE);
                                        NoCustomerList.setVisibility(View.GONE);
                                    } else {
                                        showLoadedRows();
                                        Toast.makeText(CustomerListActivity.this, customerPost.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    showLoadedRows();
                                    Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                showLoadedRows();
                                Toast.makeText(CustomerListActivity.this, response.message(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            showLoadedRows();
                            Toast.makeText(CustomerListActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CustomerPost> call, @NonNull Throwable t) {
                        isLoading = false;
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }
                        progressLayout.setVisibility(View.GONE);
                        showLoadedRows();
                        Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // A server search sends the key and page only, so index, lockindex and the
                // financer name have no effect on it.
                Call<CustomerPost> call = RetrofitClient.getPostService().getCustomerListSearchPage("", AccountID, AuthToken, MPIN, key, page, String.valueOf(time));
                Log.e("RESPONSE", "getCustomerListSearchPage");
                // Handled like the list callback above. Search pages are appended to the same
                // customerList, so later pages of one search add to the rows on screen.
                call.enqueue(new Callback<CustomerPost>() {
                    @Override
                    public void onResponse(@NonNull Call<CustomerPost> call, @NonNull Response<CustomerPost> response) {
                        try {
                            isLoading = false;
                            progressLayout.setVisibility(View.GONE);
                            if (SwipeRefresh.isRefreshing()) {
                                SwipeRefresh.setRefreshing(false);
                            }
                            Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                            Log.e("RESPONSE", response.message());
                            if (response.isSuccessful()) {
                                Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                                CustomerPost customerPost = response.body();

                                if (!customerPost.getPage_no().isEmpty()) {
                                    nextPage = customerPost.getPage_no();
                                    Log.e("RESPONSE", "onResponse: " + customerPost.getPage_no());
                                } else {
                                    nextPage = null;
                                    Log.e("RESPONSE", "null");
                                }

                                if (customerPost.getResponse() != null) {
                                    Log.e("RESPONSE", customerPost.getResponse());
                                    Log.e("RESPONSE", customerPost.getMessage());
                                    if (customerPost.getResponse().equalsIgnoreCase("success") && customerPost.getData() != null && customerPost.getData().size() > 0) {
                                        // Only a "success" response with rows adds to the list and
                                        // updates the total.
                                        customerList.addAll(customerPost.getData());
                                        total_count.setText("Total : " + customerList.size());
                                        Toast.makeText(CustomerListActivity.this, customerPost.getMessage(), Toast.LENGTH_LONG).show();
                                        customerAdapter.setData(customerList);
                                        CustomerRV.setVisibility(View.VISIBLE);
                                        NoCustomerList.setVisibility(View.GONE);
                                    } else {
                                        showLoadedRows();
                                        Toast.makeText(CustomerListActivity.this, customerPost.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    showLoadedRows();
                                    Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                showLoadedRows();
                                Toast.makeText(CustomerListActivity.this, response.message(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            showLoadedRows();
                            Toast.makeText(CustomerListActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CustomerPost> call, @NonNull Throwable t) {
                        isLoading = false;
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }
                        progressLayout.setVisibility(View.GONE);
                        showLoadedRows();
                        Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            // Reached when building or enqueuing the request throws. It shows the empty state and
            // "0" even if earlier pages are loaded. requestedPage already holds the new page, so a
            // repeat call for that page returns early until a caller resets it.
            isLoading = false;
            Log.e("RESPONSE", "Exception- " + e.getMessage());
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }
            progressLayout.setVisibility(View.GONE);
            CustomerRV.setVisibility(View.GONE);
            NoCustomerList.setVisibility(View.VISIBLE);
            total_count.setText("0");
            Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After a page that brought no rows: the rows loaded before stay on screen with their count,
     * and the empty message shows only when there are none.
     */
    private void showLoadedRows() {
        CustomerRV.setVisibility(customerList.isEmpty() ? View.GONE : View.VISIBLE);
        NoCustomerList.setVisibility(customerList.isEmpty() ? View.VISIBLE : View.GONE);
        // For example, no rows gives "0" and 25 rows gives "Total : 25".
        total_count.setText(customerList.isEmpty() ? "0" : "Total : " + customerList.size());
    }

    /**
     * Each of the three child screens triggers the same reload when it returns RESULT_OK with the
     * extra "Flag" set to true. Any other result leaves the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean flag = data.getBooleanExtra("Flag", false);
                    if (flag) {
                        customerList.clear();
                        // Resetting requestedPage lets page "1" through the repeat guard. index
                        // and lockindex are kept, so the reload uses the same status endpoint as
                        // before, with no search key and no financer filter.
                        requestedPage = null;
                        CustomerList(CommonUtil.getToken(), null, "1", "");
                    }
                }
            }
        }
        if (requestCode == EMI_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean flag = data.getBooleanExtra("Flag", false);
                    if (flag) {
                        customerList.clear();
                        // Same reset as for ADD_RESULT, so an EMI change reloads page one of the
                        // current endpoint.
                        requestedPage = null;
                        CustomerList(CommonUtil.getToken(), null, "1", "");
                    }
                }
            }
        }
        if (requestCode == SIGN_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean flag = data.getBooleanExtra("Flag", false);
                    if (flag) {
                        customerList.clear();
                        // Same reset as for ADD_RESULT, so a completed sign step reloads page one
                        // of the current endpoint.
                        requestedPage = null;
                        CustomerList(CommonUtil.getToken(), null, "1", "");
                    }
                }
            }
        }
    }

}
