/*
 * Camera screen that hands one scanned IMEI back to whoever started it. onCreate starts continuous
 * decoding with this activity as the callback. onResume and onPause start and stop the camera in
 * step with the screen. barcodeResult ends the activity as soon as a code yields at least one
 * digit.
 */
package com.belretia.zpluskeygen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belretia.zpluskeygen.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Reads an IMEI barcode with the camera and returns its digits as the "IMEI" extra with RESULT_OK.
 * Codes holding no digit are ignored and scanning goes on; back or Up returns RESULT_CANCELED.
 */
public class ScanEmiActivity extends AppCompatActivity implements BarcodeCallback {
    /**
     * Shows the camera preview and delivers each decoded code to barcodeResult; it is set in
     * onCreate, before the first onResume resumes it.
     */
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_emi);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.ScanIMEI));
        barcodeView = findViewById(R.id.QR);
        barcodeView.setStatusText(getString(R.string.ScanIMEIBarcode));
        // Continuous mode keeps calling barcodeResult for every code it reads, so a rejected code
        // does not stop scanning.
        barcodeView.decodeContinuous(this);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Keeps only the digits, so "IMEI: 12-34" becomes "1234"; null text becomes empty and is
        // skipped below.
        String imei = result.getText() == null ? "" : result.getText().replaceAll("[^0-9]", "");
        if (imei.isEmpty()) {
            return;
        }
        // Pausing first stops further reads while the result is set and the screen closes.
        barcodeView.pause();
        Intent intent = new Intent();
        intent.putExtra("IMEI", imei);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
