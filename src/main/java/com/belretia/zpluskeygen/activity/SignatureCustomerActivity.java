/*
 * Lets a retailer or a customer add or view a signature image, and uploads a new one in two server
 * calls. onCreate picks the mode from the launch intent. A Flag extra means the retailer's own
 * signature and a CustomerID extra means a customer's; further flags decide whether the add and
 * submit buttons show or a stored signature is loaded for viewing. AddSignature opens
 * TakeSignatureActivity, whose returned path lands in sig_image_path. Submit checks connectivity
 * and the file and asks for confirmation. upload_signature then sends the file as multipart, and
 * on success update_customer_signature records the file name against the account, deletes the
 * local file and picks the next screen.
 */
package com.belretia.zpluskeygen.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

public class SignatureCustomerActivity extends AppCompatActivity
{

    /**
     * Request code that onActivityResult matches to recognise the result coming back from
     * TakeSignatureActivity.
     */
    private static final int SIGNATURE_RESULT = 13;
    private ActionBar actionBar;
    private TextView SignatureTitle, Message;
    private AppCompatButton AddSignature, Submit;
    private ImageView Signature, GIF;
    private LinearLayout progressLayout;

    /**
     * CustomerID and IMEI are replaced from intent extras in customer mode; MPIN and AccountID
     * come from SharedPrefs and are sent with the second upload call.
     */
    private String CustomerID = "", IMEI = "", MPIN = "", AccountID = "";
    /**
     * Local path of the captured signature. It stays null until TakeSignatureActivity returns one,
     * and Submit refuses to upload while it is null.
     */
    private String sig_image_path = null;
    private String product_price = "";
    /**
     * Copies of the Flag and SignatureFlag intent extras, left at 0 when an extra is absent.
     */
    private int Flag = 0, SignatureFlag = 0;

