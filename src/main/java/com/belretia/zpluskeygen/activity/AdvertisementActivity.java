/*
 * Collects a title, an optional message and one gallery picture, then posts them with the stored
 * account id and MPIN as one multipart request through RetrofitClient2. The Upload button starts a
 * content picker, and onActivityResult sets imageUri from its result. Submit checks the title and
 * imageUri, asks for confirmation and only then calls send_advertisement. That method hides Submit
 * behind a progress overlay, and every outcome of the request puts them back through restore. A
 * success reply deletes the cached picture and closes the screen; any other reply keeps the screen
 * open for another try.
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
import android.widget.EditText;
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
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.CommonPost;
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
 * Sends an advertisement (title, message and a gallery image) to the retailer's customers.
 */
public class AdvertisementActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker started by Upload to its result in onActivityResult;
     * results with any other code are ignored there.
     */
    private static final int PICK_IMAGE = 21;
    private ImageView GIF, image;
    private EditText Title, Message;
    private TextView textMessage;
    private AppCompatButton Upload, Submit;
    private LinearLayout progressLayout;
    private ActionBar actionBar;
    /**
     * Set only by a successful pick and null until then; Submit refuses to send while it is null.
     */
    private Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        // FLAG_SECURE keeps this window's content out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.SendAdvertisement));

        Title = findViewById(R.id.Title);
        Message = findViewById(R.id.Message);
        image = findViewById(R.id.image);
        Upload = findViewById(R.id.Upload);
        Submit = findViewById(R.id.Submit);
        progressLayout = findViewById(R.id.progressLayout);
        textMessage = findViewById(R.id.textMessage);

        Upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any image MIME type is accepted; the chosen content URI comes back in
                // onActivityResult under PICK_IMAGE.
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is required after trimming, so a title of only spaces is rejected; the
                // message is not checked and may be empty.
                if (Title.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AdvertisementActivity.this, getString(R.string.PleaseEnterTitle), Toast.LENGTH_LONG).show();
                } else if (imageUri == null) {
                    Toast.makeText(AdvertisementActivity.this, getString(R.string.PleaseChooseImageFile), Toast.LENGTH_LONG).show();
                } else {
                    new AlertDialog.Builder(AdvertisementActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.SendAdvertisementMsg))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing is sent until Yes is pressed; No only closes the
                                    // dialog and keeps what was entered.
                                    dialog.dismiss();
                                    send_advertisement();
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
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the previous imageUri and preview
        // unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            Glide.with(this).load(imageUri).into(image);
        }
    }

    /**
     * Undoes the busy state set at the start of send_advertisement; it is called on every finished
     * or failed path so Submit becomes usable again.
     */
    private void restore() {
        progressLayout.setVisibility(View.GONE);
        Submit.setVisibility(View.VISIBLE);
    }

    private void send_advertisement() {
        try {
            textMessage.setText(getString(R.string.PleaseWaitSendingAdvertisement));
            progressLayout.setVisibility(View.VISIBLE);
            Submit.setVisibility(View.GONE);

            // The picked URI is turned into a File by CommonUtil.copyToCache under a name built
            // from a token, e.g. token 123 gives advertise_123.jpg.
            final File advertise_image = CommonUtil.copyToCache(this, imageUri, "advertise_" + CommonUtil.getToken() + ".jpg");
            MediaType text = MediaType.parse("text/plain");
            // advertise_image is the form field name for the picture part, and the cached file's
            // own name goes with it.
            MultipartBody.Part body = MultipartBody.Part.createFormData("advertise_image", advertise_image.getName(),
                    RequestBody.create(MediaType.parse("image/*"), advertise_image));
            // Account id and MPIN come from SharedPrefs and go as plain-text parts, alongside the
            // trimmed title and message.
            RequestBody account_id = RequestBody.create(text, SharedPrefs.getStringValue("AccountID", getApplicationContext()));
            RequestBody mpin = RequestBody.create(text, SharedPrefs.getStringValue("MPIN", getApplicationContext()));
            RequestBody title = RequestBody.create(text, Title.getText().toString().trim());
            RequestBody message = RequestBody.create(text, Message.getText().toString().trim());

            // getToken is called again here, so the token sent as an argument is read separately
            // from the one used in the file name.
            RetrofitClient2.getPostService().send_advertisement(body, account_id, mpin, title, message, String.valueOf(CommonUtil.getToken())).enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response) {
                    try {
                        // restore runs before the reply is examined, so the overlay is cleared on
                        // every reply, including the success path that then finishes.
                        restore();
                        if (response.isSuccessful()) {
                            CommonPost resp = response.body();
                            Log.e("RESPONSE", resp.getResponse());
                            Toast.makeText(AdvertisementActivity.this, resp.getMessage(), Toast.LENGTH_LONG).show();
                            // Only a response text of success, ignoring case, deletes the cached
                            // file and closes the screen; any other reply leaves the user here
                            // with the server message shown.
                            if (resp.getResponse().equalsIgnoreCase("success")) {
                                advertise_image.delete();
                                finish();
                            }
                        } else {
                            Toast.makeText(AdvertisementActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A missing body or any other fault while reading the reply lands here;
                        // restore has already run above.
                        Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t) {
                    restore();
                    Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Reached when building the request throws, for instance inside copyToCache; nothing
            // was sent, so only the busy state is undone.
            restore();
            Log.e("RESPONSE", "Exception - " + e.getMessage());
            Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
