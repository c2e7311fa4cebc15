/*
 * Runs the retailer dashboard. onCreate restores the stored account values, forces a
 * non-cancelable PIN dialog, wires six status tiles and a ten-item grid to other screens, and
 * starts an in-app update check and a balance fetch. RetailerAccountBalance fills the count labels
 * from a Retrofit call; it is re-run on pull-to-refresh, on onResume while the "Refresh" flag is
 * set, and after AddCustomerActivity reports success. onBannerCallback starts the advertisement
 * request, which ends in loadBanner unless the screen is already destroyed, and the Firebase
 * "version" watch that can raise an update dialog. MPIN, AccountID and AuthToken are the shared
 * state every server call sends.
 */
package com.belretia.zpluskeygen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belretia.zpluskeygen.BuildConfig;
import com.belretia.zpluskeygen.Model.SliderData;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.GridAdapter;
import com.belretia.zpluskeygen.adapter.SliderAdapter;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.advertise.BannerPost;
import com.belretia.zpluskeygen.api.advertise.BannerResult;
import com.belretia.zpluskeygen.api.balance.BalancePost;
import com.belretia.zpluskeygen.db.DatabaseClient;
import com.belretia.zpluskeygen.db.notification.Notification;
import com.belretia.zpluskeygen.util.AdvertiseDialog;
import com.belretia.zpluskeygen.util.CommonUtil;
import com.belretia.zpluskeygen.util.SharedPrefs;
import com.belretia.zpluskeygen.util.UpdateMeeDialog;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

public class MainActivity extends AppCompatActivity implements AdvertiseDialog.AdvertiseCallback, MPinDialog.BannerCallback {

    /**
     * Request code for AddCustomerActivity. onActivityResult matches it and refreshes the balance
     * only when that screen returns RESULT_OK with a true "Flag" extra. It must stay different
     * from 100, the code used for the update flow.
     */
    private static final int ADD_RESULT = 10;
    private TextView retailer_name;
    private ImageView GIF;
    /**
     * Labels filled by RetailerAccountBalance from the first record of the balance response;
     * notification_bag instead shows the unread count from getNotificationByRead.
     */
    private TextView Balance, Inactive, Install, Locked, Unlocked, Deactivated, Uninstall, notification_bag;
    /**
     * Clickable tiles around the count labels; each opens CustomerListActivity with an "index" or
     * "lockindex" extra that picks the list to show.
     */
    private LinearLayout inactive, install, locked, unlocked, deactivated, uninstall;
    private ImageView notification, notification_keygen;
    private GridView GridDashboard;
    /**
     * Credentials sent with every server call. They are loaded from SharedPrefs in onCreate, MPIN
     * can be overridden by an "Mpin" intent extra, and while MPIN is empty RetailerAccountBalance
     * sends nothing.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";
    private SwipeRefreshLayout SwipeRefresh;
    /**
     * Created in playstoreAutoUpdate and left null if creation throws, which is why onDestroy, the
     * install listener and the snackbar action check it before use.
     */
    private AppUpdateManager appUpdateManager = null;
    /**
     * Fetched once in playstoreAutoUpdate and reused by every checkUpdateAvailability call,
     * including each onResume; it is not re-queried, so every check works from that first answer.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;
    /**
     * Support choice state shared between the grid's dialog click handler and openSupport: the
     * labels shown, the index picked and the dialog to dismiss.
     */
    private CharSequence supportOptions[] = null;
    private int supportItem;
    private DialogInterface supportDialog;
    /**
     * Kept so onAdvertiseCallback can dismiss the popup; advertisement_show replaces it each time
     * a response carries a banner_image.
     */
    private AdvertiseDialog advertiseDialog;
    private CommonUtil commonUtil;
    private SliderView sliderView;
    /**
     * Reused list of slider images; loadBanner clears it before every fill so repeated calls don't
     * stack entries.
     */
    private ArrayList<SliderData> sliderDataArrayList = new ArrayList<>();
    /**
     * Passed with images to GridAdapter. The branches in onItemClick treat position n as the nth
     * label here, so this array, images and those branches must change together.
     */
    String[] values = new String[] {"Add\nCustomer", "Customer\nList", "TopUp\nHistory", "Multiple\nLock/Unlock", "Send\nAdvertisement",
            "Set\nMpin", "Profile\n ", "Support\n ", "Privacy\nPolicy", "Logout\n "};

