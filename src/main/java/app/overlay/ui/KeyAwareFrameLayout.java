/*
 * FrameLayout used as the overlay root that turns a released Back key into a request to close the
 * overlay.
 */
package app.overlay.ui;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class KeyAwareFrameLayout extends FrameLayout {
    public final Context context;

    public KeyAwareFrameLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        
        // Only the ACTION_UP of Back is consumed, so a close is posted once per press. The
        // matching down event goes through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Handler mainHandler = OverlayHelper.mainHandler;
            OverlayHelper.closeOverlay(this.context);
            return true;
        }
        
        // Every other key follows the default FrameLayout dispatch.
        return super.dispatchKeyEvent(event);
    }
}