    /**
     * Chooses the retailer or customer texts, endpoints and end-of-flow branch in every later
     * step.
     */
    private boolean IsRetailer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_customer);
        //prevent screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif()
                .load(R.drawable.background_gif).into(GIF);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
        AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());

        SignatureTitle = findViewById(R.id.SignatureTitle);
        AddSignature = findViewById(R.id.AddSignature);
        Submit = findViewById(R.id.Submit);
        Signature = findViewById(R.id.Signature);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        // When both Flag and CustomerID are present, Flag wins and the screen runs in retailer
        // mode.
        if (getIntent().hasExtra("Flag"))
        {
            IsRetailer = true;
            Flag = getIntent().getIntExtra("Flag", 0);

            SignatureTitle.setText(getString(R.string.RetailerSignature));

            Log.e("RESPONSE", "Flag-" + Flag);
            // Example: Flag 0 or 1 shows Add and Submit with the add title; Flag 2 hides both and
            // loads the stored retailer signature for viewing.
            if (Flag == 0 || Flag == 1)
            {
                AddSignature.setVisibility(View.VISIBLE);
                Submit.setVisibility(View.VISIBLE);
                actionBar.setTitle(getString(R.string.AddSignature));
            } else
            {
                AddSignature.setVisibility(View.GONE);
                Submit.setVisibility(View.GONE);
                actionBar.setTitle(getString(R.string.ViewSignature));

                String retailerSignature = SharedPrefs.getStringValue("RETAILER_SIGNATURE_PIC", getApplicationContext());

                if (!retailerSignature.isEmpty())
                {
                    Log.e("RESPONSE", "RETAILER_SIGNATURE_PIC-" + retailerSignature);
                    // Both caches are turned off, so a signature replaced under the same file name
                    // is fetched fresh instead of being shown from cache; a failed load shows
                    // ic_signature.
                    Glide.with(getApplicationContext())
                            .load(RetrofitClient.rebase("https://storage.app.example/uploads/app/retailer_signature/" + retailerSignature))
                            .error(R.drawable.ic_signature)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(Signature);
                }
            }
        }
        else if (getIntent().hasExtra("CustomerID"))
        {
            IsRetailer = false;
            CustomerID = getIntent().getStringExtra("CustomerID");
            IMEI = getIntent().getStringExtra("IMEI");

            SignatureTitle.setText(getString(R.string.CustomerSignature));

            if (getIntent().hasExtra("SignatureFlag"))
            {
                SignatureFlag = getIntent().getIntExtra("SignatureFlag", 0);
                Log.e("RESPONSE", "SignatureFlag-" + SignatureFlag);
                // product_price is read only when SignatureFlag is present and stays empty
                // otherwise, or when the extra is missing. It later decides whether
                // GenerateCodeActivity opens after the upload.
                product_price = getIntent().getExtras().getString("product_price", "");

                // With value 2 the screen is view-only unless BeforeInactive is true, and a
                // non-empty SignaturePath extra loads the stored customer image. Value 1 only
                // enables adding. Any other value leaves the buttons as the layout defines them.
                if (SignatureFlag == 2)
                {
                    if (getIntent().getBooleanExtra("BeforeInactive", false))
                    {
                        AddSignature.setVisibility(View.VISIBLE);
                        Submit.setVisibility(View.VISIBLE);
                        actionBar.setTitle(getString(R.string.AddSignature));
                    }
                    else
                    {
                        AddSignature.setVisibility(View.GONE);
                        Submit.setVisibility(View.GONE);
                        actionBar.setTitle(getString(R.string.ViewSignature));
                    }
                    if (getIntent().hasExtra("SignaturePath"))
                    {
                        String signaturePath = getIntent().getStringExtra("SignaturePath");
                        if (!signaturePath.isEmpty())
                        {
                            Log.e("RESPONSE", "SIGNATURE_PIC-" + signaturePath);
                            Glide.with(getApplicationContext())
                                    .load(RetrofitClient.rebase("https://storage.app.example/uploads/app/customer_signature/" + signaturePath))
                                    .error(R.drawable.ic_signature)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(Signature);
                        }
                    }
                } else if (SignatureFlag == 1)
                {
                    AddSignature.setVisibility(View.VISIBLE);
                    Submit.setVisibility(View.VISIBLE);
                    actionBar.setTitle(getString(R.string.AddSignature));
                }
            }
        }

        AddSignature.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SignatureCustomerActivity.this, TakeSignatureActivity.class);
                // In retailer mode AccountID is sent under the "IMEI" key; in customer mode the
                // customer's IMEI is sent. TakeSignatureActivity receives either one as its IMEI
                // extra.
                if (getIntent().hasExtra("Flag"))
                    intent.putExtra("IMEI", AccountID);
                else
                    intent.putExtra("IMEI", IMEI);
                startActivityForResult(intent, SIGNATURE_RESULT);
            }
        });

        Submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks in order: connectivity, then a returned path, then whether the file at
                // that path still exists. Each failure only shows a toast.
                if (CommonUtil.isOnline(SignatureCustomerActivity.this))
                {
                    if (sig_image_path != null)
                    {
                        File signature_pic = new File(sig_image_path);
                        if (signature_pic.exists())
                        {
                            Log.e("RESPONSE", "path");
                            confirm_upload_signature(signature_pic);
                        } else
                        {
                            Log.e("RESPONSE", "no path");
                            Toast.makeText(SignatureCustomerActivity.this, getString(R.string.PleaseAddSignature), Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Log.e("RESPONSE", "no path");
                        Toast.makeText(SignatureCustomerActivity.this, getString(R.string.PleaseAddSignature), Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(SignatureCustomerActivity.this, getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar home arrow closes this screen; every other item goes to the default
        // handling.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from TakeSignatureActivity is used; a cancelled capture keeps the
        // previous path and preview.
        if (requestCode == SIGNATURE_RESULT && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                // Null if the extra is missing, in which case Submit shows PleaseAddSignature
                // again.
                sig_image_path = data.getStringExtra("SignatureImagePath");

                Glide.with(getApplicationContext())
                        .load(sig_image_path)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(Signature);
            }
        }
    }

    /**
     * Asks for confirmation before uploading; the upload itself runs in upload_signature.
     */
    private void confirm_upload_signature(File signature_pic)
    {
        try
        {
            // Submit only calls this with a file that exists, so on that path ErrorMessage stays
            // empty and the message is just the title text.
            String ErrorMessage = "";
            if (signature_pic == null)
                ErrorMessage = getString(R.string.SignaturePic);

            String Msg = "";
            if (IsRetailer)
                Msg = getString(R.string.UploadRetailerSignatureTitle);
            else
                Msg = getString(R.string.UploadSignatureTitle);

            new AlertDialog.Builder(SignatureCustomerActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(getString(R.string.Alert))
                    .setMessage(Msg + " " + ErrorMessage)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.No), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            upload_signature(signature_pic);
                            dialog.dismiss();
                        }

                    }).show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * First step of the upload. The overlay is shown and Submit is hidden while the request runs;
     * every failure path restores Submit so the user can try again.
     */
    public void upload_signature(File signature_pic)
    {
        try
        {
            if (IsRetailer)
                Message.setText(getString(R.string.PleaseWaitUpdatingRetailerSignature));
            else
                Message.setText(getString(R.string.PleaseWaitUpdatingCustomerSignature));

            progressLayout.setVisibility(View.VISIBLE);
            Submit.setVisibility(View.GONE);

            MultipartBody.Part signaturePart;
            if (signature_pic != null)
            {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), signature_pic);
                signaturePart = MultipartBody.Part.createFormData("signature_pic", signature_pic.getName(), requestFile);
            } else
            {
                // With no file, an empty text part is sent under the same field name with an empty
                // file name.
                signaturePart = MultipartBody.Part.createFormData("signature_pic", "", RequestBody.create(MediaType.parse("text/plain"), ""));
            }
            // Second part of the multipart request, an empty plain-text body.
            RequestBody req = RequestBody.create(MediaType.parse("text/plain"), "");

            final long Token = CommonUtil.getToken();
            Call<CommonPost> call = null;
            // Picks the retailer or customer upload endpoint on the second client; both receive
            // the token as a string.
            if (IsRetailer)
                call = RetrofitClient2.getPostService().update_retailer_signature(signaturePart, req, String.valueOf(Token));
            else
                call = RetrofitClient2.getPostService().update_customer_signature(signaturePart, req, String.valueOf(Token));

            call.enqueue(new Callback<CommonPost>()
            {
                @Override
                public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response)
                {
                    try
                    {
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful())
                        {
                            CommonPost resp = response.body();
                            Log.e("RESPONSE", resp.getResponse());
                            Log.e("RESPONSE", resp.getMessage());
                            // On success the overlay stays visible and Submit stays hidden,
                            // because the second call takes over and restores them when it
                            // finishes.
                            if (resp.getResponse().equalsIgnoreCase("success"))
                            {
                                update_customer_signature(signature_pic);
                            } else
                            {
                                progressLayout.setVisibility(View.GONE);
                                Submit.setVisibility(View.VISIBLE);
                                Toast.makeText(SignatureCustomerActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            progressLayout.setVisibility(View.GONE);
                            Submit.setVisibility(View.VISIBLE);
                            Toast.makeText(SignatureCustomerActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e)
                    {
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                        Log.e("RESPONSE", "onResponse - " + e.getMessage());
                        Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t)
                {
                    progressLayout.setVisibility(View.GONE);
                    Submit.setVisibility(View.VISIBLE);
                    Log.e("RESPONSE", "onFailure - " + t.getMessage());
                    Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e)
        {
            progressLayout.setVisibility(View.GONE);
            Submit.setVisibility(View.VISIBLE);
            Log.e("RESPONSE", "Exception - " + e.getMessage());
            Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step: sends only the file name, not the file, with AccountID, MPIN and the token. The
     * customer variant also sends CustomerID, and both pass an empty string in the second
     * position.
     */
    public void update_customer_signature(File signature_pic)
    {
        try
        {
            String signatureName = "";
            if (signature_pic != null)
                signatureName = signature_pic.getName();

            final long Token = CommonUtil.getToken();

            Log.e("RESPONSE", "update_customer_details");

            Call<CommonPost> call = null;

            if (IsRetailer)
                call = RetrofitClient.getPostService().update_retailer_signature(signatureName, "", AccountID, MPIN, String.valueOf(Token));
            else
                call = RetrofitClient.getPostService().update_customer_signature(signatureName, "", AccountID, CustomerID, MPIN, String.valueOf(Token));

            call.enqueue(new Callback<CommonPost>()
            {
                @Override
                public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response)
                {
                    try
                    {
                        // The overlay is hidden and Submit restored as soon as any reply arrives,
                        // before the result is checked.
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);

                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful())
                        {
                            CommonPost resp = response.body();
                            Log.e("RESPONSE", resp.getResponse());
                            Log.e("RESPONSE", resp.getMessage());
                            if (resp.getResponse().equalsIgnoreCase("success"))
                            {
                                Toast.makeText(SignatureCustomerActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();

                                //delete signature pic
                                if (signature_pic.exists())
                                {
                                    try
                                    {
                                        signature_pic.delete();
                                    } catch (Exception e)
                                    {
                                    }
                                }

                                // Customer mode with BeforeInactive returns RESULT_OK with Flag
                                // true to the caller. Otherwise a non-empty product_price opens
                                // GenerateCodeActivity with CustomerID and IMEI, and an empty one
                                // just finishes. Retailer mode stores RETAILER_SIGNATURE_UPDATE as
                                // true.
                                if (!IsRetailer)
                                {
                                    if (getIntent().getBooleanExtra("BeforeInactive", false))
                                    {
                                        Intent intent = new Intent();
                                        intent.putExtra("Flag", true);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else if (!product_price.isEmpty())
                                    {
                                        Intent intent = new Intent(SignatureCustomerActivity.this, GenerateCodeActivity.class);
                                        intent.putExtra("CustomerID", CustomerID);
                                        intent.putExtra("IMEI", IMEI);
                                        SignatureCustomerActivity.this.startActivity(intent);
                                    } else
                                    {
                                        finish();
                                    }
                                } else
                                {
                                    SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_SIGNATURE_UPDATE", true);
                                }
                                // Runs after every success branch, so this screen also closes
                                // after GenerateCodeActivity has been started.
                                finish();
                            } else
                            {
                                // When the server rejects the record, the local file is kept and
                                // Submit is already visible, so the same signature can be
                                // submitted again.
                                Toast.makeText(SignatureCustomerActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            Toast.makeText(SignatureCustomerActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e)
                    {
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                        Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t)
                {
                    progressLayout.setVisibility(View.GONE);
                    Submit.setVisibility(View.VISIBLE);
                    Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e)
        {
            progressLayout.setVisibility(View.GONE);
            Submit.setVisibility(View.VISIBLE);
            Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_SHORT).show();

        }
    }
}
