package com.belretia.zpluskeygen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubs.backend.State;

/** The signature pad and upload, the enrolment QR and the app QR dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureQrTest {

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.signIn();
    }

    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    private static String save(TakeSignatureActivity t) {
        ShadowToast.reset();
        t.findViewById(R.id.Save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the QR code that v shows. */
    private static String qrText(ImageView v) throws Exception {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return CustomerFormsTest.decode(px, b.getWidth(), b.getHeight()).getText();
    }

    @Test
    public void customerSignatureIsDrawnSavedAndUploaded() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SignatureCustomerActivity.class).putExtra("CustomerID", "103")
                .putExtra("IMEI", "353918058861541").putExtra("SignatureFlag", 1).putExtra("product_price", "").putExtra("BeforeInactive", true);
        SignatureCustomerActivity s = Robolectric.buildActivity(SignatureCustomerActivity.class, open).setup().get();
        s.findViewById(R.id.AddSignature).performClick();
        ShadowActivity.IntentForResult take = shadowOf(s).getNextStartedActivityForResult();
        assertEquals("353918058861541", take.intent.getStringExtra("IMEI"));

        TakeSignatureActivity t = Robolectric.buildActivity(TakeSignatureActivity.class, take.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pad = ((ViewGroup) t.findViewById(R.id.SignatureLay)).getChildAt(0);
        assertEquals(t.getString(R.string.PleaseAddSignature), save(t));
        sign(pad);
        t.findViewById(R.id.Reset).performClick();
        assertEquals(t.getString(R.string.PleaseAddSignature), save(t));
        assertFalse(t.isFinishing());
        sign(pad);
        save(t);
        assertTrue(t.isFinishing());
        File png = new File(shadowOf(t).getResultIntent().getStringExtra("SignatureImagePath"));
        assertTrue(png.getName().startsWith("353918058861541_") && png.getName().endsWith(".png"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        shadowOf(s).receiveResult(take.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        s.findViewById(R.id.Submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestHost.waitFor(s::isFinishing));
        State st = TestHost.backend().state;
        assertEquals(png.getName(), st.customers.get(2).signature_pic);
        assertTrue(st.files.containsKey(png.getName()));
        assertFalse(png.exists());
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("Flag", false));

        // Opened with no price extra, the saved signature closes the screen too.
        open = new Intent(RuntimeEnvironment.getApplication(), SignatureCustomerActivity.class).putExtra("CustomerID", "104")
                .putExtra("IMEI", "358240051111110").putExtra("SignatureFlag", 1);
        SignatureCustomerActivity bare = Robolectric.buildActivity(SignatureCustomerActivity.class, open).setup().get();
        bare.findViewById(R.id.AddSignature).performClick();
        take = shadowOf(bare).getNextStartedActivityForResult();
        File pic = new File(bare.getCacheDir(), "358240051111110_1.png");
        Files.write(pic.toPath(), head);
        shadowOf(bare).receiveResult(take.intent, Activity.RESULT_OK, new Intent().putExtra("SignatureImagePath", pic.getPath()));
        bare.findViewById(R.id.Submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestHost.waitFor(bare::isFinishing));
        assertEquals(pic.getName(), st.customers.get(3).signature_pic);
    }

    @Test
    public void enrolmentQrHoldsTheCustomerAndTheAppQrDialogOpens() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GenerateCodeActivity.class).putExtra("CustomerID", "101");
        GenerateCodeActivity g = Robolectric.buildActivity(GenerateCodeActivity.class, open).setup().get();
        ImageView qr = g.findViewById(R.id.iv_QrCode_others);
        assertTrue(TestHost.waitFor(() -> qr.getDrawable() != null));
        String content = qrText(qr);
        assertTrue(content, content.contains("\"customer_id\":\"101\"") && content.contains("https://service.example/MobileApps/EMM/emm.apk"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("emm.apk")));

        g.findViewById(R.id.tv_qrCode).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof QrCodeSecondDialog && d.isShowing());
        ImageView other = d.findViewById(R.id.iv_QrCode_others);
        assertTrue(TestHost.waitFor(() -> other.getDrawable() instanceof BitmapDrawable));
        content = qrText(other);
        assertTrue(content, content.contains("https://service.example/MobileApps/EMM/emm.apk") && !content.contains("customer_id"));
    }
}
