/*
 * Routes three kinds of callback through one object, chosen by mode. Mode 0 receives the points of
 * a stroke drawn on SosLockPadActivity and checks them with SosHelpers.isShapeGesture. On a match
 * it marks the activity as sent, updates its status label and starts SosDispatcher.dispatch,
 * passing a mode-1 SosCallback to receive the outcome. Mode 1 hands that outcome map to
 * DeferredAction2 on the main thread. Any other mode reports which activity would handle an
 * intent.
 */
package app.overlay.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.example.netsa_mobile.SosLockPadActivity;

import app.common.SosHelpers;

import java.util.List;
import java.util.Map;

public final class SosCallback implements kotlin.jvm.functions.Function1 {
    // 0: lock-pad gesture, 1: dispatch result, other: resolve an intent's activity
    public final int mode;
    public final Context context;

    public SosCallback(Context context, int i) {
        this.mode = i;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        kotlin.Unit success = kotlin.Unit.INSTANCE;
        Context context = this.context;
        switch (i) {
            case 0:
                SosLockPadActivity activity = (SosLockPadActivity) context;
                List points = (List) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(points, "points");
                // Once sosSent is true, further strokes on the same activity are ignored, so this
                // path sends at most one alert per activity instance.
                if (!activity.sosSent) {
                    boolean gesture = SosHelpers.isShapeGesture(points);
                    TextView statusLabel = activity.statusLabel;
                    if (gesture) {
                        // The flag is set before dispatching, so a second matching stroke drawn
                        // while the first alert is still being sent does not start another.
                        activity.sosSent = true;
                        // When statusLabel is null, control reaches throw null, which raises a
                        // NullPointerException.
                        if (statusLabel == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("statusLabel");
                            throw null;
                        }
                        statusLabel.setText("Sending SOS SMS + location…");
                        if (activity.statusLabel == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("statusLabel");
                            throw null;
                        }
                        activity.statusLabel.setTextColor(Color.parseColor("#F48FB1"));
                        // The mode-1 callback built here is the object that later receives the
                        // dispatch result map.
                        SosDispatcher.dispatch(activity, "Lock-screen L-gesture", new SosCallback(activity, 1), 12);
                    } else {
                        if (statusLabel == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("statusLabel");
                            throw null;
                        }
                        statusLabel.setText("Not recognized — draw straight down, then right");
                        if (activity.statusLabel == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("statusLabel");
                            throw null;
                        }
                        activity.statusLabel.setTextColor(Color.parseColor("#F2B8C6"));
                    }
                }
                return success;
            case 1:
                SosLockPadActivity activity2 = (SosLockPadActivity) context;
                Map result = (Map) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                // Posting to a Handler on the main looper makes DeferredAction2 run on the
                // UI thread, whichever thread invokes this callback.
                new Handler(Looper.getMainLooper()).post(new DeferredAction2(result, activity2));
                return success;
            default:
                Intent intent = (Intent) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "intent");
                // Returns the short component name of the activity the package manager would pick,
                // or null when no activity can handle the intent.
                ComponentName resolveActivity = intent.resolveActivity(context.getPackageManager());
                return resolveActivity != null ? resolveActivity.toShortString() : null;
        }
    }
}
