/*
 * Shows a paged, searchable list of customers with EMI due, fetched page by page from a Retrofit
 * service and appended to customerList. onCreate asks for page "1". A finger drag that reaches the
 * last row asks for nextPage, while a pull to refresh or a flagged result from the details screen
 * clears the list and starts again at "1". Every request goes through CustomerList, which refuses
 * a page equal to requestedPage and keeps its call in pageCall so that a late answer from an
 * overtaken call is ignored. Typing in the search box swaps the adapter to a prefix-filtered copy,
 * customerListTemp, and an empty box swaps back to the full list.
 */
package com.belretia.zpluskeygen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.EmiDueListAdapter;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.customer.CustomerPost;
import com.belretia.zpluskeygen.api.customer.CustomerResult;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmiDueListActivity extends AppCompatActivity {
    private ImageView GIF;
    private TextView Message, NoCustomerList;
    private TextInputEditText SearchTxt;
    private SwipeRefreshLayout SwipeRefresh;
    private LinearLayout progressLayout;
    private RecyclerView CustomerRV;
    private ActionBar actionBar;
    LinearLayoutManager layoutManager;
    private EmiDueListAdapter customerAdapter;
    /**
     * Every row received so far, in page order; it is cleared before each reload from page "1" and
     * otherwise grows only by appending the data of a page.
     */
    private ArrayList<CustomerResult> customerList = new ArrayList<>();
    /**
     * Rows of customerList matching the current search text, rebuilt from scratch on each text
     * change; it is not cleared when the box is emptied, but then no adapter is built over it.
     */
    private ArrayList<CustomerResult> customerListTemp = new ArrayList<>();
    /**
     * Recomputed from the layout manager on every onScrolled call and read only there.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * Set by a drag and cleared as soon as the end of the list is reached, so one drag asks for at
     * most one page.
     */
    boolean isScrolling = false;
    /**
     * nextPage is the next page to request, or null once the server sends no further page.
     * requestedPage is the last page requested and feeds the repeat guard in CustomerList.
     */
    String nextPage = null, requestedPage = null;
    /**
     * Read again from SharedPrefs on every request, so changed stored values apply from the next
     * page fetched.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";
    /** The page request sent last. The answer to an older one, overtaken by a refresh, is dropped. */
    private Call<CustomerPost> pageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emi_due_list);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.emidue_list));
        SearchTxt = findViewById(R.id.SearchTxt);
        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        CustomerRV = findViewById(R.id.CustomerRV);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        NoCustomerList = findViewById(R.id.NoCustomerList);
        layoutManager = new LinearLayoutManager(this);
        CustomerRV.setLayoutManager(layoutManager);
        CustomerRV.setHasFixedSize(true);
        // The first adapter is built over customerList; the search watcher later replaces it with
        // new adapters over either list.
        customerAdapter = new EmiDueListAdapter(this, customerList);
        CustomerRV.setAdapter(customerAdapter);
        // requestedPage is still null here, so the repeat guard lets this first request through.
        nextPage = "1";
        customerList.clear();
        CustomerList(CommonUtil.getToken(), nextPage);
        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefresh.setRefreshing(true);
                customerList.clear();
                // Fires the text watcher with an empty box, which builds a new adapter over the
                // full, now empty, customerList.
                SearchTxt.setText("");
                // Without this reset, a refresh when only page "1" was ever requested would match
                // requestedPage, stop the spinner and return with nothing loaded.
                requestedPage = null;
                CustomerList(CommonUtil.getToken(), "1");
            }
        });
        SearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Case-insensitive prefix match on mobile, email, full name or IMEI slot, where a
                // null field never matches; for example "98" keeps a row with mobile "9876543210"
                // but not one with "0098765432".
                if (text.length() != 0) {
                    customerListTemp.clear();
                    for (int i = 0; i < customerList.size(); i++) {
                        if ((customerList.get(i).getMobile() != null && customerList.get(i).getMobile().toLowerCase().startsWith(text.toString().toLowerCase()))
                                || (customerList.get(i).getEmail() != null && customerList.get(i).getEmail().toLowerCase().startsWith(text.toString().toLowerCase()))
                                || (customerList.get(i).getFullname() != null && customerList.get(i).getFullname().toLowerCase().startsWith(text.toString().toLowerCase()))
                                || (customerList.get(i).getImei_slot() != null && customerList.get(i).getImei_slot().toLowerCase().startsWith(text.toString().toLowerCase()))) {
                            customerListTemp.add(customerList.get(i));
                        }
                    }
                    // No match hides the list and shows the empty message.
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    // The new adapter over customerListTemp replaces the current one; onScrolled
                    // compares the item count with customerList.size(), so a filter that leaves
                    // rows out keeps paging off.
                    customerAdapter = new EmiDueListAdapter(EmiDueListActivity.this, customerListTemp);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                } else {
                    // An emptied box shows the full list again.
                    if (customerList.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    customerAdapter = new EmiDueListAdapter(EmiDueListActivity.this, customerList);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Runs the same filter as onTextChanged on the final text, so each edit builds
                // customerListTemp and a new adapter twice.
                if (text.length() != 0) {
                    customerListTemp.clear();
                    for (int i = 0; i < customerList.size(); i++) {
                        if ((customerList.get(i).getMobile() != null && customerList.get(i).getMobile().toLowerCase().startsWith(text.toString().toLowerCase()))
                                || (customerList.get(i).getEmail() != null && customerList.get(i).getEmail().toLowerCase().startsWith(text.toString().toLowerCase()))
                                || (customerList.get(i).getFullname() != null && customerList.get(i).getFullname().toLowerCase().startsWith(text.toString().toLowerCase()))
                                || (customerList.get(i).getImei_slot() != null && customerList.get(i).getImei_slot().toLowerCase().startsWith(text.toString().toLowerCase()))) {
                            customerListTemp.add(customerList.get(i));
                        }
                    }
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(View.GONE);
                        NoCustomerList.setVisibility(View.VISIBLE);
                    } else {
                        CustomerRV.setVisibility(View.VISIBLE);
                        NoCustomerList.setVisibility(View.GONE);
                    }
                    customerAdapter = new EmiDueListAdapter(EmiDueListActivity.this, customerListTemp);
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
                    customerAdapter = new EmiDueListAdapter(EmiDueListActivity.this, customerList);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }
            }
        });
        CustomerRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger drag arms paging. A fling or a scroll started in code does not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // childCount is the number of rows laid out on screen and
                // findFirstVisibleItemPosition the index of the topmost one, so their sum equals
                // the item count once the last row is in view; for example, 6 rows shown from
                // index 14 of 20 gives 6 + 14 = 20.
                currentItems = layoutManager.getChildCount();
                totalItems = layoutManager.getItemCount();
                scrollOutItems = layoutManager.findFirstVisibleItemPosition();
                // The item count must also equal customerList.size(), which holds while the
                // adapter shows the full list, so a search that hides rows never triggers a page
                // request.
                if (isScrolling && (currentItems + scrollOutItems == totalItems) && (totalItems == customerList.size())) {
                    // Cleared before the request so later onScrolled calls from the same drag
                    // don't ask again.
                    isScrolling = false;
                    // nextPage is null once the server sent an empty page_no, which ends paging.
                    if (nextPage != null) {
                        NoCustomerList.setVisibility(View.GONE);
                        CustomerList(CommonUtil.getToken(), nextPage);
                    }
                }
            }
        });
    }

    /**
     * Requests the given page and appends its rows to customerList. The token is sent as its
     * decimal string.
     */
    private void CustomerList(long token, String page) {
        try {
            // Repeat guard: a page equal to the last one requested is not sent again, and only the
            // refresh spinner is stopped; for example, if page "2" came back with page_no "2", the
            // next scroll asks for "2" again and returns here.
            if (requestedPage == null) {
                requestedPage = page;
            } else {
                if (requestedPage.equals(page)) {
                    if (SwipeRefresh.isRefreshing()) {
                        SwipeRefresh.setRefreshing(false);
                    }
                    return;
                } else {
                    requestedPage = page;
                }
            }
            Message.setText(getString(R.string.PleaseWaitLoadingCustomerList));
            progressLayout.setVisibility(View.VISIBLE);
            NoCustomerList.setVisibility(View.GONE);
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            Log.e("CustomerList", "CustomerList: " + AccountID);
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            // pageCall is set before enqueue so that both callbacks can tell this call from any
            // sent after it.
            pageCall = RetrofitClient.getPostService().getCustomerEmiDueListPage("", AccountID, AuthToken, MPIN, page, String.valueOf(token));
            pageCall.enqueue(new Callback<CustomerPost>() {
                @Override
                public void onResponse(@NonNull Call<CustomerPost> call, @NonNull Response<CustomerPost> response) {
                    // Example: a scroll sends page "3", then a pull to refresh sends "1" and takes
                    // over pageCall, so the late answer for "3" returns here instead of appending
                    // to the cleared list.
                    if (call != pageCall) {
                        return;
                    }
                    try {
                        // Progress and spinner are cleared before the body is read, so every
                        // outcome below leaves them hidden.
                        progressLayout.setVisibility(View.GONE);
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }
                        if (response.isSuccessful()) {
                            // A null body or page_no makes the next call throw, which the catch
                            // below turns into a toast while keeping the rows already shown.
                            CustomerPost mCustomerPost = response.body();
                            if (!mCustomerPost.getPage_no().isEmpty()) {
                                // The next page number is stored before the response is checked,
                                // so it advances even when this page has no data. An empty page_no
                                // sets nextPage to null, which stops scroll paging.
                                nextPage = mCustomerPost.getPage_no();
                                Log.e("Page", "onResponse: " + mCustomerPost.getPage_no());
                            } else {
                                nextPage = null;
                            }
                            // A missing response field counts as a failure with the generic
                            // message.
                            if (mCustomerPost.getResponse() != null) {
                                // Rows are appended only for "success", in any letter case, with
                                // at least one row; a success with no rows falls to the else
                                // branch and keeps the rows already shown.
                                if ((mCustomerPost.getResponse().equalsIgnoreCase("success")) && (mCustomerPost.getData() != null && mCustomerPost.getData().size() > 0)) {
                                    customerList.addAll(mCustomerPost.getData());
                                    Toast.makeText(EmiDueListActivity.this, mCustomerPost.getMessage(), Toast.LENGTH_LONG).show();
                                    // Hands customerList to the current adapter, which may be the
                                    // one built over customerListTemp while a search is active.
                                    customerAdapter.setData(customerList);
                                    CustomerRV.setVisibility(View.VISIBLE);
                                    NoCustomerList.setVisibility(View.GONE);
                                    // A search still in the box filters the new rows too.
                                    if (SearchTxt.getText().length() != 0) {
                                        // Setting the same text fires the watcher, which rebuilds
                                        // customerListTemp from the grown list and swaps in a new
                                        // adapter.
                                        SearchTxt.setText(SearchTxt.getText().toString());
                                    }
                                } else {
                                    showLoadedRows();
                                    Toast.makeText(EmiDueListActivity.this, mCustomerPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                showLoadedRows();
                                Toast.makeText(EmiDueListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // On every path here, requestedPage stays at this page, so scrolling
                            // for the same page again is turned away by the guard; only onFailure,
                            // a refresh or a flagged reload clears it.
                            showLoadedRows();
                            Toast.makeText(EmiDueListActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        showLoadedRows();
                        Toast.makeText(EmiDueListActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CustomerPost> call, @NonNull Throwable t) {
                    if (call != pageCall) {
                        return;
                    }
                    // Forgotten, so the next scroll can ask for the same page again.
                    requestedPage = null;
                    if (SwipeRefresh.isRefreshing()) {
                        SwipeRefresh.setRefreshing(false);
                    }
                    progressLayout.setVisibility(View.GONE);
                    showLoadedRows();
                    Toast.makeText(EmiDueListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Unlike the callback paths, this hides the list even when rows were loaded, and
            // requestedPage already holds the page, so a retry of it is refused until a reset.
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }
            progressLayout.setVisibility(View.GONE);
            CustomerRV.setVisibility(View.GONE);
            NoCustomerList.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After a page that brought no rows: the rows loaded before stay on screen, and the empty
     * message shows only when there are none.
     */
    private void showLoadedRows() {
        CustomerRV.setVisibility(customerList.isEmpty() ? View.GONE : View.VISIBLE);
        NoCustomerList.setVisibility(customerList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DETAILS_RESULT must match the request code used to launch the child screen. A reload
        // happens only when it returns RESULT_OK with Flag set to true.
        if (requestCode == DETAILS_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing Flag extra reads as false, so no reload happens.
                    boolean Flag = data.getBooleanExtra("Flag", false);
                    if (Flag) {
                        // Same reset as a pull to refresh, except the search text is kept; as
                        // there, nextPage stays as it was until the answer for page "1" sets it.
                        customerList.clear();
                        requestedPage = null;
                        CustomerList(CommonUtil.getToken(), "1");
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Plays the slide animations in place of the default exit transition.
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static final int DETAILS_RESULT = 10;
}
