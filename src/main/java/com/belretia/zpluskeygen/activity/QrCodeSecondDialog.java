/*
 * Dialog that loads a QR image from a fixed remote address, passed through RetrofitClient.rebase,
 * into its ImageView. The Glide caches are bypassed, so every opening downloads the current image.
 */
package com.belretia.zpluskeygen.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;

import java.util.Random;

public class QrCodeSecondDialog extends Dialog {
    private Context mContext;
    private ImageView qrCode_others;
    /**
     * The context is kept for the Glide call in onCreate.
     */
    public QrCodeSecondDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scanner_other_dialog_layout);

        qrCode_others = findViewById(R.id.iv_QrCode_others);
        // random query value so the image is fetched fresh every time
        int no = new Random().nextInt(2000) + 2000;
        Log.e("RESPONSE","Random: "+no);
        // The query value lies between 2000 and 3999, since nextInt(2000) returns 0 to 1999.
        String img = RetrofitClient.rebase("https://app.example/MobileApps/EMM/qr_emm.png?v1="+no);

        // Disk and memory caching are both off, so the image is fetched again even when the query
        // value repeats.
        Glide.with(mContext).load(img).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(qrCode_others);
    }
}
