/*
 * Exercises the dashboard grid screens with Robolectric against the stubbed backend: top-up
 * history, multiple lock/unlock, sending an advertisement, support web pages, the profile with its
 * payment QR upload, and the retailer signature. setUp resets the backend and preferences, then
 * signs in. Shared helpers read view text, check the latest toast, fetch bound rows, assert the
 * next started activity, and simulate a gallery pick by serving bytes for a content Uri. When one
 * screen opens another, the test builds the second from the captured intent and pauses the first,
 * then resumes it to check its onResume reload.
 */
package com.belretia.zpluskeygen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;
import com.belretia.zpluskeygen.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.backend.State;

/** Top-up history, multiple lock/unlock, advertisement, support pages, profile, payment QR, retailer signature. */
@RunWith(RobolectricTestRunner.class)
public class GridScreensTest {

    /**
     * The application context, used for strings, preferences and the content resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The payload handed back as the picked image; uploads are checked with assertArrayEquals
     * against it, so its bytes only need to arrive unchanged.
     */
    private final byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff, 1, 2, 3};

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.signIn();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches from the window's decor view so the activity and view overloads share one
        // lookup path.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String title(AppCompatActivity a) {
        // String.valueOf turns a null title into "null" instead of throwing, so a missing title
        // fails the assertion rather than crashing.
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    private void toast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls until the holder is bound; the waitFor result is ignored, so a timeout shows up as a
     * NullPointerException on the next line.
     */
    private static View row(RecyclerView rv, int position) {
        TestHost.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getNextStartedActivity consumes the queued intent, so each call checks the next launch in
     * order.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The gallery answers the screen's image request with a content Uri holding the given bytes. */
    private void pick(Activity a, byte[] bytes) {
        a.findViewById(R.id.Upload).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
        assertEquals("image/*", req.intent.getType());
        Uri uri = Uri.parse("content://gallery.test/image/7");
        // Registers a supplier so that when the screen opens this Uri it reads the given bytes; a
        // fresh stream is made on each open.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // The Uri comes back as the result data, as a real gallery would return it.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * The button is a DialogInterface.BUTTON_* constant, and the latest dialog must be an androidx
     * AlertDialog for the cast to succeed.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void topUpHistoryListsRetailerTopUpsOrSaysNone() {
        TopUpHistoryActivity a = Robolectric.buildActivity(TopUpHistoryActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.TopUpHistoryRV);
        assertTrue(TestHost.waitFor(() -> rv.getAdapter() != null));
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        // The five fields of the first row are joined with spaces so one comparison checks date,
        // transaction number, sender, receiver and points.
        assertEquals("02-01-2025 TXN1001 North Distributors Ravi Mobiles 20", text(first, R.id.transaction_date) + " "
                + text(first, R.id.transaction_number) + " " + text(first, R.id.transfer_from) + " "
                + text(first, R.id.transfer_to) + " " + text(first, R.id.transfer_points));
        assertEquals(View.GONE, a.findViewById(R.id.NoTopUpHistory).getVisibility());

        // With no top-ups, a freshly built screen shows the empty-state view and hides the list.
        TestHost.backend().state.topups.clear();
        TopUpHistoryActivity none = Robolectric.buildActivity(TopUpHistoryActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> none.findViewById(R.id.NoTopUpHistory).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, none.findViewById(R.id.TopUpHistoryRV).getVisibility());
    }

    @Test
    public void lockUnlockRefusesNoSelectionThenLocksCheckedDevices() {
        MultipleLockUnlockList a = Robolectric.buildActivity(MultipleLockUnlockList.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.CustomerRV);
        // The backend holds four customers, and the list is full once all four are in.
        assertTrue(TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 4));
        assertEquals("Deepak Singh Unlocked", text(row(rv, 0), R.id.Fullname) + " " + text(row(rv, 0), R.id.LockStatusTV));

        // select_filter checks every row and deselect_filter clears them, confirmed here through
        // row 1's checkbox.
        a.findViewById(R.id.select_filter).performClick();
        assertTrue(TestHost.waitFor(() -> ((CheckBox) row(rv, 1).findViewById(R.id.Selected)).isChecked()));
        a.findViewById(R.id.deselect_filter).performClick();
        assertTrue(TestHost.waitFor(() -> !((CheckBox) row(rv, 1).findViewById(R.id.Selected)).isChecked()));
        // Submitting with nothing selected only toasts; no dialog may open.
        a.findViewById(R.id.Submit).performClick();
        toast(R.string.PleaseSelectatleastoneitem);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Newest first: rows 0 and 1 are customers 104 and 103, both unlocked.
        row(rv, 0).performClick();
        // Each row click toggles that row's checkbox, so two clicks select the first two rows.
        row(rv, 1).performClick();
        a.findViewById(R.id.Submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick(); // first choice of lockunlock: Lock
        // The Refresh preference being set marks the end of the lock request.
        assertTrue(TestHost.waitFor(() -> SharedPrefs.isBooleanSet(app, "Refresh")));
        StringBuilder locks = new StringBuilder();
        // One lock_status per backend customer in list order, so the expected string fixes the
        // state of all four after the two checked rows were locked.
        for (State.Customer c : TestHost.backend().state.customers) locks.append(c.lock_status);
        assertEquals("0111", locks.toString());
        // The list reloads after the lock; the top row must now read Locked and lose its checkbox
        // tick.
        assertTrue(TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 4 && text(row(rv, 0), R.id.LockStatusTV).equals(app.getString(R.string.Locked))));
        assertFalse(((CheckBox) row(rv, 0).findViewById(R.id.Selected)).isChecked());
    }

    @Test
    public void advertisementNeedsTitleAndImageThenReachesAllCustomers() {
        AdvertisementActivity a = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        // The toolbar title identifies the advertisement screen.
        assertEquals(app.getString(R.string.SendAdvertisement), title(a));
        // Validation runs in order: the title is checked first, then the image.
        a.findViewById(R.id.Submit).performClick();
        toast(R.string.PleaseEnterTitle);
        ((EditText) a.findViewById(R.id.Title)).setText("Festival offer");
        ((EditText) a.findViewById(R.id.Message)).setText("10% off accessories");
        a.findViewById(R.id.Submit).performClick();
        toast(R.string.PleaseChooseImageFile);

        pick(a, image);
        a.findViewById(R.id.Submit).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // After the positive answer the screen uploads and then finishes itself.
        assertTrue(TestHost.waitFor(a::isFinishing));
        State.Advert ad = TestHost.backend().state.adverts.get(0);
        // customer_ids holds 4 entries, one per backend customer, so the advert reaches all of
        // them.
        assertEquals("Festival offer|10% off accessories|4", ad.title + "|" + ad.message + "|" + ad.customer_ids.size());
        assertArrayEquals(image, TestHost.backend().state.files.get(ad.image));
    }

    @Test
    public void supportIndexPicksTitleAndStandInPage() {
        // The index extra runs from 1 to 3 and selects the matching page and title at the same
        // array position.
        String[] pages = {"processfaq1", "support_guidelines", "privacy_policy"};
        int[] titles = {R.string.help, R.string.SupportGuidelines, R.string.PrivacyPolicy};
        // Pages load from the server root, taken from the Base_URL property with its "/api/"
        // segment cut back to "/".
        String origin = System.getProperty("Base_URL").replace("/api/", "/");
        for (int i = 0; i < pages.length; i++) {
            Intent intent = new Intent(app, SupportActivity.class).putExtra("index", i + 1);
            SupportActivity a = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
            assertEquals(app.getString(titles[i]), title(a));
            assertEquals(origin + pages[i], shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void profileShowsRetailerAndUploadedPaymentQrReloadsIt() {
        // The controller is kept so the profile can be paused and resumed around the QR screen.
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity p = c.get();
        assertTrue(TestHost.waitFor(() -> text(p, R.id.profile_name).equals("Ravi Kumar")));
        int[] ids = {R.id.profile_mobile, R.id.profile_email, R.id.profile_distributor, R.id.profile_company,
                R.id.profile_address, R.id.profile_state, R.id.profile_city};
        StringBuilder shown = new StringBuilder();
        // The seven profile fields are joined with '|' so one comparison checks them all.
        for (int id : ids) shown.append(text(p, id)).append('|');
        assertEquals("9876543210|ravi@shop.example|North Distributors|Ravi Mobiles|12 Market Road|Karnataka|Bengaluru|", shown.toString());

        p.findViewById(R.id.PaymentOption).performClick();
        Intent i = next(p, RetailerPaymentQrCodeActivity.class);
        // The profile is paused as it would be with the QR screen on top.
        c.pause();
        RetailerPaymentQrCodeActivity q = Robolectric.buildActivity(RetailerPaymentQrCodeActivity.class, i).setup().get();
        q.findViewById(R.id.Submit).performClick();
        toast(R.string.PleaseChooseImageFile);
        pick(q, image);
        q.findViewById(R.id.Submit).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHost.waitFor(q::isFinishing));
        // The uploaded file's name is recorded on the retailer, cached in preferences, and the
        // update flag is raised.
        String name = TestHost.retailer().retailer_qr;
        assertArrayEquals(image, TestHost.backend().state.files.get(name));
        assertEquals(name, SharedPrefs.getStringValue("RETAILER_QR_PIC", app));
        assertTrue(SharedPrefs.isBooleanSet(app, "RETAILER_QR_UPDATE"));

        // The backend name is changed so a reload on resume can be seen.
        TestHost.retailer().fullname = "Ravi K";
        c.resume();
        // On resume the profile fetches again and clears RETAILER_QR_UPDATE.
        assertTrue(TestHost.waitFor(() -> text(p, R.id.profile_name).equals("Ravi K")));
        assertFalse(SharedPrefs.isBooleanSet(app, "RETAILER_QR_UPDATE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void retailerSignatureFromProfileIsAddedWhenNoneThenViewed() throws Exception {
        byte[] picture = TestHost.backend().state.files.get("card_1.png"); // a real PNG, solid 0xEF6C00
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity p = c.get();
        assertTrue(TestHost.waitFor(() -> text(p, R.id.profile_name).equals("Ravi Kumar")));
        p.findViewById(R.id.RetailerSignature).performClick();
        Intent i = next(p, SignatureCustomerActivity.class);
        // Flag 1 opens the signature screen in add mode because the retailer has no signature yet.
        assertEquals(1, i.getIntExtra("Flag", 0));
        c.pause();

        SignatureCustomerActivity s = Robolectric.buildActivity(SignatureCustomerActivity.class, i).setup().get();
        assertEquals(app.getString(R.string.AddSignature), title(s));
        assertEquals(app.getString(R.string.RetailerSignature), text(s, R.id.SignatureTitle));
        s.findViewById(R.id.AddSignature).performClick();
        ShadowActivity.IntentForResult take = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(TakeSignatureActivity.class.getName(), take.intent.getComponent().getClassName());
        // TakeSignatureActivity receives the retailer's account_id as its IMEI extra.
        assertEquals(TestHost.retailer().account_id, take.intent.getStringExtra("IMEI"));
        // A real PNG is written to the cache, standing for the file the signature pad would save,
        // and its path is returned through SignatureImagePath.
        File sig = new File(app.getCacheDir(), "retailer_sign.png");
        Files.write(sig.toPath(), picture);
        shadowOf(s).receiveResult(take.intent, Activity.RESULT_OK, new Intent().putExtra("SignatureImagePath", sig.getPath()));
        s.findViewById(R.id.Submit).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE); // this screen's "Yes"
        assertTrue(TestHost.waitFor(s::isFinishing));
        // The backend keeps the upload under the local file's name.
        assertEquals(sig.getName(), TestHost.retailer().signature_pic);
        assertArrayEquals(picture, TestHost.backend().state.files.get(sig.getName()));

        c.resume();
        // On resume the profile caches the signature name and clears RETAILER_SIGNATURE_UPDATE.
        assertTrue(TestHost.waitFor(() -> SharedPrefs.getStringValue("RETAILER_SIGNATURE_PIC", app).equals(sig.getName())));
        assertFalse(SharedPrefs.isBooleanSet(app, "RETAILER_SIGNATURE_UPDATE"));
        p.findViewById(R.id.RetailerSignature).performClick();
        Intent view = next(p, SignatureCustomerActivity.class);
        // With a signature present, the same button opens the screen with Flag 2, view mode, where
        // add and submit are hidden.
        assertEquals(2, view.getIntExtra("Flag", 0));
        SignatureCustomerActivity v = Robolectric.buildActivity(SignatureCustomerActivity.class, view).setup().get();
        assertEquals(app.getString(R.string.ViewSignature), title(v));
        assertEquals(View.GONE, v.findViewById(R.id.AddSignature).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.Submit).getVisibility());
        // The centre pixel of the Signature view matching the picture's colour shows the stored
        // image was loaded and drawn.
        assertTrue(TestHost.waitFor(() -> TestHost.centre(v.findViewById(R.id.Signature)) == 0xFFEF6C00));
    }
}
