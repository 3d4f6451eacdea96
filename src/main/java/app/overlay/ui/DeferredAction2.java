/*
 * Runnable whose kind picks one of four deferred actions on target and argument. Kind 0 answers a
 * channel result with a map. Kind 1 shows a status summary on the lock pad and schedules a
 * follow-up. Kind 2 launches the lock pad from the protection service. Any other kind forwards an
 * event map to the speech controller's sink. The casts in run depend on callers pairing each kind
 * with matching objects; the second constructor fixes kind 1.
 */
package app.overlay.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import app.common.SosHelpers;
import com.example.netsa_mobile.SosLockPadActivity;
import com.example.netsa_mobile.SosProtectionService;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class DeferredAction2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredAction2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        KeyguardManager keyguardManager = null;
        switch (this.kind) {
            case 0: {
                MethodChannel.Result result = (MethodChannel.Result) this.target;
                Map payload = (Map) this.argument;
                result.success(payload);
                return;
            }
            case 1: {
                Map status = (Map) this.argument;
                SosLockPadActivity activity = (SosLockPadActivity) this.target;
                Object summary = status.get("statusSummary");
                String text;
                // A missing or non-String statusSummary falls back to "Alert finished".
                if (summary instanceof String) {
                    text = (String) summary;
                } else {
                    text = null;
                }
                if (text == null) {
                    text = "Alert finished";
                }
                TextView statusLabel = activity.statusLabel;
                statusLabel.setText(text);
                // After 1100 ms a fresh main-looper handler runs DeferredAction kind 3 on the same
                // activity.
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(3, activity), 1100L);
                return;
            }
            case 2: {
                SosProtectionService service = (SosProtectionService) this.target;
                Context context = (Context) this.argument;
                // pendingTask is cleared before the keyguard is checked, so it is cleared
                // whether or not the pad is shown.
                service.pendingTask = null;
                Object systemService = context.getSystemService("keyguard");
                if (systemService instanceof KeyguardManager) {
                    keyguardManager = (KeyguardManager) systemService;
                }
                // Show the lock pad only while the device is locked
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    // The launch time comes from elapsedRealtime, which does not change when the
                    // wall clock is adjusted. It is recorded with the flag before the pad is
                    // launched.
                    service.lastActionTime = SystemClock.elapsedRealtime();
                    service.overlayDismissed = true;
                    SosHelpers.launchSosLockPad(context);
                }
                return;
            }
            default: {
                SpeechController controller = (SpeechController) this.target;
                Map event = (Map) this.argument;
                io.flutter.plugin.common.EventChannel.EventSink eventSink = controller.eventSink;
                // A null event sink drops the event silently.
                if (eventSink != null) {
                    eventSink.success(event);
                }
                return;
            }
        }
    }

    public DeferredAction2(Map argument, SosLockPadActivity target) {
        this.kind = 1;
        this.argument = argument;
        this.target = target;
    }
}
