/*
 * Captures a finger-drawn signature and returns it as a PNG in the app's private files directory.
 * The nested SignaturePad gathers touch points into one Path and records whether any stroke was
 * drawn. The Save handler checks that flag, renders the pad into a bitmap the size of the view and
 * writes it. The file path goes back to the caller only when the write completes. The window is
 * marked secure, which blocks screenshots and recent-app previews of the pad.
 */
package com.belretia.zpluskeygen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.belretia.zpluskeygen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad. Save writes the drawing as a PNG named from the "IMEI" extra and the time, and
 * returns its path as "SignatureImagePath" with RESULT_OK; Reset clears the pad; an empty pad is
 * refused.
 */
public class TakeSignatureActivity extends AppCompatActivity {
    /**
     * Created in code rather than inflated, then stretched to fill the SignatureLay frame.
     */
    private SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_signature);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.SignHere));
        pad = new SignaturePad(this);
        FrameLayout SignatureLay = findViewById(R.id.SignatureLay);
        SignatureLay.addView(pad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AppCompatButton Save = findViewById(R.id.Save);
        AppCompatButton Reset = findViewById(R.id.Reset);
        Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pad.clear();
            }
        });
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single tap adds no line segment, so it still counts as unsigned, as does a pad
                // that was just cleared.
                if (!pad.signed) {
                    Toast.makeText(TakeSignatureActivity.this, getString(R.string.PleaseAddSignature), Toast.LENGTH_LONG).show();
                    return;
                }
                // The current milliseconds in the name give repeated saves for the same IMEI
                // distinct files.
                File file = new File(getFilesDir(), getIntent().getStringExtra("IMEI") + "_" + System.currentTimeMillis() + ".png");
                // try-with-resources closes the stream on success and on failure; PNG is lossless,
                // so the quality value of 100 has no effect.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    pad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Toast.makeText(TakeSignatureActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    // On a write error no result is set and the screen stays open for another try.
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("SignatureImagePath", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Draws the finger's path in black on white; signed turns true once the finger has moved. */
    static class SignaturePad extends View {
        /**
         * A single Path holds every stroke since the last clear; each ACTION_DOWN starts a new
         * sub-path inside it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Package-visible so the Save handler can read it directly.
         */
        boolean signed = false;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only down and move events change the path; up and other events just redraw.
            // Returning true claims the gesture, so the later move events arrive here.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            return true;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        /**
         * Draws the path again onto a fresh white ARGB_8888 bitmap, since the view's background is
         * not part of the Path drawing. The view must already be laid out, because createBitmap
         * rejects a zero width or height.
         */
        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
