/*
 * Shows one of three web pages in a WebView, chosen by the int extra "index", and sets a matching
 * action bar title. JavaScript is enabled for the pages, and Up closes the screen.
 */
package com.belretia.zpluskeygen.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belretia.zpluskeygen.BuildConfig;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;

/**
 * Web page screen: "index" 1 help, 2 support guidelines, 3 privacy policy.
 */
public class SupportActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());

        // A missing extra, or any value other than 2 or 3, falls back to the help page taken from
        // the build config.
        int index = getIntent().getIntExtra("index", 1);
        String url;
        if (index == 2) {
            actionBar.setTitle(getString(R.string.SupportGuidelines));
            url = "https://service.example/support_guidelines";
        } else if (index == 3) {
            actionBar.setTitle(getString(R.string.PrivacyPolicy));
            url = "https://service.example/privacy_policy";
        } else {
            actionBar.setTitle(getString(R.string.help));
            url = BuildConfig.WEB_SUPPORT;
        }
        // Each of the three addresses passes through RetrofitClient.rebase before it is loaded.
        webView.loadUrl(RetrofitClient.rebase(url));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up only closes this screen; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
