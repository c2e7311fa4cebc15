package com.belretia.zpluskeygen.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.belretia.zpluskeygen.BuildConfig;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.belretia.zpluskeygen.api.advertise.BannerResult;
import com.bumptech.glide.Glide;

/**
 * Advertisement popup: the banner image from the server's banner folder and a close control that
 * hands closing back to the activity through AdvertiseCallback.
 */
public class AdvertiseDialog extends Dialog {

    private Activity activity;
    private BannerResult bannerResult;

    public interface AdvertiseCallback {
        void onAdvertiseCallback();
    }

    public AdvertiseDialog(Activity activity, BannerResult bannerResult) {
        super(activity);
        this.activity = activity;
        this.bannerResult = bannerResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customs_dialog);
        // A plain dialog window wraps its content, and the image has no width until it is loaded.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView AdvImg = findViewById(R.id.AdvImg);
        Glide.with(getContext()).load(RetrofitClient.rebase(BuildConfig.BANNER + bannerResult.getBanner_image())).into(AdvImg);

        findViewById(R.id.AdvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdvertiseCallback) activity).onAdvertiseCallback();
            }
        });
    }
}