    /**
     * Index-aligned with values: ten drawables, one per label.
     */
    int[] images = new int[] {R.drawable.add_customer, R.drawable.customer_list, R.drawable.top_up_history, R.drawable.customer_list,
            R.drawable.send_advertising, R.drawable.mpin, R.drawable.profile, R.drawable.help, R.drawable.privacy_policy, R.drawable.logout};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings and blanks it in
        // the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        retailer_name = findViewById(R.id.retailer_name);
        GIF = findViewById(R.id.GIF);
        // Glide ties this GIF load to the activity's lifecycle, so it stops with the screen.
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);

        Balance = findViewById(R.id.Balance);
        Inactive = findViewById(R.id.Inactive);
        Install = findViewById(R.id.Install);
        Locked = findViewById(R.id.Locked);
        Unlocked = findViewById(R.id.Unlocked);
        Deactivated = findViewById(R.id.Deactivated);
        Uninstall = findViewById(R.id.Uninstall);

        inactive = findViewById(R.id.inactive);
        install = findViewById(R.id.install);
        locked = findViewById(R.id.locked);
        unlocked = findViewById(R.id.unlocked);
        deactivated = findViewById(R.id.deactivated);
        uninstall = findViewById(R.id.uninstall);

        notification = findViewById(R.id.notification);
        notification_keygen = findViewById(R.id.notification_keygen);
        notification_bag = findViewById(R.id.notification_bag);
        GridDashboard = findViewById(R.id.GridDashboard);
        SwipeRefresh = findViewById(R.id.SwipeRefresh);

        commonUtil = new CommonUtil();

        // logout writes empty strings into these same keys, which is what the MPIN emptiness check
        // below reacts to on the next visit.
        MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
        AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
        AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());

        String Fullname = SharedPrefs.getStringValue("Fullname", getApplicationContext());
        retailer_name.setText(Fullname);

        // The "Mpin" extra takes precedence over the stored PIN for this activity only; it is not
        // written back to SharedPrefs here.
        if (getIntent().hasExtra("Mpin"))
            MPIN = getIntent().getStringExtra("Mpin");

        // One PIN dialog is shown: SetMPinDialog when no PIN is known, MPinDialog otherwise.
        // setCancelable(false) stops back or an outside touch from closing it.
        if (MPIN.isEmpty()) {
            final SetMPinDialog setMPinDialog = new SetMPinDialog(this);
            setMPinDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            setMPinDialog.setCancelable(false);
            setMPinDialog.show();
        } else {
            MPinDialog mPinDialog = new MPinDialog(this);
            mPinDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            mPinDialog.setCancelable(false);
            mPinDialog.show();
        }

        // The six status tiles share one pattern. inactive, install, deactivated and uninstall
        // send "index" 0, 1, 2 and 3; locked and unlocked send "lockindex" 1 and 0.
        inactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                // The transition override must follow startActivity to apply to the screen just
                // launched.
                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            }
        });

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            }
        });

        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
                intent.putExtra("index", 3);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            }
        });

        deactivated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
                intent.putExtra("index", 2);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            }
        });

        locked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
                intent.putExtra("lockindex", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            }
        });

        unlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
                intent.putExtra("lockindex", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
            }
        });


        // GridAdapter receives both arrays; the listener below dispatches purely on the tapped
        // position.
        GridAdapter adapter = new GridAdapter(MainActivity.this, values, images);
        GridDashboard.setAdapter(adapter);
        GridDashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Only position 0 uses startActivityForResult, so a successful add can trigger a
                // balance refresh in onActivityResult.
                if (position == 0) {
                    Intent intent = new Intent(MainActivity.this, AddCustomerActivity.class);
                    startActivityForResult(intent, ADD_RESULT);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                } else if (position == 1) {
                    Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                } else if (position == 2) {
                    Intent intent = new Intent(MainActivity.this, TopUpHistoryActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                } else if (position == 3) {
                    Intent intent = new Intent(MainActivity.this, MultipleLockUnlockList.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                } else if (position == 4) {
                    Intent intent = new Intent(MainActivity.this, AdvertisementActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                } else if (position == 5) {
                    // Position 5 reuses SetMPinDialog but, unlike the one shown in onCreate,
                    // leaves it cancelable.
                    final SetMPinDialog setMPinDialog = new SetMPinDialog(MainActivity.this);
                    setMPinDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                    setMPinDialog.show();
                } else if (position == 6) {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
                } else if (position == 7) {
                    // The chosen label is matched back against these same string resources in
                    // openSupport, so the two labels must differ. Their order may change freely.
                    supportOptions = new CharSequence[]{getString(R.string.help)
                            , getString(R.string.SupportGuidelines)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Choose Support");
                    builder.setItems(supportOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // openSupport reads the dialog and the chosen index from fields, so
                            // both must be stored before it is called.
                            supportDialog = dialog;
                            supportItem = item;
                            openSupport();
                        }
                    });
                    builder.show();
                } else if (position == 8) {
                    // Privacy policy reuses SupportActivity with "index" 3; help and guidelines
                    // reach the same screen with 1 and 2 through openSupport.
                    Intent intent = new Intent(MainActivity.this, SupportActivity.class);
                    intent.putExtra("index", 3);
                    startActivity(intent);
                } else if (position == 9) {
                    // Logout asks first and only Yes reaches logout(); No closes the dialog with
                    // no action, and back or an outside touch cannot close it.
                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(R.drawable.mcop_logo)
                            .setTitle(getString(R.string.Logout)).setMessage(getString(R.string.AreWantLogout))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    logout();
                                }
                            }).setNegativeButton(getString(R.string.No), null).show();
                }
            }
        });

        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on here, and RetailerAccountBalance turns it off as soon
                // as it queues the request, so the spinner does not wait for the answer.
                SwipeRefresh.setRefreshing(true);
                RetailerAccountBalance();
            }
        });


        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EmiDueListActivity.class);
                startActivity(intent);
            }
        });

        // The topic subscription is tried once per login: the flag is set only after a successful
        // subscribe, so a failure is retried on the next onCreate, and logout clears it so the
        // next session subscribes again.
        if (!SharedPrefs.isBooleanSet(getApplicationContext(), "SUBSCRIBED")) {
            FirebaseMessaging.getInstance().subscribeToTopic("Notification").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                    if (task.isSuccessful()) {
                        SharedPrefs.setABoolean(getApplicationContext(), "SUBSCRIBED", true);
                    }
                }
            });
        }

        notification_keygen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // Only the update check and the balance fetch start here; the banner request and the
        // version watch wait for onBannerCallback.
        playstoreAutoUpdate();
        RetailerAccountBalance();
    }

    /**
     * Resets the stored session values to empty strings or false, including SUBSCRIBED so the next
     * login subscribes again, then starts SplashActivity and finishes this activity so back does
     * not return to the dashboard.
     */
    private void logout() {
        SharedPrefs.setStringValue("Fullname", "", getApplicationContext());
        SharedPrefs.setStringValue("AccountID", "", getApplicationContext());
        SharedPrefs.setStringValue("MPIN", "", getApplicationContext());
        SharedPrefs.setStringValue("AuthToken", "",getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "OTP_VERIFY", false);
        SharedPrefs.setABoolean(getApplicationContext(), "Refresh", false);
        SharedPrefs.setStringValue("RETAILER_QR_PIC", "", getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_QR_UPDATE", false);
        SharedPrefs.setStringValue("RETAILER_SIGNATURE_PIC", "", getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_SIGNATURE_UPDATE", false);
        SharedPrefs.setStringValue("RETAILER_NUMBER", "", getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "SUBSCRIBED", false);

        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Asks the server for the banner record, sending AccountID, MPIN and a value from
     * CommonUtil.getToken as a string. On success with data, the first record's banner_image, if
     * present, opens an AdvertiseDialog and the whole list goes to loadBanner. Empty data, a
     * non-success response, an HTTP error, an exception or a network failure all call
     * loadBanner(null), so the default slides appear.
     */
    private void advertisement_show() {
        try {
            long ts = CommonUtil.getToken();

            retrofit2.Call<BannerPost> bannerCall = RetrofitClient.getPostService().advertisement_show("", AccountID, MPIN, String.valueOf(ts));
            bannerCall.enqueue(new Callback<BannerPost>() {
                @Override
                public void onResponse(retrofit2.Call<BannerPost> call, final retrofit2.Response<BannerPost> response) {
                    // A dashboard left before the answer came shows nothing: its pictures cannot load.
                    if (isDestroyed()) {
                        return;
                    }
                    try {
                        // Retrofit on Android delivers this callback on the main thread, so the
                        // dialogs and views below can be touched directly.
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful()) {
                            BannerPost data = response.body();
                            // If the body or any field read below throws, the catch still calls
                            // loadBanner(null), so the default slides load.
                            if (data.getResponse() != null) {
                                Log.e("RESPONSE", data.getResponse());
                                Log.e("RESPONSE", data.getMessage());
                                if (data.getResponse().equalsIgnoreCase("success")) {
                                    // A missing or empty list counts as no advertisement: default
                                    // slides and no popup.
                                    if ((data.getData() == null) || (data.getData().size() <= 0)) {
                                        loadBanner(null);
                                    } else {
                                        // Popup and slider are independent: the popup needs the
                                        // first record's banner_image, while the slider is filled
                                        // from that record's card images even when it is absent.
                                        if (data.getData().get(0).getBanner_image() != null) {
                                            advertiseDialog = new AdvertiseDialog(MainActivity.this, data.getData().get(0));
                                            advertiseDialog.setCancelable(true);
                                            advertiseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            advertiseDialog.show();
                                        }

                                        loadBanner(data.getData());
                                    }
                                } else {
                                    loadBanner(null);
                                }
                            } else {
                                loadBanner(null);
                            }
                        } else {
                            loadBanner(null);
                        }
                    } catch (Exception e) {
                        Log.e("RESPONSE", "RESPONSE" + e.getMessage());
                        loadBanner(null);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<BannerPost> call, Throwable t) {
                    Log.e("RESPONSE", "RESPONSE" + t.getMessage());
                    // The failure is logged before the destroyed check, so it is recorded even
                    // after the screen has gone.
                    if (isDestroyed()) {
                        return;
                    }
                    loadBanner(null);
                }
            });


        } catch (Exception e) {
            // Reached when building or queuing the call throws; the default slides are still
            // loaded.
            Log.e("RESPONSE", "RESPONSE" + e.getMessage());
            loadBanner(null);
        }
    }

    /**
     * Maps the chosen label back to a SupportActivity tab: help gives "index" 1, SupportGuidelines
     * gives 2. Comparing labels rather than using supportItem directly keeps this right if the
     * order of supportOptions changes; a label matching neither opens nothing.
     */
    private void openSupport() {

        if (supportOptions[supportItem].equals(getString(R.string.help))) {
            supportDialog.dismiss();
            Intent intent = new Intent(MainActivity.this, SupportActivity.class);
            intent.putExtra("index", 1);
            startActivity(intent);
        } else if (supportOptions[supportItem].equals(getString(R.string.SupportGuidelines))) {
            supportDialog.dismiss();
            Intent intent = new Intent(MainActivity.this, SupportActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
        }
    }

    /**
     * Creates the update manager, starts the info query, registers the install listener and runs
     * the first check. listener is a field initialised when the activity is constructed, so it
     * exists before this runs in onCreate. Any exception is only logged, so the dashboard still
     * loads without update support.
     */
    private void playstoreAutoUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            // Fetches the info used to check for an update.
            appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            // Register a listener to track install state updates.
            appUpdateManager.registerListener(listener);

            checkUpdateAvailability();
        } catch (Exception e) {
            Log.e("Exception 2 : ", e.getMessage());
        }


    }

    /**
     * Adds a success listener to the stored task, so each call from onCreate and onResume adds
     * another one, and all of them read the info fetched in playstoreAutoUpdate. A flexible flow
     * starts when an update is available and flexible updates are allowed, or when a
     * developer-triggered update is already in progress.
     */
    private void checkUpdateAvailability() {
        try {
            // Checks that the platform will allow the specified type of update.
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // Request code 100 is the one onActivityResult checks to toast the outcome
                        // of the flow.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 100);
                    } catch (Exception e2) {
                        Log.e("Exception 1 : ", e2.getMessage());
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 100);
                    } catch (Exception e2) {
                        Log.e("Exception 1 : ", e2.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Exception 3 : ", e.getMessage());
        }
    }

    /**
     * Removes both long-lived listeners so neither calls back into a destroyed activity.
     * versionListener is only non-null after ForceUpdate has set databaseReference, so the
     * reference is valid here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionListener != null) {
            databaseReference.removeEventListener(versionListener);
        }
    }

    /**
     * Reacts to flexible-update states: DOWNLOADED offers the Install snackbar, INSTALLED and
     * FAILED unregister this listener (both calls name the same object), and INSTALLING only
     * toasts. Other states fall through every branch and do nothing.
     */
    InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Toast.makeText(MainActivity.this.getApplicationContext(), "DOWNLOADED", Toast.LENGTH_LONG).show();
                popupSnackbarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                Toast.makeText(MainActivity.this.getApplicationContext(), "INSTALLED", Toast.LENGTH_LONG).show();
                if (appUpdateManager != null) {
                    appUpdateManager.unregisterListener(this);
                }
            } else if (state.installStatus() == InstallStatus.INSTALLING) {
                Toast.makeText(MainActivity.this.getApplicationContext(), "INSTALLING", Toast.LENGTH_LONG).show();
            } else if (state.installStatus() == InstallStatus.FAILED) {
                Toast.makeText(MainActivity.this.getApplicationContext(), "FAILED", Toast.LENGTH_LONG).show();
                if (appUpdateManager != null) {
                    appUpdateManager.unregisterListener(MainActivity.this.listener);
                }
            }
        }
    };

    /**
     * LENGTH_INDEFINITE keeps the prompt until the user acts; completeUpdate installs the
     * downloaded flexible update and restarts the app.
     */
    private void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.MainLayout),
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> {
            if (appUpdateManager != null) {
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(
                getResources().getColor(android.R.color.holo_green_dark));
        snackbar.show();
    }

    /**
     * Two request codes are handled: 100 toasts the update flow's result and returns; ADD_RESULT
     * refreshes the balance when AddCustomerActivity returns RESULT_OK with "Flag" true. A missing
     * extra reads as false, so no refresh follows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) { //Update Failed show Toast
                Toast.makeText(MainActivity.this.getApplicationContext(), "Auto Update Failed", Toast.LENGTH_LONG).show();

            } else { //Update Successful show Toast
                Toast.makeText(MainActivity.this.getApplicationContext(), "Auto Update Success", Toast.LENGTH_LONG).show();
            }
            return;
        } else if (requestCode == ADD_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean result = data.getBooleanExtra("Flag", false);
                    if (result) {
                        RetailerAccountBalance();
                    }
                }
            }
        }
    }

    /**
     * Runs after onCreate and on every return to the dashboard: re-checks for updates, re-fetches
     * the balance only while "Refresh" is set, and recounts unread notifications.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkUpdateAvailability();

        if (SharedPrefs.isBooleanSet(getApplicationContext(), "Refresh")) {
            RetailerAccountBalance();
        }

        getNotificationByRead();
    }

    /**
     * Counts rows with read false in the local database and shows the number. A null or empty
     * result and a thrown query all show 0. The DAO returns a plain List, so the query runs on the
     * calling thread, here the main thread.
     */
    public void getNotificationByRead() {
        try {
            List<Notification> unread = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                    .notificationDAO().getNotificationByRead(false);
            if ((unread != null) && (unread.size() > 0)) {
                // Concatenating with "" makes a String; passing the int alone would pick
                // setText(int), which treats it as a string resource id.
                notification_bag.setText("" + unread.size());
            } else {
                notification_bag.setText("0");
            }
        } catch (Exception e) {
            notification_bag.setText("0");
        }
    }

    /**
     * Skipped entirely while MPIN is empty. Otherwise it clears the refresh spinner, sends
     * AccountID, AuthToken, MPIN and a token, and on a success response copies the first record's
     * wallet points and six counts into the labels. A non-success response whose status is "200"
     * ends the session through logout and asks the user to log in again; any other failure only
     * toasts.
     */
    private void RetailerAccountBalance() {

        try {
            if (!MPIN.isEmpty()) {

                if (SwipeRefresh.isRefreshing()) {
                    SwipeRefresh.setRefreshing(false);
                }

                long ts = CommonUtil.getToken();
                Log.e("FCM : ", "RetailerAccountBalance");
                retrofit2.Call<BalancePost> balanceCall = RetrofitClient.getPostService().getRetailerAccountBalance("", AccountID, AuthToken, MPIN, String.valueOf(ts));
                balanceCall.enqueue(new Callback<BalancePost>() {
                    @Override
                    public void onResponse(retrofit2.Call<BalancePost> call, final retrofit2.Response<BalancePost> response) {

                        try {
                            Log.e("FCM : ", String.valueOf(response.isSuccessful()));
                            Log.e("FCM : ", response.message());
                            if (response.isSuccessful()) {
                                BalancePost data = response.body();

                                if (data.getResponse() != null) {
                                    Log.e("FCM : ", data.getResponse());
                                    Log.e("FCM : ", data.getMessage());
                                    if (data.getResponse().equalsIgnoreCase("success")) {

                                        if ((data.getData() != null) && (data.getData().size() > 0)) {
                                            // Only the first record is read. The getters map to
                                            // labels as written: getPunonlock fills Locked and
                                            // getPunonregister fills Unlocked.
                                            Balance.setText(data.getData().get(0).getWallet_point());

                                            Inactive.setText(data.getData().get(0).getInactive());
                                            Install.setText(data.getData().get(0).getInstall());
                                            Locked.setText(data.getData().get(0).getPunonlock());
                                            Unlocked.setText(data.getData().get(0).getPunonregister());
                                            Deactivated.setText(data.getData().get(0).getDeactive());
                                            Uninstall.setText(data.getData().get(0).getUninstall());

                                            // Cleared only after a filled response, so onResume
                                            // keeps re-fetching after a failed or empty fetch
                                            // until one succeeds.
                                            SharedPrefs.setABoolean(getApplicationContext(), "Refresh", false);
                                        } else {
                                            Toast.makeText(MainActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (data.getStatus().equals("200")) {
                                            logout();
                                            Toast.makeText(MainActivity.this, "Please Login Again", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(MainActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(MainActivity.this, response.message(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(retrofit2.Call<BalancePost> call, Throwable t) {
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }
                        Toast.makeText(MainActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }
            Toast.makeText(MainActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called through AdvertiseDialog.AdvertiseCallback; dismisses the popup only when one exists
     * and is still showing, so repeated calls do nothing more.
     */
    @Override
    public void onAdvertiseCallback() {
        if ((advertiseDialog != null) && (advertiseDialog.isShowing())) {
            advertiseDialog.dismiss();
        }
    }

    /**
     * Implements MPinDialog.BannerCallback and starts both the banner request and the version
     * watch, which is why neither runs from onCreate. Each call re-registers the version listener,
     * replacing the earlier one.
     */
    @Override
    public void onBannerCallback() {
        advertisement_show();
        ForceUpdate();
    }

    /**
     * Rebuilds the slider. With null it shows three fixed images passed through
     * RetrofitClient.rebase, with the adapter flag false. With a list it takes up to four card
     * images from the first record, skipping null ones, and sets a flag-true adapter only if at
     * least one exists. Callers pass null or a non-empty list, since get(0) is read without a size
     * check.
     */
    private void loadBanner(ArrayList<BannerResult> dataList) {
        sliderView = findViewById(R.id.slider);
        sliderDataArrayList.clear();
        if (dataList == null) {
            sliderDataArrayList.add(new SliderData(RetrofitClient.rebase("https://storage.banners.example/image/Banner_01.png")));
            sliderDataArrayList.add(new SliderData(RetrofitClient.rebase("https://storage.banners.example/image/Banner_02.png")));
            sliderDataArrayList.add(new SliderData(RetrofitClient.rebase("https://storage.banners.example/image/Banner_03.png")));

            SliderAdapter adapter = new SliderAdapter(MainActivity.this, sliderDataArrayList, false);
            sliderView.setAutoCycleDirection(SliderView.LAYOUT_DIRECTION_LTR);
            sliderView.setSliderAdapter(adapter);
            // Slides advance every 3 seconds, moving left to right.
            sliderView.setScrollTimeInSec(3);
            sliderView.setAutoCycle(true);
            sliderView.startAutoCycle();
        } else {
            if (dataList.get(0).getCard_image_0() != null) {
                sliderDataArrayList.add(new SliderData(dataList.get(0).getCard_image_0()));
            }

            if (dataList.get(0).getCard_image_1() != null) {
                sliderDataArrayList.add(new SliderData(dataList.get(0).getCard_image_1()));
            }

            if (dataList.get(0).getCard_image_2() != null) {
                sliderDataArrayList.add(new SliderData(dataList.get(0).getCard_image_2()));
            }

            if (dataList.get(0).getCard_image_3() != null) {
                sliderDataArrayList.add(new SliderData(dataList.get(0).getCard_image_3()));
            }

            if (sliderDataArrayList.size() > 0) {
                // Visibility is set only on this branch; the default branch leaves the slider's
                // visibility as the layout has it.
                sliderView.setVisibility(View.VISIBLE);
                SliderAdapter adapter = new SliderAdapter(MainActivity.this, sliderDataArrayList, true);
                sliderView.setAutoCycleDirection(SliderView.LAYOUT_DIRECTION_LTR);
                sliderView.setSliderAdapter(adapter);
                sliderView.setScrollTimeInSec(3);
                sliderView.setAutoCycle(true);
                sliderView.startAutoCycle();
            }
        }
    }

    /**
     * Set by ForceUpdate, so both stay null until onBannerCallback has run.
     */
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    /** The listener on "version", removed before another is added and when this screen goes. */
    ValueEventListener versionListener;

    /**
     * Initialises Firebase for this context, points databaseReference at the root "version" node
     * and starts watching it; the reference must be set before listenForVersion uses it.
     */
    private void ForceUpdate() {
        Log.e("FCM : ", "ForceUpdate");

        FirebaseApp.initializeApp(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("version");

        listenForVersion();
    }

    private void listenForVersion() {
        Log.e("FCM : ", "getdata");
        // addValueEventListener stays registered after the first read, so this runs again on every
        // later change to "version" while the activity lives. Each call to listenForVersion replaces
        // the listener of the one before, and onDestroy removes it.
        if (versionListener != null) {
            databaseReference.removeEventListener(versionListener);
        }
        versionListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {
                    if (snapshot.exists() && (snapshot.getValue() != null)) {

                        // Firebase returns whole numbers as Long; a non-numeric value makes this
                        // cast throw, the catch only prints the stack trace, and no dialog
                        // appears.
                        int remoteVersion = ((Long) snapshot.getValue()).intValue();
                        Log.e("FCM : ", "onDataChange - " + remoteVersion);

                        int currentVersion = BuildConfig.VERSION_CODE;

                        Log.e("FCM : ", "onDataChange - " + currentVersion);
                        // Only a strictly higher remote version prompts: remote 12 against a build
                        // code of 11 shows the dialog, while 11 or lower does nothing. Since the
                        // listener stays registered, raising the value later prompts again without
                        // a restart.
                        if (remoteVersion > currentVersion) {

                            String packageName = getApplicationContext().getPackageName();

                            UpdateMeeDialog updateMeeDialog = new UpdateMeeDialog();
                            updateMeeDialog.showUpdateDialog(MainActivity.this, packageName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Errors are only logged; after onCancelled Firebase sends this listener no
                // further events.
                Log.e("FCM : ", "onCancelled - " + error.getMessage());
            }
        });
    }

}
