/*
 * Stand-in for url_launcher's in-app web view screen (no web view is shown). While it lives it
 * registers ScreenStateReceiver type 1, which finishes it when a "close action" broadcast arrives.
 */
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.overlay.ui.ScreenStateReceiver;

public class WebViewActivity extends Activity {
    private final ScreenStateReceiver closeReceiver = new ScreenStateReceiver(this, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextCompat.registerReceiver(this, closeReceiver, new IntentFilter("close action"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
