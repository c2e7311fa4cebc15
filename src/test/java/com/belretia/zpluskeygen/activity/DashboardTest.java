/*
 * Robolectric tests for the dashboard: its balance and count tiles, the screens its tiles and grid
 * items open, pull-to-refresh, and reloading after a customer is added elsewhere. They also cover
 * banners and the advert popup, the remote version check and its update dialog, starting without a
 * store update or topic subscription, and logout. Each test resets the stub backend, preferences
 * and the remote config before signing in. Some tests enter the stored MPIN in the dialog the
 * dashboard shows. Results are read from view text, started intents, shared preferences, toasts,
 * dialogs and log lines, waiting on the main looper where data arrives asynchronously.
 */
package com.belretia.zpluskeygen.activity;

import static com.belretia.zpluskeygen.activity.SignInFlowTest.await;
import static com.belretia.zpluskeygen.activity.SignInFlowTest.next;
import static com.belretia.zpluskeygen.activity.SignInFlowTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;
import com.belretia.zpluskeygen.util.AdvertiseDialog;
import com.belretia.zpluskeygen.util.SharedPrefs;
import com.google.gson.JsonPrimitive;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Dashboard, banners, version check, absent Play Store and FCM, logout. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Application context used for reading and checking shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.initFirebase();
        TestHost.signIn();
    }

    /**
     * Reads a view's text as a String so that the tile values can be joined and compared.
     */
    private static String text(MainActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /**
     * Joins balance, inactive, install, locked, unlocked, deactivated and uninstall counts, in
     * that order.
     */
    private static String counts(MainActivity m) {
        return text(m, R.id.Balance) + " " + text(m, R.id.Inactive) + " " + text(m, R.id.Install) + " " + text(m, R.id.Locked)
                + " " + text(m, R.id.Unlocked) + " " + text(m, R.id.Deactivated) + " " + text(m, R.id.Uninstall);
    }

    /** The dashboard as the app opens it, with its MPIN entered. */
    private ActivityController<MainActivity> unlockedDashboard() {
        // setup runs the activity through create, start and resume, which shows the MPIN dialog
        // fetched just after.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.oev_view)).setText(SharedPrefs.getStringValue("MPIN", app));
        d.findViewById(R.id.mpin_button).performClick();
        return c;
    }

    private static Dialog updateDialog() {
        return showing(d -> d.findViewById(R.id.buttonUpdate) != null);
    }

    private static long versionReads() {
        // Counts log lines under that tag whose message starts with onDataChange, each one a read
        // of the remote version.
        return ShadowLog.getLogsForTag("FCM : ").stream().filter(l -> l.msg.startsWith("onDataChange")).count();
    }

    @Test
    public void dashboardShowsBalanceAndCountsAndOpensEachScreen() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        await(() -> text(m, R.id.Balance).equals("25"));
        // Seed values: balance 25, then 1 inactive, 2 installed, 1 locked, 3 unlocked, 1
        // deactivated and 0 uninstalled.
        assertEquals("25 1 2 1 3 1 0", counts(m));

        // The status tiles pass index 0 to 3; the lock tiles pass lockindex 1 for locked and 0 for
        // unlocked.
        int[] tiles = {R.id.inactive, R.id.install, R.id.deactivated, R.id.uninstall, R.id.locked, R.id.unlocked};
        String[] extras = {"index", "index", "index", "index", "lockindex", "lockindex"};
        int[] values = {0, 1, 2, 3, 1, 0};
        for (int t = 0; t < tiles.length; t++) {
            m.findViewById(tiles[t]).performClick();
            Intent i = shadowOf(m).getNextStartedActivity();
            assertEquals(CustomerListActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(values[t], i.getIntExtra(extras[t], -1));
        }

        GridView grid = m.findViewById(R.id.GridDashboard);
        // Grid positions 0 to 8. A null entry opens a dialog, not a screen, and is checked after
        // the loop.
        Class<?>[] screens = {AddCustomerActivity.class, CustomerListActivity.class, TopUpHistoryActivity.class,
                MultipleLockUnlockList.class, AdvertisementActivity.class, null, ProfileActivity.class, null, SupportActivity.class};
        for (int p = 0; p < screens.length; p++) {
            if (screens[p] != null) {
                grid.performItemClick(null, p, p);
                assertEquals(screens[p].getName(), next(m));
            }
        }
        grid.performItemClick(null, 5, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetMPinDialog);
        grid.performItemClick(null, 7, 7);
        // Item 0 of the list dialog from position 7 opens the support screen with index 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(m).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("index", -1));

        // Pull to refresh reloads from the server.
        TestHost.retailer().wallet_point = 40;
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // to fire a refresh as a pull would.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(m.findViewById(R.id.SwipeRefresh))).onRefresh();
        // The reload reads the wallet value just changed on the backend.
        await(() -> text(m, R.id.Balance).equals("40"));

        // A customer added elsewhere sets "Refresh", so the dashboard reloads on return.
        c.pause();
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.Fullname)).setText("Esha Patel");
        ((EditText) add.findViewById(R.id.Mobile)).setText("9000000005");
        ((EditText) add.findViewById(R.id.Email)).setText("esha@mail.example");
        ((EditText) add.findViewById(R.id.ScanIMEI)).setText("351756051523999");
        ((EditText) add.findViewById(R.id.ScanIMEI2)).setText("351756051524005");
        add.findViewById(R.id.Submit).performClick();
        await(add::isFinishing);
        assertTrue(SharedPrefs.isBooleanSet(app, "Refresh"));
        c.resume();
        // The added customer costs 1 from the balance, 40 to 39, and adds one to inactive and
        // unlocked. The flag is cleared after the reload.
        await(() -> counts(m).equals("39 2 2 1 4 1 0"));
        assertFalse(SharedPrefs.isBooleanSet(app, "Refresh"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannersFillSliderAndAdvertCloses() {
        MainActivity m = unlockedDashboard().get();
        await(() -> showing(d -> d instanceof AdvertiseDialog) != null);
        Dialog ad = showing(d -> d instanceof AdvertiseDialog);
        SliderView slider = m.findViewById(R.id.slider);
        // Only one child is expected in the slider once banners arrive.
        assertEquals(1, slider.getChildCount());
        // The seed's placeholders: offer_banner.png in the popup, card_0.png on the first slide.
        assertTrue(TestHost.waitFor(() -> TestHost.centre(ad.findViewById(R.id.AdvImg)) == 0xFF1565C0));
        assertTrue(TestHost.waitFor(() -> TestHost.centre(slider.findViewById(R.id.myimage)) == 0xFF2E7D32));
        ad.findViewById(R.id.AdvClose).performClick();
        assertFalse(ad.isShowing());

        // A refused banner request falls back to the built-in banners, Banner_01.png first.
        TestHost.retailer().mpin = "0000";
        SliderView fallback = unlockedDashboard().get().findViewById(R.id.slider);
        assertTrue(TestHost.waitFor(() -> TestHost.centre(fallback.findViewById(R.id.myimage)) == 0xFF00838F));
    }

    @Test
    public void versionAboveCurrentAsksForUpdate() throws Exception {
        unlockedDashboard();
        // The version is read at least once, and a version not above the app's own shows no
        // dialog.
        await(() -> versionReads() > 0);
        assertNull(updateDialog());

        // A higher remote version makes the next dashboard ask for an update.
        TestHost.backend().state.firebase.put("version", new JsonPrimitive(28));
        MainActivity m = unlockedDashboard().get();
        await(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.buttonUpdate).performClick();
        Intent store = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the store page of this app's own package through a market URI.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // A dashboard that is gone before the version comes is not told of it.
        long reads = versionReads();
        unlockedDashboard().pause().stop().destroy();
        // Idles the main looper for two seconds of real time, so any late version callback would
        // have run and been logged.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No further read is logged, so a destroyed dashboard never gets the version.
        assertEquals(reads, versionReads());
    }

    @Test
    public void dashboardOpensWithoutPlayStoreUpdateOrFcmTopic() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> text(c.get(), R.id.Balance).equals("25"));
        // A pause and resume must not finish the activity when the store update service and topic
        // subscription are unavailable.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.get().isFinishing());
        assertFalse(SharedPrefs.isBooleanSet(app, "SUBSCRIBED"));
        assertNotEquals("Auto Update Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsSessionAndLandsOnLogin() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) m.findViewById(R.id.GridDashboard)).performItemClick(null, 9, 9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.isFinishing());
        // Joining the three values gives an empty string only if each one is empty; a null would
        // add "null".
        assertEquals("", SharedPrefs.getStringValue("AccountID", app) + SharedPrefs.getStringValue("MPIN", app)
                + SharedPrefs.getStringValue("AuthToken", app));
        assertFalse(SharedPrefs.isBooleanSet(app, "OTP_VERIFY"));
        Intent splash = shadowOf(m).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // With the session cleared, the splash screen routes to login.
        assertEquals(LoginActivity.class.getName(), next(s));
    }
}
