/*
 * Shows the bundled privacy.html asset in a WebView on a hardware layer, with pinch zoom enabled
 * and the on-screen zoom buttons hidden.
 */
package com.dorderix.onlyforyou;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class Privacy extends AppCompatActivity {

    WebView browse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        browse = findViewById(R.id.webview2);
        browse.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        browse.getSettings().setBuiltInZoomControls(true);
        browse.getSettings().setDisplayZoomControls(false);
        browse.loadUrl("file:///android_asset/privacy.html");
    }
}
