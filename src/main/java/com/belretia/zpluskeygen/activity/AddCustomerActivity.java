/*
 * Collects a customer's name, email, mobile number and two device IMEIs, and sends them to the
 * server through a Retrofit post service. The form starts empty for a new customer, or is
 * prefilled from a serialized CustomerResult when the EDIT extra is true. Each IMEI field is
 * filled from ScanEmiActivity, started for result with a request code that tells onActivityResult
 * which field gets the returned "IMEI" extra. Before a scan, camera and media permissions are
 * gathered one at a time: on API 33 and up by getPermission or getPermissionForSecond, which
 * re-enter themselves through onRequestPermissionsResult and nextPermission, and below that by
 * CommonUtil.checkAllPermissions. AddCustomer reads stored credentials and hides the submit button
 * during the call. On success it either opens UpdateCustomerActivity for the new customer or, when
 * editing, returns RESULT_OK to the caller.
 */
package com.belretia.zpluskeygen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.customer.CustomerResult;
import com.belretia.zpluskeygen.api.registration.RegisterPost;
import com.belretia.zpluskeygen.api.registration.RegisterResult;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One screen serves both adding and editing; the EDIT flag read in onCreate picks the title, the
 * progress text, the service call and where the screen goes after success.
 */
public class AddCustomerActivity extends AppCompatActivity {
private TextInputEditText Fullname,Email,Mobile,ScanIMEI,ScanIMEI2;
private AppCompatButton Scan,Scan2,Submit;
private LinearLayout progressLayout;
private TextView Message;
/**
 * Overwritten from SharedPrefs at the start of every request in AddCustomer, so the empty defaults
 * only hold until the first submit.
 */
private String MPIN ="",AccountID = "",AuthToken = "";
private CommonUtil commonUtil;
private ActionBar actionBar;
/**
 * Request codes for the API 33+ permission chain. Each grant is answered in
 * onRequestPermissionsResult by calling the chain again, so permissions are asked for one at a
 * time.
 */
private final int PERMISSION_REQUEST_CAMERA = 101,
        PERMISSION_REQUEST_WRITE_STORAGE = 102,
        PERMISSION_REQUEST_READ_STORAGE = 103,
        PERMISSION_REQUEST_MEDIA_FILE = 104;
/**
 * Used both as permission request codes below API 33 and as startActivityForResult codes; the two
 * uses arrive in different callbacks, so sharing the values does not mix them up.
 */
private static final int REQUEST_CODE_IMEI1 = 10;
private static final int REQUEST_CODE_IMEI2 = 20;
/**
 * Set once in onCreate from the "EDIT" intent extra, and false when that extra is absent.
 */
private boolean EDIT = false;
/** Which scan button's permission chain is running: false for the first IMEI, true for the second. */
private boolean scanSecond = false;
/**
 * Only set in edit mode; AddCustomer reads its id for the update call.
 */
private CustomerResult customerDetails;
private  ImageView GIF;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_custommer_layout);
    // FLAG_SECURE stops screenshots and screen recording of this window while customer details and
    // IMEIs are on it.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
    EDIT = getIntent().getBooleanExtra("EDIT", false);
    GIF = findViewById(R.id.GIF);
    Glide.with(AddCustomerActivity.this).asGif().load(R.drawable.background_gif).into(GIF);
    Fullname = findViewById(R.id.Fullname);
    Email = findViewById(R.id.Email);
    Mobile = findViewById(R.id.Mobile);
    ScanIMEI = findViewById(R.id.ScanIMEI);
    ScanIMEI2 = findViewById(R.id.ScanIMEI2);
    Scan = findViewById(R.id.Scan);
    Scan2 = findViewById(R.id.Scan2);
    Submit = findViewById(R.id.Submit);
    progressLayout = findViewById(R.id.progressLayout);
    Message = findViewById(R.id.Message);
    commonUtil = new CommonUtil();
    actionBar = getSupportActionBar();
    // Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
    actionBar.setDisplayHomeAsUpEnabled(true);
    if (EDIT){
        actionBar.setTitle(getString(R.string.edit_customer));
    }else{
        actionBar.setTitle(getString(R.string.add_customer));
    }
    if (EDIT){
        // When EDIT is true, the caller must pass a Serializable CustomerResult under
        // "CustomerDetails"; AddCustomer later uses its id.
        customerDetails = (CustomerResult) getIntent().getExtras().getSerializable("CustomerDetails");
        Fullname.setText(customerDetails.getFullname());
        Email.setText(customerDetails.getEmail());
        Mobile.setText(customerDetails.getMobile());
        ScanIMEI.setText(customerDetails.getImei_slot());
        // The second IMEI is copied only when it holds a real value. A stored literal "null" (in
        // any case) or an empty string leaves the field empty, so the user must scan it before
        // Submit passes validation.
        if (customerDetails.getImei_slot2()!=null &&
                !customerDetails.getImei_slot2().equalsIgnoreCase("null") &&
                !customerDetails.getImei_slot2().isEmpty()){
            ScanIMEI2.setText(customerDetails.getImei_slot2());
        }
    }
    Submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While offline, nothing is validated or sent; only a long toast is shown.
            boolean isOnline = CommonUtil.isOnline(AddCustomerActivity.this);
            if (isOnline) {
                // The checks run in a fixed order and stop at the first failure, each with its own
                // toast. The name is checked without trimming, so a name of only spaces passes,
                // while the mobile number and the IMEIs are trimmed first.
                if (Fullname.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(AddCustomerActivity.this,getString(R.string.EnterFullName),Toast.LENGTH_SHORT).show();

                }else if (Mobile.getText().toString().trim().equalsIgnoreCase("")){
                    Submit.setEnabled(true);
                    Toast.makeText(AddCustomerActivity.this,getResources().getString(R.string.EnterMobileNumber),Toast.LENGTH_SHORT).show();
                }else if (Mobile.getText().toString().trim().length()<10){
                    Submit.setEnabled(true);
                    Toast.makeText(AddCustomerActivity.this,getResources().getString(R.string.EnterCorrectMobileNumber),Toast.LENGTH_SHORT).show();
                }else if (!commonUtil.validateEmail(Email.getText().toString().trim())) {
                    Submit.setEnabled(true);
                    Toast.makeText(AddCustomerActivity.this,getResources().getString(R.string.EnterValidEmailAddress),Toast.LENGTH_SHORT).show();
                }else if ( ScanIMEI.getText().toString().trim().equalsIgnoreCase("") ){
                    Submit.setEnabled(true);
                    Toast.makeText(AddCustomerActivity.this,getResources().getString(R.string.ScanIMEINumberBarcode),Toast.LENGTH_SHORT).show();
                }else if (ScanIMEI2.getText().toString().trim().equalsIgnoreCase("")){
                    Submit.setEnabled(true);
                    Toast.makeText(AddCustomerActivity.this,getResources().getString(R.string.ScanIMEINumberBarcode),Toast.LENGTH_SHORT).show();
                }else if (ScanIMEI2.getText().toString().trim().equals(ScanIMEI.getText().toString().trim())) {
                    Submit.setEnabled(true);
                    Toast.makeText(AddCustomerActivity.this,getResources().getString(R.string.IMEINumberDifferent),Toast.LENGTH_SHORT).show();
                }else {
                    // A fresh token is taken from CommonUtil.getToken on every submit and sent as
                    // its decimal string. The name is passed untrimmed, while the other four
                    // values are trimmed.
                    long Token = CommonUtil.getToken();
                    AddCustomer(Fullname.getText().toString(), Mobile.getText().toString().trim(), Email.getText().toString().trim(), ScanIMEI.getText().toString().trim(),ScanIMEI2.getText().toString().trim(), Token);
                }


            }else{
                Toast.makeText(AddCustomerActivity.this,getString(R.string.NoInternetConnection),Toast.LENGTH_LONG).show();
            }
        }
    });

    Scan.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // From API 33 on, this screen runs its own step-by-step permission chain; older
                // versions leave the check to CommonUtil with REQUEST_CODE_IMEI1, and the result
                // is handled in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getPermission();
                }else{
                    // When checkAllPermissions returns false, nothing is launched here; the scan
                    // can then start only from onRequestPermissionsResult with this request code.
                    if (commonUtil.checkAllPermissions(AddCustomerActivity.this, REQUEST_CODE_IMEI1)){
                        loadScanIMEI1();
                    }
                }
        }
    });
    Scan2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getPermissionForSecond();
            }else{
                if (commonUtil.checkAllPermissions(AddCustomerActivity.this, REQUEST_CODE_IMEI2)){
                    loadScanIMEI2();
                }
            }
        }
    });

}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow closes the screen with the same slide animation used after a successful
    // submit; other items get the default handling.
    switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            return true;

        default:
            return super.onOptionsItemSelected(item);
    }

}


