/*
 * Callback whose h receives a Map and hands it to the main thread, with branch choosing how.
 * Branch 0 treats target as MainActivity and extra as a pending channel result, and answers that
 * result through DeferredAction2 kind 0. Any other branch treats target as a TextView and extra as
 * a Context, and posts SosTaskRunnable kind 0 to the overlay's main handler. Both branches return
 * kotlin.Unit.INSTANCE.
 */
package app.overlay.ui;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.netsa_mobile.MainActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class ResultForwarder implements kotlin.jvm.functions.Function1 {
    public final int branch;
    public final KeyEvent.Callback target;
    public final Object extra;

    public ResultForwarder(KeyEvent.Callback target, Object extra, int branch) {
        this.branch = branch;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object object) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.branch) {
            case 0: {
                Activity activity = (MainActivity) target;
                MethodChannel.Result pendingResult = (MethodChannel.Result) extra;
                Map payload = (Map) object;
                // runOnUiThread puts the reply on the UI thread, whatever thread calls invoke, such
                // as the SOS dispatch executor.
                activity.runOnUiThread(new DeferredAction2(0, pendingResult, payload));
                return unit;
            }
            default: {
                TextView view = (TextView) target;
                Context context = (Context) extra;
                Map payload = (Map) object;
                OverlayHelper.mainHandler.post(new SosTaskRunnable(payload, view, context, 0));
                return unit;
            }
        }
    }
}
