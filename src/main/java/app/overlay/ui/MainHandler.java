/*
 * Shares one main-looper Handler for posting dispatch results, plus a volatile slot for a pending
 * event sink.
 */
package app.overlay.ui;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel.EventSink;

public abstract class MainHandler {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static volatile EventSink pendingCallback;
}
