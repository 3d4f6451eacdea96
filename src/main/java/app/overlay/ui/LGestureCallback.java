/*
 * Handles strokes from the overlay's gesture pad. Unless this pad has already sent, a stroke that
 * SosHelpers.isShapeGesture accepts sets the shared state flag, shows a sending message and starts
 * SosDispatcher.dispatch. The dispatch gets a ResultForwarder that reports into the same status
 * view. Any other stroke shows a retry hint.
 */
package app.overlay.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import app.common.SosHelpers;

import java.util.List;

public final class LGestureCallback implements kotlin.jvm.functions.Function1 {
    public final Context context;
    public final kotlin.jvm.internal.Ref.BooleanRef state;
    public final TextView statusView;

    public LGestureCallback(kotlin.jvm.internal.Ref.BooleanRef dragFlag, TextView textView, Context context) {
        this.state = dragFlag;
        this.statusView = textView;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        List points = (List) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(points, "points");
        if (!this.state.element) {
            boolean gesture = SosHelpers.isShapeGesture(points);
            TextView textView = this.statusView;
            if (gesture) {
                // Setting the flag before dispatching makes later strokes on this pad no-ops;
                // openLGesturePad creates a new flag each time the pad opens.
                this.state.element = true;
                textView.setText("Sending SOS SMS + location…");
                textView.setTextColor(Color.parseColor("#F48FB1"));
                Context context = this.context;
                SosDispatcher.dispatch(context, "External L-gesture", new ResultForwarder(textView, context, 1), 12);
            } else {
                textView.setText("Not recognized — draw straight down, then right");
                textView.setTextColor(Color.parseColor("#F2B8C6"));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
