/*
 * Shows the retailer's stored payment QR picture and replaces it with one picked from the gallery.
 * Account id and MPIN are read once in onCreate and reused by both network steps. After
 * confirmation, Submit runs upload_qr, which posts the file through RetrofitClient2; only a
 * success reply leads to update_retailer_qr, which sends the file name through RetrofitClient with
 * the account id and MPIN. The overlay is removed by restore on any failure or on the second
 * reply. Success saves the new name in SharedPrefs, sets RETAILER_QR_UPDATE, deletes the cached
 * file and closes the screen.
 */
package com.belretia.zpluskeygen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belretia.zpluskeygen.BuildConfig;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.CommonPost;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.RetrofitClient2;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the retailer's payment QR picture and uploads a new one picked from the gallery: the file
 * goes up as multipart, then its name is recorded against the account, as the signature screen
 * does.
 */
public class RetailerPaymentQrCodeActivity extends AppCompatActivity {

    /**
     * Request code matching the picker started by Upload; results with other codes are ignored.
     */
    private static final int PICK_IMAGE = 22;
    private ImageView GIF, QRCode;
    private TextView Message;
    private AppCompatButton Upload, Submit;
    private LinearLayout progressLayout;
    private ActionBar actionBar;
    /**
     * Read once in onCreate; the account id also becomes part of the uploaded file name.
     */
    private String MPIN = "", AccountID = "";
    private Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_payment_qr_code);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.UpdatePaymentQRCode));

        QRCode = findViewById(R.id.QRCode);
        Upload = findViewById(R.id.Upload);
        Submit = findViewById(R.id.Submit);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
        AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());

        String qr_pic = SharedPrefs.getStringValue("RETAILER_QR_PIC", getApplicationContext());
        // An empty stored name means no picture has been saved yet, so nothing is loaded into
        // QRCode.
        if (!qr_pic.isEmpty()) {
            // Fetched without caching, so a replaced picture under the same name is shown fresh.
            Glide.with(getApplicationContext())
                    .load(RetrofitClient.rebase(BuildConfig.QRRETAILER + qr_pic))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(QRCode);
        }

        Upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a picked image is required; the confirmation dialog then starts the
                // two-step upload.
                if (imageUri == null) {
                    Toast.makeText(RetailerPaymentQrCodeActivity.this, getString(R.string.PleaseChooseImageFile), Toast.LENGTH_LONG).show();
                } else {
                    new AlertDialog.Builder(RetailerPaymentQrCodeActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.UpdatePaymentQRCodeMsg))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    upload_qr();
                                }
                            })
                            .setNegativeButton(getString(R.string.No), null).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Closes the screen without the slide transition used by the other screens' up
            // buttons.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the earlier choice; a new pick replaces the shown picture at
        // once, before anything is uploaded.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            Glide.with(this).load(imageUri).into(QRCode);
        }
    }

    /**
     * Called on every failed path of either step and on any reply to the second step, which makes
     * Submit usable again.
     */
    private void restore() {
        progressLayout.setVisibility(View.GONE);
        Submit.setVisibility(View.VISIBLE);
    }

    /**
     * First step: sends the picture as multipart; on success update_retailer_qr records its name.
     * The progress overlay stays up between the two calls.
     */
    private void upload_qr() {
        try {
            Message.setText(getString(R.string.PleaseWaitUpdatingCustomerPaymentQRCode));
            progressLayout.setVisibility(View.VISIBLE);
            Submit.setVisibility(View.GONE);

            // The name holds the account id and a token, e.g. account A7 and token 123 give
            // qr_A7_123.jpg; update_retailer_qr records and saves this same name.
            final File qr_pic = CommonUtil.copyToCache(this, imageUri, "qr_" + AccountID + "_" + CommonUtil.getToken() + ".jpg");
            MultipartBody.Part body = MultipartBody.Part.createFormData("retailer_qr", qr_pic.getName(),
                    RequestBody.create(MediaType.parse("image/*"), qr_pic));
            // The second form part is an empty plain-text body.
            RequestBody req = RequestBody.create(MediaType.parse("text/plain"), "");

            // getToken is read again for this argument, separately from the value used in the file
            // name.
            RetrofitClient2.getPostService().update_retailer_qr(body, req, String.valueOf(CommonUtil.getToken())).enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response) {
                    try {
                        if (response.isSuccessful()) {
                            CommonPost resp = response.body();
                            Log.e("RESPONSE", resp.getResponse());
                            // Only success, ignoring case, moves on; restore is skipped here so
                            // the overlay and hidden Submit carry over into the second step.
                            if (resp.getResponse().equalsIgnoreCase("success")) {
                                update_retailer_qr(qr_pic);
                            } else {
                                // Any other reply ends the flow here with the server message, and
                                // the cached file is not deleted.
                                restore();
                                Toast.makeText(RetailerPaymentQrCodeActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            restore();
                            Toast.makeText(RetailerPaymentQrCodeActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        restore();
                        Toast.makeText(RetailerPaymentQrCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t) {
                    restore();
                    Toast.makeText(RetailerPaymentQrCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            restore();
            Log.e("RESPONSE", "Exception - " + e.getMessage());
            Toast.makeText(RetailerPaymentQrCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step: records the uploaded file name; on success the profile is told to reload
     * (RETAILER_QR_UPDATE) and the new name is kept as RETAILER_QR_PIC.
     */
    private void update_retailer_qr(File qr_pic) {
        try {
            // Sends qr_pic.getName(), the same name that went with the file in the first step,
            // together with the account id and MPIN read in onCreate.
            RetrofitClient.getPostService().update_retailer_qr(qr_pic.getName(), "", AccountID, MPIN, String.valueOf(CommonUtil.getToken())).enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response) {
                    try {
                        // restore runs first on every reply because this is the last request of
                        // the flow.
                        restore();
                        if (response.isSuccessful()) {
                            CommonPost resp = response.body();
                            Log.e("RESPONSE", resp.getResponse());
                            Toast.makeText(RetailerPaymentQrCodeActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                            if (resp.getResponse().equalsIgnoreCase("success")) {
                                // The saved name is what onCreate loads the next time this screen
                                // opens.
                                SharedPrefs.setStringValue("RETAILER_QR_PIC", qr_pic.getName(), getApplicationContext());
                                SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_QR_UPDATE", true);
                                // The cached copy is deleted only after both steps have succeeded.
                                qr_pic.delete();
                                finish();
                            }
                        } else {
                            Toast.makeText(RetailerPaymentQrCodeActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RetailerPaymentQrCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t) {
                    restore();
                    Toast.makeText(RetailerPaymentQrCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Reached if building the second call throws; the file upload of the first step has
            // already succeeded by then.
            restore();
            Toast.makeText(RetailerPaymentQrCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
