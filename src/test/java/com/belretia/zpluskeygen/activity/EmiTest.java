/*
 * Drives the EMI due list and EMI details screens with Robolectric against the stubbed backend
 * that TestHost exposes. Every test starts from a reset backend and cleared preferences, with a
 * retailer signed in. The static helpers count, row and text read RecyclerView contents, and
 * NotificationTest imports them, so they stay package-visible. The mark-paid test joins the two
 * screens by hand: it captures the intent the list starts for a result, builds the details screen
 * from it, then feeds the details result back into the list.
 */
package com.belretia.zpluskeygen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.backend.State;

/** EMI due list, EMI details, marking an instalment paid. */
@RunWith(RobolectricTestRunner.class)
public class EmiTest {

    @Before
    public void setUp() {
        // The order matters: the host starts first, then backend state and preferences are wiped,
        // and signIn comes last so the session it writes is not cleared by clearPrefs.
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.signIn();
    }

    /**
     * Returns 0 while no adapter is attached yet, so a poll can run before the screen's first load
     * finishes.
     */
    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static View row(RecyclerView rv, int i) {
        // A RecyclerView binds holders only for rows inside its laid-out bounds, so it gets an
        // exact 1080x4000 measure and layout here; without it findViewHolderForAdapterPosition
        // returns null and the next line throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Reads the TextView with the given id inside row i, laying the list out first through row.
     */
    static String text(RecyclerView rv, int i, int id) {
        return ((TextView) row(rv, i).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The due list as the dashboard's bell opens it, once its first page is in. */
    private static EmiDueListActivity dueList() {
        // setup() runs create, start and resume, but the first page arrives asynchronously, so the
        // caller waits for the progress layout to hide before reading rows.
        EmiDueListActivity a = Robolectric.buildActivity(EmiDueListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmiDueListActivity.class)).setup().get();
        assertTrue(TestHost.waitFor(() -> a.findViewById(R.id.progressLayout).getVisibility() == View.GONE));
        return a;
    }

    @Test
    public void dueListShowsDueCustomersAndSearchesLocally() {
        EmiDueListActivity a = dueList();
        RecyclerView rv = a.findViewById(R.id.CustomerRV);
        // Newest first; customers without a plan are not due. Anita has paid 2 of 6.
        assertEquals(2, count(rv));
        assertEquals("Bilal Khan", text(rv, 0, R.id.Fullname));
        assertEquals("9000000002", text(rv, 0, R.id.Mobile));
        assertEquals("10-04-2025", text(rv, 0, R.id.EMIDueDate));
        assertEquals("₹1650", text(rv, 0, R.id.emi_amount));
        assertEquals("05-04-2025", text(rv, 1, R.id.EMIDueDate));

        // The filter is applied in memory on each text change, which is why the counts below can
        // be asserted straight after setText with no wait.
        TextView search = a.findViewById(R.id.SearchTxt);
        search.setText("anita");
        assertEquals(1, count(rv));
        assertEquals("Anita Sharma", text(rv, 0, R.id.Fullname));
        search.setText("zz");
        // A query with no match shows the empty-state view instead of rows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.NoCustomerList).getVisibility());
        search.setText("");
        assertEquals(2, count(rv));
    }

    @Test
    public void offlinePullToRefreshOfDetailsStops() throws Exception {
        // CustomerID 102 is the customer the due list's Bilal row passes in the mark-paid test,
        // whose plan has ten instalments.
        EmiDetailsActivity details = Robolectric.buildActivity(EmiDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmiDetailsActivity.class).putExtra("CustomerID", "102")).setup().get();
        assertTrue(TestHost.waitFor(() -> count(details.findViewById(R.id.EMIRV)) == 10));
        // A null active network makes the screen's connectivity check fail on the next refresh.
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = details.findViewById(R.id.SwipeRefresh);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and its onRefresh is called directly, as a pull gesture would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(details.getString(R.string.NoInternet), ShadowToast.getTextOfLatestToast());
        // The offline branch must also stop the spinner, or the layout would stay in its
        // refreshing state.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void markLastInstalmentPaidReloadsDetailsAndDueListFromPageOne() {
        // Index 1 in backend order is Bilal, customer 102.
        State.Customer bilal = TestHost.backend().state.customers.get(1);
        // Marks instalments 0 to 8 as paid, so only the tenth, index 9, is left unpaid.
        for (int i = 0; i < 9; i++) {
            bilal.emis.get(i).status = "1";
        }
        // One row a page, so the list holds a next page when the details screen returns.
        TestHost.backend().state.page_size = 1;
        EmiDueListActivity list = dueList();
        RecyclerView rv = list.findViewById(R.id.CustomerRV);
        assertEquals("Bilal Khan", text(rv, 0, R.id.Fullname));
        row(rv, 0).performClick();
        // The row click starts the details screen for a result; the request code and CustomerID
        // extra are what the list uses to match the answer later.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EmiDueListActivity.DETAILS_RESULT, started.requestCode);
        assertEquals("102", started.intent.getStringExtra("CustomerID"));

        // Robolectric does not launch the started activity itself, so the details screen is built
        // from the captured intent.
        EmiDetailsActivity details = Robolectric.buildActivity(EmiDetailsActivity.class, started.intent).setup().get();
        RecyclerView emis = details.findViewById(R.id.EMIRV);
        assertTrue(TestHost.waitFor(() -> count(emis) == 10));
        assertEquals("₹18000", text(details, R.id.ProductPrice));
        assertEquals("₹15000", text(details, R.id.BalanceAmount));
        // The total follows from the plan: 10 months times ₹1650 gives ₹16500.
        assertEquals("₹16500", text(details, R.id.TotalEMI));
        assertEquals("₹1650", text(details, R.id.MonthlyEMIAmount));
        assertEquals("10", text(details, R.id.EMIMonth));
        assertEquals("Home Credit", text(details, R.id.Financer));
        assertEquals("Paid", text(emis, 0, R.id.emi_status));
        assertEquals("10-01-2026", text(emis, 9, R.id.emi_date));
        assertEquals("Unpaid", text(emis, 9, R.id.emi_status));

        // An empty remark is refused and nothing is sent.
        row(emis, 9).performClick();
        // Clicking the unpaid row opens a dialog, and the latest shown dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(details.getString(R.string.UpdatePaidRemarkMsg), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("0", bilal.emis.get(9).status);
        // No result is set while nothing has been recorded, so the list would not reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());

        ((EditText) dialog.findViewById(R.id.editText_emiAmount)).setText("Cash at shop");
        // With a remark filled in, saving sends the update and the screen reloads the instalments.
        dialog.findViewById(R.id.btn_save).performClick();
        // The RecyclerView is looked up again on every poll rather than reused from above.
        assertTrue(TestHost.waitFor(() -> "Paid".equals(text(details.<RecyclerView>findViewById(R.id.EMIRV), 9, R.id.emi_status))));
        assertEquals("Cash at shop", bilal.emis.get(9).remark);
        assertEquals("Cash", text(details.<RecyclerView>findViewById(R.id.EMIRV), 9, R.id.pay_mode));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        // The result carries Flag true, the signal the list uses to reload.
        assertTrue(result.getBooleanExtra("Flag", false));

        // Back on the list: the reload starts again at page 1, where Bilal, now fully paid, is gone.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(TestHost.waitFor(() -> list.findViewById(R.id.progressLayout).getVisibility() == View.GONE));
        assertEquals(1, count(rv));
        assertEquals("Anita Sharma", text(rv, 0, R.id.Fullname));
    }
}