@Override
public void onRequestPermissionsResult(int requestCode,
                                       @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Below API 33, the outcome is judged by CommonUtil.checkPermissionsGranted over its
    // CameraPermissions list, not by reading grantResults.
    if (requestCode == REQUEST_CODE_IMEI1) {
        if (!commonUtil.checkPermissionsGranted(commonUtil.CameraPermissions, this)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.StorageAndCameraPermissionRequired), Toast.LENGTH_LONG).show();
        } else {
        loadScanIMEI1();
        }
    } else if (requestCode == REQUEST_CODE_IMEI2) {
        if (!commonUtil.checkPermissionsGranted(commonUtil.CameraPermissions, this)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.StorageAndCameraPermissionRequired), Toast.LENGTH_LONG).show();
        } else {
            loadScanIMEI2();
        }
    }else if (requestCode == PERMISSION_REQUEST_CAMERA) {
        nextPermission(grantResults);
    }else if (requestCode == PERMISSION_REQUEST_MEDIA_FILE) {
        nextPermission(grantResults);
    }else if (requestCode == PERMISSION_REQUEST_READ_STORAGE) {
        nextPermission(grantResults);
    }else if (requestCode == PERMISSION_REQUEST_WRITE_STORAGE) {
        nextPermission(grantResults);
    } else
        super.onRequestPermissionsResult(requestCode,permissions, grantResults);

}

