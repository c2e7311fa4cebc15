/*
 * Walks the sign-in chain: splash routing from stored preferences, the login form and server
 * check, the OTP sent to a masked number with a resend timer, setting a new MPIN and entering an
 * existing one. setUp resets the backend and preferences and initialises Firebase but does not
 * sign in, so each test writes only the session state it needs. The static helpers next, await and
 * showing are package-visible.
 */
package com.belretia.zpluskeygen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;
import com.belretia.zpluskeygen.util.AdvertiseDialog;
import com.belretia.zpluskeygen.util.SharedPrefs;
import com.broooapps.otpedittext2.OtpEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.backend.State;

/** Start, login, OTP, set MPIN, enter MPIN. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.initFirebase();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when the activity started nothing.
        return i == null ? null : i.getComponent().getClassName();
    }

    private State.Retailer retailer() {
        return TestHost.retailer();
    }

    static void await(BooleanSupplier condition) {
        assertTrue("timed out", TestHost.waitFor(condition));
    }

    /** The last dialog on screen that matches, else null. */
    static Dialog showing(Predicate<Dialog> match) {
        // Walks every dialog shown so far and keeps the last one still showing that matches, so
        // later dialogs win.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && match.test(d)) {
                found = d;
            }
        }
        return found;
    }

    private String splashTarget() {
        // Splash routes during setup and finishes at once, so its target is the next started
        // activity.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(s.isFinishing());
        return next(s);
    }

    @Test
    public void splashRoutesOnStoredSession() {
        // No stored session goes to login, an AccountID alone goes to the OTP screen, and a full
        // signIn goes straight to the dashboard.
        assertEquals(LoginActivity.class.getName(), splashTarget());
        SharedPrefs.setStringValue("AccountID", "1001", app);
        assertEquals(OtpSmsVerificationActivity.class.getName(), splashTarget());
        TestHost.signIn();
        assertEquals(MainActivity.class.getName(), splashTarget());
    }

    @Test
    public void loginChecksFieldsThenServer() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = a.findViewById(R.id.login_button);
        EditText user = a.findViewById(R.id.UserName), password = a.findViewById(R.id.Password);
        // The user name is checked before the password, and each missing field gets its own toast
        // with no request sent.
        login.performClick();
        assertEquals(a.getString(R.string.EnterUserName), ShadowToast.getTextOfLatestToast());
        user.setText("retailer1");
        login.performClick();
        assertEquals(a.getString(R.string.EnterPassword), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.performClick();
        // The button becoming visible again marks the end of the rejected request.
        await(() -> login.getVisibility() == View.VISIBLE);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // A failed login stores no account; the missing value reads back as "".
        assertEquals("", SharedPrefs.getStringValue("AccountID", app));

        password.setText("secret123");
        login.performClick();
        await(a::isFinishing);
        assertEquals(OtpSmsVerificationActivity.class.getName(), next(a));
        assertEquals("1001", SharedPrefs.getStringValue("AccountID", app));
        // A successful login stores the account, the backend's auth token and the retailer's
        // number, then opens the OTP screen.
        assertEquals(retailer().auth_token, SharedPrefs.getStringValue("AuthToken", app));
        assertEquals("9876543210", SharedPrefs.getStringValue("RETAILER_NUMBER", app));

        // No account id skips the SMS code.
        retailer().account_id = "1668765102340";
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.UserName)).setText("retailer1");
        ((EditText) b.findViewById(R.id.Password)).setText("secret123");
        b.findViewById(R.id.login_button).performClick();
        await(b::isFinishing);
        assertEquals(OtpSmsVerificationActivity.class.getName(), next(b));
    }

    @Test
    public void otpIsSentToMaskedNumberAndChecked() {
        SharedPrefs.setStringValue("AccountID", "1001", app);
        SharedPrefs.setStringValue("RETAILER_NUMBER", "9876543210", app);
        OtpSmsVerificationActivity a = Robolectric.buildActivity(OtpSmsVerificationActivity.class).setup().get();
        // The ten-digit number is shown with only its last four digits: 9876543210 becomes
        // ******3210.
        assertEquals("******3210", ((TextView) a.findViewById(R.id.OTPNumber)).getText().toString());
        // The code is requested when the screen opens; once the progress layout hides, the backend
        // holds it.
        await(() -> a.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        String otp = retailer().otp;
        assertNotNull(otp);

        EditText enter = a.findViewById(R.id.EnterOTP);
        View verify = a.findViewById(R.id.VerifyOTP), resend = a.findViewById(R.id.ResendOTP);
        // Picks a six-digit code that is sure to differ from the real one.
        enter.setText(otp.equals("111111") ? "222222" : "111111");
        verify.performClick();
        assertEquals(a.getString(R.string.WrongOTP), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.isBooleanSet(app, "OTP_VERIFY"));

        assertEquals(View.GONE, resend.getVisibility());
        // The resend button stays hidden until the timer runs out; idling the main looper for 61
        // seconds runs past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());

        enter.setText(otp);
        verify.performClick();
        // The right code sets OTP_VERIFY and opens the dashboard.
        assertTrue(SharedPrefs.isBooleanSet(app, "OTP_VERIFY"));
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void setMpinNeedsTwoMatchingEntriesThenRestartsDashboard() {
        TestHost.signIn();
        // An empty MPIN makes the dashboard show the set-MPIN dialog instead of the entry one.
        SharedPrefs.setStringValue("MPIN", "", app);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SetMPinDialog);
        OtpEditText pin = d.findViewById(R.id.oev_view), confirm = d.findViewById(R.id.mpin);
        pin.setText("2468");
        confirm.setText("2469");
        d.findViewById(R.id.mpin_button).performClick();
        // Mismatched entries toast "Enter Pin", animate both fields and keep the dashboard open.
        assertEquals("Enter Pin", ShadowToast.getTextOfLatestToast());
        assertNotNull(pin.getAnimation());
        assertNotNull(confirm.getAnimation());
        assertFalse(m.isFinishing());

        confirm.setText("2468");
        d.findViewById(R.id.mpin_button).performClick();
        // On a match the MPIN is saved on the backend and locally, and the dashboard finishes and
        // starts itself again.
        await(m::isFinishing);
        assertEquals("2468", retailer().mpin);
        assertEquals("2468", SharedPrefs.getStringValue("MPIN", app));
        assertEquals(MainActivity.class.getName(), next(m));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ravi Kumar", ((TextView) again.findViewById(R.id.retailer_name)).getText().toString());
        // With an MPIN now stored, the new dashboard asks for it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MPinDialog);
    }

    @Test
    public void enterMpinWrongShakesAndClearsRightOneOpensDashboard() {
        TestHost.signIn();
        String mpin = SharedPrefs.getStringValue("MPIN", app);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MPinDialog);
        OtpEditText pin = d.findViewById(R.id.oev_view);
        // Enters a code guaranteed to differ from the stored MPIN.
        pin.setText(mpin.equals("0000") ? "1111" : "0000");
        d.findViewById(R.id.mpin_button).performClick();
        assertTrue(d.isShowing());
        // A wrong MPIN empties the field and animates it, and the dialog stays up.
        assertEquals("", pin.getText().toString());
        assertNotNull(pin.getAnimation());

        pin.setText(mpin);
        d.findViewById(R.id.mpin_button).performClick();
        assertFalse(d.isShowing());
        // onBannerCallback asks for the banners, which bring the advertisement popup.
        await(() -> showing(x -> x instanceof AdvertiseDialog) != null);
        assertFalse(m.isFinishing());
    }
}
