/*
 * Generates a QR code for one customer. onCreate reads CustomerID from the launching intent and
 * calls generate_code, which shows a blocking progress dialog and posts the id through the
 * RetrofitClient3 service. A "success" answer hands the returned qrcode text to loadUI, which
 * strips JSON escapes, encodes it with ZXing into a 512 by 512 matrix and paints it into
 * iv_QrCode_others; every other outcome only dismisses the dialog and shows a toast. The window is
 * marked secure, and tapping tv_qrCode opens a QrCodeSecondDialog apart from the request.
 */
package com.belretia.zpluskeygen.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.QRPost;
import com.belretia.zpluskeygen.api.RetrofitClient3;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenerateCodeActivity extends AppCompatActivity {
    private ImageView GIF;
    private ActionBar actionBar;
    /**
     * This instance's own dialog, so a callback dismisses only the dialog of the screen that sent
     * the request. A new dialog is created on every generate_code call.
     */
    private ProgressDialog pDialog;
    /**
     * Stays empty until loadUI paints a code into it.
     */
    private ImageView iv_QrCode_others;
    /**
     * getStringExtra gives null when the launching intent has no CustomerID, and that value is
     * then sent as it is.
     */
    private String CustomerID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_code);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        CustomerID = getIntent().getStringExtra("CustomerID");
        iv_QrCode_others = findViewById(R.id.iv_QrCode_others);
        findViewById(R.id.tv_qrCode).setOnClickListener(v -> new QrCodeSecondDialog(this).show());
        // Runs on each onCreate, so a recreated screen asks for a fresh code.
        generate_code();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void generate_code() {
        try {
            // Not cancelable, so it stays up until a callback or the catch below dismisses it.
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage(getResources().getString(R.string.GeneratingQRCode));
            pDialog.show();
            Log.e("CustomerID", "CustomerID: " + CustomerID);
            RetrofitClient3.getPostService().generate_code("", CustomerID, "YOUR_API_KEY").enqueue(new Callback<QRPost>() {
                @Override
                public void onResponse(@NonNull Call<QRPost> call, @NonNull Response<QRPost> response) {
                    try {
                        // Dismissed before anything else, so the dialog closes on every path,
                        // including the catch.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            // A null body makes getResponse throw; the catch below logs it and
                            // shows the exception message.
                            QRPost mQRPost = response.body();
                            if (mQRPost.getResponse() != null) {
                                // Only a "success" answer, in any letter case, is rendered; any
                                // other shows the server's message.
                                if (mQRPost.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(GenerateCodeActivity.this, mQRPost.getMessage(), Toast.LENGTH_LONG).show();
                                    loadUI(mQRPost.getQrcode());
                                } else {
                                    Toast.makeText(GenerateCodeActivity.this, mQRPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(GenerateCodeActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("CustomerID", "Exception: " + e.getMessage());
                        Toast.makeText(GenerateCodeActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<QRPost> call, @NonNull Throwable t) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Log.e("CustomerID", "onFailure: " + t.getMessage());
                    Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Log.e("CustomerID", "Exception 1 : " + e.getMessage());
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    private void loadUI(final String QRContent) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The content holds the enrolment secret: only lengths are logged.
            Log.e("CustomerID", "QRContent : " + QRContent.length() + " chars");
            // Undo JSON escaping of slashes and quotes before encoding
            String qrText = QRContent.replace("\\/", "/").replace("\\\"", "\"");
            // Example: the text {\"k\":\"a\/b\"} becomes {"k":"a/b"} before it is encoded.
            Log.e("CustomerID", "QR : " + qrText.length() + " chars");
            // Throws WriterException for content that cannot be encoded. The catch below leaves
            // the image view empty and tells the user.
            BitMatrix bitMatrix = writer.encode(qrText, BarcodeFormat.QR_CODE, 512, 512);
            // Width and height come from the matrix itself rather than from the 512 requested.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 uses two bytes per pixel and has no alpha, so a 512 by 512 code takes
            // 524,288 bytes.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // A 512 by 512 matrix means 262,144 setPixel calls, each painting a set bit
                    // black and a clear one white.
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            iv_QrCode_others.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
