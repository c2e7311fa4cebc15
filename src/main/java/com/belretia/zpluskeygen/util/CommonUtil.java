/*
 * Collects small Android helpers: a network check, a millisecond time stamp, Build device details,
 * email validation, camera and image permission checks, and copying a content Uri into the cache
 * folder. The permission list is fixed per instance by API level. checkAllPermissions asks only
 * for the missing permissions and leaves the outcome to the activity's onRequestPermissionsResult
 * with the same request code.
 */
package com.belretia.zpluskeygen.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The static helpers need no instance, while CameraPermissions and the permission and device
 * methods do.
 */
public class CommonUtil {

    /**
     * Camera plus picture storage: READ_MEDIA_IMAGES from Android 13 (API 33) on, external
     * storage before it.
     */
    public String[] CameraPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}
            : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as offline rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives false; a true result still
        // does not show that the server can be reached.
        return info != null && info.isConnected();
    }

    /**
     * The request time stamp in milliseconds.
     */
    public static long getToken() {
        // This is wall-clock time, so it follows changes to the device clock, and two calls in the
        // same millisecond return equal values.
        return System.currentTimeMillis();
    }

    public String getDeviceOS() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Asks, with requestCode, for those CameraPermissions not yet held; true only when all are held.
     */
    public boolean checkAllPermissions(Activity activity, int requestCode) {
        // Missing permissions are gathered first so that all of them go out in one system request.
        ArrayList<String> missing = new ArrayList<>();
        for (String p : CameraPermissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The user's answer arrives later in onRequestPermissionsResult, so false here means the
        // request is pending, not refused.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Unlike checkAllPermissions, this method only checks and never asks; an empty array yields
     * true.
     */
    public boolean checkPermissionsGranted(String[] permissions, Context ctx) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies a picked image into the cache folder under the given name, so it can be sent as a
     * file part.
     */
    public static File copyToCache(Context ctx, Uri uri, String name) throws IOException {
        // FileOutputStream truncates any existing file of this name, so reusing a name replaces
        // the earlier copy.
        File file = new File(ctx.getCacheDir(), name);
        // Try-with-resources closes both streams even when the copy fails, and any IOException
        // passes to the caller.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops when read returns -1 at the end of the stream; a 20000-byte image is
            // written as 8192, 8192 and 3616 bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