/**
 * A grant goes on with the chain of the scan button that started it; a refusal ends it, so a
 * permission denied for good is not asked for again and again.
 */
private void nextPermission(int[] grantResults) {
    // An empty grantResults, which Android delivers when a request is interrupted, counts as a
    // refusal. Only the first entry is read because each chain request asks for a single
    // permission.
    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getApplicationContext(),
                getString(R.string.StorageAndCameraPermissionRequired), Toast.LENGTH_LONG).show();
    } else if (scanSecond) {
        getPermissionForSecond();
    } else {
        getPermission();
    }
}

@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
private void getPermission() {
    // Resetting the flag marks this chain as the first IMEI's, so nextPermission re-enters this
    // method after each grant.
    scanSecond = false;
    // checkSelfPermission returns either GRANTED or DENIED, so each != PERMISSION_DENIED test
    // below means the permission is held. All four states are read up front, though the branch
    // taken uses only some of them.
    int  cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    int readMediaPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
    int readExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // On API 33 and up, camera is requested first and READ_MEDIA_IMAGES second. Each request
        // returns through onRequestPermissionsResult, and the scanner opens only once both are
        // held.
        if (cameraPermission != PackageManager.PERMISSION_DENIED) {
            if (readMediaPermission != PackageManager.PERMISSION_DENIED) {
                loadScanIMEI1();
            } else {
                ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        PERMISSION_REQUEST_MEDIA_FILE);
            }
        } else {
            ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        }

    } else {
        if (cameraPermission != PackageManager.PERMISSION_DENIED) {
            if (readExternalPermission != PackageManager.PERMISSION_DENIED) {
                if (writeExternalPermission != PackageManager.PERMISSION_DENIED){
                    loadScanIMEI1();
                }else{
                    ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_WRITE_STORAGE);
                }
            } else {
                ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_READ_STORAGE);
            }
        } else {

            ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_MEDIA_FILE);
        }
    }

}

@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
private void getPermissionForSecond() {
    // Marks the chain as the second IMEI's; the rest mirrors getPermission step for step but ends
    // in loadScanIMEI2.
    scanSecond = true;
    int  cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    int readMediaPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
    int readExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        if (cameraPermission != PackageManager.PERMISSION_DENIED) {
            if (readMediaPermission != PackageManager.PERMISSION_DENIED) {
                loadScanIMEI2();
            } else {
                ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        PERMISSION_REQUEST_MEDIA_FILE);
            }
        } else {
            ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        }

    } else {
        if (cameraPermission != PackageManager.PERMISSION_DENIED) {
            if (readExternalPermission != PackageManager.PERMISSION_DENIED) {
                if (writeExternalPermission != PackageManager.PERMISSION_DENIED){
                    loadScanIMEI2();
                }else{
                    ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_WRITE_STORAGE);
                }
            } else {
                ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_READ_STORAGE);
            }
        } else {

            ActivityCompat.requestPermissions(AddCustomerActivity.this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_MEDIA_FILE);
        }
    }

}


/**
 * Both launchers open the same ScanEmiActivity; only the request code differs, and
 * onActivityResult uses it to choose the target field.
 */
