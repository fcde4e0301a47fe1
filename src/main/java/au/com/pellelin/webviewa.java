/*
 * Activity that shows one WebView and loads a fixed URL from string resources on create; it reads
 * nothing from the intent that started it.
 */
package au.com.pellelin;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The store's web site, opened from Screen1's launch button or skip link.
 */
public class webviewa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewa);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(getString(R.string.store_url));
    }
}
