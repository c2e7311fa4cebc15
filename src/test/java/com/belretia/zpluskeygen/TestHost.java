package com.belretia.zpluskeygen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.belretia.zpluskeygen.api.PostService;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.login.LoginResult;
import com.belretia.zpluskeygen.api.mpin.MpinPost;
import com.belretia.zpluskeygen.util.SharedPrefs;
import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;
import stubs.backend.State;

/**
 * Test host: the stand-in back-end (stubs/backend) in-process, and a signed-in session.
 */
public final class TestHost {

    /** The MPIN that signIn() sets. */
    public static final String MPIN = "1234";

    private static Backend backend;

    /** Starts the back-end once and points the four settings at it. */
    public static synchronized Backend start() {
        try {
            if (backend == null) {
                backend = Backend.start();
                // Only this machine is reached: requests to any other host (image hosts, Firebase's
                // servers) end on a closed loopback port.
                ProxySelector.setDefault(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI u) {
                        return Collections.singletonList("127.0.0.1".equals(u.getHost()) ? Proxy.NO_PROXY
                                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
                    }

                    @Override
                    public void connectFailed(URI u, SocketAddress a, IOException e) {
                    }
                });
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, String> e : backend.settings().entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        return backend;
    }

    public static Backend backend() {
        return start();
    }

    /** The back-end back to its seed state. */
    public static void reset() {
        start().reset();
    }

    public static void clearPrefs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("zpluskeygen_prefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** The seed retailer. */
    public static State.Retailer retailer() {
        return start().state.retailers.get(0);
    }

    /**
     * Signs the seed retailer in through the back-end (login, device validation with a new
     * AuthToken, MPIN) and stores the session the way Login, OTP and SetMPin leave it.
     */
    public static void signIn() {
        State.Retailer r = retailer();
        String token = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());
        try {
            PostService api = RetrofitClient.getPostService();
            LoginResult login = api.loginRetailer("", r.username, r.password, ts).execute().body().getData().get(0);
            String id = login.getAccount_id();
            String ok = api.retailerDeviceValidate("", id, token, "", "Android 15", "robolectric", "Android", "Google", ts).execute().body().getResponse();
            MpinPost mpin = api.setRetailerDeviceMpin("", id, token, MPIN, ts).execute().body();
            if (!"success".equals(ok) || !"success".equals(mpin.getResponse())) {
                throw new IllegalStateException("sign-in refused: " + mpin.getMessage());
            }
            Context ctx = RuntimeEnvironment.getApplication();
            SharedPrefs.setStringValue("RETAILER_NUMBER", login.getPhone(), ctx);
            SharedPrefs.setStringValue("AccountID", id, ctx);
            SharedPrefs.setStringValue("AuthToken", token, ctx);
            SharedPrefs.setABoolean(ctx, "OTP_VERIFY", true);
            SharedPrefs.setStringValue("MPIN", MPIN, ctx);
            SharedPrefs.setStringValue("Fullname", mpin.getData().get(0).getFullname(), ctx);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the manifest's init provider does on a device. */
    public static void initFirebase() {
        Context app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
    }

    /** The centre pixel of the bitmap that v shows, or 0 while there is none (no view or nothing loaded yet, or an error picture). */
    public static int centre(ImageView v) {
        if (v == null || !(v.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Idles the main looper until cond holds (true) or about 10 s pass (false). */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
