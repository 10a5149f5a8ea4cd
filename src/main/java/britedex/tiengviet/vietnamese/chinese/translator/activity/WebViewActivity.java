/*
 * Loads the URL from the "web_url" extra into the layout's WebView once, at creation, with the
 * WebView's default settings.
 */
package britedex.tiengviet.vietnamese.chinese.translator.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import britedex.tiengviet.vietnamese.chinese.translator.R;

/**
 * Shows the page named by the extra "web_url".
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the WebView. The URL is whatever the
        // caller passes.
        setContentView(R.layout.activity_webview);
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("web_url"));
    }
}
