/*
 * Robolectric tests that drive the add and edit customer form, the barcode scanner screen, the
 * camera and media permission chain and the EMI plan screen against the stub backend that TestHost
 * serves. Each test signs in afresh, types into fields, taps Submit and compares the latest toast
 * to check the order of validation. It then waits for the activity to finish and checks the intent
 * it started or the result it set, along with the backend's stored customer. Two helpers render a
 * CODE_128 image with ZXing and decode it again, so the scanner receives a genuine Result. Another
 * helper feeds permission answers in by hand.
 */
package com.belretia.zpluskeygen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;
import com.belretia.zpluskeygen.api.customer.CustomerResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeResult;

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
import java.time.Duration;

import stubs.backend.State;

/** Add and edit a customer, scan an IMEI, the EMI plan. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFormsTest {

    /**
     * Backend state and preferences are reset before sign-in, so every test starts from the seeded
     * customers and a new session.
     */
    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.signIn();
    }

    /**
     * Sets the text directly with no key events. Any text watchers on the field still run.
     */
    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The toast shadow is cleared first, so the text returned can only come from this click and
     * not from an earlier step.
     */
    private static String submit(Activity a) {
        ShadowToast.reset();
        a.findViewById(R.id.Submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The barcode a camera would see for digits, as ZXing decodes it. */
    static Result decode(int[] pixels, int w, int h) throws Exception {
        // HybridBinarizer turns the luminance of the ARGB pixels into black and white.
        // MultiFormatReader then tries every format it knows, and throws if no barcode is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
    }

    /**
     * Builds a CODE_128 image of the digits and decodes it back, which gives a Result carrying the
     * format and text that a camera scan would produce.
     */
    private static Result code128(String digits) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(digits, BarcodeFormat.CODE_128, 400, 80);
        // The matrix can come out wider than the 400 requested, so the buffer is sized from the
        // matrix itself.
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < px.length; i++) {
            // Pixels are row-major, so index i maps to column i % width and row i / width. With a
            // width of 400, i = 401 maps to (1, 1). Set modules become opaque black and all others
            // opaque white.
            px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return decode(px, m.getWidth(), m.getHeight());
    }

    @Test
    public void addValidatesInOrderThenGoesToTheEmiPlan() {
        AddCustomerActivity a = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
        // Each row holds name, mobile, email, IMEI, second IMEI and the toast expected for them.
        // Rows fill one more field at a time, so one error at a time is cleared, in the order the
        // form checks them. Both IMEI fields are required, and equal IMEIs are refused.
        String[][] steps = {
                {"", "", "", "", "", a.getString(R.string.EnterFullName)},
                {"Esha Patel", "", "", "", "", a.getString(R.string.EnterMobileNumber)},
                {"Esha Patel", "90000", "", "", "", a.getString(R.string.EnterCorrectMobileNumber)},
                {"Esha Patel", "9000000005", "esha@", "", "", a.getString(R.string.EnterValidEmailAddress)},
                {"Esha Patel", "9000000005", "esha@mail.example", "", "", a.getString(R.string.ScanIMEINumberBarcode)},
                {"Esha Patel", "9000000005", "esha@mail.example", "351111111111111", "", a.getString(R.string.ScanIMEINumberBarcode)},
                {"Esha Patel", "9000000005", "esha@mail.example", "351111111111111", "351111111111111", a.getString(R.string.IMEINumberDifferent)},
        };
        for (String[] s : steps) {
            type(a, R.id.Fullname, s[0]);
            type(a, R.id.Mobile, s[1]);
            type(a, R.id.Email, s[2]);
            type(a, R.id.ScanIMEI, s[3]);
            type(a, R.id.ScanIMEI2, s[4]);
            assertEquals(s[5], submit(a));
        }
        // A second IMEI that differs from the first is the last missing piece, so this submit
        // reaches the backend.
        type(a, R.id.ScanIMEI2, "351111111111129");
        submit(a);
        assertTrue(TestHost.waitFor(a::isFinishing));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UpdateCustomerActivity.class.getName(), next.getComponent().getClassName());
        // The seed holds four customers, so the new one gets id 105. Flag true marks that the plan
        // screen was opened from the add flow.
        assertEquals("105 351111111111111 true", next.getStringExtra("CustomerID") + " " + next.getStringExtra("IMEI") + " " + next.getBooleanExtra("Flag", false));
        // Index 4 is the fifth stored customer, which is the one just added.
        assertEquals("Esha Patel", TestHost.backend().state.customers.get(4).fullname);
    }

    @Test
    public void editReturnsFlag() {
        CustomerResult c = new CustomerResult();
        c.setId("102");
        c.setFullname("Bilal Khan");
        c.setMobile("9000000002");
        c.setEmail("bilal@mail.example");
        c.setImei_slot("490154203237518");
        c.setImei_slot2("");
        // Edit mode takes the existing customer as a serializable extra. The form is filled from
        // it, including an empty second IMEI.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddCustomerActivity.class).putExtra("EDIT", true).putExtra("CustomerDetails", c);
        AddCustomerActivity a = Robolectric.buildActivity(AddCustomerActivity.class, i).setup().get();
        assertEquals("", text(a, R.id.ScanIMEI2));
        type(a, R.id.ScanIMEI2, "490154203237526");
        submit(a);
        assertTrue(TestHost.waitFor(a::isFinishing));
        // In edit mode the form returns RESULT_OK with Flag to its caller instead of starting the
        // plan screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Flag", false));
        // Index 1 is customer 102 in the seed order, so the edit updated that record in place.
        assertEquals("490154203237526", TestHost.backend().state.customers.get(1).imei_slot2);
    }

    @Test
    public void scanFillsTheImeiAndCancelReturnsNothing() throws Exception {
        // With both permissions granted, tapping Scan2 opens the scanner straight away without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
        add.findViewById(R.id.Scan2).performClick();
        ShadowActivity.IntentForResult open = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ScanEmiActivity.class.getName(), open.intent.getComponent().getClassName());

        ScanEmiActivity scan = Robolectric.buildActivity(ScanEmiActivity.class, open.intent).setup().get();
        // A QR code with a URL is not taken as an IMEI, so the scanner stays open.
        scan.barcodeResult(new BarcodeResult(new Result("https://shop.example", null, null, BarcodeFormat.QR_CODE), null));
        assertFalse(scan.isFinishing());
        // The CODE_128 digits are accepted. The scanner finishes with RESULT_OK and an intent that
        // carries them.
        scan.barcodeResult(new BarcodeResult(code128("356938035643825"), null));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scanner's result goes back through the form's result handling. Because Scan2 opened
        // it, the second IMEI field is filled.
        shadowOf(add).receiveResult(open.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("356938035643825", text(add, R.id.ScanIMEI2));

        ScanEmiActivity cancel = Robolectric.buildActivity(ScanEmiActivity.class).setup().get();
        // Backing out finishes with RESULT_CANCELED and no data, so the form has nothing to fill.
        cancel.onBackPressed();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertNull(shadowOf(cancel).getResultIntent());
    }

    /** The system's answer to the last permission request, as Activity's dispatch hands it on. */
    private static void answer(Activity a, int result) throws Exception {
        // The shadow records each request, so the requestCode and permissions given back are the
        // ones the activity asked for.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        // The framework's own dispatch clears this private flag before it hands on a result.
        // Calling the callback directly skips that, so the flag is cleared here to let the next
        // request in the chain be accepted.
        Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        pending.setAccessible(true);
        pending.setBoolean(a, false);
        // A single result is given, matching the single permission that each step of the chain
        // requests.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{result});
    }

    @Test
    public void secondScanPermissionChainEndsAtTheSecondScannerAndADenialEndsIt() throws Exception {
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
        ShadowActivity s = shadowOf(add);
        add.findViewById(R.id.Scan2).performClick();
        ShadowActivity.PermissionsRequest ask = s.getLastRequestedPermission();
        // The chain asks for one permission at a time, with the camera first.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        // A denial ends the chain: nothing is asked again.
        answer(add, PackageManager.PERMISSION_DENIED);
        // The same request object is still the latest, which shows that the denial stopped the
        // chain before storage was asked for.
        assertSame(ask, s.getLastRequestedPermission());
        assertEquals(add.getString(R.string.StorageAndCameraPermissionRequired), ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.Scan2).performClick();
        // On the second try, each step is granted both in the shadow application and in the
        // callback. The next permission is asked for only after the one before it is granted.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}) {
            ask = s.getLastRequestedPermission();
            assertArrayEquals(new String[]{permission}, ask.requestedPermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            answer(add, PackageManager.PERMISSION_GRANTED);
        }
        ShadowActivity.IntentForResult open = s.getNextStartedActivityForResult();
        assertEquals(ScanEmiActivity.class.getName(), open.intent.getComponent().getClassName());
        // A hand-made result with an IMEI extra is enough: the form reads only that extra and
        // fills only the field of the button that was tapped.
        shadowOf(add).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("IMEI", "356938035643825"));
        assertEquals("356938035643825", text(add, R.id.ScanIMEI2));
        assertEquals("", text(add, R.id.ScanIMEI));
    }

    /**
     * Opens the plan screen for customer 103. Flag is set only when the screen is reached from the
     * add flow, which changes where a save leads.
     */
    private static UpdateCustomerActivity plan(boolean flag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UpdateCustomerActivity.class).putExtra("CustomerID", "103").putExtra("IMEI", "353918058861541");
        if (flag) {
            i.putExtra("Flag", true);
        }
        UpdateCustomerActivity u = Robolectric.buildActivity(UpdateCustomerActivity.class, i).setup().get();
        // The financer spinner is filled by a separate backend call, so the test waits for its
        // adapter before it interacts.
        assertTrue(TestHost.waitFor(() -> ((Spinner) u.findViewById(R.id.Financer)).getAdapter() != null));
        // Lets the spinner's deferred selection callback run before the test types anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return u;
    }

    @Test
    public void emiPlanShowsTheFlatRuleValidatesAndSaves() {
        UpdateCustomerActivity u = plan(true);
        // Rows hold price, down payment, number of EMIs, interest rate and the expected toast, one
        // error at a time. A down payment equal to the price is refused, and 25 EMIs is over the
        // screen's limit.
        String[][] steps = {
                {"", "", "", "", u.getString(R.string.EnterProductPrice)},
                {"12000", "12000", "", "", u.getString(R.string.DownPaymentLessThanProductPrice)},
                {"12000", "2000", "", "", u.getString(R.string.EnterNumberOfEMI)},
                {"12000", "2000", "25", "", u.getString(R.string.NumberOfEmiMustBelow)},
                {"12000", "2000", "6", "", u.getString(R.string.EnterInterestRate)},
                {"12000", "2000", "6", "12", u.getString(R.string.EMIDateCheck)},
        };
        for (String[] s : steps) {
            type(u, R.id.ProductPrice, s[0]);
            type(u, R.id.DownPayment, s[1]);
            type(u, R.id.NoOfEmi, s[2]);
            type(u, R.id.InterestRate, s[3]);
            assertEquals(s[4], submit(u));
        }
        String rs = u.getString(R.string.Rupees);
        // After the last step the figures match a flat rule. 12000 - 2000 leaves 10000; adding 12%
        // of 10000 gives 11200; 11200 / 6 gives 1866.67. The rate is applied once, with no scaling
        // by the number of months.
        assertEquals(rs + "10000.00 " + rs + "11200.00 " + rs + "1866.67",
                text(u, R.id.RestAmount) + " " + text(u, R.id.TotalEMI) + " " + text(u, R.id.MonthlyEMIAmount));

        u.findViewById(R.id.EMIDueDate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 6 is July and the field shows 05-07-2025.
        d.updateDate(2025, 6, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05-07-2025", text(u, R.id.EMIDueDate));
        ((Spinner) u.findViewById(R.id.Financer)).setSelection(1);
        // Lets the selection callback record the chosen financer before submitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        submit(u);
        assertTrue(TestHost.waitFor(u::isFinishing));
        Intent next = shadowOf(u).getNextStartedActivity();
        assertEquals(SignatureCustomerActivity.class.getName(), next.getComponent().getClassName());
        // With Flag set, a save starts the signature screen with SignatureFlag 1 and the product
        // price, instead of returning a result.
        assertEquals("103 353918058861541 1 12000", next.getStringExtra("CustomerID") + " " + next.getStringExtra("IMEI") + " "
                + next.getIntExtra("SignatureFlag", 0) + " " + next.getStringExtra("product_price"));
        // Index 2 is customer 103. Six EMIs starting 05-07-2025 are monthly, so the sixth falls on
        // 05-12-2025.
        State.Customer c = TestHost.backend().state.customers.get(2);
        assertEquals("HDB Financial 1866.67 6 05-12-2025", c.financer_name + " " + c.emi_amount + " " + c.emis.size() + " " + c.emis.get(5).emi_date);

        // The same customer is replanned without Flag, as the list screen would open it, and the
        // down payment is left empty.
        UpdateCustomerActivity fromList = plan(false);
        type(fromList, R.id.ProductPrice, "9000");
        type(fromList, R.id.NoOfEmi, "3");
        type(fromList, R.id.InterestRate, "0");
        // The date is typed straight into the field, skipping the picker.
        type(fromList, R.id.EMIDueDate, "01-08-2025");
        submit(fromList);
        assertTrue(TestHost.waitFor(fromList::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(fromList).getResultCode());
        // Without Flag, a save returns RESULT_OK with Flag true to the caller.
        assertTrue(shadowOf(fromList).getResultIntent().getBooleanExtra("Flag", false));
        // c is the same backend record, updated in place: 9000 over 3 EMIs at 0% gives 3000. The
        // financer becomes the spinner's untouched initial choice.
        assertEquals("3000 Bajaj Finance", c.emi_amount + " " + c.financer_name);
    }
}
