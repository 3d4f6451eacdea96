/*
 * Waits for the activity's decor view to be attached, then registers the window token with the
 * host and stops listening.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

public final class DecorAttachListener implements View.OnAttachStateChangeListener {
    public final OverlayHost host;
    public final Activity activity;

    public DecorAttachListener(OverlayHost host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        host.register(activity.getWindow().getAttributes().token, activity);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
