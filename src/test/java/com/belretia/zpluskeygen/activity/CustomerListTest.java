/*
 * Robolectric tests for the customer list screen: paging as the list is scrolled, a failed later
 * page, client-side search and the status filter, server search, count-tile and financer filters,
 * and the screens each row's buttons open. Each test signs in against the seeded stub backend and
 * opens the list with an intent. It then waits until the adapter holds the expected number of
 * rows. Rows are read by binding a fresh view holder through the adapter, and scrolling is done
 * with synthetic touch drags. Extra customers can be added to the backend before the list opens,
 * so there is more than one page of ten.
 */
package com.belretia.zpluskeygen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;
import com.belretia.zpluskeygen.api.customer.CustomerResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.State;

/** The customer list, its filters and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest {

    /**
     * Backend and preferences are reset before sign-in, so each test sees the same four seeded
     * customers.
     */
    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.signIn();
    }

    /**
     * Waits until the adapter holds exactly the expected number of rows, since the first page
     * arrives asynchronously.
     */
    private static CustomerListActivity open(Intent intent, int rows) {
        CustomerListActivity a = Robolectric.buildActivity(CustomerListActivity.class, intent).setup().get();
        assertTrue(TestHost.waitFor(() -> count(a) == rows));
        return a;
    }

    private static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.CustomerRV)).getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row pos as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(Activity a, int pos) {
        // Binding into a new holder of view type 0 gives any row's views, even one scrolled off
        // screen or never laid out.
        RecyclerView rv = a.findViewById(R.id.CustomerRV);
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = rv.getAdapter();
        RecyclerView.ViewHolder vh = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(vh, pos);
        return vh.itemView;
    }

    private static void select(Spinner s, int pos) {
        s.setSelection(pos);
        // Lets the spinner's deferred selection callback run, so the filter is applied before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger drags the list up by a long way. */
    private static void dragUp(RecyclerView rv) {
        long t = SystemClock.uptimeMillis();
        // Down at y 300, then 65 moves from y 250 to -2950 in steps of 50. Event times rise from
        // t+275 to t+595, with the lift at t+700. That is far enough to reach the list's end and
        // trigger its next-page load.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 250; y > -3000; y -= 50) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -3000, 0));
    }

    /** 12 more installed customers of financer: 16 in all, more than one page of 10. */
    private static void addCustomers(String financer) {
        // Twelve customers with ids 200 to 211, mobiles 8000000010 to 8000000021 and 15-digit
        // IMEIs ending 1000 to 1011, all with status 1 and the given financer.
        for (int i = 0; i < 12; i++) {
            State.Customer c = new State.Customer();
            c.id = String.valueOf(200 + i);
            c.account_id = "1001";
            c.fullname = "Extra " + i;
            c.mobile = "80000000" + (10 + i);
            c.imei_slot = "11111111111" + (1000 + i);
            c.status = "1";
            c.financer_name = financer;
            TestHost.backend().state.customers.add(c);
        }
    }

    @Test
    public void pagesOnScrollUntilThePageNumberIsEmpty() {
        addCustomers(null);
        // Only the first page of 10 is shown at first, and the total counts the rows loaded, not
        // every row on the server.
        CustomerListActivity a = open(new Intent(), 10);
        assertEquals("Total : 10", text(a.getWindow().getDecorView(), R.id.total_count));
        // Lets the layout settle before the drag so that its scroll is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = a.findViewById(R.id.CustomerRV);
        dragUp(rv);
        assertTrue(TestHost.waitFor(() -> count(a) == 16));
        assertEquals("Total : 16", text(a.getWindow().getDecorView(), R.id.total_count));
        // Rows run newest first, so the oldest seeded customer is last, at position 15 of 16.
        assertEquals("Anita Sharma", text(row(a, 15), R.id.FullName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A further drag asks for a page that comes back empty, and the progress row is hidden
        // again.
        dragUp(rv);
        assertEquals(View.GONE, a.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void aRefusedLaterPageKeepsTheRowsLoaded() {
        addCustomers(null);
        CustomerListActivity a = open(new Intent(), 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowToast.reset();
        // The backend's MPIN no longer matches the session's, so the next page request is refused.
        TestHost.retailer().mpin = "0000";
        dragUp(a.findViewById(R.id.CustomerRV));
        assertTrue(TestHost.waitFor(() -> ShadowToast.getLatestToast() != null));
        // The refusal shows a toast but keeps the ten loaded rows, the list and the total as they
        // were.
        assertEquals(10, count(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.CustomerRV).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.NoCustomerList).getVisibility());
        assertEquals("Total : 10", text(a.getWindow().getDecorView(), R.id.total_count));
    }

    @Test
    public void rowsFiltersAndSearch() {
        CustomerListActivity a = open(new Intent(), 4);
        // Newest first: Deepak (deactivated), Chitra (inactive), Bilal (installed, locked), Anita.
        View bilal = row(a, 2);
        assertEquals("Bilal Khan 9000000002 490154203237518 Install Locked", text(bilal, R.id.FullName) + " " + text(bilal, R.id.Mobile)
                + " " + text(bilal, R.id.IMEI) + " " + text(bilal, R.id.DeviceStatus) + " " + text(bilal, R.id.LockStatusTV));
        assertEquals("Inactive Unlocked", text(row(a, 1), R.id.DeviceStatus) + " " + text(row(a, 1), R.id.LockStatusTV));
        assertEquals("Deactivated", text(row(a, 0), R.id.DeviceStatus));

        TextView search = a.findViewById(R.id.SearchTxt);
        // This prefix matches every seeded mobile, so all four rows stay. The filter runs locally,
        // so counts are read at once with no wait.
        search.setText("90000000");
        assertEquals(4, count(a));
        // Matching is case-insensitive, since a lowercase prefix finds one capitalised name.
        search.setText("chi");
        assertEquals(1, count(a));
        assertEquals("Chitra Rao", text(row(a, 0), R.id.FullName));
        search.setText("");
        assertEquals(4, count(a));

        Spinner status = a.findViewById(R.id.spinnerFL);
        int[] expected = {4, 2, 0, 1, 1};
        // Walking from the last position down means every setSelection changes the selection. A
        // spinner left at position 0 would fire no callback when set to 0 again.
        for (int pos = 4; pos >= 0; pos--) {
            select(status, pos);
            assertEquals("position " + pos, expected[pos], count(a));
            assertEquals("Total : " + expected[pos], text(a.getWindow().getDecorView(), R.id.total_count));
        }
        // Position 4 keeps the single deactivated customer.
        select(status, 4);
        assertEquals("Deepak Singh", text(row(a, 0), R.id.FullName));

        // The search field is empty here, so the server search refuses to run and asks for
        // details.
        a.findViewById(R.id.Search).performClick();
        assertEquals(a.getString(R.string.PleaseEnterCustomerAnyDetails), ShadowToast.getTextOfLatestToast());
        search.setText("anita@");
        a.findViewById(R.id.Search).performClick();
        // Server search is asynchronous, hence the wait. A partial email finds one customer, and
        // the status filter goes back to position 0.
        assertTrue(TestHost.waitFor(() -> count(a) == 1 && "Total : 1".equals(text(a.getWindow().getDecorView(), R.id.total_count))));
        assertEquals("Anita Sharma", text(row(a, 0), R.id.FullName));
        assertEquals(0, status.getSelectedItemPosition());
    }

    @Test
    public void countTilesAndFinancerFilter() {
        // index 0 from a count tile shows only the inactive customer and hides the status spinner.
        // lockindex 1 shows only the locked one.
        CustomerListActivity inactive = open(new Intent().putExtra("index", 0), 1);
        assertEquals("Chitra Rao", text(row(inactive, 0), R.id.FullName));
        assertEquals(View.GONE, inactive.findViewById(R.id.spinnerFL).getVisibility());
        CustomerListActivity locked = open(new Intent().putExtra("lockindex", 1), 1);
        assertEquals("Bilal Khan", text(row(locked, 0), R.id.FullName));

        addCustomers("Home Credit");
        CustomerListActivity a = open(new Intent(), 10);
        Dialog[] sheet = new Dialog[1];
        // The financer list arrives on its own call: the sheet says "not found" until it has.
        assertTrue(TestHost.waitFor(() -> {
            // The sheet is reopened until the financer spinner has an adapter, since that list
            // comes from its own backend call.
            shadowOf(a).clickMenuItem(R.id.menu_filter);
            sheet[0] = ShadowDialog.getLatestDialog();
            return ((Spinner) sheet[0].findViewById(R.id.spinnerFL)).getAdapter() != null;
        }));
        Spinner financer = sheet[0].findViewById(R.id.spinnerFL);
        // Position 2 holds the financer given to the twelve added customers.
        select(financer, 2);
        assertEquals("Home Credit", text(financer.getSelectedView(), R.id.text_view_spinner));
        sheet[0].findViewById(R.id.apply).performClick();
        assertFalse(sheet[0].isShowing());
        // Applying reloads from the server with the financer, so the first page holds ten of the
        // extras, the newest, id 211, first.
        assertTrue(TestHost.waitFor(() -> count(a) == 10 && "Extra 11".equals(text(row(a, 0), R.id.FullName))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dragUp(a.findViewById(R.id.CustomerRV));
        // The next page keeps the financer: 13 of Home Credit, the last one Bilal.
        assertTrue(TestHost.waitFor(() -> count(a) == 13));
        assertEquals("Bilal Khan", text(row(a, 12), R.id.FullName));
    }

    @Test
    public void rowActionsStartTheirScreensAndResultsReload() {
        // Index 0 is the oldest seeded customer, shown at row 3, which now has a stored signature.
        TestHost.backend().state.customers.get(0).signature_pic = "sig_101.png";
        CustomerListActivity a = open(new Intent(), 4);
        ShadowActivity s = shadowOf(a);
        View chitra = row(a, 1);

        chitra.findViewById(R.id.Edit).performClick();
        ShadowActivity.IntentForResult edit = s.getNextStartedActivityForResult();
        assertEquals(AddCustomerActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Each screen that can change the row is started with its own request code, so its result
        // can be routed back to a reload.
        assertEquals(CustomerListActivity.ADD_RESULT, edit.requestCode);
        assertTrue(edit.intent.getBooleanExtra("EDIT", false));
        assertEquals("103", ((CustomerResult) edit.intent.getSerializableExtra("CustomerDetails")).getId());

        chitra.findViewById(R.id.EmiEdit).performClick();
        ShadowActivity.IntentForResult emi = s.getNextStartedActivityForResult();
        assertEquals(UpdateCustomerActivity.class.getName(), emi.intent.getComponent().getClassName());
        assertEquals(CustomerListActivity.EMI_RESULT, emi.requestCode);
        assertEquals("103 353918058861541", emi.intent.getStringExtra("CustomerID") + " " + emi.intent.getStringExtra("IMEI"));

        chitra.findViewById(R.id.ViewEMIDetails).performClick();
        Intent details = s.getNextStartedActivity();
        assertEquals(EmiDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("103", details.getStringExtra("CustomerID"));

        chitra.findViewById(R.id.SignatureEdit).performClick();
        ShadowActivity.IntentForResult sign = s.getNextStartedActivityForResult();
        assertEquals(SignatureCustomerActivity.class.getName(), sign.intent.getComponent().getClassName());
        assertEquals(CustomerListActivity.SIGN_RESULT, sign.requestCode);
        // This customer's product_price extra is an empty string; a null would print as "null".
        assertEquals("1 true ", sign.intent.getIntExtra("SignatureFlag", 0) + " " + sign.intent.getBooleanExtra("BeforeInactive", false)
                + " " + sign.intent.getStringExtra("product_price"));

        row(a, 3).findViewById(R.id.SignatureEdit).performClick();
        Intent anita = s.getNextStartedActivityForResult().intent;
        // With a signature on file, flag 2 also passes its path. BeforeInactive is read with a
        // default of true, so false shows the extra was put explicitly.
        assertEquals("2 sig_101.png false 12000", anita.getIntExtra("SignatureFlag", 0) + " " + anita.getStringExtra("SignaturePath")
                + " " + anita.getBooleanExtra("BeforeInactive", true) + " " + anita.getStringExtra("product_price"));

        TestHost.backend().state.customers.get(2).fullname = "Chitra R";
        // An OK result with Flag from the EMI screen makes the list reload from the server, which
        // picks up the renamed customer.
        s.receiveResult(emi.intent, Activity.RESULT_OK, new Intent().putExtra("Flag", true));
        assertTrue(TestHost.waitFor(() -> count(a) == 4 && "Chitra R".equals(text(row(a, 1), R.id.FullName))));
    }
}