private void loadScanIMEI1() {
    Intent openQr = new Intent(AddCustomerActivity.this, ScanEmiActivity.class);
    startActivityForResult(openQr, REQUEST_CODE_IMEI1);
}
private void loadScanIMEI2() {
    Intent openQr = new Intent(AddCustomerActivity.this, ScanEmiActivity.class);
    startActivityForResult(openQr, REQUEST_CODE_IMEI2);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled scan, any other non-OK result, or a null data intent leaves the field as it was.
    if (requestCode == REQUEST_CODE_IMEI1 && resultCode == Activity.RESULT_OK) {
        if(data != null) {
            String imei = data.getStringExtra("IMEI");
            ScanIMEI.setText(imei);
        }
    }
    if (requestCode == REQUEST_CODE_IMEI2 && resultCode == Activity.RESULT_OK) {
        if(data != null) {
            String imei = data.getStringExtra("IMEI");
            ScanIMEI2.setText(imei);
        }
    }
}


    /**
     * Both modes send AccountID, AuthToken and MPIN along with the form values; edit mode adds the
     * existing customer's id and uses the update endpoint.
     */
    private void AddCustomer(String Fullname, String Mobile, String Email,String IMEI1,String IMEI2, long Token){
        try{
            if (EDIT){
                Message.setText(getString(R.string.PleaseWaitUpdatingimeinumber));
            }else{
                Message.setText(getString(R.string.PleaseWaitLoggingCreatingCustomer));
            }
            // Hiding Submit while the request is in flight keeps a second tap from sending a
            // duplicate. Each exit path below, whether response, failure or exception, shows it
            // again.
            progressLayout.setVisibility(View.VISIBLE);
            Submit.setVisibility(View.GONE);
            // Credentials are read at submit time rather than in onCreate, so the latest stored
            // values are the ones sent.
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            Call<RegisterPost> call;
            if (EDIT){
        call = RetrofitClient.getPostService().customerRegistrationByKegenUpdate("", AccountID, AuthToken, MPIN,
                customerDetails.getId(),Fullname, Email, Mobile, IMEI1,IMEI2, String.valueOf(Token));
            }else{
                call = RetrofitClient.getPostService().customerRegistrationByKegen("", AccountID, AuthToken, MPIN,
                        Fullname, Email, Mobile, IMEI1,IMEI2, String.valueOf(Token));
            }


            // enqueue runs the request off the main thread. Retrofit on Android delivers these
            // callbacks on the main thread, so the views are changed directly.
            call.enqueue(new Callback<RegisterPost>() {
                @Override
                public void onResponse(@NotNull Call<RegisterPost> call, @NotNull Response<RegisterPost> response) {
                    try {
                        // The form is restored before anything else, so it comes back even when
                        // the handling below throws.
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                         Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        // A non-2xx HTTP status shows the HTTP reason phrase. A 2xx with a null
                        // body throws on getResponse and ends in the exception toast below.
                        if (response.isSuccessful()) {
                            RegisterPost jsonResponse = response.body();
                            if (jsonResponse.getResponse() != null) {
                                Log.e("RESPONSE", jsonResponse.getResponse());
                                Log.e("RESPONSE", jsonResponse.getMessage());

                                // The server's "response" field decides success, compared without
                                // regard to case. Any other value shows the server's message, and
                                // the screen stays open for another try.
                                if (jsonResponse.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(AddCustomerActivity.this, jsonResponse.getMessage(), Toast.LENGTH_LONG).show();
                                    // Success alone does not close the screen: without at least
                                    // one data entry, only the toast is shown and the screen stays
                                    // open. The first entry's customer id is the one used.
                                    if (jsonResponse.getData() != null) {
                                        if (jsonResponse.getData().size()>0){
                                            Log.e("RESPONSE", jsonResponse.getData().get(0).getCustomer_id());

                                            // A new customer sets the "Refresh" preference to
                                            // true, then opens UpdateCustomerActivity with the new
                                            // id, the first IMEI and Flag true. This screen is
                                            // finished, so back does not return to the filled
                                            // form.
                                            if (!EDIT){
                                                SharedPrefs.setABoolean(getApplicationContext(), "Refresh", true);
                                                Intent intent = new Intent(AddCustomerActivity.this, UpdateCustomerActivity.class);
                                                intent.putExtra("CustomerID", jsonResponse.getData().get(0).getCustomer_id());
                                                intent.putExtra("IMEI", IMEI1);
                                                intent.putExtra("Flag", true);
                                                startActivity(intent);
                                                finish();
                                                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                                            }else{
                                                // In edit mode, the caller gets RESULT_OK with Flag
                                                // true instead of a new screen; the result only
                                                // reaches a caller that started this activity for
                                                // result.
                                                Intent intent = new Intent();
                                                intent.putExtra("Flag", true);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                                            }
                                        }
                                    }
                                }else{
                                    Toast.makeText(AddCustomerActivity.this, jsonResponse.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Log.e("RESPONSE", "3 - no response");
                                Toast.makeText(AddCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AddCustomerActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        Toast.makeText(AddCustomerActivity.this,"Exception - "+ e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(@NotNull Call<RegisterPost> call, @NotNull Throwable t) {
                    Log.e("RESPONSE", "2 - "+t.getMessage());
                    progressLayout.setVisibility(View.GONE);
                    Submit.setVisibility(View.VISIBLE);
                    Toast.makeText(AddCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        }catch(Exception e){
            Log.e("RESPONSE", "1 - "+e.getMessage());
            progressLayout.setVisibility(View.GONE);
            Submit.setVisibility(View.VISIBLE);
            Toast.makeText(AddCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

}
